/* Stand-in for the chart library (no served package has these shortened names): a pie slice. */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value, String label) {
        super(0f, value);
    }
}
