package com.welvevio.kqzcdriver.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The fare table of the old metering screens (KQDriverApplication.appConfig): rules for instant
 * orders (serviceType 0) and booked orders (serviceType 1), each looked up by Order.fareKey.
 * An order whose fareKey has no rule keeps the fees it already has.
 */
public class AppConfig {
    public Map<Integer, FareRule> instantFareRules = new HashMap<Integer, FareRule>();
    public Map<Integer, FareRule> bookingFareRules = new HashMap<Integer, FareRule>();

    /**
     * The configuration the app starts with: the standard tariff under fareKey 0 for instant and
     * booked orders alike. 10 yuan start fee for the first 3 km, then 2 yuan a km, and 0.4 yuan a
     * minute from the first minute.
     */
    public static AppConfig getDefault() {
        AppConfig config = new AppConfig();
        FareRule standard = new FareRule();
        standard.startFee = 10;
        standard.baseKm = 3;
        standard.baseMinutes = 0;
        standard.pricePerKm = 2.0;
        standard.pricePerMinute = 0.4;
        config.instantFareRules.put(0, standard);
        config.bookingFareRules.put(0, standard);
        return config;
    }
}
