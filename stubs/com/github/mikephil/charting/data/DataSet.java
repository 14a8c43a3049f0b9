/* Stand-in for the chart library (no served package has these shortened names): a labelled list of entries with
 * its colours (field c) and value formatter. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    protected List<Integer> c = new ArrayList<>();
    private boolean drawValues = true;
    private IValueFormatter formatter;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    /** setColors */
    public void a(List<Integer> colors) {
        c = colors;
    }

    /** setColor */
    public void b(int color) {
        c = new ArrayList<>();
        c.add(color);
    }

    /** getColor(index): the colours repeat */
    public int a(int index) {
        return c.get(index % c.size());
    }

    /** setDrawValues */
    public void b(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.formatter = formatter;
    }
}
