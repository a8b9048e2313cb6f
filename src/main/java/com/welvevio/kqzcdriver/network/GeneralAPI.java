/*
 * Retrofit declarations for app-wide data: server time, global and per-city settings, ads, app
 * versions, open cities and bill rules. Static JSON resources are fetched by GET with a time query
 * parameter. A changed time gives a distinct URL, so an HTTP cache keyed on the URL will not serve
 * an earlier copy.
 */
package com.welvevio.kqzcdriver.network;

import android.support.annotation.NonNull;

import com.welvevio.kqzcdriver.bean.APPUpdateBean;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.BillRuleBean;
import com.welvevio.kqzcdriver.bean.CitySettingDataBean;
import com.welvevio.kqzcdriver.bean.DriverJoinData;
import com.welvevio.kqzcdriver.bean.GlobalData;
import com.welvevio.kqzcdriver.bean.OpenCity;
import com.welvevio.kqzcdriver.bean.SplashAdBean;
import com.welvevio.kqzcdriver.bean.TimeBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface GeneralAPI {

    /**
     * POST with no body; the time arrives wrapped in BaseBean.
     */
    @POST(Constant.serverTimeUrl)
    Observable<BaseBean<TimeBean,Void>> getServerTime();

    @GET(Constant.settingDataPath)
    Observable<GlobalData> getGlobalSettings(@Query("time") long cacheTime);

    /**
     * citycode replaces {citycode} in mainAdDataPath, and Retrofit URL-encodes it by default.
     */
    @GET(Constant.mainAdDataPath)
    Observable<List<SplashAdBean>> getMainAds(@Path("citycode") String citycode);

    @GET(Constant.driverJoinDataPath)
    Observable<DriverJoinData> getDriverJoinData(@Path("driver_id") @NonNull String driverID, @Query("time") long cacheTime);

    /**
     * Sends one key and value pair per request, as the form fields item_key and item_value.
     */
    @POST(Constant.userSettingUrl)
    @FormUrlEncoded
    Observable<BaseBean> updateUserSetting(@Field("item_key") @NonNull String key, @Field("item_value") @NonNull String value);

    @GET(Constant.startAdDataPath)
    Observable<List<SplashAdBean>> getStartAds(@Query("time") long time);

    @GET(Constant.citySettingDataPath)
    Observable<CitySettingDataBean> getCitySettings(@Path("citycode") String citycode);

    @GET(Constant.appVersionDataPath)
    Observable<List<APPUpdateBean>> getAppVersions(@Query("time") long time);

    @GET(Constant.citiesDataPath)
    Observable<ArrayList<OpenCity>> getCities(@Query("time") long time);

    @GET(Constant.billRuleDataPath)
    Observable<List<BillRuleBean>> getBillRules(@Query("time") long time);
}
