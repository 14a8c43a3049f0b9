/*
 * Binds each OptionItem to a caller-supplied layout. That layout must contain a TextView with id
 * option_title and a Switch with id option_state.
 */
package com.talbetra.work_indefinite.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.talbetra.work_indefinite.R;

import java.util.List;

/**
 * Shows each option's title with its on/off state.
 */
public class OptionAdapter extends ArrayAdapter<OptionItem> {
    private final int layout;

    public OptionAdapter(Context context, int layout, List<OptionItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled one. attachToRoot is false because
        // the list attaches rows itself.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        OptionItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.option_title)).setText(item.getTitle());
        ((Switch) convertView.findViewById(R.id.option_state)).setChecked(item.isChecked());
        return convertView;
    }
}
