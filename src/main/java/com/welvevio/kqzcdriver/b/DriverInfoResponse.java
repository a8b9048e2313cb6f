package com.welvevio.kqzcdriver.b;

import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.response.SimpleResult;

/**
 * The signed-in driver's profile as the server keeps it.
 */
public class DriverInfoResponse extends SimpleResult {
    public RegisterForm userInfo = new RegisterForm();
}
