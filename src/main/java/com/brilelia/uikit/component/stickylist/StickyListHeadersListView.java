/*
 * Wraps an inner ListView and a pinned header frame stacked in this FrameLayout. WrapperAdapter
 * puts the group header into the first row of each group, and every scroll of the list calls
 * updatePinnedHeader to show, reuse and shift the header of the top row. Both paths ask the same
 * StickyListHeadersAdapter through isGroupStart, so headers appear only after setAdapter; with no
 * adapter the pinned frame stays hidden.
 */
package com.brilelia.uikit.component.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows carry their group's header above the first row of each group. With
 * sticky headers on, the header of the group at the top is pinned over the list and is pushed
 * up by the next group's header.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView mList;
    private final FrameLayout mPinned;
    private StickyListHeadersAdapter mAdapter;
    private boolean mSticky = true;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ListView attributes set on this tag (divider...) apply to the inner list; its
        // visibility and padding stay with this container
        mList = new ListView(context, attrs);
        mList.setId(android.R.id.list);
        mList.setVisibility(VISIBLE);
        mList.setPadding(0, 0, 0, 0);
        mPinned = new FrameLayout(context);
        // The list is added first and mPinned second, so the FrameLayout draws the pinned header
        // over the top of the list rows.
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mPinned, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback, so the pinned header follows the top row while
                // the list moves.
                updatePinnedHeader(firstVisibleItem);
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        // The list only sees the wrapper. With null the list's adapter is cleared, and the null
        // mAdapter keeps updatePinnedHeader hiding the pinned frame.
        mList.setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
    }

    public void setAreHeadersSticky(boolean sticky) {
        mSticky = sticky;
        // Applies the change at once for the current top row instead of waiting for the next
        // scroll.
        updatePinnedHeader(mList.getFirstVisiblePosition());
    }

    @Override
    public void setAnimationCacheEnabled(boolean enabled) {
        super.setAnimationCacheEnabled(enabled);
        mList.setAnimationCacheEnabled(enabled);
    }

    private boolean isGroupStart(int position) {
        // Compares the header ids of neighbouring rows: ids 5, 5, 7 make positions 0 and 2 group
        // starts and position 1 not. Needs mAdapter set and position within its count.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    private void updatePinnedHeader(int first) {
        // Covers sticky off, no adapter, and an empty adapter, where getCount is 0 so every first
        // is out of range.
        if (!mSticky || mAdapter == null || first < 0 || first >= mAdapter.getCount()) {
            mPinned.setVisibility(GONE);
            return;
        }
        // The current pinned view goes back to the adapter as convertView, so the adapter can
        // rebind it instead of building a new one; the frame is only rebuilt when it returns
        // another view.
        View old = mPinned.getChildCount() > 0 ? mPinned.getChildAt(0) : null;
        View header = mAdapter.getHeaderView(first, old, mPinned);
        if (header != old) {
            mPinned.removeAllViews();
            mPinned.addView(header);
        }
        mPinned.setVisibility(VISIBLE);
        // The next group's header pushes the pinned one up as it reaches the top
        int offset = 0;
        // Child 1 of the list is the row at first + 1. Only when that row opens a new group does
        // its header, drawn at the row's top, meet the pinned one.
        if (mList.getChildCount() > 1 && first + 1 < mAdapter.getCount() && isGroupStart(first + 1)) {
            int nextTop = mList.getChildAt(1).getTop();
            // Example: pinned height 40 and next row top 25 give offset -15, moving the pinned
            // header 15 pixels up. A height of 0 before layout leaves it in place.
            if (mPinned.getHeight() > 0 && nextTop < mPinned.getHeight()) {
                offset = nextTop - mPinned.getHeight();
            }
        }
        // Set back to 0 whenever no push applies, so a header shifted earlier drops back into
        // place.
        mPinned.setTranslationY(offset);
    }

    /** Wraps each row in a vertical box that holds the group header (when first) and the row. */
    private class WrapperAdapter implements ListAdapter {

        private final StickyListHeadersAdapter mDelegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a vertical LinearLayout; its tag holds the last header view built for it
            // and its last child is the item view.
            LinearLayout box;
            View oldHeader = null;
            View oldItem = null;
            // A recycled box hands its header and item back to the delegate as convertViews.
            if (convertView instanceof LinearLayout) {
                box = (LinearLayout) convertView;
                oldHeader = (View) box.getTag();
                oldItem = box.getChildAt(box.getChildCount() - 1);
            } else {
                box = new LinearLayout(parent.getContext());
                box.setOrientation(LinearLayout.VERTICAL);
            }
            // Both delegate calls run before removeAllViews, while the old views are still
            // children of the box; after it they are detached, so the same views can be added
            // back.
            View item = mDelegate.getView(position, oldItem, box);
            View header = null;
            if (isGroupStart(position)) {
                header = mDelegate.getHeaderView(position, oldHeader, box);
            }
            box.removeAllViews();
            if (header != null) {
                box.addView(header);
            }
            box.addView(item);
            // The last header view is kept for reuse even when this row shows none
            box.setTag(header != null ? header : oldHeader);
            return box;
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            // getItemAtPosition on the inner list reaches the delegate's items through here.
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Boxes are recycled by the delegate's view types, so an old item view is only handed
            // back to rows of its own type.
            return mDelegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mDelegate.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDelegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegate.unregisterDataSetObserver(observer);
        }
    }
}
