// Stand-in for the Baidu location SDK's BDLocationListener (not on Maven Central).
package com.baidu.location;

public interface d {

    /** onReceiveLocation */
    void a(BDLocation location);

    /** onReceivePoi */
    void b(BDLocation poiLocation);
}
