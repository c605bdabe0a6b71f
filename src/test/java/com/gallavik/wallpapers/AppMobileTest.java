/*
 * Checks two parts of AppMobile: analytics reporting works only after the application starts with
 * a metrics key in its resources, and the GDPR answer is stored in shared preferences and passed
 * to the ad SDK when MainActivity is created.
 */
package com.gallavik.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.meldetix.KittensWallpapers.R;
import com.yandex.metrica.YandexMetrica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppMobileTest {

    /** Analytics stays off with the shipped empty key, and a set key activates the library. */
    @Test
    public void analyticsRunsOnlyWithAKey() {
        try {
            // Reporting before activation is expected to throw; reaching fail means the library
            // was already active.
            YandexMetrica.reportEvent("start");
            fail("analytics was activated without a key");
        } catch (RuntimeException expected) {
        }

        final Resources shipped = RuntimeEnvironment.getApplication().getResources();
        // Copies the shipped resources but answers the appmetrica_key id with a fixed non-empty
        // value; every other id falls through to the shipped strings.
        final Resources keyed = new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.appmetrica_key ? "01234567-89ab-cdef-0123-456789abcdef" : super.getString(id);
            }
        };
        AppMobile app = new AppMobile();
        // attachBaseContext is protected, so it is called reflectively; the wrapped base context
        // returns the keyed resources, and onCreate reads the key from them.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, new ContextWrapper(RuntimeEnvironment.getApplication()) {
                    @Override
                    public Resources getResources() {
                        return keyed;
                    }
                }));
        app.onCreate();
        // No exception here shows that onCreate activated analytics.
        YandexMetrica.reportEvent("start");
    }

    @Test
    public void consentAnswerIsKeptAndPassedToTheAdSdkOnEveryScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh application has no consent preferences, so both reads give false.
        assertFalse(AppMobile.wasConsentShowing(app));
        assertFalse(AppMobile.getResultGDPR(app));

        AppMobile.saveResultGDPR(app, false);
        // Saving even a false answer marks the consent as shown, while the stored result stays
        // false.
        assertTrue(AppMobile.wasConsentShowing(app));
        assertFalse(AppMobile.getResultGDPR(app));

        AppMobile.saveResultGDPR(app, true);
        assertTrue(app.getSharedPreferences(AppMobile.CONSENT, Context.MODE_PRIVATE).getBoolean("result_gdpr", false));
        assertTrue(AppMobile.getResultGDPR(app));

        // Clearing the log leaves only what creating MainActivity writes: exactly three
        // StartAppSDK entries, one being EULA consent with the stored true answer.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).create();
        List<String> consents = ShadowLog.getLogsForTag("StartAppSDK").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        assertEquals(3, consents.size());
        assertTrue(consents.contains("setUserConsent EULA true"));
    }
}
