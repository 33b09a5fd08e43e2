package com.fentenix.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.pay.mobile.model.data.PayInfo;

/**
 * Page before a charge: with a channel it leads to the charge amount page (arg1 1 forces the
 * charge), without one it is the account page, leading to the login and to the service menu.
 */
final class PayPage extends LinearLayout implements View.OnClickListener {
    final int force;
    final PayInfo payInfo;
    private Button service;

    PayPage(Activity activity, int force, PayInfo payInfo) {
        super(activity);
        this.force = force;
        this.payInfo = payInfo;
        setOrientation(VERTICAL);
        TextView title = new TextView(activity);
        title.setText(payInfo == null ? "帐号" : payInfo.name);
        Button next = new Button(activity);
        next.setText(payInfo == null ? "登录" : "充值");
        next.setOnClickListener(this);
        addView(title);
        addView(next);
        if (payInfo == null) {
            service = new Button(activity);
            service.setText("服务");
            service.setOnClickListener(this);
            addView(service);
        }
    }

    @Override
    public void onClick(View v) {
        Message message = new Message();
        message.obj = payInfo;
        if (v == service) {
            message.what = 6;
        } else if (payInfo == null) {
            message.what = 5;
            message.setData(new android.os.Bundle());
            message.getData().putBooleanArray("account_view_param", new boolean[] {true, false});
        } else {
            message.what = 3;
            message.arg1 = force;
        }
        PayServiceView.getInstance().postMessage(message);
    }
}
