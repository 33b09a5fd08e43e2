/*
 * Cascading picker for province, city, area and school that returns the chosen ids and names to
 * its caller. Each row opens a DropdownPopup of "name::id" strings. A pick sets that level and
 * clears every level below it. Province, city and area lists come from CityDao's local store, and
 * are downloaded through GetChildCityListHandler when that store is empty. Schools are requested
 * from GetSchoolListHandler for the chosen area and schoolType. With a location available,
 * onCreate prefills the first three levels through CitySearchHandler. The complete button writes
 * ids and names into the launching intent with RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.lanvavik.weishi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.cache.CityDao;
import com.lanvavik.weishi.common.exception.DatabaseException;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.CityEntity;
import com.lanvavik.weishi.common.serverapi.entity.CitySearchEntity;
import com.lanvavik.weishi.common.serverapi.entity.SchoolEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.CitySearchHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetChildCityListHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetSchoolListHandler;
import com.lanvavik.weishi.common.util.LocationInfo;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.ui.widget.DropdownPopup;
import com.lanvavik.weishi.ui.widget.GradeSelectListener;
import com.thirdparty.core.BuiltObject;
import com.thirdparty.core.ObjectBuilder;

import java.util.LinkedList;
import java.util.List;

/**
 *
 * 设置省，市，区，學校选择框的数据
 *
 */
