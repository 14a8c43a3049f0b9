/* Stand-in for the chart library (no served package has these shortened names): pie slices; its look setters draw nothing. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** setDrawIcons */
    public void c(boolean enabled) {
    }

    /** setSliceSpace */
    public void c(float space) {
    }

    /** setSelectionShift */
    public void d(float shift) {
    }

    public void setIconsOffset(MPPointF offset) {
    }
}
