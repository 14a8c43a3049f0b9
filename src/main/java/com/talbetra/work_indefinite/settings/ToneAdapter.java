/*
 * Binds ToneItem rows the same way OptionAdapter binds options. The supplied layout must contain
 * TextViews with ids tone_title and tone_name, and recycled rows are only rebound.
 */
package com.talbetra.work_indefinite.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetra.work_indefinite.R;

import java.util.List;

/**
 * Shows the tone row's title and the chosen tone's title.
 */
public class ToneAdapter extends ArrayAdapter<ToneItem> {
    private final int layout;

    public ToneAdapter(Context context, int layout, List<ToneItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ToneItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tone_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tone_name)).setText(item.getToneTitle());
        return convertView;
    }
}
