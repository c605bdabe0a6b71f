/*
 * Lets the user crop a bundled asset image, then set it as the wallpaper, save it to the gallery
 * or share it. The asset path arrives as the "title" intent extra and is decoded into the cropping
 * view once, in onCreate. Each action, whether from a button or the menu, first checks the base
 * class's unlock flag. When the flag is set, the action uses the current crop and clears the flag,
 * so one unlock covers one action. When it is clear, the rewarded video dialog is offered instead.
 * Back presses request the back ad before the activity closes.
 */
package com.gallavik.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.edmodo.cropper.CropImageView;
import com.meldetix.KittensWallpapers.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends BaseAdActitvity {
    /**
     * Holds the loaded image; every action reads its current crop from this view.
     */
    CropImageView cropImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_crop);
        Intent i = getIntent();
        // Used as a path inside the app's assets, not as a display title.
        String title = i.getStringExtra("title");
        AssetManager am = getAssets();
        Bitmap bitmap;

        try {
            InputStream is = am.open(title);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException ex) {
            // For a missing or unreadable asset, onCreate stops here. The layout stays on screen
            // with no image and no button listeners.
            return;
        }

        cropImageView = findViewById(R.id.CropImageView);
        cropImageView.setImageBitmap(bitmap);

        Button wallpaperButton = findViewById(R.id.wallpaperButton2);
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isVideoShow()) {
                    Bitmap bitmap = cropImageView.getCroppedImage();

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;

                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                    float scaleHeight = bitmap.getHeight();
                    float scaleWidth = bitmap.getWidth();

                    // The width keeps the crop's aspect ratio at full screen height. For example,
                    // a 600x800 crop on a 1920-pixel-high screen gives 1920*600/800 = 1440. The
                    // float operands avoid integer division, and the cast truncates the result.
                    int dw = (int) ((height * scaleWidth) / scaleHeight);

                    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, dw, height, false);
                    myWallpaperManager.setWallpaperOffsetSteps(1, 1);
                    myWallpaperManager.suggestDesiredDimensions(dw, height);

                    try {
                        // A write failure is only logged; the flag below is cleared either way, so
                        // a failed set still uses up the unlock.
                        myWallpaperManager.setBitmap(bitmapScaled);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    setVideoShow(false);
                } else {
                    showVideoDialog();
                }
            }
        });

        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ContextCompat.checkSelfPermission(CropActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, this only asks for it and returns, keeping the
                    // unlock. The user has to press Save again afterwards.
                    ActivityCompat.requestPermissions(CropActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            7);
                    return;
                }

                if (isVideoShow()) {
                    Bitmap bitmap = cropImageView.getCroppedImage();
                    ContentResolver cr = getContentResolver();
                    // Title and description are both the fixed string shown here, and the returned
                    // location is not used.
                    MediaStore.Images.Media.insertImage(cr, bitmap, "1234", "1234");
                    // Clearing the flag means the next save or set needs another video.
                    setVideoShow(false);
                } else {
                    showVideoDialog();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.crop_activity_menu, menu);
        // Returning true lets the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_setWallpaper:
                // Repeats the wallpaper button's steps, including the aspect-ratio scaling, so a
                // change to one should be matched in the other.
                if (isVideoShow()) {
                    Bitmap bitmap = cropImageView.getCroppedImage();
                    WallpaperManager mWallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;

                    float scaleHeight = bitmap.getHeight();
                    float scaleWidth = bitmap.getWidth();
                    int dw = (int) ((height * scaleWidth) / scaleHeight);

                    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, dw, height, false);
                    mWallpaperManager.setWallpaperOffsetSteps(1, 1);
                    mWallpaperManager.suggestDesiredDimensions(dw, height);


                    try {
                        mWallpaperManager.setBitmap(bitmapScaled);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    setVideoShow(false);
                } else {
                    showVideoDialog();
                }
                // Returning true marks the item handled, so the superclass is not called.
                return true;

            case R.id.menu_saveToGallery:
                if (isVideoShow()) {
                    // Here the permission check runs only when unlocked, unlike the save button.
                    // Without the permission, this only asks for it and keeps the unlock.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                7);
                        return true;
                    }
                    Bitmap bitmap = cropImageView.getCroppedImage();
                    ContentResolver cr = getContentResolver();
                    MediaStore.Images.Media.insertImage(cr, bitmap, "1234", "1234");
                    setVideoShow(false);
                } else {
                    showVideoDialog();
                }

                return true;
            case R.id.menu_shareImage:
                if (isVideoShow()) {
                    try {
                        Bitmap bitmap = cropImageView.getCroppedImage();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        // An empty image row is created first and the JPEG is then written into it
                        // at quality 100. The shared location therefore points at a real gallery
                        // entry.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "title");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        Uri uri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        try {
                            // If insert returned null, opening the stream fails, and the inner
                            // catch prints the error; no chooser appears.
                            OutputStream outstream = getContentResolver().openOutputStream(uri);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                            outstream.close();
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intent, "Share Image"));
                        } catch (Exception e) {
                            System.err.println(e.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The unlock is consumed even when sharing failed.
                    setVideoShow(false);
                } else {
                    showVideoDialog();
                }
                // Unlike the other items, this breaks out of the switch, so the superclass handler
                // also runs.
                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        // The back ad is requested before super handles the back press and the activity closes.
        showBackAd();
        super.onBackPressed();
    }

}
