/*
 * Turns the server's banner list into one ImageView per banner picture and hands them to the
 * owning SearchSubFragment by writing straight into its package-visible fields. A non-empty result
 * hides the placeholder, stores the array, fills bannerViews, builds the dots and then installs
 * the pager adapter. That order matters because buildIndicators sizes its dots from bannerViews. A
 * null or empty result leaves the placeholder showing, and the error argument is not read.
 */
package com.lanvavik.weishi.student.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.BannerEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.ImageCache;
import com.lanvavik.weishi.student.App;

class BannerCallback
	extends ServerCallback {
	final SearchSubFragment owner;


	BannerCallback(SearchSubFragment f) {
		this.owner = f;
	}


	@Override
	public void onResult(Object result, ServerErrorEntity error) {
		showBanners((BannerEntity[]) result, error);
	}


	public void showBanners(BannerEntity[] banners, ServerErrorEntity error) {
		ImageView bannerView;
		if (banners != null && banners.length > 0) {
			owner.bannerPlaceholder.setVisibility(View.GONE);
			owner.banners = banners;
			LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			for (int i = 0; i < owner.banners.length; i++) {
				// Entries without a picture URL get no page, so a page index can differ from its
				// banner index. The click listener is given i, the index into banners.
				if (!TextUtils.isEmpty(owner.banners[i].picurl)) {
					bannerView = new ImageView(owner.getActivity());
					bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					bannerView.setLayoutParams(params);
					String temp = App.getBannerImagePath(owner.banners[i].picurl);
					// A non-null return is shown at once. BannerImageCallback also puts any bitmap
					// passed to its transform onto this same view.
					Bitmap bm = ImageCache.getBitmapProcessed(owner.banners[i].picurl, temp, 0, 0,
						new BannerImageCallback(this, bannerView));
					if (bm != null) {
						bannerView.setImageBitmap(bm);
					}
					if (!TextUtils.isEmpty(owner.banners[i].url)) {
						bannerView.setOnClickListener(new BannerClickListener(this, i));
					}
					// Views are appended to the fragment's shared list, which both the adapter and
					// the dot builder read.
					owner.bannerViews.add(bannerView);
				}
			}
			owner.lastBannerIndex = owner.bannerViews.size() - 1;
			owner.buildIndicators();
			BannerPagerAdapter adp = new BannerPagerAdapter(owner, owner.bannerViews);
			owner.bannerPager.setAdapter(adp);
		}
	}
}
