/* Stand-in for the chart library (no served package has these shortened names): the pie data set. */
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet set) {
        super(set);
    }
}
