package com.welvevio.kqzcdriver.model;

/**
 * A place on the map with its address: the start and end of an order (Order.fromPlace/toPlace)
 * and the pickup and navigation targets kept in KQDriverApplication. A latitude of 0.0 means the
 * place has no coordinates, and the screens then offer no navigation.
 */
public class GeoPoint {
    public double latitude;
    public double longitude;
    public String address = "";
}
