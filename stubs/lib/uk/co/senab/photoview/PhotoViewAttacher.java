// Replacement for the PhotoView library's PhotoViewAttacher: attaches to an ImageView and reports taps on the picture
// to an OnPhotoTapListener, as fractions of the picture shown (of the view when it has none). Zoom is not rebuilt.
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;
    private OnPhotoTapListener photoTapListener;
    private Drawable drawable;
    private float downX;
    private float downY;
    private float tapX = Float.NaN;
    private float tapY = Float.NaN;

    public interface OnPhotoTapListener {
        /** x and y: where the tap fell, as fractions (0..1) of the picture's shown width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        drawable = imageView.getDrawable();
        final int slop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        long pressed = event.getEventTime() - event.getDownTime();
                        if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop
                                && pressed < ViewConfiguration.getLongPressTimeout()) {
                            tapX = event.getX();
                            tapY = event.getY();
                            v.performClick();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // A click with no touch before it (e.g. from accessibility) is a tap in the middle.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float x = Float.isNaN(tapX) ? v.getWidth() / 2f : tapX;
                float y = Float.isNaN(tapY) ? v.getHeight() / 2f : tapY;
                tapX = Float.NaN;
                tapY = Float.NaN;
                tap(x, y);
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** Re-reads the view's picture, e.g. after a new bitmap is set on it. */
    public void update() {
        drawable = imageView.getDrawable();
        imageView.invalidate();
    }

    private void tap(float x, float y) {
        if (photoTapListener == null) {
            return;
        }
        RectF shown = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            shown.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            imageView.getImageMatrix().mapRect(shown);
            shown.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        }
        if (shown.width() <= 0 || shown.height() <= 0 || !shown.contains(x, y)) {
            return;
        }
        photoTapListener.onPhotoTap(imageView, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
    }
}
