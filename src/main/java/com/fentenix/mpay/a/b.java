package com.fentenix.mpay.a;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order data ("transdata") for a payment, signed with the app key: "<json>&sign=<digest>".
 */
public class b {
    private static final String SIGN = "&sign=";
    private final JSONObject data = new JSONObject();

    public void a(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    /** Returns the data signed with appKey. */
    public String a(String appKey) {
        String json = data.toString();
        return json + SIGN + DesProxy.digest(json + appKey);
    }

    /** True when signed carries a signature that matches its data for appKey. */
    public static boolean a(String signed, String appKey) {
        if (signed == null) {
            return false;
        }
        int i = signed.lastIndexOf(SIGN);
        if (i < 0) {
            return false;
        }
        String json = signed.substring(0, i);
        return DesProxy.digest(json + appKey).equals(signed.substring(i + SIGN.length()));
    }
}
