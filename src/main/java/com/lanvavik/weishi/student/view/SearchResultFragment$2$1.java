package com.lanvavik.weishi.student.view;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.io.File;

/**
 * Receives the file download that SearchResultFragment$2 starts once the question detail is
 * confirmed.
 */
class SearchResultFragment$2$1 extends ServerCallback
{

    public void onFileDownloaded(File result, ServerErrorEntity error)
    {
        // The loading dialog is dismissed before the cancel check, so it closes even after the
        // user cancelled.
        parent.fragment.dialogHelper.dismissLoading();
        // After a cancel the result is dropped silently, with no toast.
        if (!parent.fragment.cancelToken.isCancelled())
            if (result != null)
            {
                ToastUtils.show(parent.fragment.getActivity(), parent.fragment.getString(R.string.download_success));
            } else
            {
                // A null error logs an empty message.
                Logger.error("SearchResultFragment", (new StringBuilder()).append("error:").append(error != null ? error.msg : "").toString());
                ToastUtils.show(parent.fragment.getActivity(), parent.fragment.getString(R.string.no_detail));
            }
    }

    @Override
    public void onResult(Object obj, ServerErrorEntity servererrorentity)
    {
        onFileDownloaded((File)obj, servererrorentity);
    }

    final SearchResultFragment$2 parent;

    SearchResultFragment$2$1(SearchResultFragment$2 callback)
    {
        super();
        parent = callback;
    }
}
