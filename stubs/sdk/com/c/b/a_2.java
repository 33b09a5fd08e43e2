// Stand-in for the Qiniu Android SDK 6.0 (not served on Maven Central): IO under the letter name
// the app uses. a = UNDEFINED_KEY (no key sent, the server names the file), a(token, key, File,
// PutExtra, ret) = putFile. The upload is a multipart form POST (fields token, key, crc32 when
// asked for, then file) to the upload host, which the app never names: it is read from the system
// property "qiniu.up.host" (default http://localhost:8080/) into the field upHost, which a setting
// may change. It runs on the caller's thread (the app calls it from worker threads) and reports,
// on the main thread as the SDK does, progress, then the server's JSON reply, or a failure whose
// message carries the HTTP status and the reply's "error" text.
package com.c.b;

import android.os.Handler;
import android.os.Looper;

import com.c.a.d;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {

    public static final String a = null;

    public static String upHost = System.getProperty("qiniu.up.host", "http://localhost:8080/");

    public static void a(String token, String key, File file, b extra, d ret) {
        ret = onMainThread(ret);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("token", token);
        if (key != null) {
            fields.put("key", key);
        }
        InputStream in;
        try {
            if (extra != null && extra.d == 1) {
                fields.put("crc32", String.valueOf(crc32(file)));
            }
            in = new FileInputStream(file);
        } catch (IOException e) {
            ret.a(e);
            return;
        }
        upload(fields, file.getName(), in, file.length(), ret);
    }

    private static d onMainThread(final d ret) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new d() {
            @Override
            public void a(final JSONObject response) {
                main.post(new Runnable() {
                    public void run() {
                        ret.a(response);
                    }
                });
            }

            @Override
            public void a(final Exception e) {
                main.post(new Runnable() {
                    public void run() {
                        ret.a(e);
                    }
                });
            }

            @Override
            public void a(final long current, final long total) {
                main.post(new Runnable() {
                    public void run() {
                        ret.a(current, total);
                    }
                });
            }
        };
    }

    /**
     * Posts the fields and then the stream (closed here) as the "file" part, reporting the bytes
     * read from it when length is known (> 0), and ends in exactly one of ret's success or failure callbacks.
     */
    public static void upload(Map<String, String> fields, String fileName, InputStream in,
            long length, d ret) {
        JSONObject response;
        try {
            response = post(fields, fileName, in, length, ret);
        } catch (Exception e) {
            ret.a(e);
            return;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        ret.a(response);
    }

    private static JSONObject post(Map<String, String> fields, String fileName, InputStream in,
            long length, d ret) throws IOException, JSONException {
        String boundary = "----QiniuForm" + System.nanoTime();
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(field.getKey())
                    .append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                .append(fileName).append("\"\r\n")
                .append("Content-Type: application/octet-stream\r\n\r\n");
        byte[] headBytes = head.toString().getBytes("UTF-8");
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(upHost).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Not in streaming mode: the connection buffers the body and sends it with its length,
            // so an error reply (e.g. 401) can still be read.
            OutputStream out = conn.getOutputStream();
            out.write(headBytes);
            byte[] buf = new byte[8192];
            long sent = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sent += n;
                if (length > 0) {
                    ret.a(sent, length);
                }
            }
            out.write(tailBytes);
            out.close();

            int code = conn.getResponseCode();
            String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (code / 100 != 2) {
                String error = body;
                try {
                    error = new JSONObject(body).optString("error", body);
                } catch (JSONException notJson) {
                    // the plain body is the error text
                }
                throw new IOException("HTTP " + code + ": " + error);
            }
            return new JSONObject(body);
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static long crc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                crc.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return crc.getValue();
    }
}
