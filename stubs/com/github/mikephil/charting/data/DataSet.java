// Stand-in for MPAndroidChart 3.1.0's DataSet: not the real library.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> mEntries;
    private List<Integer> mColors = Collections.singletonList(Color.rgb(140, 234, 255));
    private ValueFormatter mValueFormatter = new ValueFormatter() {
    };

    /**
     * The label is dropped here, where MPAndroidChart keeps it for the legend.
     */
    public DataSet(List<T> entries, String label) {
        mEntries = entries;
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
