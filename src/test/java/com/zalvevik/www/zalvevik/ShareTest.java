/*
 * Drives the main activity's share button through the share board, reads back the intent each pick
 * starts, and returns a result for it to check the toast that follows. For each share, pick,
 * shared and answer must run in that order: pick loads a page and clicks a row, shared takes the
 * intent that row started for a result, and answer returns a result code for it.
 */
package com.zalvevik.www.zalvevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppCase {

    private static final String PAGE = "https://www.demo.example/item/1";

    /** Opens the share board on a site page and picks the item-th platform; answers the board's names. */
    private String[] pick(int item) {
        // The assertions below show how this title is used: its first segment becomes the subject
        // and Weibo's text, and its third segment becomes WeChat's text.
        page(PAGE, "好物_-_-_好物推荐_-_-_限时优惠_-_-_https://img.demo.example/a_120.jpg_-_-_#ff6600");
        activity.findViewById(R.id.ShareBtn).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = board.getListView();
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(list.getItemAtPosition(i));
        }
        shadowOf(board).clickOnItem(item);
        // Idling the main looper runs what the click posted, so the share intent is recorded
        // before shared reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    private Intent shared() {
        // Each call removes the intent from Robolectric's record of started activities, so one
        // pick can be read only once.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent share, int resultCode) {
        // Robolectric matches the intent to its request code and delivers the result to the
        // activity; the toast checked next shows that the result reached the share listener.
        shadowOf(activity).receiveResult(share, resultCode, null);
    }

    @Test
    public void boardPickSharesPageToPlatformApp() {
        // Index 3 of this list is SINA, so the share goes to the Weibo app.
        assertArrayEquals(new String[]{"WEIXIN", "WEIXIN_CIRCLE", "WEIXIN_FAVORITE", "SINA", "QQ", "QZONE"}, pick(3));
        Intent weibo = shared();
        assertEquals(Intent.ACTION_SEND, weibo.getAction());
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("好物", weibo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("好物\n" + PAGE, weibo.getStringExtra(Intent.EXTRA_TEXT));
        answer(weibo, Activity.RESULT_OK);
        assertEquals("SINA 分享成功啦", ShadowToast.getTextOfLatestToast());

        pick(0);
        Intent wechat = shared();
        assertEquals("com.tencent.mm", wechat.getPackage());
        assertEquals("限时优惠\n" + PAGE, wechat.getStringExtra(Intent.EXTRA_TEXT));
        answer(wechat, Activity.RESULT_CANCELED);
        assertEquals("WEIXIN 分享取消了", ShadowToast.getTextOfLatestToast());

        pick(2);
        answer(shared(), Activity.RESULT_OK);
        // The favorite row also opens the WeChat app, but its success toast says 收藏 where the
        // others say 分享.
        assertEquals("WEIXIN_FAVORITE 收藏成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageWithoutShareTitleSharesTitleAndLink() {
        page("https://m.demo.example/", "首页");
        activity.findViewById(R.id.ShareBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent wechat = shared();
        assertEquals("首页", wechat.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no separators, the whole title serves as both subject and text.
        assertEquals("首页\nhttps://m.demo.example/", wechat.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutPlatformAppFails() {
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed app handles, so the share ends in ShareAction's catch and reports failure
        // for QQ.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pick(4);
        assertEquals("QQ 分享失败啦", ShadowToast.getTextOfLatestToast());
    }
}
