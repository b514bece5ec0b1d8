/*
 * Minimal activity that only shows the activity_message_item layout, with no logic of its own.
 */
package com.brivibex.caiyuntong.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brivibex.caiyuntong.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item);
    }
}
