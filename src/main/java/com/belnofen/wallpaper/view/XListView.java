package com.belnofen.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView with pull-to-refresh and load-more. Dragging down while the first row is at the top
 * calls onRefresh (until stopRefresh); reaching the last row calls onLoadMore once (until
 * stopLoadMore). Neither starts while the other is running. A spinner in the header or footer
 * shows while either is running.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL_DISTANCE_DP = 60;

    private IXListViewListener mListViewListener;
    private ProgressBar mHeaderSpinner;
    private ProgressBar mFooterSpinner;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private boolean mDownAtTop;
    private float mDownY;
    /**
     * Row count when load-more was last started from a layout pass, so a relayout without new rows
     * does not ask again; a scroll gesture ending at the bottom always asks.
     */
    private int mLoadTotal = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHeaderSpinner = new ProgressBar(context);
        mFooterSpinner = new ProgressBar(context);
        addHeaderView(wrap(context, mHeaderSpinner), null, false);
        addFooterView(wrap(context, mFooterSpinner), null, false);
        super.setOnScrollListener(this);
    }

    /**
     * The spinner sits in a container, so the row collapses to nothing while the spinner is gone.
     */
    private View wrap(Context context, ProgressBar spinner) {
        FrameLayout container = new FrameLayout(context);
        container.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        spinner.setVisibility(View.GONE);
        return container;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderSpinner.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        resetFooterHeight();
    }

    /**
     * Gives the footer the height of its state: the spinner while loading, nothing otherwise.
     */
    public void resetFooterHeight() {
        int visibility = mPullLoading ? View.VISIBLE : View.GONE;
        if (mFooterSpinner.getVisibility() != visibility) {
            mFooterSpinner.setVisibility(visibility);
        }
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    /**
     * Watches every touch, also those a row consumes, without taking any from the list: a drag
     * that starts with the first row at the top and goes PULL_DISTANCE_DP down starts a refresh.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownAtTop = isAtTop();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (mDownAtTop && isAtTop() && ev.getY() - mDownY > distance) {
                    mDownAtTop = false;
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownAtTop = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh() {
        if (mEnablePullRefresh && !mPullRefreshing && !mPullLoading && mListViewListener != null) {
            mPullRefreshing = true;
            mHeaderSpinner.setVisibility(View.VISIBLE);
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && mListViewListener != null) {
            mPullLoading = true;
            resetFooterHeight();
            mListViewListener.onLoadMore();
        }
    }

    /**
     * True when the last row is on screen and the adapter holds rows besides header and footer.
     */
    private boolean isAtEnd() {
        int total = getCount();
        return total > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= total - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && isAtEnd()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mLoadTotal) {
            mLoadTotal = totalItemCount;
            startLoadMore();
        }
    }

    /**
     * Told when the list is pulled down at the top and when its end is reached.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
