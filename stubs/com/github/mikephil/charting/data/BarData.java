/* Stand-in for the chart library, which no registry here serves: the bar data sets and their bar width. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    public BarData(IBarDataSet... sets) {
        super(sets);
    }

    public BarData(List<IBarDataSet> sets) {
        super(sets);
    }

    /**
     * Fixed here; in the library setBarWidth can change it.
     */
    public float getBarWidth() {
        return 0.85f;
    }
}
