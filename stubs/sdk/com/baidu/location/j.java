// Stand-in for the Baidu location SDK's LocationClient (not on Maven Central). A plain stand-in for
// the positioning service: it keeps its options, listeners and started state, and reports no fix.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class j {

    final Context context;
    n option = new n();
    final List<d> listeners = new ArrayList<d>();
    private boolean started;

    public j(Context context) {
        this.context = context;
    }

    /** registerLocationListener */
    public void b(d listener) {
        listeners.add(listener);
    }

    /** setLocOption */
    public void a(n option) {
        this.option = option;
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
