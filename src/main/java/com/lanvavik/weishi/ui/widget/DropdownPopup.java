/*
 * The constructor maps each raw item to its label through the listener and lists the labels. The
 * popup is focusable and closes on an outside touch, and show anchors it below a view. A click
 * maps the row position back to the raw item, since labels and items share indices.
 */
package com.lanvavik.weishi.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A list popped up under a row, as wide as given. Picking an item hands its label and value to the
 * listener, with the type given here, and closes the popup.
 */
public class DropdownPopup extends PopupWindow implements AdapterView.OnItemClickListener {
    private final List<String> items;
    private final GradeSelectListener listener;
    private final Object type;

    public DropdownPopup(Context context, List<String> items, int width, GradeSelectListener listener, Object type) {
        super(context);
        this.items = items;
        this.listener = listener;
        this.type = type;
        // Labels keep the order of items, so one row position indexes both lists.
        List<String> labels = new ArrayList<String>();
        for (String item : items) {
            labels.add(listener.getLabel(item));
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        setContentView(list);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = items.get(position);
        // Dismisses before notifying, so the listener may open another popup or change the screen
        // while this one is already gone.
        dismiss();
        // The label is asked from the listener again for the picked item rather than read from the
        // shown list.
        listener.onSelected(listener.getLabel(item), listener.getValue(item), type);
    }
}
