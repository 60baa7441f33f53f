/*
 * Encrypts and decrypts strings with DES using a fixed built-in key. Text is UTF-8 encoded,
 * encrypted in ECB mode with PKCS5 padding and returned as Base64 text, and decryption reverses
 * those steps. Each call builds its own Cipher through getCipher, so no cipher state is shared
 * between calls.
 */
package com.valvito.rmplatform.util;

import com.valvito.rmplatform.exception.RMPRuntimeException;

import java.security.GeneralSecurityException;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES加解密工具类(内置密钥，密文为Base64文本)，用于数据库密码等配置
 */
public class DESUtils {

	/**
	 * PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input encrypts to 8 bytes and an 8-byte
	 * input to 16.
	 */
	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	/** 内置密钥(8字节) */
	private static final byte[] KEY = { 0x1F, 0x3f, 0x61, 0x4f, 0x4D, 0x6A, 0x45, 0x6D };

	private static final String CHARSET = "UTF-8";

	/**
	 * 加密，返回Base64文本；null返回null
	 */
	public static String getEncryptString(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(CHARSET));
			// Base64 turns every 3 bytes into 4 characters, so 8 encrypted bytes become 12
			// characters of text.
			return new String(Base64.encodeBase64(bytes), CHARSET);
		} catch (GeneralSecurityException e) {
			throw new RMPRuntimeException("DES加密出错", e);
		} catch (UnsupportedEncodingException e) {
			throw new RMPRuntimeException("DES加密出错", e);
		}
	}

	/**
	 * 解密Base64密文；null返回null，不是有效密文时抛RMPRuntimeException
	 */
	public static String getDecryptString(String s) {
		if (s == null) {
			return null;
		}
		try {
			// A decoded length that is not a multiple of 8 raises IllegalBlockSizeException, and
			// wrong padding raises BadPaddingException. Both are GeneralSecurityException, so both
			// surface as RMPRuntimeException.
			byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decodeBase64(s.getBytes(CHARSET)));
			return new String(bytes, CHARSET);
		} catch (GeneralSecurityException e) {
			throw new RMPRuntimeException("DES解密出错", e);
		} catch (UnsupportedEncodingException e) {
			throw new RMPRuntimeException("DES解密出错", e);
		}
	}

	private static Cipher getCipher(int mode) throws GeneralSecurityException {
		// The key and Cipher are rebuilt on every call. Cipher instances hold state and are not
		// thread-safe, so one is never shared between these static methods.
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key);
		return cipher;
	}
}
