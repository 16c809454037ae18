/*
 * Builds an intent from the system property and asks the package manager which activity would
 * handle it, then sets that activity up. It drives one page start, finish and title callback by
 * hand so that the toolbar reflects the loaded URL before the state is printed.
 */
package com.zalvevik.www.zalvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as Android would (launcher, or a VIEW intent on -Dlink=…) and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        // Without the property the launcher intent is used; with it, a VIEW intent is limited to
        // this package, so resolution cannot choose another app's handler.
        Intent intent = link == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        // Loading the resolved class by name lets the run follow whichever activity the manifest
        // maps the intent to.
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView engine = shadowOf(webView);
        String url = engine.getLastLoadedUrl();
        engine.getWebViewClient().onPageStarted(webView, url, null);
        engine.getWebViewClient().onPageFinished(webView, url);
        // With no title shadow installed here, webView.getTitle() answers Robolectric's default,
        // which is the last loaded URL.
        engine.getWebChromeClient().onReceivedTitle(webView, webView.getTitle());
        System.out.println("url: " + url);
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.textView)).getText());
        System.out.println("back shown: " + (activity.findViewById(R.id.BackBtn).getVisibility() == View.VISIBLE));
        System.out.println("share shown: " + (activity.findViewById(R.id.ShareBtn).getVisibility() == View.VISIBLE));
    }
}
