/*
 * Runs a cold launch with native graphics so that views draw real pixels, and asserts that the
 * application is AppMobile, that the launched screen is MainActivity and that the grid holds ten
 * thumbnails of 300×533.
 */
package com.gallavik.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.meldetix.KittensWallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the app from its manifest's launcher entry as a phone would, prints what
 * the gallery holds and saves a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void opensOnTheGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof AppMobile);
        // Resolving the class from this intent, not naming it, makes the test follow whatever the
        // manifest declares; the instanceof check then pins it to MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume and makes the window visible, so the views are
        // laid out before they are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(activity instanceof MainActivity);

        GridView grid = activity.findViewById(R.id.gridView);
        System.out.println("Gallery of " + grid.getCount() + " images:");
        for (int i = 0; i < grid.getCount(); i++) {
            ImageItem item = (ImageItem) grid.getItemAtPosition(i);
            System.out.println("  " + item.getTitle());
            // Thumbnails of the 360x640 placeholders: 300 px wide, aspect kept.
            assertEquals(300, item.getImage().getWidth());
            // 640 × 300 / 360 = 533.3, cut to 533.
            assertEquals(533, item.getImage().getHeight());
        }
        // The framework's own assets/images hold .png files beside the .jpg ones: only the 10 .jpg count.
        assertEquals(10, grid.getCount());

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
