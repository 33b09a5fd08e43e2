package com.lanvavik.weishi.student.view;

import android.text.TextUtils;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.io.File;

/**
 * Result of collectQuestion. A Boolean true means a detail exists, and it is then downloaded.
 */
class SearchResultFragment$2 extends ServerCallback
{

    public void onDetailChecked(Boolean result, ServerErrorEntity error) {
        // After a cancel the dialog is only closed and nothing is downloaded.
        if (fragment.cancelToken.isCancelled()) {
            fragment.dialogHelper.dismissLoading();
        } else if (result != null && result.booleanValue()) {
            String questionFile = App.getUserFavoritePath(queryId);
            Logger.debug("SearchResultFragment", (new StringBuilder()).append("get question detail for ").append(queryId).append(" path:").append(questionFile).toString());
            // The current-millis suffix gives each download its own file name, for example the
            // question path plus ".1712345678901".
            File file = new File((new StringBuilder()).append(questionFile).append(".").append(System.currentTimeMillis()).toString());
            DownloadHandler handler = new DownloadHandler(fragment.getActivity(), new SearchResultFragment$2$1(this), file);
            String url = (new StringBuilder()).append(AppConfig.getServerUrl()).append("?m=search&a=sdetail&id=").append(queryId).append("&out=json").toString();
            Logger.debug("SearchResultFragment", (new StringBuilder()).append("download question tail, url:").append(url).toString());
            // The loading dialog stays open during the download. SearchResultFragment$2$1
            // dismisses it.
            handler.downloadFile(url, -1);
        } else {
            fragment.dialogHelper.dismissLoading();
            if (error != null && !TextUtils.isEmpty(error.msg)) {
                ToastUtils.show(fragment.getActivity(), error.msg);
            } else {
                ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.no_detail));
            }
        }
    }

    @Override
    public void onResult(Object obj, ServerErrorEntity servererrorentity)
    {
        onDetailChecked((Boolean)obj, servererrorentity);
    }

    final SearchResultFragment fragment;
    final String queryId;

    SearchResultFragment$2(SearchResultFragment searchresultfragment, String s)
    {
        super();
        fragment = searchresultfragment;
        queryId = s;
    }
}
