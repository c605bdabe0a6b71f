/*
 * Feeds a grid: each list position becomes one ImageView cell whose bitmap comes from the matching
 * ImageItem, and a recycled cell is reused instead of being inflated again.
 */
package com.gallavik.wallpapers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each ImageItem's thumbnail in a cell inflated from the given layout, whose root is the
 * image view.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    private int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the recycled view, like the inflated layout root, is an ImageView;
        // inflating with attachToRoot false leaves adding the cell to the grid itself.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        imageView.setImageBitmap(getItem(position).getImage());
        return imageView;
    }
}
