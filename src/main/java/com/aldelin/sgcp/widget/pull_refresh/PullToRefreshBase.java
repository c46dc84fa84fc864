package com.aldelin.sgcp.widget.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.sgcp.R;

/**
 * A vertical layout of a refresh header above a refreshable view. Pulling down while the
 * refreshable view is at its top opens the header; releasing it once the header is fully open
 * starts a refresh, which the listener gets with byTouchEvent true. scrollHeaderAndRefresh starts
 * the same refresh from code (byTouchEvent false), and onRefreshComplete closes the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(boolean byTouchEvent);
	}

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** The header opens by half the finger's travel. */
	private static final float FRICTION = 2.0f;

	private final View mHeaderView;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private final T mRefreshableView;

	private boolean mPullToRefreshEnabled = true;
	private boolean mIsBeingDragged = false;
	private float mInitialY;
	private int mState = STATE_RESET;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);

		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		setState(STATE_RESET);
	}

	/** Makes the view that is pulled, e.g. the list. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so a downward drag opens the header. */
	protected abstract boolean isReadyForPull();

	/** Scrolls the refreshable view back to its top. */
	protected abstract void scrollRefreshableViewToTop();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Turns pulling by touch on or off; scrollHeaderAndRefresh works either way. */
	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
		if (!enabled && mState != STATE_REFRESHING) {
			setState(STATE_RESET);
		}
	}

	/** Scrolls to the top, opens the header and refreshes as if the user had pulled. */
	public void scrollHeaderAndRefresh() {
		scrollRefreshableViewToTop();
		startRefreshing(false);
	}

	/** Closes the header once the refresh has been done. */
	public void onRefreshComplete() {
		mIsBeingDragged = false;
		setState(STATE_RESET);
	}

	private void startRefreshing(boolean byTouchEvent) {
		setState(STATE_REFRESHING);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(byTouchEvent);
		}
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_PULL:
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			mHeaderProgress.setVisibility(View.GONE);
			break;
		case STATE_RELEASE:
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
			mHeaderProgress.setVisibility(View.GONE);
			break;
		case STATE_REFRESHING:
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			mHeaderProgress.setVisibility(View.VISIBLE);
			setHeaderHeight(mHeaderHeight);
			break;
		default:
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			mHeaderProgress.setVisibility(View.GONE);
			setHeaderHeight(0);
			break;
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderView.setLayoutParams(lp);
		}
	}

	private boolean canPull() {
		return mPullToRefreshEnabled && mState != STATE_REFRESHING && isEnabled();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!canPull()) {
			mIsBeingDragged = false;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && isReadyForPull() && event.getY() - mInitialY > mTouchSlop) {
				mIsBeingDragged = true;
				mInitialY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canPull()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mInitialY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				if (isReadyForPull() && event.getY() - mInitialY > mTouchSlop) {
					mIsBeingDragged = true;
					mInitialY = event.getY();
				}
				return true;
			}
			int distance = (int) Math.max(0, (event.getY() - mInitialY) / FRICTION);
			setHeaderHeight(distance);
			int state = distance >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
			if (state != mState) {
				setState(state);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged) {
				return false;
			}
			mIsBeingDragged = false;
			if (mState == STATE_RELEASE && event.getAction() == MotionEvent.ACTION_UP) {
				startRefreshing(true);
			} else {
				setState(STATE_RESET);
			}
			return true;
		default:
			return false;
		}
	}
}
