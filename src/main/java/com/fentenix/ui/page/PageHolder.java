package com.fentenix.ui.page;

import android.view.View;

/**
 * The page shown in the pay container.
 */
public class PageHolder {
    public View rootView;
    public final String title;

    public PageHolder(View page) {
        this(page, "");
    }

    public PageHolder(View page, String title) {
        this.rootView = page;
        this.title = title;
    }

    /** Makes view the page's content. */
    public void bind(View view) {
        rootView = view;
    }
}
