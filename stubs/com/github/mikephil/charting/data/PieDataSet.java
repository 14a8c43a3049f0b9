/* Stand-in for the chart library, which no registry here serves: pie slices; its look setters draw nothing. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
    }

    public void setIconsOffset(MPPointF offset) {
    }
}
