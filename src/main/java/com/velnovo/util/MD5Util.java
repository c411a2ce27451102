package com.velnovo.util;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MD5Util {

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The request sign: a double MD5 of the server's current hour (yyyyMMddHH, Beijing time),
	 * with no phone number in it. The server's time is the local clock plus the offset that the
	 * welcome screen stores as server_internal.
	 */
	public static String MD5MD5EncodeNoPhone(Context context) {
		long internal = PreferencesUtil.getSharedPreference(context).getLong("server_internal", 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String hour = format.format(new Date(System.currentTimeMillis() + internal));
		return MD5(MD5("ParentClient" + hour));
	}
}
