// Stand-in for MPAndroidChart 3.1.0's PieChart: not the real library; slices start at the top, clockwise.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private int mEntryLabelColor = Color.WHITE;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private boolean mDrawEntryLabels = true;
    private CharSequence mCenterText = "";
    private int mCenterTextColor = Color.BLACK;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    /**
     * A fixed 36% of the smaller side here, where MPAndroidChart derives the radius from the
     * content area less its offsets.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) * 0.36f;
    }

    private static float total(List<PieEntry> entries) {
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getY();
        }
        return total;
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        if (mData == null || Math.hypot(dx, dy) > radius()) {
            return null;
        }
        // Degrees clockwise from the top, where the first slice starts.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360;
        List<PieEntry> entries = mData.getDataSetByIndex(0).getEntries();
        float total = total(entries), end = 0;
        for (int i = 0; i < entries.size(); i++) {
            end += entries.get(i).getY() / total * 360;
            if (angle < end) {
                return new Highlight(i, 0);
            }
        }
        return null;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSetByIndex(0);
        List<PieEntry> entries = set.getEntries();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), total = total(entries);
        float gap = (float) Math.toDegrees(set.getSliceSpace() * mDensity / r);
        float start = 270;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / total * 360;
            // The selected slice is drawn larger.
            float rr = isHighlighted(0, i) ? r + 8 * mDensity : r;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(cx - rr, cy - rr, cx + rr, cy + rr, start + gap / 2, Math.max(sweep - gap, 0), true, mPaint);
            start += sweep;
        }
        mPaint.setColor(mHoleColor);
        mPaint.setAlpha(100);
        canvas.drawCircle(cx, cy, r * mTransparentCircleRadius / 100, mPaint);
        mPaint.setAlpha(255);
        canvas.drawCircle(cx, cy, r * mHoleRadius / 100, mPaint);

        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float labelRadius = r * (1 + mHoleRadius / 100) / 2;
        // Values outside the slice sit at a fixed 118% of the radius with no connecting line,
        // where MPAndroidChart draws value lines to them.
        float valueRadius = outside ? r * 1.18f : labelRadius;
        start = 270;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getY() / total * 360;
            double mid = Math.toRadians(start + sweep / 2);
            float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
            if (mDrawEntryLabels && e.getLabel() != null) {
                mPaint.setColor(mEntryLabelColor);
                mPaint.setTextSize(13 * mDensity);
                canvas.drawText(e.getLabel(), cx + labelRadius * cos, cy + labelRadius * sin, mPaint);
            }
            mPaint.setColor(mData.getValueTextColor(i));
            mPaint.setTextSize(mData.getValueTextSize() * mDensity);
            canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), cx + valueRadius * cos,
                    cy + valueRadius * sin + (outside ? 0 : mPaint.getTextSize()), mPaint);
            start += sweep;
        }

        mPaint.setColor(mCenterTextColor);
        mPaint.setTextSize(12 * mDensity);
        String[] lines = mCenterText.toString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], cx, cy + ((i - (lines.length - 1) / 2f) * 14 + 4) * mDensity, mPaint);
        }
    }
}
