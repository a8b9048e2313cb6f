/*
 * Holds an order id and each payment method's order data. Three methods carry one info string and
 * wxpay carries seven separate parameters. No field has a default, so any field not set stays
 * null.
 */
package com.welvevio.kqzcdriver.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 支付订单，各支付方式的下单数据
 *
 */
public class PayOrderBean {

    public String id;
    public Info alipay;
    public Info unionpay;
    public Info cmb;
    public WxPay wxpay;

    public static class Info {
        public String info;
    }

    public static class WxPay {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * Maps the JSON key package, which is a Java keyword and so cannot be a field name.
         */
        @SerializedName("package")
        public String packageX;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
