/*
 * Driver state reply: a state string, the current order details, and night start and end times
 * mapped from the JSON keys NightStart and NightEnd through SerializedName.
 */
package com.welvevio.kqzcdriver.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 司机状态bean
 *
 */
public class DriverStateBean {

    public class Setting {

        /**
         * 开始时间
         */
        @SerializedName("NightStart")
        public String nightStart;

        /**
         * 结束时间
         */
        @SerializedName("NightEnd")
        public String nightEnd;
    }

    public String state;
    public OrderDetails order;
    public Setting setting;

}
