package com.welvevio.kqzcdriver.utils;

/**
 * Base64 codec used by RSASignature for keys and signatures. Standard alphabet with padding.
 */
public class Base64 {

    /**
     * Decodes standard Base64. Line breaks and other whitespace, as in PEM-style keys, are
     * skipped.
     *
     * @throws IllegalArgumentException for malformed input
     */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    /**
     * Encodes to standard Base64 on one line, without line breaks.
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
