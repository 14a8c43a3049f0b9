/* Stand-in for the chart library, which no registry here serves: the data sets a chart shows, and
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

    /**
     * Only stored here; the library passes the formatter to every data set.
     */
    public void setValueFormatter(IValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }
}
