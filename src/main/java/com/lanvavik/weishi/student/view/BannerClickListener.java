/*
 * Opens one banner's URL in SimpleWebViewActivity when its page is tapped. On each click it reads
 * the fragment's banners array through the callback's owner, using the index fixed at
 * construction.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.view.View;

import com.lanvavik.weishi.ui.activity.SimpleWebViewActivity;

class BannerClickListener
	implements View.OnClickListener {
	final BannerCallback owner;
	final int position;


	BannerClickListener(BannerCallback callback, int position) {
		this.owner = callback;
		this.position = position;
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.owner.getActivity(), SimpleWebViewActivity.class);
		intent.putExtra(SimpleWebViewActivity.EXTRA_URL, owner.owner.banners[position].url);
		owner.owner.startActivity(intent);
	}
}
