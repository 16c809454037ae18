/*
 * Checks long-press saving of images. A long press on an image asks for confirmation, then the app
 * downloads the image, stores it as a JPEG under external storage and broadcasts a media scan. A
 * local HTTP server on a free port serves one PNG, so that success, an HTTP error and a refused
 * connection each lead to their own toast.
 */
package com.zalvevik.www.zalvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SaveImageTest extends AppCase {

    private HttpServer server;

    @Before
    public void serveImage() throws Exception {
        final byte[] image = Files.readAllBytes(png(new File(activity.getCacheDir(), "served.png"), 8, 8).toPath());
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Only /a.png is found; any other path gets 404 with length -1, which means no
                // response body.
                boolean found = exchange.getRequestURI().getPath().equals("/a.png");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(found ? image : new byte[0]);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping with delay 0 frees the port at once, before the next test creates a new server.
        server.stop(0);
    }

    private void longPressImageAndConfirm(String url) {
        // The long-click listener inspects the hit test result; an image type with a URL makes it
        // offer to save.
        engine().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存图片到本地", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void longPressOnImageSavesItToGallery() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        longPressImageAndConfirm(base + "/a.png");
        // The download runs off the main thread, so the test waits for the toast.
        awaitToast("已保存至手机相册");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "demo/Image/demo").listFiles();
        assertEquals(1, saved.length);
        // The file is saved as a JPEG although a PNG was served.
        assertEquals("image/jpeg", decodedType(saved[0]));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scanner broadcast points at the saved file as a file: URI.
        assertEquals("file://" + saved[0].getAbsolutePath(), scan.getDataString());

        longPressImageAndConfirm(base + "/missing.png");
        // A 404 gives one failure toast, and a refused connection on port 1 gives a different one.
        awaitToast("保存失败，稍后重试");
        longPressImageAndConfirm("http://127.0.0.1:1/a.png");
        awaitToast("保存失败。");

        engine().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, base));
        // A link-only hit is not consumed, so the long press falls through.
        assertFalse(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
    }

    private static String decodedType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the header and sets outMimeType without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outMimeType;
    }
}
