/*
 * Builds the token request header and turns a reply string into a typed ServerData, raising an
 * exception for text that does not parse, an empty result, or a nonzero state. The several create
 * and parse names each delegate to the same createAuthHeader or parse method, so a change to
 * either reaches every caller.
 */
package com.lanvavik.weishi.common.serverapi;

import com.google.gson.JsonParseException;
import com.lanvavik.weishi.common.exception.ApiException;
import com.lanvavik.weishi.common.exception.ErrorCodeException;
import com.lanvavik.weishi.common.exception.MessageException;
import com.lanvavik.weishi.common.exception.NetworkException;
import com.lanvavik.weishi.common.serverapi.entity.IsSuccessData;
import com.lanvavik.weishi.common.serverapi.entity.ServerData;
import com.lanvavik.weishi.common.serverapi.json.JsonUtil;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 请求头与返回内容的解析
 *
 * A reply is {"state":0,"data":...}; any other state carries {"error":{"code":..,"msg":..}} and
 * ends in an ApiException. Text that is not json, or is empty, ends in a MessageException.
 */
public class ApiHelper {

    public static final String TOKEN_HEADER = "XTOKEN";

    public static Header createAuthHeader(String token) {
        // Every request header this class builds carries the token under the XTOKEN name.
        return new BasicHeader(TOKEN_HEADER, token);
    }

    public static Header createTokenHeader(String token) {
        return createAuthHeader(token);
    }

    public static Header getAuthHeader(String token) {
        return createAuthHeader(token);
    }

    public static <T extends ServerData> T parse(String response, Class<T> cls) throws MessageException {
        T data;
        try {
            data = JsonUtil.parse(response, cls);
        } catch (JsonParseException e) {
            // Only the json parser's message is kept as the exception text; the reply itself is
            // not attached.
            throw new MessageException(e.getMessage());
        }
        if (data == null) {
            throw new MessageException("empty response");
        }
        if (data.state != 0) {
            // A nonzero state with no error object still fails, with an ApiException built from
            // its no-argument constructor.
            throw data.error == null ? new ApiException() : new ApiException(data.error.code, data.error.msg);
        }
        return data;
    }

    public static <T extends ServerData> T parseData(String response, Class<T> cls) throws MessageException {
        return parse(response, cls);
    }

    public static ServerData parseResponse(String response, Class<? extends ServerData> cls) throws MessageException {
        return parse(response, cls);
    }

    public static IsSuccessData parseSuccessData(String response) throws MessageException, NetworkException, ErrorCodeException {
        IsSuccessData data = parse(response, IsSuccessData.class);
        // serverResult is set only after parse has returned, so it is true only for a reply whose
        // state is 0.
        data.serverResult = true;
        return data;
    }
}
