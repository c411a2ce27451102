/*
 * Builds request hashes by MD5-hashing either a token alone or a value joined with two fixed
 * strings.
 */
package com.velnovo.util;

import java.util.Arrays;

public class AppUtil {
	public final static String nonc = "SIGNATURE_NONCE";
	
	public static String  getSignature(String signature){
		String[] array = {signature , "SIGNATURE_SALT" , nonc};
		// Sorting fixes the join order by string value, not by position: for "abc", uppercase
		// letters sort first, giving "SIGNATURE_NONCE", "SIGNATURE_SALT", "abc". A null argument
		// makes the sort throw NullPointerException.
		Arrays.sort(array);
		StringBuilder sb = new StringBuilder();
		for(String part : array){
			sb.append(part);
		}
		return MD5Util.MD5(sb.toString());
	}
	
	public static String getToken(String token){
		return MD5Util.MD5(token);
	}
}
