package com.fentenix.ui;

import android.app.Activity;
import android.view.ViewGroup;

import com.fentenix.ui.page.PageHolder;

/**
 * Shows the pay pages in a container of the activity. buildContent puts the first page (the hub)
 * there; back and retry return to it.
 */
public abstract class BaseServiceView {
    public final Activity activity;
    public final ViewGroup container;
    public PageHolder page;

    public BaseServiceView(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    protected abstract void buildContent();

    public boolean isReady() {
        return activity != null && !activity.isFinishing();
    }

    /** Takes the current page out of the container. */
    public void resetPage() {
        if (page != null) {
            container.removeView(page.rootView);
        }
    }

    /** Back to the first page. */
    public void back() {
        resetPage();
        container.removeAllViews();
        buildContent();
    }

    /** After a cancelled payment: back to the first page to choose again. */
    public void retry() {
        back();
    }
}
