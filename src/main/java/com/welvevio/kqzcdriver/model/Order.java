package com.welvevio.kqzcdriver.model;

import java.util.ArrayList;

/**
 * An order as the old order screens handle it (KQDriverApplication.currentOrder while a new
 * order is offered, pendingOrder while it is served): where it goes, who rides, its state, and
 * the meter and fee figures worked out at the end of the trip. Money is whole yuan.
 */
public class Order {

    /** A start or end point as the new-order screen reads it: name and coordinates. */
    public static class Place {
        public String name = "";
        public double lat;
        public double lng;
    }

    public String id = "";
    public String orderNo = "";
    public String orderTime = "";

    /** Kind of service: 0 instant, 1 booked; only these two are metered and priced by fare rules. */
    public int serviceType;
    /** Kind of order as the new-order screen reads it (0 and 1 show the estimated distance). */
    public int type;
    /** Key of this order's rule in AppConfig.instantFareRules / bookingFareRules. */
    public int fareKey;

    /**
     * Progress of the order: 0 offered, 1 accepted, 2 driving to the pickup, 3 arrived, 4 in
     * service, 5 trip ended, 6 fees submitted; -1 cancelled by the passenger, -2 reassigned.
     */
    public int status;
    public boolean accepted;
    /** true while MeterService is running for this order. */
    public boolean metering;

    public Passenger passenger = new Passenger();
    public Place from = new Place();
    public Place to = new Place();
    public GeoPoint fromPlace = new GeoPoint();
    public GeoPoint toPlace = new GeoPoint();

    /** Estimated length of the trip in km. */
    public int distanceKm;
    /** Fixed price, used for orders that are not metered. */
    public int price;

    /** Metered trip length in whole km and duration in whole minutes. */
    public int mileage;
    public int minutes;
    public int startFee;
    public int overTimeFee;
    public int overDistanceFee;
    /** startFee + overTimeFee + overDistanceFee. */
    public int meterFee;
    /** What the passenger pays: meterFee (or price) plus the extra charges. */
    public int totalFee;

    /** Extra charges entered by the driver (tolls, parking, other), summed into the bill. */
    public ArrayList<FeeItem> feeItems = new ArrayList<FeeItem>();
    public String remark = "";

    /** Label of serviceType: "实时单" for 0, "预约单" for 1, "" otherwise. */
    public String getTypeName() {
        switch (serviceType) {
            case 0:
                return "实时单";
            case 1:
                return "预约单";
            default:
                return "";
        }
    }
}
