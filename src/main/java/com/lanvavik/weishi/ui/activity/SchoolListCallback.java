package com.lanvavik.weishi.ui.activity;

import android.view.View;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.SchoolEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles the school list reply. The array is copied into an ArrayList, so the picker gets its own
 * list, detached from the reply.
 */
class SchoolListCallback extends ServerCallback {

	final SelectSchoolActivity activity;

	public SchoolListCallback(SelectSchoolActivity activity, View view, int mode) {
		this.activity = activity;
		this.view = view;
		this.mode = mode;
	}

	@Override
	public void onResult(Object result, ServerErrorEntity err) {
		onSchoolsLoaded((SchoolEntity[]) result, err);
	}

	/**
	 * Receive retrieval result.
	 * 
	 * @param schools
	 *            the retrieved schools, or null on failure
	 * @param err
	 *            error detail
	 */
	public void onSchoolsLoaded(SchoolEntity[] schools, ServerErrorEntity err) {
		// dismiss progress dialog
		activity.dialogHelper.dismiss();

		// disregard the callback if cancelled
		if (activity.dialogState.isCancelled()) {
			// The dialog has already been dismissed, so a cancelled request still closes it.
			return;
		}

		// handle error response
		if (schools == null) {
			ToastUtils.showToast(activity, activity.getString(R.string.select_school_toast_fail_download_data));
			return;
		}

		// handle empty result
		if (schools.length == 0) {
			// An empty list gets a "no data" toast, separate from the failure toast used for null.
			ToastUtils.showToast(activity, activity.getString(R.string.select_school_toast_no_data));
			return;
		}

		// convert data to list
		List<SchoolEntity> data = new ArrayList<SchoolEntity>(
				Arrays.asList(schools));

		// render the view with data
		activity.showPicker(view, mode, data);

	
	}

	private View view;
	private int mode;
}
