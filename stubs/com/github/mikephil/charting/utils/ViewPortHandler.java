/* Stand-in for the chart library (no served package has these shortened names): the drawing area; nothing is drawn. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
