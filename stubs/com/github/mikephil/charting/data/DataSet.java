/* Stand-in for the chart library, which no registry here serves: a labelled list of entries with
 * its colours (mColors) and value formatter. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    /**
     * Starts empty here, so getColor throws until colours are set; the library starts with one
     * default colour.
     */
    protected List<Integer> mColors = new ArrayList<>();
    private boolean drawValues = true;
    private IValueFormatter formatter;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    /** The colours repeat. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.formatter = formatter;
    }
}
