/*
 * Encrypts a string with AES in ECB mode and returns the ciphertext as lowercase hex. The AES key
 * is the MD5 hash of the given key text.
 */
package com.bellaro.axf.common.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具.
 */
public class SecrityUtil {

	/**
	 * 用 key 加密 value：AES/ECB/PKCS5Padding，密钥是 key 的 UTF-8 字节的 MD5（16 字节），结果为小写十六进制.
	 * 失败时返回空字符串.
	 */
	public static String makeSecrity(String value, String key) {
		try {
			byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
			// PKCS5 padding rounds the output up to whole 16-byte blocks: a 5-byte value gives 16
			// bytes and 32 hex characters, and a 16-byte value gives 32 bytes.
			byte[] out = cipher.doFinal(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
