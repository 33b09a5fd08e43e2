/*
 * Runs one protocol request off the UI thread and delivers exactly one result to the callback, if
 * one is set. A missing network is reported at once in onPreExecute with code -2. Otherwise
 * doInBackground serializes the request, signs the body, and sends it over the route recorded in
 * the shared manager, probing direct then proxy the first time. It then parses and verifies the
 * reply, and onPostExecute hands params.response to the callback. Failures become bare responses
 * with -99 for no reply, 996 for a failed signature check, or -1 for any other exception.
 */
package com.fentenix.payment.request;

import android.os.AsyncTask;

import com.fentenix.env.NetworkEnv;
import com.fentenix.net.transport.ProxySettings;
import com.fentenix.net.transport.TransportMode;
import com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback;
import com.fentenix.pay.mobile.iapppaysecservice.http.HttpRequester;
import com.fentenix.pay.mobile.iapppaysecservice.http.ServerResponse;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.SecureConfig;
import com.fentenix.pay.mobile.protocol.request.KeyedRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;

import java.util.Hashtable;

final class RequestTask extends AsyncTask<Void, Void, Void> {
    final PayRequestManager owner;
    private boolean networkAvailable = false;
    private RequestParams params;
    /**
     * Snapshot of the manager's order info taken at construction, so later setOrderInfo calls do
     * not change how this task signs or verifies.
     */
    private String orderInfo;

    public RequestTask(PayRequestManager owner, RequestParams params) {
        this.owner = owner;
        this.params = params;
        this.orderInfo = owner.orderInfo;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background work; the flag also tells doInBackground and
        // onPostExecute whether to proceed.
        networkAvailable = NetworkUtil.isNetworkAvailable(params.owner);
        if (!networkAvailable) {
            LogUtil.log("YeepayManager", "onPreExecute()",
                    "Network invalid, return RetCode = -2");
            params.response = new BaseResponse();
            params.response.setRetCode(-2);
            params.response.errorMessage = "网络连接失败，请检查网络！";
            if (params.callback != null) {
                // This is the only callback for an offline task, because onPostExecute checks
                // networkAvailable and skips a second call.
                params.callback.onResult(params.response);
            }
        } else if (params.callback != null) {
            RequestCallback callback = params.callback;
        }
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        // Returns null either way; the outcome travels in params.response.
        return networkAvailable ? doRequest() : null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        LogUtil.debug("netConnect = " + networkAvailable);
        // Fires after doRequest, which always leaves a response in params.response, either parsed
        // or an error.
        if (networkAvailable && params != null && params.callback != null) {
            params.callback.onResult(params.response);
        }
    }

