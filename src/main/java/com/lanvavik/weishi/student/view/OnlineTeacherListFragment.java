/*
 * Shows online teachers for one school stage (primary, junior or high) in a pull-to-refresh list.
 * Teachers are fetched in pages of 30 through GetTeacherListHandler, and OnlineTeacherListCallback
 * applies the results. gradeStage selects the stage, and updateLevelTabs turns it into levelName,
 * which every list request sends. Pull-down and reloadList restart at page 0, while pull-up sets
 * isLoadingMore and reuses the pageIndex the callback advanced. EventCenter events can change the
 * stage, refresh after a login conflict, or update a teacher's status. A chat tap checks the
 * network and the account balance before opening OnlineBoardActivity.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.IntValue;
import com.lanvavik.weishi.common.model.LoginConflictEvent;
import com.lanvavik.weishi.common.model.TripleInt;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.BalanceEntity;
import com.lanvavik.weishi.common.serverapi.entity.OnlineTeacherEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetAccountBalanceHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetTeacherListHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.NetworkUtils;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.adapter.OnlineTeacherActionListener;
import com.lanvavik.weishi.student.view.adapter.OnlineTeacherAdapter;
import com.lanvavik.weishi.student.view.adapter.TeacherViewHolder;
import com.lanvavik.weishi.ui.activity.BaseFragment;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.util.ToastUtils;

public class OnlineTeacherListFragment extends BaseFragment
        implements OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {


    /**
     * Built in onCreate so it exists before onActivityCreated binds it to the list; the callback
     * clears and fills it.
     */
    OnlineTeacherAdapter adapter;

    PullToRefreshListView listView;
    TextView emptyText;
    View errorView, loadingView;

    /**
     * Zero-based page requested next; reset to 0 on any refresh and incremented by the callback
     * after each non-null result.
     */
    int pageIndex = 0;
    /**
     * Read by the callback: true makes a response append to the list, false makes it replace the
     * list.
     */
    boolean isLoadingMore = false;

    private OnlineTeacherListCallback callback;
    private boolean pendingInit = false;

    /**
     * 1 primary, 2 junior, 3 high; updateLevelTabs treats any value other than 2 or 3 as primary.
     */
    int gradeStage;
    private View juniorLayout, primaryLayout, highLayout;
    private TextView juniorTab, primaryTab, highTab;
    private String levelName;

    @Override
    protected String getPageName() {
        return "OnlineTeacherSubFragment";
    }

    LoadingDialog loadingDialog = LoadingDialog.newInstance();
    /**
     * Shared by all chat taps: it is reset before each balance request, and the balance callback
     * ignores a response once the tracker reports canceled.
     */
    LoadingState requestTracker = new LoadingState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new OnlineTeacherAdapter(getActivity());
        // From here until onDestroy, the onEventMainThread methods below can be invoked by
        // EventCenter.
        EventCenter.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("OnlineTeacherSubFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_online_teacher_list, container, false);
    }

    /**
     * levelName is only set here, and every list request sends it, so this runs before the first
     * request. It also colours the chosen tab orange and the others gray, and shows only that
     * stage's underline layout. Example: gradeStage 3 gives "High", with only highLayout visible.
     */
    private void updateLevelTabs() {
        if (gradeStage == 2) {
            levelName = "Junior";
            juniorTab.setTextColor(getResources().getColor(R.color.color_orange));
            primaryTab.setTextColor(getResources().getColor(R.color.color_gray01));
            highTab.setTextColor(getResources().getColor(R.color.color_gray01));
            juniorLayout.setVisibility(View.VISIBLE);
            primaryLayout.setVisibility(View.GONE);
            highLayout.setVisibility(View.GONE);
        } else if (gradeStage == 3) {
            levelName = "High";
            juniorTab.setTextColor(getResources().getColor(R.color.color_gray01));
            primaryTab.setTextColor(getResources().getColor(R.color.color_gray01));
            highTab.setTextColor(getResources().getColor(R.color.color_orange));
            juniorLayout.setVisibility(View.GONE);
            primaryLayout.setVisibility(View.GONE);
            highLayout.setVisibility(View.VISIBLE);
        } else {
            levelName = "Primary";
            juniorTab.setTextColor(getResources().getColor(R.color.color_gray01));
            primaryTab.setTextColor(getResources().getColor(R.color.color_orange));
            highTab.setTextColor(getResources().getColor(R.color.color_gray01));
            juniorLayout.setVisibility(View.GONE);
            primaryLayout.setVisibility(View.VISIBLE);
            highLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Full reload used when the stage changes: the loading indicator replaces the list, error and
     * empty views, and paging restarts at page 0.
     */
    final void reloadList() {
        updateLevelTabs();
        loadingView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        isLoadingMore = false;
        pageIndex = 0;
        // The page size 30 matches the full-page threshold in OnlineTeacherListCallback, which
        // decides whether pull-up stays enabled.
        new GetTeacherListHandler(getActivity(), callback).getTeacherList(30, pageIndex, App.getUserInfoOrDefault().token, levelName);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isLoadingMore = false;
        pageIndex = 0;
        emptyText.setVisibility(View.GONE);
        new GetTeacherListHandler(getActivity(), callback).getTeacherList(30, pageIndex, App.getUserInfoOrDefault().token, levelName);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isLoadingMore = true;
        new GetTeacherListHandler(getActivity(), callback).getTeacherList(30, pageIndex, App.getUserInfoOrDefault().token, levelName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here rather than in onCreateView, so the refresh methods and the
        // callback work only after this runs.
        listView = (PullToRefreshListView) getView().findViewById(R.id.list_view);
        listView.setOnRefreshListener(this);

        emptyText = (TextView) getView().findViewById(R.id.empty_text);
        errorView = getView().findViewById(R.id.error_text);
        loadingView = getView().findViewById(R.id.progress_bar);
        errorView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        // Retries as a refresh from page 0, with the loading indicator shown
                        // because the list is hidden in the error state.
                        onPullDownToRefresh((PullToRefreshBase) null);
                    }
                }
        );

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter's hide-offline flag is set while dragging or flinging and cleared
                // once scrolling stops; only the idle case notifies the adapter, so the list
                // redraws with the flag cleared.
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        adapter.setHideOffline(false);
                        adapter.notifyDataSetChanged();
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        adapter.setHideOffline(true);
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        adapter.setHideOffline(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        adapter.setListener(new OnlineTeacherActionListener() {
            @Override
            public void onChat(final OnlineTeacherEntity teacher) {
                int networkStatus = NetworkUtils.getNetworkType(getActivity());
                // Only these two network type codes go on to the balance check; any other value
                // shows the no-network hint.
                if (networkStatus != 2000 &&
                        networkStatus != 2001) {
                    ToastUtils.show(getActivity(), getString(R.string.hint_no_network));
                } else {
                    ServerCallback balanceCallback = new ServerCallback() {
                        @Override
                        public void onResponse(Object response, ServerErrorEntity error) {
                            onBalanceLoaded((BalanceEntity) response, error);
                        }

                        public void onBalanceLoaded(BalanceEntity balanceInfo, ServerErrorEntity error) {
                            // The dialog is dismissed for every outcome, including responses that
                            // arrive after a cancel, which then show nothing.
                            loadingDialog.dismiss();
                            if (!requestTracker.isCanceled()) {
                                if (balanceInfo == null) {
                                    if (error != null) {
                                        ToastUtils.show(getActivity(), error.msg);
                                    } else {
                                        ToastUtils.show(getActivity(), OnlineTeacherListFragment.this.getString(R.string.hint_network_error));
                                    }
                                } else {
                                    // Example: a balance of 0.05 shows the no-balance hint, while
                                    // 0.1 or more opens the board activity with the teacher's id
                                    // and avatar URL.
                                    if (balanceInfo.balance < 0.1) {
                                        ToastUtils.show(getActivity(), OnlineTeacherListFragment.this.getString(R.string.hint_no_balance));
                                    } else {
                                        Intent boardIntent = new Intent(getActivity(), OnlineBoardActivity.class);
                                        boardIntent.putExtra("user_id", teacher.userId);
                                        boardIntent.putExtra("user_head_url", teacher.avatar);
                                        OnlineTeacherListFragment.this.startActivity(boardIntent);
                                    }
                                }
                            }
                        }

                    };
                    GetAccountBalanceHandler balanceHandler = new GetAccountBalanceHandler(getActivity(), balanceCallback);

                    // The tracker is reset and the dialog shown before the request is sent, so a
                    // cancel left over from an earlier tap doesn't suppress this response.
                    requestTracker.reset();
                    loadingDialog.show(getActivity().getSupportFragmentManager(), getPageName(), requestTracker);
                    balanceHandler.getAccountBalance(App.getUserInfoOrDefault().token);
                }
            }

            @Override
            public void onProfile(final OnlineTeacherEntity teacher) {
                Intent profileIntent = new Intent(getActivity(), TeacherInfoActivity.class);
                profileIntent.putExtra("teacher_id", teacher.userId);
                startActivity(profileIntent);
            }
        });

        // Created after every view lookup above, since onTeachersLoaded writes to those fields.
        callback = new OnlineTeacherListCallback(this);
        loadingView.setVisibility(View.VISIBLE);

        juniorLayout = getView().findViewById(R.id.junior_line_layout);
        juniorTab = (TextView) getView().findViewById(R.id.junior_layout);
        juniorTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already selected does nothing; otherwise the stage
                // switches and the list reloads from page 0.
                if (gradeStage != 2) {
                    gradeStage = 2;
                    reloadList();
                }
            }
        });
        primaryLayout = getView().findViewById(R.id.primary_line_layout);
        primaryTab = (TextView) getView().findViewById(R.id.primary_layout);
        primaryTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gradeStage != 1) {
                    gradeStage = 1;
                    reloadList();
                }
            }
        });
        highLayout = getView().findViewById(R.id.high_line_layout);
        highTab = (TextView) getView().findViewById(R.id.high_layout);
        highTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gradeStage != 3) {
                    gradeStage = 3;
                    reloadList();
                }
            }
        });

        // grades up to 6 are primary, up to 9 junior, the rest high school
        int classId = App.getUserGradeId();
        // Example: grade id 7 gives stage 2, grade id 12 gives stage 3, and 6 or less, including 0
        // or negatives, gives stage 1.
        if(classId <= 6) {
            gradeStage = 1;
        } else if (classId <= 9) {
            gradeStage = 2;
        } else {
            gradeStage = 3;
        }

        isLoadingMore = false;
        pageIndex = 0;
        // Tabs are set even without user info so the stage shows, but the list is requested only
        // when App reports user info.
        updateLevelTabs();
        if (App.hasUserInfo()) {
            reloadList();
        }
    }

    /**
     * Grade-change event: the event value is mapped to a stage with the same thresholds as
     * onActivityCreated, and the list then reloads if user info exists.
     */
    public void onEventMainThread(IntValue evt) {
        int classId = evt.value;
        if(classId <= 6) {
            gradeStage = 1;
        } else if (classId <= 9) {
            gradeStage = 2;
        } else {
            gradeStage = 3;
        }
        isLoadingMore = false;
        pageIndex = 0;
        updateLevelTabs();
        if (App.hasUserInfo()) {
            reloadList();
        }
    }

    public void onEventMainThread(LoginConflictEvent evt) {
        Logger.debug("OnlineTeacherSubFragment", "receive user login conflict event");
        // A false flag is ignored. A true flag recomputes the stage from the stored grade and
        // refreshes from page 0 without the full-screen loading indicator.
        if (evt.flag) {
            int classId = App.getUserGradeId();
            if(classId <= 6) {
                gradeStage = 1;
            } else if (classId <= 9) {
                gradeStage = 2;
            } else {
                gradeStage = 3;
            }
            updateLevelTabs();
            onPullDownToRefresh((PullToRefreshBase) null);
        }
    }

    public void onEventMainThread(TripleInt evt) {
        // Only passes the three values to the adapter; no notifyDataSetChanged is issued here.
        adapter.updateStatus(evt.first, evt.second, evt.third);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A row tap only toggles the divider in the view holder kept in the row's tag; a row
        // without a holder is logged and left unchanged.
        TeacherViewHolder holder = (TeacherViewHolder) view.getTag();
        if (holder == null) {
            Logger.error("OnlineTeacherSubFragment", "holder in view is null");
        } else {
            if (holder.divider.getVisibility() == View.GONE) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the EventCenter.register call made next to the adapter creation, so the
        // onEventMainThread handlers stop reaching these views.
        EventCenter.unregister(this);
        super.onDestroy();
    }
}
