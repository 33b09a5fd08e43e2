/*
 * Acts as the single entry point that stamps each outgoing payment-protocol request with a rolling
 * sequence number and hands it to a background RequestTask. The task is paired with an empty
 * response object of the matching type, under the "passport" module. It also holds state the tasks
 * share: the pre-got data with its 30-minute expiry, the order info used for signing, and the
 * transport route found by the first successful request. The pre-get, share-entry and session
 * requests copy the current pre-got data into themselves before sending. The consume request sends
 * only when pre-got data exists and then clears it.
 */
package com.fentenix.payment.request;

import android.app.Activity;

import com.fentenix.net.transport.TransportMode;
import com.fentenix.pay.mobile.iapppaysecservice.callback.RequestCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DateUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtil;
import com.fentenix.pay.mobile.protocol.request.KeyedRequest;
import com.fentenix.pay.mobile.protocol.request.PassportQueryRequest;
import com.fentenix.pay.mobile.protocol.request.PassportRequest;
import com.fentenix.pay.mobile.protocol.request.PreGetConsumeRequest;
import com.fentenix.pay.mobile.protocol.request.PreGetRequest;
import com.fentenix.pay.mobile.protocol.request.SessionRequest;
import com.fentenix.pay.mobile.protocol.request.ShareEntry;
import com.fentenix.pay.mobile.protocol.response.SessionResponse;
import com.fentenix.pay.mobile.protocol.response.ShareEntryResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

public class PayRequestManager {
	static final String TAG = PayRequestManager.class.getSimpleName();
    /**
     * Shared by every request type; nextSequence keeps it in the range 1 to 10000.
     */
    private static AtomicInteger requestSequence = new AtomicInteger(1);
    /**
     * Created eagerly, so getInstance always returns this same object and calls such as
     * PayRequestManager.getInstance().getPreGetData() read this instance's fields.
     */
    private static PayRequestManager instance = new PayRequestManager();
    /**
     * Expiry of preGetData as a "yyyyMMddHHmm" string; empty whenever preGetData is empty.
     */
    private static volatile String validUntil = "";
    private String preGetData = "";

    /**
     * Copied by each RequestTask when it is constructed and used there as the signing and
     * verification key for most commands, so set it before sending.
     */
    String orderInfo = "";
    /**
     * Starts at NeverTry; RequestTask overwrites it with Direct or ViaProxy after the first route
     * that gets a response.
     */
    TransportMode transportMode = TransportMode.NeverTry;

    private PayRequestManager (){
    	orderInfo = "";
        this.preGetData = "";
    }

    /**
     * Resets before handing out the value, so values cycle 1..10000: a call that sees 10000
     * returns 10000 and leaves 10001, and the next call sees 10001, resets to 1 and returns 1.
     */
    public static synchronized int nextSequence(){
        if (requestSequence.get() > 10000 || requestSequence.get() <= 0) {
             requestSequence.set(1);
        }
        return requestSequence.getAndIncrement();
    }

    public static synchronized PayRequestManager getInstance(){
    	return instance;
    }

    /**
     * Every overload follows the same steps: assign a sequence, wrap the request with a fresh
     * response of the matching type in RequestParams, and start a RequestTask, which reports
     * through the callback.
     */
    public void sendRequest(Activity owner, PassportRequest request, RequestCallback callback) {
        request.setSequence(nextSequence());
        RequestTask task = new RequestTask(this, new com.fentenix.payment.request.RequestParams(
                owner, "passport",
                request, new com.fentenix.pay.mobile.protocol.response.PassportResponse(),
                callback)
        );
        task.execute();
    }
    public void sendRequest(Activity owner, PassportQueryRequest request, RequestCallback callback) {
        request.setSequence(nextSequence());
        RequestTask task = new RequestTask(this, new com.fentenix.payment.request.RequestParams(
                owner, "passport",
                request,
                new com.fentenix.pay.mobile.protocol.response.PassportQueryResponse(),
                callback)
        );
        task.execute();
    }

    public void sendRequest(Activity owner, PreGetConsumeRequest request, RequestCallback callback) {
        // With no pre-got data nothing is sent and the callback is not called.
        request.sequence = nextSequence();
        request.preGetData = preGetData;
        if(request.preGetData!=null && !"".equals(request.preGetData)){
            RequestTask task = new RequestTask(this, new com.fentenix.payment.request.RequestParams(
                    owner, "passport",
                    request,
                    new com.fentenix.pay.mobile.protocol.response.PreGetConsumeResponse(),
                    callback)
            );
            task.execute();
            // The request already holds its own copy of the data, so clearing here only makes this
            // pre-got data usable once.
            PayRequestManager.getInstance().setPreGetData("");
        }
    }

