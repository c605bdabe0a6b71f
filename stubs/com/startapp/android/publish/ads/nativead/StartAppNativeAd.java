/*
 * Stand-in for the StartApp ad SDK, which is not served: only the members this app calls, with no
 * network and no ads. See README.md.
 */
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;

public class StartAppNativeAd extends Ad {
    public StartAppNativeAd(Context context) {
    }
}
