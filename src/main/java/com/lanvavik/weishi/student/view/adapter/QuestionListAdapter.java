/*
 * List adapter that shows question rows, each with a questioner avatar, a photo and an optional
 * audio clip. questions and states are parallel lists kept in step by addQuestion and clear, and
 * AudioClickListener and updateItem index both by row position. getView rebuilds every row from
 * these models, so state written while a row is off screen still shows once it is redrawn. Async
 * image callbacks check a tag on the view, so a bitmap is drawn only if the view still shows the
 * question it was loaded for.
 */
package com.lanvavik.weishi.student.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.util.FileCache;
import com.lanvavik.weishi.common.util.ImageCache;
import com.lanvavik.weishi.common.util.ImageTransformer;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.TimeUtils;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.ui.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter
{
	Context context;
	
	// 语音播放器
	AudioPlayerService audioPlayer;
	
	// 全部问题列表
	List questions;
	
	// 问题语音状态
	List states;
	
	/**
	 * LinkedList and ArrayList are used as raw lists; callers get elements back through casts.
	 */
	public QuestionListAdapter(Context context)
	{
		this.context = context;
		questions = new LinkedList();
		states = new ArrayList();
	}
	
	public synchronized void clear()
	{
		questions.clear();
		states.clear();
	}
	
	/**
	 * Records a player event for a row and, if its view is given, redraws it. state is an AUDIO_*
	 * value or 3, which means a progress update where progress is a fraction from 0 to 1.
	 */
	public void updateItem(View itemView, int position, int state, double progress)
	{
		// Out-of-range positions, e.g. after clear, are ignored rather than throwing.
		if ((position > states.size() - 1) || (position < 0))
		{
			return;
		}
		
		int percentage = 0;
		
		if (state != 3)
		{
			((AudioItemState) states.get(position)).state = state;
			
			Logger.debug("AllQuestionListAdapter", "update position:" + position + " to state:" + state);
		}
		else
		{
			percentage = (int) (100.0D * progress);
			
			// Values close to the end are snapped to a full bar: 0.98 gives 98, which is within 3
			// of 100, so it becomes 100; 0.97 gives 97, a gap of 3, and stays 97.
			if (Math.abs(percentage - 100) < 3)
			{
				percentage = 100;
			}
			((AudioItemState) states.get(position)).progress = percentage;

			Logger.debug("AllQuestionListAdapter", "update progress:" + position + " to " + percentage);
		}
		
		// A null view means the row is off screen; the state stored above is enough for getView to
		// draw it later.
		if (itemView == null)
		{
			Logger.debug("AllQuestionListAdapter", "invisibility, do nothing");
			return;
		}

		Logger.debug("AllQuestionListAdapter", "visibility, will update image view");
			
		ViewHolder viewHolder = (ViewHolder) itemView.getTag();
		if (viewHolder == null)
		{
			Logger.debug("AllQuestionListAdapter", "viewHolder is null, do nothing");
			return;
		}
		
		ImageView statusIcon = viewHolder.statusIcon;
		switch (state)
		{
			case AudioItemState.AUDIO_PLAY_ERROR:
				ToastUtils.show(context, context.getString(R.string.service_error));
			
				statusIcon.setImageResource(R.drawable.audio_play);
				((AudioItemState) states.get(position)).progress = 0;
				viewHolder.progressBar.setProgress(0);
				break;
			case AudioItemState.AUDIO_PLAYING:
				statusIcon.setImageResource(R.drawable.audio_pause);
				break;
			case AudioItemState.AUDIO_PAUSED:
				statusIcon.setImageResource(R.drawable.audio_play);
				break;
			// 进度更新
			case 3:
				viewHolder.progressBar.setProgress(percentage);
				break;
			// A finished clip resets its stored progress, so a later redraw shows an empty bar.
			case AudioItemState.AUDIO_FINISHED:
				viewHolder.progressBar.setProgress(0);
				((AudioItemState) states.get(position)).progress = 0;
				Logger.debug("AllQuestionListAdapter", "finished, reset progress:" + position + " to 0");
				
				statusIcon.setImageResource(R.drawable.audio_play);
		}
	}
	
	/**
	 * Adds a question and its audio state together so both lists keep the same indices; null is
	 * skipped.
	 */
	public synchronized void addQuestion(QuestionDetailEntity question)
	{
		if (question != null)
		{
			questions.add(question);
			states.add(new AudioItemState(AudioItemState.AUDIO_FINISHED, 0));
		}
	}
	
	public void setAudioPlayer(AudioPlayerService audioPlayer)
	{
		this.audioPlayer = audioPlayer;
	}
	
	@Override
	public int getCount()
	{
		return questions.size();
	}

	@Override
	public Object getItem(int position)
	{
		return questions.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * There is only one row layout, so any recycled view can be reused for any position.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		AudioClickListener itemListener;
	
		// A recycled row brings its holder and click listener with it; the listener is stored
		// under the status icon's id as a keyed tag.
		if (convertView != null && convertView.getTag() != null)
		{
			holder = (ViewHolder) convertView.getTag();
			itemListener = (AudioClickListener) convertView.getTag(holder.statusIcon.getId());
		}
		else
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_question, null);
			holder = new ViewHolder(this);
			
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.teacher_name);
			holder.subjectView = (TextView) convertView.findViewById(R.id.subject);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.audio_status);
			holder.durationView = (TextView) convertView.findViewById(R.id.audio_length);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.audio_download_progress);
			holder.audioContainer = convertView.findViewById(R.id.audio_container);
			
			itemListener = new AudioClickListener(this);
			
			convertView.setTag(holder);
			
			// Tagging the icon with the holder lets AudioClickListener reach the row's views from
			// the clicked view.
			holder.statusIcon.setTag(holder);
			holder.statusIcon.setOnClickListener(itemListener);
			
			convertView.setTag(holder.statusIcon.getId(), itemListener);
		}
		
		QuestionDetailEntity question = (QuestionDetailEntity) questions.get(position);
		holder.nameView.setText(question.questioner != null ? question.questioner.name : null);   // 设置提问者的名字
		holder.subjectView.setText(question.subjectName);    // 设置科目
		holder.descriptionView.setText(question.description); // 设置问题的发布内容
		holder.durationView.setText(String.valueOf(question.audioLength) + context.getString(R.string.s));
		holder.timeView.setText(TimeUtils.formatRelativeTime(question.created));
		
		// 设置对应控件的点击事件
		holder.statusIcon.setOnClickListener(itemListener);
		holder.photo.setClickable(false);
		holder.progressBar.setMax(100);
		holder.progressBar.setProgress(0);

		// Points the reused listener at this row's position, so clicks act on the question now
		// shown.
		if (itemListener != null)
		{
			itemListener.setPosition(position);
		}

		// Tags the avatar with its question so a late bitmap callback can check the row was not
		// recycled for another question.
		holder.avatar.setTag(R.id.avatar, question);
		// 取得用户的头像
		if ((question.questioner != null) && (question.questioner.avatar != null))
		{
			String path = App.getHeadPath(question.questioner.avatar);
			Logger.debug("AllQuestionListAdapter", "will get bitmap for " + path + " url:" + question.questioner.avatar);
			question.questioner.avatarPath = path;

			// Returns a bitmap at once if one is available, or null; the transformer draws the
			// bitmap only if the avatar still carries this question's tag.
			Bitmap bm = ImageCache.getBitmapWithProcessor(question.questioner.avatar, path, new ImageTransformer()
			{
				@Override
				public Bitmap transform(Bitmap bitmap)
				{
					if (holder.avatar.getTag(R.id.avatar) == question)
					{
						holder.avatar.setImageBitmap(bitmap);
					}
					
					return bitmap;
				}
			});
			
			if (bm != null)
			{
				holder.avatar.setImageBitmap(bm);
			}
			else
			{
				Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar);
				holder.avatar.setImageBitmap(def);
			}
		}
		else
		{
			Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar);
			holder.avatar.setImageBitmap(def);
		}
		
		holder.photo.setTag(R.id.photo, question);
		// 问题图片
		if (question.photo != null)
		{
			// The "_s" suffix names the scaled copy; the photo click handler removes it to open
			// the full image.
			String path = App.getQuestionImagePath(question.photo) + "_s";
			
			Logger.debug("AllQuestionListAdapter", "will get bitmap for " + path + " url:" + question.photo);
			
			question.photoPath = path;
			
			Bitmap bm = ImageCache.getBitmapProcessed(question.photo, path, 0, 60, new ImageTransformer()
			{
				@Override
				public Bitmap transform(Bitmap bitmap)
				{
					if (holder.photo.getTag(R.id.photo) == question)
					{
						holder.photo.setImageBitmap(bitmap);
					}
					
					return bitmap;
				}
			});
			
			// The photo is clickable only when a bitmap is shown; with the placeholder the
			// listener stays set but clicks are turned off.
			if (bm != null)
			{
				holder.photo.setImageBitmap(bm);
				holder.photo.setClickable(true);
				holder.photo.setOnClickListener(itemListener);
			}
			else
			{
				Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo);
				holder.photo.setImageBitmap(def);
				holder.photo.setClickable(false);
				holder.photo.setOnClickListener(itemListener);
			}
		}
		else
		{
			Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo);
			
			holder.photo.setImageBitmap(def);
			holder.photo.setClickable(false);
			holder.photo.setOnClickListener(itemListener);
		}
		
		if (!TextUtils.isEmpty(question.audio))
		{
			Logger.debug("AllQuestionListAdapter", "audio for position:" + position + " is " + question.audio);
			
			holder.audioContainer.setVisibility(View.VISIBLE);
			
			AudioItemState state = (AudioItemState) states.get(position);
			String file = App.getQuestionAudioPath(question.audio);
			
			File check = new File(file);
			// An existing valid cached file marks the audio downloaded whatever the stored status
			// was.
			if (FileCache.isCacheValid(check))
			{
				state.fileStatus = AudioItemState.FILE_DONE;
				state.file = check;
			}
			
			// 文件的状态：未下载，下载中，已下载
			if (state.fileStatus == AudioItemState.FILE_PRE_DOWNLOAD)
			{
				holder.statusIcon.setImageResource(R.drawable.audio_download);
				
				// Sets the target file that AudioClickListener needs before it will start a
				// download.
				state.file = new File(file);
				
				holder.progressBar.setProgress(0);
			}
			else if (state.fileStatus == AudioItemState.FILE_DONE)
			{
				if (state.file != null)
				{
					((QuestionDetailEntity) questions.get(position)).audioPath = state.file.getPath();

					int curState = state.state;
					Logger.debug("AllQuestionListAdapter", "position:" + position + ", file:" + state.file + " exists in sdcard, state:" + curState);
					switch (curState)
					{
						// 出错
						case AudioItemState.AUDIO_PLAY_ERROR:
							holder.statusIcon.setImageResource(R.drawable.audio_play);
							holder.progressBar.setProgress(0);
							break;
						
						// 正在播放
						case AudioItemState.AUDIO_PLAYING:
							holder.statusIcon.setImageResource(R.drawable.audio_pause);
							holder.progressBar.setProgress(state.progress);
							break;
							
						// 暂停
						case AudioItemState.AUDIO_PAUSED:
							holder.statusIcon.setImageResource(R.drawable.audio_play);
							holder.progressBar.setProgress(state.progress);
							break;
							
						// 播放结束
						case AudioItemState.AUDIO_FINISHED:
							holder.statusIcon.setImageResource(R.drawable.audio_play);
							holder.progressBar.setProgress(state.progress);
					}
				}
				else
				{
					Logger.debug("AllQuestionListAdapter", "position:" + position + ", file:" + file + " not exists, will download");
					
					holder.statusIcon.setImageResource(R.drawable.audio_download);
					
					holder.progressBar.setProgress(0);
				}
			}
			else
			{
				holder.statusIcon.setImageResource(R.drawable.audio_download);
				holder.progressBar.setProgress(state.progress);
			}
		}
		else
		{
			Logger.debug("AllQuestionListAdapter", "audio for position:" + position + " get filename null");
			
			holder.audioContainer.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
