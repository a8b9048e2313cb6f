package com.welvevio.kqzcdriver.response;

import com.welvevio.kqzcdriver.model.Passenger;

import java.util.ArrayList;

/**
 * One page of the passengers who keep the driver as a favourite.
 */
public class CollectMeListResult extends SimpleResult {
    public ArrayList<Passenger> passengers = new ArrayList<Passenger>();
}
