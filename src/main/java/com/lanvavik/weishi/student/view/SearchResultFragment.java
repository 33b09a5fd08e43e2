package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.handler.CollectQuestionHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.fragment.BaseWebFragment;
import com.lanvavik.weishi.ui.util.ToastUtils;

/**
 * Web fragment for search results. A footer holding the ask, download and share buttons is shown
 * and hidden by messages that the WithFooterWebView posts to the static handler.
 */
public class SearchResultFragment extends BaseWebFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("SearchResultFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    private SearchResultFragment$WithFooterWebView webView;
    View progressView;
    View downloadButton;
    View downloadHint;

    LoadingDialog dialogHelper = LoadingDialog.newInstance();
    LoadingState cancelToken = new LoadingState();

    @Override
    protected void onGoBack() {
        Logger.debug("SearchResultFragment", "onGoBack");
        // Message 1 hides the footer, the same message that follows the end of a touch.
        handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("SearchResultFragment", "onCreate");

        // The handler is static and replaced on every onCreate. The web view posts to it, so the
        // footer always follows the most recently created fragment.
        handler = new SearchResultFragment$1(this);
    }
    private String keywords;
    private int[] subjectIds;
    /**
     * Keywords are stored first so that onActivityCreated can load them if the view does not exist
     * yet.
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
     * Subject ids are joined with commas and the trailing comma is cut. For example, {3, 7} gives
     * "&subjectId=3,7". A null or empty array adds no subjectId parameter. The keyword is
     * URI-encoded. userId is appended only when logged in.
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

        webView = (SearchResultFragment$WithFooterWebView) getView().findViewById(R.id.searchWebView);
        // Fragment arguments take priority over keywords set through search(). With neither,
        // nothing is loaded here.
        Bundle bundle = getArguments();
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
        // Download and share both work from the page currently shown. Download reads that page's
        // "id" query parameter.
        String url = getCurrentUrl();
        switch (v.getId()) {
            case R.id.askButton:
                Intent intent = new Intent(getActivity(), AskQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.downloadButton:
                Uri uri = url == null ? null : Uri.parse(url);
                String queryId = uri == null ? null : uri.getQueryParameter("id");
                // With no question id, no request is sent and only the no_detail toast appears.
                if (TextUtils.isEmpty(queryId)) {
                    ToastUtils.show(getActivity(), getString(R.string.no_detail));
                } else {
                    CollectQuestionHandler handler = new CollectQuestionHandler(getActivity(),
                            new SearchResultFragment$2(this, queryId));
                    // Reset before the dialog opens, so a cancel left over from an earlier
                    // download does not discard this result.
                    cancelToken.reset();
                    dialogHelper.showLoading(getActivity().getSupportFragmentManager(),
                            getPageName(), getString(R.string.download_question_detail_message), cancelToken);
                    handler.collectQuestion(queryId, App.getUserInfoOrDefault().token);
                }
                break;
            case R.id.shareButton: {
                // Falls back to the WebView's own URL when getCurrentUrl returns null.
                // "&from=share" is appended as a further query parameter.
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

}
