/* Stand-in for the chart library (no served package has these shortened names): the chart's legend. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
