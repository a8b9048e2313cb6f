/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters.
 */
package com.welvevio.kqzcdriver.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	/**
	 * @param str
	 *            the string which to be transform in to mdhex
	 * @return the mdhex string
	 */
	public static String md5Hex(final String str) {
		// Stays null only if the MD5 algorithm is unavailable, since that exception is caught with
		// no action; a null str throws instead.
		String result = null;
		try {
			MessageDigest md = null;
			md = MessageDigest.getInstance("MD5");
			byte[] btInput = str.getBytes();
			md.update(btInput);

			byte[] md5buffer = md.digest();
			// 把密文转换成十六进制的字符串形式
			char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			int j = md5buffer.length;
			char[] results = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = md5buffer[i];
				// The byte is sign-extended to int before the shift, so the mask keeps just the
				// high nibble; for example 0xA7 yields 'a' here and '7' on the next line.
				results[k++] = hexDigits[b >>> 4 & 0xf];
				results[k++] = hexDigits[b & 0xf];
			}
			result = new String(results);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}
}
