/*
 * Sorting with AlphaNumericComparator puts digit runs in numeric order, so SN-2-3 precedes SN-2-10
 * and 2091234 precedes 20912345, and it puts null last. Texts that differ only in case or leading
 * zeros still compare unequal, with the sign String.compareTo gives.
 */
package com.quanora.hobolink.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AlphaNumericComparatorTest {

	@Test
	public void digitRunsCompareAsNumbersAndNullsComeLast() {
		List<String> serials = new ArrayList<String>(Arrays.asList(
				"SN-10", null, "SN-2", "sn-1", "SN-2-3", "20912345", "2091234", "SN-2-10"));

		Collections.sort(serials, new AlphaNumericComparator());

		assertEquals(Arrays.asList("2091234", "20912345", "sn-1", "SN-2", "SN-2-3", "SN-2-10", "SN-10", null), serials);
	}

	@Test
	public void onlyEqualTextsCompareEqual() {
		AlphaNumericComparator comparator = new AlphaNumericComparator();

		assertEquals(0, comparator.compare("A1", "A1"));
		assertEquals(0, comparator.compare(null, null));
		assertEquals(Integer.signum("a01".compareTo("A1")), Integer.signum(comparator.compare("a01", "A1")));
	}
}
