/* Stand-in for the chart library, which no registry here serves: the bar chart view. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
