/*
 * Shows the current user's own questions in a pull-to-refresh list, loaded in pages of 10 through
 * GetMyQuestionListHandler, with QuestionListCallback filling the QuestionAdapter and switching
 * the loading, retry and empty views. QuestionActionHandler routes row actions back here to view
 * an answer, evaluate a question or open it. Viewing an answer chains a balance check and then a
 * question-detail fetch, both sharing progressDialog and loadingState. EventCenter events received
 * between onCreateView and onDestroyView insert new questions, update rows through claimQuestion,
 * reload after a login conflict and update answerer presence.
 */
package com.lanvavik.weishi.student.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvavik.weishi.common.model.EventCenter;
import com.lanvavik.weishi.common.model.LoginConflictEvent;
import com.lanvavik.weishi.common.model.QuestionHolder;
import com.lanvavik.weishi.common.model.TextHolder;
import com.lanvavik.weishi.common.model.TripleInt;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetAccountBalanceHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetMyQuestionListHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetQuestionDetailHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.common.util.NetworkUtils;
import com.lanvavik.weishi.student.App;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.student.view.adapter.QuestionAdapter;
import com.lanvavik.weishi.student.view.adapter.QuestionItemHolder;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;
import com.lanvavik.weishi.ui.dialog.LoadingState;
import com.lanvavik.weishi.ui.activity.BaseFragment;
import com.lanvavik.weishi.ui.activity.CheckQuestionActivity;
import com.lanvavik.weishi.ui.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * My questions page
 */
