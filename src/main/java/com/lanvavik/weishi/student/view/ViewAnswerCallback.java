/*
 * Final step of viewing an answer: receives the question detail fetched after
 * BalanceCheckCallback's balance check and opens OnlineBoardActivity with the answerer and
 * question data, or shows a toast on failure.
 */
package com.lanvavik.weishi.student.view;

import android.content.Intent;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.util.ToastUtils;

class ViewAnswerCallback extends ServerCallback {


    ViewAnswerCallback(MyQuestionsFragment fragment, QuestionDetailEntity question) {
        this.fragment = fragment;
        this.question = question;
    }

    public void onQuestionResult(QuestionDetailEntity result, ServerErrorEntity error) {
        // close progress dialog
        fragment.progressDialog.dismiss();
        // As in BalanceCheckCallback, the dialog is always dismissed, but the result is used only
        // while loadingState reports not loading.
        if (!fragment.loadingState.isLoading()) {
            // A result without an answer counts as a failure, showing the server's message if
            // there is one and the generic failed toast otherwise.
            if (result != null && result.answer != null) {
                // show answer
                Intent data = new Intent(fragment.getActivity(), OnlineBoardActivity.class);
                data.putExtra("user_id", result.answer.answererId);
                // The id is left out when the question originally clicked, not the fetched one,
                // has questionType 2.
                if (question.questionType != 2)
                    data.putExtra("question_id", result.questionId);
                data.putExtra("question_pic", result.photo);
                // The avatar extra is added only when answerer details came back.
                if (result.answer.answerer != null)
                    data.putExtra("user_head_url", result.answer.answerer.avatar);
                fragment.startActivity(data);

            } else if (error != null) {
                ToastUtils.show(fragment.getActivity(), error.msg);
            } else {
                ToastUtils.show(fragment.getActivity(),
                        fragment.getString(R.string.tip_get_answer_failed));
            }
        }
    }

    /**
     * A null result casts to null and is reported as a failure.
     */
    @Override
    public void onResult(Object result, ServerErrorEntity error) {
        onQuestionResult((QuestionDetailEntity) result, error);
    }

    final MyQuestionsFragment fragment;
    final QuestionDetailEntity question;
}
