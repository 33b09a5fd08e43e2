/*
 * Search tab screen with a banner pager, text search with subject filters, an ask button and
 * hold-to-talk voice search. onActivityCreated looks up the views, wires listeners, starts the
 * banner request and only then marks the view ready; BannerCallback fills the pager later. Voice
 * input flows from VoiceTouchListener through SearchMessageHandler and the IatUtils recognizer to
 * VoiceSearchCallback, which ends in startSearch. These helpers share package-visible fields such
 * as recording, voicePressed, voiceText and subjectIds. Searches and the ask button go to the
 * drawer's menu listener in tablet mode and to new activities otherwise.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.weishi.common.serverapi.entity.BannerEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetBannerListHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.listener.DrawerCallback;
import com.lanvavik.weishi.student.view.listener.MenuListener;
import com.lanvavik.weishi.student.voice.IatCallback;
import com.lanvavik.weishi.student.voice.IatUtils;
import com.lanvavik.weishi.ui.activity.BaseFragment;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.ui.widget.InputMethodRelativeLayout;
import com.lanvavik.weishi.ui.widget.OnSizeChangedListenner;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchSubFragment extends BaseFragment
	implements ViewPager.OnPageChangeListener, View.OnClickListener,
	OnSizeChangedListenner {

	static final String TAG = "SearchSubFragment";
	// message codes handled by SearchMessageHandler
	static final int MSG_RESUME_RECORD = 1;
	static final int MSG_PREPARE_CANCEL = 2;
	static final int MSG_START_RECORD = 3;
	static final int MSG_FINISH_RECORD = 4;
	static final int MSG_CANCEL_RECORD = 5;
	static final int MSG_CHECK_RECORD_TIMEOUT = 6;

	/**
	 * Set by VoiceSearchCallback.onResult and cleared on each finished recording. The delayed
	 * timeout check reads it to decide whether to cancel.
	 */
	static boolean voiceResultReceived = false;

	ViewPager bannerPager;
	ImageView bannerPlaceholder;
	/**
	 * Banner pages appended by BannerCallback; its size also fixes the number of indicator dots.
	 */
	List bannerViews;
	private int currentPage = 0;
	private LinearLayout indicatorLayout;
	private ImageView[] dotViews; // 圓點图片集合
	private int currentDot; // 当前圆点

	private EditText searchInput;
	Button voiceButtonLeft;

	Button voiceButtonRight;
	private TextView subjectComplexView;
	private TextView subjectMathView;
	private TextView subjectPhysicsView;
	private TextView subjectChemistryView;
	private TextView subjectOtherView;

	BannerEntity[] banners;

	/**
	 * Stays false until onActivityCreated() has looked up every view, and onSizeChanged ignores callbacks before
	 * that.
	 */
	private boolean viewReady;
	private int pageState; // ViewPager 的页面状态 (见ViewPager.SCROLL_STATE_*)
	int lastBannerIndex = 0;

	private View bannerContainer;

	View recordingIndicator;
	View cancelIndicator;
	/**
	 * Recognized text of the current voice session. It is cleared on MSG_START_RECORD, and each
	 * result is appended to it.
	 */
	String voiceText;
	Handler messageHandler;

	private int collapsedHeight = 0;
	private int expandHeight = 0;
	/**
	 * True only during an active voice recording. It gates the banner animation, finish versus
	 * cancel on release, recognizer restarts, and whether a result triggers a search.
	 */
	boolean recording = false;

	/**
	 * Loading dialog shown while recognition finishes, plus its state. If that state reports
	 * cancellation, VoiceSearchCallback ignores results.
	 */
	LoadingDialog speechManager = LoadingDialog.getInstance();
	LoadingState speechDialog = new LoadingState();

	/**
	 * Subject ids sent with a search. It is null for the complex tab, and then no subjects extra
	 * is added.
	 */
	int[] subjectIds;
	String subjectTag;
	private TextView selectedSubjectView;

	private View modernPanel;
	private View legacyPanel;
	private View searchPanel;

	/**
	 * True from ACTION_DOWN on a voice button until release or an outside touch. MSG_START_RECORD
	 * starts recording only while it is still set.
	 */
	boolean voicePressed;

	@Override
	protected String getPageName() {
		// This name also labels the voice loading dialog.
		String tag = "SearchSubFragment";
		return tag;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewReady = false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView");
		return inflater.inflate(R.layout.main_tab_v4_search, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		searchPanel = getView().findViewById(R.id.lly_search_top);
		indicatorLayout = (LinearLayout) getView().findViewById(R.id.lly_dot);

		bannerViews = new ArrayList();
		bannerPager = (ViewPager) getView().findViewById(R.id.vp_banner);
		bannerPager.setOnPageChangeListener(this);
		InputMethodRelativeLayout panel =
			(InputMethodRelativeLayout) getView().findViewById(R.id.rly_window);
		panel.setOnSizeChangedListenner(this);

		ImageButton searchButton = (ImageButton) getView().findViewById(R.id.btn_search);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);

		subjectComplexView = (TextView) getView().findViewById(R.id.btn_subject_complex);
		subjectComplexView.setOnClickListener(this);
		subjectMathView = (TextView) getView().findViewById(R.id.btn_subject_math);
		subjectMathView.setOnClickListener(this);
		subjectPhysicsView = (TextView) getView().findViewById(R.id.btn_subject_physics);
		subjectPhysicsView.setOnClickListener(this);
		subjectChemistryView = (TextView) getView().findViewById(R.id.btn_subject_chemistry);
		subjectChemistryView.setOnClickListener(this);
		subjectOtherView = (TextView) getView().findViewById(R.id.btn_subject_other);
		subjectOtherView.setOnClickListener(this);

		searchInput = (EditText) getView().findViewById(R.id.edt_search);

		bannerPlaceholder = (ImageView) getView().findViewById(R.id.img_banner_placeholder);

		modernPanel = getView().findViewById(R.id.voice_search_view_modern);
		legacyPanel = getView().findViewById(R.id.voice_search_view_old);
		// Runs after both voice panels are looked up, because it sets the visibility of each.
		updateLegacyPanels();

		getView().findViewById(R.id.btn_ask).setOnClickListener(this);

		// Sizes for the banner animation: the height grows in fifths of expandHeight and snaps
		// back to collapsedHeight.
		this.collapsedHeight = getResources().getDimensionPixelSize(R.dimen.banner_height_collapsed);
		this.expandHeight = getResources().getDimensionPixelSize(R.dimen.banner_height_expanded);

		bannerContainer = getView().findViewById(R.id.rly_banner);
		recordingIndicator = getView().findViewById(R.id.lly_recording_1);
		recordingIndicator.setVisibility(View.GONE);

		cancelIndicator = getView().findViewById(R.id.lly_text_voice);
		cancelIndicator.setVisibility(View.GONE);

		voiceButtonLeft = (Button) getView().findViewById(R.id.btn_voice_input_1);
		voiceButtonRight = (Button) getView().findViewById(R.id.btn_voice_input_2);
		// Created before the touch listeners are attached, because every touch posts to it.
		messageHandler = new SearchMessageHandler(this);
		voiceButtonLeft.setOnTouchListener(voiceTouchListener);
		voiceButtonRight.setOnTouchListener(voiceTouchListener);

		IatUtils.init(getActivity());
		// From here on, recognizer events reach VoiceSearchCallback.
		IatUtils.setListener(speechListener);

		// Starts on the complex subject, matching the default null subjectIds.
		highlightSubject(subjectComplexView);
		voicePressed = false;

		loadBanners();
		viewReady = true;
	}


	private void updateLegacyPanels() {
		// API level 9 and later shows the modern voice panel, older levels the legacy one.
		// onSizeChanged calls this again to restore whichever panel applies.
		if (Build.VERSION.SDK_INT >= 9) {
			legacyPanel.setVisibility(View.GONE);
			modernPanel.setVisibility(View.VISIBLE);
		} else {
			legacyPanel.setVisibility(View.VISIBLE);
			modernPanel.setVisibility(View.GONE);
		}
	}


	@Override
	public void onSizeChanged(boolean shown, int width, int height) {
		if (viewReady) {
			// When shown, the search bar and both voice panels are hidden; otherwise the search
			// bar and the panel for this API level return. On phones the parent fragment must be a
			// MainTabsFragment, whose mask is hidden and shown to match.
			if (shown) {
				searchPanel.setVisibility(View.GONE);
				legacyPanel.setVisibility(View.GONE);
				modernPanel.setVisibility(View.GONE);
				if (!App.isTabletMode()) {
					MainTabsFragment frag = (MainTabsFragment) getParentFragment();
					frag.hideMask();
				}
			} else {
				searchPanel.setVisibility(View.VISIBLE);
				updateLegacyPanels();
				if (!App.isTabletMode()) {
					MainTabsFragment frag = (MainTabsFragment) getParentFragment();
					frag.showMask();
				}
			}
		}
	}


	@Override
	public void onPageSelected(int position) {
		// Records the page and moves the dot indicator to it.
		this.currentPage = position;
		selectDot(position);
	}


	@Override
	public void onClick(View v) {
		String searchKey;

		switch (v.getId()) {
		case R.id.btn_search:
			// A null Editable is treated as an empty key, which startSearch rejects with a toast.
			searchKey = (this.searchInput.getText() == null) ? "" : this.searchInput.getText().toString();
			if (startSearch(searchKey, subjectIds)) {
				// The analytics event is sent only when a search actually started, tagged with the
				// chosen subject.
				MobclickAgent.onEvent(getActivity(), "search", subjectTag);
			}
			break;
		case R.id.btn_subject_complex:
			subjectIds = null;
			subjectTag = "complex";
			highlightSubject(subjectComplexView);
			break;
		case R.id.btn_subject_math:
			subjectTag = "mathematics";
			subjectIds = new int[]{ 20, 10, 30 };
			highlightSubject(subjectMathView);
			break;
		case R.id.btn_subject_physics:
			subjectTag = "physics";
			subjectIds = new int[]{ 21, 31 };
			highlightSubject(subjectPhysicsView);
			break;
		case R.id.btn_subject_chemistry:
			subjectTag = "chemistry";
			subjectIds = new int[]{ 22, 32 };
			highlightSubject(subjectChemistryView);
			break;
		case R.id.btn_subject_other:
			subjectTag = "other";
			subjectIds = new int[]{ 23, 33, 25 };
			highlightSubject(subjectOtherView);
			break;
		case R.id.btn_ask:
			// Users without stored user info are sent to login instead.
			if (!App.hasUserInfo()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				MobclickAgent.onEvent(getActivity(), "ask_question");
				if (App.isTabletMode()) {
					// In tablet mode the host activity must implement DrawerCallback. A null menu
					// listener means the tap does nothing.
					DrawerCallback callback = (DrawerCallback) getActivity();
					MenuListener listener = callback.getMenuCallback();
					if (listener != null) {
						listener.showAskQuestion(null);
					}
				} else {
					startActivity(new Intent(getActivity(), AskQuestionActivity.class));
				}
			}
			break;
		default:
			break;
		}
	}


	private void highlightSubject(View v) {
		// The previous choice goes back to no background and the unselected colour before v is
		// highlighted. v must be a TextView.
		if (this.selectedSubjectView != null) {
			this.selectedSubjectView.setBackgroundResource(0);
			this.selectedSubjectView.setTextColor(getResources().getColor(R.color.subject_btn_text_unselected));
		}
		v.setBackgroundResource(R.drawable.button_shape_selected);
		((TextView) v).setTextColor(getResources().getColor(R.color.common_text_white));
		selectedSubjectView = (TextView) v;
	}


	boolean startSearch(String key, int[] subjects) {
		boolean result;
		// An empty or null key shows a toast, returns false and opens nothing. Otherwise tablet
		// mode hands the keywords and optional subjects to the drawer's menu listener in a Bundle,
		// and phones start SearchResultActivity with the same extras. True is returned even when
		// the listener is null.
		if (TextUtils.isEmpty(key)) {
			ToastUtils.show(getActivity(), getString(R.string.error_quick_search));
			result = false;
		} else {
			Logger.debug(TAG, "goto search key:" + key +
				" subjects:" + ((subjects != null) ? subjects.toString() : "null"));
			if (App.isTabletMode()) {
				Bundle bundle = new Bundle();
				bundle.putString("keywords", key);
				if (subjects != null) {
					bundle.putIntArray("subjects", subjects);
				}
				DrawerCallback callback = (DrawerCallback) getActivity();
				MenuListener listener = callback.getMenuCallback();
				if (listener != null) {
					listener.showSearchResult(bundle);
				}
			} else {
				Intent intent = new Intent(getActivity(), SearchResultActivity.class);
				intent.putExtra("keywords", key);
				if (subjects != null) {
					intent.putExtra("subjects", subjects);
				}
				getActivity().startActivity(intent);
			}
			result = true;
		}
		return result;
	}


	protected void loadBanners() {
		GetBannerListHandler handler = new GetBannerListHandler(getActivity(), new BannerCallback(this));
		handler.getBannerList();
	}


	/**
	 * One tick of a repeating banner pulse that runs while recording. Each tick grows the height
	 * by a fifth of expandHeight, and a step that would pass expandHeight snaps it back to
	 * collapsedHeight. For example, with expandHeight 500 and collapsedHeight 200 the height goes
	 * 200, 300, 400, 500, then back to 200, since 600 exceeds 500. Each tick posts expandRunnable
	 * 200 ms later through a new Handler on the calling thread's looper. Once recording is false,
	 * the next tick posts nothing and the pulse stops.
	 */
	void animateBannerHeight() {
		int step;
		if (recording) {
			step = expandHeight / 5;
			ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
			if (params.height + step > expandHeight) {
				params.height = collapsedHeight;
			} else {
				params.height = params.height + step;
			}
			bannerContainer.requestLayout();
			new Handler().postDelayed(expandRunnable, 200);
		}
	}


	/**
	 * Adds one dot per banner view to indicatorLayout and disables all but the first, which
	 * matches page 0. BannerCallback calls it after filling bannerViews.
	 */
	final void buildIndicators() {
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ImageView v;
		dotViews = new ImageView[bannerViews.size()];
		for (int i = 0; i < dotViews.length; i++) {
			v = new ImageView(getActivity());
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setLayoutParams(params);
			v.setImageResource(R.drawable.circle_width_line);
			v.setPadding(2, 2, 2, 2);
			dotViews[i] = v;
			this.dotViews[i].setEnabled(false);
			this.indicatorLayout.addView(v);
		}
		this.currentDot = 0;
		this.dotViews[this.currentDot].setEnabled(true);
	}


	private void selectDot(int index) {
		// Ignores out-of-range indexes and the dot that is already current; otherwise the enabled
		// state moves from the old dot to the new one.
		if (index >= 0 && index <= dotViews.length - 1 && currentDot != index) {
			dotViews[index].setEnabled(true);
			dotViews[currentDot].setEnabled(false);
			currentDot = index;
		}
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		// state has the following values:
		// SCROLL_STATE_IDLE - 0
		// SCROLL_STATE_DRAGGING - 1
		// SCROLL_STATE_SETTLING - 2
		pageState = state;
	}


	/**
	 * These field initializers run when the fragment is constructed, so all three helpers exist
	 * before onActivityCreated attaches them.
	 */
	private Runnable expandRunnable = new HeightRunnable(this);

	private View.OnTouchListener voiceTouchListener = new VoiceTouchListener(this);

	private IatCallback speechListener = new VoiceSearchCallback(this);



	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}
}
