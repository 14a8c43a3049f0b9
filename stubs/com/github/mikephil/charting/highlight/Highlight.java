/* Stand-in for the chart library (no served package has these shortened names): a highlighted value. */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
