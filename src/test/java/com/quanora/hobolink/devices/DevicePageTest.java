/*
 * Drives the cloud app's device page in a headless HtmlUnit browser against a fresh DeviceFixture
 * deployment for each test. setUp starts the app server, opens a TestRows and inserts the
 * deployment, and tearDown closes the rows. Each test may first change the database through rows,
 * then loads the page, waits for the page's background scripts, and checks the rendered text,
 * element ids, links or the stored rows. The click, assertContains and assertOrder helpers share
 * the waiting and matching steps.
 */
package com.quanora.hobolink.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;
import com.quanora.test.TestRows;
import com.quanora.test.WebAppServer;

/**
 * The cloud app's device page, driven as a user does against the {@link DeviceFixture} deployment.
 */
public class DevicePageTest {

	/**
	 * Every insert and update a test makes goes through this same TestRows, so the fixture's rows
	 * and the test's own inserted rows go together when it closes.
	 */
	private TestRows rows;
	private WebAppServer app;
	private DeviceFixture device;

	@Before
	public void setUp() throws Exception {
		app = WebAppServer.cloud();
		rows = new TestRows();
		// The fixture's ids (user, device, deployment, modules, device sensors) are what the tests
		// build their URLs and SQL from.
		device = DeviceFixture.create(rows);
	}

	@After
	public void tearDown() throws Exception {
		// Closing the rows removes the deployment, so no test sees another test's rows.
		rows.close();
	}

