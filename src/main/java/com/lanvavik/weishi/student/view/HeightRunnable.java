/*
 * Runs one step of the fragment's banner height animation, which reposts this runnable while
 * recording.
 */
package com.lanvavik.weishi.student.view;

class HeightRunnable implements Runnable {
	final SearchSubFragment owner;


	HeightRunnable(SearchSubFragment f) {
		this.owner = f;
	}


	@Override
	public void run() {
		owner.animateBannerHeight();
	}
}
