package com.lanvavik.weishi.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanvavik.weishi.BaseApp;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = "BaseFragmentActivity";

    /**
     * override this function to specify current page name
     */
    protected String getTAG() {
        return TAG;
    }

    /**
     * by default the activity can be turned to landscape, but some cases need specify it's landscape or portrait
     */
    protected boolean canChangeToLand() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置横屏
        if(BaseApp.isDebugMode() && canChangeToLand()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end comes before the session pause and page start after the resume, so every start
        // reported under getTAG() has a matching end.
        MobclickAgent.onPageEnd(getTAG());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getTAG());
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with releaseLoading in onStop; both must stay in matching lifecycle callbacks.
		BaseApp.retainLoading();
	}

	@Override
	protected void onStop() {
		BaseApp.releaseLoading();
		super.onStop();
	}
}
