package com.welvevio.kqzcdriver.model;

/**
 * An intercity line the driver can take orders on, picked in CityLineListActivity and kept in
 * KQDriverApplication.profile; its id and name are what the order-type setting sends and shows.
 */
public class CityLineItem {
    public String id = "";
    public String name = "";
}
