/* Stand-in for the chart library (no served package has these shortened names): the chart's description. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
