package com.welvevio.kqzcdriver.model;

/**
 * A passenger as the old screens know one: from an order (Order.passenger) or from the driver's
 * passenger lists, kept in KQDriverApplication.passenger while its detail screen is open.
 */
public class Passenger {
    public String id = "";
    public String name = "";
    public String phone = "";
    /** Avatar URL as MainNewOrderContentActivity reads it. */
    public String headUrl = "";
    /** Avatar URL as the in-service screens read it (through Order.passenger). */
    public String headerUrl = "";
    /** true while the driver has this passenger on the block list. */
    public boolean blocked;
}
