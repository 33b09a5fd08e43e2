/*
 * Sends one UTF-8 JSON POST to serverUrl plus the module name, with an optional proxy and extra
 * headers. A 200 reply's body and its Body-Sign header are wrapped in a ServerResponse. Every
 * failure, whether a bad URL, an I/O error or a non-200 status, ends as null, and the connection
 * is disconnected in the finally block.
 */
package com.fentenix.pay.mobile.iapppaysecservice.http;

import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * Posts a request body to the pay server's module URL. The server address is a setting (system
 * property "fentenix.pay.server"); by default it points at this machine.
 */
public class HttpRequester {
    /**
     * The module name is appended directly, so the default's trailing slash is what separates the
     * two parts.
     */
    public static String serverUrl = System.getProperty("fentenix.pay.server", "http://localhost:8089/pay/");

    /** Returns null when the server cannot be reached or answers other than 200. */
    public ServerResponse sendRequest(String module, String body, Map<String, String> headers, Proxy proxy) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(serverUrl + module);
            // A null proxy leaves the connection to the system's default proxy selection, while
            // Proxy.NO_PROXY forces a direct connection.
            conn = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Extra headers are applied after Content-Type, so a caller's Content-Type entry
            // replaces it. A null map throws, which is caught and returns null.
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until end of stream, then decodes the whole buffer at once, so
            // multi-byte UTF-8 characters split across chunks stay intact.
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // When the header is absent the sign is null, which verifySign always rejects.
            return new ServerResponse(buf.toString("UTF-8"), conn.getHeaderField("Body-Sign"));
        } catch (Exception e) {
            LogUtil.log("HttpRequester", "sendRequest", e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
