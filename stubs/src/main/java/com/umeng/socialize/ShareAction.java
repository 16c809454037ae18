// Stand-in for the Umeng share SDK (not served by any registry here): the share board is a list dialog,
// and a share goes to the platform's own app through Android's share intent.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = {};
    private ShareBoardlistener boardListener;
    private UMWeb web;
    private String text;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /**
     * This stub lists each platform by its enum constant name, such as SINA, while Umeng's own
     * board shows each platform's display name and icon.
     */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
            }
        }).show();
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        callback.onStart(platform);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Only the title, the text or description, and the link are sent; the web page's thumb is
        // never read, while Umeng's own share carries the thumbnail to the platform.
        intent.putExtra(Intent.EXTRA_SUBJECT, web.title);
        intent.putExtra(Intent.EXTRA_TEXT, (text != null ? text : web.description) + "\n" + web.link);
        intent.setPackage(platform.appPackage);
        try {
            UMShareAPI.get(activity).await(platform, callback);
            activity.startActivityForResult(intent, UMShareAPI.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            UMShareAPI.get(activity).await(null, null);
            callback.onError(platform, e);
        }
    }
}
