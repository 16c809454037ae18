/*
 * Checks how the activity reacts to page-load events. A network error swaps the WebView for an
 * error text and a retry button, a loading dialog appears only if a page is still loading after
 * 400 ms, and requests under a /canvas/ path are answered from local image files. The tests call
 * the WebViewClient directly and control time and connectivity through Robolectric shadows.
 */
package com.zalvevik.www.zalvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class PageLoadTest extends AppCase {

    private static final String ERROR = "网络连接错误\n\n请检查网络连接后重试";

    private void assertErrorShown() {
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.erro));
        assertEquals(ERROR, text(R.id.erro));
        assertEquals(View.VISIBLE, visibility(R.id.erro2));
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to its own current value leaves the default connection in
        // place, while null makes the app see no network.
        shadowOf(cm).setActiveNetworkInfo(on ? cm.getActiveNetworkInfo() : null);
    }

    @Test
    public void errorShowsRetryThatReloadsOnlyWithNetwork() {
        // A received error blanks the WebView with about:blank and shows the error views.
        engine().getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "x", "https://m.demo.example/a");
        assertErrorShown();
        assertEquals("about:blank", engine().getLastLoadedUrl());

        // With a network, retry reloads the home URL rather than the failed one and brings the
        // WebView back.
        activity.findViewById(R.id.erro2).performClick();
        assertEquals("https://m.demo.example/", engine().getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, visibility(R.id.erro));

        setNetwork(false);
        // With no network, a page start alone already shows the error, and retry only toasts 网络不可用
        // while the error stays.
        engine().getWebViewClient().onPageStarted(webView, "https://m.demo.example/b", null);
        assertErrorShown();
        activity.findViewById(R.id.erro2).performClick();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertErrorShown();
    }

    @Test
    public void loadingDialogShowsAfter400msUnlessPageFinishedOrTitled() {
        WebViewClient client = engine().getWebViewClient();
        client.onPageStarted(webView, "https://m.demo.example/a", null);
        // The dialog is posted with a 400 ms delay: nothing shows at 399 ms and it shows at 400;
        // the title arriving through page() dismisses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        page("https://m.demo.example/a", "页");
        assertFalse(loading.isShowing());

        // A page that finishes before the delay never gets its dialog, so the latest dialog is
        // still the first one.
        client.onPageStarted(webView, "https://m.demo.example/b", null);
        client.onPageFinished(webView, "https://m.demo.example/b");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void canvasUrlsAnswerLocalImagesOnly() throws Exception {
        File dir = activity.getCacheDir();
        File image = png(new File(dir, "a.png"), 4, 4);
        File text = new File(dir, "b.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        WebViewClient client = engine().getWebViewClient();
        // The path after /canvas/ is read as a local file path: a PNG is returned whole as
        // image/png, while a non-image or missing file gets null, which leaves the engine to load
        // the request itself.
        WebResourceResponse response = client.shouldInterceptRequest(webView, "https://m.demo.example/canvas/" + image.getPath());
        assertEquals("image/png", response.getMimeType());
        assertEquals(image.length(), response.getData().available());
        assertNull(client.shouldInterceptRequest(webView, "https://user.demo.example/canvas/" + text.getPath()));
        assertNull(client.shouldInterceptRequest(webView, "https://m.demo.example/canvas/" + dir + "/none.png"));
    }
}
