/*
 * Pager adapter over a list of ready-made banner views, where each view is its own page key.
 * Instantiating a page adds that list view to the ViewPager and destroying a page removes the same
 * view, so no view is built here. No state is saved or restored, and the start and finish update
 * hooks do nothing.
 */
package com.lanvavik.weishi.student.view;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
	private List items = null;
	final SearchSubFragment owner;


	public BannerPagerAdapter(SearchSubFragment f, List views) {
		super();
		this.owner = f;
		this.items = views;
	}


	@Override
	public void startUpdate(View container) {
	}


	@Override
	public int getCount() {
		// A null list yields zero pages.
		return items != null ? items.size() : 0;
	}


	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) items.get(position), 0);
		// The view itself is the page key, and isViewFromObject compares keys by identity.
		return items.get(position);
	}


	@Override
	public void finishUpdate(View container) {
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


	@Override
	public Parcelable saveState() {
		return null;
	}


	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}


	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) items.get(position));
	}
}
