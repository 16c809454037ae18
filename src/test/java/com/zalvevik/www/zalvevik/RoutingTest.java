/*
 * Checks how shouldOverrideUrlLoading routes each link by its target. weixin: links go to another
 * app, Alipay cashier links come back as a payment-result page, and site links are loaded with a
 * Referer and the network bridge added again. With no network the link is left to the engine.
 * WeChat pay without the WeChat app gives a toast.
 */
package com.zalvevik.www.zalvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class RoutingTest extends AppCase {

    @Test
    public void linksAreRoutedByTheirSite() throws Exception {
        WebViewClient client = engine().getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        // A weixin: link starts a VIEW intent carrying the same URI.
        Intent wechat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", wechat.getDataString());

        // The cashier link is handled off the main thread, so await idles the looper until the
        // user site's pay_fail page loads.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://mclient.alipay.com/cashier/mobilepay.htm?id=1"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "https://user.demo.example/main?a=pay_fail".equals(engine().getLastLoadedUrl());
            }
        });
        assertEquals("https://user.demo.example/main?a=pay_fail", engine().getLastLoadedUrl());
        // Any other alipay.com page is loaded as it is.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.alipay.com/about"));
        assertEquals("https://www.alipay.com/about", engine().getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://user.demo.example/main"));
        assertEquals("https://user.demo.example/main", engine().getLastLoadedUrl());
        assertEquals("https://user.demo.example", engine().getLastAdditionalHttpHeaders().get("Referer"));
        assertNotNull(engine().getJavascriptInterface("network"));

        // The bridge is removed first to show that routing adds it back for site links.
        webView.removeJavascriptInterface("network");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.demo.example/list"));
        assertEquals("https://m.demo.example/list", engine().getLastLoadedUrl());
        assertNotNull(engine().getJavascriptInterface("network"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the link is not overridden, so the engine loads it and the bridge
        // stays absent.
        shadowOf(cm).setActiveNetworkInfo(null);
        webView.removeJavascriptInterface("network");
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.demo.example/x"));
        assertNull(engine().getJavascriptInterface("network"));
    }

    @Test
    public void weChatPayWithoutWeChatToasts() {
        // checkActivities(true) makes starting an intent that nothing resolves throw, as on a
        // device without WeChat; the link is still consumed and a toast is shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(engine().getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
