/* Stand-in for the chart library, which no registry here serves: the base chart view.
 * It keeps the data, description, legend and listener it is given; it draws nothing. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return listener;
    }

    public void highlightValues(Highlight[] highlights) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    /**
     * No animation runs here, unlike the library's.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    /**
     * Does nothing here, whereas the library recomputes axis ranges and offsets from the data.
     */
    public void notifyDataSetChanged() {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }
}
