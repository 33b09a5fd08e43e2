/*
 * Lets a student compose a question: pick a subject on a wheel, attach a required cropped picture
 * through CropImageActivity, optionally record a voice clip by long-pressing, then send. Sending
 * runs through submitQuestion as a chain. It uploads the image, then the audio, then posts the
 * question, and each successful upload calls submitQuestion again, which picks the next stage from
 * the imageUploaded and audioUploaded flags. Clip playback goes through the bound
 * AudioPlayerService, whose state comes back as local "audio_player" broadcasts that drive the
 * play icon and the playing flag. The binding and the receiver are paired in onStart and onStop,
 * and the picture, clip path, clip length and upload flags survive recreation through
 * onSaveInstanceState.
 */
package com.lanvavik.weishi.student.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.common.serverapi.entity.BalanceEntity;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.handler.GetAccountBalanceHandler;
import com.lanvavik.weishi.common.serverapi.handler.SendQuestionHandler;
import com.lanvavik.weishi.common.model.QuestionCache;
import com.lanvavik.weishi.common.model.QuestionHolder;
import com.lanvavik.weishi.common.task.TransferListener;
import com.lanvavik.weishi.common.task.UploadTask;
import com.lanvavik.weishi.common.util.AudioRecorder;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.TimeUtils;
import com.lanvavik.weishi.service.AudioPlayerBinder;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.widget.spinnerwheel.AbstractWheel;
import com.lanvavik.weishi.student.view.widget.spinnerwheel.OnWheelChangedListener;
import com.lanvavik.weishi.student.view.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.activity.BaseFragment;
import com.lanvavik.weishi.ui.activity.CropImageActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * One click listener serves the helper tip, the picture, the send button and the playback buttons,
 * told apart by view id in onClick.
 */