    private Void doRequest() {
        try {
            HttpRequester client = new HttpRequester();
            // 请求参数实体
            String reqString = null;
            try {
                // If serialization throws, the failure is only logged and reqString stays null for
                // the steps below.
                reqString = params.request.toRequestString();
            } catch (Exception e) {
                LogUtil.log("YeepayManager", "doInBackground()", e.toString());
            }
            LogUtil.log("YeepayManager", "doInBackground()", "request CommandID = "
                    + params.request.commandId
                    + "  and this is response CommandID = "
                    + params.response.getCommandId());
            LogUtil.debug("req=" + reqString);
            // 请求返回字符串
            String respString = null;
            ServerResponse response = null;
            try {
                Hashtable<String, String> additionalHeaders = new Hashtable<String, String>();
                final String BODY_SIGN = "Body-Sign";
                String digest;

                // The signing key depends on the command: 1 uses both keys from SecureConfig, 769
                // uses the request's own signKey, 17/273/19 wrap the body in a fixed string before
                // digesting, and all others wrap it in the order info.
                if (1 == params.request.commandId) {
                    digest = DesProxy.digest(reqString);
                    digest = DesProxy.signWithKeys(digest, SecureConfig.getInstance().getPrimaryKey(),
                            SecureConfig.getInstance().getSecondaryKey());

                } else if (769 == params.request.commandId) {
                    digest = DesProxy.digest(reqString);
                    // Command 769 must be sent as a KeyedRequest; any other type throws here, the
                    // inner catch leaves response null, and the result becomes -99.
                    KeyedRequest request = (KeyedRequest) params.request;
                    digest = DesProxy.signWithKey(digest, request.signKey);

                } else if (17 == params.request.commandId ||
                        273 == params.request.commandId ||
                        19 == params.request.commandId) {
                    // The same string is placed before and after the body, and the digest covers
                    // the whole.
                    String content = "abcdefghijklmnopqrstuvwx" + reqString + "abcdefghijklmnopqrstuvwx";
                    digest = DesProxy.digest(content);
                    LogUtil.debug("config 或者 getallfee 验签:" + digest);
                } else {
                    // For other commands the order info is placed on both sides of the body.
                    String content = orderInfo + reqString + orderInfo;
                    digest = DesProxy.digest(content);
                }
                // The digest is sent as the Body-Sign header rather than in the body.
                additionalHeaders.put(BODY_SIGN, digest);

                // The mode lives on the shared manager, so the route found by one task is reused
                // by every later task without probing again.
                switch(owner.transportMode){
                // find out the suit transport mode to next time use directly.
                    case NeverTry:
                        response = client.sendRequest(params.module, reqString, additionalHeaders, null);
                        if(response!=null){
                            owner.transportMode = TransportMode.Direct;
                            break;
                        }

                        // The proxy is tried only when the direct attempt returned null and a
                        // proxy is available.
                        if(NetworkEnv.isProxyAvailable()){
                            response = client.sendRequest(params.module, reqString, additionalHeaders, ProxySettings.DEFAULT_PROXY);
                            if(response!=null){
                                owner.transportMode = TransportMode.ViaProxy;
                                break;
                            }
                        }
                        // If neither route answered, the mode stays NeverTry, so the next task
                        // probes again.
                        break;
                    // Once a route is recorded, only that route is tried; a null reply here is not
                    // retried over the other one.
                    case Direct:
                        response = client.sendRequest(params.module, reqString, additionalHeaders, null);
                        break;
                    case ViaProxy:
                        response = client.sendRequest(params.module, reqString, additionalHeaders, ProxySettings.DEFAULT_PROXY);
                        break;
                }
            } catch (Exception e) {
                LogUtil.log("YeepayManager", "doInBackground()", e.toString());
                // Any failure while signing or sending is treated like no reply and reported as
                // -99.
                response = null;
            }

            if (response != null) {

                // 接收返回结果
                respString = response.getBody();
                LogUtil.debug("resp=" + respString);
                LogUtil.log(
                        "YeepayManager",
                        "doInBackground()",
                        "respones CommandID = " + params.response.getCommandId()
                                + "  and this is request CommandID = "
                                + params.request.commandId);
                // Parsing fills the typed response, including its command ID, which then decides
                // which key verifies the reply.
                params.response.parse(respString);
                response.setCommandId(params.response.getCommandId());
                // 对返回数据验签
                if (params.response.getRetCode() == 0) {
                    boolean check;
                    if (32785 == params.response.getCommandId()
                            || 33041 == params.response
                            .getCommandId()
                            || 32787 == params.response
                            .getCommandId()) {
                        // Replies to these three commands are checked with the fixed string; all
                        // others are checked with the order-info snapshot.
                        check = !response.verifySign("abcdefghijklmnopqrstuvwx");
                    } else {
                        check = !response.verifySign(orderInfo);
                    }
                    if (check) {
                        // A failed check discards the parsed data and reports only code 996.
                        params.response = new BaseResponse();
                        params.response.setRetCode(996);
                    }
                }

            } else {
                LogUtil.log("YeepayManager", "doInBackground()", "no response!!");
                params.response = new BaseResponse();
                // A missing reply carries -99 and the network-failure message, unlike the -2 used
                // when no network was detected beforehand.
                params.response.setRetCode(-99);
                params.response.errorMessage = "网络连接失败，请检查网络！";
            }
        } catch (Exception e1) {
            // Catches anything thrown outside the inner handlers, such as during parsing, and
            // reports it as -1 with the network-failure message.
            params.response = new BaseResponse();
            params.response.setRetCode(-1);
            params.response.errorMessage = "网络连接失败，请检查网络！";
        }
        return null;
    }
}
