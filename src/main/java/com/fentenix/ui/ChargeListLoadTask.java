/*
 * Request callback that fills the service center's FAQ list when the result code is 0 and only
 * logs the code otherwise.
 */
package com.fentenix.ui;

import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.FaqResponse;
import com.fentenix.pay.mobile.iapppaysecservice.task.RequestTask;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;

final class ChargeListLoadTask extends RequestTask {
    final ServiceCenterView serviceCenter;

    ChargeListLoadTask(ServiceCenterView serviceCenter) {
        this.serviceCenter = serviceCenter;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    public final void onPostExecute(BaseResponse baseResult) {
        super.onPostExecute(baseResult);
        LogUtil.log("onPostExeute...");
        // On a zero code the response is cast to FaqResponse, and its items are appended to
        // faqItems, so each successful load adds to what the list already holds.
        if (baseResult.getResultCode() == 0) {
            FaqResponse result = (FaqResponse) baseResult;
            serviceCenter.faqItems.addAll(result.items);

            LogUtil.log("size:"
                    + serviceCenter.faqItems.size());
            // A new FaqAdapter built from the service center replaces any earlier one on faqList.
            serviceCenter.faqAdapter = new FaqAdapter(serviceCenter);
            serviceCenter.faqList.setAdapter(serviceCenter.faqAdapter);
            serviceCenter.faqAdapter.notifyDataSetChanged();

        } else {
            LogUtil.log("fail:" + baseResult.getResultCode());
        }
    }
}
