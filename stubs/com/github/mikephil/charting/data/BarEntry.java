/* Stand-in for the chart library, which no registry here serves: a bar, single or stacked; a stack's value is its sum. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
        yVals = null;
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        yVals = vals;
    }

    private static float sum(float[] vals) {
        float total = 0f;
        for (float v : vals) total += v;
        return total;
    }

    /** The stack's values, or null for a single bar. */
    public float[] getYVals() {
        return yVals;
    }
}
