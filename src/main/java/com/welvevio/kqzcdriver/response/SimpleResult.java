package com.welvevio.kqzcdriver.response;

/**
 * The answer of an older-screen request (com.lyuzhuo HttpRequest) as ResponseParser reads it:
 * whether the server did it, and its message (shown as the error when success is false). Every
 * other result of those requests extends it with its own payload.
 */
public class SimpleResult {
    public boolean success;
    public String message = "";
}
