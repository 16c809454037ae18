// Stand-in for the Umeng share SDK (not served by any registry here): hands a share's activity result
// to the listener that waits for it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final int REQUEST_CODE = 0x5348;
    private static final UMShareAPI instance = new UMShareAPI();
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    void await(SHARE_MEDIA platform, UMShareListener listener) {
        this.platform = platform;
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        UMShareListener pending = listener;
        listener = null;
        if (resultCode == Activity.RESULT_OK) {
            pending.onResult(platform);
        } else {
            pending.onCancel(platform);
        }
    }
}
