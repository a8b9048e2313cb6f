package com.welvevio.kqzcdriver.result;

import com.welvevio.kqzcdriver.response.SimpleResult;

/**
 * How many passengers keep the driver as a favourite and how many the driver has blocked.
 */
public class PassengerCountResult extends SimpleResult {
    public int collectMeCount;
    public int blockedCount;
}
