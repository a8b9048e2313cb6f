package com.welvevio.kqzcdriver.model;

/**
 * How a metered trip is priced: startFee covers the first baseMinutes and baseKm; every further
 * minute costs pricePerMinute and every further kilometre pricePerKm. Fees are whole yuan, prices
 * may have fractions (the totals are rounded half up).
 */
public class FareRule {
    public int startFee;
    public int baseMinutes;
    public int baseKm;
    public double pricePerMinute;
    public double pricePerKm;
}
