/*
 * Shows a grid of thumbnails built from the .jpg assets in the folder named by the imagesDir
 * string. It opens DetailsActivity for the tapped image or, from the menu, for the first name in
 * the list. getData fills imageItems and imageNamesList in the same order. The scroll listener
 * rotates both lists together when the grid reaches its end, so a grid position and its name stay
 * aligned. The full name list goes to DetailsActivity so it can page through every image.
 */
package com.gallavik.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldetix.KittensWallpapers.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends BaseAdActitvity {

    private GridView gridView;
    private GridViewAdapter gridAdapter;
    ArrayList<ImageItem> imageItems;
    String[] fileList;
    private ArrayList<String> imageNamesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        gridView = findViewById(R.id.gridView);
        // getData creates both lists, so it must run before the click and scroll listeners can use
        // them.
        gridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, getData());
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //When clicking the item in the grid view
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                ImageItem item = (ImageItem) adapter.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
                // передаем все имена обоев, чтобы листать их по кругу
                intent.putExtra("imageNamesList", imageNamesList);
                // The index is looked up with the item's title in the current, possibly rotated,
                // name list.
                intent.putExtra("imageIndex", imageNamesList.indexOf(item.getTitle()));
                startActivity(intent);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //track last viewable item position; when the first item is showing, rotating
                //would change nothing, and resetting the adapter would only lay out again
                if (firstVisibleItem > 0 && visibleItemCount + firstVisibleItem == totalItemCount) {

                    // Rotates both lists so the first visible item becomes index 0 and the earlier
                    // items follow at the end: with 10 items, first visible 6 and 4 visible, the
                    // new order is 6..9 then 0..5, giving a scroll that keeps going.
                    ArrayList<String> newImageNamesList = new ArrayList<>();
                    ArrayList<ImageItem> newImageItems = new ArrayList<>();
                    int i = firstVisibleItem;
                    int j = 0;
                    for (; i < totalItemCount; i++, j++) {
                        newImageNamesList.add(j, imageNamesList.get(i));
                        newImageItems.add(j, imageItems.get(i));
                    }
                    for (i = 0; i < firstVisibleItem; i++, j++) {
                        newImageNamesList.add(j, imageNamesList.get(i));
                        newImageItems.add(j, imageItems.get(i));
                    }
                    imageNamesList = newImageNamesList;
                    imageItems = newImageItems;
                    // A new adapter is built over the rotated items rather than updating the old
                    // one.
                    gridAdapter = new GridViewAdapter(
                                    MainActivity.this, R.layout.grid_item_layout, imageItems);
                    gridView.setAdapter(gridAdapter);

                    /*
                     * It may happen when view ends changed but the position is same
                     * 1st element is not displayed because of view scroll after change
                     * to fix it we need to get first visible item and shift it forward
                     */
                    int pos = gridView.getFirstVisiblePosition();
                    gridView.setSelection(pos + 1);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_gallery) {
            Intent intent = new Intent(this, DetailsActivity.class);
            intent.putExtra("imageNamesList", imageNamesList);
            // Starts the detail pager at the first name of the current list order, which after a
            // rotation is not the first asset.
            intent.putExtra("imageIndex", 0);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Loads scaled thumbnails of the .jpg images from the assets folder
    private ArrayList<ImageItem> getData() {
        imageItems = new ArrayList<>();
        imageNamesList = new ArrayList<>();

        try {
            AssetManager assetManager = getAssets();
            String dir = getString(R.string.imagesDir);
            // Lists the folder's entries; only names containing ".jpg" are loaded, and each stored
            // name is the path relative to assets, as the other screens open it.
            fileList = assetManager.list(dir);

            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].contains(".jpg")) {

                    String imageName = dir + "/" + fileList[i];
                    InputStream is = getAssets().open(imageName);
                    Bitmap image = BitmapFactory.decodeStream(is);
                    is.close();

                    // Thumbnails are 300 px wide with the aspect ratio kept: a 1200x1600 image
                    // gives a height of 400.
                    int desiredHeight = (int) ((float) 300 * image.getHeight() / image.getWidth());
                    Bitmap mBitmap = Bitmap.createScaledBitmap(image, 300, desiredHeight, false);

                    imageItems.add(new ImageItem(mBitmap, imageName));
                    imageNamesList.add(imageName);
                    Log.d("!!!!!!!!!!!!!!!!!!!!!!", imageName);
                }
            }
        } catch (IOException e) {
            // return whatever has been loaded so far
        }

        return imageItems;
    }

    /**
     * Returns an intent that opens this activity from the given context.
     */
    public static Intent getIntent(Context context, boolean callFromNotification) {
        return new Intent(context, MainActivity.class);
    }
}
