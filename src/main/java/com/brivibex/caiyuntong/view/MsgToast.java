/*
 * Shows a message in a custom toast layout for about 1 or 2 seconds. Both toast overloads store
 * their arguments in shared static fields and then call show(). show() inflates the layout, sets
 * the text and placement, and passes the toast to showMyToast. showMyToast keeps re-showing the
 * toast until a second timer cancels it. The three-argument overload does not reset the offsets,
 * so any offsets from an earlier six-argument call still apply.
 */
package com.brivibex.caiyuntong.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivibex.caiyuntong.R;

import java.util.Timer;
import java.util.TimerTask;

public class MsgToast {

    private static String mMsg;
    private static String mTimeTag;
    private static int mLocation;
    private static int mXset = 0;
    private static int mYset = 0;

    private static TextView mTextView;
    private static Context mContext;

    /*
    * 正常提示情况
    * Context context：   上下文
    * String msg：        提示文字内容
    * String timeTag:     显示长短。传入l为长显示，默认，其他参数为短显示。
    * */
    public static void toast(Context context, String msg, String timeTag) {
        mContext = context;
        mMsg = msg;
        mTimeTag = timeTag;
        mLocation = Gravity.CENTER;
        show();
    }

    /*
    * 自定义风格消息框，显示有消息的消息框及加载中消息框都适用
    * Context context：   上下文
    * String msg：        提示文字内容
    * String timeTag:     显示长短。传入l为长显示，默认，其他参数为短显示。
    * String location：   显示位置，可以传入top、buttom，其他为居中
    * int xset:           X轴偏移量
    * int yset:           Y轴偏移量
    * */
    public static void toast(Context context, String msg, String timeTag, String location, int xset, int yset) {
        mContext = context;
        mMsg = msg;
        mTimeTag = timeTag;
        // Only the exact string "buttom" gives bottom placement, and only "top" gives top
        // placement. Any other value, including null or empty, centers the toast.
        if (location != null && location.length() > 0 && location.equals("buttom")) {
            mLocation = Gravity.BOTTOM;
        } else if (location != null && location.length() > 0 && location.equals("top")) {
            mLocation = Gravity.TOP;
        } else {
            mLocation = Gravity.CENTER;
        }
        mXset = xset;
        mYset = yset;
        show();
    }

    private static void show() {

        int timeCnt = 1000;
        // A null tag or "l" gives 2000 ms. Any other tag, such as "s", gives 1000 ms.
        if (mTimeTag == null || "l".equals(mTimeTag)) {
            timeCnt = 2000;
        }
        // The view is inflated fresh on every call, so each toast gets its own layout. Only the
        // last one stays in mTextView.
        View layout = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_toast, null);
        mTextView = (TextView) layout.findViewById(R.id.toast_tv_content);
        mTextView.setText(mMsg);

        Toast toastStart = new Toast(mContext);
        toastStart.setView(layout);
        toastStart.setGravity(mLocation, mXset, mYset);
        showMyToast(toastStart, timeCnt);
    }

    /**
     * 自定义toast显示时间
     */
    private static void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        // This runs on the timer's own thread with a period of 1 ms, calling show() again and
        // again for as long as the timer runs.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 1);//每毫秒重复显示一次
        // After cnt ms, for example 2000 for tag "l", this hides the toast and stops the repeating
        // timer above.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);//定时取消Toast
    }
}
