/*
 * Receives plain-text socket messages about orders and keeps three collections in step: a queue of
 * raw order messages waiting to be fetched, a list of new orders built from fetched details, and a
 * list of orders waiting to be accepted. handleSocketMessage queues an order message or runs a
 * cancel, then takes at most one queued message and requests that order's details. A reply in the
 * created state becomes a new order and is announced by local broadcast. A cancel removes the
 * order from the first place that holds it. One shared instance comes from getInstance.
 */
package com.welvevio.kqzcdriver.manage;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.CarPositionInfo;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.rxbus.RxBus;
import com.welvevio.kqzcdriver.utils.LogUtils;
import com.welvevio.kqzcdriver.utils.TTSController;
import com.welvevio.kqzcdriver.views.ShowOrderInfoDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 处理socket 消息和新单、待接单
 */

public class SocketActionAndOrderManager {
    private static final String TAG = SocketActionAndOrderManager.class.getSimpleName();

    private List<OrderDetails> pendingOrders = new ArrayList<>();   // 等待接单的订单
    private List<OrderDetails> newOrders = new ArrayList<>();  // 新单
    /**
     * Entries are whole socket messages (type prefix, id and optional distance), not bare ids, so
     * lookups by id match with contains.
     */
    private List<String> pendingOrderIds = new ArrayList<>();    // socket 消息队列，等待处理的订单消息
    /**
     * Also holds whole messages; a message lands here when it is polled, and addOrderId refuses
     * any message already present, so an exact repeat is not fetched again until the entry is
     * removed or the list cleared.
     */
    private List<String> handledOrderIds = new ArrayList<>();    // 已处理的订单消息，用于过滤重复的消息

    private static volatile SocketActionAndOrderManager instance;

    /**
     * Double-checked locking: the volatile field lets a thread that skips the lock still see a
     * fully built instance.
     */
    public static SocketActionAndOrderManager getInstance() {
        if (instance == null) {
            synchronized (SocketActionAndOrderManager.class) {
                if (instance == null) {
                    instance = new SocketActionAndOrderManager();
                }
            }
        }
        return instance;
    }

    /**
     * 清除List数据
     */
    public void clearAll() {
        // Empties all four lists, unlike clearIds, which resets only the message queue and the
        // duplicate filter.
        if (pendingOrderIds != null) {
            pendingOrderIds.clear();
        }
        if (handledOrderIds != null) {
            handledOrderIds.clear();
        }
        if (newOrders != null) {
            newOrders.clear();
        }
        if (pendingOrders != null) {
            pendingOrders.clear();
        }
    }

    /**
     * 清除已处理的订单消息和socket消息队列
     */
    public void clearIds() {
        // newOrders and pendingOrders are kept, so stored orders survive while the message queue
        // and duplicate filter start over.
        if (pendingOrderIds != null) {
            pendingOrderIds.clear();
        }
        if (handledOrderIds != null) {
            handledOrderIds.clear();
        }
    }

