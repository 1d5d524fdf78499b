// Plain stand-in for the RecyclerViewPager library's looping pager: a small pager on the support
// RecyclerView. One item is one page (items must be as wide/high as the pager), and every drag or
// fling ends on a whole page. Looping back to page 0 is left to the caller.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends RecyclerView directly, while the library's looping pager builds on its
 * RecyclerViewPager.
 */
public class LoopRecyclerViewPager extends RecyclerView {
    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    private boolean singlePageFling;
    private boolean dragged;
    private float dragStart;
    private int lastTarget;

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Share of a page (0..1) a drag must pass before the pager moves on to the next/previous page. */
    public void setTriggerOffset(float triggerOffset) { this.triggerOffset = triggerOffset; }

    /** Pages a fling moves = |velocity px/s| * flingFactor / page size, rounded, at least 1. */
    public void setFlingFactor(float flingFactor) { this.flingFactor = flingFactor; }

    /** When true a fling moves at most one page. */
    public void setSinglePageFling(boolean singlePageFling) { this.singlePageFling = singlePageFling; }

    /** The page covering most of the pager; before any layout, the last page asked for. */
    public int getCurrentPosition() {
        View anchor = anchor();
        return anchor == null ? lastTarget : Math.round(pagePosition(anchor));
    }

    /** Jumps to a page. */
    @Override
    public void scrollToPosition(int position) {
        lastTarget = position;
        super.scrollToPosition(position);
    }

    /** Scrolls smoothly to a page. */
    @Override
    public void smoothScrollToPosition(int position) {
        lastTarget = position;
        super.smoothScrollToPosition(position);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        View anchor = anchor();
        if (anchor == null) { return super.fling(velocityX, velocityY); }
        int v = horizontal() ? velocityX : velocityY;
        if (Math.abs(v) < getMinFlingVelocity()) { return false; }
        float p = pagePosition(anchor);
        int pages = singlePageFling ? 1 : Math.max(1, Math.round(Math.abs(v) * flingFactor / size(anchor)));
        int target = v > 0 ? (int) Math.floor(p) + pages : (int) Math.ceil(p) - pages;
        dragged = false;
        return scrollToPage(anchor, target);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View anchor = anchor();
        if (state == SCROLL_STATE_DRAGGING) {
            dragged = true;
            dragStart = anchor == null ? lastTarget : pagePosition(anchor);
        } else if (state == SCROLL_STATE_IDLE && dragged) {
            dragged = false;
            if (anchor == null) { return; }
            float p = pagePosition(anchor);
            int target = p > dragStart ? (int) Math.ceil(p - triggerOffset)
                    : p < dragStart ? (int) Math.floor(p + triggerOffset) : Math.round(p);
            scrollToPage(anchor, target);
        }
    }

    /** Smoothly scrolls so the target page (clamped to the adapter) fills the pager; false if already there. */
    private boolean scrollToPage(View anchor, int target) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        // Paging stops at the first and last item. The library instead wraps the adapter so paging
        // runs on past either end.
        target = Math.max(0, Math.min(count - 1, target));
        int distance = (target - getChildLayoutPosition(anchor)) * size(anchor) - (start() - childStart(anchor));
        lastTarget = target;
        if (distance == 0) { return false; }
        if (horizontal()) { smoothScrollBy(distance, 0); } else { smoothScrollBy(0, distance); }
        return true;
    }

    /** The laid-out page covering the pager's start edge, or null when there is none. */
    private View anchor() {
        if (getLayoutManager() == null) { return null; }
        View first = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getChildLayoutPosition(child) == NO_POSITION || size(child) <= 0) { continue; }
            if (first == null) { first = child; }
            if (childStart(child) <= start() && childStart(child) + size(child) > start()) { return child; }
        }
        return first;
    }

    /** Fractional page shown at the start edge, e.g. 2.3 = page 2 scrolled 30% towards page 3. */
    private float pagePosition(View anchor) {
        return getChildLayoutPosition(anchor) + (start() - childStart(anchor)) / (float) size(anchor);
    }

    private boolean horizontal() { return getLayoutManager() != null && getLayoutManager().canScrollHorizontally(); }

    private int start() { return horizontal() ? getPaddingLeft() : getPaddingTop(); }

    private int childStart(View child) { return horizontal() ? child.getLeft() : child.getTop(); }

    private int size(View child) { return horizontal() ? child.getWidth() : child.getHeight(); }
}
