// Stand-in for the Umeng share SDK (not served by any registry here): the platform picked on the board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public final String name;

    public SnsPlatform(SHARE_MEDIA media) {
        this.name = media.name();
    }
}
