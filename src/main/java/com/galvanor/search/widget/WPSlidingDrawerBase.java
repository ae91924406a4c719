/*
 * Slides a handle and its content view along one axis between an open and a closed resting
 * position, driven by touch or by the open and animate calls. All movement goes through
 * mHandlePosition: onLayout places both children from it, moveHandle shifts them by the change
 * without a layout pass, and a ValueAnimator feeds moveHandle during animations. A gesture starts
 * in onInterceptTouchEvent on a down inside the handle and ends in onTouchEvent, which picks the
 * end state from a tap, the fling speed or the distance dragged. finishMove brings each finished
 * drag or animation to rest, ends the scroll callbacks, records the new state and requests a
 * layout.
 */
package com.galvanor.search.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galvanor.search.R;

/**
 * A drawer made of a handle and a content view, both children named by the handle and content
 * attributes. Open, the handle sits topOffset from the start edge with the content after it;
 * closed, only the handle shows at the far edge (moved by bottomOffset) and the content lies
 * outside the drawer's bounds. The handle can be dragged or flung, and tapped when allowSingleTap
 * is set. Touches that miss the handle and the content fall through to the views beneath.
 */
public class WPSlidingDrawerBase extends ViewGroup {
    /** Values of the orientation attribute. */
    private static final int ORIENTATION_HORIZONTAL = 0;
    private static final int ORIENTATION_VERTICAL = 1;

    /** Milliseconds for a full open or close. */
    private static final int ANIMATION_DURATION = 300;
    /** dp per second above which a release counts as a fling. */
    private static final int FLING_VELOCITY_DP = 150;

    /**
     * setExpanded calls this only when the state flips from closed to open, so opening an open
     * drawer stays silent.
     */
    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    /**
     * Called by setExpanded only when the state flips from open to closed.
     */
    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    /**
     * The two calls come in pairs guarded by mScrolling: a press on the handle or animateTo starts
     * the pair, and finishMove or cancelAnimation ends it.
     */
    public interface OnDrawerScrollListener {
        void onScrollStarted();

        void onScrollEnded();
    }

    private final int mHandleId;
    private final int mContentId;
    /**
     * True when the orientation attribute is vertical or missing; every position below is a y
     * value when true and an x value otherwise.
     */
    private final boolean mVertical;
    /**
     * Added to the closed position: a positive value pushes the closed handle partly past the far
     * edge, a negative one pulls it inward.
     */
    private final int mBottomOffset;
    /**
     * Gap between the start edge and the open handle; onMeasure also takes it off the content's
     * size.
     */
    private final int mTopOffset;
    private final boolean mAllowSingleTap;
    private final boolean mAnimateOnClick;
    /**
     * Pixels a finger must travel along the axis before a press counts as a drag.
     */
    private final int mTouchSlop;
    private final float mFlingVelocity;

    private View mHandle;
    private View mContent;

    private boolean mExpanded;
    private boolean mLocked;
    /**
     * True from a down on the handle until up or cancel; onTouchEvent ignores everything without
     * it.
     */
    private boolean mTracking;
    /**
     * Once the slop is passed this stays set for the rest of the gesture, so dragging back near
     * the start is still a drag, not a tap.
     */
    private boolean mMoved;
    private int mTouchStart;
    private int mTouchDelta;
    /** Position of the handle's start edge along the drawer's axis; -1 until first laid out. */
    private int mHandlePosition = -1;
    /**
     * Obtained on each down on the handle and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;
    /** True from the start of a drag or animation until it comes to rest. */
    private boolean mScrolling;

    private OnDrawerOpenListener mOnDrawerOpenListener;
    private OnDrawerCloseListener mOnDrawerCloseListener;
    private OnDrawerScrollListener mOnDrawerScrollListener;

