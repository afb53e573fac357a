/*
 * Tests of the device page's graphs panel and the single-sensor graph page, each building its own
 * deployment through GraphsFixture and reading the charts back from the page's JavaScript
 * variables. observed() seeds a temperature series with min/max/avg and a rain series about two
 * hours back and empties both cache folders, graphs() loads a page and waits until no chart's
 * loading note is visible, and data() reads one period's CSV for one device sensor. The fixtures
 * register their deletes with the TestRows that tearDown closes.
 */
package com.quanora.hobolink.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.quanora.test.TestRows;
import com.quanora.test.WebAppServer;

/**
 * The graphs panel of the cloud app's device page and the single-sensor graph page, driven as a
 * signed-in user: the charts' data comes from observation_agg in the user's units, then from the
 * cache files.
 */
public class GraphsPageTest {

	/**
	 * One hour in milliseconds, the unit observed() rounds the reading time to.
	 */
	private static final long HOUR = 3600000L;

	private TestRows rows;
	private WebAppServer app;

	@Before
	public void setUp() throws Exception {
		app = WebAppServer.cloud();
		// A fresh TestRows for each test, so every fixture's deletes are tied to the test that
		// made them.
		rows = new TestRows();
	}

	@After
	public void tearDown() throws Exception {
		rows.close();
	}

