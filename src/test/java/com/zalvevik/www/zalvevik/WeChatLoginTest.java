/*
 * Plays both sides of a WeChat login. The page's script calls wxlogin through the bridge named
 * network, and wechatAnswers plays WeChat's part by starting the exported WXEntryActivity with a
 * checksummed SendAuth response. The entry activity finishes at once, and the main activity shows
 * the result once it is paused and resumed.
 */
package com.zalvevik.www.zalvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalvevik.www.zalvevik.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeChatLoginTest extends AppCase {

    private static final ComponentName ENTRY =
            new ComponentName("com.zalvevik.www.zalvevik", "com.zalvevik.www.zalvevik.wxapi.WXEntryActivity");

    @Before
    public void nobodyLoggedIn() {
        // These fields are static and outlive each test's activities, so clearing them keeps one
        // test's answer out of the next.
        WXEntryActivity.loginSucceeded = false;
        WXEntryActivity.authCode = null;
    }

    /** WeChat's part: it answers the login by starting the app's WXEntryActivity with a SendAuth.Resp. */
    private void wechatAnswers(int errCode, String code) throws Exception {
        // WeChat runs as another app, so it can start the entry activity only if that activity is
        // exported.
        assertTrue(activity.getPackageManager().getActivityInfo(ENTRY, 0).exported);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        int sdkVersion = 0x27000D00;
        Intent answer = new Intent().setComponent(ENTRY).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechat));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        // Pausing and resuming mimics the return from WeChat, and the checks that follow expect
        // the answer to have taken effect by then.
        controller.pause().resume();
    }

    @Test
    public void loginWithoutWeChatToastsElseAnswerLoadsLoginPage() throws Exception {
        follow("https://user.demo.example/login");
        ((MainActivity.JsBridge) engine().getJavascriptInterface("network")).wxlogin();
        // Robolectric has no WeChat app installed, so the call only shows a toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        wechatAnswers(BaseResp.ErrCode.ERR_OK, "c0de");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // For example, the code c0de becomes the code parameter of the wxlogin URL, next to
        // state=demoapp.
        assertEquals("https://www.demo.example/wxlogin?state=demoapp&code=c0de", engine().getLastLoadedUrl());
        int toasts = ShadowToast.shownToastCount();
        controller.recreate();
        // The toast count must not change after recreating, so the answer is acted on only once.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedAnswerLogsNobodyIn() throws Exception {
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertNotEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // This test never follows a page, so the launch's home page is still the last load.
        assertEquals("https://m.demo.example/", engine().getLastLoadedUrl());
    }
}
