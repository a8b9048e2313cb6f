// Stand-in for the in-house com.lyuzhuo library (no published artifact), written from its callers.
// PhoneValidator checks a mainland-China mobile number: 11 digits, "1" then 3-9, surrounding
// spaces ignored. isValid and isMobileNumber are the same check under two names.
package com.lyuzhuo.util;

import java.util.regex.Pattern;

public class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private PhoneValidator() {
    }

    public static boolean isValid(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /** Same as isValid. */
    public static boolean isMobileNumber(String phone) {
        return isValid(phone);
    }
}
