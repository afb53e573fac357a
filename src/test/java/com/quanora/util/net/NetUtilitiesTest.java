/*
 * Checks NetUtilities' IPv4 conversions: dotted text to four ints, malformed text rejected with a
 * message, and ints back to dotted text.
 */
package com.quanora.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NetUtilitiesTest {

	@Test
	public void dottedQuadParsesToFourOctets() {
		assertArrayEquals(new int[] { 192, 168, 10, 20 }, NetUtilities.asIpv4Array("192.168.10.20"));
		// Surrounding spaces are accepted.
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, NetUtilities.asIpv4Array(" 0.0.0.0 "));
	}

	@Test
	public void anythingElseIsRejectedWithAMessage() {
		// Each case, null included, must throw; a case that is accepted fails the test.
		for (String text : new String[] { "data.example.net", "256.1.1.1", "1.2.3", "1.2.3.4.5", "", "1.2.3.-4", null }) {
			try {
				NetUtilities.asIpv4Array(text);
				fail("accepted " + text);
			} catch (IllegalArgumentException e) {
				assertNotNull(e.getMessage());
			}
		}
	}

	@Test
	public void octetsFormatAsADottedQuadAndNoAddressAsEmpty() {
		assertEquals("255.255.255.0", NetUtilities.asIpv4String(new int[] { 255, 255, 255, 0 }));
		// Negative values format as unsigned bytes: -64 + 256 = 192 and -88 + 256 = 168.
		assertEquals("192.168.1.1", NetUtilities.asIpv4String(new int[] { -64, -88, 1, 1 }));
		assertEquals("", NetUtilities.asIpv4String(null));
	}
}
