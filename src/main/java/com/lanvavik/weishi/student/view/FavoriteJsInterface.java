/*
 * JavaScript bridge that the favorite-question web pages use to read saved favorites from the
 * user's favorite folder. getDataList pages through the activity's mQuestionList, which holds file
 * names. For each valid name it emits the name, a creation time taken from the name, and the file
 * contents read by getDataDetail2. getDataDetail serves the detail page by reading the id that
 * MyFavoriteQuestionActivity.onUrlOpen stored in currentId before it loaded detail.html. Every
 * method returns a string: file text, JSON, or "" when nothing can be read.
 */
package com.lanvavik.weishi.student.view;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteJsInterface {
    private static final String TAG = "MyFavoriteQuestionActivity";

    final MyFavoriteQuestionActivity activity;

    public FavoriteJsInterface(MyFavoriteQuestionActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getDataDetail() {
        return getDataDetail2(activity.currentId);
    }

    @JavascriptInterface
    public String getDataDetail2(String id) {

        String data = "";
        // The id becomes a file name inside the user favorite folder, so only a bare name is
        // accepted here. Any other id yields "", as does a missing file.
        if (!isPlainFileName(id)) {
            return data;
        }
        File file = new File(App.getUserFavoritePath(id));
        if (!file.exists()) {
            return data;
        }

        BufferedReader reader = null;
        try {
            // Lines are appended without separators, so a multi-line file comes back as a single
            // line; any read error falls through to the empty result.
            reader = new BufferedReader(new FileReader(file));
            StringBuilder result = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader
                    .readLine()) {
                result.append(line);
            }
            return result.toString();
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "catch file not found exception");
        } catch (IOException e) {
            Logger.error(TAG, "catch io exception");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return data;
    }

    /**
     * Accepts only a single path component. Empty strings, "." and "..", and anything with '/' or
     * '\\' are rejected, and so is any name that File.getName() would change.
     */
    private static boolean isPlainFileName(String id) {
        if (TextUtils.isEmpty(id) || ".".equals(id) || "..".equals(id)) {
            return false;
        }
        return id.indexOf('/') < 0 && id.indexOf('\\') < 0 && new File(id).getName().equals(id);
    }

    @JavascriptInterface
    public String getDataList(int start, int limit) {

        JSONObject result = new JSONObject();
        // start is a page index, not an item offset. When the page begins past the end, the result
        // still reports totalCount with an empty data array.
        if (activity.mQuestionList.size() == 0 || start * limit > activity.mQuestionList.size()) {
            try {
                result.put("totalCount", activity.mQuestionList.size());
                result.put("data", new JSONArray());
            } catch (JSONException e) {
                Logger.error(TAG, "catch json exception e:" + e.getMessage());
            }
            return result.toString();
        }

        int begin = start * limit;
        // end is the number of items on this page, not an index. Example: with 25 items, limit 10
        // and start 2, begin is 20; 20+10 exceeds 25, so 25−20=5 items (indexes 20–24) are
        // returned. If begin equals the size, the count is 0.
        int end = begin + limit <= activity.mQuestionList.size() ? limit : activity.mQuestionList.size() - start * limit;

        try {
            result.put("totalCount", activity.mQuestionList.size());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < end; i++) {

                String name = (String) activity.mQuestionList.get(begin + i);
                if (TextUtils.isEmpty(name)) {
                    Logger.error(TAG, "split file name error, s is null:");
                    continue;
                }

                // Names must contain exactly one dot. The part after it must be epoch
                // milliseconds; for example "abc.1000" gives split[1]="1000". Other names are
                // logged and skipped, so data can hold fewer entries than the page size.
                String[] split = name.split("\\.");
                if (split.length != 2) {
                    Logger.error(TAG, "split file name error, name:" + name);
                    continue;
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Calendar cal = Calendar.getInstance();
                try {  // exception when format long
                    cal.setTimeInMillis(Long.parseLong(split[1]));
                } catch (Exception e) {
                    Logger.error(TAG, "format time to long error:" + name);
                    continue;
                }
                String date = dateFormat.format(cal.getTime());

                JSONObject object = new JSONObject();
                object.put("questionId", name);
                object.put("created", date);
                // The whole file text is embedded per entry, so a page's JSON grows with the size
                // of each favorite file.
                object.put("data", getDataDetail2(name));
                jsonArray.put(object);
            }
            result.put("data", jsonArray);
        } catch (JSONException e) {
            Logger.error(TAG, "catch json exception e:" + e.getMessage());
        }
        return result.toString();
    }

}
