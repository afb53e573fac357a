/*
 * Drives the devices area of the web app through HtmlUnit as a signed-in user against a running
 * server. setUp inserts a user with two deployments, each with one widget, and registers cleanup
 * of the user's preferences; tearDown closes TestRows. The tests load pages under
 * /users/{id}/devices, click tabs, main menu links and summary boxes. They check URLs, the
 * selected tab, page text, HTTP status codes and the stored view preference.
 */
package com.quanora.hobolink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.quanora.test.TestRows;
import com.quanora.test.WebAppServer;

/**
 * The cloud app's main tabs and devices list/summary page, driven as a signed-in user.
 */
public class DevicesPageTest {

	private TestRows rows;
	private WebAppServer app;
	private int userId;
	private int deployment;

	@Before
	public void setUp() throws Exception {
		app = WebAppServer.cloud();
		rows = new TestRows();
		// insert returns the new row's id, which serves as the user in every URL below.
		userId = rows.insert("users", "id", (Object) null);
		deployment = rows.insert("deployments", "description, userId", "Greenhouse 4", userId);
		int other = rows.insert("deployments", "description, userId", "Barn", userId);
		// Each deployment gets its own widget, and the summary tests expect to see both Greenhouse
		// 4 and Barn.
		rows.insert("widgets", "userId, deploymentId, widgetTypeId, topPosition, leftPosition", userId, deployment, 1, 20, 30);
		rows.insert("widgets", "userId, deploymentId, widgetTypeId, topPosition, leftPosition", userId, other, 2, 20, 300);
		// The summary switch stores the user's view choice in user_preferences, so those rows are
		// deleted when rows is closed.
		rows.deleteOnClose("delete from user_preferences where userId = ?", userId);
	}

	@After
	public void tearDown() throws Exception {
		rows.close();
	}

	private String devices(String ending) {
		return app.url("/users/" + userId + "/devices" + ending);
	}

	/**
	 * The stored choice is read only after the first browser is closed, and the assertion expects
	 * choice id 2. A fresh session opening the bare /devices URL must then land on My Summary.
	 */
	@Test
	public void switchingToSummaryShowsWidgetsAndIsTheNextSessionsView() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage list = browser.getPage(devices("/list"));
			assertEquals(200, list.getWebResponse().getStatusCode());
			assertEquals("Devices", activeTab(list));

			HtmlPage summary = clickTab(browser, list, "summaryTab");
			assertTrue(summary.getUrl().toString(), summary.getUrl().getPath().endsWith("/devices/summary"));
			assertEquals("My Summary", activeTab(summary));
			assertTrue(summary.asNormalizedText().contains("Greenhouse 4"));
		}
		assertEquals(2, rows.queryInt("select preferenceChoiceId from user_preferences where userId = ?", userId));

		try (WebClient newSession = WebAppServer.browser("user")) {
			HtmlPage page = newSession.getPage(devices(""));
			assertEquals("My Summary", activeTab(page));
			assertTrue(page.asNormalizedText().contains("Greenhouse 4"));
		}
	}

	/**
	 * Edit appends /edit to the URL and swaps in the Done link and the edit-mode content class.
	 * Done returns to /summary with the Edit link shown again.
	 */
	@Test
	public void editAndDoneSwitchTheSummaryMode() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage summary = browser.getPage(devices("/summary"));
			HtmlPage edit = summary.getHtmlElementById("devicesForm:devicesTabs:editLink").click();
			assertTrue(edit.getUrl().getPath().endsWith("/summary/edit"));
			assertNotNull(edit.getElementById("devicesForm:devicesTabs:doneLink"));
			assertTrue(edit.getBody().asXml().contains("devices-summary-content-edit"));

			HtmlPage done = edit.getHtmlElementById("devicesForm:devicesTabs:doneLink").click();
			assertTrue(done.getUrl().getPath().endsWith("/summary"));
			assertNotNull(done.getElementById("devicesForm:devicesTabs:editLink"));
		}
	}

	/**
	 * The summary box is a link whose text is the deployment description and whose target is
	 * /users/{id}/devices/{deployment}.
	 */
	@Test
	public void aSummaryBoxLeadsToItsDevicePage() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage summary = browser.getPage(devices("/summary"));
			assertEquals(200, summary.getWebResponse().getStatusCode());
			assertTrue(summary.asNormalizedText().contains("Barn"));
			HtmlElement box = summary.getFirstByXPath("//a[.='Greenhouse 4']");
			HtmlPage device = box.click();
			assertEquals("/users/" + userId + "/devices/" + deployment, device.getUrl().getPath());
		}
	}

	@Test
	public void mainTabsLeadToTheirPages() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(devices("/list"));
			page = clickMain(page, "Data");
			assertTrue(page.getUrl().getPath().endsWith("/data/files"));
			page = clickMain(page, "Settings");
			assertTrue(page.getUrl().getPath().endsWith("/settings/account_info"));
			page = clickMain(page, "Support");
			assertTrue(page.getUrl().getPath().endsWith("/support/help"));
			page = clickMain(page, "Devices");
			assertTrue(page.getUrl().getPath().endsWith("/users/" + userId + "/devices"));
		}
	}

	/**
	 * A mobile User-Agent asking for the data files page is answered with 403.
	 */
	@Test
	public void mobileRequestsForTheDataPagesAreRefused() throws Exception {
		try (WebClient browser = WebAppServer.browser("user")) {
			browser.addRequestHeader("User-Agent", "Mozilla/5.0 (iPhone) Mobile");
			Page page = browser.getPage(app.url("/users/" + userId + "/data/files"));
			assertEquals(403, page.getWebResponse().getStatusCode());
		}
	}

	/**
	 * browser(null) opens a client that is not signed in, and it gets 401.
	 */
	@Test
	public void theDevicesPagesNeedSignIn() throws Exception {
		try (WebClient browser = WebAppServer.browser(null)) {
			assertEquals(401, browser.getPage(devices("/list")).getWebResponse().getStatusCode());
		}
	}

	/**
	 * Clicks the tab header whose anchor points at the tab's id and waits up to 5 s for the switch
	 * to finish. It returns the window's current page, since the click may have replaced the page
	 * passed in.
	 */
	private static HtmlPage clickTab(WebClient browser, HtmlPage page, String tabId) throws Exception {
		HtmlElement header = page.getFirstByXPath("//li[@data-index and a[@href='#devicesForm:devicesTabs:" + tabId + "']]/a");
		header.click();
		browser.waitForBackgroundJavaScript(5000);
		return (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
	}

	/**
	 * Finds the main navigation link whose span text is exactly the title; click returns the page
	 * it leads to.
	 */
	private static HtmlPage clickMain(HtmlPage page, String title) throws Exception {
		HtmlElement item = page.getFirstByXPath("//div[@id='mainNav:mainTabs']//a[span='" + title + "']");
		return item.click();
	}

	/**
	 * The selected tab is the first li with the ui-tabs-selected class, and its text is the tab
	 * label.
	 */
	private static String activeTab(HtmlPage page) {
		HtmlElement active = page.getFirstByXPath("//li[contains(@class,'ui-tabs-selected')]");
		return active.asNormalizedText();
	}
}
