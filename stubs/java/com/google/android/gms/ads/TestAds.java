// Stand-in of the ad network's SDK (not available here): the one rule the stand-in shares, a test
// ad is served only while the device has a connection.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class TestAds {

    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private TestAds() {
    }

    static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
