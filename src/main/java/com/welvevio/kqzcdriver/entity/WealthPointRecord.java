package com.welvevio.kqzcdriver.entity;

/**
 * A row of the wealth-point history: when, what, and the points it added (negative when spent).
 */
public class WealthPointRecord {
    public String time = "";
    public String content = "";
    public int points;
}
