/*
 * Shows a loading dialog using the dialog_progress layout in the given theme. The content view and
 * the outside-touch rule are applied in onCreate, which runs when the dialog is first created or
 * shown.
 */
package com.brivibex.caiyuntong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.brivibex.caiyuntong.R;

/**
 * 加载中的转圈对话框；点击外部不关闭，返回键可关闭
 */
public class ProgressBarDialog extends Dialog {

    public ProgressBarDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
    }
}
