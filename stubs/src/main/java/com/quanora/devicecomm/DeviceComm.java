package com.quanora.devicecomm;

import com.quanora.devicecomm.entity.DeviceEntityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * connection to the attached loggers, each one a description file (see {@link LoggerDescription}).
 */
public class DeviceComm {
	private static Logger log = Logger.getLogger(DeviceComm.class);

	/** Countries whose people use US customary units. */
	private static final String[] US_UNIT_COUNTRIES = { "US", "LR", "MM" };

	private final List<DeviceContext> contexts = new ArrayList<DeviceContext>();

	/**
	 * Opens the described logger of a serial number; with null, the one attached logger (the
	 * first description file).
	 *
	 * @return the logger's context, or null when no such logger is described or its file cannot
	 *         be read
	 */
	public synchronized DeviceContext getDeviceContext(String serialNumber) {
		try {
			LoggerDescription logger = LoggerDescription.find(serialNumber);
			if (logger == null) {
				log.warn("No described logger for serial number " + serialNumber);
				return null;
			}
			DeviceEntityManager entityManager = DeviceEntityManager.forLogger(logger.getSerialNumber());
			// entities loaded by an earlier connection go back to the local store
			entityManager.publish();
			DeviceContext ctx = new DeviceContext(logger, entityManager);
			contexts.add(ctx);
			return ctx;
		} catch (Exception e) {
			log.error("Cannot open the described logger " + serialNumber, e);
			return null;
		}
	}

	/**
	 * Whether the user of this machine prefers US customary units, taken from the country of the
	 * machine's default locale.
	 */
	public boolean prefersUsUnits() {
		String country = Locale.getDefault().getCountry();
		for (String usCountry : US_UNIT_COUNTRIES) {
			if (usCountry.equals(country)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the connection: no context opened through it reads or writes its logger any more.
	 * What was loaded stays in the logger's cache.
	 */
	public synchronized void close() {
		for (DeviceContext ctx : contexts) {
			ctx.close();
		}
		contexts.clear();
	}
}
