/* Stand-in for the chart library (no served package has these shortened names): the data sets a chart shows, and
 * the look of their values. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData<T> {
    private final List<T> dataSets;
    private IValueFormatter formatter;

    @SafeVarargs
    public ChartData(T... sets) {
        this(new ArrayList<>(Arrays.asList(sets)));
    }

    public ChartData(List<T> sets) {
        dataSets = sets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** setValueTextSize */
    public void a(float size) {
    }

    /** setValueTextColor */
    public void b(int color) {
    }
}
