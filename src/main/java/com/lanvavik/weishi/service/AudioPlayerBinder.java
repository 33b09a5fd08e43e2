/*
 * Local binder that hands bound clients in the same process the AudioPlayerService instance.
 */
package com.lanvavik.weishi.service;

import android.os.Binder;

public class AudioPlayerBinder extends Binder {
	final AudioPlayerService service;

	public AudioPlayerBinder(AudioPlayerService service) {
		this.service = service;
	}

	public AudioPlayerService getService() {
		return service;
	}
}
