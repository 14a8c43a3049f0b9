/* Stand-in for the chart library (no served package has these shortened names): a y axis. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
