/*
 * Plain float totals, mostly in pairs of a total value and a week value, with no methods or
 * behavior.
 */
package com.welvevio.kqzcdriver.bean;

/**
 * 行程费用
 */
public class TravelMoneyBean {
    public float total_all;
    public float week_all;
    public float coin;
    public float total_coin;
    public float total_income;
    public float week_income;
    public float total_in;
    public float week_in;
    public float total_award;
    public float week_award;
}
