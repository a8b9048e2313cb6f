package com.welvevio.kqzcdriver.response;

/**
 * The answer to a request for an SMS verification code.
 */
public class SendCodeResponse extends SimpleResult {
}
