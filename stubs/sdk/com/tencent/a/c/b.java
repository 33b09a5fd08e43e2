// Stand-in for an unserved helper used by com.tencent.a.a.h (log rotation): date formats.
package com.tencent.a.c;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class b {

    public static SimpleDateFormat a(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }
}
