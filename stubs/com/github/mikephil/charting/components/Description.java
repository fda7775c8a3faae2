// Stand-in for MPAndroidChart 3.1.0's Description: not the real library; never drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
