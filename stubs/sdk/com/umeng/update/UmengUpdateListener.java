// Stand-in for the Umeng update SDK (not served on Maven Central): the update-check result
// listener. Status 0 means an update is available, 1 none, 2 no wifi, 3 timed out.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
