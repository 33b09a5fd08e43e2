/*
 * Relays an image selection. It opens CropImageActivity with the path from "image_result_path"; on
 * success it starts the activity class named by "call_class" with the returned Uri and then
 * finishes.
 */
package com.lanvavik.weishi.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.io.File;

public class ImageSelectActivity extends BaseFragmentActivity {

    private Class callClass;
    private String callClassName;

    /**
     * A cancelled crop just closes this activity. For request code 1 with RESULT_OK, the returned
     * data Uri is forwarded with the "img_select_callback" flag.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else {
            switch (reqCode) {
                case 1:
                    if(resultCode != RESULT_OK) {
                        ToastUtils.show(this, getString(R.string.lib_take_pick_pic_error));
                        Logger.error("ImageSelectActivity", "pick or take picture error, e:" + reqCode + ":" + resultCode);
                    } else {
                        Intent returnIntent = new Intent(this, callClass);
                        returnIntent.putExtra("img_select_callback", true);
                        returnIntent.setData(data.getData());
                        startActivity(returnIntent);
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_image);

        Intent intent = getIntent();
        callClassName = intent.getStringExtra(
                "call_class");
        try {
            if(!TextUtils.isEmpty(callClassName))
                callClass = Class.forName(callClassName);
        } catch (ClassNotFoundException e) {
            // An unknown class name ends the flow before the crop screen opens.
            ToastUtils.show(this, "class not found");
            finish();
            return;
        }

        String picPath = intent.getStringExtra(
                "image_result_path");

        // The path goes to a file Uri and back, so the crop screen gets a plain path. No "is_big"
        // extra is sent, so the crop screen uses its default.
        Uri picUri = Uri.fromFile(new File(picPath));
        Intent cropIntent = new Intent(this, CropImageActivity.class);
        cropIntent.putExtra("pic_path", picUri.getPath());
        startActivityForResult(cropIntent, 1);
    }
}