    /**
     * 添加新单
     *
     * @param orderDetails
     */
    private void addNewOrder(OrderDetails orderDetails) {
        // Adds the order, runs the onNewOrderAdded hook, then broadcasts add_new_order with type
        // 1; removeNewOrder sends the same action with type 0, so receivers tell additions from
        // removals by that extra.
        if (newOrders == null) newOrders = new ArrayList<>();
        synchronized (newOrders) {
            newOrders.add(orderDetails);
        }
        onNewOrderAdded();
        Intent intent = new Intent("com.kqzcdriver.add_new_order");
        intent.putExtra("id", orderDetails.order.id);
        intent.putExtra("type", 1);
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 查看是否存在某id的新单
     *
     * @param orderId
     * @return 存在返回新单对象
     */
    public OrderDetails getNewOrder(String orderId) {
        // Returns a clone, so callers cannot change the stored order; null when no entry matches,
        // or when clone throws (the error is logged and the search goes on).
        synchronized (newOrders) {
            if (newOrders != null && !newOrders.isEmpty()) {
                for (int i = 0; i < newOrders.size(); i++) {
                    if (orderId.equals(newOrders.get(i).order.id)){
                        try {
                            return newOrders.get(i).clone();
                        } catch (CloneNotSupportedException e) {
                            LogUtils.logError("getNewOrder", Log.getStackTraceString(e));
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * 添加新订单之后的操作
     */
    public void onNewOrderAdded() {

    }

    /**
     * 取消新单
     *
     * @param orderId
     * @return 返回是否的取消新单
     */
    public boolean removeNewOrder(String orderId) {
        if (newOrders != null && !newOrders.isEmpty()) {
            synchronized (newOrders) {
                // Stops at the first entry with this id; only that entry is removed and broadcast
                // as a removal.
                int p = -1;
                for (int i = 0; i < newOrders.size(); i++) {
                    if (newOrders.get(i).order.id.equals(orderId)) {
                        p = i;
                        break;
                    }
                }
                if (p != -1) {
                    newOrders.remove(p);
                    Intent intent = new Intent("com.kqzcdriver.add_new_order");
                    intent.putExtra("id", orderId);
                    intent.putExtra("type", 0);
                    LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
                    return true;
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 拿出订单并移除订单
     *
     * @return 返回订单
     */
    private OrderDetails pollNewOrder() {
        OrderDetails orderDetails = null;
        if (newOrders != null && !newOrders.isEmpty()) {
            synchronized (newOrders) {
                try {
                    // The head is removed only after it is cloned; if clone throws, null is
                    // returned and the order stays at the front.
                    orderDetails = newOrders.get(0).clone();

                    newOrders.remove(0);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return orderDetails;
    }

    /**
     * 添加待接单
     *
     * @param orderDetails
     */
    public void addPendingOrder(OrderDetails orderDetails) {
        if (pendingOrders == null) pendingOrders = new ArrayList<>();
        synchronized (pendingOrders) {
            pendingOrders.add(orderDetails);
        }
    }

    /**
     * 拿出待接单并移除的
     *
     * @return
     */
    public OrderDetails pollPendingOrder() {
        OrderDetails orderDetails = null;
        if (pendingOrders != null && !pendingOrders.isEmpty()) {
            synchronized (pendingOrders) {
                try {
                    // Same order of steps as pollNewOrder: the entry is removed only after a
                    // successful clone.
                    orderDetails = pendingOrders.get(0).clone();
                    pendingOrders.remove(0);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();

                }
            }
        }
        return orderDetails;
    }

    /**
     * 取消待接单
     *
     * @param orderId
     */
    private void cancelPendingOrder(String orderId) {
        if (pendingOrders != null && !pendingOrders.isEmpty()) {
            synchronized (pendingOrders) {
                int p = -1;
                for (int i = 0; i < pendingOrders.size(); i++) {
                    // No break: p ends as the index of the last matching entry, so with duplicates
                    // only that one is removed.
                    p = orderId.equals(pendingOrders.get(i).order.id) ? i : p;
                }
                if (p != -1) {
                    OrderDetails o = pendingOrders.get(p);
                    // Speaks the cancelled order's source and target through TTS before the entry
                    // is removed.
                    TTSController.getInstance(MyApplication.getAppContext()).speak("从" + o.order.source + "到" + o.order.target + "的订单被乘客取消");
                    pendingOrders.remove(p);
                }
            }
        }
    }

    /**
     * 处理socket明文消息
     *
     * @param message
     */
    public void handleSocketMessage(final String message) {

        // Types 02, 06 and 07 carry an order to fetch, 04 is a cancel, and any other prefix only
        // drains one queued message below.
        if (message.startsWith("02") || message.startsWith("07") || message.startsWith("06")) {
            //判断地图定位是不是存在
            if (CarPositionManager.getInstance().getPosition() == null) {
                LogUtils.logError(TAG, "定位为null,无法处理");
                //定位如果为null,那么先丢弃消息
                return;
            }
            CarPositionInfo info = CarPositionManager.getInstance().getPosition();
            // The current position is passed back to updatePosition before the message is queued.
            CarPositionManager.getInstance().updatePosition(info);
            addOrderId(message);
        } else if (message.startsWith("04")) {
            handleCancel(message);
        }

        // 处理订单id
        processNextOrderId();
    }

    private void handleCancel(String message) {
        String postSttion = "handlerCancel:" + message;
        LogUtils.logError(getClass().getSimpleName(), postSttion);
        // After the two-character type, characters 2 to 37 hold the 36-character order id; a
        // message shorter than 38 characters makes substring throw.
        String orderId = message.substring(2, 38);
        // RxBus subscribers to ORDER_CANCEL get the id of each cancel before any local state is
        // changed.
        RxBus.getInstance().post("ORDER_CANCEL", orderId);
        if (message.substring(2, 38).equalsIgnoreCase(MyApplication.orderId)) {
            // While navigating for this order the method returns here: no close broadcast is sent
            // and the dialog and lists below are left as they are.
            if (MyApplication.navigating) return;
            Intent intent = new Intent("com.kqzcdriver.close_activity_ACTION");
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
        }
        // Only the first matching case runs: the open dialog is closed, else the queued message is
        // removed, else the new order, else the pending order.
        if (ShowOrderInfoDialog.currentOrderId != null && orderId.equals(ShowOrderInfoDialog.currentOrderId)) {
            AudioPlayManager.getInstance(MyApplication.getAppContext()).stopSound();
            ShowOrderInfoDialog.dismissCurrent();
        } else if (removeOrderId(orderId)) {
        } else if (removeNewOrder(orderId)) {
        } else {
            cancelPendingOrder(orderId);
        }

    }

    /**
     * 添加订单信息到队列中，新单优先
     *
     * @param message
     */
    private void addOrderId(String message) {
        if (pendingOrderIds == null) pendingOrderIds = new ArrayList<>();
        if (handledOrderIds == null) handledOrderIds = new ArrayList<>();
        if (!pendingOrderIds.contains(message) && !handledOrderIds.contains(message)) {
            if (message.startsWith("07")) {
                // 07 messages go to the head so they are fetched before anything queued earlier.
                // Duplicates are found by exact string match, so the same id with a different
                // distance still queues twice.
                pendingOrderIds.add(0, message);
            } else {
                pendingOrderIds.add(message);
            }
        }
    }

    /**
     * Searches from the end and removes only the last queued message containing the id; returns
     * whether one was found.
     */
    private boolean removeOrderId(String orderId) {
        int p = -1;
        for (int i = pendingOrderIds.size() - 1; i >= 0; i--) {
            if (pendingOrderIds.get(i).contains(orderId)) {
                p = i;
                break;
            }
        }
        if (p == -1) {
            return false;
        } else {
            pendingOrderIds.remove(p);
            return true;
        }
    }

    /**
     * Matches by substring, so a bare id finds the whole stored message; only the last match is
     * removed.
     */
    public void removeHandledId(String orderId) {
        int p = -1;
        for (int i = handledOrderIds.size() - 1; i >= 0; i--) {
            if (handledOrderIds.get(i).contains(orderId)) {
                p = i;
                break;
            }
        }
        if (p != -1) {
            handledOrderIds.remove(p);
        }
    }

    /**
     * 继续处理消息
     */
    private void processNextOrderId() {
        // 处理订单id
        String orderId = pollOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            // Example: for "07" followed by a 36-character id and ":1500", type is "07", id is
            // those 36 characters, substring(38) is ":1500", and the text after its first
            // character parses to d = 1500.
            String id = orderId.substring(2, 38);
            String type = orderId.substring(0, 2);
            int d = 0;
            if (orderId.contains(":")) {
                String dist = orderId.substring(38);
                if (!TextUtils.isEmpty(dist) && dist.length() > 1) {
                    // A distance that does not parse, or nothing after the colon, leaves d at 0
                    // and the fetch still runs.
                    try {
                        d = Integer.parseInt(dist.substring(1));
                    } catch (Exception e) {

                    }
                }
            }
            fetchOrderDetails(type, id, d);
        }
    }

    /**
     * @param type     订单消息类型
     * @param id       订单id
     * @param distance 距离
     */
    private void fetchOrderDetails(final String type, final String id, final int distance) {
        // The request runs on the io scheduler and the reply is handled on the main thread, so
        // addNewOrder and its broadcast happen there.
        Network.orderApi().getOrderDetail(id, "All", distance + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<OrderDetails, Void>>() {
                    @Override
                    public void onNext(BaseBean<OrderDetails,Void> baseBean) {
                        handleOrderResult(baseBean);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logError(TAG, Log.getStackTraceString(e));
                        removeHandledId(id);
                    }

                    public void handleOrderResult(BaseBean<OrderDetails, Void> baseBean) {
                        // Only code 100 with state "Create" (any case) adds a new order. Other
                        // codes and states are dropped silently. The id, type and distance
                        // from the socket message overwrite the ones in the reply.
                        if (baseBean.code == 100) {
                            OrderDetails orderDetails;
                            if (baseBean.data.order.state.equalsIgnoreCase("Create")) {
                                baseBean.data.order.dist = distance;
                                baseBean.data.order.id = id;
                                baseBean.data.order.type = type;
                                orderDetails = baseBean.data;
                                addNewOrder(orderDetails);
                            }
                        }
                    }
                });

    }

    /**
     * 获取要处理的订单消息
     *
     * @return
     */
    private String pollOrderId() {
        // The message is marked handled when it is polled, before any result arrives. A failed
        // fetch unmarks it (onError calls removeHandledId), so the same message can be queued again.
        String orderId = null;
        if (pendingOrderIds.isEmpty()) {
            return orderId;
        } else {
            orderId = pendingOrderIds.get(0);
            if (!handledOrderIds.contains(orderId)) {
                handledOrderIds.add(orderId);
            }
            pendingOrderIds.remove(0);
        }
        return orderId;
    }


}