	@Test
	public void theGraphsShowDayWeekAndMonthInTheUsersUnits() throws Exception {
		GraphsFixture si = observed(true);
		GraphsFixture us = observed(false);
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = graphs(browser, "/users/" + si.userId + "/devices/" + si.deploymentId);
			for (String period : new String[] { "day", "week", "month" }) {
				// The temperature line carries the four T1 series in order, value 20, min 18, max
				// 22 and avg 20, each with two decimals and a 0 field after it; the same reading
				// is expected in all three periods.
				assertTrue(data(page, period, si.temperatureId).contains(",20.00,0,18.00,0,22.00,0,20.00,0\n"));
				assertTrue(data(page, period, si.rainId).contains(",2.5,\n"));
				assertNotNull(page.getElementById(period + "Graph" + si.temperatureId));
			}
			// The SI rain reading of 2.54 mm is shown with one decimal, 2.5, in both the data line
			// and the day rollup.
			assertEquals("Rain in Past Day: 2.5 mm", page.executeJavaScript("dayRollup" + si.rainId).getJavaScriptResult());
			assertTrue(page.getElementById("dayLegend" + si.temperatureId).asNormalizedText().contains("T1"));

			// The same browser opens the US fixture's page, whose values come from the us_value
			// column.
			page = graphs(browser, "/users/" + us.userId + "/devices/" + us.deploymentId);
			for (String period : new String[] { "day", "week", "month" }) {
				// The US readings are the Fahrenheit values written by observed(): 20 °C is 68.00,
				// 18 °C is 64.40 and 22 °C is 71.60.
				assertTrue(data(page, period, us.temperatureId).contains(",68.00,0,64.40,0,71.60,0,68.00,0\n"));
				assertTrue(data(page, period, us.rainId).contains(",0.10,\n"));
			}
			// The US rain of 0.1 in is shown with two decimals, 0.10, in the month rollup.
			assertEquals("Rain in Past Month: 0.10 in", page.executeJavaScript("monthRollup" + us.rainId).getJavaScriptResult());
		}
	}

	@Test
	public void aSecondRequestIsServedFromTheCacheFile() throws Exception {
		GraphsFixture fixture = observed(true);
		File dayFile = new File(GraphsFixture.chartCache(fixture.temperatureId), "day.txt");
		String device = "/users/" + fixture.userId + "/devices/" + fixture.deploymentId;
		try (WebClient browser = WebAppServer.browser("user")) {
			graphs(browser, device);
		}
		// The cache file may be written after the page is served, so this polls for up to 50 times
		// 100 ms, five seconds, until day.txt has content.
		for (int i = 0; i < 50 && dayFile.length() == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(dayFile.length() > 0);

		// The fixture's deployment was last updated an hour ago, before the cache file was
		// written, so the cache stays valid and this new 35/95 reading must not reach the chart.
		fixture.observe("T1", HOUR, 35, 95);
		try (WebClient browser = WebAppServer.browser("user")) {
			String day = data(graphs(browser, device), "day", fixture.temperatureId);
			assertTrue(day.contains(",20.00,0,18.00,0,22.00,0,20.00,0\n"));
			// The absence of 35.00 is what shows the second page came from day.txt and not from
			// observation_agg.
			assertFalse(day.contains("35.00"));
		}
	}

	@Test
	public void theGraphPageShowsOnlyItsSensorAndTheWayBack() throws Exception {
		GraphsFixture fixture = observed(true);
		String device = "/users/" + fixture.userId + "/devices/" + fixture.deploymentId;
		try (WebClient browser = WebAppServer.browser("user")) {
			// The single-sensor page for the rain gauge holds its own week data and month chart
			// but no chart for the other sensor.
			HtmlPage page = graphs(browser, device + "/graph/" + fixture.rainId);
			assertTrue(data(page, "week", fixture.rainId).contains(",2.5,\n"));
			assertNotNull(page.getElementById("monthGraph" + fixture.rainId));
			assertNull(page.getElementById("dayGraph" + fixture.temperatureId));

			HtmlAnchor back = page.getHtmlElementById("backLink");
			// The back link leads to the device page path.
			assertTrue(back.click().getUrl().toString().endsWith(device));

			// a sensor other than the last one: its charts start the page's poll again
			page = graphs(browser, device + "/graph/" + fixture.temperatureId);
			assertEquals(Boolean.TRUE, page.executeJavaScript("deviceDetailsPoll.isActive()").getJavaScriptResult());
		}
	}

	@Test
	public void aModuleWithSomeStatisticsUnsetAndASeriesNameWithQuotesStillDraw() throws Exception {
		GraphsFixture fixture = observed(true);
		// With statMin and statStdDev set to null, the temperature line below drops the min field
		// and keeps value 20, max 22 and avg 20.
		rows.update("update device_modules set statMin = null, statStdDev = null where id = (select deviceModuleId from device_sensors "
				+ "where id = ?)", fixture.temperatureId);
		// A scaled series with double quotes in its name, multiplier 1 and offset 0, whose
		// updatedAt of 40 days ago matches the sensors' startAt.
		rows.insert("scaled_series", "deviceSensorId, name, unit, multiplier, `offset`, scalingType, isActive, updatedAt", fixture.rainId,
				"Gauge \"B\"", "mm", "1", "0", 0, true, new Timestamp(System.currentTimeMillis() - 40 * 24 * HOUR));
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = graphs(browser, "/users/" + fixture.userId + "/devices/" + fixture.deploymentId);
			// Only the min field is missing from the line; the series with a null setting is
			// skipped rather than breaking the chart.
			assertTrue(data(page, "day", fixture.temperatureId).contains(",20.00,0,22.00,0,20.00,0\n"));
			assertTrue(String.valueOf(page.executeJavaScript("dayRollup" + fixture.rainId).getJavaScriptResult())
					.startsWith("Gauge &quot;B&quot; in Past Day: "));
		}
	}

	@Test
	public void aLoggerWithoutPeripheralModulesShowsItsMessage() throws Exception {
		// No withGraphs(), so the device has only its communication module and no sensors; the
		// page is opened directly because there are no charts to wait for.
		GraphsFixture fixture = new GraphsFixture(rows, true, "Awaiting first call");
		try (WebClient browser = WebAppServer.browser("user")) {
			HtmlPage page = browser.getPage(app.url("/users/" + fixture.userId + "/devices/" + fixture.deploymentId));
			assertEquals("Graphs will be available after this device is read out.",
					page.getHtmlElementById("graphsForm:plotsEmptyMessage").asNormalizedText());
		}
	}

	/**
	 * A logging deployment with both sensors read about 2 hours ago: a reading with min/max/avg, and rain. The
	 * reading is at half past an hour other than midnight (UTC), so that its bucket never starts a total's period
	 * (an hour, a day), where the data line would hold the total too.
	 */
	private GraphsFixture observed(boolean si) throws Exception {
		GraphsFixture fixture = new GraphsFixture(rows, si, "logging").withGraphs();
		GraphsFixture.chartCache(fixture.temperatureId);
		GraphsFixture.chartCache(fixture.rainId);
		// Rounds two hours back down to the hour and adds half an hour: at 10:15 UTC, 08:15
		// becomes 08:00 and then 08:30.
		long readAt = (System.currentTimeMillis() - 2 * HOUR) / HOUR * HOUR + HOUR / 2;
		// Epoch milliseconds count in UTC, so this is the UTC hour; at 02:10 the reading would
		// fall at 00:30 and is moved back to 23:30 of the previous day.
		if (readAt / HOUR % 24 == 0) {
			readAt -= HOUR;
		}
		long ago = System.currentTimeMillis() - readAt;
		// T1 is the plain series and the m, x and A suffixes carry its min, max and avg, each
		// given as SI then US value.
		fixture.observe("T1", ago, 20, 68);
		fixture.observe("T1m", ago, 18, 64.4);
		fixture.observe("T1x", ago, 22, 71.6);
		fixture.observe("T1A", ago, 20, 68);
		// Rain of 2.54 mm in SI and 0.1 in in US.
		fixture.observe("R1", ago, 2.54, 0.1);
		return fixture;
	}

	/** Opens a page and waits until every chart is drawn, its "Loading..." note hidden (the poll goes on running). */
	private HtmlPage graphs(WebClient browser, String path) throws Exception {
		HtmlPage page = browser.getPage(app.url(path));
		assertEquals(200, page.getWebResponse().getStatusCode());
		// jQuery count of the graph-compiling- elements that are still displayed.
		String loading = "$('[id^=graph-compiling-]').filter(function() { return this.style.display != 'none'; }).length";
		// Waits for up to 100 rounds of 200 ms, about twenty seconds, and stops early once no
		// loading note is left.
		for (int i = 0; i < 100 && ((Number) page.executeJavaScript(loading).getJavaScriptResult()).intValue() > 0; i++) {
			browser.waitForBackgroundJavaScript(200);
		}
		// Fails the test if any chart is still loading after the wait.
		assertEquals(0, ((Number) page.executeJavaScript(loading).getJavaScriptResult()).intValue());
		return page;
	}

	/** The chart data the page holds for one period of a sensor, as CSV. */
	private static String data(HtmlPage page, String period, int deviceSensorId) {
		// Each chart's data sits in a global variable named by period and device sensor id, such
		// as dayGraphData followed by the id.
		return (String) page.executeJavaScript(period + "GraphData" + deviceSensorId).getJavaScriptResult();
	}
}
