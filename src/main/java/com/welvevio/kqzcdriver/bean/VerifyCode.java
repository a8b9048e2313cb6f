/*
 * Plain holder for a code, its code_id and an int time, with no behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class VerifyCode {
    public String code;         //校验码
    public String code_id;      //校验码的id
    public int time;          // 有效时间
}
