/*
 * Drives the device page's configuration dialog and the mobile configuration page through HtmlUnit
 * as a signed-in user. Each test builds its own ConfigFixture, with or without modules, opens the
 * device page and selects a tree node by label. It fills the panel's fields through the helpers at
 * the end and clicks a button. It then checks the page message, reads saved rows back with count
 * or interval through the fixture's TestRows, and reloads to see the stored values again. tearDown
 * closes the browser before TestRows.
 */
package com.quanora.hobolink.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlRadioButtonInput;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.quanora.test.TestRows;
import com.quanora.test.WebAppServer;

/**
 * The configuration panels of the cloud app's device page, driven as a signed-in user: each panel
 * saves to MariaDB, flags the change for the device and shows the new values after a reload.
 */
public class ConfigPanelsTest {

	/**
	 * Tree label of the analog module node in the fixture with modules.
	 */
	private static final String MODULE = "Module 1: Analog Sensors Logging";

	private TestRows rows;
	private WebAppServer app;
	private WebClient browser;
	/**
	 * Built inside each test, since some tests need withModules and one builds two fixtures.
	 */
	private ConfigFixture f;

	@Before
	public void setUp() throws Exception {
		app = WebAppServer.cloud();
		rows = new TestRows();
		browser = WebAppServer.browser("user");
	}

	@After
	public void tearDown() throws Exception {
		browser.close();
		rows.close();
	}

	/**
	 * 5 minutes 0 seconds is saved as 300 000 ms for logging, and 30 seconds as 30 000 ms for
	 * sampling. The new description lands in two configuration rows, the device is flagged for
	 * relaunch and the dialog stays open after the save.
	 */
	@Test
	public void launchSavesDescriptionAndIntervalsAndFlagsARelaunch() throws Exception {
		f = new ConfigFixture(rows);
		HtmlPage page = select(devicePage(), "Launch");
		type(page, "description", "Field 7");
		type(page, "loggingMinutes", "5");
		type(page, "loggingSeconds", "0");
		check(page, "samplingEnable", true);
		type(page, "samplingSeconds", "30");
		page = click(page, "launchSave");
		assertTrue(page.asNormalizedText().contains("Launch configuration successfully saved."));
		assertTrue(dialogOpen(page));

		assertEquals(2, count("select count(*) from configurations where deploymentId = ? and value = 'Field 7'", f.deploymentId));
		assertEquals(300000, interval(1));
		assertEquals(30000, interval(2));
		assertEquals(1, count("select needsRelaunch from devices where id = ?", f.deviceId));

		page = select(devicePage(), "Launch");
		assertEquals("Field 7", value(page, "description"));
		assertEquals("5", value(page, "loggingMinutes"));
		assertEquals("30", value(page, "samplingSeconds"));
	}

	/**
	 * Neither error saves anything. Sampling of 2 minutes exceeds the fixture's one-minute logging
	 * interval, so the sampling amount and needsRelaunch both stay 0.
	 */
	@Test
	public void invalidLaunchValuesShowTheirMessageAndSaveNothing() throws Exception {
		f = new ConfigFixture(rows);
		HtmlPage page = select(devicePage(), "Launch");
		type(page, "description", "");
		page = click(page, "launchSave");
		assertTrue(page.asNormalizedText().contains("Launch Description is a required field."));
		assertTrue(dialogOpen(page));

		type(page, "description", "Field 7");
		check(page, "samplingEnable", true);
		type(page, "samplingMinutes", "2");
		page = click(page, "launchSave");
		assertTrue(page.asNormalizedText().contains("The Sampling Interval must be less than or equal to the Logging Interval."));

		assertEquals(0, count("select count(*) from configurations where deploymentId = ? and value = 'Field 7'", f.deploymentId));
		assertEquals(0, interval(2));
		assertEquals(0, count("select needsRelaunch from devices where id = ?", f.deviceId));
	}

