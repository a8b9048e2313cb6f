package com.welvevio.kqzcdriver.bean;

/**
 * 日志对象,用于导出日志
 *
 */
public class LogBean {

    /**
     * 发生日志时记录的时间
     */
    public long time;

    /**
     * Tag
     */
    public String tag;

    /**
     * 日志信息
     */
    public String msg;

}
