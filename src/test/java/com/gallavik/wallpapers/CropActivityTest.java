/*
 * Tests CropActivity as reached from the details screen: setting the crop as wallpaper, saving it
 * to MediaStore, sharing it, the back ad and an unknown asset. Each action is gated like on the
 * details screen: OK in the video dialog sets isVideoShow and a finished action clears it.
 * Helpers, NAMES and the MediaStore uri come from DetailsActivityTest.
 */
package com.gallavik.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.edmodo.cropper.CropImageView;
import com.meldetix.KittensWallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the crop screen the way the details screen's crop button does. */
    private CropActivity openFromDetails() {
        // Index 2 of NAMES is images/wallpaper03.jpg, so the crop screen opens on that asset.
        Intent details = new Intent(app, DetailsActivity.class)
                .putExtra("imageNamesList", DetailsActivityTest.NAMES)
                .putExtra("imageIndex", 2);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        activity.findViewById(R.id.cropButton).performClick();
        // The click only records the start intent; building CropActivity from it passes the same
        // extras the app would.
        return Robolectric.buildActivity(CropActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void setsTheCroppedAreaAsWallpaperFromButtonAndMenu() {
        CropActivity activity = openFromDetails();
        // The crop is read before any action, so the wallpaper's size can be checked against its
        // aspect.
        Bitmap crop = ((CropImageView) activity.findViewById(R.id.CropImageView)).getCroppedImage();
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);

        activity.findViewById(R.id.wallpaperButton2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While locked, the button shows the video dialog and sets no wallpaper.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        DetailsActivityTest.unlock(activity);
        activity.findViewById(R.id.wallpaperButton2).performClick();
        Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(screenHeight, set.getHeight());
        // The wallpaper is scaled to the screen height with the crop's aspect, in float and then
        // truncated: a 300×533 crop on an 800 px screen gives 800 × 300 / 533 = 450.3, so a width
        // of 450.
        assertEquals((int) ((float) screenHeight * crop.getWidth() / crop.getHeight()), set.getWidth());
        // A completed set uses up the unlock.
        assertFalse(activity.isVideoShow());

        DetailsActivityTest.unlock(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_setWallpaper);
        // The menu path uses up its own unlock as well.
        assertFalse(activity.isVideoShow());
    }

    @Test
    public void savesTheCropToMediaStoreOnceStorageIsGranted() {
        CropActivity activity = openFromDetails();
        Bitmap crop = ((CropImageView) activity.findViewById(R.id.CropImageView)).getCroppedImage();
        // The stream must be registered before the save so that the written JPEG lands in it.
        ByteArrayOutputStream jpeg = DetailsActivityTest.firstMediaStoreImage(activity);
        DetailsActivityTest.unlock(activity);
        activity.findViewById(R.id.saveButton).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_saveToGallery);
        // Without storage permission neither the button nor the menu writes anything, and the
        // unlock stays for the retry.
        assertEquals(0, jpeg.size());
        assertTrue(activity.isVideoShow());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only WRITE is granted, and the save runs on the unlock kept from before.
        activity.findViewById(R.id.saveButton).performClick();
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // The saved JPEG keeps the crop's exact size.
        assertEquals(crop.getWidth(), saved.getWidth());
        assertEquals(crop.getHeight(), saved.getHeight());
        assertFalse(activity.isVideoShow());

        DetailsActivityTest.unlock(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_saveToGallery);
        assertFalse(activity.isVideoShow());
    }

    @Test
    public void sharesTheCropAsAJpeg() {
        CropActivity activity = openFromDetails();
        ByteArrayOutputStream jpeg = DetailsActivityTest.firstMediaStoreImage(activity);
        DetailsActivityTest.unlock(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_shareImage);
        // The started activity is a chooser; the send intent inside it carries the JPEG written to
        // the first MediaStore uri.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(DetailsActivityTest.FIRST_IMAGE, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(jpeg.size() > 0);
        assertFalse(activity.isVideoShow());
    }

    @Test
    public void backShowsTheBackAdThenGoesBack() {
        CropActivity activity = openFromDetails();
        // Clearing the log makes the first StartAppAd entry the one that onBackPressed writes.
        ShadowLog.clear();
        activity.onBackPressed();
        assertEquals("onBackPressed", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTitleThatNamesNoAssetOpensAnEmptyScreen() {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("title", "images/missing.jpg")).setup().get();
        // With no image loaded, the save click neither opens a dialog nor starts an activity.
        activity.findViewById(R.id.saveButton).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
