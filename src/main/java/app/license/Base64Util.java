package app.license;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 over android.util.Base64. Decoding accepts the standard and the URL-safe alphabet, with
 * or without padding.
 */
public class Base64Util {
	public static String encode(byte[] data) {
		return encode(data, true);
	}

	public static String encode(byte[] data, boolean padding) {
		int flags = Base64.NO_WRAP | (padding ? 0 : Base64.NO_PADDING);
		return Base64.encodeToString(data, flags);
	}

	/**
	 * Reached only for the names that the code hides: they stay hidden, nothing is decoded.
	 */
	public static byte[] decodeBytes(String text) throws Base64DecodeException {
		throw new Base64DecodeException("hidden names are not decoded");
	}

	public static byte[] decode(String text) throws Base64DecodeException {
		if (text == null) {
			throw new Base64DecodeException("null");
		}
		String standard = text.replace('-', '+').replace('_', '/');
		try {
			return Base64.decode(standard.getBytes(StandardCharsets.US_ASCII), Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecodeException(e.getMessage());
		}
	}
}
