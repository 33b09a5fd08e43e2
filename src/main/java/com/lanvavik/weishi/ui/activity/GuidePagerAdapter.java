package com.lanvavik.weishi.ui.activity;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * Serves a fixed list of pages, so each position always maps to the same View instance.
 */
public class GuidePagerAdapter extends PagerAdapter {

	private List views;

	final GuideActivity activity;

	public GuidePagerAdapter(GuideActivity activity, List views) {
		this.activity = activity;
		this.views = views;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView((View) views.get(arg1), 0);
		return views.get(arg1);
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) views.get(arg1));

	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		// A null list is treated as zero pages.
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == arg1);
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and the restore method ignores its input.
		return null;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

}
