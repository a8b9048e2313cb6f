/*
 * Holds three on/off switches for how the driver takes orders; each starts false.
 */
package com.welvevio.kqzcdriver.entity;

/**
 * The driver's order-taking switches.
 */
public class ReceiveOrderSettings {
    public boolean receiveOrderDistance;
    public boolean inServiceNoReceiveOrder;
    public boolean immediateOrderAutoReceive;
}
