/*
 * Declares the bridge between the app and pages shown in a WebView. It lists calls a page can make
 * into the app, such as closing the page, handing over login details, downloads, sharing, payment,
 * customer service and toast messages. It also lists getters that pass app values back to the
 * page, such as version, area, client, ids, token, base URL and time. Only the methods tagged
 * @JavascriptInterface carry the mark that WebView uses to expose a method to page JavaScript.
 */
package com.welvevio.kqzcdriver.utils;

import android.webkit.JavascriptInterface;

public interface JavaScriptInterface {
    void cancelWeb();

    void doLoginUidExpirePhone(String uid,String expiry,String phone,String referrer);

    /**
     * 下载文件
     * @param url
     * @param contentDisposition
     * @param mimeType
     */
    void downloadFile(String url, String contentDisposition, String mimeType, String contentLength, String userAgent);

    @JavascriptInterface
    boolean isLogin();

    void openShareImageUrlShareUrlTitleDesc(String imageUrl,
            String shareUrl, String title, String desc);

    /**
     * 跳转到服务支付
     */
    void goPayWithAmountActionReferrerMemberno(float amount, String actionName,
            String referrerParams, String masterPhone);

    /**
     * 跳转到服务支付
     */
    void goPayWithAmountActionReferrerMemberno(int amount, String actionName, String referrerParams, String masterPhone);

    /**
     * Call Server service 电话客服
     */
    void goCallService();

    /**
     * IM service 在线客服服务
     */
    void goServiceIm();

    /**
     * Takes an int amount and no phone argument, unlike the two goPay overloads above.
     */
    @JavascriptInterface
    void startPayActionTeamid(int amount, String actionName,String referrerParams);

    @JavascriptInterface
    void showShortMessage(String message);

    @JavascriptInterface
    void showLongMessage(String message);

    @JavascriptInterface
    String signTime(String content, String time);

    /**
     * 获取当前app信息
     */
    @JavascriptInterface
    String getVersion();

    @JavascriptInterface
    String getArea();

    @JavascriptInterface
    String getClient();

    @JavascriptInterface
    String getUserId_2();


    @JavascriptInterface
    long getTime();

    @JavascriptInterface
    String getDeviceId_2();

    String getHeaderVersion();

     @JavascriptInterface
     String getToken();


    @JavascriptInterface
    String getBaseUrl();

    String getSignInfo();
}
