/*
 * Shared string constants: request paths relative to apiBaseUrl, intent action names and service
 * settings. Paths carry no leading slash, so they resolve under a base URL that ends in '/'. A
 * name in braces, such as {uid}, {citycode} or {driver_id}, is a placeholder that an @Path
 * argument of the same name replaces. As interface fields these are implicitly public, static and
 * final, so they are compile-time constants. That lets the network interfaces use them directly
 * inside annotations.
 */
package com.welvevio.kqzcdriver.network;

public interface Constant {

    /**
     * The data/ paths used in GeneralAPI end in .json and are fetched with GET; the shown
     * interfaces send every other path here with POST.
     */
    String startAdDataPath = "data/startad.json";
    String appVersionDataPath = "data/appversion.json";
    String currentOrderUrl = "order/now";
    String driverCarUrl = "driver/base/car";
    String driverStateUrl = "driver/base/state";
    String recommendOrderUrl = "driver/order/recommend";
    String handleOrderUrl = "driver/order/handle";
    String orderDetailUrl = "order/detail";
    String orderBillUrl = "driver/order/bill";
    String cxCoinBalanceUrl = "wallet/cxcoin/now";
    String kqCoinBalanceUrl = "wallet/kqcoin/now";
    String cxCoinPayUrl = "wallet/cxcoin/pay";
    String cxCoinPayStateUrl = "wallet/cxcoin/pay/state";
    String serverTimeUrl = "base/server/time";
    String orderHistoryUrl = "order/history";
    String orderCalcUrl = "driver/order/calc";
    String orderCancelUrl = "order/cancel";
    String userDataPath = "data/user/{uid}.json";
    String kqCoinWithdrawUrl = "wallet/kqcoin/withdraw";
    String cxCoinPayCancelUrl = "wallet/cxcoin/pay/cancel";
    String citiesDataPath = "data/citys.json";
    String driverJoinDataPath = "data/user/driver/join/{driver_id}.json";
    String teamRandomUrl = "team/random";
    String teamJoinUrl = "team/join";
    /**
     * Action strings are compared exactly, case included, so a sender and its receiver must use
     * the same constant.
     */
    String checkUpdateAction = "com.kqzcdriver.check_update_ACTION";
    String billRuleDataPath = "data/billrule.json";
    String orderServiceExceptionAction = "com.kqzcdriver.orderserviceactivity.ACTION.EXCEPTION";
    String orderTrackUrl = "order/track";
    String driverStatisticsUrl = "driver/base/statistics";
    String uploadOrderTraceByIdAction = "com.kqzcdriver.upload_ordertrace_orderid_ACTION";
    String uploadOrderTraceAllAction = "com.kqzcdriver.upload_ordertrace_all_ACTION";
    String connectionAction = "com.kqzcdriver.connection_ACTION";
    String releaseAction = "com.kqzcdriver.release_ACTION";
    String sendMessageAction = "com.kqzcdriver.send_message_ACTION";
    String closeActivityAction = "com.kqzcdriver.close_activity_ACTION";
    String userMessagesUrl = "user/messages";
    String newMessageAction = "com.kqzcdriver.new_msg_ACTION";
    String mainAdDataPath = "data/mainad_driver_{citycode}.json";
    String orderCancelAskUrl = "order/cancel/ask";
    String citySettingDataPath = "data/setting_{citycode}.json";
    String redDetailUrl = "wallet/red/detail";
    String userSettingUrl = "user/setting";
    String userSettingDataPath = "data/user/setting/{uid}.json";
    String appointmentListUrl = "driver/order/bespeak/list";
    String appointmentAcceptUrl = "driver/order/bespeak/accept";
    String orderCancelKey = "ORDER_CANCEL";
    String userDebugDataPath = "data/user_debug/{uid}.json";
    String orderNavsUrl = "driver/order/navs";
    String arrearagePayUrl = "wallet/arrearage/pay";

    //环信相关
    String easemobAppKey = "YOUR_EASEMOB_APP_KEY";
    String kefuServiceId = "YOUR_KEFU_SERVICE_ID";
    String kefuChannelImId = "YOUR_KEFU_IM_ID";

    //音乐播放
    String addMusicAction = "com.kqzcdriver.music.ACTION.ADD";
    String moveToFrontAction = "com.kqzcdriver.move_to_front";
    String addNewOrderAction = "com.kqzcdriver.add_new_order";
    /**
     * PlaybackService.onStartCommand matches these two actions to resume or pause playback.
     */
    String playAction = "com.kqzcdriver.music.ACTION.PLAY";
    String pauseAction = "com.kqzcdriver.music.ACTION.PAUSE";

    //通用action
    String globalDataChangeAction = "com.kqzcdriver.globaldata_change_ACTION";
    String kqzcChangeAction = "COM.KEQIONGZCdriver.KQZC.KQZC_CHANGE";
    String kqzcLogoutAction = "COM.KEQIONGZCdriver.KQZC.KQZC_LOGOUT";
    String appStateChangeAction = "com.kqzcdriver.APP_STATE_CHANGE";
    String toastViewChangeAction = "com.kqzcdriver.TOAST_VIEW_CHANGE";
    /**
     * Unlike most actions here, these three carry no package-style prefix.
     */
    String startAppointmentOrderAction = "START_APPOINTMENT_ORDER";
    String newAppointmentOrderAction = "NEW_APPOINTMENT_ORDER";
    String locationChangeAction = "LOCATION_CHANGE";

    //网络配置
    String wechatAppId = "YOUR_WECHAT_APP_ID";
    /**
     * The trailing '/' lets relative paths such as signinUrl resolve beneath the base URL rather
     * than replace its last segment.
     */
    String apiBaseUrl = "https://apis.service.example/";
    String tcpHost ="tcp.service.example";
    int tcpPort = 9527;
    String captchaUrl = "base/mobile/captcha";
    String signinUrl = "user/signin";
    String signoutUrl = "user/signout";
    String driverJoinCreateUrl = "user/driver/join/create";
    String driverJoinProfileUrl = "user/driver/join/profile";
    String driverJoinCarUrl = "user/driver/join/car";
    String driverJoinUploadUrl = "user/driver/join/upload";
    String settingDataPath = "data/setting.json";
}
