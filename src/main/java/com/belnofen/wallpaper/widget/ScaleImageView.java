package com.belnofen.wallpaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its measured width at the ratio of the image size given by
 * setImageWidth / setImageHeight; without both sizes it measures like a plain ImageView.
 */
public class ScaleImageView extends ImageView {
    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageWidth(int w) {
        if (imageWidth != w) {
            imageWidth = w;
            requestLayout();
        }
    }

    public void setImageHeight(int h) {
        if (imageHeight != h) {
            imageHeight = h;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (imageWidth > 0 && imageHeight > 0 && width > 0) {
            setMeasuredDimension(width, (int) ((long) width * imageHeight / imageWidth));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
