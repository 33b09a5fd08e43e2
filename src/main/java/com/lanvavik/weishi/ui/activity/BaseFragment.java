package com.lanvavik.weishi.ui.activity;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
    /**
     * Notice： override this function to provide a page name
     */
    protected String getPageName() {
        return "BaseFragment";
    }

    @Override
    public void t() {
        super.t();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void u() {
        super.u();
        MobclickAgent.onPageEnd(getPageName());
    }
}
