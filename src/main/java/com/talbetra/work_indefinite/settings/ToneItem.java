/*
 * Pairs a fixed row title with a changeable tone title. It holds only the shown name, while
 * NotificationHelper.playSound reads the tone URI from preferences.
 */
package com.talbetra.work_indefinite.settings;

/**
 * The notification tone row: its title and the chosen tone's title.
 */
public class ToneItem {
    private final String title;
    private String toneTitle;

    public ToneItem(String title, String toneTitle) {
        this.title = title;
        this.toneTitle = toneTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getToneTitle() {
        return toneTitle;
    }

    public void setToneTitle(String toneTitle) {
        this.toneTitle = toneTitle;
    }
}
