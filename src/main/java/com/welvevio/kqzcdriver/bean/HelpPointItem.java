package com.welvevio.kqzcdriver.bean;

/**
 * A row of the help-point history.
 */
public class HelpPointItem {
}
