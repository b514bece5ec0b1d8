/*
 * NumberPicker subclass with helpers that restyle a picker's selection divider by writing its
 * private fields through reflection. Both helpers take the picker to change as an argument and go
 * through setPickerField, which invalidates that picker so the new divider is drawn.
 */
package com.brivibex.caiyuntong.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.brivibex.caiyuntong.R;

import java.lang.reflect.Field;

/**
 * 选择器：分割线改为主题黄色、1dp 高（NumberPicker 没有公开的设置方法，只能改它的字段）
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置分割线颜色 */
    public void setNumberPickerDividerColor(NumberPicker numberPicker) {
        setPickerField(numberPicker, "mSelectionDivider",
                new ColorDrawable(getResources().getColor(R.color.yellow)));
    }

    /** 设置分割线高度 */
    public void setNumberPickerDividerHight(NumberPicker numberPicker) {
        setPickerField(numberPicker, "mSelectionDividerHeight",
                Math.max(1, (int) (getResources().getDisplayMetrics().density + 0.5f)));
    }

    private void setPickerField(NumberPicker numberPicker, String name, Object value) {
        try {
            // getDeclaredField sees only fields declared on NumberPicker itself; if no field has
            // this name, the error is printed and the picker is left unchanged.
            Field field = NumberPicker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(numberPicker, value);
            numberPicker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
