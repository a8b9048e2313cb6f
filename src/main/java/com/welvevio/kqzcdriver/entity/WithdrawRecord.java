package com.welvevio.kqzcdriver.entity;

/**
 * A row of the withdraw history.
 */
public class WithdrawRecord {
}
