/*
 * Wraps its first child, a scrolling list, between a header and a footer text view that stay
 * hidden, and turns vertical drags at the list's ends into refresh callbacks.
 * onInterceptTouchEvent watches each gesture and takes it over once it moves past the touch slop.
 * It does so downward only at the top and upward only at the bottom, and only when a listener for
 * that direction is set. onTouchEvent then shows a hint and, on a release past a 60dp pull, sets
 * mRefreshing and calls the listener. While mRefreshing is set, touches go to the list, until
 * onHeaderRefreshComplete or onFooterRefreshComplete clears it and hides both hints.
 */
package com.belmevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：包着一个ListView或GridView。在列表顶部下拉超过一定距离时回调
 * OnHeaderRefreshListener，在底部上拉时回调OnFooterRefreshListener；页面调用
 * onHeaderRefreshComplete()/onFooterRefreshComplete()收起提示。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Direction of the gesture in progress; it stays NONE until a drag qualifies.
	 */
	private static final int NONE = 0, DOWN = 1, UP = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mTarget;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private final int mTouchSlop;
	/**
	 * Pull distance a release must reach to refresh: 60dp, which is 120 px at a density of 2.0.
	 */
	private final int mThreshold;
	private float mDownY;
	private int mPull = NONE;
	/**
	 * Set from the release that starts a refresh until hide(); while set, both touch methods
	 * ignore events.
	 */
	private boolean mRefreshing;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = hint(context);
		mFooterView = hint(context);
	}

	private static TextView hint(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(0, pad, 0, pad);
		text.setVisibility(GONE);
		return text;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child inflated from the layout is tracked; header and footer are added
		// after it, at index 0 and at the end.
		mTarget = getChildAt(0);
		if (mTarget != null) {
			// The list takes the room left by the header and footer.
			LayoutParams lp = (LayoutParams) mTarget.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
		}
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private boolean atTop() {
		// canScrollVertically(-1) turns false once the list cannot scroll further up; with no
		// child, both ends count as reached.
		return mTarget == null || !mTarget.canScrollVertically(-1);
	}

	private boolean atBottom() {
		return mTarget == null || !mTarget.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
			mPull = NONE;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = e.getY() - mDownY;
			if (dy > mTouchSlop && atTop() && mOnHeaderRefreshListener != null) {
				mPull = DOWN;
			} else if (dy < -mTouchSlop && atBottom() && mOnFooterRefreshListener != null) {
				mPull = UP;
			}
		}
		// Returning true takes the rest of the gesture from the list, so later events arrive in
		// onTouchEvent.
		return mPull != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		// Measured from the last ACTION_DOWN: a finger down at y=100 and now at y=250 gives 150,
		// past a 120 px threshold.
		float dy = e.getY() - mDownY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPull == NONE) {
				// Lets a gesture that started on this view itself, and not on the list, still pick
				// a direction.
				onInterceptTouchEvent(e);
			}
			show(Math.abs(dy) >= mThreshold ? "松开刷新" : (mPull == DOWN ? "下拉刷新" : "上拉加载"));
			return true;
		case MotionEvent.ACTION_UP:
			if (mPull == NONE || Math.abs(dy) < mThreshold) {
				hide();
			} else {
				mRefreshing = true;
				show("加载中...");
				if (mPull == DOWN) {
					// mPull became DOWN only when this listener was set.
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			hide();
			return true;
		}
		return true;
	}

	private void show(String text) {
		TextView view = mPull == DOWN ? mHeaderView : mFooterView;
		if (mPull != NONE) {
			view.setText(text);
			view.setVisibility(VISIBLE);
		}
	}

	private void hide() {
		mPull = NONE;
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
	}

	public void onHeaderRefreshComplete() {
		hide();
	}

	public void onFooterRefreshComplete() {
		hide();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
