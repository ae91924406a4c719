// Stand-in for the devsmart open-source widget com.devsmart.android.ui.HorizontialListView: an
// AdapterView that lays its adapter's item views side by side in one row, scrolls it sideways by
// drag or fling, and reports taps on an item to its OnItemClickListener. Only the item views that
// are on screen are attached; views scrolled off are reused for later items.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

public class HorizontialListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;

    /**
     * How far the row is scrolled, in pixels from its left end.
     */
    private int mOffsetX;
    /**
     * Largest offset; unknown (Integer.MAX_VALUE) until the last item has been laid out.
     */
    private int mMaxOffsetX = Integer.MAX_VALUE;
    /**
     * Adapter position of the first attached child and its left edge in row coordinates.
     */
    private int mFirstPosition;
    private int mFirstLeft;

    private final ArrayDeque<View> mRecycledViews = new ArrayDeque<View>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
        }
    };

    private final Runnable mFlingStep = new Runnable() {
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX());
                post(this);
            }
        }
    };

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollTo(mOffsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxOffsetX, 0, 0);
                post(mFlingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mRecycledViews.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mDataChanged = true;
        requestLayout();
    }

    /**
     * The row has no selection.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    private void scrollTo(int offsetX) {
        int clamped = Math.max(0, Math.min(offsetX, mMaxOffsetX));
        if (clamped != mOffsetX) {
            mOffsetX = clamped;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mDataChanged) {
            // New data starts again from the left end.
            mDataChanged = false;
            mScroller.forceFinished(true);
            while (getChildCount() > 0) {
                recycle(getChildCount() - 1);
            }
            mOffsetX = 0;
            mMaxOffsetX = Integer.MAX_VALUE;
            mFirstPosition = 0;
            mFirstLeft = 0;
        }
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        fillRow(count, width);
        // Reaching the end may have made the offset too large: clamp it and fill again.
        if (mOffsetX > mMaxOffsetX) {
            mOffsetX = mMaxOffsetX;
            fillRow(count, width);
        }

        int childLeft = getPaddingLeft() + mFirstLeft - mOffsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = getPaddingTop();
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        invalidate();
    }

    /**
     * Detaches the children that are out of sight and attaches the items that come into sight
     * between mOffsetX and mOffsetX + width.
     */
    private void fillRow(int count, int width) {
        removeLeftOfOffset();
        // off the right end
        int rowRight = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            rowRight += getChildAt(i).getMeasuredWidth();
        }
        while (getChildCount() > 0 && rowRight - getChildAt(getChildCount() - 1).getMeasuredWidth() >= mOffsetX + width) {
            rowRight -= getChildAt(getChildCount() - 1).getMeasuredWidth();
            recycle(getChildCount() - 1);
        }
        if (getChildCount() == 0) {
            // Everything was detached (a long jump): restart from the first item.
            mFirstPosition = 0;
            mFirstLeft = 0;
            rowRight = 0;
        }
        // fill to the right
        int nextPosition = mFirstPosition + getChildCount();
        while (rowRight < mOffsetX + width && nextPosition < count) {
            View child = obtainView(nextPosition, -1);
            rowRight += child.getMeasuredWidth();
            nextPosition++;
        }
        if (nextPosition >= count) {
            mMaxOffsetX = Math.max(0, rowRight - width);
        }
        removeLeftOfOffset();
        // fill to the left
        while (mFirstLeft > mOffsetX && mFirstPosition > 0) {
            mFirstPosition--;
            View child = obtainView(mFirstPosition, 0);
            mFirstLeft -= child.getMeasuredWidth();
        }
    }

    private void removeLeftOfOffset() {
        while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mOffsetX) {
            mFirstLeft += getChildAt(0).getMeasuredWidth();
            mFirstPosition++;
            recycle(0);
        }
    }

    /**
     * Gets the item view for position from the adapter (reusing a detached view), attaches it at
     * index (-1 for the end) and measures it against the row's height.
     */
    private View obtainView(int position, int index) {
        View child = mAdapter.getView(position, mRecycledViews.poll(), this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);

        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void recycle(int index) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        mRecycledViews.offer(child);
    }
}
