/*
 * Login result: user id, phone, session token and a numeric expiry.
 */
package com.welvevio.kqzcdriver.bean;

/**
 * 登录成功的回调数据
 *
 */
public class LoginInfo {

    public String uid;

    public String phone;

    public String token;

    public long expire;

}
