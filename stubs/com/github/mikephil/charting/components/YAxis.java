// Stand-in for MPAndroidChart 3.1.0's YAxis: not the real library; not drawn.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
