/*
 * Robolectric tests for WallpaperService that start it with an Intent carrying the image name
 * list, the current index and a 30-second interval, then read back what it did through shadows:
 * the bitmap handed to WallpaperManager and the alarm left in AlarmManager. The alarm's
 * PendingIntent holds the Intent for the service's next start, so checking its extras checks the
 * next step of the rotation.
 */
package com.gallavik.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<WallpaperService> start(ArrayList<String> names, int index) {
        Intent intent = new Intent(app, WallpaperService.class)
                .putExtra("imageNamesList", names)
                .putExtra("imageIndex", index)
                .putExtra("intervalSeconds", 30);
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with no flags and
        // start id 1; the controller is returned so a test can still destroy the service.
        return Robolectric.buildService(WallpaperService.class, intent).create().startCommand(0, 1);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    }

    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void setsTheWallpaperNowAndSchedulesTheNextIndexWrappingAtTheEnd() {
        // Read before the start, so a trigger time taken from the clock during the start must be
        // at least 30 000 ms later.
        long before = System.currentTimeMillis();
        start(DetailsActivityTest.NAMES, 9);
        assertEquals(640, wallpaper().getHeight());

        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 30 * 1000);
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WallpaperService.class.getName(), next.getComponent().getClassName());
        // Index 9 must move to 0, so the test treats 9 as the last position and expects the index
        // to wrap.
        assertEquals(0, next.getIntExtra("imageIndex", -1));
        assertEquals(30, next.getIntExtra("intervalSeconds", 0));
        assertEquals(DetailsActivityTest.NAMES, next.getStringArrayListExtra("imageNamesList"));
    }

    @Test
    public void anImageThatFailsToLoadStillSchedulesTheNextChange() {
        ArrayList<String> names = new ArrayList<>(DetailsActivityTest.NAMES);
        names.set(0, "images/missing.jpg");
        start(names, 0);
        // A missing asset leaves the wallpaper unset, yet the alarm still moves on to index 1.
        assertNull(wallpaper());
        assertEquals(1, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("imageIndex", -1));
    }

    @Test
    public void stoppingCancelsTheAlarm() {
        start(DetailsActivityTest.NAMES, 0).destroy();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