public class SelectSchoolActivity extends BaseFragmentActivity implements
		OnClickListener {

    @Override
    protected String getTAG() {
        return "SelectSchoolActivity";
    }

	private View proLayout;
	private View cityLayout;
	private View areaLayout;
	private View schoolLayout;

	/**
	 * Displayed names per level; onClick checks them together with the ids before opening a lower
	 * level.
	 */
	TextView proText;
	TextView cityText;
	TextView areaText;
	TextView schoolText;

	/**
	 * Sent with the school list request; an empty or missing extra falls back to "HighSchool".
	 */
	private String schoolType;

	private BuiltObject builtObject;

	/**
	 * Most recent popup, kept so onDestroy can dismiss it.
	 */
	private DropdownPopup popupWindow;
	/**
	 * Shared by every popup: getLabel and getValue split "name::id", so "East::12" gives label
	 * "East" and value "12".
	 */
	private GradeSelectListener pickerListener;

	/**
	 * -1 means the level is unset; provinceId is -100 after onItemSelected shifts the levels down.
	 */
	int provinceId = -1;
	int cityId = -1;
	int areaId = -1;
	int schoolId = -1;


	/**
	 * One dialog reused for locating and for every download.
	 */
	LoadingDialog dialogHelper = LoadingDialog.newInstance();

	/**
	 * Reset before each show; the location callback checks it to drop results that arrive after
	 * the user cancelled.
	 */
	LoadingState dialogState = new LoadingState();

	@Override
	public void onBackPressed() {
		// Returns the launching intent with RESULT_CANCELED.
		setResult(RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		} else if (id == R.id.btn_bar_complete) {
			// A school must be picked first; schoolId stays -1 until then.
			if (schoolId < 0) {
				ToastUtils.show(this,
						getString(R.string.select_school_toast_data_error));
				return;
			}
			// -100 marks the shifted case, reported as province 0 with an empty name.
			if (provinceId == -100) {
				getIntent().putExtra("provinceId", 0);
				getIntent().putExtra("provinceName", "");
			} else {
				getIntent().putExtra("provinceId", provinceId);
				getIntent().putExtra(
						"provinceName",
						proText.getText() == null ? "" : proText.getText()
								.toString());
			}
			getIntent().putExtra("cityId", cityId);
			getIntent().putExtra("areaId", areaId);
			getIntent().putExtra("schoolId", schoolId);
			getIntent().putExtra(
					"cityName",
					cityText.getText() == null ? "" : cityText.getText()
							.toString());
			getIntent().putExtra(
					"areaName",
					areaText.getText() == null ? "" : areaText.getText()
							.toString());
			getIntent().putExtra(
					"schoolName",
					schoolText.getText() == null ? "" : schoolText.getText()
							.toString());
			setResult(RESULT_OK, getIntent());
			finish();
		} else if (id == R.id.ll_in_pro) {
			showPicker(v, 1, null);
		} else if (id == R.id.ll_in_city) {
			// Each lower level needs a parent id above 0 and a non-empty parent name, so levels
			// are opened top-down.
			if (provinceId <= 0
					|| TextUtils.isEmpty(proText.getText() == null ? ""
							: proText.getText().toString())) {
				ToastUtils.show(this,
						getString(R.string.select_school_toast_plselect_pro));
				return;
			}
			showPicker(v, 2, null);
		} else if (id == R.id.ll_in_area) {
			if (cityId <= 0
					|| TextUtils.isEmpty(cityText.getText() == null ? ""
							: cityText.getText().toString())) {
				ToastUtils.show(this,
						getString(R.string.select_school_toast_plselect_city));
				return;
			}
			showPicker(v, 3, null);

		} else if (id == R.id.ll_in_school) {
			if (areaId <= 0
					|| TextUtils.isEmpty(areaText.getText() == null ? ""
							: areaText.getText().toString())) {
				ToastUtils.show(this,
						getString(R.string.select_school_toast_plselect_area));
				return;
			}
			showPicker(v, 4, null);
		}
	}

    /**
     * A parent of 0 or less loads the root list of provinces, and otherwise the children of
     * parent. A DatabaseException shows a toast and returns null, which showPicker treats like an
     * empty list and answers with a download.
     */
    private List loadItems(int parent) {
        List result = null;
        try {
            if (parent <= 0) {
                result = CityDao.getInstance(this).getRootCities();
            } else {
                result = CityDao.getInstance(this).getChildCities(parent);
            }
        } catch (DatabaseException e) {
            ToastUtils.show(this, "read data error");
        }
        return result;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		((TextView) findViewById(R.id.title_text))
				.setText(getString(R.string.title_select_school));

		schoolType = getIntent().getStringExtra("schoolType");
		if (TextUtils.isEmpty(schoolType))
			schoolType = "HighSchool";

		builtObject = new ObjectBuilder().build();

		View back = findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView complete = (TextView) findViewById(R.id.btn_bar_complete);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(this);
		complete.setText(getString(R.string.button_complete));

		proLayout = findViewById(R.id.ll_in_pro);
		proText = (TextView) findViewById(R.id.tv_in_pro);

		cityLayout = findViewById(R.id.ll_in_city);
		cityText = (TextView) findViewById(R.id.tv_in_city);

		areaLayout = findViewById(R.id.ll_in_area);
		areaText = (TextView) findViewById(R.id.tv_in_area);

		schoolLayout = findViewById(R.id.ll_in_school);
		schoolText = (TextView) findViewById(R.id.tv_in_school);

		proLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);

		// The type passed to DropdownPopup comes back here as the level number.
		pickerListener = new GradeSelectListener() {

			@Override
			public String getValue(String item) {
				return item.split("::")[1];
			}

			@Override
			public String getLabel(String item) {
				return item.split("::")[0];
			}

			@Override
			public void onSelected(String label, String value, Object type) {
				// Picking level n resets every level below n to -1 and empty text; picking a
				// school clears nothing.
				switch ((Integer) type) {
				case 1:
					proText.setText(label);
					provinceId = Integer.parseInt(value);
					cityText.setText("");
					cityId = -1;
					areaText.setText("");
					areaId = -1;
					schoolText.setText("");
					schoolId = -1;
					break;
				case 2:
					cityText.setText(label);
					cityId = Integer.parseInt(value);
					areaText.setText("");
					areaId = -1;
					schoolText.setText("");
					schoolId = -1;
					break;

				case 3:
					areaText.setText(label);
					areaId = Integer.parseInt(value);
					schoolText.setText("");
					schoolId = -1;
					break;

				case 4:
					schoolText.setText(label);
					schoolId = Integer.parseInt(value);

					break;
				}
			}
		};

		// Location prefill, when a fix came: only levels whose found id is above 0 are filled,
		// and the school is never prefilled. Without a fix the user picks every level by hand.
		LocationInfo info = BaseApp.getAppState();

		// Built in every case but used only when a location is available.
		final CitySearchHandler handler = new CitySearchHandler(this,
				new ServerCallback() {

					@Override
                    public void onResult(Object result, ServerErrorEntity error) {
                        onCityFound((CitySearchEntity) result, error);
                    }

                    public void onCityFound(CitySearchEntity entity,
                            ServerErrorEntity error) {
						dialogHelper.dismiss();
						// A cancelled locating dialog or a null entity leaves all fields as they
						// were.
						if (dialogState.isCancelled())
							return;
						if (entity == null) {
							return;
						}
						// Each level is filled only if its id is above 0, and lower levels are not
						// cleared.
						if (entity.province != null && entity.province.id > 0) {
							proText.setText(entity.province.name);
							provinceId = entity.province.id;
						}

						if (entity.city != null && entity.city.id > 0) {
							cityText.setText(entity.city.name);
							cityId = entity.city.id;
						}

						if (entity.area != null && entity.area.id > 0) {
							areaText.setText(entity.area.name);
							areaId = entity.area.id;
						}
					}
				});

		if (info != null) {
			dialogState.reset();
			dialogHelper.show(getSupportFragmentManager(), getTAG(),
					getString(R.string.select_school_dialog_locating),
					dialogState);
			// Queries with the location's province, city and district; the callback above fills in
			// the rows.
			handler.findCity(info.province, info.city, info.district);
		}
	}

	/**
	 * Only level 3 is handled. The chosen province and city move down one level and the school
	 * picker opens on the next row. Example: province 10 "P" and city 20 "C" become area 20 "C",
	 * city 10 "P" and provinceId -100, and complete then returns provinceId 0, cityId 10 and
	 * areaId 20.
	 */
	final void onItemSelected(View v, int type) {
		View next;
		switch (type) {
		case 3:
			// The school row is found through the view's nextFocusDownId; if it is missing, an
			// error toast is shown and the activity finishes.
			next = findViewById(v.getNextFocusDownId());
			if (next == null) {
                ToastUtils.show(this, getString(R.string.api_error_unknow));
				finish();
				return;
			}
			// 将已选的省、市下移一级，再选择学校
			areaText.setText(cityText.getText());
			areaId = cityId;
			cityText.setText(proText.getText());
			cityId = provinceId;
			provinceId = -100;
			showPicker(next, 4, null);
			break;
		// Any other level shows an error toast and finishes.
		default:
			ToastUtils.show(this, getString(R.string.api_error_unknow));
			finish();
		}
	}

	final void showPicker(final View v, final int type,
			List<SchoolEntity> schools) {

		// Entries are built as "name::id" so pickerListener can split them back.
		List<String> values = new LinkedList<String>();

		List<CityEntity> items = null;
		if (type == 1) {
			items = loadItems(0);
			// If the store has no provinces, a dialog is shown (no message) and a download for
			// parent 0 starts; no popup opens on this path.
			if (items == null || items.size() == 0) {
				dialogState.reset();
				dialogHelper.show(getSupportFragmentManager(),
                        getTAG(), dialogState);
				new GetChildCityListHandler(SelectSchoolActivity.this,
						new CityListCallback(this, v, type))
						.getCitiesByParent(0);
				Logger.debug("SelectSchoolActivity",
						"province data not exists, will download");
				return;
			}
			for (CityEntity item : items) {
				values.add(item.name + "::" + item.id);
			}
		} else if (type == 2) {
			// Cities are the children of provinceId.
			items = loadItems(provinceId);
			if (items == null || items.size() == 0) {
				dialogState.reset();
				dialogHelper.show(getSupportFragmentManager(),
                        getTAG(), dialogState);
				new GetChildCityListHandler(SelectSchoolActivity.this,
						new CityListCallback(this, v, type))
						.getCitiesByParent(provinceId);
				Logger.debug(
						"SelectSchoolActivity",
						"city data for " + provinceId
								+ " not exists, will download");
				return;
			}
			for (CityEntity item : items) {
				values.add(item.name + "::" + item.id);
			}

		} else if (type == 3) {
			// Areas are the children of cityId, downloaded when the store has none.
			items = loadItems(cityId);
			if (items == null || items.size() == 0) {
				dialogState.reset();
				dialogHelper.show(getSupportFragmentManager(),
                        getTAG(), dialogState);
				new GetChildCityListHandler(SelectSchoolActivity.this,
						new CityListCallback(this, v, type))
						.getCitiesByParent(cityId);
				return;
			}
			for (CityEntity item : items) {
				values.add(item.name + "::" + item.id);
			}
		} else if (type == 4) {
			// Clicks pass null, so a click on the school row always requests the list from the
			// server.
			if (schools == null || schools.size() == 0) {
				dialogState.reset();
				dialogHelper.show(getSupportFragmentManager(),
                        getTAG(), dialogState);
				new GetSchoolListHandler(SelectSchoolActivity.this,
						new SchoolListCallback(this, v, type))
						.requestSchoolList(areaId, schoolType);
				Logger.debug("SelectSchoolActivity",
						"school data not exists, will download for " + areaId);
				return;
			}
			for (SchoolEntity item : schools) {
				values.add(item.name + "::" + item.id);
			}
		}

		// The popup is as wide as the clicked row, and type travels with it to onSelected.
		popupWindow = new DropdownPopup(SelectSchoolActivity.this,
				values,
                v.getMeasuredWidth(),
                pickerListener, type);

		popupWindow.show(v);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the popup here keeps it from outliving the activity's window.
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		super.onDestroy();
	}
}
