/*
 * Supplies tab page fragments by position. Each of the five page types is created on its first
 * request and cached, and that same instance is returned afterwards. The page count comes from the
 * owner's tabs array, while getItem handles positions 0 to 4.
 */
package com.lanvavik.weishi.student.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.ui.activity.BaseFragment;

/**
 * Adapter for main tab pager in main tab view
 * Caches the created fragments
 *
 */
public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public MainPagerAdapter(MainTabsFragment owner, FragmentManager fm) {
        super(fm);
        this.owner = owner;
        this.fragmentManager = fm;
    }

    /**
     * Each cache field stays null until getItem first asks for its position, then holds that one
     * instance for the adapter's lifetime.
     */
    private AccountSubFragment myAccountFragment;
    private AllQuestionsFragment allQuestionsFragment;
    private OnlineTeacherListFragment onlineTeacherFragment;
    private SearchSubFragment mainPageFragment;
    private MyQuestionsFragment myQuestionsFragment;
    private FragmentManager fragmentManager;


    /**
     * FragmentPagerAdapter calls getItem when it needs a fragment for a position; thanks to the
     * cache fields, repeated calls for the same position return the same object instead of a new
     * one.
     */
    @Override
    public Fragment getItem(int position) {
        Logger.debug("MainFragment", "get item for " + position);
        BaseFragment item = null;
        switch (position) {
            case 0:
                if (mainPageFragment == null) {
                    Logger.debug("MainFragment", "create MainPageSubFragment");
                    mainPageFragment = new SearchSubFragment();
                }
                item = mainPageFragment;
                Logger.debug("MainFragment", "return MainPageSubFragment");
                break;
            case 1:    // online teacher list
                if (onlineTeacherFragment == null) {
                    Logger.debug("MainFragment", "create OnlineTeacherSubFragment");
                    onlineTeacherFragment = new OnlineTeacherListFragment();
                }
                item = onlineTeacherFragment;
                Logger.debug("MainFragment", "return OnlineTeacherSubFragment");
                break;
            case 2:    // all questions
                if (allQuestionsFragment == null) {
                    Logger.debug("MainFragment", "create AllQuestionsSubFragment");
                    allQuestionsFragment = new AllQuestionsFragment();
                }
                item = allQuestionsFragment;
                Logger.debug("MainFragment", "return AllQuestionsSubFragment");
                break;
            case 3:    // my questions
                if (myQuestionsFragment == null) {
                    Logger.debug("MainFragment", "create MyQuestionsSubFragment");
                    myQuestionsFragment = new MyQuestionsFragment();
                }
                item = myQuestionsFragment;
                Logger.debug("MainFragment", "return MyQuestionsSubFragment");
                break;

            case 4:    // my account
                if (myAccountFragment == null) {
                    Logger.debug("MainFragment", "create MyAccountSubFragment");
                    myAccountFragment = new AccountSubFragment();
                }
                item = myAccountFragment;
                Logger.debug("MainFragment", "return MyAccountSubFragment");
                break;
            // Any position outside 0 to 4 leaves item null, so null is returned for it.
            default:
                break;
        }
        return item;
    }

    /**
     * The count is the length of owner.tabs; for example, five tabs give positions 0 to 4,
     * matching the cases in getItem.
     */
    @Override
    public int getCount() {
        return owner.tabs.length;
    }

    final MainTabsFragment owner;
}
