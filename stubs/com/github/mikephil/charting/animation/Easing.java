/* Stand-in for the chart library, which no registry here serves: animation easings. */
package com.github.mikephil.charting.animation;

public class Easing {
    /**
     * Only one easing here; the library's enum has many.
     */
    public enum EasingOption { EaseInOutQuad }
}
