// Stand-in for MPAndroidChart 3.1.0's PieData: not the real library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    // A pie highlight's x is the index of its entry.
    @Override
    public Entry getEntryForHighlight(Highlight high) {
        return getDataSetByIndex(0).getEntries().get((int) high.getX());
    }
}
