package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.listener.DrawerCallback;
import com.lanvavik.weishi.student.view.listener.MenuListener;
import com.lanvavik.weishi.ui.activity.BaseFragment;

import java.util.Arrays;

/**
 * Tablet menu: the tab pages as a list beside the content pane, then the phone drawer's entries. A
 * click on a page shows it in the pane through the activity's DrawerCallback; the first page is
 * shown at start. Each page is created once and kept. A drawer entry goes to MainActivity's
 * selectMenuItem, as on a phone.
 */
public class PadMenuFragment extends BaseFragment implements MenuListener,
        AdapterView.OnItemClickListener {

    private String[] titles;
    private final Fragment[] pages = new Fragment[5];

    @Override
    protected String getPageName() {
        return "PadMenuFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titles = getResources().getStringArray(R.array.student_tab_arr);
        String[] entries = getResources().getStringArray(R.array.student_menu_arr);
        String[] items = Arrays.copyOf(titles, titles.length + entries.length);
        System.arraycopy(entries, 0, items, titles.length, entries.length);
        ListView list = new ListView(getActivity());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, items));
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ListView) getView()).setItemChecked(0, true);
        showPage(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < pages.length) {
            showPage(position);
        } else {
            ((MainActivity) getActivity()).selectMenuItem(position - pages.length);
        }
    }

    void showPage(int position) {
        if (pages[position] == null) {
            switch (position) {
            case 0:
                pages[0] = new SearchSubFragment();
                break;
            case 1:
                pages[1] = new OnlineTeacherListFragment();
                break;
            case 2:
                pages[2] = new AllQuestionsFragment();
                break;
            case 3:
                pages[3] = new MyQuestionsFragment();
                break;
            default:
                pages[4] = new AccountSubFragment();
                break;
            }
        }
        ((DrawerCallback) getActivity()).switchContent(titles[position], pages[position]);
    }

    /** Back from any other screen returns to the first page; on the first page it is not used. */
    @Override
    public boolean onBackPressed(Fragment current) {
        if (current == null || current == pages[0]) {
            return false;
        }
        ((ListView) getView()).setItemChecked(0, true);
        showPage(0);
        return true;
    }

    @Override
    public void showAskQuestion(Bundle args) {
        Fragment fragment = new AskQuestionFragment();
        fragment.setArguments(args);
        ((DrawerCallback) getActivity()).switchContent(getString(R.string.title_activity_ask_question), fragment);
    }

    @Override
    public void showSearchResult(Bundle args) {
        Fragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        ((DrawerCallback) getActivity()).switchContent(getString(R.string.search_question), fragment);
    }
}
