/*
 * Response envelope shaped like BaseBean but with fixed payloads: data carries one rno string, and
 * datas a list of no strings.
 */
package com.welvevio.kqzcdriver.bean;

import java.util.List;

public class MemberNumData {

    /**
     * 返回时间
     */
    public long time;

    /**
     * 0表示失败，1表示成功
     */
    public int code;

    public int err;

    /**
     *  提示信息，一般是错误时的提示内容
     */
    public String msg;

    public Data data;

    public List<Datas> datas;

    public class Data{

        public String rno;
    }

    public class Datas{

        public String no;
    }
}
