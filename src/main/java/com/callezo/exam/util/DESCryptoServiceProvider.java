/*
 * Encrypts and decrypts Base64 text with DES, and computes an uppercase hex MD5. Both cipher
 * directions share one setup helper built from the UTF-8 bytes of key and IV. Errors give null
 * from the cipher methods and an empty string from toMD5.
 */
package com.callezo.exam.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密（CBC，PKCS5填充，Base64文本，UTF-8），与.NET的DESCryptoServiceProvider相同
 */
public class DESCryptoServiceProvider {

	public static String encrypt(String text, String key, String iv) {
		try {
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
			// NO_WRAP keeps the Base64 output on one line. decrypt uses DEFAULT, which still
			// accepts that form.
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	// 无法解密时返回null
	public static String decrypt(String data, String key, String iv) {
		try {
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DES works in 8-byte blocks, so the IV string must encode to exactly 8 bytes or init
		// throws and the callers return null.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}

	// 大写十六进制的MD5
	public static String toMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns negative bytes into 0 to 255 before formatting, so each
				// of the 16 digest bytes gives exactly two hex digits, 32 characters in all.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
