package com.lanvavik.weishi.student.view.listener;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The tablet menu. Pages ask it to show screens in the content pane instead of starting
 * activities.
 */
public interface MenuListener {

    /** Returns true when the press was used, with current the fragment now shown. */
    boolean onBackPressed(Fragment current);

    void showAskQuestion(Bundle args);

    /** args holds "keywords" and optionally "subjects", as SearchResultFragment reads them. */
    void showSearchResult(Bundle args);
}