    public WPSlidingDrawerBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WPSlidingDrawerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WPSlidingDrawerBase, defStyle, 0);
        mHandleId = a.getResourceId(R.styleable.WPSlidingDrawerBase_handle, 0);
        mContentId = a.getResourceId(R.styleable.WPSlidingDrawerBase_content, 0);
        mVertical = a.getInt(R.styleable.WPSlidingDrawerBase_orientation, ORIENTATION_VERTICAL) == ORIENTATION_VERTICAL;
        mBottomOffset = (int) a.getDimension(R.styleable.WPSlidingDrawerBase_bottomOffset, 0);
        mTopOffset = (int) a.getDimension(R.styleable.WPSlidingDrawerBase_topOffset, 0);
        mAllowSingleTap = a.getBoolean(R.styleable.WPSlidingDrawerBase_allowSingleTap, true);
        mAnimateOnClick = a.getBoolean(R.styleable.WPSlidingDrawerBase_animateOnClick, true);
        a.recycle();
        // Both ids are checked here and the views in onFinishInflate, because measure, layout and
        // touch code use mHandle and mContent without null checks.
        if (mHandleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
        }
        if (mContentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converted to pixels per second: at density 2, 150 dp gives 300.
        mFlingVelocity = FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(mHandleId);
        if (mHandle == null) {
            throw new IllegalArgumentException("The handle attribute must refer to an existing child.");
        }
        mContent = findViewById(mContentId);
        if (mContent == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOnDrawerOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mOnDrawerCloseListener = listener;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
        mOnDrawerScrollListener = listener;
    }

    public boolean isOpened() {
        return mExpanded;
    }

    /** Opens at once, without animation. */
    public void open() {
        // A running animation is stopped first so it cannot move the handle afterwards; the
        // position is then set straight to the open end and laid out.
        cancelAnimation();
        setExpanded(true);
        mHandlePosition = restingPosition();
        requestLayout();
        invalidate();
    }

    public void animateOpen() {
        animateTo(true);
    }

    public void animateClose() {
        animateTo(false);
    }

    /** Ignores touches from now on; the methods above still move the drawer. */
    public void lock() {
        mLocked = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The drawer always takes the full size offered, whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        if (mVertical) {
            // Example: height 1200, handle 80, topOffset 40 gives content 1080, so open (handle at
            // 40, content from 120) the content ends exactly at the bottom edge; max keeps it from
            // going negative.
            int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset);
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        } else {
            int contentWidth = Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset);
            mContent.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // During a drag or animation a layout pass keeps the handle where the gesture or animator
        // put it instead of snapping it to rest.
        if (!mTracking && !isAnimating()) {
            mHandlePosition = restingPosition();
        }
        layoutChildren();
    }

    /** Places the handle at mHandlePosition and the content right after it. */
    private void layoutChildren() {
        int handleWidth = mHandle.getMeasuredWidth();
        int handleHeight = mHandle.getMeasuredHeight();
        if (mVertical) {
            // The handle is centered across the axis; the content was measured to the drawer's
            // full width.
            int handleLeft = (getWidth() - handleWidth) / 2;
            mHandle.layout(handleLeft, mHandlePosition, handleLeft + handleWidth, mHandlePosition + handleHeight);
            int contentTop = mHandlePosition + handleHeight;
            mContent.layout(0, contentTop, mContent.getMeasuredWidth(), contentTop + mContent.getMeasuredHeight());
        } else {
            int handleTop = (getHeight() - handleHeight) / 2;
            mHandle.layout(mHandlePosition, handleTop, mHandlePosition + handleWidth, handleTop + handleHeight);
            int contentLeft = mHandlePosition + handleWidth;
            mContent.layout(contentLeft, 0, contentLeft + mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
        }
    }

    private int openPosition() {
        return mTopOffset;
    }

    private int closedPosition() {
        // Example: height 1200, handle 80, bottomOffset 0 gives 1120, so only the handle is inside
        // the bounds and the content starts at the bottom edge.
        return mVertical
                ? getHeight() - mHandle.getMeasuredHeight() + mBottomOffset
                : getWidth() - mHandle.getMeasuredWidth() + mBottomOffset;
    }

    private int restingPosition() {
        return mExpanded ? openPosition() : closedPosition();
    }

    private void moveHandle(int position) {
        // Positions past either end are held at that end, so a drag cannot pull the handle beyond
        // open or closed.
        int clamped = Math.max(openPosition(), Math.min(closedPosition(), position));
        // The children are shifted by the change, not laid out again, so a drag or animation frame
        // needs no layout pass.
        int delta = clamped - mHandlePosition;
        if (delta == 0) {
            return;
        }
        mHandlePosition = clamped;
        if (mVertical) {
            mHandle.offsetTopAndBottom(delta);
            mContent.offsetTopAndBottom(delta);
        } else {
            mHandle.offsetLeftAndRight(delta);
            mContent.offsetLeftAndRight(delta);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a down on the handle starts a gesture; while locked or animating none starts, and
        // later events are claimed only while a gesture is tracked.
        if (mLocked || isAnimating() || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return mTracking;
        }
        // The hit rect and the event share this view's coordinates, so a down outside the handle
        // returns false and reaches the children or views beneath.
        Rect frame = new Rect();
        mHandle.getHitRect(frame);
        if (!frame.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        mTracking = true;
        mMoved = false;
        mHandle.setPressed(true);
        mTouchStart = axis(event);
        // Offset of the finger inside the handle, kept for the drag so the handle does not jump: a
        // touch at 1150 with the handle at 1120 gives 30, and a finger at 900 then puts the handle
        // at 870.
        mTouchDelta = mTouchStart - mHandlePosition;
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        // A press on the handle already starts a scroll, even when it ends as a tap.
        scrollStarted();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked || !mTracking) {
            return false;
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Until the finger passes the slop the handle stays still.
                if (Math.abs(axis(event) - mTouchStart) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    moveHandle(axis(event) - mTouchDelta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second along the axis; the tracker is recycled right after, so
                // nothing below may use it.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTracking = false;
                mHandle.setPressed(false);
                boolean cancelled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                // No drag means a tap: it toggles when taps are allowed and the gesture was not
                // cancelled; otherwise finishMove puts the drawer back at rest in its current
                // state and ends the scroll.
                if (!mMoved) {
                    if (mAllowSingleTap && !cancelled) {
                        // A tap toggles the drawer.
                        if (mAnimateOnClick) {
                            startAnimation(!mExpanded);
                        } else {
                            finishMove(!mExpanded);
                        }
                    } else {
                        finishMove(mExpanded);
                    }
                } else if (Math.abs(velocity) > mFlingVelocity) {
                    // Moving toward the start edge opens the drawer.
                    startAnimation(velocity < 0);
                } else {
                    // Slow release, so the nearer end wins: with open 0 and closed 1120 the middle
                    // is 560, so letting go at 400 opens and at 700 or at exactly 560 closes.
                    int middle = (openPosition() + closedPosition()) / 2;
                    startAnimation(mHandlePosition < middle);
                }
                break;
        }
        return true;
    }

    private int axis(MotionEvent event) {
        return (int) (mVertical ? event.getY() : event.getX());
    }

    private void animateTo(boolean open) {
        if (mHandlePosition < 0) {
            // Not laid out yet: nothing to animate.
            cancelAnimation();
            setExpanded(open);
            requestLayout();
            return;
        }
        // The old animation ends its scroll before a new one starts, so the listener sees a
        // matched end and start.
        cancelAnimation();
        scrollStarted();
        startAnimation(open);
    }

    /** Animates the handle from where it is to the open or closed position. */
    private void startAnimation(final boolean open) {
        // Duration scales with the distance left: with span 1120, a handle at 280 going to 0 gets
        // 300 * 280 / 1120 = 75 ms; span is at least 1 so equal ends never divide by zero.
        int target = open ? openPosition() : closedPosition();
        int span = Math.max(1, closedPosition() - openPosition());
        int duration = ANIMATION_DURATION * Math.abs(target - mHandlePosition) / span;
        mAnimator = ValueAnimator.ofInt(mHandlePosition, target);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an absolute position; moveHandle turns it into an offset
                // from where the handle is now.
                moveHandle((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Set when this animator is cancelled; its end callback still runs, and the flag keeps
            // it from snapping the drawer to this animation's target.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (!mCancelled) {
                    finishMove(open);
                }
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // The field is cleared before cancel, so isAnimating is already false while cancel
            // runs the listeners.
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
            scrollEnded();
        }
    }

    private boolean isAnimating() {
        return mAnimator != null;
    }

    /** Ends a drag or an animation at rest in the given state. */
    private void finishMove(boolean open) {
        // Snaps to the exact end, also for a tap with no animation; scrollEnded comes before
        // setExpanded, so listeners hear the scroll end before the open or close.
        moveHandle(open ? openPosition() : closedPosition());
        scrollEnded();
        setExpanded(open);
        // The next layout sees neither tracking nor animation and places the children at the new
        // resting position.
        requestLayout();
    }

    private void scrollStarted() {
        // Repeated starts within one move notify the listener once.
        if (!mScrolling) {
            mScrolling = true;
            if (mOnDrawerScrollListener != null) {
                mOnDrawerScrollListener.onScrollStarted();
            }
        }
    }

    private void scrollEnded() {
        if (mScrolling) {
            mScrolling = false;
            if (mOnDrawerScrollListener != null) {
                mOnDrawerScrollListener.onScrollEnded();
            }
        }
    }

    /** Tells the open or close listener when the state really changes. */
    private void setExpanded(boolean expanded) {
        if (expanded == mExpanded) {
            return;
        }
        mExpanded = expanded;
        if (expanded) {
            if (mOnDrawerOpenListener != null) {
                mOnDrawerOpenListener.onDrawerOpened();
            }
        } else {
            if (mOnDrawerCloseListener != null) {
                mOnDrawerCloseListener.onDrawerClosed();
            }
        }
    }
}
