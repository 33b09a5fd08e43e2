package com.lanvavik.weishi.student.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.common.util.AppUtils;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseWebViewActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFavoriteQuestionActivity extends BaseWebViewActivity implements View.OnClickListener {
    private static final String TAG = "MyFavoriteQuestionActivity";
    private static final int MSG_LOAD_LOCAL_DATA = 1;
    private static final String ASSETS_BASE_URL = "file:///android_asset/html/favorite/";
    public static final String FAVORITE_FOLDER = "favorite";
    public static final String SDCARD_BASE_URL = App.getResourcePath(FAVORITE_FOLDER);
    public static final String RESOURCE_TIME_FILE = SDCARD_BASE_URL + "updatetime";
    /**
     * Static and shared with IndexPageHandler. It is set by checkResource and read whenever URLs
     * are built, so it must be set before any page loads.
     */
    static String HTML_BASE_URL = "";
    /**
     * Set only when a downloaded version folder is chosen; onError deletes the folder it names.
     */
    private static String mBaseFileFolder = "";

    private WebView mWebView;
    /**
     * File names of favorite questions, filled once in onStart and read by
     * FavoriteJsInterface.getDataList.
     */
    List mQuestionList;
    /**
     * Id from the last favorite link opened; detail.html reads it through getDataDetail.
     */
    String currentId;
    private Handler mHandler;

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_title:
                this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_question);

        TextView textView = (TextView) findViewById(R.id.txt_title);
        textView.setText(getString(R.string.my_favorite_question_title));

        View backView = findViewById(R.id.img_left_title);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        // Must be created before checkResource, which posts to it at the end.
        mHandler = new IndexPageHandler(this);

        mWebView = (WebView) findViewById(R.id.id_web_view);

        FavoriteJsInterface jsInterface = new FavoriteJsInterface(this);
        mWebView.addJavascriptInterface(jsInterface, "JSInterface");

        checkResource();
        App.requestResourceUpdate();
    }

    private void checkResource() {
        File timeFile = new File(RESOURCE_TIME_FILE);
        if (!timeFile.exists()) {
            HTML_BASE_URL = ASSETS_BASE_URL;
        } else {
            File baseFolder = new File(SDCARD_BASE_URL);
            String[] files = baseFolder.list();
            long maxVersion = 0;
            for (String file : files) {
                try {
                    File temp = new File(SDCARD_BASE_URL + "/" + file);
                    if (temp.isDirectory()) {
                        long version = Long.parseLong(file);
                        if (version > maxVersion) {
                            maxVersion = version;
                        }
                    }
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "parser str to long error, str:" + file);
                }
            }

            if (maxVersion != 0) {
                HTML_BASE_URL = ("file://" + SDCARD_BASE_URL) + (maxVersion + "/");
                mBaseFileFolder = SDCARD_BASE_URL + maxVersion;
            } else {
                HTML_BASE_URL = ASSETS_BASE_URL;
            }
        }

        // Loading goes through the handler, so index.html is requested only after this message is
        // processed, once HTML_BASE_URL is final.
        mHandler.obtainMessage(MSG_LOAD_LOCAL_DATA).sendToTarget();
    }

    @Override
    protected void onError() {

        //异常处理
        if (!TextUtils.isEmpty(mBaseFileFolder)) {
            File folder = new File(mBaseFileFolder);
            if (folder.exists() && folder.isDirectory()) {
                AppUtils.deleteRecursively(folder);
            }
        }

        File timeFile = new File(RESOURCE_TIME_FILE);
        if (timeFile.exists()) {
            timeFile.delete();
        }

        ToastUtils.showToast(this, getString(R.string.load_web_view_error));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is built once per activity instance, so returning to the screen does not
        // rebuild or duplicate it.
        if (mQuestionList == null) {
            mQuestionList = new ArrayList<String>();
            String folderPath = App.getUserFavoriteDir();
            File folder = new File(folderPath);
            if (folder.isDirectory()) {
                String[] filePath = folder.list();
                for (String path : filePath) {
                    // Dot-prefixed names and ".ver" files are not questions and are kept out of
                    // the list.
                    if (!path.startsWith(".")) {
                        if (!path.endsWith(".ver")) {
                            mQuestionList.add(path);
                        }
                    }
                }

                // Entries in the old shared favorite folder are moved by rename into the per-user
                // folder. Only entries whose move succeeds are added to the list, with the same
                // filters. Paths are the folder string and the name concatenated directly.
                String oldFolderPath = App.getFavoriteDir();
                File oldFolder = new File(oldFolderPath);
                if (oldFolder.isDirectory()) {
                    for (String path : oldFolder.list()) {
                        if (!path.startsWith(".")) {
                            File to = new File(App.getUserFavoriteDir() + path);
                            File from = new File(App.getFavoriteDir() + path);
                            if (!from.renameTo(to)) {
                                Logger.error(TAG, "move old favorite question error");
                            } else {
                                if (!path.startsWith(".")) {
                                    if (!path.endsWith(".ver")) {
                                        mQuestionList.add(path);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String filterResourceUrl(String url) {
        // Absolute file and http URLs pass through unchanged.
        if (url.startsWith("file://") || url.startsWith("http://")) {
            return url;
        }
        if (url.startsWith("51jieyi://resource")) {
            url = url.substring("51jieyi://resource".length());
        }
        String prefix = HTML_BASE_URL;
        url = prefix + url;
        Logger.debug(TAG, "filter url " + url);

        return url;
    }

    @Override
    protected boolean onUrlOpen(String url) {
        // The scheme may appear inside a longer URL, so parsing starts at its first occurrence.
        if (url.contains("51jieyi://")) {
            Uri uri = Uri.parse(url.substring(url.indexOf("51jieyi://")));
            final String scheme = uri.getScheme();
            final String host = uri.getHost();
            final List<String> pathSegments = uri.getPathSegments();

            if (scheme != null && host != null && scheme.equals("51jieyi") && host.equals("favorite") && pathSegments != null && pathSegments.size() >= 1) {
                currentId = pathSegments.get(0);
                loadUrl(HTML_BASE_URL + "detail.html");
                return true;
            }
        }

        return false;
    }

}
