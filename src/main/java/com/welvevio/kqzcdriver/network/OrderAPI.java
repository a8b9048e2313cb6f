/*
 * Retrofit declarations for the driver's order work. They fetch recommended, current, appointment
 * and historical orders, act on an order, calculate and bill fares, cancel, pay arrears, and
 * upload trace and log files. Every call is a POST returning an RxJava Observable, and most send
 * form fields. Many parameters share a type and are matched only by position, so argument order at
 * call sites is the main thing to keep straight when a signature changes.
 */
package com.welvevio.kqzcdriver.network;

import android.support.annotation.NonNull;

import com.welvevio.kqzcdriver.bean.AppointmentOrderBean;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.CurrentOrderBean;
import com.welvevio.kqzcdriver.bean.HandlerOrderResultBean;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.bean.NewOrderBean;
import com.welvevio.kqzcdriver.bean.OrderDetails;
import com.welvevio.kqzcdriver.bean.OrderListBean;
import com.welvevio.kqzcdriver.bean.OrderMoney;
import com.welvevio.kqzcdriver.bean.PayInfo;
import com.welvevio.kqzcdriver.bean.RedBean;
import com.welvevio.kqzcdriver.bean.UpLoadOrderTraceBean;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface OrderAPI {

    @POST(Constant.recommendOrderUrl)
    Observable<BaseBean<Void, NewOrderBean>> getRecommendedOrder();

    /**
     * Sends page before size, while getOrderHistory sends size before page; both are int, so a
     * swap still compiles.
     */
    @POST(Constant.appointmentListUrl)
    @FormUrlEncoded
    Observable<BaseBean<Void, AppointmentOrderBean>> getAppointmentOrders(@Field("page") int page,
                                                                          @Field("size") int size,
                                                                          @Field("time") long time);

    @POST(Constant.orderHistoryUrl)
    @FormUrlEncoded
    Observable<BaseBean<Void, OrderListBean>> getOrderHistory(@Field("size") int size,
                                                              @Field("page") int page,
                                                              @Field("time") long time,
                                                              @Field("type") String type);

    @POST(Constant.redDetailUrl)
    @FormUrlEncoded
    Observable<BaseBean<RedBean, Void>> getRedDetail(@Field("order_id") String orderID);

    /**
     * Coordinates go as lng then lat here, but handleOrder takes lat then lng.
     */
    @POST(Constant.appointmentAcceptUrl)
    @FormUrlEncoded
    Observable<BaseBean> acceptAppointmentOrder(@Field("id") @NonNull String orderID,
                                                @Field("lng") double lng,
                                                @Field("lat") double lat);

    /**
     * All four amounts are primitive floats, so each one is always present in the form.
     */
    @POST(Constant.orderBillUrl)
    @FormUrlEncoded
    Observable<BaseBean> submitOrderBill(@Field("id") @NonNull String id,
                                         @Field("amount") @NonNull float amount,
                                         @Field("init_fee") @NonNull float initFee,
                                         @Field("time_fee") @NonNull float timeFee,
                                         @Field("mil_fee") @NonNull float milFee);

    /**
     * startTime is sent as the form field time.
     */
    @POST(Constant.orderTrackUrl)
    @FormUrlEncoded
    Observable<BaseBean<Void, LatLngAndTime>> getOrderTrack(@Field("id") String id,
                                                            @Field("time") long startTime);

    @POST(Constant.arrearagePayUrl)
    @FormUrlEncoded
    Observable<BaseBean<PayInfo, Void>> payArrearage(@Field("id") String orderID, @Field("type") String type);

    /**
     * Besides the order id and action, this posts the position as lat then lng, plus the
     * accept_award and accept_dis values.
     */
    @POST(Constant.handleOrderUrl)
    @FormUrlEncoded
    Observable<BaseBean<HandlerOrderResultBean, LatLngAndTime>> handleOrder(@Field("id") @NonNull String orderId,
                                                                            @Field("action") @NonNull String action,
                                                                            @Field("lat") double lat,
                                                                            @Field("lng") double lng,
                                                                            @Field("accept_award") float acceptAward,
                                                                            @Field("accept_dis") int acceptDis);

    @POST(Constant.orderNavsUrl)
    @FormUrlEncoded
    Observable<BaseBean> reportNavigation(@Field("id") @NonNull String orderID,
                                          @Field("loc") String loc,
                                          @Field("cause") int cause);

    @POST(Constant.orderDetailUrl)
    @FormUrlEncoded
    Observable<BaseBean<OrderDetails, Void>> getOrderDetail(@Field("id") @NonNull String id,
                                                            @Field("type") @NonNull String type,
                                                            @Field("dis") String dis);

    /**
     * Uses a literal path rather than a Constant entry; the id part names the order here and the
     * file in uploadLog.
     */
    @POST("driver/order/upload")
    @Multipart  //注意上传文件必须是表单格式，而不是json
    Observable<BaseBean<UpLoadOrderTraceBean, Void>> uploadOrderTrace(@Part("id") @NonNull String orderID,
                                                                      @Part MultipartBody.Part file);

    @POST("driver/log/upload")
    @Multipart
    Observable<BaseBean<UpLoadOrderTraceBean, Void>> uploadLog(@Part("id") @NonNull String fileName,
                                                               @Part MultipartBody.Part file);

    @POST(Constant.currentOrderUrl)
    Observable<BaseBean<CurrentOrderBean, Void>> getCurrentOrder();

    @POST(Constant.orderCancelUrl)
    @FormUrlEncoded
    Observable<BaseBean> cancelOrder(@Field("id") @NonNull String id, @Field("type") @NonNull String key);

    /**
     * Mileages are sent as Strings, so the caller decides their formatting.
     */
    @POST(Constant.orderCalcUrl)
    @FormUrlEncoded
    Observable<BaseBean<OrderMoney, Void>> calcOrderMoney(@Field("id") @NonNull String id,@Field("mil") @NonNull String runningMil,
                                                          @Field("night_mil") @NonNull String nightRunningMil);

    @POST(Constant.orderCancelAskUrl)
    @FormUrlEncoded
    Observable<BaseBean> askCancelOrder(@Field("id") @NonNull String id, @Field("type") String key);
}
