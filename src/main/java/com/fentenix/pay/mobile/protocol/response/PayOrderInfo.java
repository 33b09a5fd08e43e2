package com.fentenix.pay.mobile.protocol.response;

import com.fentenix.pay.mobile.protocol.bean.FeeInfo;
import com.fentenix.pay.mobile.protocol.bean.NoticeItem;
import com.fentenix.pay.mobile.protocol.bean.PayType;

import java.util.ArrayList;
import java.util.List;

/**
 * The order shown in the pay hub: app and ware, fees, pay types, notices and the service phone.
 */
public class PayOrderInfo extends BaseResponse {
    public String appName = "";
    public String waresName = "";
    public String orderId = "";
    public String servicePhone = "";
    public int noticeCount = 0;
    public ArrayList<NoticeItem> notices = new ArrayList<NoticeItem>();
    public ArrayList<FeeInfo> feeInfos = new ArrayList<FeeInfo>();
    public ArrayList<PayType> payTypes = new ArrayList<PayType>();
    private FeeInfo selectedFee;

    public String getAppName() {
        return appName;
    }

    public String getWaresName() {
        return waresName;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<FeeInfo> getFeeInfos() {
        return feeInfos;
    }

    public ArrayList<PayType> getPayTypes() {
        return payTypes;
    }

    public void setSelectedFee(FeeInfo fee) {
        selectedFee = fee;
    }

    /** The selected fee, else the first one; null when there is none. */
    public FeeInfo getDefaultFee() {
        if (selectedFee != null) {
            return selectedFee;
        }
        return feeInfos.isEmpty() ? null : feeInfos.get(0);
    }
}
