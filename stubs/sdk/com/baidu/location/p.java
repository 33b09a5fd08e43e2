// Stand-in for the Baidu location SDK's LocationClientOption.LocationMode (not on Maven Central).
package com.baidu.location;

public enum p {
    Battery_Saving
}
