/*
 * Hashes a string's bytes with MessageDigest and writes the result as hex text. It returns null
 * for null input or when any step throws.
 */
package com.elnera.util;

import java.security.MessageDigest;

public final class DigestUtil {
	public static String defaultString = "";
	private static char[] hexDigits = {};
	public static String digestHex(String s) {
        String result = null;
        if(s != null){
            try {
                // getBytes uses the platform default charset, so the digest depends on that
                // charset for non-ASCII text.
                byte[] data = s.getBytes();
                MessageDigest digest = MessageDigest.getInstance("");

                digest.update(data);
                byte[] res = digest.digest();
                int l = res.length;
                char[] out = new char[l << 1];
                int i = 0;

                // two hex characters per digest byte, high nibble first
                for (int j = 0; i < l; i++) {
                    // For example, byte 0x3A yields hexDigits[3] and then hexDigits[10], so the
                    // output is twice the digest length.
                    out[j++] = hexDigits[(0xF0 & res[i]) >>> 4];
                    out[j++] = hexDigits[0x0F & res[i]];
                }

                result = new String(out);
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }
}
