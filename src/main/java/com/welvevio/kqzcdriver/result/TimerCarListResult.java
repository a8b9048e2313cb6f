package com.welvevio.kqzcdriver.result;

import com.welvevio.kqzcdriver.model.Settings;
import com.welvevio.kqzcdriver.response.SimpleResult;

import java.util.ArrayList;

/**
 * One page of the timer-car trips the driver has published, each in the shape of model.Settings.
 */
public class TimerCarListResult extends SimpleResult {
    public ArrayList<Settings> cars = new ArrayList<Settings>();
}
