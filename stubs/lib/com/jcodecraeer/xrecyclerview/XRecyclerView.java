// Replacement for the XRecyclerView library's XRecyclerView: a RecyclerView that shows header views above the
// adapter's items, asks its LoadingListener for more when scrolled to the end and to refresh on a pull-down at the
// top. It has no resources of its own: the spinner styles and arrow set on it are kept, not drawn.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    /** Header i has view type HEADER_TYPE_BASE + i, far from the small types adapters use. */
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE / 2;
    /** How far (in dp) a drag down from the top must go to ask for a refresh. */
    private static final int PULL_DP = 60;

    private final List<View> headerViews = new ArrayList<>();
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean loadingMore;
    private boolean refreshing;
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;
    private int arrowImageResId;
    private float downY;
    private boolean downAtTop;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setLaodingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setArrowImageView(int resId) {
        arrowImageResId = resId;
    }

    /** Shows the view above the adapter's items, after any header added before. */
    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Ends the load-more state, so reaching the end asks again. */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    /** Ends the refresh state, so a pull-down asks again. */
    public void refreshComplete() {
        refreshing = false;
    }

    /** Shows the adapter's items below the headers; getAdapter() then gives the adapter that holds both. */
    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.release();
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        applySpanLookup();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downAtTop = !canScrollVertically(-1);
                break;
            case MotionEvent.ACTION_UP:
                // A refresh is asked for only when the finger lifts at least 60dp below where it
                // went down, with the list at its top both times, and nothing moves during the
                // drag; in the library, a refresh header follows the finger and the refresh starts
                // when that header is pulled out far enough.
                float pull = PULL_DP * getResources().getDisplayMetrics().density;
                if (downAtTop && ev.getY() - downY >= pull && !canScrollVertically(-1)
                        && loadingListener != null && !refreshing && !loadingMore) {
                    refreshing = true;
                    loadingListener.onRefresh();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkLoadMore() {
        if (loadingListener == null || wrapAdapter == null || loadingMore || refreshing
                || wrapAdapter.inner.getItemCount() == 0) {
            return;
        }
        if (lastVisiblePosition() >= wrapAdapter.getItemCount() - 1) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager layout = getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        }
        if (layout instanceof StaggeredGridLayoutManager) {
            int last = NO_POSITION;
            for (int p : ((StaggeredGridLayoutManager) layout).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        return NO_POSITION;
    }

    /** In a grid, each header takes a whole row. */
    private void applySpanLookup() {
        if (wrapAdapter == null || !(getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        final GridLayoutManager.SpanSizeLookup items = grid.getSpanSizeLookup();
        if (items instanceof HeaderSpanSizeLookup) {
            return;
        }
        grid.setSpanSizeLookup(new HeaderSpanSizeLookup(grid, items));
    }

    private final class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup items;

        HeaderSpanSizeLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup items) {
            this.grid = grid;
            this.items = items;
        }

        @Override
        public int getSpanSize(int position) {
            int headers = headerViews.size();
            return position < headers ? grid.getSpanCount() : items.getSpanSize(position - headers);
        }
    }

    /** In a staggered grid, each header spans all columns. */
    private void applyFullSpan(View view) {
        if (!(getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            return;
        }
        StaggeredGridLayoutManager.LayoutParams full;
        if (lp == null) {
            full = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            full = new StaggeredGridLayoutManager.LayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            full = new StaggeredGridLayoutManager.LayoutParams(lp);
        }
        full.setFullSpan(true);
        view.setLayoutParams(full);
    }

    /** The headers, then the app's adapter's items; the app's data-change notices are passed on shifted past the headers. */
    @SuppressWarnings("unchecked")
    private final class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                WrapAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                WrapAdapter.this.notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                WrapAdapter.this.notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                WrapAdapter.this.notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                WrapAdapter.this.notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                WrapAdapter.this.notifyItemMoved(fromPosition + headerViews.size(), toPosition + headerViews.size());
            }
        };

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        private boolean isHeaderType(int viewType) {
            return viewType >= HEADER_TYPE_BASE && viewType < HEADER_TYPE_BASE + headerViews.size();
        }

        @Override
        public int getItemCount() {
            // Only the added headers come before the app's items here, with no refresh header in
            // front and no loading footer after them, so adapter positions differ from the
            // library's wrapper, which counts both; header i is at position i and app item k at
            // headers + k.
            return headerViews.size() + inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerViews.size();
            return position < headers ? HEADER_TYPE_BASE + position : inner.getItemViewType(position - headers);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (isHeaderType(viewType)) {
                return new ViewHolder(headerViews.get(viewType - HEADER_TYPE_BASE)) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int headers = headerViews.size();
            if (position < headers) {
                applyFullSpan(holder.itemView);
            } else {
                inner.onBindViewHolder(holder, position - headers);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            int headers = headerViews.size();
            if (position < headers) {
                applyFullSpan(holder.itemView);
            } else {
                inner.onBindViewHolder(holder, position - headers, payloads);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!isHeaderType(holder.getItemViewType())) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!isHeaderType(holder.getItemViewType())) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isHeaderType(holder.getItemViewType())) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
            applySpanLookup();
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
