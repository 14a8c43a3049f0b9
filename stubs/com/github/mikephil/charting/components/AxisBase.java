/* Stand-in for the chart library (no served package has these shortened names): an axis, which keeps its range,
 * granularity and label formatter. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float minimum, maximum, granularity, spaceMin, spaceMax;
    private boolean drawGridLines = true, drawLabels = true;
    private IAxisValueFormatter formatter;

    /** setDrawGridLines */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setDrawLabels */
    public void b(boolean enabled) {
        drawLabels = enabled;
    }

    /** setGranularity */
    public void a(float granularity) {
        this.granularity = granularity;
    }

    /** setAxisMinimum */
    public void b(float minimum) {
        this.minimum = minimum;
    }

    /** setAxisMaximum */
    public void c(float maximum) {
        this.maximum = maximum;
    }

    /** setSpaceMin */
    public void d(float space) {
        spaceMin = space;
    }

    /** setSpaceMax */
    public void e(float space) {
        spaceMax = space;
    }

    public float getAxisMaximum() {
        return maximum;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return formatter;
    }
}