    public void sendRequest(Activity owner, PreGetRequest request, RequestCallback callback) {
        // Sends whatever pre-got data is currently held, possibly empty, along with the pre-get
        // request.
        request.setPreGetData(PayRequestManager.getInstance().getPreGetData());
        request.setSequence(nextSequence());
        RequestParams params = new com.fentenix.payment.request.RequestParams(
                owner, "passport",
                request,
                new com.fentenix.pay.mobile.protocol.response.PreGetResponse(),
                callback);

        RequestTask task = new RequestTask(this, params);
        task.execute();
    }

    public void sendRequest(Activity owner, KeyedRequest request, RequestCallback callback) {
        request.setSequence(nextSequence());
        RequestTask task = new RequestTask(this, new com.fentenix.payment.request.RequestParams(
                owner, "passport",
                request, new com.fentenix.pay.mobile.protocol.response.KeyedResponse(),
                callback)
        );
        task.execute();
    }
    public void sendRequest(Activity owner, ShareEntry request, RequestCallback callback) {
        // ShareEntry and SessionRequest attach the current pre-got data the same way.
        request.setPreGetData(this.preGetData);
        request.setSequence(nextSequence());
        RequestTask task = new RequestTask(this, new com.fentenix.payment.request.RequestParams(
                owner, "passport",
                request, new ShareEntryResponse(),
                callback)
        );
        task.execute();
    }
    public void sendRequest(Activity owner, SessionRequest request, RequestCallback callback) {
        request.setPreGetData(this.preGetData);
        request.setSequence(nextSequence());
        RequestTask task = new RequestTask(this, new com.fentenix.payment.request.RequestParams(
                owner, "passport",
                request, new SessionResponse(),
                callback)
        );
        task.execute();
    }
    /**
     * An empty value clears both the data and its expiry; any other value is stored with an expiry
     * 30 minutes from now.
     */
    public void setPreGetData(String preGetData) {
        if (StringUtil.isEmpty(preGetData)) {
            this.validUntil = "";
            this.preGetData = "";
        } else {
            Date date = new Date();

            // pre-got data stays valid for 30 minutes
            GregorianCalendar day = new GregorianCalendar();
            day.setTime(date);
            // Zeroing milliseconds does not change the minute; formatting drops seconds too.
            // Stored at 14:05:42, the expiry becomes 14:35:42 and is written as "...1435".
            day.set(Calendar.MILLISECOND, 0);
            day.add(Calendar.MINUTE, 30);

            Date validDatetime = day.getTime();

            String validUntil = "yyyyMMddHHmm";
            String format1 = validUntil == null ? "" : validUntil;
            if (validDatetime == null || "".equals(validDatetime)) {
                validUntil = null;
            } else {
                if ("".equals(format1)) {
                    format1 = "yyyy-MM-dd";
                }

                SimpleDateFormat sdfSource = new SimpleDateFormat(format1);
                // Always reached with the "yyyyMMddHHmm" pattern, matching the pattern
                // isPreGetValid parses with.
                validUntil = sdfSource.format(validDatetime);
            }

            this.validUntil = validUntil;
            this.preGetData = preGetData;
        }
    }

    /**
     * Returns true only when data is held and its stored expiry parses to a moment still in the
     * future.
     */
    public boolean isPreGetValid() {
        boolean isValid = false;
        if (!StringUtil.isEmpty(this.preGetData)){
            String validUntil = this.validUntil;
            if (!StringUtil.isEmpty(validUntil)) {
                final String date = "yyyyMMddHHmm";
                Date check = DateUtil.parse(validUntil, date);
                // Because seconds were dropped, data stored at 14:05:42 stops being valid at
                // 14:35:00, slightly under 30 minutes later. A null parse result counts as not
                // valid.
                if (check!=null && check.after(new Date())){
                    isValid = true;
                    LogUtil.debug("dont rePreGettingData in valid time.");
                }
            }
        }
        return isValid;
    }

    public String getPreGetData() {
        return preGetData;
    }


    /**
     * Affects only tasks created after this call, since each RequestTask copies the value in its
     * constructor.
     */
    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

}
