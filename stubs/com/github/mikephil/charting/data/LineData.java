/* Stand-in for the chart library, which no registry here serves: the line data sets. */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... sets) {
        super(sets);
    }
}
