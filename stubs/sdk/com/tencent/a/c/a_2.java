// Stand-in for an unserved helper used by com.tencent.a.a.h (log rotation): deletes a file or a
// directory with everything in it.
package com.tencent.a.c;

import java.io.File;

public class a_2 {

    public static boolean a(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                a(child);
            }
        }
        return file.delete();
    }
}
