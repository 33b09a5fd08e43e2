/*
 * Fragment base that reports each resume and pause to MobclickAgent as the start and end of a
 * page, named by getPageName, which subclasses override.
 */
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
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }
}
