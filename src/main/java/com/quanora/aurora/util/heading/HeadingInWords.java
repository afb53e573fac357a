package com.quanora.aurora.util.heading;

/**
 * Compass headings in words, for wind direction readings.
 */
public final class HeadingInWords {

	/** The 16 points of the compass, clockwise from north, 22.5 degrees apart. */
	private static final String[] POINTS = {
		"North", "North-Northeast", "Northeast", "East-Northeast",
		"East", "East-Southeast", "Southeast", "South-Southeast",
		"South", "South-Southwest", "Southwest", "West-Southwest",
		"West", "West-Northwest", "Northwest", "North-Northwest"
	};

	private HeadingInWords() {
	}

	/**
	 * The nearest of the 16 compass points, in words ("North", "North-Northeast", ...). Each
	 * point covers 11.25 degrees either side of its bearing, so 11.24 is "North" and 11.25
	 * "North-Northeast". Any angle is accepted and taken modulo 360 (-90 is "West"). The caller
	 * appends the degrees itself.
	 *
	 * @param degrees the heading in degrees clockwise from north
	 * @return the compass point in words
	 */
	public static String degreesHeadingInWords(float degrees) {
		double normalized = (degrees % 360.0 + 360.0) % 360.0;
		int point = (int) Math.floor(normalized / 22.5 + 0.5) % POINTS.length;
		return POINTS[point];
	}
}
