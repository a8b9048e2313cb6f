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
     * The configuration the app starts with. The tree carries no fare figures, so both tables
     * start empty; rules are added under their fareKey.
     */
    public static AppConfig getDefault() {
        return new AppConfig();
    }
}
