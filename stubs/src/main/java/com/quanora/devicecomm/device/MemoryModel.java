package com.quanora.devicecomm.device;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * logger's data memory, read from the description's "memory" section.
 * <p>
 * The memory holds the logged records one after another, each as a line of text (UTF-8, ending in
 * a newline); addresses are byte offsets into it. "firstRecord" is the index of the first record
 * of the current deployment, where logging last started: the records before it are older data.
 */
public class MemoryModel {
	private final boolean initialized;
	private final int wrapCount;
	private final long firstWriteAddress;
	private final long nextWriteAddress;
	private final long capacity;
	private final byte[] image;

	private MemoryModel(boolean initialized, int wrapCount, long firstWriteAddress, byte[] image, long capacity) {
		this.initialized = initialized;
		this.wrapCount = wrapCount;
		this.firstWriteAddress = firstWriteAddress;
		this.nextWriteAddress = image.length;
		this.capacity = capacity;
		this.image = image;
	}

	/**
	 * Reads the memory from a description's "memory" section (null gives an uninitialized,
	 * empty memory).
	 */
	public static MemoryModel read(JsonNode memory) {
		if (memory == null || !memory.has("records")) {
			return new MemoryModel(false, 0, 0, new byte[0], 0);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int firstRecord = memory.path("firstRecord").asInt(0);
		long first = -1;
		int index = 0;
		for (JsonNode record : memory.get("records")) {
			if (index == firstRecord) {
				first = bytes.size();
			}
			byte[] line = (record.asText() + "\n").getBytes(StandardCharsets.UTF_8);
			bytes.write(line, 0, line.length);
			index++;
		}
		if (first < 0) {
			first = bytes.size();
		}
		return new MemoryModel(true, memory.path("wrapCount").asInt(0), first, bytes.toByteArray(),
				memory.path("capacityBytes").asLong(0));
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** How often the memory has filled up and started over. */
	public int getWrapCount() {
		return wrapCount;
	}

	/** Where the current deployment's records begin. */
	public long getFirstWriteAddress() {
		return firstWriteAddress;
	}

	/** Where the next record will be written: the end of the logged data. */
	public long getNextWriteAddress() {
		return nextWriteAddress;
	}

	/** The memory size in bytes, 0 when not known. */
	public long getCapacity() {
		return capacity;
	}

	/** The logged bytes between two addresses. */
	public byte[] read(long from, long to) {
		return Arrays.copyOfRange(image, (int) from, (int) to);
	}
}
