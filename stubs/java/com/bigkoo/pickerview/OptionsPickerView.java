/*
 * Builds a Dialog with a cancel/confirm bar above three NumberPicker wheels; setPicker fills them,
 * and each change to an earlier wheel refills the later ones from the nested lists and sets them
 * back to index 0.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for bigkoo's pickerview OptionsPickerView, 3.x Builder API (not served here): a dialog
 * with up to three linked wheels (NumberPickers). The second and third wheels follow the one
 * before; confirming calls onOptionsSelect with the chosen indexes.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {

        private Context context;
        private OnOptionsSelectListener listener;
        private String titleText = "";
        private int subCalSize = 17;
        private int dividerColor = Color.LTGRAY;
        private int textColorCenter = Color.BLACK;
        private int contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        /** 确定和取消文字大小 (sp) */
        public Builder setSubCalSize(int size) {
            subCalSize = size;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        /** 滚轮文字大小 (sp) */
        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private Dialog mDialog;
    private NumberPicker[] mWheels = new NumberPicker[3];
    private List<? extends List<T>> mOptions2;
    private List<? extends List<? extends List<T>>> mOptions3;

    private OptionsPickerView(final Builder builder) {
        Context context = builder.context;
        mDialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTextSize(builder.subCalSize);
        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setGravity(Gravity.CENTER);
        final Button submit = new Button(context);
        submit.setText("确定");
        submit.setTextSize(builder.subCalSize);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            mWheels[i] = new NumberPicker(context);
            mWheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            styleWheel(mWheels[i], builder, context);
            row.addView(mWheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(row);
        mDialog.setContentView(root);

        // 前一级改变时后面的滚轮换成对应的列表，回到第一项
        mWheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond();
            }
        });
        mWheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillThird();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.listener.onOptionsSelect(mWheels[0].getValue(), mWheels[1].getValue(), mWheels[2].getValue(), submit);
                mDialog.dismiss();
            }
        });
    }

    /**
     * Text colour and size reach the wheels only on Android 10 (API 29) and later, where
     * NumberPicker gained setTextColor and setTextSize. On older systems setTextColorCenter and
     * setContentTextSize have no effect in this stub, unlike pickerview, which draws its own wheel
     * and applies them on every version.
     */
    private static void styleWheel(NumberPicker wheel, Builder builder, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(builder.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                    context.getResources().getDisplayMetrics()));
        }
        try {
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(wheel, new ColorDrawable(builder.dividerColor));
        } catch (Exception e) {
            // 取不到分割线时保留默认颜色
        }
    }

    /** 三级联动的数据；没有的级别不显示 */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items) {
        mOptions2 = options2Items;
        mOptions3 = options3Items;
        setValues(mWheels[0], options1Items);
        mWheels[1].setVisibility(mOptions2 == null ? View.GONE : View.VISIBLE);
        mWheels[2].setVisibility(mOptions3 == null ? View.GONE : View.VISIBLE);
        fillSecond();
    }

    /** 按第一级的选中项填第二级，再填第三级 */
    private void fillSecond() {
        int option1 = mWheels[0].getValue();
        if (mOptions2 != null) {
            setValues(mWheels[1], option1 < mOptions2.size() ? mOptions2.get(option1) : null);
        }
        fillThird();
    }

    /** 按第一、二级的选中项填第三级 */
    private void fillThird() {
        if (mOptions3 == null) {
            return;
        }
        int option1 = mWheels[0].getValue();
        int option2 = mWheels[1].getValue();
        List<? extends List<T>> areas = option1 < mOptions3.size() ? mOptions3.get(option1) : null;
        setValues(mWheels[2], areas != null && option2 < areas.size() ? areas.get(option2) : null);
    }

    /** 空列表显示一个空项 */
    private void setValues(NumberPicker wheel, List<T> items) {
        String[] values = new String[items == null || items.isEmpty() ? 1 : items.size()];
        values[0] = "";
        for (int i = 0; items != null && i < items.size(); i++) {
            values[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(0);
    }

    public void show() {
        mDialog.show();
    }
}
