// Stand-in for LRecyclerView of com.github.jdsjlzx:LRecyclerview (no registry serves it): a
// RecyclerView that asks its OnLoadMoreListener for the next page once the footer row comes into
// view, until setNoMore(true).
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class LRecyclerView extends RecyclerView {
    private LRecyclerViewAdapter mAdapter;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled = true;
    private boolean mLoading;
    private boolean mNoMore;

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must be an LRecyclerViewAdapter; it holds the footer row.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        mAdapter = (LRecyclerViewAdapter) adapter;
        mAdapter.setFooterShown(mLoadMoreEnabled);
        updateFooterText();
        super.setAdapter(adapter);
    }

    /**
     * This stand-in has no pull-to-refresh header (no caller listens for a refresh), so there is
     * nothing to switch.
     */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    /**
     * Shows or hides the footer row and, with it, loading more.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        if (mAdapter != null) mAdapter.setFooterShown(enabled);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * true stops further load-more calls and says so in the footer; false allows them again.
     */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        mLoading = false;
        updateFooterText();
    }

    /**
     * Ends the current load, so reaching the footer again asks for the next page. pageSize (the
     * rows the page added) is not needed here: callers end the list with setNoMore.
     */
    public void refreshComplete(int pageSize) {
        mLoading = false;
        updateFooterText();
    }

    private void updateFooterText() {
        if (mAdapter != null) mAdapter.setFooterText(mNoMore ? "No more data" : mLoading ? "Loading…" : "");
    }

    /**
     * Called after scrolls and after layouts that change the visible rows. The listener is posted,
     * as it may change the list, which RecyclerView forbids during layout. A footer with no rows
     * above it (a list just emptied for a new load) has nothing to continue, so it asks for nothing.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!mLoadMoreEnabled || mLoading || mNoMore || mLoadMoreListener == null || getChildCount() == 0) return;
        if (mAdapter.getItemCount() == 1) return;
        View last = getChildAt(getChildCount() - 1);
        if (getChildAdapterPosition(last) != mAdapter.getItemCount() - 1) return;
        mLoading = true;
        post(() -> {
            updateFooterText();
            mLoadMoreListener.onLoadMore();
        });
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
