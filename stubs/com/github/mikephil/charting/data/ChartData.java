// Stand-in for MPAndroidChart 3.1.0's ChartData: not the real library.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.Collections;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> mDataSets;
    private float mValueTextSize = 10f;
    private List<Integer> mValueTextColors = Collections.singletonList(Color.BLACK);

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColors = Collections.singletonList(color);
    }

    public void setValueTextColors(List<Integer> colors) {
        mValueTextColors = colors;
    }

    public int getValueTextColor(int index) {
        return mValueTextColors.get(index % mValueTextColors.size());
    }

    /**
     * An out-of-range data set index throws here, where MPAndroidChart returns null.
     */
    public Entry getEntryForHighlight(Highlight high) {
        for (Entry e : mDataSets.get(high.getDataSetIndex()).getEntries()) {
            if (e.getX() == high.getX()) {
                return e;
            }
        }
        return null;
    }
}
