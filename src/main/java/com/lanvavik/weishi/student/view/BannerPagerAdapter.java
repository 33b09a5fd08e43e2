package com.lanvavik.weishi.student.view;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.al;
import android.view.View;

import java.util.List;

/**
 * Each page is the given view itself. The view is added on instantiate and removed on destroy, so
 * one instance per page is enough.
 */
public class BannerPagerAdapter extends al {
	private List items = null;
	final SearchSubFragment owner;


	public BannerPagerAdapter(SearchSubFragment f, List views) {
		super();
		this.owner = f;
		this.items = views;
	}


	@Override
	public void a(View container) {
	}


	@Override
	public int b() {
		// Zero pages when no list was given.
		return items != null ? items.size() : 0;
	}


	@Override
	public Object a(View container, int position) {
		((ViewPager) container).addView((View) items.get(position), 0);
		// The view itself is the page key, and a(View, Object) compares keys by identity.
		return items.get(position);
	}


	@Override
	public void b(View container) {
	}


	@Override
	public boolean a(View view, Object object) {
		return view == object;
	}


	@Override
	public Parcelable a() {
		// No state is saved.
		return null;
	}


	@Override
	public void a(Parcelable state, ClassLoader loader) {
	}


	@Override
	public void a(View container, int position, Object object) {
		((ViewPager) container).removeView((View) items.get(position));
	}
}
