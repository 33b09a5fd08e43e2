/*
 * Second step of viewing an answer: receives the account balance requested by
 * MyQuestionsFragment.viewAnswer and, if the balance is high enough, fires the question-detail
 * request through answerRequest, whose own callback handles that result. It shares the fragment's
 * progressDialog and loadingState with that callback, so one dialog covers both requests.
 */
package com.lanvavik.weishi.student.view;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.BalanceEntity;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetQuestionDetailHandler;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

/**
 * Check balance before view an answer
 *
 */
class BalanceCheckCallback extends ServerCallback {

    BalanceCheckCallback(MyQuestionsFragment fragment, GetQuestionDetailHandler answerRequest, QuestionDetailEntity question) {
        this.fragment = fragment;
        this.answerRequest = answerRequest;
        this.question = question;
    }

    public void onBalanceResult(BalanceEntity result, ServerErrorEntity error) {
        // close progress dialog
        fragment.progressDialog.dismiss();
        // The dialog is dismissed in every case, but the result is acted on only while
        // loadingState reports not loading.
        if (!fragment.loadingState.isLoading()) {
            if (result == null) {
                if (error != null) {
                    ToastUtils.show(fragment.getActivity(), error.msg);
                } else {
                    ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.tip_get_account_failed));
                }
            } else if (result.balance < 0.1) {
                ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.error_balance_not_enough));
            } else {
                // The dialog was dismissed above, so loading restarts and the dialog is shown
                // again; the detail request's callback, set up in viewAnswer, closes it.
                fragment.loadingState.startLoading();
                fragment.progressDialog.show(fragment.getActivity().getSupportFragmentManager(),
                        fragment.getPageName());
                answerRequest.requestQuestionDetail(question.questionId);
            }
        }
    }

    /**
     * A null result casts to null and reaches the failure branch; a non-null result of another
     * type would throw ClassCastException.
     */
    @Override
    public void onResult(Object result, ServerErrorEntity error) {
        onBalanceResult((BalanceEntity) result, error);
    }

    final MyQuestionsFragment fragment;
    final GetQuestionDetailHandler answerRequest;
    final QuestionDetailEntity question;
}
