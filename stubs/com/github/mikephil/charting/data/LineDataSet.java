/* Stand-in for the chart library, which no registry here serves: a line; its look setters draw nothing. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawFilled(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setCircleColor(int color) {
    }

    public void setLineWidth(float width) {
    }
}
