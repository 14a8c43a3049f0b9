/* Stand-in for the chart library, which no registry here serves: a pie slice. */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    /**
     * The label is dropped here; the library keeps it for getLabel.
     */
    public PieEntry(float value, String label) {
        super(0f, value);
    }
}
