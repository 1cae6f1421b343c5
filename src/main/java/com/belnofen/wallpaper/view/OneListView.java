package com.belnofen.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The XListView under the name the category screen uses; OneListView.IXListViewListener is the
 * inherited XListView.IXListViewListener.
 */
public class OneListView extends XListView {

    public OneListView(Context context) {
        super(context);
    }

    public OneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
