package com.fentenix.pay.mobile.protocol.bean;

import android.content.Context;

import com.fentenix.pay.mobile.model.data.PayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A pay type offered for the order; price is the balance it holds for type 7.
 */
public class PayType extends PayInfo {
    public int price = 0;
    public boolean supported = true;

    public int getType() {
        return type;
    }

    public boolean isSupported() {
        return supported;
    }

    /** The pay types of the list, without empty entries. */
    public static List<PayType> filter(Context context, ArrayList list) {
        List<PayType> result = new ArrayList<PayType>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof PayType) {
                    result.add((PayType) o);
                }
            }
        }
        return result;
    }
}
