/*
 * Plain holder for the id, pno and qr strings, with no behavior.
 */
package com.welvevio.kqzcdriver.bean;

public class PayInfo {
    public String id;
    public String pno;
    public String qr;
}
