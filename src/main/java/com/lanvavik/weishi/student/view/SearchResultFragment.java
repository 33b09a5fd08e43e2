/*
 * Shows question search results in a web view and a floating footer with ask, download and share
 * buttons. loadSearchUrl builds the server query from keywords, subject ids and the logged-in user
 * id, and onUrlOpen routes knowledge links to a detail screen. The footer is toggled through the
 * static handler: touches on WithFooterWebView post message 2 to show it and a delayed message 1
 * to hide it. The download button confirms the question through CollectQuestionHandler with
 * DetailCheckCallback, which then fetches the detail JSON with DetailDownloadCallback. Both
 * callbacks read the fragment's shared dialogHelper and cancelToken.
 */
package com.lanvavik.weishi.student.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.CollectQuestionHandler;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.fragment.BaseWebFragment;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.io.File;

public class SearchResultFragment extends BaseWebFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("SearchResultFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    /**
     * Assigned in onActivityCreated. The share button falls back to its URL when getCurrentUrl
     * returns null.
     */
    private WithFooterWebView webView;
    View progressView;
    View downloadButton;
    View downloadHint;

    /**
     * One dialog and one cancel token serve every download attempt. The callbacks check the token
     * to drop results after the user cancels.
     */
    LoadingDialog dialogHelper = LoadingDialog.newInstance();
    LoadingState cancelToken = new LoadingState();

    @Override
    protected void onGoBack() {
        Logger.debug("SearchResultFragment", "onGoBack");
        // Message 1 hides the footer, so going back inside the web view also hides it.
        handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("SearchResultFragment", "onCreate");

        // The handler is static and replaced each time a fragment is created, so footer messages
        // from any WithFooterWebView reach the most recently created fragment.
        handler = new FooterHandler(this);
    }
    private String keywords;
    private int[] subjectIds;
    /**
     * The query is kept in fields. If the fragment is not attached yet, onActivityCreated loads it
     * later, but only when there are no arguments.
     */
    public void search(String keywords, int[] subjectIds) {
        this.keywords = keywords;
        this.subjectIds = subjectIds;
        if (isAdded()) {
            resetWebView();
            loadSearchUrl(keywords, subjectIds);
        }
    }
    @Override
    protected String getPageName() {
        return "SearchResultFragment";
    }

    /**
     * Example: keywords "a b", subjects {3,7} and user 9 give
     * server?m=ques&keyword=a%20b&subjectId=3,7&userId=9. Only the keywords are encoded; ids are
     * appended as they are.
     */
    public void loadSearchUrl(String keywords, int[] subjectIds) {
        String subjectIdList = "";
        if (subjectIds != null && subjectIds.length > 0) {
            for(int id : subjectIds) {
                subjectIdList += String.valueOf(id) + ",";
            }
        }
        String url = AppConfig.getServerUrl() + "?m=ques&keyword=" + Uri.encode(keywords);
        if (!TextUtils.isEmpty(subjectIdList)) {
            // The substring drops the trailing comma left by the loop.
            url += "&subjectId=" + subjectIdList.substring(0, subjectIdList.length() - 1);
        }
        if (App.hasUserInfo()) {
            url += "&userId=" +  App.getUserInfo().userId;
        }
        Logger.debug("SearchResultFragment","load url:" + url);
        loadUrl(url);
    }

    /**
     * A knowledge point linked from the results or a detail page (51jieyi://knowledge/<id>) opens
     * KnowledgeDetailActivity.
     */
    @Override
    protected boolean onUrlOpen(String url) {
        Uri uri = Uri.parse(url);
        // Comparing from the constant side means a URL with no scheme or host simply fails the
        // test. At least one path segment is needed because the first becomes the "id" extra.
        // Returning true reports the URL as handled here.
        if ("51jieyi".equals(uri.getScheme()) && "knowledge".equals(uri.getHost()) && uri.getPathSegments().size() >= 1) {
            Intent intent = new Intent(getActivity(), KnowledgeDetailActivity.class);
            intent.putExtra("id", uri.getPathSegments().get(0));
            startActivity(intent);
            return true;
        }
        return false;
    }

    static Handler handler;
    @Override
    protected WebView getWebView() {
        // Looked up from the fragment's view on each call, so it needs the view to exist.
        return (WebView) getView().findViewById(R.id.searchWebView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug("SearchResultFragment", "onActivityCreated");

        progressView = getView().findViewById(R.id.progressView);

        View btn = getView().findViewById(R.id.askButton);
        btn.setOnClickListener(this);
        this.downloadHint = getView().findViewById(R.id.downloadHint);
        this.downloadButton = getView().findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(this);

        View shareButton = getView().findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);

        // The cast requires the layout's searchWebView to be a WithFooterWebView.
        webView = (WithFooterWebView) getView().findViewById(R.id.searchWebView);
        Bundle bundle = getArguments();
        // Arguments take priority over keywords stored by search(), and only one of the two loads
        // happens.
        if (bundle != null) {
            String keywords = bundle.getString("keywords");
            int[] subjectIds = bundle.getIntArray("subjects");
            loadSearchUrl(keywords, subjectIds);
        } else if (!TextUtils.isEmpty(keywords)) {
            loadSearchUrl(keywords, subjectIds);
        }
    }

    @Override
    public void onClick(View v) {
        // The current page URL is read once and used by both the download and share branches.
        String url = getCurrentUrl();
        switch (v.getId()) {
            case R.id.askButton:
                Intent intent = new Intent(getActivity(), AskQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.downloadButton:
                // The question id comes from the page's "id" query parameter. For example,
                // ...&id=42 gives "42", while a result list without id shows the no_detail toast.
                Uri uri = url == null ? null : Uri.parse(url);
                String queryId = uri == null ? null : uri.getQueryParameter("id");
                if (TextUtils.isEmpty(queryId)) {
                    ToastUtils.show(getActivity(), getString(R.string.no_detail));
                } else {
                    CollectQuestionHandler handler = new CollectQuestionHandler(getActivity(),
                            new DetailCheckCallback(this, queryId));
                    // The token is reset before the dialog opens, so a cancel from an earlier
                    // attempt does not suppress this one.
                    cancelToken.reset();
                    dialogHelper.showLoading(getActivity().getSupportFragmentManager(),
                            getPageName(), getString(R.string.download_question_detail_message), cancelToken);
                    handler.collectQuestion(queryId, App.getUserInfoOrDefault().token);
                }
                break;
            case R.id.shareButton: {
                // When getCurrentUrl is null the web view's own URL is used. "&from=share" is then
                // appended and the result is put into share_text_format.
                if (url == null) {
                    url = webView.getUrl();
                } else {
                    url = getCurrentUrl();
                }
                url += "&from=share";
                Intent share = new Intent(Intent.ACTION_SEND, null);
                share.addCategory(Intent.CATEGORY_DEFAULT);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text_format), url));
                startActivity(share);
                break;
            }
        }
    }

    static class FooterHandler extends Handler
    {

        // 1 hides the footer, 2 shows it along with the download actions when the page has a question id
        @Override
        public void handleMessage(Message msg)
        {
            // Each show recomputes the download button and hint from the current URL's id, so they
            // follow navigation between list and detail pages.
            switch (msg.what) {
                case 1:
                    fragment.progressView.setVisibility(View.GONE);
                    break;
                case 2:
                    String url = fragment.getCurrentUrl();
                    Logger.debug("SearchResultFragment","current url:" + url);
                    Uri uri = url == null ? null : Uri.parse(url);
                    String queryId = uri == null ? null : uri.getQueryParameter("id");
                    if (!TextUtils.isEmpty(queryId)) {
                        fragment.downloadButton.setVisibility(View.VISIBLE);
                        fragment.downloadHint.setVisibility(View.VISIBLE);
                    } else {
                        fragment.downloadButton.setVisibility(View.GONE);
                        fragment.downloadHint.setVisibility(View.GONE);
                    }
                    fragment.progressView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * The fragment whose views this handler changes. It is held for the handler's lifetime.
         */
        final SearchResultFragment fragment;

        FooterHandler(SearchResultFragment searchresultfragment)
        {
            super();
            fragment = searchresultfragment;
        }
    }

    static class DetailCheckCallback extends ServerCallback
    {

        public void onDetailChecked(Boolean result, ServerErrorEntity error) {
            // Cancellation is checked first, so a cancelled request only closes the dialog,
            // whatever the server answered.
            if (fragment.cancelToken.isCancelled()) {
                fragment.dialogHelper.dismissLoading();
            } else if (result != null && result.booleanValue()) {
                // The target file is the favorite path for the id plus "." and the current
                // milliseconds, so each download gets a new file name.
                String questionFile = App.getUserFavoritePath(queryId);
                Logger.debug("SearchResultFragment", (new StringBuilder()).append("get question detail for ").append(queryId).append(" path:").append(questionFile).toString());
                File file = new File((new StringBuilder()).append(questionFile).append(".").append(System.currentTimeMillis()).toString());
                DownloadHandler handler = new DownloadHandler(fragment.getActivity(), new DetailDownloadCallback(this), file);
                String url = (new StringBuilder()).append(AppConfig.getServerUrl()).append("?m=search&a=sdetail&id=").append(queryId).append("&out=json").toString();
                Logger.debug("SearchResultFragment", (new StringBuilder()).append("download question tail, url:").append(url).toString());
                // The loading dialog stays open during the download. DetailDownloadCallback
                // dismisses it.
                handler.downloadFile(url, -1);
            } else {
                // A false or null result closes the dialog and shows the server's message, or
                // no_detail when there is none.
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
            // The server result is cast to Boolean, and a result of another type throws
            // ClassCastException.
            onDetailChecked((Boolean)obj, servererrorentity);
        }

        final SearchResultFragment fragment;
        final String queryId;

        DetailCheckCallback(SearchResultFragment searchresultfragment, String s)
        {
            super();
            fragment = searchresultfragment;
            queryId = s;
        }

        /**
         * Receives the file download that DetailCheckCallback starts once the question detail is
         * confirmed.
         */
        static class DetailDownloadCallback extends ServerCallback
        {

            public void onFileDownloaded(File result, ServerErrorEntity error)
            {
                // The dialog is closed in every case, but toasts are shown only when the user has
                // not cancelled.
                parent.fragment.dialogHelper.dismissLoading();
                if (!parent.fragment.cancelToken.isCancelled())
                    if (result != null)
                    {
                        ToastUtils.show(parent.fragment.getActivity(), parent.fragment.getString(R.string.download_success));
                    } else
                    {
                        // When both result and error are null, the log line ends with "error:" and
                        // nothing after it.
                        Logger.error("SearchResultFragment", (new StringBuilder()).append("error:").append(error != null ? error.msg : "").toString());
                        ToastUtils.show(parent.fragment.getActivity(), parent.fragment.getString(R.string.no_detail));
                    }
            }

            @Override
            public void onResult(Object obj, ServerErrorEntity servererrorentity)
            {
                // The server result is cast to File.
                onFileDownloaded((File)obj, servererrorentity);
            }

            /**
             * Gives access to the fragment's dialog and cancel token through the check callback.
             */
            final DetailCheckCallback parent;

            DetailDownloadCallback(DetailCheckCallback callback)
            {
                super();
                parent = callback;
            }
        }
    }

    /**
     * Logs goBack and loadUrl calls and drives the footer through the fragment's static handler on
     * touch.
     */
    public static class WithFooterWebView extends WebView
    {

        @Override
        public void goBack()
        {
            Logger.debug("SearchResultFragment", "goBack");
            super.goBack();
        }

        @Override
        public void loadUrl(String url)
        {
            Logger.debug("SearchResultFragment", (new StringBuilder()).append("loadUrl, url:").append(url).toString());
            super.loadUrl(url);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Down cancels any pending hide and shows the footer. Up or cancel hides it after 3.5
            // seconds.
            switch (event.getActionMasked())
            {
            case MotionEvent.ACTION_DOWN:
                SearchResultFragment.handler.removeMessages(1);
                SearchResultFragment.handler.obtainMessage(2).sendToTarget();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                SearchResultFragment.handler.sendEmptyMessageDelayed(1, 3500L);
                break;
            }
            // The event is still passed to WebView, so scrolling and link taps keep working while
            // the footer reacts.
            return super.onTouchEvent(event);
        }

        public WithFooterWebView(Context context)
        {
            super(context);
        }

        public WithFooterWebView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public WithFooterWebView(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
        }
    }
}
