/*
 * Shows a list of fee names in a focusable PopupWindow sized to its content. setItems must run
 * before showAt so the list has an adapter and a click handler, and dismiss closes the popup.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentenix.ui.adapter.FeeListAdapter;

import java.util.List;

/**
 * Drop-down list of fees, anchored below a view.
 */
public class FeeSelectDialog {
    private final Context context;
    private final ListView list;
    private final PopupWindow popup;

    public FeeSelectDialog(Context context) {
        this.context = context;
        list = new ListView(context);
        // The true flag makes the popup focusable, so it takes key events and the back key can
        // close it.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets outside taps dismiss the popup on platforms that require one.
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void setItems(List<String> names, AdapterView.OnItemClickListener listener) {
        list.setAdapter(new FeeListAdapter(context, names));
        list.setOnItemClickListener(listener);
    }

    public void showAt(View anchor, int yOffset) {
        // Drops down below the anchor, left-aligned with it and shifted down by yOffset pixels.
        popup.showAsDropDown(anchor, 0, yOffset);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
