/* Stand-in for the chart library, which no registry here serves: the x axis and its position. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Only BOTTOM here; the library also has TOP and other positions.
     */
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
