/*
 * Computes the MD5 digest of UTF-8 text and returns it as lowercase hex, two digits per byte, 32
 * characters in all; encode is only an alias.
 */
package com.milavo.smallbusiness.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，十六进制文本（调用方再转大写）。
 */
public class MD5 {

	public static String getMD5(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps negative bytes to 0–255, so byte -1 becomes "ff" rather
				// than a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(String source) {
		return getMD5(source);
	}
}
