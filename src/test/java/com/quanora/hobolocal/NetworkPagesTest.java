/*
 * Tests of the local app's cellular, Wi-Fi, Ethernet and host pages against one shared
 * LocalLoggers. Each test snapshots a section of a logger's description file, submits an invalid
 * entry and checks that both the message and the unchanged section appear, then saves valid values
 * and reopens the page to read them back. Wi-Fi and host both use logger 21010001 but touch
 * different sections.
 */
package com.quanora.hobolocal;

import static com.quanora.hobolocal.LocalLoggers.messages;
import static com.quanora.hobolocal.LocalLoggers.type;
import static com.quanora.hobolocal.LocalLoggers.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

/**
 * The local app's network and host pages: each saves to a simulated logger, shows the saved
 * setting when it reopens, and refuses an invalid entry without changing the logger.
 */
public class NetworkPagesTest {

	/**
	 * Shared by every test in the class, so the stub devices are copied and the app is started
	 * once.
	 */
	private static LocalLoggers loggers;

	@BeforeClass
	public static void start() throws Exception {
		loggers = new LocalLoggers();
	}

	@AfterClass
	public static void stop() {
		// Only the browser is closed here.
		loggers.browser.close();
	}

	/**
	 * JsonNode.path returns a missing node instead of null, so a chain of names never throws even
	 * when a section is absent.
	 */
	private JsonNode section(String serial, String... path) throws Exception {
		JsonNode node = loggers.description(serial);
		for (String name : path) {
			node = node.path(name);
		}
		return node;
	}

	@Test
	public void cellularApnAndPhoneNumber() throws Exception {
		JsonNode before = section("20912345", "network", "cellular");
		HtmlPage page = loggers.open("/config_comm_cellular.xhtml", "20912345");
		assertEquals("iot.carrier.example", value(page, "cellForm:apn"));

		// An empty APN must be refused by validation before anything is written to the logger.
		type(page, "cellForm:apn", "");
		page = loggers.click(page, "cellForm:save");
		assertEquals("must not be empty", messages(page, "cellForm"));
		// Equal before and after proves the refused save left the logger's cellular section as it
		// was.
		assertEquals(before, section("20912345", "network", "cellular"));

		type(page, "cellForm:apn", "m2m.example.org");
		type(page, "cellForm:phoneNumber", "(508) 555-0199");
		page = loggers.click(page, "cellForm:save");
		assertEquals("The cellular settings were saved.", messages(page, "cellForm"));
		// After a successful save the back button reads Done.
		assertEquals("Done", page.getHtmlElementById("cellForm:back").asNormalizedText());

		page = loggers.open("/config_comm_cellular.xhtml", "20912345");
		assertEquals("m2m.example.org", value(page, "cellForm:apn"));
		// The phone number is kept as digits only: (508) 555-0199 comes back as 5085550199.
		assertEquals("5085550199", value(page, "cellForm:phoneNumber"));
	}