public class MyQuestionsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * A null question does nothing; otherwise CheckQuestionActivity opens keyed by questionId.
     */
    void openCheckQuestion(QuestionDetailEntity q) {
        if (q != null) {
            Intent intent = new Intent(getActivity(), CheckQuestionActivity.class);
            intent.putExtra("question_id", q.questionId);
            startActivity(intent);
        }
    }

    /**
     * Request code 201 is matched in onActivityResult, which marks the row at selectedPosition, so
     * selectedPosition must be set before this call, as QuestionActionHandler.onItemClick does.
     */
    void openEvaluate(QuestionDetailEntity q) {
        Intent data = new Intent(getActivity(), EvaluateActivity.class);
        // An evalType of 1 adds the can_not_eval flag; any other value sends only the question id.
        if (q.evalType == 1)
            data.putExtra("can_not_eval", true);
        data.putExtra("question_id", q.questionId);
        startActivityForResult(data, 201);
    }

    void viewAnswer(QuestionDetailEntity q) {
        // Only network types 2000 and 2001 from NetworkUtils let the request proceed; any other
        // value shows the no-network toast.
        int netType = NetworkUtils.getNetworkType(getActivity());
        if (netType != 2000 && netType != 2001) {
            ToastUtils.show(getActivity(), getString(R.string.tip_no_network));
        } else {
            // check balance, then download answer
            GetQuestionDetailHandler detailHandler =
                    new GetQuestionDetailHandler(getActivity(), new ViewAnswerCallback(this, q));
            // The detail handler is wrapped inside the balance callback, so the answer is fetched
            // only after BalanceCheckCallback accepts the balance.
            GetAccountBalanceHandler accountHandler =
                    new GetAccountBalanceHandler(getActivity(),
                            new BalanceCheckCallback(this, detailHandler, q));
            // open progress dialog
            loadingState.startLoading();
            // Loading state and dialog start before the balance request so the callback can
            // dismiss them when the result returns.
            progressDialog.show(getActivity().getSupportFragmentManager(),
                    getPageName());
            accountHandler.getAccountBalance(App.getUserInfoOrDefault().token);
        }
    }

    /**
     * Created in onActivityCreated and shared by every list request, so refresh requests depend on
     * onActivityCreated having run first.
     */
    private QuestionListCallback questionListCallback;

    // request parameters
    int page = 0;

    // my questions list
    QuestionAdapter adapter;
    PullToRefreshListView listView;

    int selectedPosition = -1;  // updated in QuestionActionListener.onItemClick

    // tell if the list view is loading more questions
    boolean loadingMore = false;

    // progress dialog shown while checking balance and loading the answer
    LoadingDialog progressDialog = LoadingDialog.getInstance();
    /**
     * Checked by BalanceCheckCallback and ViewAnswerCallback before they act on a result.
     */
    LoadingState loadingState = new LoadingState();

    // loading, retry & empty views
    View loadingView;
    View retryView;
    TextView emptyText;

    /**
     * Create view from layout file and register for events
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Logger.debug("MyQuestionsSubFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_my_questions, container, false);
        // Registration starts delivery to the onEventMainThread handlers below.
        EventCenter.register(this);
        return view;
    }


    /* (non-Javadoc)
     * @see com.lanvavik.weishi.ui.activity.BaseFragment#getPageName()
     */
    @Override
    protected String getPageName() {
        // Also used as the tag when progressDialog is shown in viewAnswer and
        // BalanceCheckCallback.
        return "MyQuestionsSubFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled evaluation, leaves the list
        // unchanged.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 201: {
                    // mark item evaluated
                    adapter.markEvaluated(selectedPosition);
                    adapter.notifyDataSetChanged();
                }
                    break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("MyQuestionsSubFragment", "onCreate");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to the first page and marks this as a refresh, so QuestionListCallback clears the
        // adapter before adding results.
        loadingMore = false;
        page = 0;
        emptyText.setVisibility(View.GONE);

        // 10 is the page size that QuestionListCallback compares the result count against to
        // decide whether pull-up stays enabled.
        GetMyQuestionListHandler handler = new GetMyQuestionListHandler(getActivity(), questionListCallback);
        handler.requestMyQuestionList(10, page, App.getUserInfoOrDefault().token);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // page keeps the value last advanced by QuestionListCallback, so this requests the next
        // page and the results are appended instead of replacing the list.
        loadingMore = true;
        GetMyQuestionListHandler handler = new GetMyQuestionListHandler(getActivity(), questionListCallback);
        handler.requestMyQuestionList(10, page, App.getUserInfoOrDefault().token);
    }

    /**
     * Set up UI such as adapter and listeners
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView returns the layout only after onCreateView has
        // run.
        listView = (PullToRefreshListView) getView().findViewById(R.id.my_questions_list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        emptyText = (TextView) getView().findViewById(R.id.empty_question_text);
        retryView = getView().findViewById(R.id.layout_retry_loading);
        loadingView = getView().findViewById(R.id.loading_progress);
        retryView.setOnClickListener(new RetryClickListener(this));

        adapter = new QuestionAdapter(getActivity());
        listView.setAdapter(adapter);
        // The same adapter goes into QuestionListCallback below, so list results and row actions
        // work on one data set.
        adapter.setListener(new QuestionActionHandler(this));

        // The callback must exist before the first request below, which runs only when
        // App.hasUserInfo() is true.
        questionListCallback = new QuestionListCallback(this, adapter);

        // download question list
        if (App.hasUserInfo()) {
            loadingView.setVisibility(View.VISIBLE);
            GetMyQuestionListHandler handler = new GetMyQuestionListHandler(getActivity(), questionListCallback);
            page = 0;
            handler.requestMyQuestionList(10, page, App.getUserInfoOrDefault().token);
        }
    }


    /**
     * Insert new question into the first row. To be called after user submit new question.
     *
     * @param event
     */
    public void onEventMainThread(QuestionHolder event) {
        if (event.question != null) {
            // A new question makes the list non-empty, so the loading, retry and empty views are
            // hidden and the list shown even if the last load failed or came back empty.
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

            // set question.updatedTime
            if (event.question.updated==null){
                // A question without an update time gets the current local time in yyyy-MM-dd
                // HH:mm form.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date curDate = new Date(System.currentTimeMillis());
                event.question.updated = formatter.format(curDate);
            }

            // insert item into head of list
            adapter.addQuestionAt(event.question, 0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Mark question as taken
     *
     * @param event
     */
    public void onEventMainThread(TextHolder event) {
        if (event.text != null) {
            // The row is redrawn only when the position returned by claimQuestion is on screen;
            // with visible rows 3 to 8, position 5 redraws and position 12 does not.
            int linePos = adapter.claimQuestion(event.text);
            if (linePos >= ((ListView) listView.getRefreshableView()).getFirstVisiblePosition() && linePos <= ((ListView) listView.getRefreshableView()).getLastVisiblePosition()) {
                // redraw the line
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Need to download my questions again if the current user has been changed by user login conflict.
     *
     * @param event
     */
    public void onEventMainThread(LoginConflictEvent event) {
        Logger.debug("MyQuestionsSubFragment", "receive user login conflict event");
        // A true flag reloads the list from page 0 as a pull-down refresh with no view argument.
        if (event.flag) {
            onPullDownToRefresh(null);
        }
    }

    public void onEventMainThread(TripleInt event) {
        Logger.debug("MyQuestionsSubFragment", "receive UserPresenceEvent");
        // Only the first two ints of the event are passed to the adapter.
        adapter.updateAnswererOnline(event.first, event.second);
    }


    // toggle the detail view of the clicked item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
                            long id) {
        // Rows carry a QuestionItemHolder in their tag; a click toggles its divider between
        // visible and gone, and a row without a holder only logs an error.
        QuestionItemHolder holder = (QuestionItemHolder) view.getTag();
        if (holder == null) {
            Logger.error("MyQuestionsSubFragment", "holder in view is null");
        } else {
            if (holder.dividerView.getVisibility() == View.GONE) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Matches EventCenter.register in onCreateView. The event handlers touch views, so they stop
        // here together with the view.
        EventCenter.unregister(this);
        super.onDestroyView();
    }
}
