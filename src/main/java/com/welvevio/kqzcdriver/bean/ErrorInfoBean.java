/*
 * Error record whose timestamp is kept as text: the constructor and setTime turn an epoch value
 * into a string through StringUtils.getTimeStr, and getTime returns that string.
 */
package com.welvevio.kqzcdriver.bean;

import com.welvevio.kqzcdriver.utils.StringUtils;

/**
 * 异常信息bean
 *
 */
public class ErrorInfoBean {

    /**
     * 发生异常的当前时间
     */
    public String time;

    /**
     * Tag,log时的tag
     */
    public String tag;

    /**
     * 发生的异常
     */
    public String exception;

    /**
     * http网络请求的内容（异常发生时）
     */
    public String http_content;

    /**
     * tim is formatted once here; the raw number is not kept.
     */
    public ErrorInfoBean(long tim, String tag, String exception, String http_content) {
        this.time = StringUtils.getTimeStr(tim);
        this.tag = tag;
        this.exception = exception;
        this.http_content = http_content;
    }

    public String getTime() {
        return time;
    }

    /**
     * Takes a long, but getTime returns the formatted String, so a value read back cannot be
     * passed straight in again.
     */
    public void setTime(long time) {
        this.time = StringUtils.getTimeStr(time);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getHttp_content() {
        return http_content;
    }

    public void setHttp_content(String http_content) {
        this.http_content = http_content;
    }
}
