/*
 * Handles clicks on a question row's photo and audio status icon. A photo click opens the
 * full-size image. An audio click either starts a download or drives playback through the
 * adapter's audioPlayer, and it reads and writes the row's AudioItemState in adapter.states. One
 * listener lives with each row view and is reused when the row is recycled, so getView must call
 * setPosition before any click is handled.
 */
package com.lanvavik.weishi.student.view.adapter;

import android.content.Intent;
import android.view.View;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.task.DownloadHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.ImageDetailActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.io.File;

class AudioClickListener implements View.OnClickListener
{
	/**
	 * Index into adapter.questions and adapter.states; it is reset by getView each time the
	 * recycled row is bound.
	 */
	int position;
	final QuestionListAdapter adapter;
	
	AudioClickListener(QuestionListAdapter adapt)
	{
		adapter = adapt;
	}
	
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	@Override
	public void onClick(View v)
	{
		Logger.debug("AllQuestionListAdapter", "audio at " + position + " is clicked");
		
		// Without a bound player neither playback nor the retry path can work, so a click only
		// shows an error toast.
		if (adapter.audioPlayer == null)
		{
			ToastUtils.show(adapter.context, adapter.context.getString(R.string.service_error));
			return;
		}
		
		// The adapter's lists are raw, so the entries are cast here; both lists are filled in step
		// by addQuestion, so the same index picks the matching question and state.
		final QuestionDetailEntity question = (QuestionDetailEntity) adapter.questions.get(position);
		final AudioItemState audioState = (AudioItemState) adapter.states.get(position);
		// For the status icon the tag is the row's ViewHolder, set in getView; the download
		// callbacks use it to reach the progress bar and icon.
		final ViewHolder tag = (ViewHolder) v.getTag();
		
		switch (v.getId())
		{
			// 图片点击
			case R.id.photo:
				Intent startImageDetail = new Intent(adapter.context, ImageDetailActivity.class);
				String path = question.photoPath;
				// getView stores the scaled copy's path with an "_s" suffix; removing it gives the
				// full image path, e.g. ".../q1_s" becomes ".../q1".
				if ((path != null) && (path.endsWith("_s")))
				{
					path = path.substring(0, path.length() - 2);
				}
				
				startImageDetail.putExtra("picpath", path);
				startImageDetail.putExtra("picurl", question.photo);
				adapter.context.startActivity(startImageDetail);
				
				break;
			
			// 语音
			case R.id.audio_status:
				// A download starts only from the pre-download status with a target file set by
				// getView. Clicks while FILE_DOWNLOADING fall to the else branch and return at the
				// FILE_DONE check, so a second download is not started.
				if ((audioState.fileStatus == AudioItemState.FILE_PRE_DOWNLOAD) && (audioState.file != null))
				{
					// 正在下载
					audioState.fileStatus = AudioItemState.FILE_DOWNLOADING;
					
					new DownloadHandler(adapter.context, new ServerCallback<File>()
					{
						@Override
						public void onProgress(int completed, int total)
						{
							// Converts the byte counts to a percentage, e.g. 512 of 2048 gives 25.
							audioState.progress = (completed * 100 / total);
							
							// Only while the row still shows this question.
							if ((tag != null) && (tag.progressBar != null) && (adapter.states.indexOf(audioState) == position))
							{
								tag.progressBar.setProgress(audioState.progress);
							}
						}
						
						@Override
						public void onDownloaded(File file, ServerErrorEntity resp)
						{
							// A non-null response means failure; the status goes back to
							// pre-download so the next click tries again.
							if (resp != null)
							{
								// 下载失败，恢复为待下载状态
								audioState.fileStatus = AudioItemState.FILE_PRE_DOWNLOAD;
								audioState.progress = 0;
								if ((tag != null) && (tag.progressBar != null) && (adapter.states.indexOf(audioState) == position))
								{
									tag.progressBar.setProgress(audioState.progress);
								}
								ToastUtils.show(adapter.context, adapter.context.getString(R.string.service_error));
								return;
							}
							
							// 下载文件成功，并触发播放
							audioState.fileStatus = AudioItemState.FILE_DONE;
							audioState.progress = 0;
							// indexOf finds the state's current index, so a row that was recycled
							// or a list that was cleared no longer matches the captured position.
							if (adapter.states.indexOf(audioState) != position)
							{
								// The row now shows another question: getView draws this one from
								// its state, and a click here would act on the other question.
								return;
							}
							tag.progressBar.setProgress(audioState.progress);
							
							if ((tag != null) && (tag.statusIcon != null))
							{
								tag.statusIcon.setImageResource(R.drawable.audio_play);
								// Re-enters onClick with fileStatus FILE_DONE; for the initial
								// AUDIO_FINISHED state this starts playback from the beginning.
								v.performClick();
							}
						}
					}, audioState.file).downloadFile(question.audio, 2);
				}
				else
				{
					if ((audioState.fileStatus != AudioItemState.FILE_DONE) || (audioState.file == null))
					{
						return;
					}

					// 语音的状态
					switch (audioState.state)
					{
						// The file is cleared and the status reset, so no download starts on this
						// click; getView sets a new target file when it redraws the row, and the
						// next click downloads it.
						case AudioItemState.AUDIO_PLAY_ERROR:
							// 重新下载文件
							audioState.file = null;
							audioState.fileStatus = AudioItemState.FILE_PRE_DOWNLOAD;
							audioState.state = AudioItemState.AUDIO_FINISHED;
							audioState.progress = 0;
							
							break;
						case AudioItemState.AUDIO_PLAYING:
							adapter.audioPlayer.pausePlayback(position);
							break;
						case AudioItemState.AUDIO_PAUSED:
							// Stored progress is a percent, while the player takes a fraction,
							// e.g. 40 becomes 0.4.
							double progress = audioState.progress / 100.0D;
							adapter.audioPlayer.play(audioState.file, progress, position);
							break;
						case AudioItemState.AUDIO_FINISHED:
							adapter.audioPlayer.play(audioState.file, 0.0D, position);
							audioState.progress = 0;
					}
				}
				break;
		}
	}
}
