/*
 * Binds three views of an inflated page layout, found through ResourceUtil by name, and lets the
 * page set the title, a right-side button and the back action. The root must contain all three ids
 * for the later calls to have views to work on.
 */
package com.fentenix.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenix.ui.util.ResourceUtil;

/**
 * Title bar of a pay page: back button, title and an optional right button, found by name in root.
 */
public class TitleBar {
    private final Context context;
    private final View back;
    private final TextView title;
    private final ImageView right;

    public TitleBar(Context context, View root) {
        this.context = context;
        back = root.findViewById(ResourceUtil.getId(context, "iv_back_aipay"));
        title = (TextView) root.findViewById(ResourceUtil.getId(context, "tv_title_aipay"));
        right = (ImageView) root.findViewById(ResourceUtil.getId(context, "iv_rightbutton_aipay"));
    }

    /** The back button acts as the activity's back key. */
    public void init() {
        // init and setBackListener both replace the back button's listener, so whichever runs last
        // decides the action.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity can take the back press; with any other context the button does
                // nothing.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
    }

    public void setBackListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setRightButton(int drawableId, View.OnClickListener listener) {
        right.setImageResource(drawableId);
        right.setOnClickListener(listener);
        // The right button is made visible only here, so until set it keeps whatever visibility
        // the layout declares.
        right.setVisibility(View.VISIBLE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
