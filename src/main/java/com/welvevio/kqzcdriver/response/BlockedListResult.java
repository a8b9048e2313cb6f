package com.welvevio.kqzcdriver.response;

import com.welvevio.kqzcdriver.model.Passenger;

import java.util.ArrayList;

/**
 * One page of the passengers the driver has blocked.
 */
public class BlockedListResult extends SimpleResult {
    public ArrayList<Passenger> passengers = new ArrayList<Passenger>();
}
