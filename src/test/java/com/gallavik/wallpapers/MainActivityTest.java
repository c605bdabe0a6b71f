/*
 * Tests MainActivity's gallery grid: the gallery intent opening it with the start ad, a tap
 * opening DetailsActivity on the tapped image, every cell laid out on a tall screen, and the
 * rotated name order after scrolling to the end, which both taps and the gallery menu then pass
 * on.
 */
package com.gallavik.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.meldetix.KittensWallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // The false variant of getIntent; galleryIntentOpensTheGalleryAndShowsTheStartAd covers
        // true.
        return Robolectric.buildActivity(MainActivity.class,
                MainActivity.getIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
    }

    private Intent tap(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView);
        // performItemClick needs the child view, counted from the first visible cell: position 5
        // with cell 3 first on screen is child 2.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void galleryIntentOpensTheGalleryAndShowsTheStartAd() {
        ShadowLog.clear();
        Intent intent = MainActivity.getIntent(RuntimeEnvironment.getApplication(), true);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Ten cells, one per jpg asset.
        assertEquals(10, ((GridView) activity.findViewById(R.id.gridView)).getCount());
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").stream().anyMatch(l -> l.msg.equals("showAd")));
    }

    @Test
    public void tapOpensDetailsOnTheTappedImage() {
        Intent intent = tap(start(), 1);
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> names = intent.getStringArrayListExtra("imageNamesList");
        assertEquals(10, names.size());
        // The index is resolved through the passed list rather than assumed to be 1, so the check
        // holds whatever order the list has.
        assertEquals("images/wallpaper02.jpg", names.get(intent.getIntExtra("imageIndex", -1)));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aGridThatFitsTheScreenShowsEveryThumbnail() {
        assertEquals(10, ((GridView) start().findViewById(R.id.gridView)).getChildCount());
    }

    @Test
    public void scrollingToTheEndRotatesTheOrderThatTapsAndTheMenuPass() {
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.gridView);
        ArrayList<String> original = tap(activity, 0).getStringArrayListExtra("imageNamesList");

        grid.setSelection(grid.getCount() - 1);
        // Idling lets the scroll handling run, and that handling rotates the order.
        ShadowLooper.idleMainLooper();

        shadowOf(activity).clickMenuItem(R.id.action_gallery);
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, menu.getIntExtra("imageIndex", -1));
        ArrayList<String> rotated = menu.getStringArrayListExtra("imageNamesList");
        assertNotEquals(original.get(0), rotated.get(0));
        ArrayList<String> expected = new ArrayList<>(original);
        // Rotating the original left by the new head's position must give the new order: if that
        // head sat at index 3, rotating by -3 moves items 3 onward to the front and items 0 to 2
        // to the end.
        Collections.rotate(expected, -original.indexOf(rotated.get(0)));
        assertEquals(expected, rotated);

        grid = activity.findViewById(R.id.gridView);
        Intent tapped = tap(activity, grid.getFirstVisiblePosition());
        assertEquals(rotated, tapped.getStringArrayListExtra("imageNamesList"));
        // The tap passes the rotated list, and its index is the tapped cell's title within that
        // list.
        assertEquals(rotated.indexOf(((ImageItem) grid.getItemAtPosition(grid.getFirstVisiblePosition())).getTitle()),
                tapped.getIntExtra("imageIndex", -1));
    }
}
