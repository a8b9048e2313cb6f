package com.welvevio.kqzcdriver.utils;

/**
 * Request signing, backed by libnativelib.so (src/main/c/nativelib.c). The library is loaded by
 * MyApplication's static initialiser, so these methods fail with UnsatisfiedLinkError if called
 * before that class has loaded.
 */
public class NativeUtils {

    /**
     * Checks a response signature.
     *
     * @return true when sign equals the lowercase hex MD5 (MD5Utils.md5Hex) of requestSign, time,
     * token, body and nonce joined in that order. A null sign gives false.
     */
    public static native boolean s1(String requestSign, String time, String token, String body,
                                    String nonce, String sign);

    /**
     * Computes a request signature: the lowercase hex MD5 (MD5Utils.md5Hex) of all arguments joined
     * in order, mode written as its decimal text. A null string argument is joined as "null", the
     * way Java string concatenation does.
     */
    public static native String s2(String params, String token, String area, String nonce,
                                   String time, String client, String deviceId, String version,
                                   String salt, int mode);
}
