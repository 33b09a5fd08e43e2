package com.fentenix.ui.view;

/**
 * A pay page that can redraw its content.
 */
public interface PageView {
    void refresh();
}
