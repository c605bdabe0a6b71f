/*
 * Shows the chosen asset wallpapers in a ViewPager that appears to loop. From there the user can
 * set the shown image as wallpaper, crop it, save it to the gallery, share it, or start a timed
 * change through WallpaperService. MainActivity passes the asset paths and a start index as
 * extras. Every action maps the pager's virtual page back to a list index with a modulo and stores
 * it in imageIndex. Set, save and share run only while isVideoShow() is true and then call
 * setVideoShow(false); otherwise they call showVideoDialog(). Both of these, and the ad calls,
 * come from BaseAdActitvity.
 */
package com.gallavik.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meldetix.KittensWallpapers.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DetailsActivity extends BaseAdActitvity {

    /**
     * Asset paths in the order received from the caller; the pager pages, the service and the crop
     * screen all index into this list.
     */
    private ArrayList<String> imageNamesList;
    PagerAdapter pagerAdapter;
    WrapContentViewPager pager;
    /**
     * Index into imageNamesList of the image on screen; each action recomputes it from the pager
     * just before use, so it is only current right after such a step.
     */
    private int imageIndex;

    /**
     * The button listeners are created before the pager exists; they read pager only when clicked,
     * after onCreate has assigned it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_details);

        // Must be read before MyFragmentPageAdapter is created below, because the adapter captures
        // the list size when it is constructed.
        imageNamesList = getIntent().getStringArrayListExtra("imageNamesList");
        imageIndex = getIntent().getIntExtra("imageIndex", 0);

        Button setWlpBtn = findViewById(R.id.setWlpBtn);
        setWlpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // устанавливаем на рабочий стол
                WallpaperManager wlManager = WallpaperManager.getInstance(getApplicationContext());
                // The wallpaper is set only while isVideoShow() is true, and the flag is then
                // cleared, so the next set goes through showVideoDialog() again.
                if (isVideoShow()) {
                    try {
                        // Maps the virtual page back to a real index: with 5 images, page 25003
                        // gives 3.
                        imageIndex = pager.getCurrentItem() % imageNamesList.size();
                        String imageName = imageNamesList.get(imageIndex);
                        // Asset paths are opened as given, relative to the assets root.
                        InputStream is = getAssets().open(imageName);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // The bitmap is scaled to exactly the screen height with its aspect ratio
                        // kept: a 1000x1500 image on a 1920 px tall screen becomes
                        // (int)(1920*1000/1500) = 1280 px wide.
                        int screenHeight = metrics.heightPixels;
                        // Корректируем размеры фотки
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) ((float) screenHeight * bitmap.getWidth() / bitmap.getHeight()), screenHeight, false);
                        // One offset step per axis, and the desired dimensions equal the scaled
                        // bitmap, so the wallpaper size requested is that of the image being set.
                        wlManager.setWallpaperOffsetSteps(1, 1);
                        wlManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
                        wlManager.setBitmap(bitmap);
                    } catch (IOException e) {
                        // On a failed asset read the flag below is still cleared, unlike the menu
                        // path, where the catch encloses that call.
                        e.printStackTrace();
                    }
                    setVideoShow(false);
                } else {
                    showVideoDialog();
                }
            }
        });

        Button cropBtn = findViewById(R.id.cropButton);
        cropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop screen gets the asset path of the shown page under the key "title".
                Intent intent = new Intent(DetailsActivity.this, CropActivity.class);
                imageIndex = pager.getCurrentItem() % imageNamesList.size();
                intent.putExtra("title", imageNamesList.get(imageIndex));
                startActivity(intent);
            }
        });

        pager = findViewById(R.id.viewPager);
        pagerAdapter = new MyFragmentPageAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The ad counter receives the virtual page position, not the list index.
                showCountAd(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter's getCount() is imagesCount * LOOPS_COUNT. The midpoint is always a
        // multiple of the list size, so it lands on imageIndex itself. For example,
        // 5 images give 50000 pages, and 25000 + imageIndex shows imageIndex.
        int FAKE_COUNT = pagerAdapter.getCount();
        // перемещаем ViewPager к выбранной картинке в середине зацикленного списка
        pager.setCurrentItem(imageIndex + FAKE_COUNT / 2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.details_activity_menu, menu);
        return true;
    }

    /*
     * Вспомогательный метод для запуска сервиса смены задника. Создаем интент с данными и
     * перезапускаем сервис.
     */
    private void startChangeWallpaper(int seconds) {
        // The service starts from the image being shown.
        imageIndex = pager.getCurrentItem() % imageNamesList.size();
        // Stopping first runs the service's onDestroy if it is running, which cancels its pending
        // alarm; the new start then sets the wallpaper at once and schedules the next change with
        // the new interval.
        Intent intent = new Intent(this, WallpaperService.class);
        intent.putExtra("imageNamesList", imageNamesList);
        intent.putExtra("imageIndex", imageIndex);
        intent.putExtra("intervalSeconds", seconds);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stopService(intent);
        startService(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The change items map to intervals in seconds: 30 s, 1 min, 5 min, 30 min, 1 h, 5 h and
        // 24 h.
        switch (item.getItemId()) {
            case R.id.menu_changePicture1:
                startChangeWallpaper(30);
                return true;
            case R.id.menu_changePicture2:
                startChangeWallpaper(60);
                return true;
            case R.id.menu_changePicture3:
                startChangeWallpaper(5 * 60);
                return true;
            case R.id.menu_changePicture4:
                startChangeWallpaper(30 * 60);
                return true;
            case R.id.menu_changePicture5:
                startChangeWallpaper(60 * 60);
                return true;
            case R.id.menu_changePicture6:
                startChangeWallpaper(5 * 60 * 60);
                return true;
            case R.id.menu_changePicture7:
                startChangeWallpaper(24 * 60 * 60);
                return true;
            case R.id.menu_noChangePicture:
                // Ends the timed change; a running service cancels its pending alarm in onDestroy.
                stopService(new Intent(this, WallpaperService.class));
                return true;
            case R.id.menu_setWallpaper:
                try {
                    // Same steps as the set button, but the catch wraps the whole block, so a
                    // failed asset read skips setVideoShow(false).
                    if (isVideoShow()) {

                        WallpaperManager wlManager = WallpaperManager.getInstance(getApplicationContext());
                        imageIndex = pager.getCurrentItem() % imageNamesList.size();
                        String imageName = imageNamesList.get(imageIndex);
                        InputStream is = getAssets().open(imageName);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenHeight = metrics.heightPixels;
                        // Корректируем размеры фотки
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) ((float) screenHeight * bitmap.getWidth() / bitmap.getHeight()), screenHeight, false);
                        wlManager.setWallpaperOffsetSteps(1, 1);
                        wlManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
                        wlManager.setBitmap(bitmap);
                        setVideoShow(false);
                    } else {
                        showVideoDialog();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return true;
            case R.id.menu_saveToGallery:
                if (isVideoShow()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission, this only asks for it and returns, keeping the
                        // unlock. The user has to pick Save again afterwards.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                7);
                        return true;
                    }

                    try {
                        imageIndex = pager.getCurrentItem() % imageNamesList.size();
                        String imageName = imageNamesList.get(imageIndex);
                        InputStream is = getAssets().open(imageName);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        // insertImage writes the full-size decoded bitmap into the shared image
                        // collection, with the same fixed string as both title and description.
                        MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "1234", "1234");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    setVideoShow(false);
                } else {
                    showVideoDialog();
                }
                return true;
            case R.id.menu_shareImage:
                // Unlike saving, the permission check here comes before the isVideoShow() check,
                // and without the permission the request is the only step taken.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            7);
                } else {
                    try {
                        if (isVideoShow()) {

                            imageIndex = pager.getCurrentItem() % imageNamesList.size();
                            String imageName = imageNamesList.get(imageIndex);
                            InputStream is = getAssets().open(imageName);
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            // The full-size bitmap is re-encoded as a quality-100 JPEG into a new
                            // MediaStore row, and that row's content URI is what the chooser hands
                            // to the receiving app.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "title");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            try {
                                OutputStream outStream = getContentResolver().openOutputStream(uri);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                outStream.close();
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(Intent.createChooser(share, "Share Image"));
                            } catch (Exception e) {
                                System.err.println(e.toString());
                            }
                            setVideoShow(false);
                        } else {
                            showVideoDialog();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The back ad is requested before the activity finishes.
        showBackAd();
        super.onBackPressed();
    }

    @Override
    public boolean isShowStart() {
        // Delegates to isShowStartGallary() from the base class.
        return isShowStartGallary();
    }

    /**
     * Page adapter that repeats the image list LOOPS_COUNT times, so the pager, started at the
     * middle, can be swiped far in either direction before reaching an end.
     */
    private class MyFragmentPageAdapter extends FragmentPagerAdapter {

        public int LOOPS_COUNT = 10000;
        /**
         * Captured once at construction; the list must be set before the adapter is created, and
         * later changes to its size are not seen.
         */
        private int imagesCount = imageNamesList.size();


        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 12 with 5 images shows image 2; every page equal modulo imagesCount shows the
            // same asset.
            int imageNameIndex = position % this.imagesCount;
            // Each page keeps the layout it is given.
            RelativeLayout layout = findViewById(R.id.detailsActivityLayout);
            return PageFragment.newInstance(imageNamesList.get(imageNameIndex), layout);
        }

        @Override
        public int getCount() {
            // The midpoint of this count is the start page chosen in onCreate.
            return imagesCount * LOOPS_COUNT;
        }
    }
}
