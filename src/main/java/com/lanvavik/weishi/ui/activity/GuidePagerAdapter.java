/*
 * Feeds a fixed list of page views to a ViewPager, adding a page's view to the container when the
 * pager asks for it and removing it when the pager discards it; the view itself is returned as the
 * page key.
 */
package com.lanvavik.weishi.ui.activity;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	private List views;

	final GuideActivity activity;

	public GuidePagerAdapter(GuideActivity activity, List views) {
		this.activity = activity;
		this.views = views;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) views.get(position));

	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the same view it added.
		return (view == object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null keeps no pager state across restores.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

}
