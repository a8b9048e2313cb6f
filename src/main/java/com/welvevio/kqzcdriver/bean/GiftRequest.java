package com.welvevio.kqzcdriver.bean;

/**
 * Money the driver gives to another phone number, optionally telling it by SMS.
 */
public class GiftRequest {
    public String money = "";
    public String phone = "";
    public boolean sendSms;
}
