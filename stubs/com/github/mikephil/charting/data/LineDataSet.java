/* Stand-in for the chart library (no served package has these shortened names): a line; its look setters draw nothing. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** setDrawFilled */
    public void a(boolean enabled) {
    }

    /** setDrawCircleHole */
    public void f(boolean enabled) {
    }

    /** setCircleColor */
    public void g(int color) {
    }

    /** setLineWidth */
    public void c(float width) {
    }
}
