package com.quanora.util.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between the text form of an IPv4 address ("192.168.1.20") and the four-element
 * int array the device configuration classes hold, one octet per element.
 */
public final class NetUtilities {

	/** Four dot-separated runs of one to three digits, nothing else. */
	private static final Pattern DOTTED_QUAD = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

	private NetUtilities() {
	}

	/**
	 * Formats an address as a dotted quad.
	 * <p>
	 * Null and an empty array stand for "no address" and give "" (the secondary DNS address, for
	 * one, may be unset). Each element is one octet and is taken modulo 256, so a signed byte
	 * value such as -64 reads as 192.
	 *
	 * @param address the four octets, most significant first
	 * @return the dotted quad, or "" when there is no address
	 * @throws IllegalArgumentException when the array holds neither 0 nor 4 elements
	 */
	public static String asIpv4String(int[] address) {
		if (address == null || address.length == 0) {
			return "";
		}
		if (address.length != 4) {
			throw new IllegalArgumentException("Invalid IPv4 address: " + address.length + " octets");
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < address.length; i++) {
			if (i > 0) {
				text.append('.');
			}
			text.append(address[i] & 0xFF);
		}
		return text.toString();
	}

	/**
	 * Parses a dotted quad such as "10.0.0.1" (surrounding blanks are ignored).
	 * <p>
	 * Anything else, a domain name included, is rejected: the host form relies on this to tell a
	 * host name from an address. The exception always carries a message, because callers compare
	 * it with text.
	 *
	 * @param text the address text
	 * @return the four octets, most significant first
	 * @throws IllegalArgumentException when the text is null, not four dot-separated decimal
	 *         numbers, or has a number above 255
	 */
	public static int[] asIpv4Array(String text) {
		if (text == null) {
			throw new IllegalArgumentException("Invalid IPv4 address: null");
		}
		Matcher matcher = DOTTED_QUAD.matcher(text.trim());
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Invalid IPv4 address: " + text);
		}
		int[] address = new int[4];
		for (int i = 0; i < 4; i++) {
			int octet = Integer.parseInt(matcher.group(i + 1));
			if (octet > 255) {
				throw new IllegalArgumentException("Invalid IPv4 address: " + text);
			}
			address[i] = octet;
		}
		return address;
	}
}
