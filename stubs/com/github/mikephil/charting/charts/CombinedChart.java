/* Stand-in for the chart library, which no registry here serves: the combined bar and line chart view. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
