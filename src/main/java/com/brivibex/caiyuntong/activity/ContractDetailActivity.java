/*
 * Shows the contract detail layout without reading any intent data; its only own behaviour is
 * closing when the back area is tapped, while BaseActivity adds swipe-to-close.
 */
package com.brivibex.caiyuntong.activity;

import android.os.Bundle;
import android.view.View;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;

/**
 * 合同详情（合同列表点击进入，无参数）
 */
public class ContractDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_detail);
        findViewById(R.id.back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
    }
}
