/*
 * Wires the base activity's ad hooks to the ad SDK. onCreate initialises the SDK, reports the
 * stored GDPR answer as consent, and may show a full-page ad at start. showAd and showVideo load
 * an ad and display it only if the activity is still in the foreground. showVideo also sets the
 * unlock flag that the base class checks. The ad objects are static, so every activity shares the
 * instances built by the first one created.
 */
package com.gallavik.wallpapers;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.meldetix.KittensWallpapers.R;

public class BaseAdActitvity extends BaseActivityMain {
    /**
     * Created in the first onCreate, with that activity as context, and reused by every later
     * instance and by the lifecycle forwards below.
     */
    private static StartAppAd startAppAd;

    private static StartAppNativeAd startAppNativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, getString(R.string.startapp_devid), getString(R.string.startapp_appid));

        // The same stored answer is reported for each of the three consent types; before any
        // answer is saved, it is false.
        StartAppSDK.setUserConsent(this,
                "ACCESS_FINE_LOCATION",
                System.currentTimeMillis(),
                AppMobile.getResultGDPR(this));


        StartAppSDK.setUserConsent(this,
                "ACCESS_COARSE_LOCATION",
                System.currentTimeMillis(),
                AppMobile.getResultGDPR(this));


        StartAppSDK.setUserConsent(this,
                "EULA",
                System.currentTimeMillis(),
                AppMobile.getResultGDPR(this));

        if (startAppAd == null)
            startAppAd = new StartAppAd(this);
        if (startAppNativeAd == null)
            startAppNativeAd = new StartAppNativeAd(this);

        // The start ad is requested here and again from the onPostCreate overload below, each time
        // only when show_start_ad is true.
        showStartAd(isShowStart());
    }

    private void showStartAd(Boolean show) {
        if (show) {
            startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    // Shown directly, without the foreground check that startAppShow applies.
                    startAppAd.showAd();
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                }
            });

        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        showStartAd(isShowStart());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to the shared static ad object, so they reach the same
        // instance whichever activity resumes or pauses.
        startAppAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void showBackAd() {
        // Acts only when show_back_ad is true; the caller still runs its own back handling
        // afterwards.
        if (isShowBack())
            startAppAd.onBackPressed();
    }

    @Override
    public void showAd() {
        startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppShow();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
            }
        });
    }

    @Override
    public void showVideo() {
        // The completion callback unlocks the next action; each call to showVideo replaces the
        // listener.
        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                setVideoShow(true);
            }
        });

        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppShow();
                // After the video is shown, a full-page ad is preloaded with no listener attached.
                startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // On failure the user is not left locked, because the flag is set anyway.
                startAppShow();
                setVideoShow(true);
            }
        });

        // Runs as soon as the request is queued, before either callback fires, so the next action
        // is already unlocked when showVideo returns.
        setVideoShow(true);

    }

    private void startAppShow() {
        // isActivityShow is true only between onResume and onPause, so an ad that finishes loading
        // after the user has left is not shown.
        if (isActivityShow)
            startAppAd.showAd();
    }
}
