/*
 * Drives DetailsActivity, the pager over the ten wallpaper assets, opened on the fourth name for
 * each test. The tests cover endless paging with interstitials, the video-dialog unlock that set,
 * save and share must pass, storage permission before save and share, the crop hand-off, the
 * auto-change service menus, the ads and the market link. Effects are read from Robolectric
 * shadows, and the static helpers and constants also serve CropActivityTest.
 */
package com.gallavik.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.meldetix.KittensWallpapers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Filled by the static block below: i = 4 gives images/wallpaper04.jpg at index 3.
     */
    static final ArrayList<String> NAMES = new ArrayList<>();
    /**
     * Share intents must carry this uri as EXTRA_STREAM, and firstMediaStoreImage captures what
     * the app writes to it.
     */
    static final Uri FIRST_IMAGE = Uri.parse("content://media/external/images/media/1");

    static {
        for (int i = 1; i <= 10; i++) {
            NAMES.add(String.format("images/wallpaper%02d.jpg", i));
        }
    }

    private Application app;
    private DetailsActivity activity;

    @Before
    public void openOnTheFourthImage() {
        app = RuntimeEnvironment.getApplication();
        // Index 3 opens the screen on images/wallpaper04.jpg.
        Intent intent = new Intent(app, DetailsActivity.class)
                .putExtra("imageNamesList", NAMES)
                .putExtra("imageIndex", 3);
        activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper, such as showing a dialog,
        // before the test checks.
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog videoDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only a showing one counts, otherwise null.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Answers OK in the video dialog, as a user unlocks one action. */
    static void unlock(BaseActivityMain screen) {
        // OK only sets isVideoShow, as the locked-action test shows; the next gated action uses it
        // up.
        screen.showVideoDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Bitmap wallpaper() {
        // Null until the app sets a system wallpaper.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** Gives back the bytes that the app writes to a test's first MediaStore image, which gets id 1. */
    static ByteArrayOutputStream firstMediaStoreImage(Context context) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The shadow content resolver hands this stream to the app whenever it opens FIRST_IMAGE
        // for writing.
        shadowOf(context.getContentResolver()).registerOutputStream(FIRST_IMAGE, out);
        return out;
    }

    /** The background colour of the placeholder image at the given index. */
    private int assetColour(int index) {
        try {
            // Pixel (5, 5) samples the asset's background at full size; an unreadable asset fails
            // the test as an AssertionError.
            return BitmapFactory.decodeStream(app.getAssets().open(NAMES.get(index))).getPixel(5, 5);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pagerPagesEndlesslyAndLoadsAnInterstitialOnMultiplesOfTheInterval() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Ten names times 10000 pages; position p shows name p % 10, so the start page maps back
        // to index 3.
        assertEquals(10 * 10000, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem() % 10);
        ImageView page = (ImageView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem()).getView();
        Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // 360 px is the full asset width, not the 300 px thumbnail.
        assertEquals(360, shown.getWidth());
        assertEquals(assetColour(3), shown.getPixel(5, 5));

        int interval = activity.getResources().getInteger(R.integer.gallery_interval);
        ShadowLog.clear();
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").isEmpty());
        // interval × 10001 is a multiple of the interval and must stay below the 100000 pages,
        // which holds only for an interval of 9 or less; beyond that the pager clamps to the last
        // page.
        pager.setCurrentItem(interval * 10001);
        assertEquals("showAd", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockedActionAsksForTheVideoAndCancelOnlyCloses() {
        click(R.id.setWlpBtn);
        AlertDialog dialog = videoDialog();
        assertEquals(activity.getString(R.string.video_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel closes the dialog, leaves isVideoShow false and sets nothing.
        assertNull(videoDialog());
        assertFalse(activity.isVideoShow());
        assertNull(wallpaper());

        click(R.id.setWlpBtn);
        videoDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isVideoShow());
        // OK only unlocks; the wallpaper comes from the next tap, not from the dialog.
        assertNull(wallpaper());
    }

    @Test
    public void setWallpaperFromButtonAndMenuUsesUpTheUnlockEachTime() {
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        unlock(activity);
        click(R.id.setWlpBtn);
        Bitmap set = wallpaper();
        assertEquals(screenHeight, set.getHeight());
        // Scaled to the screen height with the asset's 360×640 aspect: an 800 px screen gives 800
        // × 360 / 640 = 450 px wide.
        assertEquals(screenHeight * 360 / 640, set.getWidth());
        assertEquals(assetColour(3), set.getPixel(5, 5));
        assertFalse(activity.isVideoShow());

        click(R.id.setWlpBtn);
        assertNotNull(videoDialog());
        // Without a fresh unlock the tap shows the dialog again, and the wallpaper stays the same
        // bitmap.
        assertTrue(set.sameAs(wallpaper()));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        unlock(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_setWallpaper);
        assertEquals(screenHeight, wallpaper().getHeight());
        // After moving to the next image, the menu path sets a different bitmap that is still as
        // high as the screen.
        assertFalse(set.sameAs(wallpaper()));
        assertFalse(activity.isVideoShow());
    }

    @Test
    public void saveToGalleryAsksForStorageFirstThenInsertsTheShownImage() {
        ByteArrayOutputStream jpeg = firstMediaStoreImage(activity);
        unlock(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_saveToGallery);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Without permission nothing is written, and isVideoShow stays true, so the retry needs no
        // new unlock.
        assertEquals(0, jpeg.size());
        assertTrue(activity.isVideoShow());

        // Granting WRITE alone is enough for the save.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.menu_saveToGallery);
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        assertEquals(360, saved.getWidth());
        assertFalse(activity.isVideoShow());
    }

    @Test
    public void shareAsksForStorageFirstThenSharesAJpeg() {
        unlock(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_shareImage);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // The permission request shows up as a started activity with this action; nothing is
        // queued after it, so no share chooser has started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isVideoShow());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered only now, since the first click wrote nothing.
        ByteArrayOutputStream jpeg = firstMediaStoreImage(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_shareImage);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(FIRST_IMAGE, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared JPEG is the full 640 px high asset.
        assertEquals(640, BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()).getHeight());
        assertFalse(activity.isVideoShow());
    }

    @Test
    public void cropButtonOpensTheCropScreenOnTheShownImage() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Two pages on from index 3 is index 5, images/wallpaper06.jpg.
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        click(R.id.cropButton);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("images/wallpaper06.jpg", crop.getStringExtra("title"));
    }

    @Test
    public void autoChangeMenusStartTheServiceFromTheShownImageWithTheirIntervalsAndStopEndsIt() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // One page on shows index 4, which every started service must receive.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        int[] menus = {R.id.menu_changePicture1, R.id.menu_changePicture2, R.id.menu_changePicture3,
                R.id.menu_changePicture4, R.id.menu_changePicture5, R.id.menu_changePicture6, R.id.menu_changePicture7};
        // In menu order: 30 s, 1 min, 5 min, 30 min, 1 h, 5 h, 24 h.
        int[] seconds = {30, 60, 5 * 60, 30 * 60, 60 * 60, 5 * 60 * 60, 24 * 60 * 60};
        for (int i = 0; i < menus.length; i++) {
            shadowOf(activity).clickMenuItem(menus[i]);
            // getNextStartedService takes each intent off the queue, so every pass sees the one
            // its own click started.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(WallpaperService.class.getName(), started.getComponent().getClassName());
            assertEquals(seconds[i], started.getIntExtra("intervalSeconds", 0));
            assertEquals(4, started.getIntExtra("imageIndex", -1));
            assertEquals(NAMES, started.getStringArrayListExtra("imageNamesList"));
        }
        // Cleared first, so the final null check sees only what the stop menu does.
        shadowOf(app).clearStartedServices();
        shadowOf(activity).clickMenuItem(R.id.menu_noChangePicture);
        assertEquals(WallpaperService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startAndBackAdsShow() {
        // The first StartAppAd entry comes from opening the screen in the setup method.
        assertEquals("showAd", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
        ShadowLog.clear();
        activity.onBackPressed();
        assertEquals("onBackPressed", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAppsOpensTheMarketSearchAndLivesWithoutAStore() {
        activity.menuMoreApp();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:" + activity.getString(R.string.AccountName), market.getDataString());

        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, as on a device with no store app.
        shadowOf(app).checkActivities(true);
        activity.menuMoreApp();
        // menuMoreApp must absorb that failure and keep the screen open.
        assertFalse(activity.isFinishing());
    }
}
