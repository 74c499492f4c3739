/*
 * Vertical container that hides a header above a content view and drives pull-to-refresh from
 * touch events. Downward drags past the header's content size start a refresh; upward drags at the
 * bottom, or scroll-driven subclasses, start a load. The mRefreshing and mLoading flags block
 * repeats until the owner calls onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.coder.kzxt.pullrefresh.LoadingLayout.State;

/**
 * 下拉刷新、上拉(滚动到底部)加载的容器：头部 + 可刷新的View
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉或滚动到底部时加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Finger travel is halved before moving the header: a 200px drag scrolls it 100px.
	 */
	private static final float OFFSET_RADIO = 2.0f;// 拉动的阻尼
	private final LoadingLayout mHeaderLayout;
	private final T mRefreshableView;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled;
	private boolean mScrollLoadEnabled;
	private boolean mIsBeingDragged;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mStartY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLoadingLayout(context);
		// Called during construction, before subclass fields exist, so implementations must not
		// rely on their own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// 头部藏在上方，下拉时滚动出来
		mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();
		setPadding(0, -mHeaderHeight, 0, 0);
		mHeaderLayout.setState(State.RESET);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的View是否在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的View是否在底部 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void onPullDownRefreshComplete() {
		// Only acts while refreshing, moving the header back out of sight.
		if (mRefreshing) {
			mRefreshing = false;
			scrollTo(0, 0);
			mHeaderLayout.setState(State.RESET);
		}
	}

	public void onPullUpRefreshComplete() {
		mLoading = false;
	}

	private void startRefreshing() {
		// Ignored while a refresh is active; only onPullDownRefreshComplete clears the flag.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		scrollTo(0, -mHeaderHeight);
		mHeaderLayout.setState(State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	protected void startLoading() {
		// Without a listener nothing happens and the flag stays clear, so a load can still start
		// once a listener is set.
		if (!mLoading && mRefreshListener != null) {
			mLoading = true;
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private boolean canPullDown() {
		return mPullRefreshEnabled && !mRefreshing && isReadyForPullDown();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mStartY;
			// A downward move past the touch slop takes over the gesture; resetting mStartY here
			// makes the header offset count from this point. Upward moves only start loading and
			// never intercept.
			if (deltaY > mTouchSlop && canPullDown()) {
				mIsBeingDragged = true;
				mStartY = ev.getY();
			} else if (-deltaY > mTouchSlop && mPullLoadEnabled && isReadyForPullUp()) {
				startLoading();
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			// A down event reaching here was not consumed by a child, so dragging starts at once
			// when pulling is allowed.
			mIsBeingDragged = canPullDown();
			return mIsBeingDragged;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				// Example: start at 100, finger at 340 gives 120; with a content size of 80 the
				// header shows RELEASE_TO_REFRESH. Moving above the start clamps to 0.
				int offset = (int) Math.max(0, (ev.getY() - mStartY) / OFFSET_RADIO);
				scrollTo(0, -offset);
				mHeaderLayout.setState(offset > mHeaderLayout.getContentSize() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
			return mIsBeingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Scroll Y is negative while the header shows, so this uses the same threshold as
				// the move step.
				if (-getScrollY() > mHeaderLayout.getContentSize()) {
					startRefreshing();
				} else {
					scrollTo(0, 0);
					mHeaderLayout.setState(State.RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}
}
