// Stand-in for Google Mobile Ads' NativeExpressAdView: no ad service here, so no ad ever fills; it stays empty,
// and loads exactly as the banner stand-in AdView does.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
