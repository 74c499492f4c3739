/*
 * Decrypts server text: it trims and Base64-decodes the text, DES-decrypts it with a key built
 * from the first 8 UTF-8 bytes of key, and decodes the result as UTF-8. Any exception, such as a
 * key under 8 bytes, yields "".
 */
package com.coder.kzxt.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 接口数据解密：Base64 → DES/ECB/PKCS5Padding → UTF-8
 */
public class Decrypt_Utils {

	/** 解密失败返回 "" */
	public static String decode(String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return new String(cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
