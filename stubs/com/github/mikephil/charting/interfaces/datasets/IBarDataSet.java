/* Stand-in for the chart library (no served package has these shortened names): the type of a bar data set. */
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
