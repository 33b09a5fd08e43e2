/*
 * Builds the JSON body of a server request by reflection. Each subclass passes its command id and
 * callers set the fields. prepare stamps the time, which stays 0 until it runs. toRequestString
 * then serializes every public, non-static, non-transient field along the class chain.
 */
package com.fentenix.pay.mobile.protocol.request;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A request to the pay server. Its public fields make up the JSON body.
 */
public class BaseRequest {
    public int commandId;
    public int sequence;
    public String preGetData = "";
    public long time;

    protected BaseRequest(int commandId) {
        this.commandId = commandId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setPreGetData(String preGetData) {
        this.preGetData = preGetData;
    }

    /** Stamps the request with the current time. */
    public void prepare() {
        time = System.currentTimeMillis();
    }

    public String toRequestString() throws Exception {
        return toJson(this).toString();
    }

    private static JSONObject toJson(Object o) throws Exception {
        JSONObject json = new JSONObject();
        // Walks from the runtime class up to, but not including, Object, so the fields of
        // subclasses and of BaseRequest all appear.
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Skips non-public, static and transient fields, which keeps KeyedRequest's
                // transient signKey out of the body.
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || !Modifier.isPublic(f.getModifiers())) {
                    continue;
                }
                Object v = f.get(o);
                // Strings, numbers and booleans go in as they are, and any other non-null value,
                // such as ClientInfo, becomes a nested object. A null value passed to
                // JSONObject.put removes the key, so that field is left out.
                if (v != null && !(v instanceof String) && !(v instanceof Number) && !(v instanceof Boolean)) {
                    v = toJson(v);
                }
                json.put(f.getName(), v);
            }
        }
        return json;
    }
}
