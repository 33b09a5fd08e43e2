// Stand-in for the Qiniu Android SDK 6.0 (not served on Maven Central): PutExtra under the letter
// name the app uses. d = checkCrc: 1 makes the upload compute the file's CRC32 and send it in the
// "crc32" field; other values send none.
package com.c.b;

public class b {

    public int d;
}