	/**
	 * Even with readoutOnPowerReset null in the device row, ticking readout must save a 1.
	 */
	@Test
	public void launchSavesTheReadoutOfADeviceThatHadNone() throws Exception {
		f = new ConfigFixture(rows);
		rows.update("update devices set readoutOnPowerReset = null where id = ?", f.deviceId);
		HtmlPage page = select(devicePage(), "Launch");
		check(page, "readout", true);
		page = click(page, "launchSave");
		assertTrue(page.asNormalizedText().contains("Launch configuration successfully saved."));
		assertEquals(1, count("select readoutOnPowerReset from devices where id = ?", f.deviceId));
	}

	/**
	 * 22 × 3 600 000 and 6 × 3 600 000 are 22:00 and 06:00 in milliseconds of the day, a window
	 * that crosses midnight. The assertions expect one day-mode connection row of 30 minutes (1
	 * 800 000 ms) starting at 21 600 000, the night end. They also expect two night-mode rows of 2
	 * hours (7 200 000 ms).
	 */
	@Test
	public void readoutSavesTheNightMode() throws Exception {
		f = new ConfigFixture(rows);
		HtmlPage page = select(devicePage(), "Readout");
		type(page, "connectionMinutes", "30");
		check(page, "nightEnable", true);
		choose(page, "nightStartHour", String.valueOf(22 * 3600000));
		choose(page, "nightEndHour", String.valueOf(6 * 3600000));
		type(page, "nightHours", "2");
		page = click(page, "readoutSave");
		assertTrue(page.asNormalizedText().contains("Readout configuration successfully saved."));

		String connection = "select count(*) from deployment_intervals where deploymentId = ? and intervalTypeId = 3 and isActive = 1 ";
		assertEquals(1, count(connection + "and nightMode = 0 and amount = 1800000 and validStartTime = 21600000", f.deploymentId));
		assertEquals(2, count(connection + "and nightMode = 1 and amount = 7200000", f.deploymentId));

		page = select(devicePage(), "Readout");
		assertEquals("30", value(page, "connectionMinutes"));
		assertTrue(((HtmlCheckBoxInput) input(page, "nightEnable")).isChecked());
		assertEquals("2", value(page, "nightHours"));
	}

	/**
	 * generalNext leads to Launch and launchNext to Readout; the back buttons retrace the same
	 * path.
	 */
	@Test
	public void backAndNextMoveThroughTheTree() throws Exception {
		f = new ConfigFixture(rows);
		HtmlPage page = click(devicePage(), "generalNext");
		assertTrue(page.getHtmlElementById("configForm:launchPanel") != null);
		page = click(page, "launchNext");
		assertTrue(page.getElementById("configForm:readoutPanel") != null);
		page = click(page, "readoutBack");
		assertTrue(page.getElementById("configForm:launchPanel") != null);
		page = click(page, "launchBack");
		assertTrue(page.getElementById("configForm:generalPanel") != null);
	}

	/**
	 * 2 minutes is stored as 120 000 ms. Excitation of 1 s plus 500 ms is stored as
	 * excitationMillis 1500, with the module flagged for the device.
	 */
	@Test
	public void moduleSavesLoggingIntervalAndExcitation() throws Exception {
		f = new ConfigFixture(rows).withModules();
		HtmlPage page = select(devicePage(), MODULE);
		type(page, "loggingMinutes", "2");
		check(page, "useExcitation", true);
		radio(page, "excitationType", "0");
		type(page, "excitationSeconds", "1");
		type(page, "excitationMilliseconds", "500");
		page = click(page, "moduleSave");
		assertTrue(page.asNormalizedText().contains("Module configuration successfully saved."));

		assertEquals(1, count("select count(*) from device_module_intervals where deviceModuleId = ? and intervalTypeId = 1 "
				+ "and amount = 120000 and isActive = 1", f.analogModuleId));
		assertEquals(1, count("select count(*) from device_modules where id = ? and useExcitation = 1 and excitationMillis = 1500 "
				+ "and notifyDeviceOfChange = 1", f.analogModuleId));

		// the latest conditions' module link opens the module's panel
		page = devicePage();
		// The script name is built from the module id. It opens the panel in place, so the values
		// are read from the same page object.
		page.executeJavaScript("config" + f.analogModuleId + "AnalogModule()");
		browser.waitForBackgroundJavaScriptStartingBefore(5000);
		assertEquals("2", value(page, "loggingMinutes"));
		assertEquals("1", value(page, "excitationSeconds"));
		assertEquals("500", value(page, "excitationMilliseconds"));
	}

