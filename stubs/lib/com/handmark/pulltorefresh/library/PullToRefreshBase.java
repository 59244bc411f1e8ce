package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * Stand-in for the Android-PullToRefresh library's PullToRefreshBase, written from the app's
 * callers. A vertical LinearLayout holding the refreshable view (made by the subclass) and a
 * small label, the LoadingLayout, that shows the pull state and the "last updated" text. A
 * downward drag past a threshold while the refreshable view is at its top calls the
 * OnRefreshListener once; the view then stays refreshing until onRefreshComplete(). Child views
 * given in a layout file go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public enum Mode {
		PULL_FROM_START
	}

	private final T mRefreshableView;
	private final LoadingLayout mLoadingLayout;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mLoadingLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addLoadingLayout(mLoadingLayout);
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Makes the view that scrolls and is refreshed; attrs are the layout's attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a downward drag is a pull. */
	protected abstract boolean isReadyForPull();

	/** Places the label; here above the refreshable view. */
	protected void addLoadingLayout(LoadingLayout layout) {
		super.addView(layout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children from a layout file belong to the refreshable view.
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayout;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mLoadingLayout.setState(null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulling(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing below took the touch: keep it while a pull can start here.
			mDownY = ev.getY();
			mBeingDragged = false;
			return !mRefreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			startDragIfPulling(ev);
			if (mBeingDragged) {
				mLoadingLayout.setState(ev.getY() - mDownY >= mThreshold ? "松开刷新" : "下拉刷新");
			}
			return mBeingDragged;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (ev.getY() - mDownY >= mThreshold) {
					mRefreshing = true;
					mLoadingLayout.setState("正在刷新...");
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					mLoadingLayout.setState(null);
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				mLoadingLayout.setState(null);
			}
			return false;
		}
		return mBeingDragged;
	}

	private void startDragIfPulling(MotionEvent ev) {
		if (!mBeingDragged && !mRefreshing && ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
			mBeingDragged = true;
		}
	}

	/** The small label: the pull state while pulling or refreshing, and the last-updated text. */
	public static class LoadingLayout extends LinearLayout {

		private final TextView mStateText;
		private final TextView mLastUpdatedText;

		public LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			mStateText = label(context, 14);
			mLastUpdatedText = label(context, 12);
			addView(mStateText);
			addView(mLastUpdatedText);
		}

		private static TextView label(Context context, int sp) {
			TextView t = new TextView(context);
			t.setTextColor(Color.parseColor("#666666"));
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			int pad = (int) (2 * context.getResources().getDisplayMetrics().density);
			t.setPadding(0, pad, 0, pad);
			t.setVisibility(GONE);
			return t;
		}

		void setState(CharSequence state) {
			mStateText.setText(state);
			mStateText.setVisibility(state == null ? GONE : VISIBLE);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedText.setText(label);
			mLastUpdatedText.setVisibility(label == null ? GONE : VISIBLE);
		}
	}
}
