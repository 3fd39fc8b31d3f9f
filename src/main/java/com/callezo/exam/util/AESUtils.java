/*
 * Decrypts Base64 text with AES and returns the UTF-8 plaintext. Any failure is turned into null.
 */
package com.callezo.exam.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密（CBC，PKCS5填充，Base64文本，UTF-8），失败返回null
 */
public class AESUtils {

	public static String decrypt(String key, String iv, String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The key and IV are the raw UTF-8 bytes of the strings. The key must therefore be 16,
			// 24 or 32 bytes and the IV 16 bytes, or init throws and the method returns null. A
			// wrong key or bad padding also ends in null.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(iv.getBytes("UTF-8")));
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	// 与decrypt相同的算法，key和iv由调用者交换
	public static String decryptA(String key, String iv, String data) {
		return decrypt(key, iv, data);
	}
}
