// Stand-in for the Baidu location SDK's BDLocation (not on Maven Central): a plain value holder.
package com.baidu.location;

public class BDLocation {

    public String time;
    public double latitude;
    public double longitude;
    public float speed;
    public float radius;
    public int locType;
    public int satelliteNumber;
    public String poi;
    public String addrStr;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String street;

    public String a() { return time; }
    public double b() { return latitude; }
    public double c() { return longitude; }
    public float d() { return speed; }
    public float e() { return radius; }
    public int f() { return locType; }
    public int g() { return satelliteNumber; }
    public boolean h() { return poi != null; }
    public String i() { return poi; }
    public String j() { return addrStr; }
    public String k() { return province; }
    public String l() { return city; }
    public String m() { return cityCode; }
    public String n() { return district; }
    public String o() { return street; }
}
