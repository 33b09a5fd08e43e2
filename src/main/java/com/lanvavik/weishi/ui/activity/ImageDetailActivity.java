/*
 * Shows one picture in a GestureImageView. The picture comes either from a local file named in the
 * intent or from a cache file, which is downloaded first when it is not valid. onCreate picks the
 * source, shows the loading dialog and hands the path to an ImageLoadTask; if there is no usable
 * source, it shows a toast and finishes. On back, an optional activity class named in the intent
 * is started before the default back handling.
 */
package com.lanvavik.weishi.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.util.FileCache;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.ui.gestureimageview.GestureImageView;

import java.io.File;

public class ImageDetailActivity extends BaseFragmentActivity {
    GestureImageView imageView;
    Bitmap bitmap;
    LoadingDialog loadingHelper = LoadingDialog.newInstance();
    LoadingState progressDialog = new LoadingState();

    /**
     * Activity to start on back, resolved from the "callback_class" extra; it is null when the
     * extra is empty or names no known class.
     */
    private Class callbackClass;

    @Override
    protected String getTAG() {
        return "ImageDetailActivity";
    }

    @Override
    public void onBackPressed() {
        if(callbackClass != null) {
            Intent intent = new Intent(this, callbackClass);
            intent.putExtra("img_detail_callback", true);
            this.startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        String callbackClassStr = getIntent().getStringExtra(
                "callback_class");
        // An unknown class name is ignored, which leaves callbackClass null, so back behaves as
        // usual.
        try {
            if(!TextUtils.isEmpty(callbackClassStr))
                callbackClass = Class.forName(callbackClassStr);
        } catch (ClassNotFoundException e) {}
        String existPicPath = getIntent().
                getStringExtra("exist_pic");

        final String picPath = getIntent().
                getStringExtra("picpath");
        String picUrl = getIntent().
                getStringExtra("picurl");

        imageView = (GestureImageView) findViewById(R.id.big_image);

        // Sources are tried in order: an existing file ("exist_pic") comes first; otherwise both a
        // cache path ("picpath") and a URL ("picurl") are needed; with neither, the activity
        // closes.
        if(!TextUtils.isEmpty(existPicPath)) {
            progressDialog.prepare();

            loadingHelper.showLoading(this
                    .getSupportFragmentManager(), getTAG(),
                    progressDialog);

            File f = new File(existPicPath);
            if(f.exists()) {
                ImageLoadTask loadTask = new ImageLoadTask(ImageDetailActivity.this);
                loadTask.execute(existPicPath);
            } else {
                ToastUtils.show(this, getString(R.string.image_not_found_error));
                finish();
            }
        } else if (!TextUtils.isEmpty(picPath) && !TextUtils.isEmpty(picUrl)) {
            progressDialog.prepare();
            loadingHelper.showLoading(this
                    .getSupportFragmentManager(), getTAG(),
                    progressDialog);
            File f = new File(picPath);
            // A valid cache file is loaded at once. Otherwise the URL is downloaded into that same
            // file, and loading starts from the download callback.
            if (FileCache.isCacheValid(f)) {
                ImageLoadTask loadTask = new ImageLoadTask(ImageDetailActivity.this);
                loadTask.execute(picPath);
            } else {
                DownloadHandler handler = new DownloadHandler(this, new ServerCallback() {

                    @Override
                    public void onResult(Object o, ServerErrorEntity serverErrorEntity) {
                        onFileLoaded((File) o, serverErrorEntity);
                    }

                    public void onFileLoaded(File file, ServerErrorEntity serverErrorEntity) {
                        // A null file means the download produced nothing, and then the activity
                        // shows a toast and finishes.
                        if(file != null) {
                            ImageLoadTask loadTask = new ImageLoadTask(ImageDetailActivity.this);
                            // Loads from picPath rather than from the returned file; this works
                            // because f, the download target, was built from picPath.
                            loadTask.execute(picPath);
                        } else {
                            ToastUtils.show(ImageDetailActivity.this, getString(R.string.image_not_found_error));
                            finish();
                        }
                    }

                }, f);
                handler.downloadFile(picUrl, 1);
            }
        } else {
            ToastUtils.show(this, getString(R.string.image_not_found_error));
            finish();
        }



    }

    @Override
    protected void onDestroy() {
        // Frees the pixel memory of the shown bitmap; an exception from recycle is swallowed so it
        // does not keep super.onDestroy from running.
        if(bitmap != null) {
            try {
                bitmap.recycle();
            } catch(Exception e){}
        }
        super.onDestroy();
    }

}
