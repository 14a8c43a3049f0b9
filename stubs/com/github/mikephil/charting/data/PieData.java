/* Stand-in for the chart library, which no registry here serves: the pie data set. */
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet set) {
        super(set);
    }
}
