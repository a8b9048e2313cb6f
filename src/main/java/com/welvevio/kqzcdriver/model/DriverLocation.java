package com.welvevio.kqzcdriver.model;

/**
 * A special line (专线) the driver can take orders on, picked in LineListActivity and kept in
 * KQDriverApplication.driverLocation; its id and name are what the order-type setting sends and
 * shows.
 */
public class DriverLocation {
    public String id = "";
    public String name = "";
}
