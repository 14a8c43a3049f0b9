/* Stand-in for the chart library, which no registry here serves: an axis, which keeps its range,
 * granularity and label formatter. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float minimum, maximum, granularity, spaceMin, spaceMax;
    private boolean drawGridLines = true, drawLabels = true;
    private IAxisValueFormatter formatter;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float minimum) {
        this.minimum = minimum;
    }

    public void setAxisMaximum(float maximum) {
        this.maximum = maximum;
    }

    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    /**
     * Returns 0 until set here; the library also works the maximum out from the data.
     */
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
