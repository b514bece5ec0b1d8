/*
 * Shows a payment screen with a list of pay items and a money field, and leads on to choosing a
 * payment type. initViews hands the adapter an empty list together with the money TextView, and
 * nothing in this class adds items to mPayList. The confirm button opens PayTypeActivity, while
 * the back button and the back key close the screen.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.adapter.MessagePayAdapter;
import com.brivibex.caiyuntong.bean.PayBean;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class MessagePayActivity extends BaseActivity {

    private RelativeLayout mrlBack;
    private TextView mtvMoney;
    private TextView mtvConfigPay;
    private ListView mPayListView;
    private List<PayBean> mPayList = null;
    private MessagePayAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_pay);
        mPayList = new ArrayList<PayBean>();
        initViews();
        onClick();
    }

    private void initViews() {
        mrlBack = (RelativeLayout) findViewById(R.id.back);
        mtvMoney = (TextView) findViewById(R.id.msg_pay_tv_money);
        mtvConfigPay = (TextView) findViewById(R.id.msg_pay_tv_config_pay);
        mPayListView = (ListView) findViewById(R.id.msg_pay_listview);
        // The adapter gets the same list object and the money view. This activity never sets text
        // on mtvMoney itself.
        mAdapter = new MessagePayAdapter(this,mPayList,mtvMoney);
        mPayListView.setAdapter(mAdapter);
    }

    private void onClick() {
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        // Opens the next screen without passing any extras and without finishing, so back returns
        // here.
        mtvConfigPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(MessagePayActivity.this,PayTypeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            // Returning true marks back as handled, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
