/*
 * Stand-in for the StartApp ad SDK, which is not served: only the members this app calls, with no
 * network and no ads. See README.md.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Every load succeeds at once; no video plays, so the video listener is never called.
 */
public class StartAppAd extends Ad {
    public enum AdMode {
        FULLPAGE, REWARDED_VIDEO
    }

    private static final String TAG = "StartAppAd";

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        listener.onReceiveAd(this);
    }

    /**
     * Loads nothing, unlike the real call, which starts a background load.
     */
    public void loadAd(AdMode mode) {
    }

    /**
     * Only logs; the real showAd displays a loaded ad.
     */
    public void showAd() {
        Log.i(TAG, "showAd");
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    public void setVideoListener(VideoListener videoListener) {
    }
}
