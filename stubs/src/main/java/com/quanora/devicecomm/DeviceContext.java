package com.quanora.devicecomm;

import com.quanora.devicecomm.entity.DeviceEntityManager;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: a
 * session with one simulated logger, handed to the facades and tasks.
 */
public class DeviceContext {
	private final LoggerDescription logger;
	private final DeviceEntityManager entityManager;
	private volatile boolean closed;

	DeviceContext(LoggerDescription logger, DeviceEntityManager entityManager) {
		this.logger = logger;
		this.entityManager = entityManager;
	}

	/** The cache of the entities loaded from this logger. */
	public DeviceEntityManager getEntityManager() {
		return entityManager;
	}

	public String getSerialNumber() {
		return logger.getSerialNumber();
	}

	/**
	 * The simulated logger, for the facades and tasks of this library.
	 *
	 * @throws IllegalStateException once the connection is closed
	 */
	public LoggerDescription getLogger() {
		if (closed) {
			throw new IllegalStateException("Connection to logger " + getSerialNumber() + " is closed");
		}
		return logger;
	}

	void close() {
		closed = true;
	}
}
