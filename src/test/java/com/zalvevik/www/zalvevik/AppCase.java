package com.zalvevik.www.zalvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Starts MainActivity as the launcher does; the tests play the browser engine's part. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppCase.Engine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {

    /** The engine gives the page's own title, where Robolectric's shadow gives the URL. */
    @Implements(WebView.class)
    public static class Engine extends ShadowWebView {
        static String title;

        @Implementation
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }
    }

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;

    @Before
    public void launch() {
        Engine.title = null;
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvevik.www.zalvevik");
        start(intent);
    }

    protected void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    protected ShadowWebView engine() {
        return shadowOf(webView);
    }

    /** The engine loads url, then the page's title arrives. */
    protected void page(String url, String title) {
        webView.loadUrl(url);
        Engine.title = title;
        engine().getWebChromeClient().onReceivedTitle(webView, title);
    }

    /** A link on the page is followed: the app routes it, then the engine loads the page. */
    protected void follow(String url) {
        engine().getWebViewClient().shouldOverrideUrlLoading(webView, url);
        engine().getWebViewClient().onPageStarted(webView, url, null);
        engine().getWebViewClient().onPageFinished(webView, url);
    }

    /** Presses a dialog button; its handler runs from the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Runs the main looper until done answers true (work from other threads), at most 10 s. */
    protected void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
