// Stand-in for the Umeng share SDK (not served by any registry here): an image given by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
