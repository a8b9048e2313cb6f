package com.welvevio.kqzcdriver.response;

import com.welvevio.kqzcdriver.bean.OpenCity;

import java.util.ArrayList;

/**
 * The answer to a driver's registration: the new driver's number, and the cities open for joining
 * (handed on to DriverJoinActivity with it).
 */
public class RegisterResponse extends SimpleResult {
    public static class Data {
        public String driverNo = "";
        public ArrayList<OpenCity> citys = new ArrayList<OpenCity>();
    }

    public Data data = new Data();
}
