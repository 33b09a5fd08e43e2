/*
 * Retries a failed first load: shows the loading view, hides the retry view and reruns the
 * fragment's pull-down refresh from page 0.
 */
package com.lanvavik.weishi.student.view;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    RetryClickListener(MyQuestionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadingView.setVisibility(View.VISIBLE);
        fragment.retryView.setVisibility(View.GONE);
        fragment.onPullDownToRefresh(null);
    }

    final MyQuestionsFragment fragment;
}