	/**
	 * Tracking and a 10 240-byte allowance are switched on so that the badges show estimated data
	 * usage. The field is cleared through the value attribute, which fires no events, then typed
	 * into key by key so that the page reacts and the badges change.
	 */
	@Test
	public void aModuleWithoutItsOwnIntervalEstimatesTheTypedOne() throws Exception {
		f = new ConfigFixture(rows).withModules();
		rows.update("update comm_plans set showTracking = 1, bytesAllowed = 10240 where id = (select commPlanId from devices where id = ?)",
				f.deviceId);
		HtmlPage page = select(devicePage(), "Smart Sensors Logging");
		String before = page.getHtmlElementById("configForm:badges").asNormalizedText();
		type(page, "loggingMinutes", "");
		((HtmlInput) input(page, "loggingMinutes")).type("5");
		browser.waitForBackgroundJavaScriptStartingBefore(5000);
		String after = page.getHtmlElementById("configForm:badges").asNormalizedText();
		assertTrue(after, after.contains("Estimated data usage") && !after.equals(before));
	}

	/**
	 * With real 4–20 and scaled 0–100, the channel is saved as logging the analog product with an
	 * active scaled series. Afterwards the tree names the channel after the series, "Channel 1 -
	 * Level", and shows realHigh as 20.0.
	 */
	@Test
	public void analogChannelSavesItsSensorTypeAndScaling() throws Exception {
		f = new ConfigFixture(rows).withModules();
		HtmlPage page = select(devicePage(), "Channel 1: Select Analog Sensor");
		check(page, "logging", true);
		choose(page, "analogSensorProduct", String.valueOf(f.analogProductId));
		check(page, "analogScalingActive", true);
		type(page, "scalingRealLow", "4");
		type(page, "scalingRealHigh", "20");
		type(page, "scalingScaledLow", "0");
		type(page, "scalingScaledHigh", "100");
		type(page, "scalingUnit", "%");
		type(page, "scalingName", "Level");
		page = click(page, "sensorSave");
		assertTrue(page.asNormalizedText().contains("Sensor configuration successfully saved."));

		String channel = "from device_sensors ds join sensors s on s.id = ds.sensorId where ds.deviceModuleId = ? and ds.isActive = 1 "
				+ "and ds.isLogging = 1 and ds.notifyDeviceOfChange = 1 and s.productId = ?";
		assertEquals(1, count("select count(*) " + channel, f.analogModuleId, f.analogProductId));
		assertEquals(1, count("select count(*) from scaled_series where deviceSensorId = (select ds.id " + channel + ") and isActive = 1 "
				+ "and realLow = 4 and realHigh = 20 and scaledHigh = 100 and unit = '%' and name = 'Level'", f.analogModuleId, f.analogProductId));

		page = select(devicePage(), "Channel 1 - Level");
		assertEquals(String.valueOf(f.analogProductId), ((HtmlSelect) input(page, "analogSensorProduct")).getSelectedOptions().get(0).getValueAttribute());
		assertEquals("20.0", value(page, "scalingRealHigh"));
	}

	/**
	 * The label becomes the tree label, so the reload selects the node "Air 2".
	 */
	@Test
	public void smartSensorSavesItsLabelAndGraphTotals() throws Exception {
		f = new ConfigFixture(rows).withModules();
		HtmlPage page = select(devicePage(), "Air");
		type(page, "label", "Air 2");
		check(page, "enableGraphTotals", true);
		page = click(page, "sensorSave");
		assertTrue(page.asNormalizedText().contains("Sensor configuration successfully saved."));

		assertEquals(1, count("select count(*) from device_sensors where id = ? and sensorNotes = 'Air 2' and enableGraphTotals = 1 "
				+ "and notifyDeviceOfChange = 1", f.smartSensorId));

		page = select(devicePage(), "Air 2");
		assertEquals("Air 2", value(page, "label"));
		assertTrue(((HtmlCheckBoxInput) input(page, "enableGraphTotals")).isChecked());
	}

