package com.quanora.hobolink.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a value for use as one query parameter of a URL.
 */
public final class URLParamEncoder {

	private URLParamEncoder() {
	}

	/**
	 * Percent-encodes the value as UTF-8, with a space written as "%20" rather than "+", so the
	 * result reads the same in a query string and in a path.
	 *
	 * @param value the raw value, e.g. a data file name
	 * @return the encoded value, or "" for null
	 */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}
}
