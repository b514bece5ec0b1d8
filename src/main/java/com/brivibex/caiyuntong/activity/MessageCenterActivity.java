/*
 * Shows the message-center menu and turns each tapped row into a screen start: four rows open
 * their own activities by class, and the chat row opens a web view with a query URL built from the
 * signed-in user's Global values. initViews must run before onClick, because onClick attaches
 * listeners to the fields initViews fills; with the order swapped, the first setOnClickListener
 * would throw a NullPointerException. Every listener is a NoDoubleClickListener, and both the back
 * row and the hardware back key simply finish the activity.
 */
package com.brivibex.caiyuntong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivibex.caiyuntong.Global;
import com.brivibex.caiyuntong.R;
import com.brivibex.caiyuntong.interfaces.NoDoubleClickListener;

import java.util.Objects;

/**
 * 消息中心
 */

public class MessageCenterActivity extends BaseActivity {

    private RelativeLayout mrlBack;

    private RelativeLayout mrlTZTG;         //通知推广
    private RelativeLayout mrlKHFW;         //客户服务
    private RelativeLayout mrlFWTZ;         //服务通知
    private RelativeLayout mrlXTXX;         //系统消息
    /**
     * The chat row is looked up by the id msg_center_rl_pay, so a change to that layout id must be
     * made here too.
     */
    private RelativeLayout mrlChat;         //会话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, since findViewById searches only the inflated
        // layout and returns null before it exists.
        setContentView(R.layout.activity_message_center);
        initViews();
        onClick();
    }

    /**
     * Each found view is cast to RelativeLayout, so if the layout puts another view type at one of
     * these ids, the cast throws ClassCastException at startup.
     */
    private void initViews(){
        mrlBack = (RelativeLayout)findViewById(R.id.back);

        mrlTZTG = (RelativeLayout)findViewById(R.id.msg_center_rl_tztg);
        mrlKHFW = (RelativeLayout)findViewById(R.id.msg_center_rl_khfw);
        mrlFWTZ = (RelativeLayout)findViewById(R.id.msg_center_rl_fwtz);
        mrlXTXX = (RelativeLayout)findViewById(R.id.msg_center_rl_xtxx);
        mrlChat = (RelativeLayout)findViewById(R.id.msg_center_rl_pay);

    }


    private void onClick(){
        mrlBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        mrlTZTG.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Each menu row starts its screen with an explicit intent that carries no extras,
                // so the opened activities get no data from this screen.
                Intent mintent = new Intent(MessageCenterActivity.this, MessageTZTGActivity.class);
                startActivity(mintent);
            }
        });

        mrlKHFW.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent mintent = new Intent(MessageCenterActivity.this, MessageCenterChatActivity.class);
                startActivity(mintent);
            }
        });

        mrlFWTZ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent mintent = new Intent(MessageCenterActivity.this, MessageServeListActivity.class);
                startActivity(mintent);
            }
        });


        mrlXTXX.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent mintent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
                startActivity(mintent);
            }
        });

        mrlChat.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // WebViewActivity gets three extras in one Bundle: the built URL under "URL", an
                // isChat flag set to true and a fixed title.
                Intent intent = new Intent(MessageCenterActivity.this,WebViewActivity.class);
                Bundle bundle = new Bundle();
                // Values are URL-encoded; a null field is sent empty.
                String chatPath = "https://im.example/imPhoneList.jsp?lzdm=" + Uri.encode(Objects.toString(Global.global_khbm, "")) + "&jgbm=" + Uri.encode(Objects.toString(Global.global_dljgbm, "")) + "&dlzh=" + Uri.encode(Objects.toString(Global.global_account, ""))
                        + "&logo=" + Uri.encode(Objects.toString(Global.global_grtx, "")) + "&name=" + Uri.encode(Objects.toString(Global.global_yhmc, "")) + "&code=" + "0";

                // Logs the whole built URL, with the user values in it, at error level.
                Log.e("lala: ",chatPath);

                bundle.putString("URL",chatPath);
                bundle.putBoolean("isChat", true);
                bundle.putString("title","会话");
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run;
        // the outcome matches tapping the back row.
        if(keyCode==KeyEvent.KEYCODE_BACK ) {
            finish();
            return true;
        }
        // Other keys than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
