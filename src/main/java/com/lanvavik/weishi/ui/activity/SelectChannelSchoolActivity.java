/*
 * Lets the user choose a school through three cascading dropdowns (province, city, school) and
 * returns the school id to the caller. onCreate requests all schools from the server. The callback
 * groups them into channelMap and preselects province and city from the app's location when those
 * occur in the data. Each row opens a DropdownPopup built from the current level of channelMap.
 * One shared GradeSelectListener receives every choice and tells the levels apart by the number 1,
 * 2 or 3 passed as context. Complete returns RESULT_OK with "school_id" only when a school id was
 * parsed.
 */
package com.lanvavik.weishi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvavik.weishi.BaseApp;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ChannelSchoolEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetChannelSchoolHandler;
import com.lanvavik.weishi.common.util.LocationInfo;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;
import com.lanvavik.weishi.ui.widget.DropdownPopup;
import com.lanvavik.weishi.ui.widget.GradeSelectListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SelectChannelSchoolActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Maps each province name to a map of city name to a list of "schoolName::id" strings; only
     * the server callback fills it, so the dropdowns stay empty until it returns.
     */
    Map channelMap = new HashMap();
    DropdownPopup popup;
    GradeSelectListener pickerCallback;
    TextView proView, cityView, schoolView;
    String selectedPro, selectedCity;
    /**
     * Id of the chosen school, or -1 when none is chosen or its id failed to parse.
     */
    int schoolId;

    LoadingDialog loadingHelper = LoadingDialog.newInstance();
    private LoadingState progressDialog = new LoadingState();

    @Override
    protected String getTAG() {
        return "SelectChannelSchoolActivity";
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_back) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        } else if(view.getId() == R.id.btn_bar_complete) {
            // The result is sent back on the launching intent itself, with "school_id" added.
            if(schoolId >= 0) {
                setResult(RESULT_OK,
                        this.getIntent().putExtra("school_id", schoolId));
            } else {
                setResult(RESULT_CANCELED, getIntent());
            }

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel_school);

        TextView titleTextView = (TextView) findViewById(
                R.id.title_text);
        titleTextView.setText(getString(R.string.title_select_channel_school));

        View backButton = findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        TextView button = (TextView) findViewById(
                R.id.btn_bar_complete);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
        button.setText(getString(R.string.button_complete));

        View proLayout = findViewById(R.id.ll_in_pro);
        View cityLayout = findViewById(R.id.ll_in_city);
        View schoolLayout = findViewById(R.id.ll_in_school);

        proView = (TextView) findViewById(R.id.tv_in_pro);
        cityView = (TextView) findViewById(R.id.tv_in_city);
        schoolView = (TextView) findViewById(R.id.tv_in_school);

        // Dropdown entries are "label::value" strings; the listener splits them so the popup shows
        // the name and passes on the id.
        pickerCallback = new GradeSelectListener() {
            @Override
            public String getLabel(String text) {
                // For example, "Central High::42" gives the label "Central High", and an entry
                // without "::" is its own label.
                return text.split("::")[0];
            }

            @Override
            public String getValue(String text) {
                String[] items = text.split("::");
                // For example, "Central High::42" gives "42", and an entry without "::" gives an
                // empty value.
                return items.length > 1 ? items[1] : "";
            }

            @Override
            public void onSelected(String text, String id, Object context) {
                // The context is the level number given to the popup: 1 for province, 2 for city,
                // and anything else for school.
                if(((Integer)context) == 1) {
                    selectedPro = text;
                    proView.setText(text);
                } else if(((Integer)context) == 2) {
                    selectedCity = text;
                    cityView.setText(text);
                } else {
                    try {
                        // For "42", schoolId becomes 42. An empty or non-numeric value fails to
                        // parse and resets it to -1, which the complete button treats as no
                        // choice.
                        schoolId = Integer.parseInt(id);
                    } catch(Exception e) {
                        schoolId = -1;
                        Logger.errorWithException(getTAG(), "parse school id error", e);
                    }
                    schoolView.setText(text);
                }
            }
        };

        proLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // A new province makes the lower levels invalid, so city and school are cleared
                // before the province list opens.
                selectedCity = "";
                cityView.setText("");
                schoolId = -1;
                schoolView.setText("");

                List pros = new LinkedList();
                // Provinces are listed in HashMap key order, not sorted.
                for(Iterator it = channelMap.keySet().iterator(); it.hasNext(); ) {
                    pros.add(it.next());
                }
                popup = new
                        DropdownPopup(SelectChannelSchoolActivity.this,
                        pros, view.getMeasuredWidth(), pickerCallback, 1);
                popup.show(view);
            }

        });

        cityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Does nothing until a province is chosen. Only the school is cleared here;
                // selectedCity keeps its value until another city is picked.
                if (!TextUtils.isEmpty(selectedPro)) {
                    List cities = new LinkedList();

                    Map map = (Map) channelMap.get(selectedPro);
                    if(map != null) {
                        for(Iterator it = map.keySet().iterator(); it.hasNext(); ) {
                            cities.add(it.next());
                        }
                    }

                    schoolId = -1;
                    schoolView.setText("");

                    popup = new
                            DropdownPopup(SelectChannelSchoolActivity.this,
                            cities, view.getMeasuredWidth(), pickerCallback, 2);
                    popup.show(view);
                }
            }

        });

        schoolLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The school list needs both levels; if the lookup throws, the empty list made
                // above is shown instead.
                if (!TextUtils.isEmpty(selectedPro) && !TextUtils.isEmpty(selectedCity)) {
                    List schools = new LinkedList();
                    try {
                        schools = (List) ((Map)channelMap.
                                get(selectedPro)).get(selectedCity);
                    } catch(Exception e) {
                        Logger.errorWithException(getTAG(), "get city error", e);
                    }

                    popup = new
                            DropdownPopup(SelectChannelSchoolActivity.this,
                            schools, view.getMeasuredWidth(), pickerCallback, 3);
                    popup.show(view);
                }
            }

        });


        GetChannelSchoolHandler handler = new GetChannelSchoolHandler(
                this, new ServerCallback() {

                    @Override
                    public void onResult(Object o, ServerErrorEntity error) {
                        onSchoolsLoaded((ChannelSchoolEntity[])o, error);
                    }

                    protected void onSchoolsLoaded(ChannelSchoolEntity[] entities, ServerErrorEntity error) {
                        // Hidden first, so the dialog closes on success and on failure alike.
                        loadingHelper.hideLoading();
                        if (entities != null && entities.length > 0) {
                            // group schools as province -> city -> "name::id"
                            for (ChannelSchoolEntity e : entities) {
                                String pro = e.proName;
                                // Province and city containers are created the first time they
                                // appear, so entities that share a province and a city end up in
                                // one list.
                                Map cityMap = (Map) channelMap.get(pro);
                                if (cityMap == null) {
                                    cityMap = new HashMap();
                                    channelMap.put(pro, cityMap);
                                }
                                String city = e.cityName;
                                List schools = (List) cityMap.get(city);
                                if (schools == null) {
                                    schools = new LinkedList();
                                    cityMap.put(city, schools);
                                }

                                schools.add(e.schoolName + "::" + e.id);
                            }

                            LocationInfo location = BaseApp
                                    .getAppState();
                            // Preselects the app's current province, and its city only if that
                            // province contains it. The school is never preselected, so schoolId
                            // stays -1 until the user picks one.
                            if (location != null && channelMap.containsKey(location.province)) {
                                selectedPro = location.province;
                                proView.setText(selectedPro);

                                if (((Map) channelMap.get(location.province))
                                        .containsKey(location.city)) {
                                    selectedCity = location.city;
                                    cityView.setText(selectedCity);
                                }
                            }
                        } else if(error != null && !TextUtils.isEmpty(error.msg)) {
                            // Shows the server's own error message when there is one, and a
                            // generic failure text otherwise.
                            ToastUtils.show(SelectChannelSchoolActivity.this, error.msg);
                        } else {
                            ToastUtils.show(SelectChannelSchoolActivity.this,
                                    getString(R.string.api_get_channel_school_fail));
                        }
                    }
                });

        // The loading dialog is shown before the request goes out and is hidden in the callback.
        progressDialog.prepare();
        loadingHelper.showLoading(this
                        .getSupportFragmentManager(), getTAG(),
                progressDialog);

        handler.getChannelSchools((String)null, (String)null);


        // An int field starts at 0, which the complete button would accept as a valid id, so it is
        // set to -1 until a school is picked.
        schoolId = -1;
    }

}
