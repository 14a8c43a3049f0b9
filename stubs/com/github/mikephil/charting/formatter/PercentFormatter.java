/* Stand-in for the chart library, which no registry here serves: a value as a percentage. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PercentFormatter implements IValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // No thousands grouping, unlike the library's DecimalFormat.
        return String.format("%.1f %%", value);
    }
}
