package com.quanora.hobolocal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.quanora.devicecomm.DeviceComm;
import com.quanora.devicecomm.LoggerDescription;
import com.quanora.devicecomm.task.entityloader.EntityLoaderTask;
import com.quanora.test.WebAppServer;

/**
 * Fixture of the local app's page tests: the simulated loggers (a temporary copy of
 * stubs/devices, named by devicecomm.devices.dir before the app starts), and a browser driving
 * the pages the device page's header links to.
 */
final class LocalLoggers {

	private static final ObjectMapper JSON = new ObjectMapper();

	final Path dir;
	final WebAppServer app;
	final WebClient browser = WebAppServer.browser(null);

	LocalLoggers() throws Exception {
		dir = Files.createTempDirectory("devices");
		try (Stream<Path> files = Files.list(Paths.get("stubs/devices"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, dir.resolve(file.getFileName()));
			}
		}
		System.setProperty(LoggerDescription.DEVICES_DIR_PROPERTY, dir.toString());
		app = WebAppServer.local();
	}

	/** A logger's description file as the simulated logger holds it now. */
	JsonNode description(String serial) throws IOException {
		return JSON.readTree(dir.resolve(serial + ".json").toFile());
	}

	/** Adds a described logger: a copy of another one under a new serial number, then changed. */
	ObjectNode copy(String serial, String newSerial) throws IOException {
		ObjectNode logger = (ObjectNode) description(serial);
		logger.put("serialNumber", newSerial);
		return logger;
	}

	void write(String serial, JsonNode logger) throws IOException {
		JSON.writeValue(dir.resolve(serial + ".json").toFile(), logger);
	}

	/**
	 * Loads the logger as the device page does before its header links lead to the other pages
	 * (the logger's cache is kept for the life of the program).
	 */
	void load(String serial) {
		DeviceComm comm = new DeviceComm();
		new EntityLoaderTask(comm.getDeviceContext(serial)).loadAll();
		comm.close();
	}

	/** Opens a page for a logger, as the device page's header links do. */
	HtmlPage open(String page, String serial) throws IOException {
		return browser.getPage(app.url(page + "?deviceSn=" + serial));
	}

	static void type(HtmlPage page, String id, String text) {
		((HtmlInput) page.getHtmlElementById(id)).setValueAttribute(text);
	}

	static String value(HtmlPage page, String id) {
		return ((HtmlInput) page.getHtmlElementById(id)).getValueAttribute();
	}

	/** Clicks an element and waits for the page's AJAX to finish. */
	HtmlPage click(HtmlPage page, String id) throws IOException {
		HtmlElement element = page.getHtmlElementById(id);
		element.click();
		browser.waitForBackgroundJavaScriptStartingBefore(1000);
		return (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
	}

	/** Waits (at most ten seconds) until the page, which AJAX may change, shows something. */
	HtmlPage waitFor(Predicate<HtmlPage> shown) {
		for (int i = 0; i < 40; i++) {
			HtmlPage page = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
			if (shown.test(page)) {
				return page;
			}
			browser.waitForBackgroundJavaScript(250);
		}
		throw new AssertionError("Not shown after ten seconds");
	}

	/** The messages the page shows. */
	static String messages(HtmlPage page, String formId) {
		return page.getHtmlElementById(formId + ":messages").asNormalizedText();
	}
}