	/**
	 * Both the label and the default state are saved with notifyDeviceOfChange 1, replacing the
	 * fixture's Pump and OPEN.
	 */
	@Test
	public void relaySavesItsLabelAndDefaultState() throws Exception {
		f = new ConfigFixture(rows).withModules();
		HtmlPage page = select(devicePage(), "Relay 1");
		type(page, "label", "Valve");
		choose(page, "defaultRelayState", "CLOSED");
		page = click(page, "relaySave");
		assertTrue(page.asNormalizedText().contains("Relay configuration successfully saved."));

		assertEquals(1, count("select count(*) from device_relays where id = ? and label = 'Valve' and defaultRelayState = 'CLOSED' "
				+ "and notifyDeviceOfChange = 1", f.relayId));

		page = select(devicePage(), "Relay 1");
		assertEquals("Valve", value(page, "label"));
		assertEquals("CLOSED", ((HtmlSelect) input(page, "defaultRelayState")).getSelectedOptions().get(0).getValueAttribute());
	}

	/**
	 * Stop sets statusTypeId 2 and flags the device. Start sets it back to 1, after which the
	 * panel offers the stop button again.
	 */
	@Test
	public void stopAndStartLogging() throws Exception {
		f = new ConfigFixture(rows).withModules();
		HtmlPage page = click(select(devicePage(), "Start/Stop"), "stop");
		assertTrue(page.asNormalizedText().contains("Logging will be stopped the next time Greenhouse connects."));
		assertEquals(2, count("select statusTypeId from devices where id = ? and notifyDeviceOfChange = 1", f.deviceId));

		page = click(select(devicePage(), "Start/Stop"), "start");
		assertTrue(page.asNormalizedText().contains("Logging will be started the next time Greenhouse connects."));
		assertEquals(1, count("select statusTypeId from devices where id = ?", f.deviceId));
		assertTrue(input(select(devicePage(), "Start/Stop"), "stop") != null);
	}

	/**
	 * Before the click the page has no visible:true. After the header action, the next load of the
	 * page opens the dialog and the load after that does not.
	 */
	@Test
	public void aHeaderActionOpensItsPanelInTheDialogWhichAReloadReopensOnce() throws Exception {
		f = new ConfigFixture(rows);
		HtmlPage page = devicePage();
		assertFalse(page.asXml().contains("visible:true"));
		page.getHtmlElementById("deviceHeader:launch").click();
		browser.waitForBackgroundJavaScriptStartingBefore(5000);
		page = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
		assertTrue(input(page, "description") != null);
		assertTrue(devicePage().asXml().contains("visible:true"));
		assertFalse(devicePage().asXml().contains("visible:true"));
	}

	/**
	 * Each pass reloads the page and checks that the dialog is hidden. It then clicks the
	 * configure icon in that module's panel title and expects the dialog shown with only that
	 * module's panel, titled with the module name.
	 */
	@Test
	public void aModulesIconOpensTheDialogOnItsPanel() throws Exception {
		f = new ConfigFixture(rows).withModules();
		// with the style sheets, so that the dialog is hidden until it is shown
		browser.getOptions().setCssEnabled(true);
		for (String module : new String[] { "Smart Sensors", "Module 1: Analog Sensors", "Module 2: Relays" }) {
			HtmlPage page = devicePage();
			browser.waitForBackgroundJavaScriptStartingBefore(2000);
			assertFalse(page.getHtmlElementById("configDialog").isDisplayed());
			HtmlElement icon = page.getFirstByXPath("//span[@class='ui-panel-title'][normalize-space(.)='" + module
					+ "']//a[img[@title='Configure this module']]");
			icon.click();
			browser.waitForBackgroundJavaScriptStartingBefore(5000);
			assertTrue(module, page.getHtmlElementById("configDialog").isDisplayed());
			assertEquals(module, panelTitles(page));
		}
	}