	@Test
	public void wifiWpa2KeyAndStaticAddresses() throws Exception {
		JsonNode before = section("21010001", "network", "wifi");
		HtmlPage page = loggers.open("/config_comm_wifi.xhtml", "21010001");
		assertEquals("Greenhouse-Net", value(page, "wifiForm:ssid"));
		// The stored key is never shown; the field holds five asterisks instead.
		assertEquals("*****", value(page, "wifiForm:maskedSecurityKey"));

		// Five characters, below the eight-character minimum.
		type(page, "wifiForm:maskedSecurityKey", "short");
		page = loggers.click(page, "wifiForm:save");
		assertEquals("The entry is too short: it needs at least 8 characters.", messages(page, "wifiForm"));
		assertEquals(before, section("21010001", "network", "wifi"));
		// Five copies of the 12-character sunflowers99 plus sunfl make 65 characters, one over the
		// 64-character limit.
		type(page, "wifiForm:maskedSecurityKey", "sunflowers99sunflowers99sunflowers99sunflowers99sunflowers99sunfl");
		page = loggers.click(page, "wifiForm:save");
		assertEquals("The entry is too long: it may have at most 64 characters.", messages(page, "wifiForm"));
		assertEquals(before, section("21010001", "network", "wifi"));

		type(page, "wifiForm:maskedSecurityKey", "sunflowers99");
		// The click toggles DHCP off, which is why the saved addressSource is STATIC and the
		// reopened checkbox is unchecked.
		page = loggers.click(page, "wifiForm:dhcp");
		type(page, "wifiForm:ipAddress", "192.168.1.60");
		type(page, "wifiForm:netmask", "255.255.255.0");
		type(page, "wifiForm:gatewayAddress", "192.168.1.1");
		type(page, "wifiForm:dnsAddress", "192.168.1.2");
		page = loggers.click(page, "wifiForm:save");
		assertEquals("The Wi-Fi settings were saved.", messages(page, "wifiForm"));
		JsonNode wifi = section("21010001", "network", "wifi");
		// The description file holds the plain key even though the page only ever shows the mask.
		assertEquals("sunflowers99", wifi.path("securityKey").asText());
		assertEquals("STATIC", wifi.path("addressSource").asText());

		page = loggers.open("/config_comm_wifi.xhtml", "21010001");
		assertEquals("*****", value(page, "wifiForm:maskedSecurityKey"));
		assertFalse(((HtmlCheckBoxInput) page.getHtmlElementById("wifiForm:dhcp")).isChecked());
		assertEquals("192.168.1.60", value(page, "wifiForm:ipAddress"));
		assertEquals("192.168.1.2", value(page, "wifiForm:dnsAddress"));
	}

	@Test
	public void ethernetStaticAddressesAndABadNetmask() throws Exception {
		JsonNode before = section("21020001", "network", "ethernet");
		HtmlPage page = loggers.open("/config_comm_ethernet.xhtml", "21020001");
		// The save button may be added by the page's AJAX after it loads, so the test waits for it
		// before reading fields.
		page = loggers.waitFor(p -> p.getElementById("ethernetForm:save") != null);
		assertEquals("192.168.10.20", value(page, "ethernetForm:ipAddress"));

		type(page, "ethernetForm:ipAddress", "10.1.2.3");
		type(page, "ethernetForm:netmask", "255.0.255.0");
		page = loggers.click(page, "ethernetForm:save");
		assertEquals("must be a valid netmask", messages(page, "ethernetForm"));
		assertEquals(before, section("21020001", "network", "ethernet"));

		type(page, "ethernetForm:netmask", "255.255.0.0");
		type(page, "ethernetForm:gatewayAddress", "10.1.0.1");
		page = loggers.click(page, "ethernetForm:save");
		assertEquals("The Ethernet settings were saved.", messages(page, "ethernetForm"));

		page = loggers.open("/config_comm_ethernet.xhtml", "21020001");
		assertEquals("10.1.2.3", value(page, "ethernetForm:ipAddress"));
		assertEquals("255.255.0.0", value(page, "ethernetForm:netmask"));
		assertEquals("10.1.0.1", value(page, "ethernetForm:gatewayAddress"));
	}

	@Test
	public void hostDomainNameWithTcpPort() throws Exception {
		JsonNode before = section("21010001", "host");
		HtmlPage page = loggers.open("/config_host.xhtml", "21010001");
		assertEquals("192.168.1.10", value(page, "hostForm:hostAddress"));

		type(page, "hostForm:hostAddress", "logs.example.com");
		// 70000 lies above 65535, the largest TCP port.
		type(page, "hostForm:tcpPort", "70000");
		page = loggers.click(page, "hostForm:save");
		assertEquals("The port must be a number from 1 to 65535.", messages(page, "hostForm"));
		assertEquals(before, section("21010001", "host"));

		type(page, "hostForm:tcpPort", "5010");
		page = loggers.click(page, "hostForm:save");
		assertEquals("The host settings were saved.", messages(page, "hostForm"));

		page = loggers.open("/config_host.xhtml", "21010001");
		assertEquals("logs.example.com", value(page, "hostForm:hostAddress"));
		assertEquals("5010", value(page, "hostForm:tcpPort"));
		// The UDP port was not touched and keeps the 7000 already in the description.
		assertEquals("7000", value(page, "hostForm:udpPort"));
	}
}
