package com.mivorio.dev614544.app629050;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A grid layout manager that picks its span count from the available width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    /**
     * Count given to the constructor, used as the minimum column count when recomputing.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Picks the count from spanCount to spanCount + 8 whose real column width is nearest
     * wantedWidth / spanCount. For example, wanted 600 and spanCount 2 give a target of 300. Width
     * 1000 then gives differences 200, 33 and 50, so the result is 3.
     */
    protected final int computeSpanCount(int spanCount) {
        final RecyclerView rv = recyclerViewRef.get();
        if (rv == null) {
            return spanCount;
        }
        // Width 0 means not measured yet. Each such call registers another one-shot listener.
        if (rv.getWidth() == 0) {
            // RecyclerView isn't measured yet, set span count after measuring.
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(rv));
            return spanCount;
        }
        final Context context = rv.getContext();
        // If we don't want multiple columns, just exit now
        if (!DisplayUtils.useMultipleColumns(context)) {
            return spanCount;
        }
        // 1. Get the real width we have
        final int actualWidth = rv.getWidth();

        // 2. Get the width we would need
        final int wantedWidth = DisplayUtils.getPreferredGridWidth(context);
        // 3. Get the actual column width we be using based on our minimum number of columns
        final int actualColWidth = wantedWidth / spanCount;

        // 4. Now calculate the best number of columns to use based on our last calculation
        int adjColWidth, lastAdjColWidth = Integer.MAX_VALUE;
        int lastAdjColCount = spanCount, best = Integer.MAX_VALUE;
        for (int i = 0; i < 9; i++) {
            final int c = spanCount + i;
            // Which is closer to the actual width we have?
            adjColWidth = Math.abs(actualWidth / c - actualColWidth);
            if (adjColWidth < best) {
                lastAdjColCount = c;
                best = adjColWidth;
            } else if (adjColWidth > lastAdjColWidth) {
                // Differences grew past the previous one, so the earlier count is the closest.
                return lastAdjColCount;
            }
            lastAdjColWidth = adjColWidth;
        }
        return lastAdjColCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // Applies a better count right away if the view is already measured.
        setSpanCount(computeSpanCount(spanCount));    // Ensure we have the best span count
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Without a view, computeSpanCount returns its argument unchanged.
        recyclerViewRef = new WeakReference<>(null);
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView rv) {
            this.recyclerView = rv;
        }

        @Override
        public final void onGlobalLayout() {
            // Remove listener first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Removed first so each registration recomputes only once. Below API 16 only the
                // older method name exists.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(spanCount));
        }
    }
}
