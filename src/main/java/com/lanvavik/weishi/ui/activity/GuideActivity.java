/*
 * Shows a swipeable first-run guide: one full-screen page per image id from getGuideImages(),
 * followed by a blank page, with a row of dots marking the current image. onCreate builds the page
 * list, then the dots, then hooks the pager to GuidePagerAdapter and to this class as page
 * listener. onPageSelected swaps the dots for an enter button on the last image and calls enterApp
 * when the blank page is reached, so swiping past the end and tapping the button both open the
 * subclass's target screen.
 */
package com.lanvavik.weishi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.weishi.lib.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GuideActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	/**
	 * One dot per image page, i.e. views.size() - 1, so the blank page gets no dot.
	 */
	private ImageView[] dots;
	/**
	 * Index into dots of the single enabled dot.
	 */
	private int currentDot;

	// 底部小点图片
	private LinearLayout dotContainer;
	private View enterButton;
	private int currentPosition = 0;
	private int scrollState;
	private int lastPosition = 0;

	private int[] guideImageIds;

	private void initDots() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Reads views, so onCreate must fill it first. With 3 images views has 4 entries and this
		// gives 3 dots; at least one image id is needed or dots[0] below is out of range.
		dots = new ImageView[views.size() - 1];

		for (int i = 0; i < dots.length; i++) {
			ImageView dotView = new ImageView(this);
			dotView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			dotView.setLayoutParams(layoutParams);
			dotView.setImageResource(R.drawable.guid_dot_selector);
			dotView.setPadding(2, 2, 2, 2);
			dots[i] = dotView;
			dots[i].setEnabled(false);
			dotContainer.addView(dotView);
		}

		currentDot = 0;
		dots[currentDot].setEnabled(true);
	}

	private void selectDot(int position) {
		// Out-of-range positions and the already-selected dot are ignored, so selecting the same
		// position again changes nothing.
		if (position < 0 || position > dots.length - 1 || currentDot == position) {
			return;
		}
		dots[position].setEnabled(true);
		dots[currentDot].setEnabled(false);
		currentDot = position;
	}

	/**
	 * finish() drops the guide from the back stack, so Back from the target screen does not return
	 * here.
	 */
	final void enterApp() {
		Intent intent = new Intent(GuideActivity.this, getTargetClass());
		startActivity(intent);
		finish();
	}

	protected abstract Class getTargetClass();
	
	protected abstract int[] getGuideImages();

	@Override
	protected String getTAG() {
		return "GuidActivity";
	}

	@Override
	protected boolean canChangeToLand() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guid);

		dotContainer = (LinearLayout) findViewById(R.id.ll);
		enterButton = findViewById(R.id.btn_enter);

		// 进入主页面
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enterApp();
			}
		});

		guideImageIds = getGuideImages();

		views = new ArrayList();

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		// 初始化引导图片列表
		for (int pic : guideImageIds) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(mParams);
			iv.setImageResource(pic);
			views.add(iv);
		}

		// 最后一页为空白页
		TextView dummy = new TextView(this);
		dummy.setBackgroundColor(getResources().getColor(R.color.page_bg));
		dummy.setLayoutParams(mParams);
		views.add(dummy);

		// Index of the last image page. With 3 images this is 2. Only the early-return test in onPageScrolled()
		// reads it.
		lastPosition = guideImageIds.length - 1;

		// 创建Dot图标
		initDots();

		viewPager = (ViewPager) findViewById(R.id.viewpager_guid);

		GuidePagerAdapter vpAdapter = new GuidePagerAdapter(this, views);

		viewPager.setAdapter(vpAdapter);
		// 绑定回调
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
		if (currentPosition != lastPosition || positionOffsetPixels != 0
				|| scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
			return;
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// With 3 images, position 3 is the blank page, position 2 is the last image, and positions
		// 0 and 1 move the dot.
		if (position == views.size() - 1) {
			// 最后一页，直接跳转到主页面
			enterApp();
		} else if (position == views.size() - 2) {
			// 隐藏小圆点
			dotContainer.setVisibility(View.GONE);
			enterButton.setVisibility(View.VISIBLE);
		} else {
			// 显示小圆点，隐藏进入主页面按钮
			dotContainer.setVisibility(View.VISIBLE);
			enterButton.setVisibility(View.GONE);
			// 跳转到对应的小圆点
			selectDot(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

		// Kept so onPageScrolled() can compare it against ViewPager.SCROLL_STATE_DRAGGING.
		scrollState = state;
	}

	List views;

}
