/*
 * Files a complaint about a teacher by posting to /question/complain, with the user token in an
 * auth header. The complaint refers to a question id, a session id, or both, and carries a contact
 * number and a remark. The reply is read by the inherited BooleanResultHandler.onSuccess and
 * reported as a true/false result.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ComplaintTeacherHandler extends BooleanResultHandler {

    public ComplaintTeacherHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    public void complainTeacher(String questionId, String sessionId, String contact, String content, String token) {
        String url = "/question/complain";

        // At least one of questionId and sessionId must be present, and the contact, content and
        // token are all required. For example, an empty questionId with sessionId s1 passes, but
        // both empty fails with a -1 parameter error.
        if ((TextUtils.isEmpty(questionId) && TextUtils.isEmpty(sessionId)) || TextUtils.isEmpty(contact) || TextUtils.isEmpty(content) || TextUtils.isEmpty(token)) {
            String message = context.getString(R.string.api_params_error);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
            return;
        }

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            // Only the ids that are present are sent. With questionId empty and sessionId s1, the
            // body carries sessionId but no questionId field.
            if (!TextUtils.isEmpty(questionId)) {
                params.add(new BasicNameValuePair("questionId", questionId));
            }
            if (!TextUtils.isEmpty(sessionId)) {
                params.add(new BasicNameValuePair("sessionId", sessionId));
            }
            // The parameter names differ from the method's: content goes out as complainRemark and
            // contact as complainMobile.
            params.add(new BasicNameValuePair("complainRemark", content));
            params.add(new BasicNameValuePair("complainMobile", contact));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            Header[] headers = new Header[1];
            headers[0] = ApiHelper.createAuthHeader(token);

            if (AppConfig.isDebugMode()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getServerUrl() + url);
            }

            // Passes this handler as the receiver, so the server reply reaches the inherited
            // onSuccess.
            ServerApiClient.getInstance().post(context, AppConfig.getServerUrl() + url, headers, entity, null, this);
        } catch (Exception e) {
            Logger.error("ComplaintTeacherHandler", "note question error, e:" + e.getMessage());
            // A failure while building or sending the request is reported as a null result with
            // code -1 and the complaint-failure text.
            String message = context.getString(R.string.api_complaint_teacher_fail);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
        }
    }
}
