package com.quanora.hobolink.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * "Natural" order for texts such as serial numbers: runs of digits are compared as numbers and
 * the text between them as text, so "SN-2" comes before "SN-10".
 * <ul>
 * <li>null sorts after every text; two nulls are equal.</li>
 * <li>Non-digit runs are compared ignoring case; digit runs by numeric value, of any length.</li>
 * <li>When one text is a prefix of the other by these rules, the shorter comes first.</li>
 * <li>Texts equal by these rules (e.g. "a01" and "A1") are ordered by plain
 * {@link String#compareTo(String)}, so only equal strings compare as 0.</li>
 * </ul>
 */
public class AlphaNumericComparator implements Comparator<String>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(String s1, String s2) {
		if (s1 == null || s2 == null) {
			if (s1 == s2) {
				return 0;
			}
			return s1 == null ? 1 : -1;
		}
		int i1 = 0;
		int i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			int end1 = runEnd(s1, i1);
			int end2 = runEnd(s2, i2);
			boolean digits1 = Character.isDigit(s1.charAt(i1));
			boolean digits2 = Character.isDigit(s2.charAt(i2));
			int result;
			if (digits1 && digits2) {
				result = compareNumbers(s1.substring(i1, end1), s2.substring(i2, end2));
			} else {
				result = s1.substring(i1, end1).compareToIgnoreCase(s2.substring(i2, end2));
			}
			if (result != 0) {
				return result;
			}
			i1 = end1;
			i2 = end2;
		}
		if (i1 < s1.length()) {
			return 1;
		}
		if (i2 < s2.length()) {
			return -1;
		}
		return s1.compareTo(s2);
	}

	/** End (exclusive) of the run of digits or of non-digits that starts at index start. */
	private static int runEnd(String s, int start) {
		boolean digit = Character.isDigit(s.charAt(start));
		int end = start + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digit) {
			end++;
		}
		return end;
	}

	/** Compares two digit runs by value without parsing, so any length works. */
	private static int compareNumbers(String n1, String n2) {
		String a = stripLeadingZeros(n1);
		String b = stripLeadingZeros(n2);
		if (a.length() != b.length()) {
			return a.length() < b.length() ? -1 : 1;
		}
		for (int i = 0; i < a.length(); i++) {
			int d1 = Character.digit(a.charAt(i), 10);
			int d2 = Character.digit(b.charAt(i), 10);
			if (d1 != d2) {
				return d1 < d2 ? -1 : 1;
			}
		}
		return 0;
	}

	private static String stripLeadingZeros(String digits) {
		int i = 0;
		while (i < digits.length() - 1 && digits.charAt(i) == '0') {
			i++;
		}
		return digits.substring(i);
	}
}
