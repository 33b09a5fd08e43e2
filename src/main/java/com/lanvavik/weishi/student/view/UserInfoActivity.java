/*
 * Hosts UserInfoFragment for viewing or completing the profile. onCreate finishes at once when no
 * user is logged in. Otherwise it passes the "register" and "fullfill" extras to the fragment and
 * registers with EventCenter, which onDestroy undoes. An event handled by onEventMainThread shows
 * a toast and returns to MainActivity. Both back paths call close.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavik.weishi.common.model.BaseModel;
import com.lanvavik.weishi.common.model.DerivedModel;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.LogoutEvent;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected String getTAG() {
        return "UserInfoActivity";
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                close();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        if (App.getUserInfo() == null) {
            finish();
        } else {
            boolean fillup = getIntent().getBooleanExtra("fullfill", false);
            boolean register = getIntent().getBooleanExtra("register", false);
            // The cast requires the layout's fragment to be a UserInfoFragment. setFlags takes
            // register first, then fillup.
            UserInfoFragment f = (UserInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_user_info);
            f.setFlags(register,fillup);
            ((TextView)findViewById(R.id.label)).setText(getString(R.string.user_info));
            View backButton = findViewById(R.id.backIcon);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
            View nextButton = findViewById(R.id.nextButton);
            nextButton.setVisibility(View.GONE);
            // Registration comes last, so events are received only once the fragment has its
            // flags.
            EventCenter.register(this);
        }
    }



    @Override
    protected void onDestroy() {
        EventCenter.unregister(this);
        super.onDestroy();
    }

    /**
     * A DerivedModel event is treated as an edit and gets modify_success, and any other BaseModel
     * gets tip_user_info_complete. Either way MainActivity is reopened with the activities above
     * it cleared, and this screen finishes.
     */
    public void onEventMainThread(BaseModel event) {
        if (event instanceof DerivedModel) {
            ToastUtils.show(this, getString(R.string.modify_success));
        } else {
            ToastUtils.show(this, getString(R.string.tip_user_info_complete));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * When clear is true, this posts a LogoutEvent with flag set to true and reopens LoginActivity
     * with the activities above it cleared, before finishing. When false, it only finishes.
     */
    private void logoutAndFinish(boolean clear) {
        if (clear) {
            LogoutEvent event = new LogoutEvent();
            event.flag = true;
            EventCenter.post(event);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
    private void close() {
        // Passes false, so closing never posts a LogoutEvent or opens LoginActivity.
        logoutAndFinish(false);
    }
}
