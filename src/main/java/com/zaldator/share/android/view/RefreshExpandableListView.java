/*
 * An ExpandableListView with a pull-to-refresh header (RefreshView) and a load-more footer
 * (LoadMoreView). Finger moves at the top of the list drive the header's state (0 pull, 1 release,
 * 2 refreshing, 3 done) and its top padding. Releasing either hides the header again or calls
 * beginRefresh, depending on that state. A vertical over-scroll away from the top calls loadMore.
 * The caller reports completion through refreshIsDone and loadMoreIsDone, which return header and
 * footer to the states that let the next gesture start.
 */
package com.zaldator.share.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zaldator.share.android.utility.UnitConverUtillity;
import com.zaldator.share.android.view.refreshlistview.LoadMoreView;
import com.zaldator.share.android.view.refreshlistview.RefreshView;

public class RefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener{
	private ExpandableListView listView;
	private OnRefreshListener onRefreshListener;
	/**
	 * Kept current by onScroll; 0 means the header row is the first visible row, which every pull
	 * requires.
	 */
	private int listFirstItemIndex = 0;
	private RefreshView refreshView;
	private LoadMoreView loadMoreView;
	/**
	 * Header height converted from 43 dp to pixels; a top padding of minus this value hides the
	 * header.
	 */
	private int refreshViewOHeight = 0;
	private int startY = 0;
	private int moveY = 0;
	/**
	 * Half the finger travel since startY, which damps the pull; a 200 px drag gives offsetY 100.
	 */
	private int offsetY = 0;
	/**
	 * True while a pull gesture is being tracked, from its first downward move until up or cancel.
	 */
	private boolean isRecorded = false;

	public RefreshExpandableListView(Context context) {
		super(context);
		init();
	}

	public RefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		listView = this;

		refreshView = new RefreshView(getContext());
		refreshViewOHeight = UnitConverUtillity.dpToPx(getContext(), 43);
		loadMoreView = new LoadMoreView(getContext());
		
		listView.setOnScrollListener(this);
		// Header and footer are added before setAdapter, since older platform versions reject
		// addHeaderView after an adapter is set.
		listView.addHeaderView(refreshView);
		listView.addFooterView(loadMoreView);

