/*
 * An ImageView that takes the width it is offered and sets its height from the drawable's aspect
 * ratio, falling back to normal ImageView measuring when no drawable is set.
 */
package com.gallavik.wallpapers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView {
    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // A 600 px width with a 400x300 drawable gives 600*300/400 = 450 px height; the size
            // from the spec is used whatever its mode.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // height follows the drawable's aspect ratio
            int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
