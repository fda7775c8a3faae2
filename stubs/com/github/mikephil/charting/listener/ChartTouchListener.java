// Stand-in for MPAndroidChart 3.1.0's ChartTouchListener: not the real library; taps only.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;

public class ChartTouchListener implements View.OnTouchListener {
    private final Chart<?> mChart;
    private Highlight mLastHighlighted;

    public ChartTouchListener(Chart<?> chart) {
        mChart = chart;
    }

    public void setLastHighlighted(Highlight high) {
        mLastHighlighted = high;
    }

    // A tap selects the entry under it; a tap on nothing or on the selected entry clears the selection.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
            mChart.highlightValue(h == null || h.equalTo(mLastHighlighted) ? null : h, true);
        }
        return true;
    }
}
