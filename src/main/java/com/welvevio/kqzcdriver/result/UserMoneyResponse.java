package com.welvevio.kqzcdriver.result;

import com.welvevio.kqzcdriver.response.SimpleResult;

/**
 * The driver's wealth figures shown on the withdraw screen.
 */
public class UserMoneyResponse extends SimpleResult {
    public int currentWealth;
    public int weekWealth;
    public int recommendedMembers;
}
