/*
 * Builds Retrofit service proxies for six API interfaces. Each factory method creates a new
 * Retrofit on every call, using the shared converter factory, the RxJava call adapter and the
 * signing OkHttpClient from HttpClientAndFactory. HttpClientAndFactory.init() therefore has to
 * have run before any of them. Five methods share one base URL, and otherServerApi() alone uses a
 * different host.
 */
package com.welvevio.kqzcdriver.network.clientAndApi;

import com.welvevio.kqzcdriver.network.DriverJoinAPI;
import com.welvevio.kqzcdriver.network.GeneralAPI;
import com.welvevio.kqzcdriver.network.OrderAPI;
import com.welvevio.kqzcdriver.network.OtherServerAPI;
import com.welvevio.kqzcdriver.network.UserAPI;
import com.welvevio.kqzcdriver.network.VerifyCodeAPI;

import retrofit2.Retrofit;

public class Network {

    /**
     * Nothing is cached, so each call returns a new Retrofit and proxy, though all of them share
     * the one lazily built OkHttpClient.
     */
    public static VerifyCodeAPI verifyCodeApi() {
        return new Retrofit.Builder()
                .baseUrl("https://api.ridehail.example/")
                .addConverterFactory(HttpClientAndFactory.getStringGsonConverterFactory())
                .addCallAdapterFactory(HttpClientAndFactory.getRxJavaCallAdapterFactory())
                .client(HttpClientAndFactory.getInstance().getClient()).build()
                .create(VerifyCodeAPI.class);
    }


    /**
     * Only StringGsonConverFactory is registered, so it must handle every UserAPI return type,
     * including the unwrapped UserInfo, UserSettingData and UserDebug.
     */
    public static UserAPI userApi() {
        return new Retrofit.Builder()
                .baseUrl("https://api.ridehail.example/")
                .addConverterFactory(HttpClientAndFactory.getStringGsonConverterFactory())
                .addCallAdapterFactory(HttpClientAndFactory.getRxJavaCallAdapterFactory())
                .client(HttpClientAndFactory.getInstance().getClient()).build()
                .create(UserAPI.class);
    }


    public static DriverJoinAPI driverJoinApi(){
        return new Retrofit.Builder()
                .baseUrl("https://api.ridehail.example/")
                .addConverterFactory(HttpClientAndFactory.getStringGsonConverterFactory())
                .addCallAdapterFactory(HttpClientAndFactory.getRxJavaCallAdapterFactory())
                .client(HttpClientAndFactory.getInstance().getClient()).build()
                .create(DriverJoinAPI.class);
    }


    public static GeneralAPI generalApi() {
        return new Retrofit.Builder()
                .baseUrl("https://api.ridehail.example/")
                .addConverterFactory(HttpClientAndFactory.getStringGsonConverterFactory())
                .addCallAdapterFactory(HttpClientAndFactory.getRxJavaCallAdapterFactory())
                .client(HttpClientAndFactory.getInstance().getClient()).build()
                .create(GeneralAPI.class);
    }


    public static OrderAPI orderApi() {
        return new Retrofit.Builder()
                .baseUrl("https://api.ridehail.example/")
                .addConverterFactory(HttpClientAndFactory.getStringGsonConverterFactory())
                .addCallAdapterFactory(HttpClientAndFactory.getRxJavaCallAdapterFactory())
                .client(HttpClientAndFactory.getInstance().getClient()).build()
                .create(OrderAPI.class);
    }


    /**
     * Still uses the signing client, so requests to this other host carry the same signature
     * headers and face the same response Sign check.
     */
    public static OtherServerAPI otherServerApi() {
        return new Retrofit.Builder()
                .baseUrl("https://erpapi.ridehail.example/")
                .addConverterFactory(HttpClientAndFactory.getStringGsonConverterFactory())
                .addCallAdapterFactory(HttpClientAndFactory.getRxJavaCallAdapterFactory())
                .client(HttpClientAndFactory.getInstance().getClient()).build()
                .create(OtherServerAPI.class);
    }


}
