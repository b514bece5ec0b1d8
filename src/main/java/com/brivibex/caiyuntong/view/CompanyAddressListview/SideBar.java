/*
 * View that draws the 27 index entries spaced evenly over its height and turns the vertical touch
 * position into an index. While a finger is down, each move onto a new entry updates mChoose,
 * notifies the listener and shows the letter in the optional dialog TextView. Release or cancel
 * resets mChoose to -1 and hides that TextView. onDraw highlights the entry at mChoose.
 */
package com.brivibex.caiyuntong.view.CompanyAddressListview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivibex.caiyuntong.R;

/**
 * 右侧 A-Z、# 快速定位条：触摸到的字母回调给监听，并显示在中间的 TextView 里
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * Index of the highlighted letter, or -1 when nothing is touched.
     */
    private int mChoose = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a bar 540 px tall gives 20 px per letter.
        float itemHeight = (float) getHeight() / LETTERS.length;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The text is 80% of a row, capped at 14sp; on a 20 px row this is 16 px, unless 14sp is
        // smaller.
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(getResources().getColor(i == mChoose ? R.color.yellow : R.color.text_gray));
            mPaint.setFakeBoldText(i == mChoose);
            // The baseline sits at the bottom of the row minus half the leftover space; with 20 px
            // rows and 16 px text, letter 0 is drawn at y 18.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - mPaint.getTextSize()) / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: y 250 on a 540 px bar gives 250/540*27 = 12.5, so index 12, letter M. Touches
        // outside the view give out-of-range indexes, which the check below ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            // A light translucent background marks the bar while it is being touched.
            setBackgroundColor(0x22000000);
            // 手指移到另一个字母上时才回调
            if (index != mChoose && index >= 0 && index < LETTERS.length) {
                mChoose = index;
                if (mListener != null) {
                    mListener.onTouchingLetterChanged(LETTERS[index]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(LETTERS[index]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
            }
        }
        // Redraws after every event so the highlight follows mChoose.
        invalidate();
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
