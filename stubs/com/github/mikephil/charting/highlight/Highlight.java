/* Stand-in for the chart library, which no registry here serves: a highlighted value. */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
