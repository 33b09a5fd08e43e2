// Stand-in for the Baidu location SDK's LocationClient (not on Maven Central). A plain stand-in for
// the positioning service: it keeps its started state and reports no fix, so
// its options and listeners go unused.
package com.baidu.location;

import android.content.Context;

public class j {

    private boolean started;

    public j(Context context) {
    }

    /** registerLocationListener */
    public void b(d listener) {
    }

    /** setLocOption */
    public void a(n option) {
    }

    /** isStarted */
    public boolean b() {
        return started;
    }

    /** start */
    public void c() {
        started = true;
    }

    /** stop */
    public void d() {
        started = false;
    }
}
