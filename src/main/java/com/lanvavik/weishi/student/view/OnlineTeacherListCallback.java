/*
 * Applies teacher-list server responses to OnlineTeacherListFragment's views and adapter. The
 * owner's isLoadingMore flag decides whether a response replaces the list (refresh) or appends to
 * it (load more). A non-null result advances the owner's pageIndex. The pull mode switches between
 * start-only and both directions depending on whether a full page arrived. A null result shows the
 * error view on a refresh, or a toast when loading more.
 */
package com.lanvavik.weishi.student.view;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.OnlineTeacherEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

class OnlineTeacherListCallback extends ServerCallback {
    /**
     * Fragment whose package-private views, adapter and paging fields this callback reads and
     * writes directly; the fragment creates this callback in onActivityCreated, after those views
     * are bound.
     */
    final OnlineTeacherListFragment owner;

    OnlineTeacherListCallback(OnlineTeacherListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response, ServerErrorEntity error) {
        // The response is cast to a teacher array; a null response passes through the cast as null
        // and takes the no-data branch.
        onTeachersLoaded((OnlineTeacherEntity[])response, error);
    }

    public void onTeachersLoaded(OnlineTeacherEntity[] list, ServerErrorEntity error) {
        // The pull spinner and loading indicator are stopped for every outcome before branching,
        // so neither stays visible after a failure.
        owner.listView.onRefreshComplete();
        owner.loadingView.setVisibility(View.GONE);
        // A refresh empties the adapter even when the response turns out null, leaving an empty
        // list behind the error view; a load-more keeps existing rows.
        if (!owner.isLoadingMore) {
            owner.adapter.clear();
        }
        if (list == null) {
            Logger.debug("OnlineTeacherSubFragment", "download questions finished, without data");
            if (!owner.isLoadingMore) {
                owner.errorView.setVisibility(View.VISIBLE);
                owner.listView.setVisibility(View.GONE);
            } else {
                if (error != null) {
                    ToastUtils.show(owner.getActivity(), error.msg);
                } else {
                    ToastUtils.show(owner.getActivity(), owner.getString(R.string.hint_no_more_data));
                }
            }
            return;
        }

        // The page only advances after a non-null result, so a failed load-more asks for the same
        // page again. Example: after pages 0 and 1 load, pageIndex is 2 and the next pull-up
        // requests page 2.
        owner.pageIndex += 1;
        owner.errorView.setVisibility(View.GONE);
        if (list.length == 0) {
            // An empty page turns off pull-up, so no further pages are requested until a pull-down
            // refresh.
            owner.listView.setMode(Mode.PULL_FROM_START);
            if (!owner.isLoadingMore) {
                owner.emptyText.setVisibility(View.VISIBLE);
                owner.listView.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.show(owner.getActivity(), owner.getString(R.string.hint_no_more_data));
            }
        } else {
            owner.listView.setVisibility(View.VISIBLE);
            owner.emptyText.setVisibility(View.GONE);

            int count = 0;
            Logger.debug("OnlineTeacherSubFragment", "download questions finished, with data");
            for (OnlineTeacherEntity teacher: list) {
                owner.adapter.addTeacher(teacher);
                count += 1;
            }

            // a short page means there is nothing more to load
            if (count < 30) {
                owner.listView.setMode(Mode.PULL_FROM_START);
            } else {
                owner.listView.setMode(Mode.BOTH);
            }
            // Rows were added one by one without notifying, so this single call redraws them all.
            owner.adapter.notifyDataSetChanged();
        }
    }
}
