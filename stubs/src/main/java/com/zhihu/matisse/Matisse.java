// Stand-in for Matisse (not served by any registry here): the entry point, and the picked URIs.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Set;

public final class Matisse {
    static final String EXTRA_RESULT = "com.zhihu.matisse.RESULT";
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionBuilder choose(Set<String> mimeTypes, boolean exclusive) {
        return new SelectionBuilder(activity, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_RESULT);
    }
}
