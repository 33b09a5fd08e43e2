/*
 * Hosts the search-result fragment declared in the layout and starts its first search. onCreate
 * reads "keywords" and "subjects" from the launching intent and passes them to the fragment's
 * loadSearchUrl. Back presses go to the fragment first, and the default back runs only when the
 * fragment does not handle them. The back icon finishes the activity.
 */
package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;

public class SearchResultActivity extends BaseFragmentActivity implements View.OnClickListener{

    @Override
    protected String getTAG() {
        return "SearchQuestionActivity";
    }

    @Override
    public void onBackPressed() {
        SearchResultFragment searchResultFragment = fragment;
        // fragment is assigned in onCreate, so this relies on onCreate having run and the layout
        // holding the fragment.
        if (!searchResultFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private SearchResultFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_collection);
        ((TextView)findViewById(R.id.label)).setText(getString(R.string.search_question));
        View backButton = findViewById(R.id.backIcon);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        try {
            // A fragment of another type under this id is logged and the exception rethrown, so
            // the activity never runs with the wrong fragment.
            fragment = (SearchResultFragment) getSupportFragmentManager().findFragmentById(R.id.searchResultFragment);
        } catch (ClassCastException e) {
            Logger.error(getTAG(), "fragment not search result fragment");
            throw new ClassCastException("fragment not search result fragment");
        }
        // Either extra may be absent and come back null. loadSearchUrl leaves out the subject
        // filter when the array is null or empty.
        String keywords = getIntent().getStringExtra("keywords");
        int[] subjectIds = getIntent().getIntArrayExtra("subjects");

        fragment.loadSearchUrl(keywords, subjectIds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                finish();
                break;
        }
    }
}
