/*
 * Keeps an amount field in money format by editing the text after each change.
 */
package com.brivibex.caiyuntong.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入：最多两位小数，"." 开头补 "0"，整数部分不以多余的 "0" 开头
 */
public class MoneyTextWatcher implements TextWatcher {

    private EditText editText;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        int dot = str.indexOf('.');
        // Each change applies at most one rule. Editing s triggers this watcher again, which then
        // applies the next rule if one still fits.
        if (dot == 0) {
            s.insert(0, "0");
        } else if (dot > 0 && str.length() - dot - 1 > 2) {
            // For example, "12.3456" has its dot at index 2 and four decimals, so everything from
            // index 5 is cut, leaving "12.34".
            s.delete(dot + 3, str.length());
            editText.setSelection(s.length());
        } else if (str.length() > 1 && str.charAt(0) == '0' && str.charAt(1) != '.') {
            s.delete(0, 1);
        }
    }
}
