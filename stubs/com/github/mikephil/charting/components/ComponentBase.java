/* Stand-in for the chart library (no served package has these shortened names): a chart part that can be switched off; c(false) disables it. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
