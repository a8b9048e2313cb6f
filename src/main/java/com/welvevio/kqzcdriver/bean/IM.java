package com.welvevio.kqzcdriver.bean;

/**
 * IM账号信息
 */
public class IM {

    /**
     * 账号
     */
    public String key;

    /**
     * 密码
     */
    public String pwd;

}
