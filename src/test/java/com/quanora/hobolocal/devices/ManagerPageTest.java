/*
 * Drives the local app's device page in headless browsers against a temporary folder of logger
 * description files, which the app finds through the system property set before it starts. Tests
 * that need another logger first write one with describe, a copy of an existing description under
 * a new serial number with chosen text swapped. Tests that change a logger rewrite its file with
 * replace while the page is open. The page loads and refreshes through background polls, so every
 * check goes through waitFor or element, which poll for up to 20 s. The folder and the server are
 * static and shared, so files written by one test stay for the later ones.
 */
package com.quanora.hobolocal.devices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.quanora.devicecomm.LoggerDescription;
import com.quanora.test.WebAppServer;

/**
 * The local app's device page /manager.xhtml, driven as a user does, against a copy of the simulated
 * loggers of stubs/devices that the tests may change.
 */
public class ManagerPageTest {

	private static Path devices;
	private static WebAppServer app;

	@BeforeClass
	public static void startLocalApp() throws Exception {
		// A fresh folder, so the copies below, which have no REPLACE_EXISTING option, cannot meet
		// an existing file.
		devices = Files.createTempDirectory("devices");
		for (File file : new File("stubs/devices").listFiles()) {
			Files.copy(file.toPath(), devices.resolve(file.getName()));
		}
		// Must be set before local() starts the app in this JVM, so that the app's description
		// lookups read this copy and not stubs/devices.
		System.setProperty(LoggerDescription.DEVICES_DIR_PROPERTY, devices.toString());
		app = WebAppServer.local();
	}

	@Test
	public void theAttachedLoggersPageShowsItsDescriptionReadingsAndInformationAfterTheFirstLoad() throws Exception {
		try (WebClient browser = WebAppServer.browser(null)) {
			HtmlPage page = browser.getPage(app.url("/manager.xhtml"));
			// The first answer shows only the loading message; the readings appear once the page's
			// polls have run.
			assertTrue(page.asNormalizedText().contains("Reading the logger"));
			waitFor(browser, "North Field Station", "21.4", "20912345");
			assertTrue(page.getElementById("manager:offloadLink") != null);
		}
	}

	@Test
	public void theLoggersNamesLeadToNoConfigurationAndItHasNoPlanDates() throws Exception {
		// Writes 20912347.json from 20912345.json, with the station name changed to South Field
		// Station.
		describe("20912345", "20912347", "North Field Station", "South Field Station");
		try (WebClient browser = WebAppServer.browser(null)) {
			browser.getPage(app.url("/manager.xhtml?deviceSn=20912347"));
			waitFor(browser, "South Field Station", "Air Temperature", "Pump");
			// once loaded, the page comes with its panels
			String html = browser.getPage(app.url("/manager.xhtml?deviceSn=20912347")).getWebResponse().getContentAsString();
			assertTrue(html, html.contains("Air Temperature") && html.contains("Plan:"));
			assertFalse(html, html.contains("Plan Start"));
			// Matches an opening anchor tag followed by a channel name with no closing anchor in
			// between, which would mean the name is inside a link; (?s) lets the match cross line
			// breaks.
			assertFalse(html, Pattern.compile("(?s)<a [^>]*>((?!</a>).)*(Air Temperature|Pump)").matcher(html).find());
			assertFalse(html, html.contains("title=\"Configure this module\""));
		}
	}

	@Test
	public void refreshShowsTheLoggersNewReading() throws Exception {
		try (WebClient browser = WebAppServer.browser(null)) {
			browser.getPage(app.url("/manager.xhtml?deviceSn=21010001"));
			waitFor(browser, "Greenhouse", "24.8");
			// Changes the logger's reading while the page still shows 24.8, so only the refresh
			// can bring 19.6.
			replace("21010001.json", "\"reading\" : 24.8", "\"reading\" : 19.6");
			element(browser, "manager:refreshConditions").click();
			String text = waitFor(browser, "19.6");
			assertFalse(text, text.contains("24.8"));
		}
	}

	@Test
	public void aSecondLoggerOpensByItsSerialNumber() throws Exception {
		try (WebClient browser = WebAppServer.browser(null)) {
			browser.getPage(app.url("/manager.xhtml?deviceSn=21020001"));
			String text = waitFor(browser, "Pump House", "301.5");
			assertFalse(text, text.contains("North Field Station"));
		}
	}

	@Test
	public void aPageWhoseLoadFoundTheLoggerBusyTriesAgain() throws Exception {
		// Inserts a 3000 ms load delay after the time zone entry, so the second browser's load
		// arrives while the first is still reading this logger.
		describe("21020001", "21020003", "\"timeZone\" : \"UTC\",", "\"timeZone\" : \"UTC\", \"delays\" : { \"loadMillis\" : 3000 },");
		try (WebClient first = WebAppServer.browser(null); WebClient second = WebAppServer.browser(null)) {
			first.getPage(app.url("/manager.xhtml?deviceSn=21020003"));
			second.getPage(app.url("/manager.xhtml?deviceSn=21020003"));
			waitFor(first, "Pump House", "301.5");
			String text = waitFor(second, "Pump House", "301.5");
			assertFalse(text, text.contains("could not be read"));
		}
	}

