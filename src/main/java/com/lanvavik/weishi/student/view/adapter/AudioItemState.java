/*
 * Mutable per-question record, one per adapter row: playback state (AUDIO_*), progress percent
 * 0–100, local audio file and download status (FILE_*). The two constant groups reuse the same
 * numbers, so never compare across them.
 */
package com.lanvavik.weishi.student.view.adapter;

import java.io.File;

// 语音状态项
class AudioItemState
{
	public static final int AUDIO_PLAY_ERROR = -1;
	public static final int AUDIO_PLAYING = 0;
	public static final int AUDIO_PAUSED = 1;
	public static final int AUDIO_FINISHED = 2;
	
	public static final int FILE_PRE_DOWNLOAD = 0;
	public static final int FILE_DOWNLOADING = 1;
	public static final int FILE_DONE = 2;

	public int state;
	public int progress;
	public File file;
	public int fileStatus;

	public AudioItemState(int state, int progress)
	{
		this.state = state;
		this.progress = progress;

		this.fileStatus = FILE_PRE_DOWNLOAD;
	}
}
