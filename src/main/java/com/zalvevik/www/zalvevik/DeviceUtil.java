package com.zalvevik.www.zalvevik;

import android.os.Build;

public class DeviceUtil {

    /**
     * 4.4 起相册返回 content 或 file 的 Uri
     */
    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
