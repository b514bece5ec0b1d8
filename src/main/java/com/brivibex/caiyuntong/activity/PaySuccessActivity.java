/*
 * Shows the outcome of a payment. The "pay_code" int extra chooses a success or an unfinished icon
 * and text, and back closes the screen.
 */
package com.brivibex.caiyuntong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;

/**
 * 支付结果：pay_code 0 已支付，-1 未支付
 */
public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ImageView imgStatus = (ImageView) findViewById(R.id.pay_success_img_status);
        TextView tvStatus = (TextView) findViewById(R.id.pay_success_tv_status);
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or a missing key reads as -1, so only an explicit 0 counts as paid; any
        // nonzero code shows the unfinished state, not just -1.
        if (bundle != null && bundle.getInt("pay_code", -1) == 0) {
            imgStatus.setImageResource(R.mipmap.pay_success);
            tvStatus.setText("支付成功");
        } else {
            imgStatus.setImageResource(R.mipmap.un_pay);
            tvStatus.setText("支付未完成");
        }
        findViewById(R.id.back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }
}
