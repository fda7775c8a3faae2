// Stand-in for MPAndroidChart 3.1.0's BarChart: not the real library; draws bars, values and x labels only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Extends Chart directly in this stub; in MPAndroidChart, BarChart extends BarLineChartBase.
 */
public class BarChart extends Chart<BarData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final RectF mContent = new RectF();
    private float mMinX, mMaxX, mMinY, mMaxY;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing in this stub; in MPAndroidChart it turns scaling (zoom) on or off on both axes.
     */
    public void setScaleEnabled(boolean enabled) {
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

    // Value range (always including 0) and the area the bars are drawn in.
    private void computeBounds() {
        mMinX = Float.MAX_VALUE;
        mMaxX = -Float.MAX_VALUE;
        mMinY = 0;
        mMaxY = 0;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            for (BarEntry e : mData.getDataSetByIndex(s).getEntries()) {
                mMinX = Math.min(mMinX, e.getX());
                mMaxX = Math.max(mMaxX, e.getX());
                mMinY = Math.min(mMinY, e.getY());
                mMaxY = Math.max(mMaxY, e.getY());
            }
        }
        if (mMaxY == mMinY) {
            mMaxY = mMinY + 1;
        }
        mMinX -= 0.5f;
        mMaxX += 0.5f;
        float top = (mData.getValueTextSize() + 6) * mDensity;
        float bottom = (mXAxis.getTextSize() + 6 + mExtraBottomOffset) * mDensity;
        mContent.set(4 * mDensity, top, getWidth() - 4 * mDensity, getHeight() - bottom);
    }

    private float px(float x) {
        return mContent.left + (x - mMinX) / (mMaxX - mMinX) * mContent.width();
    }

    private float py(float y) {
        return mContent.bottom - (y - mMinY) / (mMaxY - mMinY) * mContent.height();
    }

    // The bar nearest in x to a point inside the drawing area.
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getDataSetCount() == 0) {
            return null;
        }
        computeBounds();
        if (!mContent.contains(x, y)) {
            return null;
        }
        Highlight h = null;
        float best = Float.MAX_VALUE;
        for (BarEntry e : mData.getDataSetByIndex(0).getEntries()) {
            float d = Math.abs(px(e.getX()) - x);
            if (d < best) {
                best = d;
                h = new Highlight(e.getX(), 0);
            }
        }
        return h;
    }

    @Override
    protected void drawData(Canvas canvas) {
        computeBounds();
        float half = mData.getBarWidth() / 2;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float left = px(e.getX() - half), right = px(e.getX() + half);
                float top = py(Math.max(e.getY(), 0)), bottom = py(Math.min(e.getY(), 0));
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(left, top, right, bottom, mPaint);
                if (isHighlighted(s, e.getX())) {
                    mPaint.setColor(set.getHighLightColor());
                    mPaint.setAlpha(set.getHighLightAlpha());
                    canvas.drawRect(left, top, right, bottom, mPaint);
                }
                mPaint.setColor(mData.getValueTextColor(i));
                mPaint.setTextSize(mData.getValueTextSize() * mDensity);
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), (left + right) / 2,
                        e.getY() < 0 ? bottom + mPaint.getTextSize() : top - 3 * mDensity, mPaint);
                if (s == 0) {
                    mPaint.setColor(mXAxis.getTextColor());
                    mPaint.setTextSize(mXAxis.getTextSize() * mDensity);
                    canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(e.getX()), (left + right) / 2,
                            mContent.bottom + mPaint.getTextSize() + 3 * mDensity, mPaint);
                }
            }
        }
        mPaint.setColor(mXAxis.getTextColor());
        canvas.drawLine(mContent.left, py(0), mContent.right, py(0), mPaint);
    }
}
