/*
 * Builds a request signature by joining the map's values in sorted key order and hashing the
 * result with MD5, returned as lowercase hex.
 */
package com.elnera.util.sign;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParamSigner {
	private static byte[] md5(byte[] data) throws Exception {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(data);
		return messageDigest.digest();
	}

	private static String toHex(byte[] data) {
		String result = "";
		if (data != null) {
			StringBuilder sbuffer = new StringBuilder();
			for (byte b : data) {
				// Masking turns the signed byte into 0–255, and the padding keeps two digits per
				// byte, so 0x0a becomes "0a" and a 16-byte digest always gives 32 characters.
				int n = b & 0xFF;
				if (n < 0x10) {
					sbuffer.append("0");
				}
				sbuffer.append(Integer.toHexString(n));
			}
			result = sbuffer.toString();
		}
		return result;
	}

	/**
	 * Concatenates the values in ascending key order and returns the hex MD5 of the result.
	 */
	public static String sign(Map<String, String> map) {
		List<String> keys = new ArrayList<>(map.keySet());
		// Natural String order puts uppercase keys before lowercase ones. Values are joined with
		// no separator, so {b=2, a=1} gives "12", and a null value adds the text "null".
		Collections.sort(keys);
		String content = "";
		for (String k : keys) {
			content += map.get(k);
		}

		try {
			return toHex(md5(content.getBytes(Charset.forName("utf-8"))));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("md5 error");
		}
	}

}
