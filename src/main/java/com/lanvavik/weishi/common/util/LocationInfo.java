/*
 * Plain holder for the province, city and district text that LocationListener copies from a
 * location result.
 */
package com.lanvavik.weishi.common.util;

public class LocationInfo {
    public String province;
    public String city;
    public String district;
}
