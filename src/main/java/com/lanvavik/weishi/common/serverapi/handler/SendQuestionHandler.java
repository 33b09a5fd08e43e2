/*
 * Posts a new question to /question/send on the main server, with the user token in an auth
 * header, and returns the created question's details. sendQuestion checks the inputs, builds a
 * form that includes only the optional fields that are filled in, and sends it with this handler
 * as the receiver. onSuccess parses the reply into QuestionDetailData. It hands the callback the
 * data on success, or an error built from whichever failure happened.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.weishi.AppConfig;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerApiClient;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.QuestionDetailData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SendQuestionHandler extends AbstractBaseHandler {

    public SendQuestionHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        super.onSuccess(statusCode, headers, response);

        // The fallback code and message, used when the reply cannot be parsed for a reason other
        // than the two exceptions handled below.
        int errorCode = -1;
        String message = context.getString(R.string.api_failed);
        QuestionDetailData result = null;

        try {
            // Parses the reply envelope. The caller gets its data field, not the envelope.
            result = ApiHelper.parseData(response, QuestionDetailData.class);
        }
        catch (ApiException ae) {
            Logger.error("SendQuestionHandler", ae.getErrorMessage());
            errorCode = ae.getErrorCode();
            message = ae.getErrorMessage();
        }
        catch (MessageException me) {
            Logger.error("SendQuestionHandler", me.getMessage());
            message = context.getString(R.string.api_server_error);
        }
        catch (Exception e) {
            Logger.error("SendQuestionHandler", e.getMessage());
        }

        // Both the envelope and its data must be present. Otherwise the callback gets a null
        // result and an error.
        if (result != null && result.data != null) {
            callback.onResult(result.data, null);
        }
        else {
            callback.onResult(null, new ServerErrorEntity(errorCode, message));
        }
    }

    /**
     * Strings that are null or empty count as absent. The grade is only sent when it is positive.
     */
    public void sendQuestion(String subject, String photo, String audio, Integer audioLength, String video, String description, int grade, String token) {
        String url = "/question/send";

        // The subject and token are always required. Missing either one ends the call with a -1
        // parameter error before any media check.
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(token)) {
            String message = context.getString(R.string.api_params_error);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
            return;
        }

        // At least one attachment is needed. With photo and audio empty and video set, the check
        // passes.
        if (TextUtils.isEmpty(photo) && TextUtils.isEmpty(audio) && TextUtils.isEmpty(video)) {
            String message = context.getString(R.string.api_params_error);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
            return;
        }

        try {
            List <NameValuePair> params = new ArrayList <NameValuePair>();
            params.add(new BasicNameValuePair("subject", subject));

            // Optional fields are added only when non-empty, so the server never receives empty
            // values for them.
            if (!TextUtils.isEmpty(photo)) {
                params.add(new BasicNameValuePair("photo", photo));
            }

            if (!TextUtils.isEmpty(audio)) {
                params.add(new BasicNameValuePair("audio", audio));
            }

            // Unlike the other optional fields, audioLength is sent on every request, even when
            // there is no audio.
            params.add(new BasicNameValuePair("audioLength", String.valueOf(audioLength)));

            if (!TextUtils.isEmpty(video)) {
                params.add(new BasicNameValuePair("video", video));
            }
            if (!TextUtils.isEmpty(description)) {
                params.add(new BasicNameValuePair("description", description));
            }

            // A grade of 0 or below leaves the field out. A grade of 3 is sent as grade=3.
            if (grade > 0) {
                params.add(new BasicNameValuePair("grade", String.valueOf(grade)));
            }

            // The fields keep the order in which they were added: subject first, then whichever of
            // photo, audio, audioLength, video, description and grade apply.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            Header[] headers = new Header[1];
            headers[0] = ApiHelper.createAuthHeader(token);

            if (AppConfig.isDebugMode()) {
                Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getServerUrl() + url);
            }

            // Passes this handler as the receiver, so the reply is parsed by this class's
            // onSuccess.
            ServerApiClient.getInstance().post(context, AppConfig.getServerUrl() + url, headers, entity, null, this);
        }
        catch (Exception e) {
            // A failure while building or sending the request is reported as a null result with
            // code -1 and the send-question failure text.
            Logger.error("SendQuestionHandler", "edit user profile error, e:" + e.getMessage());
            String message = context.getString(R.string.api_send_question_fail);
            ServerErrorEntity error = new ServerErrorEntity(-1, message);
            callback.onResult(null, error);
        }
    }
}
