// Stand-in for the Alipay SDK (not served by any registry here). A payment service is not rebuilt:
// an Alipay H5 cashier URL is intercepted and always answers unpaid (no return URL).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost(), path = uri.getPath();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com")) || path == null
                || !(path.equals("/gateway.do") || path.startsWith("/cashier/"))) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(null));
            }
        }).start();
        return true;
    }
}
