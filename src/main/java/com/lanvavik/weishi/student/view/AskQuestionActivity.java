/*
 * Hosts the ask-question screen for a logged-in user and leaves it once a result event arrives.
 * onCreate closes the screen with an error toast when no user is stored. Otherwise it sets up the
 * title and close button and registers with EventCenter, which onDestroy undoes. Each BaseModel
 * delivered to onEventMainThread shows a success toast and returns to MainActivity.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavik.weishi.common.model.BaseModel;
import com.lanvavik.weishi.common.model.DerivedModel;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;

/**
 * 提问界面
 */
public class AskQuestionActivity extends BaseFragmentActivity implements View.OnClickListener {

    private UserInfoEntity userInfo;

    @Override
    protected String getTAG() {
        return "AskQuestionActivity";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_ask_question);
        Logger.debug("AskQuestionActivity", "onCreate");

        // The user is kept in a field. The null check ends onCreate early, so the registration
        // below happens only for a logged-in user.
        userInfo = App.getUserInfo();
        if (userInfo == null) {
            ToastUtils.showError(this, getString(R.string.msg_tip_not_login));
            finish();
            return;
        }

        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(getString(R.string.title_activity_ask_question));

        TextView v = (TextView) findViewById(R.id.btn_close);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);

        EventCenter.register(this);
    }

    @Override
    protected void onDestroy() {
        Logger.debug("AskQuestionActivity", "onDestroy");
        EventCenter.unregister(this);
        super.onDestroy();
    }

    /**
     * A DerivedModel gets the create-success text and any other BaseModel gets the ask-sent text;
     * both paths then navigate away.
     */
    public void onEventMainThread(BaseModel model) {
        if (model instanceof DerivedModel) {
            ToastUtils.show(this, getString(R.string.msg_tip_create_success));
        } else {
            ToastUtils.show(this, getString(R.string.msg_tip_ask_send_success));
        }

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities stacked above an existing MainActivity in the task,
        // including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // finish() also covers the case where no MainActivity was in the task and CLEAR_TOP
        // removed nothing.
        finish();
    }
}
