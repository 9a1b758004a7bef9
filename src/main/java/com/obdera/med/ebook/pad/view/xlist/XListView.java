/*
 * A ListView with a text header for pull-to-refresh. Touch handling records where a press starts,
 * shows a release prompt once the list is at the top and the finger has moved down far enough, and
 * on release posts onRefresh after the delay given with the listener. The refresh owner then
 * switches the header text with showProgressTitle and showOver and hides it with
 * hiddenProgressTitle.
 */
package com.obdera.med.ebook.pad.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新的列表：在顶部下拉超过一定距离后松开即刷新，头部显示刷新状态
 */
public class XListView extends ListView {
	/**
	 * Distance in pixels of raw screen y that a drag must go past before a release counts as a
	 * refresh.
	 */
	private static final int PULL_DISTANCE = 120;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private int refreshDelay;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	/**
	 * -1 marks that no press has been recorded since the last release.
	 */
	private float downY = -1;
	private final TextView header;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 16, 0, 16);
		header.setVisibility(View.GONE);
		// The header is added as not selectable, so tapping it does nothing.
		addHeaderView(header, null, false);
	}

	/** delay：松开后多少毫秒开始刷新 */
	public void setXListViewListener(IXListViewListener listener, int delay) {
		this.listener = listener;
		this.refreshDelay = delay;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void showProgressTitle() {
		header.setText("正在刷新...");
		header.setVisibility(View.VISIBLE);
	}

	public void hiddenProgressTitle() {
		header.setVisibility(View.GONE);
	}

	public void showOver() {
		// Only the text changes, so the header stays visible until hiddenProgressTitle is called.
		header.setText("刷新完成");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a press at y 300 and a move to 450 gives 150, which is over 120, so the
			// prompt shows while the first row is visible.
			if (pullRefreshEnable && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_DISTANCE) {
				header.setText("松开刷新");
				header.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The same test as the move, with a listener now needed; the refresh is posted to run
			// after refreshDelay milliseconds.
			if (pullRefreshEnable && listener != null && getFirstVisiblePosition() == 0
					&& ev.getRawY() - downY > PULL_DISTANCE) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						listener.onRefresh();
					}
				}, refreshDelay);
			}
			// Reset so the next gesture starts from a new press.
			downY = -1;
			break;
		}
		// Events always go on to ListView, so scrolling and taps still work during a pull.
		return super.onTouchEvent(ev);
	}
}
