package com.welvevio.kqzcdriver.entity;

/**
 * A row of the wealth-point history.
 */
public class WealthPointRecord {
}
