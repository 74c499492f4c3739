/*
 * Pull-to-refresh header that switches between two frame animations. While the user pulls or is
 * told to release, it plays the pull animation on zoomIv. While refreshing, it plays the loading
 * animation on loadingIv. The parent LoadingLayout inflates the header through createLoadingView,
 * and its state callbacks then choose which image is visible.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coder.kzxt.activity.R;

public class HeaderLoadingLayout extends LoadingLayout {
	private RelativeLayout xlistview_header_content;
	private ImageView zoomIv, loadingIv;
	private AnimationDrawable mAnimationRefresh;
	private AnimationDrawable mAnimationDown;

	public HeaderLoadingLayout(Context context) {
		super(context);
		init(context);
	}

	public HeaderLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	/**
	 * findViewById is called on this view after the superclass constructor, so the inflated header
	 * must already be attached by then.
	 */
	private void init(Context context) {
		xlistview_header_content = (RelativeLayout) findViewById(R.id.xlistview_header_content);
		zoomIv = (ImageView) findViewById(R.id.zoomIv);
		loadingIv = (ImageView) findViewById(R.id.loadingIv);
		// The backgrounds are cast to AnimationDrawable, so both images in xlistview_header must
		// use animation-list backgrounds, or a ClassCastException is thrown.
		mAnimationRefresh = (AnimationDrawable) loadingIv.getBackground();
		mAnimationDown = (AnimationDrawable) zoomIv.getBackground();

	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {

	}

	@Override
	public int getContentSize() {
		// Returns the content view's measured height, which can still be 0 before layout. The
		// fallback is 60dp in pixels; for example, density 2.0 gives 120.
		if (null != xlistview_header_content)
			return xlistview_header_content.getHeight();
		return (int) (getResources().getDisplayMetrics().density * 60);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		View container = LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		return container;
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		super.onStateChanged(curState, oldState);

	}

	/**
	 * 重置,建议放入没有刷新的初始状态
	 */
	@Override
	protected void onReset() {
		zoomIv.setVisibility(View.VISIBLE);
		loadingIv.setVisibility(View.GONE);
		mAnimationDown.start();

	}

	/**
	 * 下拉刷新
	 */
	@Override
	protected void onPullToRefresh() {
		// The pull animation is restored only when the user drags back from release-to-refresh.
		if (State.RELEASE_TO_REFRESH == getPreState()) {
			zoomIv.setVisibility(View.VISIBLE);
			loadingIv.setVisibility(View.GONE);
			mAnimationDown.start();
		}
	}

	/**
	 * 松开刷新
	 */
	@Override
	protected void onReleaseToRefresh() {
		zoomIv.setVisibility(View.VISIBLE);
		loadingIv.setVisibility(View.GONE);
		mAnimationDown.start();

	}

	/**
	 * 正在刷新
	 */
	@Override
	protected void onRefreshing() {
		// The loading image replaces the pull image while the refresh runs, until a later state
		// callback swaps them back.
		loadingIv.setVisibility(View.VISIBLE);
		mAnimationRefresh.start();
		zoomIv.setVisibility(View.GONE);
	}
}