	@Test
	public void everyPanelShowsTheDeployment() throws Exception {
		// browser is given "user" or "admin" for a signed-in browser, and null for a visitor with
		// no sign-in.
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			assertEquals(200, page.getWebResponse().getStatusCode());
			// The text is normalized once and every panel is checked against it; for example
			// "6291456" is the fixture's bytesTransferred, "40%" its currentMemory and "123456"
			// the value of configuration type 1.
			String text = page.asNormalizedText();
			// header
			assertContains(text, "North Field", "Module/Sensor Configuration", "Sensors", "Relays", "Start/Stop");
			// Status icons carry no text, so they are looked for in the body markup.
			assertTrue(page.getBody().asXml().contains("logging-started.png"));
			// latest conditions
			assertContains(text, "Conditions ", "Smart Sensors", "21.5", "55.2", "Relay 1", "Pump", "4.1");
			// latest data and activity log
			assertContains(text, "north_field_1.csv", "north_field_2.csv", "Weekly export", "Scheduled: Modem's reset",
					"Logging started", "Wind above 15 m/s");
			// device information, its bars drawn by the script
			assertContains(text, device.serialNumber, "RX3000 - GSM3G", "Logging", "1.10", "P-100", "6291456", "123456",
					"8901260000000000001", "5085551234", "Monthly Data Usage", "40%", "4.10 V");
			// The signal image number matches the fixture cellular module's signalStrength of 3.
			assertTrue(page.getBody().asXml().contains("gsm-signal-3.png"));
		}
	}

	@Test
	public void withoutTheBatteryVoltageEachBatteryBarIsDrawnInItsOwnPanel() throws Exception {
		// The property is set before the page is loaded, and the finally puts back "1" so later
		// tests do not inherit the hidden voltage.
		System.setProperty("device_info.battery_voltage_displayed", "0");
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			// The server-rendered field shows the fixture's batteryPercentage 80 as "80%"; the
			// battery-row bar is read only after the scripts have run and must end with " V 80%".
			assertEquals("80%", page.getHtmlElementById("deviceInformationForm:battery").asNormalizedText());
			browser.waitForBackgroundJavaScriptStartingBefore(2000);
			HtmlElement battery = page.getFirstByXPath("//div[@class='battery-row']");
			assertTrue(battery.asNormalizedText(), battery.asNormalizedText().endsWith(" V 80%"));
		} finally {
			System.setProperty("device_info.battery_voltage_displayed", "1");
		}
	}

	@Test
	public void thePollReloadsThePanels() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			// The updates go straight to the database after the page loaded; the subquery turns
			// the device_sensors id into its sensors id, since lastDataPoint lives on sensors.
			rows.update("update sensors set lastDataPoint = 23.5 where id = (select sensorId from device_sensors where id = ?)",
					device.temperatureId);
			rows.update("update devices set currentMemory = 65 where id = ?", device.deviceId);
			browser.waitForBackgroundJavaScriptStartingBefore(2000);
			// Calling the poll's function directly reloads the panels now instead of waiting for
			// its timer, so the page text then shows 23.5 and 65%.
			page.executeJavaScript("deviceDetailsPoll.cfg.fn();");
			browser.waitForBackgroundJavaScriptStartingBefore(10000);
			assertContains(page.asNormalizedText(), "23.5", "65%");
		}
	}

	@Test
	public void theTabsPickWhereTheLogLinksLead() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			// With no tab picked the link reads "All Exports"; after the files tab is clicked it
			// must read "All Files" and lead to the user's data files.
			assertEquals("All Exports", page.getHtmlElementById("latestDataForm:allDataLink").asNormalizedText());
			browser.waitForBackgroundJavaScriptStartingBefore(2000);
			HtmlElement filesTab = page.getFirstByXPath("//li/a[@href='#latestDataForm:latestDataTabs:dataFilesTab']");
			filesTab.click();
			browser.waitForBackgroundJavaScriptStartingBefore(10000);
			HtmlElement link = page.getHtmlElementById("latestDataForm:allDataLink");
			assertEquals("All Files", link.asNormalizedText());
			assertTrue(link.<HtmlPage>click().getUrl().getPath().endsWith("/users/" + device.userId + "/data/files"));

			// The page is loaded again so the activity tab is picked from the page's first state
			// rather than after the files tab.
			page = browser.getPage(app.url(device.path()));
			browser.waitForBackgroundJavaScriptStartingBefore(2000);
			HtmlElement activityTab = page.getFirstByXPath("//li/a[@href='#activityLogForm:activityTabs:activityTab']");
			activityTab.click();
			browser.waitForBackgroundJavaScriptStartingBefore(10000);
			HtmlPage log = page.getHtmlElementById("activityLogForm:fullLogLink").click();
			assertTrue(log.getUrl().getPath().endsWith("/users/" + device.userId + "/logs/activity"));
		}
	}

	@Test
	public void aSensorWhoseAlarmsAreAllInactiveSaysSo() throws Exception {
		// The alarm is inactive and its only condition, on the temperature device sensor, is
		// inactive too, so the row's icon title must say all its alarms are inactive.
		int alarm = rows.insert("alarms", "deploymentId, tripped, isActive, writtenToDevice, toBeDeleted", device.deploymentId,
				false, false, true, false);
		rows.insert("alarm_conditions", "alarmId, deviceSensorId, conditionTypeId, isActive", alarm, device.temperatureId,
				rows.insert("alarm_condition_types", "sensorLevel", 1), false);
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			browser.waitForBackgroundJavaScriptStartingBefore(2000);
			HtmlElement image = page.getFirstByXPath("//tr[contains(., 'Temperature')]/td/a/img");
			assertEquals("All alarm(s) for this sensor are inactive", image.getAttribute("title"));
		}
	}

	@Test
	public void aFileNameIsShownAsItIsAndAVersionWithItsLetterIsRead() throws Exception {
		// The angle brackets in the file name must reach the page text as written; a firmware
		// version with a leading letter and a cellular module with a null firmware version must
		// still leave the header and ICCID shown.
		rows.insert("data_files", "deploymentId, dataFileName, fileType, isDownloaded, endedAt", device.deploymentId,
				"tank<3>.csv", "csv", 0, new java.sql.Timestamp(System.currentTimeMillis()));
		rows.update("update devices set firmwareVersion = 'v1.10' where id = ?", device.deviceId);
		rows.update("update device_modules set firmwareVersion = null where deviceId = ? and serialNumber = 'C1'", device.deviceId);
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			assertContains(page.asNormalizedText(), "tank<3>.csv", "RX3000 - GSM3G", "8901260000000000001");
		}
	}

	@Test
	public void theSensorsActionOfALoggerWithOnlyARelayModuleOpensTheDialog() throws Exception {
		// With the smart-sensor module inactive, the cellular and relay modules are the only
		// active ones.
		rows.update("update device_modules set isActive = 0 where id = ?", device.sensorModuleId);
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			List<String> errors = WebAppServer.ajaxErrors(browser);
			browser.waitForBackgroundJavaScriptStartingBefore(2000);
			page.getHtmlElementById("deviceHeader:sensor").click();
			browser.waitForBackgroundJavaScriptStartingBefore(5000);
			// Comparing with "[]" rather than testing for empty puts any collected ajax errors in
			// the failure message.
			assertEquals("[]", errors.toString());
		}
	}

	@Test
	public void aPlanNearItsEndShowsTheWarningBanners() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			// Both banners follow from the fixture: the notification rules for 80 % of the bytes
			// and -30 were sent, and the contract ends in 10 days.
			HtmlElement banner = browser.<HtmlPage>getPage(app.url(device.path())).getHtmlElementById("deviceHeader:warningBanner");
			assertContains(banner.asNormalizedText(), "This device is nearing its monthly data allotment.",
					"This device is nearing the expiration of its HOBOlink plan.");
			// The renewal link must carry the device's serial number as its query.
			assertTrue(banner.asXml().contains("http://localhost:8080/plan_renewal?serial=" + device.serialNumber));
		}
	}

	@Test
	public void anUnknownDeploymentIsForbidden() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			// A deployment id not in the table for a signed-in user, and a hash that matches none
			// for a visitor, both give 403.
			assertEquals(403, browser.getPage(app.url("/users/" + device.userId + "/devices/999999999"))
					.getWebResponse().getStatusCode());
		}
		try (WebClient visitor = WebAppServer.browser(null)) {
			assertEquals(403, visitor.getPage(app.url("/public/no-such-hash")).getWebResponse().getStatusCode());
		}
	}

	@Test
	public void thePublicPageNeedsNoSignInAndLeadsToNoConfiguration() throws Exception {
		try (WebClient browser = WebAppServer.browser(null)) {
			HtmlPage page = browser.getPage(app.url("/public/" + device.publicHash));
			assertEquals(200, page.getWebResponse().getStatusCode());
			assertContains(page.asNormalizedText(), "North Field", "21.5", device.serialNumber, "Smart Sensors", "Pump");
			// The public page has no general configuration action in its header.
			assertEquals(null, page.getElementById("deviceHeader:general"));
			// neither the latest conditions' names nor their module icons are links to the configuration
			browser.waitForBackgroundJavaScriptStartingBefore(2000);
			// Any anchor with an onclick in the latest conditions form would open configuration,
			// so none may exist.
			assertEquals(0, page.getByXPath("//form[@id='latestConditionsForm']//a[@onclick]").size());
		}
	}

	@Test
	public void reorderedSensorsKeepTheirOrder() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			// The fixture gave temperature sequenceNumber 10000 and humidity 10001, so temperature
			// shows first.
			assertOrder(page, "21.5", "55.2");
			// the drop of jQuery UI sortable: the humidity row dragged above the temperature row
			page.executeJavaScript("var body = $('#sensors_" + device.sensorModuleId + "');"
					+ "body.children('tr').eq(1).insertBefore(body.children('tr').eq(0)); body.trigger('sortupdate');");
			// The sort may replace the page, so the order is read from the current window, then
			// once more from a fresh load to prove it was stored.
			browser.waitForBackgroundJavaScriptStartingBefore(10000);
			assertOrder((HtmlPage) browser.getCurrentWindow().getEnclosedPage(), "55.2", "21.5");

			assertOrder(browser.getPage(app.url(device.path())), "55.2", "21.5");
		}
		// After the drag the humidity sensor takes the first sequenceNumber, 10000, that
		// temperature held before.
		assertEquals(10000, rows.queryInt("select sequenceNumber from device_sensors where id = ?", device.humidityId));
	}

	@Test
	public void anAdminEditsThePlanAndTheBytesTransferred() throws Exception {
		try (WebClient browser = WebAppServer.browser("admin")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			// Plan and bytes can be set only after the admin edit action puts the form into edit
			// mode.
			page = click(browser, page, "deviceInformationForm:adminEdit");
			HtmlSelect plan = page.getHtmlElementById("deviceInformationForm:planInput");
			plan.setSelectedAttribute(plan.getOptionByValue("P-200"), true);
			HtmlTextInput bytes = page.getHtmlElementById("deviceInformationForm:bytesInput");
			bytes.setText("2048");
			page = click(browser, page, "deviceInformationForm:saveComms");
			assertContains(page.asNormalizedText(), "Device communications configuration successfully saved.");
			page = click(browser, page, "deviceInformationForm:adminDone");
			assertContains(page.getHtmlElementById("deviceInformationForm:information").asNormalizedText(), "P-200", "2048");
		}
		// The database check proves the save stored the new plan and bytes, not just the shown
		// form.
		assertEquals(2048, rows.queryInt("select bytesTransferred from devices where id = ?", device.deviceId));
		assertEquals(1, rows.queryInt("select count(*) from devices d join comm_plans p on p.id = d.commPlanId "
				+ "where d.id = ? and p.planNum = 'P-200'", device.deviceId));
	}

	@Test
	public void anAdminChangesTheCommModuleOfALoggerWhoseModuleWasReplaced() throws Exception {
		// The original cellular module C1 is deactivated and a replacement C2 with the same
		// moduleId 1 is active in its place.
		rows.update("update device_modules set isActive = 0 where deviceId = ? and serialNumber = 'C1'", device.deviceId);
		int replacement = rows.insert("device_modules", "deviceId, moduleId, serialNumber, slotNumber, uid, isActive, notifyDeviceOfChange, "
				+ "userWantsToUpgrade, signalStrength, firmwareVersion, hardwareVersion", device.deviceId, 1, "C2", 0, 0, true, 0, 0, 3,
				"1.10", "1");
		try (WebClient browser = WebAppServer.browser("admin")) {
			HtmlPage page = click(browser, browser.getPage(app.url(device.path())), "deviceInformationForm:adminEdit");
			HtmlSelect module = page.getHtmlElementById("deviceInformationForm:commModule");
			// Option "2" is a moduleId; after the save the active replacement has moduleId 2 while
			// the inactive C1 keeps 1, so only the active module changes.
			module.setSelectedAttribute(module.getOptionByValue("2"), true);
			page = click(browser, page, "deviceInformationForm:saveDevice");
			assertContains(page.asNormalizedText(), "Device information successfully saved.");
		}
		assertEquals(2, rows.queryInt("select moduleId from device_modules where id = ?", replacement));
		assertEquals(1, rows.queryInt("select moduleId from device_modules where deviceId = ? and serialNumber = 'C1'", device.deviceId));
	}

	@Test
	public void aRequestedFirmwareUpgradeIsPendingInTheHeader() throws Exception {
		// The fixture's firmware row 1.20 is marked latest for moduleId 1 and hardware 1, which
		// raises the upgrade notice; before the request nothing is pending.
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url(device.path()));
			assertContains(page.asNormalizedText(), "A firmware upgrade is available.");
			assertFalse(page.asNormalizedText().contains("Changes pending"));
			page = click(browser, page, "deviceInformationForm:upgradeLink");
			page = click(browser, page, "deviceInformationForm:showDetails");
			assertContains(page.asNormalizedText(), "Firmware upgrade will occur on the next connection.", "Firmware 1.20 (hardware 1)");
			page = click(browser, page, "deviceInformationForm:confirmPeripheralUpgrade");
			assertContains(page.asNormalizedText(), "Firmware upgrade pending.", "Changes pending");
		}
		// Confirming the upgrade sets the device's userWantsToUpgrade from the fixture's 0 to 1.
		assertEquals(1, rows.queryInt("select userWantsToUpgrade from devices where id = ?", device.deviceId));
	}

	/**
	 * A click may replace the page through ajax or navigation, so after waiting up to 10000 ms the
	 * helper returns whatever page the current window then holds.
	 */
	private static HtmlPage click(WebClient browser, HtmlPage page, String id) throws Exception {
		page.getHtmlElementById(id).click();
		browser.waitForBackgroundJavaScriptStartingBefore(10000);
		return (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
	}

	/**
	 * Each part is checked on its own so a failure names the missing part and shows the full text.
	 */
	private static void assertContains(String text, String... parts) {
		for (String part : parts) {
			assertTrue("missing \"" + part + "\" in:\n" + text, text.contains(part));
		}
	}

	/**
	 * The texts are quoted so the dot in "21.5" is literal, and DOTALL lets the gap between the
	 * two values span the line breaks between rows.
	 */
	private static void assertOrder(HtmlPage page, String first, String second) {
		String text = page.getHtmlElementById("latestConditionsForm:latestConditions").asNormalizedText();
		assertTrue(text, Pattern.compile(Pattern.quote(first) + ".*" + Pattern.quote(second), Pattern.DOTALL).matcher(text).find());
	}
}
