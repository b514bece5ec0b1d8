/*
 * Dialog that shows a progress string. The constructor stores the first value, onCreate puts it
 * into the layout's TextView, and updatePro later replaces it.
 */
package com.brivibex.caiyuntong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;

public class UpLoadProgressBarDialog extends Dialog {

    private TextView mtvProgress;
    private String pro = "";

    public UpLoadProgressBarDialog(Context context, int theme, String progress) {
        super(context, theme);

        this.pro = progress;

    }

    /**
     * 更新进度值
     *
     * @param progress
     */
    public void updatePro(String progress) {
        // Writes to the TextView bound in onCreate, so call it only once the dialog has been
        // created.
        mtvProgress.setText(progress);
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload);

        mtvProgress = findViewById(R.id.dialog_upload_tv_progress);

        mtvProgress.setText(pro);

    }

}
