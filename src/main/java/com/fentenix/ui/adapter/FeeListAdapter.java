/*
 * Feeds a ListView with one padded TextView per name, reading the list given at construction by
 * reference rather than a copy.
 */
package com.fentenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentenix.ui.util.UiUtil;

import java.util.List;

/**
 * Lists fee names, one row each.
 */
public class FeeListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> names;

    public FeeListAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; anything else, including null, gets
        // a new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Padding is 10 dip converted per screen density: at density 2.0, 10 * 2.0 + 0.5 = 20.5,
        // cast to 20 px.
        int pad = UiUtil.dip2px(10, context);
        row.setPadding(pad, pad, pad, pad);
        row.setText(names.get(position));
        return row;
    }
}
