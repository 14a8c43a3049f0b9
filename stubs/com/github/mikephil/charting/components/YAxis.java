/* Stand-in for the chart library, which no registry here serves: a y axis. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
