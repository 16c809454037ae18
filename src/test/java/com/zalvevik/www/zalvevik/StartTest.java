package com.zalvevik.www.zalvevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppCase {

    @Test
    public void launcherOpensHomePageWithUserAgentAndChrome() {
        // Before any grant, the first launch asks only for the camera; after the camera is
        // granted, the relaunch asks for storage and camera together.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        launch();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("https://m.demo.example/", engine().getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" Demo (1.0.0)"));

        page("https://m.demo.example/", "首页");
        // The title bar shows the app's name, not the page title 首页.
        assertEquals("示例应用", text(R.id.textView));
        assertEquals(View.INVISIBLE, visibility(R.id.BackBtn));
        assertEquals(View.VISIBLE, visibility(R.id.ShareBtn));
    }

    @Test
    public void deepLinkOpensPageAtStartAndWhenRunning() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalvevik://open?q=https://m.demo.example/a&t=7"));
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        start(link);
        assertEquals("https://m.demo.example/a?t=7", engine().getLastLoadedUrl());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zalvevik://open?q=https://user.demo.example/b&t=9")));
        assertEquals("https://user.demo.example/b?t=9", engine().getLastLoadedUrl());

        start(new Intent(Intent.ACTION_VIEW, Uri.parse("zalvevik://open?t=7")));
        // A link with no q falls back to the home page.
        assertEquals("https://m.demo.example/", engine().getLastLoadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zalvevik://open?q=https://www.example.com/&t=9")));
        // A q outside the demo.example hosts is not followed, so the last loaded URL is still the
        // home page.
        assertEquals("https://m.demo.example/", engine().getLastLoadedUrl());
    }
}