	/**
	 * With modules, the launch header action is absent. Leaf appears on the page, but only Air
	 * gets a link in the latest conditions form.
	 */
	@Test
	public void theDialogOffersOnlyThePanelsOfTheTree() throws Exception {
		f = new ConfigFixture(rows).withModules();
		HtmlPage page = devicePage();
		assertNull(page.getElementById("deviceHeader:launch"));
		assertTrue(page.asNormalizedText().contains("Leaf"));
		assertNotNull(page.getFirstByXPath("//form[@id='latestConditionsForm']//a[contains(., 'Air')]"));
		assertNull(page.getFirstByXPath("//form[@id='latestConditionsForm']//a[contains(., 'Leaf')]"));
	}

	/**
	 * The desktop browser is refused with 403. The mobile User-Agent gets the page with its
	 * general panel and a link back to the device, and deployment id 999999 gets 403.
	 */
	@Test
	public void theConfigPageIsForMobileUsers() throws Exception {
		f = new ConfigFixture(rows);
		String config = app.url("/users/" + f.userId + "/devices/" + f.deploymentId + "/config");
		assertEquals(403, browser.getPage(config).getWebResponse().getStatusCode());
		try (WebClient mobile = WebAppServer.browser("user")) {
			mobile.addRequestHeader("User-Agent", "Mozilla/5.0 (iPhone) Mobile");
			HtmlPage page = mobile.getPage(config);
			assertEquals(200, page.getWebResponse().getStatusCode());
			assertTrue(page.getElementById("configForm:generalPanel") != null);
			assertTrue(page.getHtmlElementById("backToDevice").getAttribute("href").endsWith("/devices/" + f.deploymentId));
			assertEquals(403, mobile.getPage(app.url("/users/" + f.userId + "/devices/999999/config")).getWebResponse().getStatusCode());
		}
	}

	/**
	 * Two fixtures share one TestRows. The plain fixture's mobile page offers Launch, while the
	 * fixture with modules shows the general panel but no launch panel.
	 */
	@Test
	public void anotherLoggersConfigPageShowsOnlyItsOwnPanel() throws Exception {
		ConfigFixture plain = new ConfigFixture(rows);
		f = new ConfigFixture(rows).withModules();
		browser.addRequestHeader("User-Agent", "Mozilla/5.0 (iPhone) Mobile");
		HtmlPage page = select(browser.getPage(app.url("/users/" + plain.userId + "/devices/" + plain.deploymentId + "/config")), "Launch");
		assertNotNull(page.getElementById("configForm:launchPanel"));
		page = browser.getPage(app.url("/users/" + f.userId + "/devices/" + f.deploymentId + "/config"));
		assertNotNull(page.getElementById("configForm:generalPanel"));
		assertNull(page.getElementById("configForm:launchPanel"));
	}

	/**
	 * Next on Start/Stop, the last panel, keeps Start/Stop shown and raises no highlighted
	 * message.
	 */
	@Test
	public void nextOnTheLastPanelOfTheMobilePageStaysThere() throws Exception {
		f = new ConfigFixture(rows).withModules();
		browser.addRequestHeader("User-Agent", "Mozilla/5.0 (iPhone) Mobile");
		HtmlPage page = select(browser.getPage(app.url("/users/" + f.userId + "/devices/" + f.deploymentId + "/config")), "Start/Stop");
		page = click(page, "loggingNext");
		assertEquals("Start/Stop", panelTitles(page));
		assertNull(page.getFirstByXPath("//*[contains(@class,'ui-state-highlight')]"));
	}

	/** Whether the configuration dialog shows when the page opens. */
	private static boolean dialogOpen(HtmlPage page) {
		// Reads the raw response rather than the DOM, so it sees the dialog setting the server
		// sent before any script runs.
		return page.getWebResponse().getContentAsString().contains("visible:true");
	}

