/*
 * Receives location results for a LocationHelper. For a non-null result it builds a debug summary
 * and copies province, city and district into a new LocationInfo. It calls into the helper's
 * client, then stores that LocationInfo as the helper's lastLocation. The second callback only
 * logs its result and changes no state.
 */
package com.lanvavik.weishi.common.util;

import com.baidu.location.BDLocation;

/**
 * @description 百度地理信息
 */
public class LocationListener implements com.baidu.location.d {

    /**
     * Set once in the constructor. The helper's client must already exist when a result arrives,
     * because the handler calls into it.
     */
    final LocationHelper owner;

    public LocationListener(LocationHelper locationHelper) {
        owner = locationHelper;
    }



    @Override
    public void a(BDLocation location) {

        Logger.debug("LbsUtils", "onReceiveLocation " + (null == location ? true : false));
        // A null result leaves the previous lastLocation in place.
        if (location == null) {
            return;
        }

        StringBuffer sb = new StringBuffer(256);
        sb.append("city code: ");
        sb.append(location.m());
        sb.append("\ntime: ");
        sb.append(location.a());
        sb.append("\nerror code: ");
        sb.append(location.f());
        sb.append("\nlatitude: ");
        sb.append(location.b());
        sb.append("\nlontitude: ");
        sb.append(location.c());
        sb.append("\nradius: ");
        sb.append(location.e());
        sb.append("\npro: ");
        sb.append(location.k());
        sb.append("\ncity: ");
        sb.append(location.l());
        sb.append("\ndistrict: ");
        sb.append(location.n());
        sb.append("\nstreet: ");
        sb.append(location.o());
        // Extra fields are added to the summary for two specific error-code values only; any other
        // code gets the base summary.
        if (location.f() == 61) {
            sb.append("\nspeed : ");
            sb.append(location.d());
            sb.append("\nsatellite : ");
            sb.append(location.g());
        } else if (location.f() == 161) {
            sb.append("\naddr : ");
            sb.append(location.j());
        }

        // A fresh object is assigned rather than the old one being changed, so anyone holding the
        // previous LocationInfo never sees it half-filled.
        LocationInfo lastLocation = new LocationInfo();
        lastLocation.province = location.k();
        lastLocation.city = location.l();
        lastLocation.district = location.n();
        
        owner.client.d();
        owner.lastLocation = lastLocation;

        // The summary goes through Logger.debug, so it is written only when AppConfig reports
        // debug mode.
        Logger.debug("LbsUtils", "get result:" + sb.toString());
    }



    @Override
    public void b(BDLocation poiLoc) {

        if (poiLoc == null) {
            return;
        }

        StringBuffer sb = new StringBuffer(256);
        sb.append("Poi time : ");
        sb.append(poiLoc.a());
        sb.append("\nerror code : ");
        sb.append(poiLoc.f());
        sb.append("\nlatitude : ");
        sb.append(poiLoc.b());
        sb.append("\nlontitude : ");
        sb.append(poiLoc.c());
        sb.append("\nradius : ");
        sb.append(poiLoc.e());
        if (poiLoc.f() == 161) {
            sb.append("\naddr : ");
            sb.append(poiLoc.j());
        }

        if (poiLoc.h()) {
            sb.append("\nPoi:");
            sb.append(poiLoc.i());
        } else {
            sb.append("noPoi information");
        }
        Logger.debug("LbsUtils", sb.toString());
    }
}
