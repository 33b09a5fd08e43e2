/*
 * Shows a local about screen with the app version, an optional manual update check through the
 * Umeng update agent, and the same hidden long-press entry to ConfigActivity, here on the about
 * image. onCreate fills in the version text, wires the close and update buttons, and shows or
 * hides the update container according to AppConfig.isUpdateEnabled(). Pressing update installs a
 * result listener and then starts the check. The listener turns the returned status into a dialog
 * or a toast.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.util.AppUtils;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.activity.ConfigActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于界面
 */
public class LocalAboutActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Start time of the image press in uptime ms. It is 0 before any press and -1 after each
     * release, so only a DOWN followed by an UP or CANCEL can pass the check below.
     */
    long lastTouchTime = 0;

    @Override
    protected String getTAG() {
        return "AboutActivity";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close: {
                finish();
            }
            break;
            case R.id.btn_update: {
                // The listener is set on each click, before forceUpdate, so the result of this
                // check is reported to the current activity.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            // Status 0 opens the agent's update dialog with the returned info, and
                            // 1 to 3 each show a toast. Any other status is ignored and gives no
                            // feedback.
                            case 0:
                                UmengUpdateAgent.showUpdateDialog(LocalAboutActivity.this, updateInfo);
                                break;
                            case 1:
                                ToastUtils.show(LocalAboutActivity.this, getString(R.string.msg_no_new_version));
                                break;
                            case 2:
                                ToastUtils.show(LocalAboutActivity.this, getString(R.string.msg_none_wifi));
                                break;
                            case 3:
                                ToastUtils.show(LocalAboutActivity.this, getString(R.string.msg_update_time_out));
                                break;
                        }
                    }
                });
                // This starts the check, and its outcome arrives through the listener set above.
                UmengUpdateAgent.forceUpdate(this);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_about);

        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(getString(R.string.about_title));

        View v = findViewById(R.id.btn_close);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.btn_update);
        btn.setOnClickListener(this);
        TextView versionInfo = (TextView) findViewById(R.id.textView_version);

        // Only API level KitKat exactly uses version_current_tip; every other level uses
        // version_check_tip. Both format the same version name.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            String version = AppUtils.getVersionName(this);
            versionInfo.setText(String.format(getString(R.string.version_current_tip), version));
        } else {
            String version = AppUtils.getVersionName(this);
            versionInfo.setText(String.format(getString(R.string.version_check_tip), version));
        }

        // 长按图片 5 秒以上进入配置界面
        findViewById(R.id.layout_about_image).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean res = false;
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = SystemClock.uptimeMillis();
                        // Returning true for DOWN keeps the rest of the gesture coming to this
                        // view.
                        res = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        long cur = SystemClock.uptimeMillis();
                        long duration = cur - lastTouchTime;
                        if (lastTouchTime > 0) {
                            // This fires only on release. DOWN at 2000 and UP at 7200 gives 5200 >
                            // 5000 and opens ConfigActivity, while exactly 5000 does not.
                            if (duration > (1000 * 5)) {
                                Intent i = new Intent(LocalAboutActivity.this, ConfigActivity.class);
                                startActivity(i);
                            }
                        }
                        lastTouchTime = -1;
                        break;
                }
                return res;
            }
        });

        // 更新按钮
        View updateContainer = findViewById(R.id.update_container);
        // GONE is used rather than INVISIBLE, so the hidden update area takes no layout space.
        if (AppConfig.isUpdateEnabled()) {
            updateContainer.setVisibility(View.VISIBLE);
        } else {
            updateContainer.setVisibility(View.GONE);
        }
    }

}
