// Replacement for XRecyclerView's ProgressStyle: names for the refresh and load-more spinner styles (kept, not drawn).
package com.jcodecraeer.xrecyclerview;

public final class ProgressStyle {
    public static final int BallSpinFadeLoader = 1;
    public static final int BallRotate = 2;

    private ProgressStyle() {
    }
}
