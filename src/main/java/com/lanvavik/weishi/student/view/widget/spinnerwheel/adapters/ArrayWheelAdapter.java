/*
 * Adapter for the wheel list. Count, item and id come straight from the array. Each row is
 * inflated from itemResource, and its text view is filled with String.valueOf of the item. Both
 * resource ids stay 0 until their setters are called, so they should be set before the list first
 * asks for a view.
 */
package com.lanvavik.weishi.student.view.widget.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Wheel items from an array. Each item is the given item layout with the item's text in the view
 * given by setItemTextResource.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {

    private final Context context;
    private final T[] items;
    private int itemResource;
    private int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced. A new row is inflated without
        // attaching it to parent, because the list attaches it itself. A null item shows as the
        // text "null" through String.valueOf.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        ((TextView) convertView.findViewById(itemTextResource)).setText(String.valueOf(items[position]));
        return convertView;
    }
}
