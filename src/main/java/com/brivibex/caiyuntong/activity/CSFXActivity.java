/*
 * Menu screen for tax and finance analysis with three entries, each opening its own report screen.
 * Opening a report needs a network connection and Global.global_is_sign. When offline a toast is
 * shown, and when the sign flag is false a NotSignDialog is shown instead. The entry images come
 * from Global.global_image, and the whole button row is hidden unless both global image lists hold
 * at least three entries.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.dialog.NotSignDialog;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;
import com.brivibex.caiyuntong.util.Util;
import com.brivibex.caiyuntong.view.MsgToast;

/**
 * 财税分析
 */
public class CSFXActivity extends BaseActivity {
    private RelativeLayout mrlBack;
    /**
     * Image views for the three entries, filled from Global.global_image at index 0, 1 and 2.
     */
    private ImageView mimgXJLL, mimgZCFZ, mimgLRSY;
    /**
     * mllAllBtn holds all three entries and is shown or hidden as a whole.
     */
    private LinearLayout mlinearXJLL, mlinearZCFZ, mlinearLRSY, mllAllBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csfx);
        initViews();
        onClick();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mlinearXJLL = (LinearLayout) findViewById(R.id.csfx_ll_xjll);
        mlinearZCFZ = (LinearLayout) findViewById(R.id.csfx_ll_zcfz);
        mlinearLRSY = (LinearLayout) findViewById(R.id.csfx_ll_lrsy);
        mllAllBtn = (LinearLayout) findViewById(R.id.csfx_ll_all_btn);

        mimgXJLL = (ImageView) findViewById(R.id.csfx_img_xjll);
        mimgZCFZ = (ImageView) findViewById(R.id.csfx_img_zcfz);
        mimgLRSY = (ImageView) findViewById(R.id.csfx_img_lrsy);

        mimgXJLL = (ImageView) findViewById(R.id.csfx_img_xjll);
        mimgZCFZ = (ImageView) findViewById(R.id.csfx_img_zcfz);
        mimgLRSY = (ImageView) findViewById(R.id.csfx_img_lrsy);

        // Runs after the lookups above because it needs both the image views and the button row.
        setDefaultImage();
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Each entry opens its report screen through jumpActivity's network and sign checks.
        mlinearXJLL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                jumpActivity(XJLLBActivity.class);
            }
        });

        mlinearZCFZ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                jumpActivity(ZCFZBActivity.class);
            }
        });

        mlinearLRSY.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                jumpActivity(LRBActivity.class);
            }
        });
    }

    private void jumpActivity(Class targetActivity) {
        // Network is checked before the sign flag, so an offline user gets the toast even when not
        // signed.
        if (Util.isOpenNetwork(CSFXActivity.this)) {
            if (Global.global_is_sign) {
                Intent intent = new Intent(CSFXActivity.this, targetActivity);
                startActivity(intent);

            } else {
                NotSignDialog notSign = new NotSignDialog(CSFXActivity.this);
                notSign.show();
            }

        } else {
            MsgToast.toast(CSFXActivity.this, getString(R.string.not_have_internet), "s");
        }
    }

    private void setDefaultImage() {
        // Needs both lists non-null with more than two entries each; e.g. two images hide the row,
        // while three or more show it with images 0 to 2.
        if (Global.global_image_name != null && Global.global_image != null
                && Global.global_image_name.size() > 2 && Global.global_image.size() > 2) {
            mllAllBtn.setVisibility(View.VISIBLE);
            // Clears each view's background resource before Glide loads the image into it.
            mimgXJLL.setBackgroundResource(0);
            mimgZCFZ.setBackgroundResource(0);
            mimgLRSY.setBackgroundResource(0);
            Glide.with(CSFXActivity.this).load(Global.global_image.get(0)).into(mimgXJLL);
            Glide.with(CSFXActivity.this).load(Global.global_image.get(1)).into(mimgZCFZ);
            Glide.with(CSFXActivity.this).load(Global.global_image.get(2)).into(mimgLRSY);
        } else {
            mllAllBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
