package com.lanvavik.weishi.student.view.listener;

import android.support.v4.app.Fragment;

/**
 * Implemented by the main activity. The tablet menu switches the content pane through it, and
 * pages reach the tablet menu through getMenuCallback, which is null in phone mode.
 */
public interface DrawerCallback {

    void switchContent(String title, Fragment content);

    MenuListener getMenuCallback();
}
