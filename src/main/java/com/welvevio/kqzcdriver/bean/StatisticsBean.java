/*
 * Holds two income totals, a finished-order count and a list of AppoOrderInfo entries, each with
 * an id, source and target.
 */
package com.welvevio.kqzcdriver.bean;

import java.util.List;

public class StatisticsBean {
    public float today_in;
    public float week_in;
    public int finish_order;
    public List<AppoOrderInfo> bespeak;

    public static class AppoOrderInfo {
        public String id;
        public String source;
        public String target;
    }
}
