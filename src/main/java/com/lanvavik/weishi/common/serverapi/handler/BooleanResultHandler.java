/*
 * Base class for API handlers whose reply is only a success flag. onSuccess parses the body, maps
 * each kind of failure to an error code and a text message, and then lets a subclass hook claim
 * the outcome before the normal reporting runs. Subclasses add a request method that sends the
 * request with this handler as the receiver, so their replies come through here.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.weishi.common.exception.ErrorCodeException;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.exception.NetworkException;
import com.lanvavik.weishi.common.serverapi.ApiHelper;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.IsSuccessData;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import org.apache.http.Header;

public abstract class BooleanResultHandler extends AbstractBaseHandler {

    public BooleanResultHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        super.onSuccess(statusCode, headers, response);

        // Default values used when the reply cannot be parsed. The code stays -1 unless an
        // ApiException supplies one, and bResult stays false, so any failure is reported as a
        // false result.
        int errorCode = -1;
        String message = context.getString(R.string.api_failed);
        IsSuccessData result = null;
        Boolean bResult = false;

        try {
            // The flag is only taken after a parse that does not throw. A thrown exception leaves
            // result null and bResult false.
            result = ApiHelper.parseSuccessData(response);
            bResult = result.serverResult;
        }
        catch (ApiException ae) {
            Logger.error("BooleanResultHandler", ae.getErrorMessage());
            errorCode = ae.getErrorCode();
            message = ae.getErrorMessage();
        }
        catch (MessageException me) {
            Logger.error("BooleanResultHandler", me.getMessage());
            message = context.getString(R.string.api_server_error);
        }
        catch (NetworkException ne) {
            Logger.error("BooleanResultHandler", ne.getMessage());
            message = context.getString(R.string.api_net_error);
        }
        catch (ErrorCodeException ece) {
            Logger.error("BooleanResultHandler", ece.getMessage());
            message = context.getString(R.string.api_net_error);
        }
        catch (Exception e) {
            Logger.error("BooleanResultHandler", e.getMessage());
        }

        // prefer the error message sent by the server when there is one
        if (result != null && result.error != null && !TextUtils.isEmpty(result.error.msg)) {
            message = result.error.msg;
        }

        // The hook runs first and can consume the outcome. For example, CollectQuestionHandler
        // returns true for code 50001 and has already called the callback, so neither branch below
        // runs.
        if (!handleSpecialResult(bResult, errorCode, callback)) {
            if (bResult) {
                callback.onResult(true, null);
            }
            else {
                callback.onResult(bResult, new ServerErrorEntity(errorCode, message));
            }
        }
    }

    /**
     * Default hook: it handles nothing, so every outcome falls through to the normal success or
     * error reporting.
     */
    protected boolean handleSpecialResult(boolean bResult, int errorCode, ServerCallback callback) {
        return false;
    }
}
