/* Stand-in for the chart library (no served package has these shortened names): one chart value at x. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    /** getY */
    public float b() {
        return y;
    }
}
