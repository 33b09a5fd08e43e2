/*
 * Parses a server reply into a response object by reflection. parse turns the body into a
 * JSONObject, and fill copies each key that matches a public, non-static field anywhere in the
 * class chain, converting it through value. Nested objects and arrays recurse through fill and
 * value. Bean classes therefore need a public no-argument constructor, and list fields need a
 * generic item type.
 */
package com.fentenix.pay.mobile.protocol.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

/**
 * A reply of the pay server. parse() fills the public fields that the JSON body names; the
 * result code stays -1 (not done) until a reply sets it.
 */
public class BaseResponse {
    public int commandId = 0;
    public int resultCode = -1;
    public String errorMessage = "";

    public int getCommandId() {
        return commandId;
    }

    public int getRetCode() {
        return resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setRetCode(int code) {
        resultCode = code;
    }

    public void parse(String body) throws Exception {
        fill(this, new JSONObject(body));
    }

    static void fill(Object target, JSONObject json) throws Exception {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Fields with no matching key keep their initial values, so resultCode stays -1
                // when the reply carries none.
                if (Modifier.isStatic(f.getModifiers()) || !Modifier.isPublic(f.getModifiers()) || !json.has(f.getName())) {
                    continue;
                }
                f.set(target, value(f.getType(), f.getGenericType(), json.get(f.getName())));
            }
        }
    }

    private static Object value(Class<?> type, java.lang.reflect.Type generic, Object raw) throws Exception {
        if (type == int.class) {
            // Numbers are narrowed, so a JSON 12.7 becomes 12, and a value that is not a number
            // throws ClassCastException.
            return ((Number) raw).intValue();
        } else if (type == long.class) {
            return ((Number) raw).longValue();
        } else if (type == boolean.class) {
            return raw;
        } else if (type == String.class) {
            // Any raw value becomes its text; for example, the number 5 becomes "5".
            return String.valueOf(raw);
        } else if (raw instanceof JSONArray) {
            // Takes the item class from the field's generic type, for example NoticeItem for
            // ArrayList<NoticeItem>. Each element is converted with that class, so object elements
            // become new items filled recursively.
            Class<?> item = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) raw;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(item, item, array.get(i)));
            }
            return list;
        } else if (raw instanceof JSONObject) {
            // Nested objects are built with the field type's no-argument constructor and filled
            // the same way.
            Object o = type.newInstance();
            fill(o, (JSONObject) raw);
            return o;
        }
        // Any other raw value is returned unchanged for Field.set to assign.
        return raw;
    }
}
