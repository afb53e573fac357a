package com.quanora.devicecomm.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.LoggerDescription;
import com.quanora.devicecomm.device.MemoryModel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CancellationException;

import org.apache.log4j.Logger;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files:
 * copies the logged records out of the logger's memory (see {@link MemoryModel}) into a temporary
 * file, block by block.
 * <p>
 * The requested size (bytes to copy, at least 1) is known from construction and the tallied size
 * (bytes copied) grows per block; it reaches the requested size only once the file is complete.
 * The description's "delays"/"offloadBlockMillis" is the time one block takes. The task may be
 * polled and cancelled from other threads.
 */
public class DataOffloadTask {
	private static Logger log = Logger.getLogger(DataOffloadTask.class);

	private final DeviceContext ctx;
	private final int blockSize;
	private volatile long requestedSize = 1;
	private volatile long talliedSize;
	private volatile boolean cancelled;

	/**
	 * @param blockSize bytes per block
	 */
	public DataOffloadTask(DeviceContext ctx, int blockSize) {
		this.ctx = ctx;
		this.blockSize = blockSize;
		try {
			MemoryModel memory = MemoryModel.read(LoggerDescription.section(ctx.getLogger().read(), "memory"));
			requestedSize = Math.max(1, memory.getNextWriteAddress());
		} catch (Exception e) {
			log.error("Cannot read the memory of logger " + ctx.getSerialNumber(), e);
		}
	}

	/** Copies the whole memory. */
	public Path offloadAll() throws IOException {
		return offload(false);
	}

	/** Copies the records of the current deployment (from the first write address on). */
	public Path offloadLatest() throws IOException {
		return offload(true);
	}

	private Path offload(boolean latest) throws IOException {
		JsonNode description = ctx.getLogger().read();
		MemoryModel memory = MemoryModel.read(LoggerDescription.section(description, "memory"));
		byte[] data = memory.read(latest ? memory.getFirstWriteAddress() : 0, memory.getNextWriteAddress());
		long delay = description.path("delays").path("offloadBlockMillis").asLong(0);
		requestedSize = Math.max(1, data.length);
		talliedSize = 0;
		log.info("Offloading " + data.length + " bytes from logger " + ctx.getSerialNumber());

		Path file = Files.createTempFile("offload-" + ctx.getSerialNumber() + "-", ".txt");
		try {
			try (OutputStream out = Files.newOutputStream(file)) {
				for (int offset = 0; offset < data.length; offset += blockSize) {
					if (cancelled) {
						throw new CancellationException("Offload of logger " + ctx.getSerialNumber() + " cancelled");
					}
					pause(delay);
					int length = Math.min(blockSize, data.length - offset);
					out.write(data, offset, length);
					if (offset + length < data.length) {
						talliedSize += length;
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			Files.deleteIfExists(file);
			throw e;
		}
		talliedSize = requestedSize;
		return file;
	}

	private void pause(long millis) {
		if (millis > 0) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				cancelled = true;
			}
		}
	}

	/** Bytes copied so far. */
	public long getTalliedSize() {
		return talliedSize;
	}

	/** Bytes to copy, never 0. */
	public long getRequestedSize() {
		return requestedSize;
	}

	/** Asks the running offload to stop before its next block; the partial file is removed. */
	public void cancelOffload() {
		log.info("Cancelling offload of logger " + ctx.getSerialNumber());
		cancelled = true;
	}
}
