// Stand-in for Matisse (not served by any registry here): what the picker asks of each chosen image.
package com.zhihu.matisse.filter;

import android.content.Context;
import android.net.Uri;

public abstract class Filter {
    /** @return the reason to reject the image, or null to keep it */
    public abstract String filter(Context context, Uri uri);
}
