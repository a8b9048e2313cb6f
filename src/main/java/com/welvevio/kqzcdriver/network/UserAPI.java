/*
 * Declares the Retrofit service for account, messages, team, wallet and driver status, with every
 * call returning an RxJava Observable. Network.userApi() binds it to the shared signing
 * OkHttpClient, so each call passes through MyInterceptor in HttpClientAndFactory. Methods marked
 * @FormUrlEncoded send their @Field arguments as a form body, and those fields are what the
 * interceptor sorts and signs. The GET methods and the POST methods without fields carry no form
 * body, so they are signed with the EmptyParam placeholder.
 */
package com.welvevio.kqzcdriver.network;

import android.support.annotation.NonNull;

import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.DriverStateBean;
import com.welvevio.kqzcdriver.bean.LoginInfo;
import com.welvevio.kqzcdriver.bean.MsgBean;
import com.welvevio.kqzcdriver.bean.PayOrderBean;
import com.welvevio.kqzcdriver.bean.PayState;
import com.welvevio.kqzcdriver.bean.RandomNoBean;
import com.welvevio.kqzcdriver.bean.StatisticsBean;
import com.welvevio.kqzcdriver.bean.TravelMoneyBean;
import com.welvevio.kqzcdriver.bean.UserDebug;
import com.welvevio.kqzcdriver.bean.UserInfo;
import com.welvevio.kqzcdriver.bean.UserSettingData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserAPI {

    @FormUrlEncoded
    @POST("user/signin")
    Observable<BaseBean<LoginInfo,Void>> login(@Field("mobile") @NonNull String mobile,
                                               @Field("industry") @NonNull String industry,
                                               @Field("did") @NonNull String did,
                                               @Field("car_no") @NonNull String carNo,
                                               @Field("code_id") String code_id,
                                               @Field("code") String code);


    /**
     * The uid fills the path segment and time goes in the query string; the interceptor collects
     * only form or JSON-multipart values, so neither value is part of the signed parameter string.
     */
    @GET("data/user/{uid}.json")
    Observable<UserInfo> getUserInfo(@Path("uid") @NonNull String uid,
                                     @Query("time") long time);

    /**
     * The JSON is converted straight to UserSettingData with no BaseBean wrapper, like getUserInfo
     * and getUserDebug.
     */
    @GET("data/user/setting/{uid}.json")
    Observable<UserSettingData> getUserSetting(@Path("uid") String uid);

    @GET("data/user_debug/{uid}.json")
    Observable<UserDebug> getUserDebug(@Path("uid") String uid);


    @FormUrlEncoded
    @POST("user/signout")
    Observable<BaseBean> signOut(@Field("uid") String uid);

    /**
     * The three fields end up sorted by name in the signed string, for example size=20, page=1,
     * time=0 gives "page=1&size=20&time=0&".
     */
    @FormUrlEncoded
    @POST("user/messages")
    Observable<BaseBean<Void,MsgBean>> getMessages(@Field("size") int size, @Field("page") int page, @Field("time") long time);

    @POST("driver/base/statistics")
    Observable<BaseBean<StatisticsBean,Void>> getStatistics();

    @FormUrlEncoded
    @POST("team/random")
    Observable<BaseBean<Void, RandomNoBean>> getRandomMembers(@Field("size") @NonNull int size);

    @FormUrlEncoded
    @POST("team/join")
    Observable<BaseBean> joinTeam(@Field("memberno") @NonNull String memberno,@Field("referrer") @NonNull String referrer);

    /**
     * Retrofit turns the float into text with its toString, so 12.5f is sent and signed as "12.5".
     */
    @FormUrlEncoded
    @POST("wallet/kqcoin/withdraw")
    Observable<BaseBean> withdrawKqCoin(@Field("coin") @NonNull float coin); // 申请提现

    @POST("wallet/kqcoin/now")
    Observable<BaseBean<TravelMoneyBean,Void>> getKqCoinNow(); // 获取旅游币数据

    @POST("wallet/cxcoin/now")
    Observable<BaseBean<TravelMoneyBean,Void>> getCxCoinNow(); // 获取旅游币数据

    /**
     * The nickname argument is sent under the form name memberno, the same name joinTeam uses;
     * null optional values such as referrer or teamid are left out of the form.
     */
    @FormUrlEncoded
    @POST("wallet/cxcoin/pay")
    Observable<BaseBean<PayOrderBean,Void>> payCxCoin(@Field("coin") @NonNull float coin,
                                                      @Field("type") @NonNull String type,
                                                      @Field("no") int no,
                                                      @Field("referrer")String referrer,
                                                      @Field("memberno")String nickname,
                                                      @Field("action")String action,
                                                      @Field("teamid")String teamid) ;

    @FormUrlEncoded
    @POST("wallet/cxcoin/pay/state")
    Observable<BaseBean<PayState,Void>> getPayState(@Field("id") @NonNull String id,
                                                            @Field("no") int no);

    /**
     * Takes the same id and no pair as getPayState and returns the same PayState type.
     */
    @FormUrlEncoded
    @POST("wallet/cxcoin/pay/cancel")
    Observable<BaseBean<PayState,Void>> cancelPay(@Field("id") @NonNull String id,
                                          @Field("no") int no);


    @FormUrlEncoded
    @POST("driver/base/car")
    Observable<BaseBean> changeCarState(@Field("action") @NonNull String action);

    /**
     * Like getStatistics, it has no fields and is signed with the EmptyParam placeholder.
     */
    @POST("driver/base/state")
    Observable<BaseBean<DriverStateBean,Void>> getDriverState();

}
