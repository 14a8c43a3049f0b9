/* Stand-in for the chart library, which no registry here serves: a bar part and a line part. */
package com.github.mikephil.charting.data;

public class CombinedData extends ChartData<Object> {
    private BarData barData;
    private LineData lineData;

    /**
     * Unlike the library, getDataSets stays empty here.
     */
    public void setData(BarData data) {
        barData = data;
    }

    public void setData(LineData data) {
        lineData = data;
    }

    public BarData getBarData() {
        return barData;
    }

    public LineData getLineData() {
        return lineData;
    }
}
