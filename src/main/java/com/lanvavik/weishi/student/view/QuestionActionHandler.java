/*
 * Forwards row actions from the question adapter to MyQuestionsFragment: answer taps view the
 * answer, row clicks open evaluation, media clicks open the question.
 */
package com.lanvavik.weishi.student.view;

import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailEntity;
import com.lanvavik.weishi.student.view.adapter.QuestionActionListener;

class QuestionActionHandler implements QuestionActionListener {

    QuestionActionHandler(MyQuestionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnswer(QuestionDetailEntity question) {
        // preview answer
        fragment.viewAnswer(question);
    }

    @Override
    public void onItemClick(QuestionDetailEntity question, int linePos) {
        // Stored before openEvaluate so onActivityResult can mark this row evaluated when
        // EvaluateActivity returns.
        fragment.selectedPosition = linePos;
        fragment.openEvaluate(question);
    }

    @Override
    public void onMediaClick(QuestionDetailEntity question) {
        fragment.openCheckQuestion(question);
    }


    final MyQuestionsFragment fragment;
}