	@Test
	public void aSensorWithoutAReadingShowsTheReadFailuresMessage() throws Exception {
		describe("21020001", "21020002");
		try (WebClient browser = WebAppServer.browser(null)) {
			browser.getPage(app.url("/manager.xhtml?deviceSn=21020002"));
			waitFor(browser, "301.5");
			replace("21020002.json", "\"reading\" : 301.5", "\"reading\" : null");
			element(browser, "manager:refreshConditions").click();
			waitFor(browser, "Some sensor readings could not be refreshed.");
		}
	}

	@Test
	public void cancellingARefreshLeavesTheSensorsNotYetReadAsTheyWere() throws Exception {
		// Raises the per-sensor read time from 100 to 1500 ms, so the refresh is still reading
		// when cancel is clicked.
		describe("20912345", "20912346", "\"sensorReadMillis\" : 100", "\"sensorReadMillis\" : 1500");
		try (WebClient browser = WebAppServer.browser(null)) {
			browser.getPage(app.url("/manager.xhtml?deviceSn=20912346"));
			waitFor(browser, "21.4");
			replace("20912346.json", "\"reading\" : 21.4", "\"reading\" : 30.1");
			element(browser, "manager:refreshConditions").click();
			element(browser, "manager:cancelRefresh").click();
			// Waits until the refresh control is back, so the text read next is taken after the
			// cancel has finished.
			element(browser, "manager:refreshConditions");
			String text = waitFor(browser, "21.4");
			assertFalse(text, text.contains("30.1"));
		}
	}

	@Test
	public void anUnknownSerialNumberShowsTheErrorMessage() throws Exception {
		try (WebClient browser = WebAppServer.browser(null)) {
			HtmlPage page = browser.getPage(app.url("/manager.xhtml?deviceSn=99999999"));
			assertTrue(page.asNormalizedText(), page.asNormalizedText().contains("No logger with serial number 99999999 is attached."));
		}
	}

	/** Lets the page's polls run until all the texts show (at most 20 s); gives the page's text. */
	private static String waitFor(WebClient browser, String... expected) throws Exception {
		String text = "";
		// At most 100 rounds of 200 ms. With no expected texts, containsAll is already true on the
		// empty text, so no round runs and "" is returned.
		for (int i = 0; i < 100 && !containsAll(text, expected); i++) {
			browser.waitForBackgroundJavaScript(200);
			// Takes the window's current page each round, because a click or an Ajax update may
			// have replaced the page that was first loaded.
			text = ((HtmlPage) browser.getCurrentWindow().getEnclosedPage()).asNormalizedText();
		}
		assertTrue(text, containsAll(text, expected));
		return text;
	}

	/** Lets the page's polls run until the element shows (at most 20 s). */
	private static HtmlElement element(WebClient browser, String id) throws Exception {
		DomElement element = null;
		for (int i = 0; i < 100 && element == null; i++) {
			browser.waitForBackgroundJavaScript(200);
			element = ((HtmlPage) browser.getCurrentWindow().getEnclosedPage()).getElementById(id);
		}
		// instanceof is also false for null, so an element that never appeared fails with its id
		// as the message.
		assertTrue(id, element instanceof HtmlElement);
		return (HtmlElement) element;
	}

	private static boolean containsAll(String text, String... expected) {
		for (String part : expected) {
			if (!text.contains(part)) {
				return false;
			}
		}
		return true;
	}

	/** Describes one more logger, a copy of another one with some text replaced (pairs of from, to). */
	private static void describe(String from, String serialNumber, String... replacements) throws Exception {
		// Every occurrence of the source serial number is swapped, for example 21020001 becomes
		// 21020003. Replacements must come in pairs; with an odd count, the last index is out of
		// bounds.
		String description = new String(Files.readAllBytes(devices.resolve(from + ".json")), StandardCharsets.UTF_8)
				.replace(from, serialNumber);
		for (int i = 0; i < replacements.length; i += 2) {
			description = description.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(devices.resolve(serialNumber + ".json"), description.getBytes(StandardCharsets.UTF_8));
	}

	/** Changes the simulated logger's description file, as the logger's state changes. */
	private static void replace(String file, String from, String to) throws Exception {
		Path path = devices.resolve(file);
		String description = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		// Fails the test when the text is missing, so that a replace that changes nothing cannot
		// pass unnoticed.
		assertTrue(description.contains(from));
		// The new text is written whole beside the file and then moved over it, so the description
		// file is never left partly written.
		Path tmp = devices.resolve(file + ".new");
		Files.write(tmp, description.replace(from, to).getBytes(StandardCharsets.UTF_8));
		Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
	}
}
