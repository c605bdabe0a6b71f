/*
 * A ViewPager page that shows one full-size asset image, decoded each time its view is created.
 * newInstance stores the asset path in the arguments Bundle, which the framework keeps across
 * fragment recreation, while the layout reference is only a plain field set there.
 */
package com.gallavik.wallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.meldetix.KittensWallpapers.R;

import java.io.IOException;
import java.io.InputStream;

public class PageFragment extends Fragment {
    String imageName;

    final static String ARGUMENT_IMAGE_NAME = "arg_image_name";
    ViewGroup layout;

    static Fragment newInstance(String imageName, ViewGroup layout) {
        PageFragment pageFragment = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_IMAGE_NAME, imageName);
        pageFragment.setArguments(arguments);
        pageFragment.layout = layout;
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the name back from the arguments, so it is set before onCreateView runs.
        imageName = getArguments().getString(ARGUMENT_IMAGE_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment's container adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment, container, false);
        ImageView detailedImage = view.findViewById(R.id.detailedImage);

        Bitmap bitmap;
        try {
            // If the asset can't be opened, the page is returned with an empty ImageView.
            InputStream is = getActivity().getAssets().open(imageName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            detailedImage.setImageBitmap(bitmap);
        } catch (IOException ignored) {}

        return view;
    }
}
