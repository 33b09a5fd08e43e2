/*
 * Registers an account. register checks its inputs, then posts mobile, password, account type,
 * verification code and channel data as a UTF-8 form to /register. onSuccess maps the reply to a
 * UserInfoEntity or an error. The reply is parsed the same way as in login, so success needs a
 * user entity with a non-null token. Input failures and request-building failures are reported at
 * once with code -1.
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
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoData;
import com.lanvavik.weishi.common.serverapi.entity.UserInfoEntity;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.lib.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class RegisterHandler extends AbstractBaseHandler {

    /**
     * Same Context as the inherited field; used for the channel id and channel.
     */
    private Context appContext;

    public RegisterHandler(Context context, ServerCallback callback) {
        super(context, callback);
        appContext = context;
    }

    @Override
    public void onSuccess(int code, Header[] headers, String serverResponse) {
        super.onSuccess(code, headers, serverResponse);

        int resultCode = -1;
        // Unlike login, the default message is the general failure text rather than a
        // registration-specific one.
        String resultMessage = context.getString(R.string.api_failed);
        UserInfoData réElement = null;

        try {
            réElement = ApiHelper.parseData(serverResponse, UserInfoData.class);
        } catch (ApiException apie) {
            Logger.error("RegisterHandler", apie.getErrorMessage());
            resultCode = apie.getErrorCode();
            resultMessage = apie.getErrorMessage();
        } catch (MessageException me) {
            Logger.error("RegisterHandler", me.getMessage());
            resultMessage = context.getString(R.string.api_server_error);
        } catch (Exception e) {
            Logger.error("RegisterHandler", e.getMessage());
        }

        // The error message from the parsed reply overrides the default. The code stays -1 unless
        // an ApiException set it.
        if (réElement != null) {
            UserInfoEntity entity = réElement.data;
            if (réElement.error != null && !TextUtils.isEmpty(réElement.error.msg)) {
                resultMessage = réElement.error.msg;
            }

            if (entity == null) {
                this.callback.onResult(null, new ServerErrorEntity(resultCode, resultMessage));
            } else {
                // A user entity without a token is reported as an error rather than a registration
                // result.
                if (entity.token == null) {
                    this.callback.onResult(null, new ServerErrorEntity(resultCode, resultMessage));
                } else {
                    this.callback.onResult(réElement.data, null);
                }
            }

        } else {
            this.callback.onResult(null, new ServerErrorEntity(resultCode, resultMessage));
        }

    }


    /**
     * 注册
     */
    public void register(String account, String pwd, int channelSchoolId, String accountType, String vcode) {

        // account, pwd and accountType must all be non-empty, or the callback gets a -1 parameter
        // error.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(accountType)) {
            this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
        } else {

            // Only the exact string "Teacher" needs a verification code. For example, "Student"
            // with no vcode passes, and lower-case "teacher" is not checked.
            if (accountType.equals("Teacher") && TextUtils.isEmpty(vcode)) {
                this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_params_error)));
                return;
            }


            try {
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("mobile", account));
                nameValuePairs.add(new BasicNameValuePair("password", pwd));
                nameValuePairs.add(new BasicNameValuePair("accountType", accountType));
                // vcode is added even when it is empty or null for non-teacher accounts.
                nameValuePairs.add(new BasicNameValuePair("vcode", vcode));
                nameValuePairs.add(new BasicNameValuePair("channelId", AppConfig.getChannelId(appContext)));
                nameValuePairs.add(new BasicNameValuePair("channel", AppConfig.getChannel(appContext)));
                // Zero is a valid school id here and is sent; only negatives are left out. For
                // example, -1 omits the field and 0 sends "0".
                if (channelSchoolId >= 0) {
                    nameValuePairs.add(new BasicNameValuePair("channelSchoolId", String.valueOf(channelSchoolId)));
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

                if (AppConfig.isDebug()) {
                    Logger.debug("AbstractBaseHandler", "post url:" + AppConfig.getBaseUrl() + "/register");
                }

                ServerApiClient.getInstance().post(context,
                        AppConfig.getBaseUrl() + "/register",
                        entity,
                        null,
                        this);

            } catch (UnsupportedEncodingException uee) {
                // Both catches give the same -1 registration failure.
                Logger.error("RegisterHandler", "register error, e:" + uee.getMessage());
                this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_register_fail)));
            } catch (Exception e) {
                Logger.error("RegisterHandler", "register error, e:" + e.getMessage());
                this.callback.onResult(null, new ServerErrorEntity(-1, context.getString(R.string.api_register_fail)));
            }

        }

    }


}
