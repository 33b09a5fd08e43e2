/*
 * Receives each page of the user's questions and updates the MyQuestionsFragment list and its
 * loading, retry and empty views. The fragment's loadingMore flag decides whether results replace
 * the list or are appended, and page advances on every non-null result. The list's pull mode is
 * switched so that pull-up paging stays available only after a full page of 10.
 */
package com.lanvavik.weishi.student.view;

import android.view.View;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.adapter.QuestionAdapter;
import com.lanvavik.weishi.ui.util.ToastUtils;

class QuestionListCallback extends ServerCallback {
    public QuestionListCallback(MyQuestionsFragment fragment, QuestionAdapter adapter) {
        super();
        this.fragment = fragment;
        this.adapter = adapter;
    }

    /**
     * A null result casts to null and is treated as a failed download.
     */
    @Override
    public void onResult(Object result, ServerErrorEntity error) {
        onQuestionsLoaded((QuestionDetailEntity[])result, error);
    }

    public void onQuestionsLoaded(QuestionDetailEntity[] results, ServerErrorEntity error) {
        // The refresh indicator stops and the loading view hides on every outcome, success or
        // failure.
        fragment.listView.onRefreshComplete();
        fragment.loadingView.setVisibility(View.GONE);
        // On a refresh the old rows are cleared before the result is checked, so a failed refresh
        // leaves an empty list behind the retry view.
        if(!fragment.loadingMore) {
            fragment.adapter.clear();
        }
        if (results == null) {
            // download failed
            Logger.debug("MyQuestionsSubFragment", "download questions finished, without data");
            // when loading more, show empty page is not needed
            if (!fragment.loadingMore) {
                fragment.retryView.setVisibility(View.VISIBLE);
                fragment.listView.setVisibility(View.GONE);
            } else {
                if (error != null) {
                    ToastUtils.show(fragment.getActivity(), error.msg);
                } else {
                    ToastUtils.show(fragment.getActivity(),
                            fragment.getString(R.string.tip_no_more_question));
                }
            }
        } else {
            // add page number
            fragment.page++;
            fragment.retryView.setVisibility(View.GONE);

            // An empty page still advanced page; pull-up is then switched off with PULL_FROM_START
            // until a later full page sets BOTH again.
            if(results.length == 0) {
                // disable loading more
                fragment.listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
                // no data
                if (!fragment.loadingMore) {
                    // empty result
                    fragment.emptyText.setVisibility(View.VISIBLE);
                    fragment.listView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.show(fragment.getActivity(),
                            fragment.getString(R.string.tip_no_more_question));
                }
            } else {
                fragment.listView.setVisibility(View.VISIBLE);
                fragment.emptyText.setVisibility(View.GONE);
                // some questions downloaded
                Logger.debug("MyQuestionsSubFragment", "download questions finished, with data");
                // add to adapter
                int resultCount = 0;
                for (QuestionDetailEntity entity : results) {
                    // Each entity gets its subjectName resolved from its subject code before being
                    // appended.
                    entity.subjectName = App.getSubjectName(entity.subject);
                    adapter.addQuestion(entity);
                    resultCount++;
                }

                // With page size 10, 7 results mean the last page was reached and pull-up is
                // disabled, while exactly 10 keep both directions; resultCount always equals
                // results.length here.
                if (resultCount < 10) {
                    fragment.listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    fragment.listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    final MyQuestionsFragment fragment;
    QuestionAdapter adapter;
}
