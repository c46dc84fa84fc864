/*
 * mDataChanged drives layout. The adapter observer and setAdapter set it and request layout.
 * onMeasure, or onLayout if the flag is still set, then rebuilds every child and measures them
 * side by side. onLayout places the children left to right and derives mMaxScrollX, the bound
 * every scroll passes through clamp.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in one row and scrolls sideways. It is meant for short lists
 * (attachments): every item view is built once per data change, not recycled, so getView runs
 * again only after notifyDataSetChanged or setAdapter. Taps on an item go to the item click
 * listener and long presses to the item long-click listener; a clickable view inside an item
 * (a delete icon, say) keeps its own click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * It starts true, so the first measure builds the children.
     */
    private boolean mDataChanged = true;
    /**
     * This is the largest scrollX allowed, set in onLayout: content width minus view width, or 0
     * when everything fits.
     */
    private int mMaxScrollX = 0;

    /**
     * Scrolling moves this view's own scrollX. onInterceptTouchEvent takes the touch from the
     * items once a horizontal move passes the slop, and onTouchEvent drags. On release the
     * Scroller flings, and computeScroll steps it frame by frame.
     */
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * mDownX is the X of the DOWN and is measured against the touch slop to start a drag; mLastX
     * is the X of the previous move, the base for each scroll step.
     */
    private float mDownX;
    private float mLastX;
    /**
     * It is set once a move passes the slop, or when a DOWN lands during a running fling; while
     * set, long presses are ignored.
     */
    private boolean mIsBeingDragged;
    /** True while the gesture detector has seen the DOWN of the current touch sequence. */
    private boolean mFeedGesture;

    /**
     * Both a change and an invalidation only mark the children stale; the rebuild itself waits for
     * the next measure.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mGesture = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onTouchEvent ignores whatever the detector returns, so only the tap and
                // long-press callbacks below have an effect.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = childIndexAt(e.getX(), e.getY());
                // When the point lies on a clickable view inside the item, such as a delete icon,
                // no item click is performed and that view keeps the tap.
                if (index >= 0 && !hitsClickableChild(getChildAt(index), e)) {
                    performItemClick(getChildAt(index), index, mAdapter.getItemId(index));
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls and flings are handled in onTouchEvent with its own velocity tracker, so
                // the detector's versions do nothing.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = childIndexAt(e.getX(), e.getY());
                OnItemLongClickListener listener = getOnItemLongClickListener();
                // A press that has already become a drag fires no long press. Haptic feedback
                // follows only when the listener returns true.
                if (index >= 0 && listener != null && !mIsBeingDragged) {
                    if (listener.onItemLongClick(HorizontalListView.this, getChildAt(index), index,
                            mAdapter.getItemId(index))) {
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        mGesture.setIsLongpressEnabled(true);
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
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Any running fling stops and the list returns to its start, so a new adapter shows from
        // its first item.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public View getSelectedView() {
        // No item is ever selected.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Child index matches adapter position only while no getView call returned null, since
        // rebuildChildren skips nulls. Example: a child at left 300 with left padding 10 asks for
        // scrollX 290, which is then clamped to mMaxScrollX.
        View child = getChildAt(position);
        if (child != null) {
            scrollTo(clamp(child.getLeft() - getPaddingLeft()), 0);
        }
    }

    /**
     * Builds one view per adapter item; views from the previous round are handed back as
     * convertView at the same position.
     */
    private void rebuildChildren() {
        // The old children are saved before removal so getView can reuse each one as convertView
        // at the same index.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        // The in-layout variants add and remove without requesting another layout, which matters
        // because this runs inside measure.
        removeAllViewsInLayout();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
            if (child == null) {
                continue;
            }
            // A view returned by getView may still be attached to another parent, and
            // addViewInLayout throws for a child that already has one.
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // Index -1 appends the child, and true skips the layout request.
            addViewInLayout(child, -1, lp, true);
        }
        mDataChanged = false;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            rebuildChildren();
        }
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is measured exactly. WRAP_CONTENT and MATCH_PARENT are negative, so
            // they get UNSPECIFIED and each item takes its natural width; this is what lets the
            // row grow wider than the view. Height follows the parent's spec minus vertical
            // padding.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Example: three items 100 wide with 8 padding on each side want 316. resolveSize takes an
        // EXACTLY size as given and caps the width at an AT_MOST size.
        int width = resolveSize(Math.max(getSuggestedMinimumWidth(),
                totalWidth + getPaddingLeft() + getPaddingRight()), widthMeasureSpec);
        int height = resolveSize(Math.max(getSuggestedMinimumHeight(), maxHeight + verticalPadding),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            // Data changed after the last measure: measure again before placing the items.
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Example: with no padding, three items of 120 end at x = 360; in a 300-wide view
        // mMaxScrollX is 60, and if the row fits it is 0.
        mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
        // When content shrinks, for instance after items are removed, the scroll is pulled back
        // inside the new range.
        if (getScrollX() > mMaxScrollX) {
            scrollTo(mMaxScrollX, 0);
        }
    }

    private int clamp(int scrollX) {
        return Math.max(0, Math.min(mMaxScrollX, scrollX));
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while a fling runs. Each frame moves the view and
        // invalidates again, and clamp keeps the position inside 0..mMaxScrollX.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    /** Index of the item under a point given in this view's coordinates, or -1. */
    private int childIndexAt(float x, float y) {
        // Touch points are in view coordinates, while children are placed in content coordinates;
        // adding the scroll converts between them. Example: scrollX 60 and a touch at x 10 give
        // content x 70.
        int contentX = (int) x + getScrollX();
        int contentY = (int) y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()
                    && contentY >= child.getTop() && contentY < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the point lies on a visible clickable view inside the item (not the item itself). */
    private boolean hitsClickableChild(View item, MotionEvent e) {
        if (!(item instanceof ViewGroup)) {
            return false;
        }
        // The point is turned into the item's own coordinates before its children are tested.
        return hitsClickable((ViewGroup) item, (int) e.getX() + getScrollX() - item.getLeft(),
                (int) e.getY() + getScrollY() - item.getTop());
    }

    private boolean hitsClickable(ViewGroup group, int x, int y) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v.getVisibility() != VISIBLE || x < v.getLeft() || x >= v.getRight()
                    || y < v.getTop() || y >= v.getBottom()) {
                continue;
            }
            if (v.isClickable()) {
                return true;
            }
            if (v instanceof ViewGroup
                    && hitsClickable((ViewGroup) v, x - v.getLeft() + v.getScrollX(), y - v.getTop() + v.getScrollY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastX = mDownX;
                // A DOWN during a running fling catches the list. The fling stops and the touch is
                // intercepted at once, so it drags instead of tapping the item below.
                mIsBeingDragged = !mScroller.isFinished();
                mScroller.forceFinished(true);
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastX = ev.getX();
                    // Once dragging starts, ancestors are asked not to intercept, so a parent
                    // scroller or drawer cannot take the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the item under the finger; later
        // events arrive in onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The detector is fed only from a DOWN seen here. When the touch is intercepted
            // mid-gesture, onTouchEvent first sees a MOVE, mFeedGesture stays false, and no tap or
            // long press comes from a half-seen sequence.
            mFeedGesture = true;
            mDownX = ev.getX();
            mLastX = mDownX;
            mIsBeingDragged = false;
            trackVelocity(ev, true);
        }
        if (mFeedGesture) {
            mGesture.onTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastX = ev.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mIsBeingDragged) {
                    // dx is the previous X minus the current X. A finger moving left from 200 to
                    // 180 gives dx 20, which raises scrollX and brings later items into view.
                    int dx = (int) (mLastX - ev.getX());
                    mLastX = ev.getX();
                    scrollTo(clamp(getScrollX() + dx), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev, false);
                if (mIsBeingDragged && mVelocityTracker != null) {
                    // The unit 1000 gives pixels per second, capped at the maximum fling velocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The velocity is negated because a leftward swipe (negative velocity)
                        // must increase scrollX. The fling is bounded to 0..mMaxScrollX.
                        mScroller.fling(getScrollX(), 0, -velocity, 0, 0, mMaxScrollX, 0, 0);
                        postInvalidate();
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        // It always returns true so the rest of the sequence keeps arriving here.
        return true;
    }

    /**
     * The tracker goes back to its pool and a new one is obtained for the next gesture.
     */
    private void endTouch() {
        mIsBeingDragged = false;
        mFeedGesture = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        // A restart drops the previous gesture's samples, so fling speed reflects only the current
        // one.
        if (restart && mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }
}
