/*
 * ListView that adds a pull-to-refresh header and a load-more footer and drives both from scroll
 * and touch events. onScroll records the first visible position. onTouchEvent turns a downward
 * drag at the top into header padding and moves RefreshView through DONE, PULL_REFRESH,
 * RELEASE_REFRESH and REFRESHING. onOverScrolled starts a load once the list is away from the top.
 * Callers hear of each step through OnRefreshListener and must call refreshIsDone, loadMoreIsDone
 * or reachTheEnd, since no new pull or load starts while the header or footer stays busy.
 */
package com.zaldator.share.android.view.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaldator.share.android.utility.UnitConverUtillity;

/**
 * 支持下拉刷新和上拉加载更多的列表。
 * 使用方法: 1. 在xml文件中声明此控件; 2. 调用 setOnRefreshListener 设置刷新监听器;
 * 3. 数据加载完后调用 refreshIsDone(); 4. 没有更多数据时调用 reachTheEnd();
 * 5. 可调用 setLastRefreshDate 设置最近刷新时间。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private ListView             listView;
    private RefreshView          refreshView;
    private LoadMoreView         loadMoreView;
    private OnRefreshListener    onRefreshListener;
    /**
     * First visible adapter position from onScroll; 0 means the header row is at the top, which
     * pulling needs and loading forbids.
     */
    private int                  listFirstItemIndex  = 0;
    /**
     * Header height in pixels (43 dp); a top padding of minus this hides the header, and the drag
     * distance is compared with it.
     */
    private int                  refreshViewOHeight  = 0;
    private int                  startY              = 0;
    private int                  moveY               = 0;
    private int                  offsetY             = 0;
    /**
     * True while a pull gesture is being tracked, from the first qualifying move until the finger
     * lifts or the gesture is cancelled.
     */
    private boolean              isRecorded          = false;

    public RefreshListView(Context context) {
        super(context);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        this.listView = this;
        this.refreshView = new RefreshView(this.getContext());
        this.refreshViewOHeight = UnitConverUtillity.dpToPx(this.getContext(), 43);
        this.loadMoreView = new LoadMoreView(this.getContext());

        listView.setOnScrollListener(this);
        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(refreshView, null, true);
        listView.addFooterView(loadMoreView, null, true);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(null);
        this.refreshIsDone();
    }

    public void beginRefresh() {
        refreshView.setPadding(0, 0, 0, 0);
        refreshView.setRefreshState(RefreshView.REFRESHING);

        if (this.onRefreshListener != null) {
            this.onRefreshListener.beginRefresh();
        }

    }

    public void refreshIsDone() {
        refreshView.setRefreshState(RefreshView.DONE);
        // A negative top padding equal to the header height hides it. The footer is reset too, so
        // a refresh re-enables loading after reachTheEnd.
        refreshView.setPadding(0, -refreshViewOHeight, 0, 0);
        this.loadMoreIsDone();
    }

    public void loadMoreIsDone() {
        loadMoreView.setState(LoadMoreView.STATE_NORMAL);
    }

    public void setLastRefreshDate(long date) {
        // The date is passed on only while the date group is shown; otherwise it is dropped, not
        // stored.
        if (refreshView.isShowLastRefreshDateTextView()) {
            refreshView.setLastRefreshDate(date);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        listFirstItemIndex = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN: the start point is taken only when the list is at its top and no pull
            // is being tracked.
            case 0:
                if ((!isRecorded) && (listFirstItemIndex == 0)) {
                    this.startY = ((int) event.getY());
                }

                break;
            case 2:
                this.moveY = ((int) event.getY());
                // Halving the distance makes the header follow at half the finger's speed. With a
                // 43 dp header at density 2 (86 px), a 100 px drag gives offsetY 50 and top
                // padding -36, still short of the release threshold.
                this.offsetY = ((this.moveY - this.startY) / 2);

                // State 3 is RefreshView.DONE. The first downward move at the top starts tracking
                // and resets startY, so distance is measured from here, not from the touch-down
                // point.
                if ((!this.isRecorded) && (this.listFirstItemIndex == 0) && (this.offsetY > 0) && (this.refreshView.getRefreshState() == 3)) {
                    this.startY = ((int) event.getY());
                    this.isRecorded = true;
                } else if (isRecorded) {
                    if (refreshView.getRefreshState() == RefreshView.RELEASE_REFRESH) {
                        if (this.offsetY > 0) {
                            this.refreshView.setPadding(0, this.offsetY - this.refreshViewOHeight, 0, 0);

                            if (this.offsetY < this.refreshViewOHeight) {
                                // Dragging back under the header height returns to the pull state.
                                refreshView.setRefreshState(RefreshView.PULL_REFRESH);
                            }
                        } else if (this.offsetY <= 0) {
                            this.refreshView.setPadding(0, -this.refreshViewOHeight, 0, 0);
                            refreshView.setRefreshState(RefreshView.DONE);
                        }

                    } else if (refreshView.getRefreshState() == RefreshView.PULL_REFRESH) {
                        if (this.offsetY > 0) {
                            this.refreshView.setPadding(0, this.offsetY - this.refreshViewOHeight, 0, 0);
                            if (this.offsetY > this.refreshViewOHeight) {
                                // Past the header height the state becomes release; a 200 px drag
                                // at 86 px height gives offsetY 100 and padding 14.
                                refreshView.setRefreshState(RefreshView.RELEASE_REFRESH);
                            }
                        } else if (this.offsetY <= 0) {
                            this.refreshView.setPadding(0, -this.refreshViewOHeight, 0, 0);
                            refreshView.setRefreshState(RefreshView.DONE);
                        }
                    } else if (refreshView.getRefreshState() == RefreshView.DONE && this.offsetY > 0) {
                        // Any tracked downward move while DONE starts a pull, shows part of the
                        // header and tells the listener that a pull began.
                        refreshView.setRefreshState(RefreshView.PULL_REFRESH);
                        this.refreshView.setPadding(0, this.offsetY - this.refreshViewOHeight, 0, 0);

                        if (this.onRefreshListener != null) {
                            this.onRefreshListener.beginPull();
                        }

                    }

                }

                break;
            case 1:
            // ACTION_UP and ACTION_CANCEL end the gesture: release is reported first, then a short
            // pull collapses the header and a long one starts the refresh.
            case 3:
                if (isRecorded) {
                    if (onRefreshListener != null) {
                        onRefreshListener.release();
                    }
                    if (this.refreshView.getRefreshState() == RefreshView.PULL_REFRESH) {
                        this.refreshView.setPadding(0, -this.refreshViewOHeight, 0, 0);
                        refreshView.setRefreshState(RefreshView.DONE);

                    } else if (refreshView.getRefreshState() == RefreshView.RELEASE_REFRESH) {
                        this.beginRefresh();
                    }

                    this.isRecorded = false;

                }
                break;

            default:
                break;
        }
        // The event always reaches ListView, so normal scrolling still happens during a pull.
        return super.onTouchEvent(event);
    }

    public void loadMore() {
        // Loading is refused with no listener, or while a pull or refresh is in progress.
        if (this.onRefreshListener != null && this.refreshView.getRefreshState() == RefreshView.DONE) {
            // Marking the footer as loading first stops onOverScrolled from asking again until
            // loadMoreIsDone or refreshIsDone resets it.
            this.loadMoreView.setState(LoadMoreView.STATE_LOADING);
            this.onRefreshListener.loadMore();
        }
    }

    public interface OnRefreshListener {
        public void beginRefresh();

        public void beginPull();

        public void release();

        public void loadMore();
    }

    public void setShowLastRefreshDateTextView(boolean visibility) {
        this.refreshView.setShowLastRefreshGroupView(visibility);
    }

    public OnRefreshListener getOnRefreshListener() {
        return this.onRefreshListener;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // A load fires only when scrolled away from the header and both views are idle.
        // reachTheEnd leaves the footer out of the normal state, so loads stop until
        // refreshIsDone.
        if (listFirstItemIndex != 0 && this.loadMoreView.getState() == LoadMoreView.STATE_NORMAL && this.refreshView.getRefreshState() == RefreshView.DONE) {
            loadMore();
        }

    }

    public LoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void reachTheEnd() {
        this.loadMoreView.setState(LoadMoreView.STATE_REACHEND);
    }
}
