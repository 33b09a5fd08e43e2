/*
 * Expand/collapse toggle for one FAQ row: it reads the row's answer visibility and flips the
 * adapter page's expanded flag at its position.
 */
package com.fentenix.ui;

import android.view.View;

final class ChargeValueToggleListener implements View.OnClickListener {
    final FaqAdapter adapter;
    final FaqViewHolder holder;
    final int position;

    ChargeValueToggleListener(FaqAdapter adapter, FaqViewHolder holder,
            int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }
    @Override
    public final void onClick(View v) {
        // The flag list, not the view, holds the state, and position must already have an entry
        // there; notifyDataSetChanged then makes the list redraw its rows.
        if (holder.answerLayout.getVisibility() == View.GONE) {
            adapter.page.expandedFlags.set(position, true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.page.expandedFlags.set(position, false);
            adapter.notifyDataSetChanged();
        }
    }
}
