/*
 * ListView form of the pull container: it reports whether the list sits at its top or bottom and
 * adds a footer whose loading content shows only when scroll loading is enabled. As its own scroll
 * listener, it starts a load when scrolling settles or flings at the last position.
 */
package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

import com.coder.kzxt.activity.R;

/**
 * 可下拉刷新、滚动到底部加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {
	private final View mFooterContent;// 底部"加载中"

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = getRefreshableView();
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, listView, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterContent.setVisibility(View.GONE);
		// Added as non-selectable with no data object.
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		mFooterContent.setVisibility(scrollLoadEnabled ? View.VISIBLE : View.GONE);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// No adapter, no items or no laid-out rows count as being at the top, so an empty list can
		// still be pulled.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		if (listView.getChildCount() == 0) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// getCount includes the footer, so the footer row must be the last visible one and end
		// inside the list.
		return listView.getLastVisiblePosition() == listView.getCount() - 1 && last.getBottom() <= listView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isScrollLoadEnabled() && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
