/*
 * Lists the user's past messages page by page, with pull-to-refresh and load-more at the bottom.
 * reload, onRefresh and onLoadMore all go through loadPage, which bumps the page counter and
 * subscribes the shared dataObserver. Page 1 replaces the adapter contents, and later pages are
 * appended. A failed request steps the counter back, so the next attempt repeats the same page.
 * Tapping a message with an action URL opens it in HtmlActivity.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.HistoryMsgAdapter;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.MsgBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.views.ScrollChildSwipeRefreshLayout;
import com.welvevio.kqzcdriver.views.loadmorelistview.LoadMoreListView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, LoadMoreListView.LoadListener {
    private static final String TAG = HistoryMsgActivity.class.getSimpleName();
    private ScrollChildSwipeRefreshLayout refreshLayout;
    private LoadMoreListView msgList;
    private TextView alertText;

    private HistoryMsgAdapter adapter;
    private View emptyView;
    /**
     * Set only by onError and cleared by a successful response. The reload button does nothing
     * unless it is true.
     */
    private boolean loadFailed = false;
    /**
     * Number of the last requested page; 0 means none yet. loadPage increments it before the
     * request, so the first request asks for page 1.
     */
    private int page = 0;
    private int pageSize = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_msg;
    }

    @Override
    protected void initTitle() {
        showBackButton();
        setTitleText("历史消息");
    }

    @Override
    protected void initViews() {
        msgList = (LoadMoreListView) findViewById(R.id.msgList);
        msgList.setLoadMore(true);
        msgList.setLoadListener(this);
        emptyView = findViewById(R.id.empty_view);
        adapter = new HistoryMsgAdapter(this, null);
        msgList.setAdapter(adapter);
        alertText = (TextView) findViewById(R.id.alertText);
        msgList.setOnItemClickListener(this);
        refreshLayout = (ScrollChildSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.color_666666));
        refreshLayout.setScrollUpChild(msgList);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData(Bundle intent) {
    }

    /**
     * Cancels the request in flight before resetting to page 0, so a stale page cannot be appended
     * to the fresh list.
     */
    @Override
    protected void reload() {
        refreshLayout.setRefreshing(true);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        page = 0;
        loadPage();
    }

    /**
     * Passes the page size, the page number and the cached server time to getMessages. The one
     * dataObserver receives every page, so it reads the page field to decide between replacing and
     * appending.
     */
    public void loadPage() {
        page++;
        LogUtils.logError("getData--->>>page:", page+"");
        subscription = Network.userApi()
                .getMessages(pageSize, page, AppCacheManager.getInstance().getServerTime())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataObserver);
    }

    private Observer<BaseBean<Void, MsgBean>> dataObserver = new Observer<BaseBean<Void, MsgBean>>() {
        @Override
        public void onNext(BaseBean<Void, MsgBean> bean) {
            if (bean.code == 100) {
                loadFailed = false;
                alertText.setText("");
                if (page == 1) {
                    adapter.setMessages(bean.datas);
                } else {
                    adapter.addMessages(bean.datas);
                }
                // A short page marks the end of the list. For example, with pageSize 20, page 3
                // returning 7 messages turns load-more off; a full page of 20 leaves it on.
                if (bean.datas.size() < pageSize) {
                    msgList.setLoadMore(false);
                }
            } else {
                // Undoes the increment from loadPage, so the next scroll or retry asks for the
                // same page again.
                page--;
                ErrorHandler.handleActivityBeanError(HistoryMsgActivity.this, TAG, bean);
            }
        }

        // Under RxJava's contract a stream ends with either onCompleted or onError, never both.
        // This is why onError resets the footer, the spinner and the empty view on its own.
        @Override
        public void onCompleted() {
            hideWaitDialog();
            msgList.loadComplete(true);
            refreshLayout.setRefreshing(false);
            if (adapter.isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }

        @Override
        public void onError(Throwable e) {
            loadFailed = true;
            msgList.loadComplete(false);
            refreshLayout.setRefreshing(false);
            alertText.setText("加载失败，点击重新加载");
            if (adapter.isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
            // Decremented here for the same reason as after a non-100 code, so a retry repeats the
            // failed page.
            page--;
            ErrorHandler.handleActivityError(HistoryMsgActivity.this, TAG, e, true);
        }
    };

    @OnClick(R.id.reload_btn)
    public void onClick() {
        if (loadFailed) {
            reload();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MsgBean message = adapter.getMessage(position);
        // Checks each link in the chain before use. Messages without an action, data or url are
        // ignored on tap.
        if (message.action != null
                && message.action.data != null
                && !TextUtils.isEmpty(message.action.data.url)) {
            startActivity(new Intent(HistoryMsgActivity.this, HtmlActivity.class)
                    .putExtra("url", message.action.data.url));
        }
    }

    @Override
    public void onLoadMore() {
        loadPage();
    }

    private void showEmptyView () {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView () {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Works like reload, but first turns load-more back on, since an earlier short page may have
     * switched it off. It does not start the spinner itself.
     */
    @Override
    public void onRefresh() {
        msgList.setLoadMore(true);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        page = 0;
        loadPage();
    }

}
