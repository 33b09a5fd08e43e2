/*
 * Posts a rating of a teacher as a UTF-8 form to /question/evaluation, tied to a question, a
 * communication session, or both. evaluateTeacher rejects the call through the callback with code
 * -1 when both ids are empty or the token is empty. Otherwise it builds the form, adds the auth
 * header and starts the POST with this object as the reply handler. The class defines no
 * onSuccess, so reply handling is inherited from BooleanResultHandler.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 给老师评价接口
 * PARAMS:
 * questionId
 * 问题ID(和sessionId 二选一)
 * sessionId
 * 通信会话ID(和问题id 二选一)
 * impression：
 * 给与老师印象
 * teachingAttitude:
 * 教学态度
 * knowledgeAbility：
 * 专业知识
 * teachingLevel：
 * 教学水平
 * scoreRemark:
 * 评论备注
 * mobile:
 * 联系号码
 * type:
 * 评分类型标识，固定为single
 */
public class EvaluateTeacherHandler extends BooleanResultHandler {

    /**
     * 构造方法
     */
    public EvaluateTeacherHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    /**
     * 给老师评价
     *
     * @param questionId       问题ID
     * @param sessionId        通信会话ID
     * @param impression       印象
     * @param teachingAttitude 教学态度
     * @param knowledgeAbility 专业知识
     * @param teachingLevel    教学水平
     * @param scoreRemark      评论备注
     * @param mobile           联系号码
     */
    public void evaluateTeacher(String questionId, String sessionId,
                                int impression, int teachingAttitude, int knowledgeAbility,
                                int teachingLevel, String scoreRemark, String mobile, String token) {
        // params error
        if ((TextUtils.isEmpty(questionId) && TextUtils.isEmpty(sessionId)) || TextUtils.isEmpty(token)) {
            // At least one of questionId and sessionId must be non-empty. For example, questionId
            // null with sessionId "" fails, while a set sessionId alone passes. The four score
            // ints are not range-checked.
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_params_error)));
            return;
        }

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // When both ids are given, both are sent and the client does not choose between them.
            if (!TextUtils.isEmpty(questionId)) {
                params.add(new BasicNameValuePair("questionId", questionId));
            }
            if (!TextUtils.isEmpty(sessionId)) {
                params.add(new BasicNameValuePair("sessionId", sessionId));
            }
            // Each score is always sent as decimal text, so 5 becomes "5", and 0 or negative
            // values are sent as given.
            params.add(new BasicNameValuePair("impression", String.valueOf(impression)));
            params.add(new BasicNameValuePair("teachingAttitude", String.valueOf(teachingAttitude)));
            params.add(new BasicNameValuePair("knowledgeAbility", String.valueOf(knowledgeAbility)));
            params.add(new BasicNameValuePair("teachingLevel", String.valueOf(teachingLevel)));
            // The remark and mobile number are optional and are left out when null or empty.
            if (!TextUtils.isEmpty(scoreRemark)) {
                params.add(new BasicNameValuePair("scoreRemark", scoreRemark));
            }
            if (!TextUtils.isEmpty(mobile)) {
                params.add(new BasicNameValuePair("mobile", mobile));
            }
            // type is fixed to single for every request.
            params.add(new BasicNameValuePair("type", "single"));
            // This can throw for an unsupported charset name, and the catch below turns that into
            // the evaluate-teacher failure result.
            UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");

            Header[] headers = new Header[]{ApiHelper.createAuthHeader(token)};

            String url = AppConfig.getServerUrl() + "/question/evaluation";

            if (AppConfig.isDebug()) {
                Logger.debug(AbstractBaseHandler.class.getSimpleName(),
                        "post url:" + url);
            }

            // The fifth argument is null, and this object receives the reply.
            ServerApiClient.getInstance().post(context, url, headers, httpEntity, null, this);
        } catch (Exception e) {
            Logger.error(EvaluateTeacherHandler.class.getSimpleName(), "evaluate teacher error, e:" + e.getMessage());
            callback.onResult(null, new ServerErrorEntity(-1, context
                    .getString(R.string.api_evaluate_teacher_fail)));
        }
    }
}
