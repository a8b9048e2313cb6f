/*
 * Generic server response envelope: T types the single data object and K the elements of the datas
 * list.
 */
package com.welvevio.kqzcdriver.bean;

import java.util.List;

public class BaseBean<T, K> {

    /**
     * 返回时间
     */
    public long time;

    /**
     * 0表示失败，1表示成功
     */
    public int code;

    /**
     * 错误码，具体错误信息参阅信息错误码表
     */
    public int err;

    /**
     * 提示信息，一般是错误时的提示内容
     */
    public String msg;

    /**
     * 数据内容
     */
    public T data;

    /**
     * 返回数据可能是多条的，为数组存放
     */
    public List<K> datas;

}
