/*
 * Checks how the activity turns a page's URL and title into toolbar state: the shown label, the
 * toolbar and status bar colour, the back and share buttons, what a tap on the title loads, and
 * the update dialog that a home page title can raise. Each test feeds pages through page(), which
 * loads a URL and then delivers its title, and then reads the views or the WebView shadow.
 */
package com.zalvevik.www.zalvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

public class PageChromeTest extends AppCase {

    /**
     * Fields are joined by _-_-_; the version fills the third field and a flag fills the last, and
     * the fourth field holds the notes that the dialog message must contain.
     */
    private static final String UPDATE = "首页_-_-_x_-_-_%s_-_-_修复问题_-_-_#0084ff_-_-_d_-_-_i_-_-_%s";

    private int toolbarColor() {
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    private void tapTitleLoads(String expected) {
        // Clearing the shadow's lastUrl makes a tap that loads nothing read as null rather than as
        // the previous page's URL.
        ReflectionHelpers.setField(engine(), "lastUrl", null);
        activity.findViewById(R.id.textView).performClick();
        assertEquals(expected, engine().getLastLoadedUrl());
    }

    @Test
    public void userCentreTitles() {
        // On the user site a title starting with / maps to a fixed label, here /pay to 支付, with
        // back shown and share hidden.
        page("https://user.demo.example/order/pay", "/pay");
        assertEquals("支付", text(R.id.textView));
        assertEquals(View.VISIBLE, visibility(R.id.BackBtn));
        assertEquals(View.GONE, visibility(R.id.ShareBtn));
        // A title with a _会员 suffix is shown without it, and the root page's bare 会员 becomes 会员中心.
        page("https://user.demo.example/order", "我的订单_会员");
        assertEquals("我的订单", text(R.id.textView));
        page("https://user.demo.example/", "会员");
        assertEquals("会员中心", text(R.id.textView));
    }

    @Test
    public void sitePagesWithAndWithoutColourTitle() {
        // A title made of fields takes its label from the second field and colours both the
        // toolbar and the status bar from the last; #ff0000 equals Color.RED.
        page("https://www.demo.example/news", "新闻_-_-_新闻中心_-_-_d_-_-_i_-_-_#ff0000");
        assertEquals("新闻中心", text(R.id.textView));
        assertEquals(Color.RED, toolbarColor());
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        assertEquals(View.VISIBLE, visibility(R.id.ShareBtn));
        assertEquals(View.VISIBLE, visibility(R.id.BackBtn));

        // A plain title on the site falls back to the fixed label 示例应用 and the colour #0084ff, and
        // share stays visible.
        page("https://www.demo.example/about", "关于");
        assertEquals("示例应用", text(R.id.textView));
        assertEquals(Color.parseColor("#0084ff"), toolbarColor());
        assertEquals(View.VISIBLE, visibility(R.id.ShareBtn));
    }

    @Test
    public void foreignPagesWithAndWithoutColourTitle() {
        // On a foreign host a field title still sets the label and colour, but share is hidden and
        // a title tap runs the page's home-button script.
        page("https://other.example/a", "外_-_-_外站_-_-_d_-_-_i_-_-_#00ff00");
        assertEquals("外站", text(R.id.textView));
        assertEquals(Color.GREEN, toolbarColor());
        assertEquals(View.GONE, visibility(R.id.ShareBtn));
        tapTitleLoads("javascript:$('#homebtn').click();");

        // A plain foreign title leaves the label empty, and a title tap goes back in page history
        // instead.
        page("https://other.example/b", "外站");
        assertEquals("", text(R.id.textView));
        assertEquals(View.VISIBLE, visibility(R.id.BackBtn));
        tapTitleLoads("javascript:history.back();");
    }

    @Test
    public void higherVersionPromptsUpdateFromSite() {
        // A version above the app's own opens 发现新版本 with the notes; with flag 1 the positive
        // button opens the site's getapp page directly.
        page("https://m.demo.example/", String.format(UPDATE, "1.0.1", "1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("修复问题"));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://www.demo.example/getapp", shadowOf(activity).getNextStartedActivity().getDataString());

        // With flag 0 the negative button only closes the dialog.
        page("https://m.demo.example/", String.format(UPDATE, "2.0.0", "0"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    /** Answers the intent that 立即更新 starts beside the Tencent market's. */
    private Intent updateWithoutFlag() {
        page("https://m.demo.example/", String.format(UPDATE, "1.1.0", "0"));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent tencent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity pops started intents in order, so after the first is checked the
        // next call answers the second one.
        assertEquals("com.tencent.android.qqdownloader", tencent.getComponent().getPackageName());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void updateGoesToFirstInstalledMarketElseBrowser() {
        // Installing both market packages shows the preference order: com.xiaomi.market while
        // present, then com.oppo.market, and with neither installed the browser download page.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String market : new String[]{"com.oppo.market", "com.xiaomi.market"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = market;
            packages.installPackage(info);
        }
        Intent market = updateWithoutFlag();
        // The market URI names this app's package id.
        assertEquals("market://details?id=com.zalvevik.www.zalvevik", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());
        packages.deletePackage("com.xiaomi.market");
        assertEquals("com.oppo.market", updateWithoutFlag().getPackage());
        packages.deletePackage("com.oppo.market");
        assertEquals("https://www.demo.example/getapp", updateWithoutFlag().getDataString());
    }

    @Test
    public void equalOrLowerVersionPromptsNothing() {
        page("https://m.demo.example/", String.format(UPDATE, "1.0.0", "1"));
        // The changed query makes this a second page load; neither an equal nor a lower version
        // opens a dialog.
        page("https://m.demo.example/?from=a", String.format(UPDATE, "0.9.9", "1"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTextAndKeyGoBackOnlyWithHistory() {
        // canGoBack governs both the back button and the back key: with history, each calls goBack
        // once (2 calls in total) and the activity stays open; without it, the button does nothing
        // and the key finishes the activity.
        engine().setCanGoBack(true);
        activity.findViewById(R.id.BackBtn).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, engine().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        engine().setCanGoBack(false);
        activity.findViewById(R.id.BackBtn).performClick();
        assertEquals(2, engine().getGoBackInvocations());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleTapLoadsHomeUrlUnlessShown() {
        // On the home URL a title tap loads nothing; on another site page it runs the home-button
        // script, and a second tap right after loads nothing until another page arrives.
        page("https://m.demo.example/", "首页");
        tapTitleLoads(null);
        page("https://user.demo.example/", "会员");
        tapTitleLoads("javascript:$('#homebtn').click();");
        tapTitleLoads(null);
    }
}
