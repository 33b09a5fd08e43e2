package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragment;

/**
 * Phone main screen: the five pages of MainPagerAdapter in a pager over a bar of tab labels. Each
 * label carries an ItemViewHolder (row 0, column = page) as its tag. The pages are child fragments,
 * so a page reaches this fragment as its parent.
 */
public class MainTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    TextView[] tabs;
    private ViewPager pager;
    private View tabBar;
    // the page to show; kept while the view does not exist yet
    private int currentPage = 0;

    @Override
    protected String getPageName() {
        return "MainTabsFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tabs_fragment, container, false);
        // the title's menu button opens and closes the activity's drawer
        view.findViewById(R.id.main_tabs_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggleDrawer();
            }
        });
        String[] titles = getResources().getStringArray(R.array.student_tab_arr);
        LinearLayout bar = (LinearLayout) view.findViewById(R.id.main_tabs_bar);
        tabs = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getActivity());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 16, 0, 16);
            tab.setTag(new ItemViewHolder(this, tab, 0, i));
            tab.setOnClickListener(this);
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs[i] = tab;
        }
        tabBar = bar;
        pager = (ViewPager) view.findViewById(R.id.main_tabs_pager);
        pager.setAdapter(new MainPagerAdapter(this, getChildFragmentManager()));
        pager.setOnPageChangeListener(this);
        selectPage(currentPage);
        return view;
    }

    /** Shows the page at index (0 to tabs.length - 1); before the view exists it is shown once it does. */
    public void selectPage(int index) {
        currentPage = index;
        if (pager != null) {
            pager.setCurrentItem(index, false);
            markTab(index);
        }
    }

    /** Hides the tab bar, e.g. while the soft keyboard is up. */
    public void hideMask() {
        if (tabBar != null) {
            tabBar.setVisibility(View.GONE);
        }
    }

    public void showMask() {
        if (tabBar != null) {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    private void markTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.icon_color_green : R.color.text_dark));
        }
    }

    @Override
    public void onClick(View v) {
        selectPage(((ItemViewHolder) v.getTag()).columnIndex);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        markTab(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Pages start some requests from here (the account page's bind phone, 405): hand results on to them. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment page : getChildFragmentManager().getFragments()) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