public class AskQuestionFragment extends BaseFragment implements
		View.OnClickListener {
	private EditText contentEdit;
	/**
	 * Mirrors the player state reported by the broadcast receiver; the play button uses it to
	 * choose between starting and stopping playback.
	 */
	boolean playing;
	private ImageView tipImage;
	private View recordButton;
	private View recordingIndicator;
	private View volumeBar;
	private View playbackLayout;
	private TextView recordHint;
	private TextView durationText;
	ImageView playIcon;
	View sendButton;
	/**
	 * Set true by the long-press handler before recording starts, and cleared by uiHandler after
	 * the recording ends; while false, updateVolumeBar does nothing and stops rescheduling itself.
	 */
	boolean recording = false;
	private long recordStartTime;
	private ImageView picImage;
	LoadingDialog loadingDialog = LoadingDialog.getInstance();
	LoadingState loadingState = new LoadingState();

	/**
	 * Pixel bounds for the animated volume bar, read from dimension resources in
	 * onActivityCreated; both stay 0 until then.
	 */
	private int minHeight = 0;

	private int maxHeight = 0;
	private Uri picUri;// 剪切后图片路径
	private Bitmap picBitmap;// 题目图片显示的bitmap

	private File audioFile;
	private int audioLength;
	/**
	 * Upload flags: true means there is nothing left to upload for that media. The send click sets
	 * the image flag false and the audio flag to whether no clip file exists, and submitQuestion
	 * checks image first, then audio.
	 */
	String uploadedImageUrl;
	String uploadedAudioUrl;
	boolean imageUploaded = false;
	boolean audioUploaded = false;

	private UserInfoEntity userInfo;
	String selectedSubject;
	AudioPlayerService audioService;

	/**
	 * audioService is null until the binding connects, so the playback click handlers and
	 * onDestroyView check for null before using it.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = ((AudioPlayerBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService.stopPlayback();
			audioService = null;
		}
	};

	/**
	 * 重置录制内容
	 */
	private void resetAudio() {
		// Returns the recording area to its initial state and deletes the clip file. audioUploaded
		// is set false here, but the send click recomputes it from whether audioFile is null, so a
		// deleted clip is never uploaded.
		recordButton.setVisibility(View.VISIBLE);
		playbackLayout.setVisibility(View.GONE);
		if (audioFile != null) {
			audioFile.delete();
			audioFile = null;
		}
		audioLength = 0;
		uploadedAudioUrl = null;
		audioUploaded = false;
	}

	private BroadcastReceiver audioReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1 and falls to the default branch. 0 shows the stop icon and
			// marks playback running; 1, 2 and any other value show the play icon and clear the
			// flag; 3 changes nothing.
			int message = intent.getIntExtra("message", -1);
			Logger.debug("AskQuestionFragment", "Got message: " + message);
			switch (message) {
			case 0:
				playIcon.setImageResource(R.drawable.audio_stop);
				playing = true;
				break;
			case 1:
			case 2:
				playIcon.setImageResource(R.drawable.audio_play);
				playing = false;
				break;
			case 3:
				break;
			default:
				playIcon.setImageResource(R.drawable.audio_play);
				playing = false;
				break;
			}
		}
	};

	/**
	 * 开始录制
	 */
	final void beginRecording() {

		// Requires recording to be true already, as the long-press handler sets it, because
		// updateVolumeBar returns at once otherwise and the bar animation never starts.
		MobclickAgent.onEvent(getActivity(), "question_audio", "create", 1);

		recordingIndicator.setVisibility(View.VISIBLE);
		recordHint.setText(R.string.ask_speak_tip_1);

		// Every take reuses the one temp.audio path, and any earlier content is deleted first, so
		// a new recording replaces the previous one.
		if (audioFile == null) {
			String path = App.getQuestionAudioDir() + "/temp.audio";
			audioFile = new File(path);
		}
		if (audioFile.exists()) {
			audioFile.delete();
		}

		AudioRecorder.startRecording(audioFile.getAbsolutePath());
		recordStartTime = System.currentTimeMillis();

		updateVolumeBar();
	}

	/**
	 * Message 1 is sent 500 ms after the finger leaves the record button. It finishes the
	 * recording and then clears the recording flag, which ends the volume-bar loop. The same
	 * handler also runs volumeRunnable.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finishRecording();
				recording = false;
				break;
			}
		};
	};

	private Runnable volumeRunnable = new Runnable() {

		@Override
		public void run() {
			updateVolumeBar();
		}
	};

	/**
	 * 结束录制
	 */
	final void finishRecording() {
		AudioRecorder.stopRecording();

		long recordStopTime = System.currentTimeMillis();

		recordingIndicator.setVisibility(View.GONE);
		recordHint.setText(R.string.long_push_tip);
		recordButton.setVisibility(View.GONE);
		playbackLayout.setVisibility(View.VISIBLE);
		// Length is whole seconds, truncated: 2,900 ms gives 2. The span also includes the 500 ms
		// release delay, because stopRecording only runs when the delayed message arrives.
		audioLength = (int) ((recordStopTime - recordStartTime) / 1000);
		String duration = TimeUtils.formatDuration(audioLength);
		durationText.setText(duration);
	}

	final void updateVolumeBar() {
		if (!recording) {
			return;
		}
		// Grows the bar by one fifth of maxHeight every 200 ms and wraps to minHeight once the
		// next step would pass the maximum. With min 20 and max 100, the step is 20: heights go
		// 20, 40, 60, 80, 100, then 100 + 20 > 100 wraps back to 20.
		int step = maxHeight / 5;
		ViewGroup.LayoutParams layoutParams = volumeBar.getLayoutParams();
		if (layoutParams.height + step > maxHeight) {
			layoutParams.height = minHeight;
		} else {
			layoutParams.height = layoutParams.height + step;
		}
		volumeBar.requestLayout();

		uiHandler.postDelayed(volumeRunnable, 200);
	}

	private void clearImage() {
		// Deletes the previously cropped file and recycles its bitmap. The image flag is left
		// true, so nothing is pending until a new crop result sets it false.
		if (picUri != null) {
			File oldFile = new File(picUri.getPath());
			oldFile.delete();
			picUri = null;
		}
		uploadedImageUrl = null;
		imageUploaded = true;
		picImage.setImageResource(0);
		if (picBitmap != null) {
			try {
				picBitmap.recycle();
				picBitmap = null;
			} catch (Exception e) {
				Logger.errorWithException("AskQuestionFragment",
						"recycle image view bitmap error", e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug("AskQuestionFragment", "onCreateView");
		return inflater.inflate(R.layout.fragment_ask_question, container,
				false);
	}

	@Override
	protected String getPageName() {
		return "AskQuestionFragment";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("AskQuestionFragment", "onActivityResult");

		// A cancelled picker or cropper returns silently, while any other non-OK code shows an
		// error toast. Only request 10, the crop started from onClick, is handled.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		if (resultCode != Activity.RESULT_OK) {
			ToastUtils.show(getActivity(), getString(R.string.pick_pic_error));
			Logger.error("AskQuestionFragment", "pick or take picture error, e:"
					+ requestCode + ":" + resultCode);
			return;
		}

		switch (requestCode) {
		case 10: // 裁剪后
			// The cropped file's path comes back as the result data URI. It is decoded for display
			// and marked as pending upload; a missing or empty path only shows a toast.
			picUri = data.getData();
			if (picUri != null && !TextUtils.isEmpty(picUri.getPath())) {
				Logger.debug("AskQuestionFragment", "image uri:"
						+ picUri.getPath());
				picBitmap = BitmapFactory.decodeFile(picUri.getPath());
				picImage.setImageBitmap(picBitmap);
				imageUploaded = false;
			} else {
				ToastUtils.show(getActivity(), getString(R.string.crop_failed));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = App.getUserInfo();
		// Both flags start true, so before the user attaches anything, submitQuestion has nothing
		// to upload.
		imageUploaded = true;
		audioUploaded = true;
		App.requestDeviceUpdate();
		// 检查账号余额
		new GetAccountBalanceHandler(getActivity(), new ServerCallback() {

			@Override
			public void onResult(Object result, ServerErrorEntity errorInfo) {
				onBalanceLoaded((BalanceEntity) result, errorInfo);
			}

			void onBalanceLoaded(BalanceEntity result,
					ServerErrorEntity errorInfo) {
				// A failed balance query only shows a toast and leaves sending enabled. A balance
				// under 0.1 disables the send button instead.
				if (result == null) { // 加载失败
					if (errorInfo != null) { // 有错误信息
						ToastUtils.show(getActivity(), errorInfo.msg);
					} else { // 无错误信息
						ToastUtils.show(getActivity(),
								getString(R.string.server_error));
					}
				} else {
					// 判断余额
					if (result.balance < 0.1) {
						ToastUtils.show(getActivity(), getString(R.string.account_not_enough_ask_tip));
						sendButton.setClickable(false);
					}
				}
			}
		}).getAccountBalance(App.getUserInfoOrDefault().token);
	}

	/**
	 * 提交题目
	 */
	void submitQuestion() {
		// Each call performs one stage and returns. A cancelled loading dialog ends the chain and
		// re-enables sending; otherwise the first pending upload runs, and only when both flags
		// are true is the question posted.
		if (loadingState.isCancelled()) {
			sendButton.setClickable(true);
			ToastUtils.show(getActivity(), getString(R.string.cancel));
		} else if (!imageUploaded) {// 先提交图片
			loadingState.reset();
			loadingDialog.show(getActivity().getSupportFragmentManager(),
					getPageName(), loadingState);

			// picUri is non-null here because the send click refuses to start without a picture.
			File file = new File(picUri.getPath());

			UploadTask uploadTask = new UploadTask(new TransferListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String resultUrl) {
					// A null URL counts as failure and ends the chain. On success the flag and URL
					// are stored and submitQuestion is re-entered to continue with the audio or
					// the question.
					sendButton.setClickable(true);
					if (resultUrl == null) {
						loadingDialog.dismiss();
						ToastUtils.show(getActivity(),
								getString(R.string.upload_image_error));
					} else {
						imageUploaded = true;
						uploadedImageUrl = resultUrl;
						submitQuestion();
					}
				}

				@Override
				public void onFailure() {
					// On failure the flag stays false, so the next send press retries this upload.
					App.requestDeviceUpdate();
					sendButton.setClickable(true);
					loadingDialog.dismiss();
					ToastUtils.show(getActivity(),
							getString(R.string.upload_image_error));
				}
			});

			uploadTask.execute(App.getToken("weishiimage"), Integer.valueOf(1), file);
		} else if (!audioUploaded) { // 提交音频
			loadingState.reset();
			loadingDialog.show(getActivity().getSupportFragmentManager(),
					getPageName(), loadingState);
			UploadTask uploadTask = new UploadTask(new TransferListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String resultUrl) {
					sendButton.setClickable(true);
					if (resultUrl == null) {
						loadingDialog.dismiss();
						ToastUtils.show(getActivity(),
								getString(R.string.upload_audio_error));
					} else {
						audioUploaded = true;
						uploadedAudioUrl = resultUrl;
						submitQuestion();
					}
				}

				@Override
				public void onFailure() {
					App.requestDeviceUpdate();
					sendButton.setClickable(true);
					loadingDialog.dismiss();
					ToastUtils.show(getActivity(),
							getString(R.string.upload_audio_error));
				}
			});

			uploadTask.execute(App
					.getToken("weishiaudio"), Integer.valueOf(2), audioFile);

		} else { // 提交问题
			loadingState.reset();
			loadingDialog.show(getActivity().getSupportFragmentManager(),
					getPageName(), loadingState);
			SendQuestionHandler questionTask = new SendQuestionHandler(
					getActivity(), new ServerCallback() {

						@Override
						public void onResult(Object result,
								ServerErrorEntity errorInfo) {
							onQuestionSent((QuestionDetailEntity) result,
									errorInfo);
						}

						void onQuestionSent(QuestionDetailEntity result,
								ServerErrorEntity errorInfo) {
							// The button is re-enabled and the dialog closed before the cancel
							// check, so a result that arrives after the user cancelled is simply
							// dropped.
							sendButton.setClickable(true);
							loadingDialog.dismiss();
							if (loadingState.isCancelled()) {
								return;
							}
							// 提交结果处理
							if (result != null) {

								ToastUtils.showSuccess(getActivity(),
										getString(R.string.ask_done_tip));

								// 确认并缓存单个问题信息
								QuestionHolder holder = new QuestionHolder();
								holder.question = result;
								holder.question.subjectName = App
										.getSubjectName(holder.question.subject);
								QuestionCache.cacheQuestion(holder);
                				Intent intent=new Intent(getActivity(), MainActivity.class);
								startActivity(intent);
							} else {
								if (errorInfo != null) {
									ToastUtils.show(getActivity(),
											errorInfo.msg);
								} else {
									ToastUtils.show(getActivity(),
											getString(R.string.send_fail));
								}
							}
						}
					});

			
			String subjectId = App.getSubjectId(selectedSubject);
			// Empty text is sent as an empty string. audioLength is sent even when no clip exists,
			// in which case it is 0 after a reset.
			String content = (contentEdit.getText() == null) ? "" : contentEdit.getText().toString();
			questionTask.sendQuestion(subjectId, uploadedImageUrl,
					uploadedAudioUrl, Integer.valueOf(audioLength), null, content, 0, userInfo.token);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		picImage = (ImageView) getView().findViewById(R.id.image_pic);
		picImage.setOnClickListener(this);
		// 问题描述
		contentEdit = (EditText) getView().findViewById(R.id.edit_ask_content);
		playing = false;
		tipImage = (ImageView) getView().findViewById(R.id.ask_title_tip);
		tipImage.setOnClickListener(this);
		// isask 记录提问助手是否已被关闭过
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// "isask" becomes true once the user taps the helper image away, which keeps it hidden on
		// later visits; the title button can still show it.
		boolean tip = preferences.getBoolean("isask", false);
		if (tip) {
			tipImage.setVisibility(View.GONE);
		} else {
			tipImage.setVisibility(View.VISIBLE);
		}
		Button titleTip = (Button) getView()
				.findViewById(R.id.button_ask_title_tip);
		titleTip.setOnClickListener(this);

		// 播放区域
		recordingIndicator = getView().findViewById(
				R.id.ask_recording_indicator);
		recordHint = (TextView) getView().findViewById(R.id.ask_record_hint);
		recordButton = getView().findViewById(R.id.ask_record_btn);
		recordButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The flag must be set before beginRecording, or the volume loop would not start.
				recording = true;
				beginRecording();
				return false;
			}
		});
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (recording) {
						// 松开后延迟结束录音
						uiHandler.sendEmptyMessageDelayed(1, 500);
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own long-press
				// detection still receives the touch stream.
				return false;
			}
		});

		minHeight = getResources().getDimensionPixelSize(
				R.dimen.min_volume_bar_height);
		maxHeight = getResources().getDimensionPixelSize(
				R.dimen.max_volume_bar_height);
		volumeBar = getView().findViewById(R.id.recording_audio_bar);

		playbackLayout = getView().findViewById(R.id.playback_layout);
		durationText = (TextView) getView().findViewById(
				R.id.playback_duration_text);
		View playAudioBtn = getView().findViewById(R.id.playback_play_btn);
		View deleteAudioBtn = getView().findViewById(R.id.playback_delete_btn);
		playAudioBtn.setOnClickListener(this);
		deleteAudioBtn.setOnClickListener(this);
		playIcon = (ImageView) getView().findViewById(R.id.spic);
		// 提交按钮
		sendButton = getView().findViewById(R.id.btn_ask_question);
		sendButton.setOnClickListener(this);

		// 初始化科目选择控件
		final String[] subjectNames = App.getSubjectNames();
		AbstractWheel subjectSelect = (AbstractWheel) getView().findViewById(
				R.id.subject_select);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				getActivity(), subjectNames);
		adapter.setItemResource(R.layout.spinner_item);
		adapter.setItemTextResource(R.id.text);
		subjectSelect.setViewAdapter(adapter);

		// The first subject is preselected, so getSubjectNames must return at least one entry or
		// this index fails.
		selectedSubject = subjectNames[0];
		subjectSelect.setCurrentItem(0);
		subjectSelect.addChangeListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				Logger.debug("AskQuestionFragment",
						"subject select changed, o:" + oldValue + " n:"
								+ newValue);
				if (newValue >= 0 && newValue <= subjectNames.length) {
					selectedSubject = subjectNames[newValue];
				}
			}
		});

		// 曾经的数据重现
		if (savedInstanceState != null) {
			picUri = savedInstanceState.getParcelable("crop_image");
			if (picUri != null && !TextUtils.isEmpty(picUri.getPath())) {
				Bitmap bitmap = BitmapFactory.decodeFile(picUri.getPath());
				picImage.setImageBitmap(bitmap);
				imageUploaded = false;
			} else {
				imageUploaded = savedInstanceState.getBoolean("uploadImage");
			}
			audioUploaded = savedInstanceState.getBoolean("uploadAudio");
			String audioPath = savedInstanceState.getString("audioFile");
			if (!TextUtils.isEmpty(audioPath)) {
				audioFile = new File(audioPath);
			}
			audioLength = savedInstanceState.getInt("audioLen", 0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binding and receiver registration here are undone in onStop, so audioService and the
		// broadcasts are only live while the fragment is started.
		Intent intent = new Intent(getActivity(), AudioPlayerService.class);
		getActivity().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				audioReceiver, new IntentFilter("audio_player"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.debug("AskQuestionFragment", "onSaveInstanceState");
		outState.putParcelable("crop_image", picUri);
		outState.putBoolean("uploadImage", imageUploaded);
		outState.putBoolean("uploadAudio", audioUploaded);
		outState.putString("audioFile",
				(audioFile == null) ? null : audioFile.getPath());
		outState.putInt("audioLen", audioLength);
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				audioReceiver);
		getActivity().unbindService(serviceConnection);
		super.onStop();
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ask_title_tip:// 助手出现
			MobclickAgent.onEvent(getActivity(), "create_question_help", 1);
			tipImage.setVisibility(View.VISIBLE);
			break;
		case R.id.ask_title_tip:// 助手消失
			tipImage.setVisibility(View.GONE);
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isask", true);
			editor.commit();
			break;
		case R.id.image_pic:// 添加图片
			MobclickAgent.onEvent(getActivity(), "create_question_pic", 1);
			// The previous picture is removed before cropping, and the crop target is always
			// temp_crop in the question image directory.
			clearImage();
			Uri mCutUri = Uri.fromFile(new File(App.getQuestionImageDir()
					+ "temp_crop"));// 剪切后图片路径
			Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
			cropIntent.putExtra("pic_path", mCutUri.getPath());
			startActivityForResult(cropIntent, 10);
			break;
		case R.id.btn_ask_question:// 提交问题检查
			// A subject and a picture are both required; the clip is optional and only uploaded
			// when audioFile exists.
			if (TextUtils.isEmpty(selectedSubject)) {
				ToastUtils.show(getActivity(),
						getString(R.string.subject_require));
				return;
			}
			if (picUri == null) {
				ToastUtils.show(getActivity(),
						getString(R.string.pic_require));
				return;
			}
			String subjectId = App.getSubjectId(selectedSubject);
			
			MobclickAgent.onEvent(getActivity(), "send_question",subjectId, 1);
			
			 // Forcing the image flag false re-uploads the picture on every send, even if an
			 // earlier attempt already stored its URL.
			 imageUploaded = false;
			 audioUploaded = (audioFile == null);
			loadingState.reset();
			submitQuestion();
			// Sending stays disabled until an upload or send callback, or the cancel branch,
			// re-enables it.
			sendButton.setClickable(false);
			break;
		case R.id.playback_delete_btn:
			MobclickAgent.onEvent(getActivity(), "question_audio", "delete", 1);
			// Playback is stopped before resetAudio deletes the file it may be reading.
			if (audioService != null) {
				audioService.stopPlayback();
			}
			resetAudio();
			break;
		case R.id.playback_play_btn:
			MobclickAgent.onEvent(getActivity(), "question_audio", "play", 1);
			// Does nothing until the service is connected. Otherwise it toggles by the
			// broadcast-driven playing flag.
			if (audioService == null) {
				break;
			}
			if (!playing) {
				audioService.play(audioFile, 0.0, 100000);
			} else {
				audioService.stopPlayback();
			}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Stops playback when the views go away, because the service binding itself lasts until
		// onStop.
		if (audioService != null) {
			audioService.stopPlayback();
		}
		super.onDestroyView();
	}

}
