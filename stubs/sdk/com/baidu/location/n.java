// Stand-in for the Baidu location SDK's LocationClientOption (not on Maven Central). The stand-in
// client never locates, so no option is read.
package com.baidu.location;

public class n {

    /** setLocationMode */
    public void a(p mode) {
    }

    /** setCoorType */
    public void a(String coorType) {
    }

    /** setScanSpan, in milliseconds */
    public void a(int scanSpan) {
    }

    /** setIsNeedAddress */
    public void a(boolean needAddress) {
    }

    /** setNeedDeviceDirect */
    public void b(boolean needDirection) {
    }
}
