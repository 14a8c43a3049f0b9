/* Stand-in for the chart library (no served package has these shortened names): animation easings. */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
