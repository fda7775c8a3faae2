// Stand-in for MPAndroidChart 3.1.0's ComponentBase: not the real library.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;

    /**
     * Ignored here, as is setXOffset; MPAndroidChart stores both.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setXOffset(float xOffset) {
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
