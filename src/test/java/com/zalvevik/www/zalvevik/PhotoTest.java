/*
 * Drives the photo flow between page and app through the JavaScript bridge. The page asks for a
 * photo, the user picks camera or album in a chooser, and the result reaches the page as a
 * javascript: call. A camera photo is scaled and sent to getPhoto as a base64 data URI, while
 * album picks pass through ImageSizeFilter and are sent to getPhotos as paths. Each test starts on
 * a site page, so the bridge registered as network is present, and external storage is mounted.
 */
package com.zalvevik.www.zalvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.zhihu.matisse.PickerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoTest extends AppCase {

    /**
     * Calling the bridge directly plays the part of the page's own JavaScript.
     */
    private MainActivity.JsBridge bridge;

    /** The host's media store, which Android asks to scan a camera's file output (target SDK below 30). */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Answers a scan request with the same path as a file Uri under EXTRA_STREAM, which the
         * camera test needs to get its result.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * Answering true marks the provider as loaded; the other required overrides answer
         * nothing.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openSitePage() {
        // Following a site link lets the app route it, and the bridge the page would call is then
        // read back from the engine shadow.
        follow("https://m.demo.example/upload");
        bridge = (MainActivity.JsBridge) engine().getJavascriptInterface("network");
        // Mounted storage is the default for each test; photoNeedsMountedStorage overrides it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The page asks for a photo and the user picks 拍照 (0) or 相册 (1); answers what is started. */
    private ShadowActivity.IntentForResult choose(int item) {
        bridge.clickOnAndroid();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照", chooser.getListView().getItemAtPosition(0));
        assertEquals("相册", chooser.getListView().getItemAtPosition(1));
        // Clicking an item may post work to the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(chooser).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Answers the width of the photo that the page got through getPhoto. */
    private int photoWidthSentToPage() throws Exception {
        String js = engine().getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:getPhoto({"));
        // The JSON between the parentheses carries the image as a data URI under img.
        String img = new JSONObject(js.substring("javascript:getPhoto(".length(), js.length() - 1)).getString("img");
        assertTrue(img.startsWith("data:image/png;base64,"));
        byte[] jpeg = Base64.decode(img.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    @Test
    public void foreignPageGetsNoPhotoNorLogin() {
        // A foreign page gets neither a chooser nor a toast from either bridge call, even with the
        // site's host in its query.
        follow("https://www.example.com/?from=m.demo.example");
        bridge.clickOnAndroid();
        bridge.wxlogin();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoNeedsMountedStorage() {
        // Removed storage makes clickOnAndroid show a toast and skip the chooser.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        bridge.clickOnAndroid();
        assertEquals("请插入手机存储卡再使用本功能", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cameraPhotoIsScaledAndSentToPage() throws Exception {
        // The media store provider is registered so that the scan after capture gets an answer.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult camera = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        // The camera writes into demo/Image/demo under external storage, and the test then writes
        // a 2400×1000 PNG there as the camera would.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "demo/Image/demo"), photo.getParentFile());
        png(photo, 2400, 1000);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The 2400-pixel-wide photo reaches the page at 1200, half its width.
        assertEquals(1200, photoWidthSentToPage());
    }

    @Test
    public void albumKeepsImagesThatPassFilterUpToImgnum() throws Exception {
        File dir = activity.getCacheDir();
        Uri small = Uri.fromFile(png(new File(dir, "small.png"), 50, 50));
        Uri first = Uri.fromFile(png(new File(dir, "first.png"), 200, 200));
        Uri second = Uri.fromFile(png(new File(dir, "second.png"), 200, 200));
        // imgnum(1) caps the album at one image.
        bridge.imgnum(1);
        ShadowActivity.IntentForResult album = choose(1);
        assertEquals(0, album.requestCode);

        // The picker built from the app's request asks the system for content itself, and its
        // result is fed back with three URIs.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, album.intent).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        ClipData clip = ClipData.newRawUri("", small);
        clip.addItem(new ClipData.Item(first));
        clip.addItem(new ClipData.Item(second));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, chosen);
        // The 50×50 image fails the app's filter and is toasted; of the two 200×200 images that
        // pass, the cap keeps only the first.
        assertEquals("图片尺寸过小", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picker's result is relayed to the activity, which sends the kept path to getPhotos
        // as a JSON string with a trailing space.
        assertEquals("javascript:getPhotos(" + JSONObject.quote(first.getPath() + " ") + ")", engine().getLastLoadedUrl());
    }

    @Test
    public void galleryResultIsSentToPageOrToastsFailure() throws Exception {
        Uri picked = Uri.fromFile(png(new File(activity.getCacheDir(), "g.png"), 600, 300));
        // Here the data Uri's image is sent at its own width: 600 stays 600, unlike the halved
        // camera photo.
        activity.onActivityResult(126, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(600, photoWidthSentToPage());

        // A result without a data Uri toasts 上传失败 instead.
        activity.onActivityResult(126, Activity.RESULT_OK, new Intent());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageSizeFilterLimits() throws Exception {
        File dir = activity.getCacheDir();
        // With a 100×100 minimum and a 4 MiB cap, exactly 100×100 passes and 99 on either side
        // fails.
        ImageSizeFilter filter = new ImageSizeFilter(100, 100, 4 * 1024 * 1024);
        assertNull(filter.filter(activity, Uri.fromFile(png(new File(dir, "ok.png"), 100, 100))));
        assertNotNull(filter.filter(activity, Uri.fromFile(png(new File(dir, "narrow.png"), 99, 300))));
        assertNotNull(filter.filter(activity, Uri.fromFile(png(new File(dir, "low.png"), 300, 99))));
        File large = png(new File(dir, "large.png"), 100, 100);
        // Appending 4 MiB of zeros after a 100×100 PNG pushes its byte count past the cap, so it
        // is rejected even though its dimensions pass.
        try (FileOutputStream out = new FileOutputStream(large, true)) {
            out.write(new byte[4 * 1024 * 1024]);
        }
        assertNotNull(filter.filter(activity, Uri.fromFile(large)));
    }
}
