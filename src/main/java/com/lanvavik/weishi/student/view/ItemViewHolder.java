/*
 * Pairs a TextView with a row and column index, plus the MainTabsFragment that owns it.
 */
package com.lanvavik.weishi.student.view;

import android.widget.TextView;

/**
 * Check {@link MainTabsFragment} for info.
 *
 */
class ItemViewHolder {

    public ItemViewHolder(MainTabsFragment owner, TextView textView, int row, int col) {
        this.owner = owner;
        this.textView = textView;
        this.rowIndex = row;
        this.columnIndex = col;
    }

    /**
     * The fields are public and not final, so callers can rebind the TextView or change its
     * indices after construction.
     */
    public TextView textView;
    public int rowIndex;
    public int columnIndex;

    final MainTabsFragment owner;
}
