/*
 * The title is fixed. The checked state can change through setChecked, and OptionAdapter reads it
 * whenever the row is bound.
 */
package com.talbetra.work_indefinite.settings;

/**
 * One on/off row of the settings list.
 */
public class OptionItem {
    private final String title;
    private boolean checked;

    public OptionItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
