// Stand-in for Umeng update's UmengUpdateListener (not served by any registry):
// status 0 = an update exists, 1 = none, 2 = no wifi, 3 = time-out.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
