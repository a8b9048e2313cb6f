package com.welvevio.kqzcdriver.bean;

/**
 * A row of the help-point history: when, what, and the points it added.
 */
public class HelpPointItem {
    public String time = "";
    public String content = "";
    public int points;
}
