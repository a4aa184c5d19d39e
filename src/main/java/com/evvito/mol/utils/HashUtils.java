/*
 * Computes lowercase hexadecimal MD5 digests and offers null-tolerant blank checks. main chains
 * two digests: the first hash becomes part of the second input string, and both are printed
 * followed by a fixed hex string.
 */
package com.evvito.mol.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	public static void main(String[] args) {
		StringBuffer respStr      = new StringBuffer();
		
		respStr.append("1364490412");
		respStr.append("CW100192425");
		respStr.append("MY11");
		respStr.append("YOUR_APPLICATION_CODE");
		respStr.append("4378.00");
		respStr.append("RM");
		
		String md51 = HashUtils.md5(respStr.toString().trim());
		System.out.println(md51);
		
		StringBuffer respStr2      = new StringBuffer();
		
		respStr2.append("2022-12-09 14:32:30");
		respStr2.append("YOUR_APPLICATION_CODE");
		// The first digest is embedded here, so md51 must be computed before this string is built.
		respStr2.append(md51);
		respStr2.append("YOUR_SECRET_KEY");

		String md52 = HashUtils.md5(respStr2.toString().trim());
		System.out.println(md52);
		
		System.out.println("f8a922be3c0093e468fb658d4fa7125b");
	}
	
	public static String md5(String param) {
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// between machines.
			byte[] messageDigest = md.digest(param.getBytes());
			BigInteger number = new BigInteger(1, messageDigest);
			// Signum 1 keeps the value non-negative, but toString drops leading zeros, so a digest
			// whose first byte is 0x0a yields only 31 characters.
			String hashtext = number.toString(16);
			// Zero pad to the full 32 chars.
			while (hashtext.length() < 32) {
				hashtext = "0" + hashtext;
			}
			return hashtext;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isEmpty(String str) {
		// Null and whitespace-only strings both count as empty, because getTrimStr maps null to ""
		// and strips whitespace.
		if (getTrimStr(str).equalsIgnoreCase("")) {
			return true;
		}
		return false;
	}

	public static String getTrimStr(String str) {
		return str != null ? str.trim() : "";
	}
}
