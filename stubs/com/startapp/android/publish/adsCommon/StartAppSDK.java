/*
 * Stand-in for the StartApp ad SDK, which is not served: only the members this app calls, with no
 * network and no ads. See README.md.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    public static void init(Context context, String devId, String appId) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        Log.i("StartAppSDK", "setUserConsent " + consentType + " " + enabled);
    }
}
