/*
 * Pairs a bitmap with a title, both set only in the constructor; the grid draws the bitmap and
 * tests match the title against asset names.
 */
package com.gallavik.wallpapers;

import android.graphics.Bitmap;

/**
 * One gallery cell: the thumbnail and the asset path it was made from.
 */
public class ImageItem {
    private Bitmap image;
    private String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
