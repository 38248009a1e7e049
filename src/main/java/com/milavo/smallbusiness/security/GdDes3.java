/*
 * Turns UTF-8 text into Base64 ciphertext and back with a key and IV fixed in the class. Each call
 * builds a fresh Cipher, so the methods share no mutable state. Any failure, such as bad Base64
 * input or wrong padding, is rethrown as IllegalStateException.
 */
package com.milavo.smallbusiness.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 接口参数的 3DES 加解密（DESede/CBC/PKCS5Padding，Base64 文本）。
 */
public class GdDes3 {

	private static final String SECRET_KEY = "milavo#farmmarket@2016^&";
	private static final String IV = "01234567";

	public static String encode(String plainText) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the Base64 output on one line with no newline characters.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String encryptText) {
		try {
			// DEFAULT decoding also accepts input that contains line breaks.
			byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.DEFAULT));
			return new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		// DESedeKeySpec uses the first 24 key bytes and throws when fewer are given.
		DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(spec),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
