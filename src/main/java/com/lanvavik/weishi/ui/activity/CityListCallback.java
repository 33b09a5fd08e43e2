package com.lanvavik.weishi.ui.activity;

import android.view.View;

import com.lanvavik.weishi.cache.CityDao;
import com.lanvavik.weishi.common.exception.DatabaseException;
import com.lanvavik.weishi.common.exception.InvalidDataException;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.CityEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

/**
 * Handles the city list reply: stores every city, then opens the picker for the same view and
 * mode.
 */
class CityListCallback extends ServerCallback {
	
	final SelectSchoolActivity activity;
	
	public CityListCallback(SelectSchoolActivity activity,View view,int mode) {
		this.activity = activity;
		this.view=view;
		this.mode=mode;
	}

	@Override
	public void onResult(Object result, ServerErrorEntity err) {
		// The result is expected to be a CityEntity[] or null; any other type throws
		// ClassCastException.
		onCitiesLoaded((CityEntity[]) result, err);
	}

	/**
	 * Receive retrieval result.
	 * 
	 * @param cities	the retrieved cities, or null on failure
	 * @param err		error detail
	 */
	public void onCitiesLoaded(CityEntity[] cities, ServerErrorEntity err) {
		// dismiss progress dialog
		activity.dialogHelper.dismiss();
		
		// disregard callback if cancelled
		if (activity.dialogState.isCancelled()) {
			// The dialog has already been dismissed, so a cancelled request still closes it.
			return;
		}
		
		// handle error response
		if (cities == null) {
			ToastUtils.showToast(activity, activity.getString(R.string.select_school_toast_fail_download_data));
			return;
		}

		// handle empty result
		if (cities.length == 0) {
			// In mode 3 an empty list is accepted and goes straight to onItemSelected. In other
			// modes it is reported as a download failure.
			if(mode==3){
				activity.onItemSelected(view,mode);
			}else{
			// cities should not be empty
			ToastUtils.showToast(activity, activity.getString(R.string.select_school_toast_fail_download_data));
			}
			return;
		}
		
		// save cities into db
		for (CityEntity city : cities) {
			// Each city is saved on its own. A failed insert is logged and skipped, the rest are
			// still saved, and the picker then opens with null data.
			try {
				CityDao.getInstance(activity).saveCity(city);
				Logger.debug("SelectSchoolActivity",
						"insert city data into db, city:" + city.name);
			} catch (DatabaseException e) {
				Logger.error("SelectSchoolActivity",
						"catch error when insert into db, e:" + e.getMessage());
			} catch (InvalidDataException e) {
				Logger.error("SelectSchoolActivity",
						"catch error when insert into db, e:" + e.getMessage());
			}
		}

		// Show picker with correct data 
		activity.showPicker(view, mode, null);
	}
	
	/**
	 * Passed back unchanged to the activity.
	 */
	private View view;
	private int mode;
}
