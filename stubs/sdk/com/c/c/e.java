// Stand-in for the Qiniu Android SDK 6.0 (not served on Maven Central): ResumableIO under the
// letter name the app uses. a(Context, token, key, Uri, extra, ret) = putFile: reads the content
// behind the Uri and sends it like IO's form upload to the same upload host, recording progress in
// the extra. The upload host takes whole files only, so each attempt sends from the first byte.
package com.c.c;

import android.content.Context;
import android.net.Uri;

import com.c.a.d;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class e {

    public static void a(Context context, String token, String key, Uri uri, final a_2 extra,
            final d ret) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("token", token);
        if (key != null) {
            fields.put("key", key);
        }
        long length = "file".equals(uri.getScheme()) ? new File(uri.getPath()).length() : -1;
        InputStream in;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (Exception ex) {
            ret.a(ex);
            return;
        }
        com.c.b.a_2.upload(fields, uri.getLastPathSegment(), in, length, new d() {
            @Override
            public void a(JSONObject response) {
                ret.a(response);
            }

            @Override
            public void a(Exception ex) {
                ret.a(ex);
            }

            @Override
            public void a(long current, long total) {
                extra.sent = current;
                extra.total = total;
                ret.a(current, total);
            }
        });
    }
}
