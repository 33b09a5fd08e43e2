package com.lanvavik.weishi.student.view;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lanvavik.weishi.common.util.Logger;

/**
 * Built in the fragment's onCreate with the default constructor, so it runs on the main thread's
 * looper and can touch views directly.
 */
class SearchResultFragment$1 extends Handler
{

    // 1 hides the footer, 2 shows it along with the download actions when the page has a question id
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case 1:
                fragment.progressView.setVisibility(View.GONE);
                break;
            case 2:
                String url = fragment.getCurrentUrl();
                Logger.debug("SearchResultFragment","current url:" + url);
                Uri uri = url == null ? null : Uri.parse(url);
                String queryId = uri == null ? null : uri.getQueryParameter("id");
                // The download actions appear only when the page URL has a non-empty id, the same
                // test onClick applies before collecting.
                if (!TextUtils.isEmpty(queryId)) {
                    fragment.downloadButton.setVisibility(View.VISIBLE);
                    fragment.downloadHint.setVisibility(View.VISIBLE);
                } else {
                    fragment.downloadButton.setVisibility(View.GONE);
                    fragment.downloadHint.setVisibility(View.GONE);
                }
                // The footer is shown whether or not the download actions are.
                fragment.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    final SearchResultFragment fragment;

    SearchResultFragment$1(SearchResultFragment searchresultfragment)
    {
        super();
        fragment = searchresultfragment;
    }
}
