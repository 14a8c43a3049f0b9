/* Stand-in for the chart library (no served package has these shortened names): the line data sets. */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... sets) {
        super(sets);
    }
}
