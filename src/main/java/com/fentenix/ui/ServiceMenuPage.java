/*
 * Builds a two-button menu and turns each click into a request to the shared PayServiceView: the
 * center button posts a message with what 8, and any other button calls back() on that view.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Service menu: leads to the service center or back to the hub.
 */
final class ServiceMenuPage extends LinearLayout implements View.OnClickListener {
    private final Button center;

    ServiceMenuPage(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        center = new Button(activity);
        center.setText("服务中心");
        center.setOnClickListener(this);
        Button back = new Button(activity);
        back.setText("返回");
        back.setOnClickListener(this);
        addView(center);
        addView(back);
    }

    @Override
    public void onClick(View v) {
        // Only the center button is compared, so every other view that reaches this listener, here
        // the back button, falls to the else branch.
        if (v == center) {
            Message message = new Message();
            message.what = 8;
            // Needs a PayServiceView to exist already, since getInstance() returns null until one
            // is constructed.
            PayServiceView.getInstance().postMessage(message);
        } else {
            PayServiceView.getInstance().back();
        }
    }
}
