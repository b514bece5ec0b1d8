/*
 * Maps x and y values linearly into the plot rectangle left after room for the axis labels. It
 * draws the grid and labels first, then each data set as a path with circles and values, then
 * crosshairs for the highlighted entries; a tap selects the entry nearest in screen distance.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (library not served here): draws the axes, grid, lines,
 * circles and values plainly. Drag, scale and pinch settings are kept; the stand-in neither drags
 * nor zooms.
 */
public class LineChart extends Chart<LineData> {

    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDrawGridBackground = false;
    /** 上次绘制时的绘图区 */
    private RectF mPlot = new RectF();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /**
     * The setting is stored but never read, because this stub only reacts to a finger lift;
     * MPAndroidChart moves the highlight to the value under the finger while dragging.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getLabel() != null) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    @Override
    protected void drawChart(Canvas c, RectF area) {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        // 给坐标轴文字让出位置
        mPlot.set(area);
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = mXAxis.isEnabled() ? mPaint.getFontSpacing() : 0f;
        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            mPlot.bottom -= xLabelHeight;
        } else {
            mPlot.top += xLabelHeight;
        }
        mPlot.left += labelWidth(mAxisLeft);
        mPlot.right -= labelWidth(mAxisRight);
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(mPlot, mPaint);
        }
        drawYAxis(c, mAxisLeft);
        drawYAxis(c, mAxisRight);
        drawXAxis(c);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            drawDataSet(c, mData.getDataSetByIndex(i), i);
        }
        if (mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
                float x = px(h.getX());
                float y = py(h.getY(), axisOf(set));
                drawLine(c, x, mPlot.top, x, mPlot.bottom, set.getHighLightColor(), dp(1f));
                drawLine(c, mPlot.left, y, mPlot.right, y, set.getHighLightColor(), dp(1f));
            }
        }
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        mPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v : labelValues(axis)) {
            width = Math.max(width, mPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width + dp(8f);
    }

    /** 刻度：把 (最大-最小)/labelCount 取整到 1、2、5 乘 10 的幂 */
    private List<Float> labelValues(AxisBase axis) {
        List<Float> values = new ArrayList<Float>();
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        float step = (max - min) / Math.max(1, axis.getLabelCount());
        if (step <= 0f) {
            values.add(min);
            return values;
        }
        double mag = Math.pow(10, Math.floor(Math.log10(step)));
        double n = step / mag;
        step = (float) ((n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * mag);
        float first = (float) Math.ceil(min / step) * step;
        for (int k = 0; k <= 100 && first + k * step <= max + step / 1000f; k++) {
            values.add(first + k * step);
        }
        return values;
    }

    private YAxis axisOf(ILineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    private float px(float x) {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return range == 0f ? mPlot.centerX() : mPlot.left + (x - mXAxis.getAxisMinimum()) / range * mPlot.width();
    }

    private float py(float y, YAxis axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return range == 0f ? mPlot.centerY() : mPlot.bottom - (y - axis.getAxisMinimum()) / range * mPlot.height();
    }

    private void drawYAxis(Canvas c, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float edge = left ? mPlot.left : mPlot.right;
        for (float v : labelValues(axis)) {
            float y = py(v, axis);
            if (axis.isDrawGridLinesEnabled()) {
                drawLine(c, mPlot.left, y, mPlot.right, y, Color.LTGRAY, 1f);
            }
            drawText(c, axis.getFormattedLabel(v), left ? edge - dp(4f) : edge + dp(4f), y + dp(axis.getTextSize()) / 3f,
                    axis.getTextColor(), axis.getTextSize(), left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        }
        if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() < 0f && axis.getAxisMaximum() > 0f) {
            drawLine(c, mPlot.left, py(0f, axis), mPlot.right, py(0f, axis), Color.GRAY, dp(1f));
        }
        if (axis.isDrawAxisLineEnabled()) {
            drawLine(c, edge, mPlot.top, edge, mPlot.bottom, Color.GRAY, dp(1f));
        }
    }

    private void drawXAxis(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float edge = bottom ? mPlot.bottom : mPlot.top;
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        float y = bottom ? edge + mPaint.getFontSpacing() - mPaint.descent() : edge - mPaint.descent();
        for (float v : labelValues(mXAxis)) {
            float x = px(v);
            if (mXAxis.isDrawGridLinesEnabled()) {
                drawLine(c, x, mPlot.top, x, mPlot.bottom, Color.LTGRAY, 1f);
            }
            drawText(c, mXAxis.getFormattedLabel(v), x, y, mXAxis.getTextColor(), mXAxis.getTextSize(), Paint.Align.CENTER);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            drawLine(c, mPlot.left, edge, mPlot.right, edge, Color.GRAY, dp(1f));
        }
    }

    private void drawDataSet(Canvas c, ILineDataSet set, int index) {
        if (set.getEntryCount() == 0) {
            return;
        }
        YAxis axis = axisOf(set);
        Path path = new Path();
        float prevX = 0f;
        float prevY = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX());
            float y = py(e.getY(), axis);
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float mid = (prevX + x) / 2f;
                path.cubicTo(mid, prevY, mid, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor(0));
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        c.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // A circle is drawn at every entry whatever the data set's circle setting, whereas
        // MPAndroidChart skips circles for a set whose circle drawing is turned off.
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX());
            float y = py(e.getY(), axis);
            float r = dp(set.getCircleRadius());
            mPaint.setColor(set.getCircleColor());
            c.drawCircle(x, y, r, mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(Color.WHITE);
                c.drawCircle(x, y, r / 2f, mPaint);
            }
            // Values are drawn for every entry with no cap; MPAndroidChart stops drawing values
            // once the data holds more entries than the chart's maximum visible count, which is
            // 100 by default.
            if (set.isDrawValuesEnabled()) {
                drawText(c, formatValue(set, e.getY(), e, index), x, y - r - dp(2f), set.getValueTextColor(),
                        set.getValueTextSize(), Paint.Align.CENTER);
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mPlot.isEmpty()) {
            return null;
        }
        Highlight nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = px(e.getX()) - x;
                float dy = py(e.getY(), axisOf(set)) - y;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    nearest = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return nearest;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }
}
