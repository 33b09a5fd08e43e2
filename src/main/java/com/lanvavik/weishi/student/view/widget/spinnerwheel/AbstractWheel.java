/*
 * Single-choice ListView that is its own click listener. A tap goes through onItemClick to
 * setCurrentItem, which records the position, checks that row and tells the change listeners in
 * the order they were added.
 */
package com.lanvavik.weishi.student.view.widget.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices with one current item. A tap on an item makes it current and tells every
 * change listener the old and new positions.
 */
public class AbstractWheel extends ListView implements AdapterView.OnItemClickListener {

    private final List<OnWheelChangedListener> changeListeners = new ArrayList<OnWheelChangedListener>();
    /**
     * -1 means nothing is chosen yet. So the first setCurrentItem, even to position 0, counts as a
     * change and reports an old value of -1.
     */
    private int currentItem = -1;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    public void setViewAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }

    public void addChangeListener(OnWheelChangedListener listener) {
        changeListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        setItemChecked(index, true);
        // Setting the same index again only re-checks the row; no listener is told.
        if (old != index) {
            for (OnWheelChangedListener listener : changeListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setCurrentItem(position);
    }
}
