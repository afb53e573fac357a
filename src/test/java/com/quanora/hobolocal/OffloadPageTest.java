/*
 * Tests of the offload page against simulated loggers. offload() picks a memory scope, starts the
 * offload, waits for the pathname field, saves into a file in the temporary device folder and
 * returns the file's text, which is compared with the records in the logger's description file.
 * Each logger is loaded first as the device page would do, and a slowed copy of one logger lets a
 * stop click land while blocks are still being read.
 */
package com.quanora.hobolocal;

import static com.quanora.hobolocal.LocalLoggers.messages;
import static com.quanora.hobolocal.LocalLoggers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlRadioButtonInput;

/**
 * The local app's offload page: copies a simulated logger's memory to a file, or stops when
 * cancelled.
 */
public class OffloadPageTest {

	private static LocalLoggers loggers;

	@BeforeClass
	public static void start() throws Exception {
		loggers = new LocalLoggers();
	}

	@AfterClass
	public static void stop() {
		loggers.browser.close();
	}

	/** Offloads with a memory scope (the radio button's index) into a file; returns its text. */
	private String offload(String serial, int scope) throws Exception {
		HtmlPage page = loggers.open("/action_data_offload.xhtml", serial);
		HtmlRadioButtonInput latest = page.getHtmlElementById("offloadForm:memoryScope:0");
		// The latest scope, radio index 0, is only enabled while the memory has not wrapped.
		assertFalse("the memory has not wrapped, so latest is offered", latest.isDisabled());
		loggers.click(page, "offloadForm:memoryScope:" + scope);
		loggers.click(page, "offloadForm:start");
		page = loggers.waitFor(p -> p.getElementById("offloadForm:pathname") != null);
		// One file per scope, so the two offloads in one test do not overwrite each other.
		Path file = loggers.dir.resolve("offload-" + scope + ".txt");
		type(page, "offloadForm:pathname", file.toString());
		page = loggers.click(page, "offloadForm:saveFile");
		assertEquals("The data was offloaded.", messages(page, "offloadForm"));
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/**
	 * Expected file text: each record from index from onward, one per line.
	 */
	private static String records(JsonNode logger, int from) {
		StringBuilder text = new StringBuilder();
		JsonNode records = logger.path("memory").path("records");
		for (int i = from; i < records.size(); i++) {
			text.append(records.get(i).asText()).append('\n');
		}
		return text.toString();
	}

	@Test
	public void allMemoryAndTheLatestRecordsAreWrittenToFiles() throws Exception {
		JsonNode logger = loggers.description("20912345");
		// The logger must be loaded before the offload page can work with it.
		loggers.load("20912345");
		// Scope 1 writes all memory, every record from index 0.
		assertEquals(records(logger, 0), offload("20912345", 1));
		// Scope 0 writes the latest records, those from the description's firstRecord index
		// onward.
		assertEquals(records(logger, logger.path("memory").path("firstRecord").asInt()), offload("20912345", 0));
	}

	@Test
	public void aFileThatCannotBeWrittenIsNotReportedAsOffloaded() throws Exception {
		loggers.load("20912345");
		HtmlPage page = loggers.open("/action_data_offload.xhtml", "20912345");
		loggers.click(page, "offloadForm:memoryScope:1");
		loggers.click(page, "offloadForm:start");
		page = loggers.waitFor(p -> p.getElementById("offloadForm:pathname") != null);
		// A file inside a folder that does not exist, so writing it fails.
		type(page, "offloadForm:pathname", loggers.dir.resolve("no-such-folder").resolve("offload.txt").toString());
		page = loggers.click(page, "offloadForm:saveFile");
		assertEquals("The data could not be offloaded.", messages(page, "offloadForm"));
	}

	@Test
	public void aCancelledOffloadStops() throws Exception {
		// a logger whose memory takes several slow blocks
		ObjectNode logger = loggers.copy("20912345", "20900001");
		ArrayNode records = (ArrayNode) logger.path("memory").path("records");
		for (int i = 0; i < 200; i++) {
			records.add("2024-05-02 00:00:00,20.0,50.0,0.0");
		}
		// Each block of memory takes 500 ms, so the offload is still running when stop is clicked.
		logger.putObject("delays").put("offloadBlockMillis", 500);
		loggers.write("20900001", logger);
		loggers.load("20900001");

		HtmlPage page = loggers.open("/action_data_offload.xhtml", "20900001");
		// No scope is chosen here; stopping is what is tested, not what gets written.
		page = loggers.click(page, "offloadForm:start");
		page = loggers.click(page, "offloadForm:stop");
		// Waits for any message, since the stop is reported after the running blocks end.
		page = loggers.waitFor(p -> !messages(p, "offloadForm").isEmpty());
		assertEquals("The data could not be offloaded.", messages(page, "offloadForm"));
		// A stopped offload never offers the pathname field for saving.
		assertNull(page.getElementById("offloadForm:pathname"));
		// Files that start with offload- followed by the serial and a dash in the system temporary
		// folder are the partial offload; none may be left.
		try (Stream<Path> files = Files.list(Paths.get(System.getProperty("java.io.tmpdir")))) {
			assertFalse("the partial file is removed",
					files.anyMatch(f -> f.getFileName().toString().startsWith("offload-20900001-")));
		}
	}
}
