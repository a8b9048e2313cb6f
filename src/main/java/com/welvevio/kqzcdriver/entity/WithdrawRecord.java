package com.welvevio.kqzcdriver.entity;

/**
 * A row of the withdraw history: when, how many points, and where the withdrawal stands.
 */
public class WithdrawRecord {
    public String time = "";
    public int amount;
    public String status = "";
}
