/*
 * Prompt dialog with two actions: one dismisses it, the other dismisses it and starts
 * SignActivity2 from the constructor's context. Both buttons use NoDoubleClickListener, so
 * handling goes through onNoDoubleClick.
 */
package com.brivibex.caiyuntong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.activity.SignActivity2;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;

public class NotSignDialog extends Dialog {

    private Context mContext;
    private TextView mtvClose, mtvToSign;

    public NotSignDialog(Context context) {
        super(context, R.style.CustomDialog);
        // Kept to start SignActivity2; it is the same context the dialog was built with.
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_not_sign);

        mtvClose = findViewById(R.id.not_sign_tv_close);
        mtvToSign = findViewById(R.id.not_sign_tv_to_sign);

        mtvClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
            }
        });

        mtvToSign.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The dialog is dismissed before the Intent is launched, so the prompt closes
                // before SignActivity2 starts.
                dismiss();
                Intent intent = new Intent(mContext, SignActivity2.class);
                mContext.startActivity(intent);
            }
        });
    }
}
