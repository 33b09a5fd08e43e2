/*
 * Hosts the payment screens inside a parent view group and keeps a static reference to the latest
 * instance. The constructor ties a PageHandler to this view, and postMessage routes page-switch
 * messages through it; setListener stores the activity and then builds the initial hub page into
 * the container.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.fentenix.ui.page.PageHolder;

public class PayServiceView extends BaseServiceView {
    private static final String TAG = PayServiceView.class.getSimpleName();
    /**
     * Overwritten by each constructor call, so getInstance returns the newest view, or null before
     * any is built.
     */
    private static PayServiceView instance = null;
    private Handler handler;
    public PayActivity listener;

    public PayServiceView(Activity context, ViewGroup parentView) {
        super(context, parentView);
        handler = new PageHandler(this);
        instance = this;
    }

    public static PayServiceView getInstance() {
        return instance;
    }

    public final void postMessage(Message message){
        if (handler != null)
            handler.sendMessage(message);
    }
    
    public final void setListener(PayActivity payActivity) {
        listener = payActivity;
        buildContent();
    }
    public final Handler getHandler() {
        return handler;
    }

    @Override protected final void buildContent() {
		PayHubView payHub = new PayHubView(activity);
		page = new PageHolder(payHub, "");
		page.bind(payHub);
		container.addView(page.rootView);
        
    }

    @Override public final boolean isReady() {
        return super.isReady();
    }

}
