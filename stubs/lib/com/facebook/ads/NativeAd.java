// Stand-in for Facebook Audience Network's NativeAd: no ad service here, so a load always tells its listener onError (no fill).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Tells the listener on the main thread that no ad filled. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void unregisterView() {
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
    }

    // With no ad loaded there is no content: every field is null.

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /** Fetches nothing: with no image the view is cleared. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image == null && imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