		// A placeholder adapter with zero groups, so the list shows only the header and footer
		// until another adapter is set.
		listView.setAdapter(new ExpandableListAdapter() {
			@Override
			public void unregisterDataSetObserver(DataSetObserver arg0) {
			}

			@Override
			public void registerDataSetObserver(DataSetObserver arg0) {
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public int getGroupCount() {
				return 0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return null;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return 0;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public long getCombinedChildId(long groupId, long childId) {
				return 0;
			}

			@Override
			public long getCombinedGroupId(long groupId) {
				return 0;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {

				return false;
			}

			@Override
			public void onGroupCollapsed(int groupPosition) {
			}

			@Override
			public void onGroupExpanded(int groupPosition) {
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}
		});

		// Starts with the header hidden and in state 3, the state a new pull needs in order to
		// begin.
		refreshIsDone();

	}
	/**
	 * 开始刷新
	 */
	public void beginRefresh(){
		// Zero padding shows the header at full height while the refresh runs.
		refreshView.setPadding(0, 0, 0, 0);
		refreshView.setRefreshState(2);
		if(onRefreshListener != null){
			onRefreshListener.beginRefresh();
		}
	}
	/**
	 * 刷新完成
	 */
	public void refreshIsDone(){
		refreshView.setRefreshState(3);
		refreshView.setPadding(0, -refreshViewOHeight, 0, 0);
	}
	/**
	 * 加载完成
	 */
	public void loadMoreIsDone(){
		// Returning the footer to state 0 re-arms onOverScrolled for the next load.
		loadMoreView.setState(0);
	}
	/**
	 * 设置上次刷新日期
	 */
	public void setLastRefreshDate(long date){
		if(refreshView.isShowLastRefreshDateTextView()){
			refreshView.setLastRefreshDate(date);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listFirstItemIndex = firstVisibleItem;
	}
	
	// 刷新状态: 0 下拉刷新, 1 释放刷新, 2 正在刷新, 3 刷新完成
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(!isRecorded && listFirstItemIndex == 0){
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release, state 0 (not pulled far enough) hides the header, state 1 starts a
			// refresh, and state 2 is left alone.
			if(isRecorded){
				if(onRefreshListener != null){
					onRefreshListener.release();
				}
				if(refreshView.getRefreshState() == 0){
					refreshView.setPadding(0, -refreshViewOHeight, 0, 0);
					refreshView.setRefreshState(3);
				}else if(refreshView.getRefreshState() == 1){
					beginRefresh();
				}
				isRecorded = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveY = (int) event.getY();
			offsetY = (moveY - startY)/2;
			// The first downward move at the top, with the header idle, re-anchors startY here and
			// starts tracking; the padding does not change on this event.
			if(!isRecorded && listFirstItemIndex == 0 && offsetY > 0 && refreshView.getRefreshState() == 3){
				startY = (int) event.getY();
				isRecorded = true;
			}else{
				if(isRecorded){
					// With an 86 px header, offsetY 50 gives padding -36 and state 0, while
					// offsetY 100 gives padding 14 and state 1.
					if(refreshView.getRefreshState() == 1){
						if(offsetY > 0){
							refreshView.setPadding(0, offsetY-refreshViewOHeight, 0, 0);
							if(offsetY < refreshViewOHeight){
								refreshView.setRefreshState(0);
							}
						}else if(offsetY <= 0){
							refreshView.setPadding(0, -refreshViewOHeight, 0, 0);
							refreshView.setRefreshState(3);
						}
					}else if(refreshView.getRefreshState() == 0){
						if(offsetY > 0){
							refreshView.setPadding(0, offsetY-refreshViewOHeight, 0, 0);
							if(offsetY > refreshViewOHeight){
								refreshView.setRefreshState(1);
							}
						}else if(offsetY <= 0){
							refreshView.setPadding(0, -refreshViewOHeight, 0, 0);
							refreshView.setRefreshState(3);
						}
					}else if(refreshView.getRefreshState() == 3){
						// First move after tracking starts: the header enters state 0 and the
						// listener learns that a pull began.
						if(offsetY > 0){
							refreshView.setRefreshState(0);
							refreshView.setPadding(0, offsetY-refreshViewOHeight, 0, 0);
							if(onRefreshListener != null){
								onRefreshListener.beginPull();
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
		// The event is still passed on, so the list scrolls normally alongside the header
		// handling.
		return super.onTouchEvent(event);
	}
	/**
	 * 加载更多
	 */
	public void loadMore(){
		// Loading starts only when the header is idle, so it never overlaps a pull or a refresh.
		if(onRefreshListener != null && refreshView.getRefreshState() == 3){
			loadMoreView.setState(1);
			onRefreshListener.loadMore();
		}
	}

	public void setShowLastRefreshDateTextView(boolean isShow){
		refreshView.setShowLastRefreshGroupView(isShow);
	}
	
	public OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// A vertical over-scroll while the header row is not first visible, with the footer idle,
		// triggers loading.
		if((listFirstItemIndex != 0) && clampedY && loadMoreView.getState() == 0){
			loadMore();
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	public LoadMoreView getLoadMoreView() {
		return loadMoreView;
	}
	public void setLoadMoreView(LoadMoreView loadMoreView) {
		this.loadMoreView = loadMoreView;
	}


	/**
	 * beginPull fires when a pull starts, release on up or cancel during a tracked pull,
	 * beginRefresh from beginRefresh(), and loadMore from loadMore().
	 */
	public interface OnRefreshListener{
		public void beginPull();
		public void release();
		public void beginRefresh();
		public void loadMore();
	}
}
