/*
 * Gates wallpaper actions behind a one-use unlock flag and leaves the actual ad calls to
 * subclasses through showAd, showVideo and showBackAd. showCountAd decides when a counted ad
 * appears, and showVideoDialog offers the rewarded video when an action is locked. A subclass sets
 * the flag through setVideoShow, and the actions clear it. isActivityShow records whether the
 * activity is between onResume and onPause, so subclasses can avoid showing ads while hidden. The
 * ad switches and the ad interval come from resource values.
 */
package com.gallavik.wallpapers;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.meldetix.KittensWallpapers.R;

public abstract class BaseActivityMain extends AppCompatActivity {
    protected static final boolean DEVELOPER_MODE = true;
    public static final int MAX_COUNT = 0;
    protected static int mCountRun = 0;
    private int mCountItemShow = 0;
    private boolean isVideoShow = false;
    private int periodShow = 0;
    protected boolean isActivityShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached because showCountAd divides by it; gallery_interval must be non-zero, or the
        // modulo throws ArithmeticException.
        periodShow = getPeriod();

        // Portrait is forced only on versions below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void showCountAd(int countItem) {
        mCountItemShow++;
        // The decision uses the passed count, not mCountItemShow. With an interval of 5, counts 5
        // and 10 show an ad and 7 does not.
        if (countItem % periodShow == 0)
            showAd();

    }

    abstract public void showAd();

    abstract public void showVideo();

    abstract public void showBackAd();

    @Override
    protected void onResume() {
        super.onResume();
        isActivityShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityShow = false;
    }

    public void showVideoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.video_msg);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming only starts the rewarded flow; the subclass's showVideo is
                        // what eventually sets the unlock flag.
                        showVideo();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void setVideoShow(boolean videoShow) {
        isVideoShow = videoShow;
    }

    /**
     * isShowVideoSettings returns true here, so this returns the stored flag. A subclass
     * overriding it to return false would leave every action unlocked.
     */
    public boolean isVideoShow() {
        if (isShowVideoSettings())
            return isVideoShow;
        else
            return true;
    }

    protected void menuMoreApp() {
        // startActivity throws ActivityNotFoundException if no app handles market: links; it is
        // caught and logged.
        String url = "market://search?q=pub:" + getString(R.string.AccountName);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private int getPeriod() {
        return getResources().getInteger(R.integer.gallery_interval);
    }

    protected boolean isShowStart() {
        return getResources().getBoolean(R.bool.show_start_ad);
    }

    protected boolean isShowStartGallary() {
        return getResources().getBoolean(R.bool.show_start_gallery_ad);
    }

    protected boolean isShowBack() {
        return getResources().getBoolean(R.bool.show_back_ad);
    }

    protected boolean isShowVideoSettings() {
        return true;
    }

}
