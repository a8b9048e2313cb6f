/*
 * Checked exception holding just a message; callers must catch or declare it.
 */
package com.welvevio.kqzcdriver.exception;

/**
 * 城市代码为空异常
 */
public class CityCodeEmptyException extends Exception {
    public CityCodeEmptyException(String s) {
        super(s);
    }
}
