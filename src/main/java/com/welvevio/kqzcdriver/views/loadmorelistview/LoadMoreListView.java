package com.welvevio.kqzcdriver.views.loadmorelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page when the user scrolls to its last row. A FooterView shows
 * "正在加载…" while a page is loading and is folded the rest of the time.
 * Only scrolls the user makes count: the onScroll calls a ListView gets from layout, for example
 * while an empty list is being refreshed, never start a load.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface LoadListener {
        void onLoadMore();
    }

    private FooterView footerView;
    private LoadListener loadListener;
    /**
     * Whether there may be more pages. Callers switch it off when a page comes back short.
     */
    private boolean loadMore = false;
    private boolean loading = false;
    private int scrollState = SCROLL_STATE_IDLE;

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        footerView = new FooterView(context);
        footerView.collapse();
        // Not selectable, so a tap on the footer never reaches the item click listener.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    /**
     * Turning load-more off does not cancel a load already running; its loadComplete still
     * folds the footer.
     */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Same as onLoadComplete.
     */
    public void loadComplete(boolean success) {
        onLoadComplete(success);
    }

    /**
     * Ends the current load, whether it succeeded or not, and folds the footer. After a failure
     * the caller keeps the page to ask for again, and the next scroll to the end retries it.
     */
    public void onLoadComplete(boolean success) {
        loading = false;
        footerView.collapse();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState != SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (!loadMore || loading || loadListener == null) {
            return;
        }
        // Rows besides the footer; an empty list has nothing to continue.
        if (getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        // The last data row is the one just above the footer.
        int lastDataRow = getCount() - getFooterViewsCount() - 1;
        if (getLastVisiblePosition() >= lastDataRow) {
            loading = true;
            footerView.expand();
            loadListener.onLoadMore();
        }
    }
}
