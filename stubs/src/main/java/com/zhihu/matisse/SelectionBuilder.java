// Stand-in for Matisse (not served by any registry here): the picker's settings, under the names
// its caller uses (a: theme, b: numbered choice or the most images, c: orientation, f: start).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionBuilder {
    static SelectionBuilder current;
    private final Activity activity;
    final Set<String> mimeTypes;
    final List<Filter> filters = new ArrayList<>();
    int theme, maxSelectable = 1, orientation;
    /**
     * Nothing in this stub reads countable or thumbnailScale, while Matisse uses them to number
     * picked images and to size its grid thumbnails.
     */
    boolean countable;
    float thumbnailScale;
    com.zhihu.matisse.a.a.a imageEngine;

    SelectionBuilder(Activity activity, Set<String> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    public SelectionBuilder a(int theme) {
        this.theme = theme;
        return this;
    }

    public SelectionBuilder b(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionBuilder b(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionBuilder addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public SelectionBuilder c(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionBuilder thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionBuilder imageEngine(com.zhihu.matisse.a.a.a engine) {
        this.imageEngine = engine;
        return this;
    }

    public void f(int requestCode) {
        current = this;
        activity.startActivityForResult(new Intent(activity, PickerActivity.class), requestCode);
    }
}
