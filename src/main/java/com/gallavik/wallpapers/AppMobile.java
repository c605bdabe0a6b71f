/*
 * Starts the analytics library at launch when its key resource is non-empty, and keeps the user's
 * GDPR consent answer as one boolean in a private preferences file. The three consent helpers all
 * open the same "consent" file and the same entry. Checking whether an answer exists and reading
 * it therefore see exactly what saveResultGDPR last stored.
 */
package com.gallavik.wallpapers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDexApplication;

import com.meldetix.KittensWallpapers.R;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class AppMobile extends MultiDexApplication {

    public static boolean isConsentInformation = false;

    public static final String CONSENT = "consent";

    private static final String RESULT_GDPR = "result_gdpr";

    @Override
    public void onCreate() {
        super.onCreate();

        // An empty key leaves analytics off entirely; activity auto-tracking is only enabled after
        // activation succeeds in being called.
        if (!getString(R.string.appmetrica_key).isEmpty()) {
            YandexMetrica.activate(getApplicationContext(), YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_key)).build());
            YandexMetrica.enableActivityAutoTracking(this);
        }
    }

    /**
     * True once saveResultGDPR has run at least once, whichever answer was saved.
     */
    public static boolean wasConsentShowing(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONSENT, MODE_PRIVATE);
        return sharedPreferences.contains(RESULT_GDPR);
    }

    public static boolean getResultGDPR(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONSENT, MODE_PRIVATE);

        // Defaults to false when nothing was saved, so consent counts as refused until an answer
        // is stored.
        return sharedPreferences.getBoolean(RESULT_GDPR, false);
    }

    public static void saveResultGDPR(Context context, boolean result) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONSENT, MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(RESULT_GDPR, result).apply();
    }
}
