/*
 * Lays the slices out clockwise from the rotation angle, each sweeping its share of the y-value
 * sum, inside a radius reduced by the selection shift and, when text sits outside the slices, by a
 * quarter more. A touch inside the circle is mapped back to the slice whose cumulative angle range
 * holds it, and that slice is then drawn pushed outward by the shift.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieChart (library not served here): draws the slices as arcs, the
 * hole, the centre text, entry labels and values plainly. The rotation setting is kept; the
 * stand-in does not rotate by touch.
 */
public class PieChart extends Chart<PieData> {

    private CharSequence mCenterText;
    private boolean mDrawCenterText = true;
    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadius = 55f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 13f;
    /** 上次绘制时的圆心和半径 */
    private float mCenterX, mCenterY, mRadius;
    private RectF mOval = new RectF();
    private TextPaint mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        IPieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getLabel() != null) {
                labels.add(set.getEntryForIndex(i).getLabel());
                colors.add(set.getColor(i));
            }
        }
    }

    @Override
    protected void drawChart(Canvas c, RectF area) {
        IPieDataSet set = mData.getDataSet();
        boolean outside = set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE
                || set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float shift = dp(set.getSelectionShift());
        mCenterX = area.centerX();
        mCenterY = area.centerY();
        // 扇区外的文字留出位置
        mRadius = (Math.min(area.width(), area.height()) / 2f - shift) * (outside ? 0.75f : 1f);
        if (mRadius <= 0f) {
            return;
        }
        float sum = mData.getYValueSum();
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sum == 0f ? 0f : set.getEntryForIndex(i).getValue() / sum * 360f;
            float gap = Math.min(sweep / 2f, (float) Math.toDegrees(dp(set.getSliceSpace()) / mRadius));
            double mid = Math.toRadians(angle + sweep / 2f);
            float offset = isHighlighted(new Highlight(i, 0f, 0)) ? shift : 0f;
            float dx = (float) Math.cos(mid) * offset;
            float dy = (float) Math.sin(mid) * offset;
            mOval.set(mCenterX - mRadius + dx, mCenterY - mRadius + dy, mCenterX + mRadius + dx, mCenterY + mRadius + dy);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            c.drawArc(mOval, angle + gap / 2f, sweep - gap, true, mPaint);
            angle += sweep;
        }
        float holeRadius = mDrawHole ? mRadius * mHoleRadius / 100f : 0f;
        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            c.drawCircle(mCenterX, mCenterY, mRadius * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            c.drawCircle(mCenterX, mCenterY, holeRadius, mPaint);
        }
        angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = sum == 0f ? 0f : e.getValue() / sum * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            boolean label = mDrawEntryLabels && e.getLabel() != null;
            if (label) {
                drawSliceText(c, e.getLabel(), mid, set.getXValuePosition(), holeRadius, mEntryLabelColor,
                        mEntryLabelTextSize, 0f);
            }
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues && sum != 0f ? e.getValue() / sum * 100f : e.getValue();
                // 与标签同一位置时写在标签下一行
                float below = label && set.getXValuePosition() == set.getYValuePosition() ? dp(mEntryLabelTextSize) * 1.2f : 0f;
                drawSliceText(c, formatValue(set, value, e, 0), mid, set.getYValuePosition(), holeRadius,
                        set.getValueTextColor(), set.getValueTextSize(), below);
            }
        }
        if (mDrawCenterText && mCenterText != null) {
            int width = (int) Math.max(1f, (holeRadius > 0f ? holeRadius : mRadius) * 1.6f);
            mCenterTextPaint.setTextSize(dp(12f));
            mCenterTextPaint.setColor(Color.BLACK);
            StaticLayout layout = new StaticLayout(mCenterText, mCenterTextPaint, width, Layout.Alignment.ALIGN_CENTER,
                    1f, 0f, false);
            c.save();
            c.translate(mCenterX - width / 2f, mCenterY - layout.getHeight() / 2f);
            layout.draw(c);
            c.restore();
        }
    }

    /** 在扇区中间（或扇区外，带一条引线）写文字 */
    private void drawSliceText(Canvas c, String text, double mid, PieDataSet.ValuePosition position, float holeRadius,
                               int color, float sizeDp, float below) {
        float cos = (float) Math.cos(mid);
        float sin = (float) Math.sin(mid);
        if (position == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
            float x = mCenterX + cos * mRadius * 1.2f;
            float y = mCenterY + sin * mRadius * 1.2f;
            if (below == 0f) {
                drawLine(c, mCenterX + cos * mRadius, mCenterY + sin * mRadius, x, y, Color.BLACK, dp(1f));
            }
            drawText(c, text, x, y + below, color, sizeDp, cos >= 0f ? Paint.Align.LEFT : Paint.Align.RIGHT);
        } else {
            float r = (mRadius + holeRadius) / 2f;
            drawText(c, text, mCenterX + cos * r, mCenterY + sin * r + below, color, sizeDp, Paint.Align.CENTER);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        if (mRadius <= 0f || dx * dx + dy * dy > mRadius * mRadius) {
            return null;
        }
        float angle = ((float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle) % 360f;
        if (angle < 0f) {
            angle += 360f;
        }
        IPieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float start = 0f;
        for (int i = 0; i < set.getEntryCount() && sum != 0f; i++) {
            start += set.getEntryForIndex(i).getValue() / sum * 360f;
            if (angle < start) {
                return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
            }
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        return mData.getDataSet().getEntryForIndex((int) h.getX());
    }
}
