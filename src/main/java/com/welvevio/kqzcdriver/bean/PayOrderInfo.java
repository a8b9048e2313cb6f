/*
 * Declares an empty class with no fields or methods.
 */
package com.welvevio.kqzcdriver.bean;

public class PayOrderInfo {
}
