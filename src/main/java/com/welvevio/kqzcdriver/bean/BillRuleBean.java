/*
 * Billing rule for one city, with start and end kept as strings.
 */
package com.welvevio.kqzcdriver.bean;

/**
 * 计费规则bean
 *
 */
public class BillRuleBean {

    /**
     * 对应城市id
     */
    public String city_id;

    public String end;

    public String start;

}
