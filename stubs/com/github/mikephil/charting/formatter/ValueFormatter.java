// Stand-in for MPAndroidChart 3.1.0's ValueFormatter: not the real library.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
