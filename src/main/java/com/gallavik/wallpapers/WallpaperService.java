/*
 * Sets one asset image as the wallpaper on each start, then schedules its own next start through
 * AlarmManager with the following index, so the images cycle at a fixed interval. The list, index
 * and interval all travel as Intent extras on each alarm, and onDestroy cancels the pending alarm.
 * DetailsActivity restarts it to change the interval and stops it to end the cycle.
 */
package com.gallavik.wallpapers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WallpaperService extends Service {

    /**
     * Kept in a field so onDestroy can rebuild the same extras; taken from each start intent, 60
     * seconds when missing.
     */
    public int intervalSeconds;

    final String LOG_TAG = "MyWallpaperServiceLOG";
    private ArrayList<String> imageNamesList;

    public Runnable task = new Runnable() {
        public void run() {
        }
    };

    public void onCreate() {
        super.onCreate();
        Log.e(LOG_TAG, "onCreate");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(LOG_TAG, "onStartCommand");

        imageNamesList = intent.getStringArrayListExtra("imageNamesList");
        int currentImageIndex = intent.getIntExtra("imageIndex", 0);
        intervalSeconds = intent.getIntExtra("intervalSeconds", 60);

        try {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            // The image is set at its decoded size, without the screen-height scaling the detail
            // screen applies.
            String imageName = imageNamesList.get(currentImageIndex);
            InputStream is = getAssets().open(imageName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();

            myWallpaperManager.setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // формируем интент для регистрации с аларм
        Intent dateIntent = new Intent(this, WallpaperService.class);
        dateIntent.putExtra("imageNamesList", imageNamesList);

        // Wraps after the last image: with 5 images, index 4 is followed by 0.
        currentImageIndex = (currentImageIndex + 1) % imageNamesList.size();
        Log.e(LOG_TAG, " nextImageIndex = " + currentImageIndex);
        dateIntent.putExtra("imageIndex", currentImageIndex);
        dateIntent.putExtra("intervalSeconds", intervalSeconds);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The delay is computed in int milliseconds; the longest menu interval, 24 h, gives
        // 86400000. An equal PendingIntent with FLAG_UPDATE_CURRENT takes the new extras, and
        // setting an alarm for it replaces the earlier one, so only one next change is pending.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalSeconds * 1000, PendingIntent
                .getService(this, 0,
                        dateIntent, PendingIntent.FLAG_UPDATE_CURRENT));


        // START_NOT_STICKY means the system does not restart the service after its process is
        // killed; only the pending alarm starts it again.
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        // формируем интент, совпадающий с зарегистрированным в аларм
        Intent dateIntent = new Intent(this, WallpaperService.class);
        dateIntent.putExtra("imageNamesList", imageNamesList);
        // PendingIntent matching ignores extras, so this intent with index 0 still matches the one
        // scheduled with the next index, and the cancel finds it.
        dateIntent.putExtra("imageIndex", 0);
        dateIntent.putExtra("intervalSeconds", intervalSeconds);

        // отменяем запланированный запуск сервиса
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(PendingIntent.getService(this, 0, dateIntent, 0));

        super.onDestroy();
        Log.e(LOG_TAG, "onDestroy");

    }

    public IBinder onBind(Intent intent) {
        Log.e(LOG_TAG, "onBind");
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

}
