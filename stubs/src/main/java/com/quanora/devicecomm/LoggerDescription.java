package com.quanora.devicecomm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: this
 * class is the simulated logger itself, one JSON description file named by the serial number
 * (<code>&lt;serial&gt;.json</code>) in the folder named by the System property
 * {@value #DEVICES_DIR_PROPERTY} (default <code>stubs/devices/</code>).
 * <p>
 * Reading the file is reading the logger; writing it is writing the logger's settings. Every
 * access to one logger's file is serialized, whichever {@link DeviceComm} made it.
 */
public class LoggerDescription {
	/** System property naming the folder of the description files. */
	public static final String DEVICES_DIR_PROPERTY = "devicecomm.devices.dir";
	private static final String DEFAULT_DEVICES_DIR = "stubs/devices";
	private static final String SUFFIX = ".json";

	private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
	private static final ConcurrentMap<String, Object> LOCKS = new ConcurrentHashMap<String, Object>();

	private final File file;
	private final String serialNumber;

	private LoggerDescription(File file, String serialNumber) {
		this.file = file;
		this.serialNumber = serialNumber;
	}

	/**
	 * Finds the described logger of a serial number, or with null the one attached logger (the
	 * first description file by name).
	 *
	 * @return the logger, or null when no such description file exists
	 * @throws IOException when the file cannot be read
	 */
	static LoggerDescription find(String serialNumber) throws IOException {
		File dir = new File(System.getProperty(DEVICES_DIR_PROPERTY, DEFAULT_DEVICES_DIR));
		File file = null;
		if (serialNumber != null) {
			File named = new File(dir, serialNumber.trim() + SUFFIX);
			if (named.isFile()) {
				file = named;
			}
		} else {
			File[] files = dir.listFiles((d, name) -> name.endsWith(SUFFIX));
			if (files != null && files.length > 0) {
				Arrays.sort(files);
				file = files[0];
			}
		}
		if (file == null) {
			return null;
		}
		String fileSerial = file.getName().substring(0, file.getName().length() - SUFFIX.length());
		JsonNode sn = MAPPER.readTree(file).get("serialNumber");
		return new LoggerDescription(file, sn != null && sn.isTextual() ? sn.asText() : fileSerial);
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	private Object lock() {
		return LOCKS.computeIfAbsent(file.getAbsolutePath(), k -> new Object());
	}

	/**
	 * Reads the whole description, as the logger holds it now.
	 */
	public ObjectNode read() throws IOException {
		synchronized (lock()) {
			return (ObjectNode) MAPPER.readTree(file);
		}
	}

	/**
	 * Replaces (or adds) one section of the description, the way a logger stores a setting; the
	 * rest of the file is kept.
	 */
	public void writeSection(String[] path, ObjectNode section) throws IOException {
		synchronized (lock()) {
			ObjectNode root = (ObjectNode) MAPPER.readTree(file);
			ObjectNode parent = root;
			for (int i = 0; i < path.length - 1; i++) {
				parent = parent.has(path[i]) && parent.get(path[i]).isObject()
						? (ObjectNode) parent.get(path[i]) : parent.putObject(path[i]);
			}
			parent.set(path[path.length - 1], section);
			File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
			MAPPER.writeValue(tmp, root);
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The section at a path, or null. */
	public static JsonNode section(JsonNode root, String... path) {
		JsonNode node = root;
		for (String name : path) {
			node = node == null ? null : node.get(name);
		}
		return node == null || node.isNull() ? null : node;
	}

	public static ObjectNode newSection() {
		return MAPPER.createObjectNode();
	}

	/** Text of a field, or null when absent. */
	public static String text(JsonNode node, String field) {
		JsonNode value = node == null ? null : node.get(field);
		return value == null || value.isNull() ? null : value.asText();
	}

	/** The four numbers of a dotted IPv4 address, or null for null or empty text. */
	public static int[] ipv4(String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		String[] parts = text.split("\\.", -1);
		if (parts.length != 4) {
			throw new IllegalArgumentException("Invalid IPv4 address: " + text);
		}
		int[] address = new int[4];
		for (int i = 0; i < 4; i++) {
			address[i] = Integer.parseInt(parts[i]);
			if (address[i] < 0 || address[i] > 255) {
				throw new IllegalArgumentException("Invalid IPv4 address: " + text);
			}
		}
		return address;
	}

	/** Dotted text of an IPv4 address, or null for null. */
	public static String ipv4Text(int[] address) {
		if (address == null) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		for (int part : address) {
			parts.add(Integer.toString(part));
		}
		return String.join(".", parts);
	}
}
