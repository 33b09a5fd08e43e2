/*
 * Lists every question in pages fetched through GetAllQuestionHandler, with the fragment itself as
 * the list's refresh listener. onActivityCreated wires the views and starts the first load. Both
 * pull directions end in requestPage, and questionsCallback then fills the adapter, advances page
 * and sets the list's mode. The fields page and loadingMore are shared between the pull handlers
 * and the callback, and loadingMore decides whether a result replaces the rows or extends them.
 * Between onStart and onStop the fragment stays bound to AudioPlayerService and listens for its
 * local broadcasts.
 */
package com.lanvavik.weishi.student.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetAllQuestionHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.service.AudioPlayerBinder;
import com.lanvavik.weishi.service.AudioPlayerService;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.adapter.QuestionListAdapter;
import com.lanvavik.weishi.ui.activity.BaseFragment;
import com.lanvavik.weishi.ui.util.ToastUtils;

/**
 * All questions page: pages of 10 from /question/clist in a pull-to-refresh list. Pull down
 * reloads page 0, pull up appends the next page. Question audio plays through AudioPlayerService,
 * whose "audio_player" broadcasts (message = state, id = row position) update the rows.
 */
public class AllQuestionsFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Sent as the page size of each request, and also the threshold that marks a result as the
     * last page.
     */
    static final int PAGE_SIZE = 10;

    /**
     * Index of the next page to request. Pull-down resets it to 0, and only a non-null result
     * increments it, so a failed pull-up asks for the same page again.
     */
    int page = 0;
    /**
     * Set by the pull handlers just before each request and read by the callback: false clears the
     * adapter first, true appends.
     */
    boolean loadingMore = false;
    QuestionListAdapter adapter;
    PullToRefreshListView listView;
    TextView emptyText;
    View loadingView;

    /**
     * Hands the bound player service to the adapter, and null once the service disconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            adapter.setAudioPlayer(((AudioPlayerBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            adapter.setAudioPlayer(null);
        }
    };

    private BroadcastReceiver audioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("id", -1);
            // Turns the adapter position into a child index by adding header rows and subtracting
            // the first visible position. For example, position 7 with one header and first
            // visible position 5 gives child 3.
            ListView list = listView.getRefreshableView();
            // the row's view when it is on screen, else null
            View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
            // Missing extras arrive as state -1 and progress 0.0, and the row view passed on may
            // be null.
            adapter.updateItem(row, position, intent.getIntExtra("message", -1),
                    intent.getDoubleExtra("progress", 0.0));
        }
    };

    private ServerCallback<QuestionDetailEntity[]> questionsCallback = new ServerCallback<QuestionDetailEntity[]>() {

        @Override
        public void onResult(QuestionDetailEntity[] results, ServerErrorEntity error) {
            // Ends the pull animation and hides the first-load spinner before any check, so both
            // are cleared even when the request fails.
            listView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
            // On a null result the toast shows the server's error message, or the
            // no-more-questions tip when no error came, and neither page nor the rows change.
            if (results == null) {
                Logger.debug("AllQuestionsFragment", "download questions finished, without data");
                ToastUtils.show(getActivity(), (error != null) ? error.msg : getString(R.string.tip_no_more_question));
                return;
            }
            // Old rows are dropped only once new ones have arrived, so a failed refresh keeps the
            // current list.
            if (!loadingMore) {
                adapter.clear();
            }
            // Counts pages received: after a refresh it becomes 1, so the next pull-up asks for
            // page 1.
            page++;
            for (QuestionDetailEntity entity : results) {
                entity.subjectName = App.getSubjectName(entity.subject);
                adapter.addQuestion(entity);
            }
            // a short page is the last one
            listView.setMode(results.length < PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START
                    : PullToRefreshBase.Mode.BOTH);
            // For example, a refresh that returns an empty array clears the adapter, sets
            // pull-down only mode and shows the empty text.
            emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected String getPageName() {
        return "AllQuestionsFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_questions, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (PullToRefreshListView) getView().findViewById(R.id.list_view);
        emptyText = (TextView) getView().findViewById(R.id.empty_text);
        loadingView = getView().findViewById(R.id.progress_bar);
        adapter = new QuestionListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        loadingView.setVisibility(View.VISIBLE);
        // The first load takes the same path as a pull-down, so it also resets page and clears
        // rows.
        onPullDownToRefresh(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop keeps the two calls paired, and the same holds for
        // the receiver.
        getActivity().bindService(new Intent(getActivity(), AudioPlayerService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(audioReceiver,
                new IntentFilter("audio_player"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(audioReceiver);
        getActivity().unbindService(serviceConnection);
        super.onStop();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both are reset before requestPage so that the request asks for page 0 and the callback
        // replaces the rows.
        loadingMore = false;
        page = 0;
        requestPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // page keeps the value the last successful callback left, which is the next unread page.
        loadingMore = true;
        requestPage();
    }

    private void requestPage() {
        // A new handler is made per request and sends the current page with the user's token.
        new GetAllQuestionHandler(getActivity(), questionsCallback).getQuestionList(PAGE_SIZE, page,
                App.getUserInfoOrDefault().token);
    }
}
