/*
 * Receives the WeChat SDK's callbacks for this app. Every intent delivered to the activity is
 * passed to the SDK, which then calls onReq or onResp. A successful auth response leaves its code
 * in the public static fields, and the activity finishes after any response.
 */
package com.zalvevik.www.zalvevik.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String wxAppId = "YOUR_WECHAT_APP_ID";
    public static boolean loginSucceeded = false;
    public static String authCode;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, wxAppId, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with a reused instance, and the new intent goes to the
        // SDK just as the first one did in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            authCode = ((SendAuth.Resp) resp).code;
            loginSucceeded = true;
        }
        finish();
    }
}
