/* Stand-in for the chart library, which no registry here serves: the type of a bar data set. */
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
