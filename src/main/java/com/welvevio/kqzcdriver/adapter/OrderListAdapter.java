/*
 * Shows a live list of incoming orders in a RecyclerView and drops each one when its countdown
 * runs out. addOrder stores the order, seeds its countdown from the cached global timeout and
 * starts a shared 3-second timer. Each tick lowers every countdown by 3, removes the expired
 * orders, reports them through Callback and refreshes the list. removeOrder and clear take orders
 * out directly, and the timer is stopped whenever they or a tick leave the list empty. Orders of
 * type "06" use the appointment row layout and are not reported through onOrderRemoved when they
 * expire, and button taps go to ClickListener with the row position.
 */
package com.welvevio.kqzcdriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.OrderUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderListAdapter extends RecyclerView.Adapter {

    private static final String TAG = OrderListAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Rows in display order; the same list object is also the lock shared by tick, addOrder and
     * removeOrder.
     */
    private List<OrderDetails> orders = new ArrayList<OrderDetails>();
    /**
     * Seconds left per order id; addOrder puts an entry for each order, and the entry is removed
     * together with the order.
     */
    private Map<String, Integer> countdowns = new HashMap<>();
    private ClickListener clickListener;
    /**
     * Seconds each new order may stay listed; 30 unless cached global data supplies
     * wait_handle_timeout.
     */
    private int orderTimeout = 30;
    private Callback callback;
    /**
     * Built once and reused for every subscription, so each restart of the countdown starts the
     * interval from zero again.
     */
    private Observable<Long> timer;
    /**
     * Live only while the countdown runs; toggleCountdown(false) unsubscribes it and sets it back
     * to null.
     */
    private Subscription subscription;

    public OrderListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The guard keeps the default of 30 when no global data is cached.
        if (AppCacheManager.getInstance().getGlobalData(false) != null) {
            orderTimeout = AppCacheManager.getInstance().getGlobalData(false).wait_handle_timeout;
        }
        // Emits every 3 seconds on an io thread but delivers on the main thread, so tick can
        // change the list and call notifyDataSetChanged directly; ticks that arrive while one is
        // still being handled are dropped rather than queued.
        timer = Observable.interval(3L, TimeUnit.SECONDS)
                          .onBackpressureDrop()
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Starts or stops the shared timer. Starting does nothing while a live subscription exists, so
     * repeated addOrder calls never stack timers.
     */
    private void toggleCountdown(boolean on) {
        if (on) {
            if (subscription == null || subscription.isUnsubscribed()) {
                LogUtils.logDebug(TAG, "subscribe");
                subscription = timer.subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.logError("OrderListAdapter", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logError("OrderListAdapter", Log.getStackTraceString(e));
                    }

                    @Override
                    public void onNext(Long aLong) {
                        tick(aLong);
                    }

                    // Lowers each order's countdown by 3 and removes those at -3 or below. With a
                    // timeout of 30 the value goes 27, 24, ... 0 over ten ticks and the order
                    // expires on the eleventh, about 33 seconds after the timer started; an order
                    // added between ticks gets slightly less, since the interval is not reset for
                    // it.
                    public void tick(Long aLong) {
                        if (orders == null || orders.isEmpty()) {
                            return;
                        }
                        synchronized (orders) {
                            // Expired orders are collected first and removed after the loop,
                            // because removing by index inside the loop would skip the element
                            // that follows.
                            List<OrderDetails> expiredOrders = new ArrayList<>();
                            boolean hasExpiredOrder = false;
                            for (int i = 0; i < orders.size(); i++) {
                                String id = orders.get(i).order.id;
                                // Relies on addOrder having put an entry for every listed order
                                // id.
                                int countdown = countdowns.get(id);
                                countdown -= 3;
                                // Comparing with -3 rather than 0 keeps an order listed for one
                                // more tick after its count reaches zero.
                                if (countdown <= -3) {
                                    expiredOrders.add(orders.get(i));
                                    hasExpiredOrder = true;
                                    countdowns.remove(id);
                                    continue;
                                }
                                countdowns.put(id, countdown);
                            }
                            if (hasExpiredOrder) {
                                for (OrderDetails order : expiredOrders) {
                                    LogUtils.logError(OrderListAdapter.class.getSimpleName(), order.order.id);
                                    // Expired "06" orders are dropped without onOrderRemoved;
                                    // every other type is reported to the callback.
                                    if (callback != null && !order.order.type.equals("06")) {
                                        callback.onOrderRemoved(order);
                                    }
                                }
                                orders.removeAll(expiredOrders);
                                // Sent after removeAll, so the flag describes the list that is
                                // about to be shown.
                                if (callback != null) {
                                    callback.onEmptyChanged(orders.isEmpty());
                                }
                                if (orders.isEmpty()) {
                                    // Unsubscribes the very subscription that is delivering this
                                    // tick; the next addOrder creates a new one.
                                    toggleCountdown(false);
                                }
                                // A full refresh, because expired rows can sit at any positions.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        } else {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = null;
                LogUtils.logDebug(TAG, "unsubscribe");
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Empties both the list and the countdowns, reports an empty list and stops the timer; no
     * onOrderRemoved is sent for the cleared orders.
     */
    public void clear() {
        orders.clear();
        countdowns.clear();
        if (callback != null) {
            callback.onEmptyChanged(true);
        }
        toggleCountdown(false);
        notifyDataSetChanged();
    }

    /**
     * Appends the order with a full countdown and makes sure the timer runs; onEmptyChanged(false)
     * is sent every time, even if the list was not empty before.
     */
    public void addOrder(OrderDetails details) {
        synchronized (orders) {
            orders.add(details);
            // A second order with an id already present overwrites that id's entry and so restarts
            // its countdown.
            countdowns.put(details.order.id, orderTimeout);
            toggleCountdown(true);
        }
        if (callback != null) {
            callback.onEmptyChanged(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes an order by id without calling onOrderRemoved. An unknown id leaves the list as it
     * is but still sends onEmptyChanged and refreshes.
     */
    public void removeOrder(String orderId) {
        synchronized (orders) {
            // On an empty list the method returns here, so neither the callback nor the refresh
            // runs.
            if (orders == null || orders.isEmpty()) {
                return;
            }
            int index = -1;
            for (int i = 0; i < orders.size(); i++) {
                // The whole list is scanned, so if an id appears twice the last matching position
                // is the one removed.
                index = orderId.equals(orders.get(i).order.id) ? i : index;
            }
            if (index != -1) {
                orders.remove(index);
                countdowns.remove(orderId);
            }
            if (orders.isEmpty()) {
                toggleCountdown(false);
            }
        }
        if (callback != null) {
            callback.onEmptyChanged(orders.isEmpty());
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: APPOINT for "06" orders and NOW for any other type.
        if (viewType == Type.APPOINT) {
            return new AppointViewHolder(inflater.inflate(R.layout.order_list_item_appo, parent, false));
        } else {
            return new NowViewHolder(inflater.inflate(R.layout.order_list_item_now, parent, false));
        }
    }

    /**
     * Binds the row's text and both button listeners; listeners are set again on every bind
     * because holders are recycled across rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OrderDetails order = orders.get(position);
        if (holder instanceof NowViewHolder) {
            NowViewHolder h = (NowViewHolder) holder;
            // The listener reports the position this row was bound at; the notifyDataSetChanged
            // after each change makes rows rebind with fresh positions.
            h.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAction(ClickListener.ACTION_CANCEL, position);
                    }
                }
            });
            h.rushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAction(ClickListener.ACTION_RUSH, position);
                    }
                }
            });
            // dist is divided by 1000 and truncated to one decimal place, so 2567 becomes 2.567
            // and is shown as 2.5. Building the BigDecimal from the float's string avoids the long
            // binary expansion of the float itself.
            float dist = order.order.dist / 1000.0F;
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(dist));
            bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
            h.distanceText.setText(String.valueOf(bigDecimal.floatValue()));
            h.startText.setText(order.order.source);
            h.endText.setText(order.order.target);
            h.moneyText.setText(order.order.pre_amount + "");
            if (order.order.award_amount > 0) {
                h.awardText.setText("本单奖励" + order.order.award_amount + "元");
                h.awardText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the award line's space, so rows with and
                // without an award keep the same height.
                h.awardText.setVisibility(View.INVISIBLE);
            }
        } else {
            AppointViewHolder h = (AppointViewHolder) holder;
            h.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAction(ClickListener.ACTION_CANCEL, position);
                    }
                }
            });
            h.rushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAction(ClickListener.ACTION_RUSH, position);
                    }
                }
            });
            float dist = order.order.dist / 1000.0F;
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(dist));
            bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
            h.distanceText.setText(String.valueOf(bigDecimal.floatValue()));
            h.startText.setText(order.order.source);
            h.endText.setText(order.order.target);
            h.moneyText.setText(order.order.pre_amount + "");
            // Day label and clock time both come from pre_time and are joined by a space.
            h.timeText.setText(OrderUtils.formatDayLabel(order.order.pre_time) + " " + OrderUtils.formatTime(order.order.pre_time));
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Maps a position reported by ClickListener back to its order; a position outside the list
     * throws.
     */
    public OrderDetails getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        OrderDetails order = orders.get(position);
        // The same "06" test decides which holder onCreateViewHolder builds.
        if (order.order.type.equals("06")) {
            return Type.APPOINT;
        } else {
            return Type.NOW;
        }
    }

    /**
     * Unlike toggleCountdown(false), this leaves subscription set; since it is then unsubscribed,
     * a later addOrder still starts a new timer.
     */
    public void stopCountdown() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * onOrderRemoved fires only for expired orders of a type other than "06"; onEmptyChanged
     * follows each add, removal, clear and tick that expired something.
     */
    public interface Callback {
        void onOrderRemoved(OrderDetails order);

        void onEmptyChanged(boolean on);
    }

    /**
     * which is ACTION_CANCEL or ACTION_RUSH, and position is the row position at bind time, usable
     * with getOrder.
     */
    public interface ClickListener {
        int ACTION_CANCEL = 0x01;
        int ACTION_RUSH = 0x02;

        void onAction(int which, int position);
    }

    /**
     * Views of an immediate order row, which has an award line where the appointment row has a
     * time.
     */
    public class NowViewHolder extends RecyclerView.ViewHolder {
        public TextView distanceText;
        public TextView startText;
        public TextView endText;
        public TextView moneyText;
        public ImageView cancelButton;
        public ImageView rushButton;
        public TextView awardText;

        public NowViewHolder(View itemView) {
            super(itemView);
            cancelButton = (ImageView) itemView.findViewById(R.id.iv_quxiao);
            rushButton = (ImageView) itemView.findViewById(R.id.rushOrder);
            distanceText = (TextView) itemView.findViewById(R.id.tv_dist);
            startText = (TextView) itemView.findViewById(R.id.tv_qidian);
            endText = (TextView) itemView.findViewById(R.id.tv_zhongdian);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            awardText = (TextView) itemView.findViewById(R.id.tv_jiangli);
        }
    }

    /**
     * Views of an appointment row; it uses the same view ids as the immediate row, with tv_time
     * instead of the award line.
     */
    public class AppointViewHolder extends RecyclerView.ViewHolder {
        public TextView distanceText;
        public TextView startText;
        public TextView endText;
        public TextView moneyText;
        public ImageView cancelButton;
        public ImageView rushButton;
        public TextView timeText;

        public AppointViewHolder(View itemView) {
            super(itemView);
            cancelButton = (ImageView) itemView.findViewById(R.id.iv_quxiao);
            rushButton = (ImageView) itemView.findViewById(R.id.rushOrder);
            distanceText = (TextView) itemView.findViewById(R.id.tv_dist);
            startText = (TextView) itemView.findViewById(R.id.tv_qidian);
            endText = (TextView) itemView.findViewById(R.id.tv_zhongdian);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * View types returned by getItemViewType and tested in onCreateViewHolder.
     */
    class Type {
        static final int NOW = 1;
        static final int APPOINT = 2;
    }

}
