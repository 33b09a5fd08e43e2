/*
 * Holds a Baidu location client, its listener and the last resolved LocationInfo. init must run
 * before start, since start uses the client that init creates. LocationListener fills lastLocation
 * when a result arrives.
 */
package com.lanvavik.weishi.common.util;

import android.content.Context;

public class LocationHelper {

    public com.baidu.location.j client;
    public com.baidu.location.d listener;
    public LocationInfo lastLocation;


    public void start() {
        Logger.debug("LbsUtils", "startLoc");

        if (client.b() == false) {
            client.c();
        }
    }

    public void init(Context context) {
        Logger.debug("LbsUtils", "init");

        // A second init call keeps the existing client, listener and option settings.
        if (client == null) {
            client = new com.baidu.location.j(context.getApplicationContext());
            listener = new LocationListener(this);
            client.b(listener);

            com.baidu.location.n option = new com.baidu.location.n();
            option.a(com.baidu.location.p.Battery_Saving);
            option.a("bd09ll");
            option.a(50000);

            option.a(true);
            option.b(false);

            client.a(option);

            Logger.debug("LbsUtils", "init location");
        }
    }

    public LocationInfo getLastLocation() {
        return lastLocation;
    }

}
