/*
 * Adds a question to the user's favorites by posting its id to /favorite/add_question, with the
 * user token in an auth header. The reply is read by the inherited BooleanResultHandler.onSuccess.
 * This class overrides the handleSpecialResult hook so that one server error code reaches the
 * callback as a plain success.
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

public class CollectQuestionHandler extends BooleanResultHandler {

    public CollectQuestionHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    public void collectQuestion(String questionId, String token) {
        String url = "/favorite/add_question";

        // Both the question id and the token must be non-empty. Otherwise the callback gets a null
        // result and a -1 parameter error, and no request is sent.
        if (TextUtils.isEmpty(questionId) || TextUtils.isEmpty(token)) {
            String message = context.getString(R.string.api_params_error);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
            return;
        }

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("questionId", questionId));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            Header[] headers = new Header[1];
            // The token goes in the header built by ApiHelper, not in the form body.
            headers[0] = ApiHelper.createAuthHeader(token);

            if (AppConfig.isDebugMode()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getServerUrl() + url);
            }

            // Passes this handler as the receiver, so the reply goes through the inherited
            // onSuccess and then this class's hook.
            ServerApiClient.getInstance().post(context, AppConfig.getServerUrl() + url, headers, entity, null, this);
        } catch (Exception e) {
            Logger.error("CollectQuestionHandler", "collect question error, e:" + e.getMessage());
            String message = context.getString(R.string.api_collect_question_fail);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
        }
    }

    /**
     * In the base onSuccess, errorCode is only set from an ApiException, so this branch fires only
     * when the server itself returns code 50001. Any other code returns false, and the normal
     * error reporting runs.
     */
    @Override
    protected boolean handleSpecialResult(boolean bResult, int errorCode, ServerCallback callback) {

        // error code 50001 is reported to the callback as success
        if (errorCode == 50001) {
            callback.onResult(true, null);
            // Returning true tells the base class the callback has already been called, so it does
            // not report a second result.
            return true;
        }

        return false;
    }
}
