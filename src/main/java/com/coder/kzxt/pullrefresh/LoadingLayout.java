/*
 * Base header view for pull-to-refresh: the constructor adds the subclass-built view, and setState
 * turns each state change into one of four subclass hooks. NONE is only the starting value and
 * triggers no hook.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新头部的基类：子类提供布局，并在各状态下更新显示
 */
public abstract class LoadingLayout extends FrameLayout {

	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	private State mCurState = State.NONE;
	private State mPreState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// createLoadingView runs inside this constructor, before subclass field initializers, so
		// an implementation may only rely on its arguments.
		addView(createLoadingView(context, attrs), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setState(State state) {
		// Repeated calls with the same state do nothing, so hooks run once per transition and
		// getPreState keeps the real previous state.
		if (mCurState != state) {
			mPreState = mCurState;
			mCurState = state;
			onStateChanged(state, mPreState);
		}
	}

	public State getPreState() {
		return mPreState;
	}

	public abstract void setLastUpdatedLabel(CharSequence label);

	/** 头部内容的高度，拉过这个高度松开即刷新 */
	public abstract int getContentSize();

	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		default:
			break;
		}
	}

	protected abstract void onReset();

	protected abstract void onPullToRefresh();

	protected abstract void onReleaseToRefresh();

	protected abstract void onRefreshing();
}
