/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 upper-case hex characters. A null string
 * fails with a NullPointerException.
 */
package com.valvito.rmplatform.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具类
 */
public class MD5Code {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字符串(UTF-8字节)的MD5，32位大写十六进制
	 */
	public String getMD5ofStr(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask after the shift removes sign extension. Byte 0xAB is -85, and -85 >> 4
				// is -6; masking gives 10, which maps to 'A'. The low nibble is 11, which maps to
				// 'B'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
