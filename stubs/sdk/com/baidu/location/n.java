// Stand-in for the Baidu location SDK's LocationClientOption (not on Maven Central).
package com.baidu.location;

public class n {

    p mode = p.Battery_Saving;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;
    boolean needDirection;

    /** setLocationMode */
    public void a(p mode) {
        this.mode = mode;
    }

    /** setCoorType */
    public void a(String coorType) {
        this.coorType = coorType;
    }

    /** setScanSpan, in milliseconds */
    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** setIsNeedAddress */
    public void a(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** setNeedDeviceDirect */
    public void b(boolean needDirection) {
        this.needDirection = needDirection;
    }
}
