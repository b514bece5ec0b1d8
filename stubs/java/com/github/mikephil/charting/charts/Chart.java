/*
 * Keeps the data and settings, and in onDraw draws the legend and then the subclass's plot inside
 * the padded, offset area. When a finger lifts, it asks the subclass for the highlight at that
 * point and either selects it or clears the selection, reporting the result to the listener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's Chart base (library not served here): a plain view that keeps the
 * data and settings the app hands it, draws them in onDraw and reports a tap on a value to the
 * listener. Animations are not played: the final state is drawn at once.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("#,##0.##");

    protected T mData;
    /**
     * The description is kept so callers can configure it, but onDraw never draws it, whereas
     * MPAndroidChart draws an enabled description text in a corner of the chart.
     */
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;
    protected boolean mTouchEnabled = true;
    protected boolean mHighLightPerTapEnabled = true;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    /** 额外偏移 left, top, right, bottom (dp) */
    protected float[] mExtraOffsets = new float[4];
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /**
     * Unlike MPAndroidChart, whose notifyDataSetChanged recalculates but leaves the redraw to a
     * later invalidate() call, this stub also requests a redraw here.
     */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    /**
     * The coefficient is stored but never read, because this stub has no fling; MPAndroidChart
     * uses it to slow down a flung drag.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets = new float[]{left, top, right, bottom};
    }

    /** null 取消所有选中 */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** The highlight of the value under a touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected abstract Entry getEntryForHighlight(Highlight h);

    /** The labels and colours the legend shows. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    protected abstract void drawChart(Canvas canvas, RectF area);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mHighLightPerTapEnabled) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            // 点空白处或再次点同一个值：取消选中
            if (h == null || isHighlighted(h)) {
                highlightValues(null);
                if (mSelectionListener != null) {
                    mSelectionListener.onNothingSelected();
                }
            } else {
                highlightValues(new Highlight[]{h});
                if (mSelectionListener != null) {
                    mSelectionListener.onValueSelected(getEntryForHighlight(h), h);
                }
            }
        }
        return true;
    }

    protected boolean isHighlighted(Highlight h) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight high : mIndicesToHighlight) {
            if (high.getDataSetIndex() == h.getDataSetIndex() && high.getX() == h.getX()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        RectF area = new RectF(getPaddingLeft() + dp(mExtraOffsets[0]), getPaddingTop() + dp(mExtraOffsets[1]),
                getWidth() - getPaddingRight() - dp(mExtraOffsets[2]),
                getHeight() - getPaddingBottom() - dp(mExtraOffsets[3]));
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        collectLegend(labels, colors);
        drawLegend(canvas, labels, colors, area);
        drawChart(canvas, area);
    }

    /** 画图例；图例不在图内时从 area 中让出它的位置 */
    private void drawLegend(Canvas c, List<String> labels, List<Integer> colors, RectF area) {
        Legend l = mLegend;
        if (!l.isEnabled() || labels.isEmpty()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(dp(l.getTextSize()));
        float form = dp(8f);
        float gap = dp(4f);
        float space = dp(l.getXEntrySpace());
        float line = mPaint.getFontSpacing() + dp(l.getYEntrySpace());
        boolean vertical = l.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float[] widths = new float[labels.size()];
        float rowWidth = 0f;
        float total = 0f;
        for (int i = 0; i < labels.size(); i++) {
            widths[i] = form + gap + mPaint.measureText(labels.get(i));
            rowWidth = Math.max(rowWidth, widths[i]);
            total += widths[i] + (i > 0 ? space : 0f);
        }
        float w = vertical ? rowWidth : total;
        float h = vertical ? line * labels.size() : line;
        boolean right = l.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT;
        boolean top = l.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float x = right ? area.right - dp(l.getXOffset()) - w : area.left + dp(l.getXOffset());
        float y = top ? area.top + dp(l.getYOffset()) : area.bottom - dp(l.getYOffset()) - h;
        if (!l.isDrawInsideEnabled()) {
            if (vertical && right) {
                area.right = x;
            } else if (vertical) {
                area.left = x + w;
            } else if (top) {
                area.top = y + h;
            } else {
                area.bottom = y;
            }
        }
        for (int i = 0; i < labels.size(); i++) {
            float mid = y + line / 2f;
            mPaint.setColor(colors.get(i));
            if (l.getForm() == Legend.LegendForm.LINE) {
                c.drawRect(x, mid - dp(1f), x + form, mid + dp(1f), mPaint);
            } else {
                c.drawRect(x, mid - form / 2f, x + form, mid + form / 2f, mPaint);
            }
            mPaint.setColor(l.getTextColor());
            c.drawText(labels.get(i), x + form + gap, mid - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
            if (vertical) {
                y += line;
            } else {
                x += widths[i] + space;
            }
        }
    }

    /** 数值文字：数据集的格式器，没有则直接显示数字 */
    protected String formatValue(IDataSet<?> set, float value, Entry entry, int dataSetIndex) {
        IValueFormatter formatter = set.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, entry, dataSetIndex) : DEFAULT_FORMAT.format(value);
    }

    protected void drawLine(Canvas c, float x1, float y1, float x2, float y2, int color, float width) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
        c.drawLine(x1, y1, x2, y2, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
    }

    protected void drawText(Canvas c, String text, float x, float y, int color, float sizeDp, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setTextAlign(align);
        c.drawText(text, x, y, mPaint);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
