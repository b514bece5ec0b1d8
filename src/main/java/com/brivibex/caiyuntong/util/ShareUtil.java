/*
 * Opens the system share chooser with the app name as the subject and Constant.shareUrl as the
 * text.
 */
package com.brivibex.caiyuntong.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivibex.caiyuntong.Constant;
import com.brivibex.caiyuntong.R;

/**
 * 分享注册链接（系统分享）
 */
public class ShareUtil {

    private Context mContext;

    public ShareUtil(Context context) {
        mContext = context;
    }

    public void showShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, Constant.shareUrl);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(mContext instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(chooser);
    }
}