	/** The titles of the panels the configuration form shows. */
	private static String panelTitles(HtmlPage page) {
		// The titles are joined without separators, so a single panel yields exactly its title for
		// assertEquals.
		StringBuilder titles = new StringBuilder();
		for (Object title : page.getByXPath("//form[@id='configForm']//h3")) {
			titles.append(((HtmlElement) title).asNormalizedText());
		}
		return titles.toString();
	}

	private HtmlPage devicePage() throws Exception {
		return browser.getPage(app.url("/users/" + f.userId + "/devices/" + f.deploymentId));
	}

	/** Clicks the tree node of that label. */
	private HtmlPage select(HtmlPage page, String label) throws Exception {
		// Waits for scripts still running from the load before looking up the node, and again
		// after the click. It returns the window's current page, because the update may have
		// replaced the page passed in.
		browser.waitForBackgroundJavaScriptStartingBefore(2000);
		HtmlElement node = page.getFirstByXPath("//span[contains(@class,'ui-treenode-label')][normalize-space(.)='" + label + "']");
		node.click();
		browser.waitForBackgroundJavaScriptStartingBefore(5000);
		return (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
	}

	/** The element of the configuration form whose id ends with the given one. */
	private static HtmlElement input(HtmlPage page, String id) {
		// XPath 1.0 has no ends-with, so the tail of the id is cut out with substring. For "label"
		// (length 5), substring from string-length − 5 gives the last six characters, which must
		// equal ":label". The colon forces a whole final segment, so "Minutes" does not match an
		// id ending in ":loggingMinutes". The first match in document order is returned.
		return page.getFirstByXPath("//*[starts-with(@id,'configForm:') and substring(@id, string-length(@id) - "
				+ id.length() + ") = ':" + id + "']");
	}

	private static String value(HtmlPage page, String id) {
		return ((HtmlInput) input(page, id)).getValueAttribute();
	}

	/**
	 * setValueAttribute changes the value without firing key or change events, unlike
	 * HtmlInput.type.
	 */
	private static void type(HtmlPage page, String id, String text) {
		((HtmlInput) input(page, id)).setValueAttribute(text);
	}

	/**
	 * Clicks only when the box differs from the wanted state, so repeated calls keep that state.
	 * It then waits for whatever the click starts.
	 */
	private void check(HtmlPage page, String id, boolean checked) throws Exception {
		HtmlCheckBoxInput box = (HtmlCheckBoxInput) input(page, id);
		if (box.isChecked() != checked) {
			box.click();
		}
		browser.waitForBackgroundJavaScriptStartingBefore(5000);
	}

	/**
	 * Selects the option whose value attribute matches, then waits for whatever the change starts.
	 */
	private void choose(HtmlPage page, String id, String value) throws Exception {
		((HtmlSelect) input(page, id)).setSelectedAttribute(value, true);
		browser.waitForBackgroundJavaScriptStartingBefore(5000);
	}

	private void radio(HtmlPage page, String id, String value) throws Exception {
		// A radio button is found by a name containing ":" plus the id, and by the option's value.
		HtmlRadioButtonInput radio = page.getFirstByXPath("//input[@type='radio'][contains(@name,':" + id + "')][@value='" + value + "']");
		radio.click();
		browser.waitForBackgroundJavaScriptStartingBefore(5000);
	}

	/**
	 * Returns the window's current page, which may be a new one after the click.
	 */
	private HtmlPage click(HtmlPage page, String id) throws Exception {
		input(page, id).click();
		browser.waitForBackgroundJavaScriptStartingBefore(5000);
		return (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
	}

	private int count(String sql, Object... params) throws Exception {
		return f.query(sql, params);
	}

	/**
	 * Reads the amount, in milliseconds, of the deployment's interval of that type through count.
	 */
	private int interval(int type) throws Exception {
		return count("select amount from deployment_intervals where deploymentId = ? and intervalTypeId = ?", f.deploymentId, type);
	}
}
