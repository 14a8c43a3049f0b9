/* Stand-in for the chart library, which no registry here serves: the drawing area; nothing is drawn. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
