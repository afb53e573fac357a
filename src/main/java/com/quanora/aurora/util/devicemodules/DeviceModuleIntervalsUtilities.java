package com.quanora.aurora.util.devicemodules;

import com.quanora.aurora.entity.DeviceModuleIntervals;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;

/**
 * A module's own logging and sampling intervals. A module has them only when it logs at its own
 * rate; otherwise the deployment's intervals apply and these methods return null.
 * <p>
 * An interval is recognised by the name of its interval type, "logging" or "sampling" (ignoring
 * case), among the module's active intervals, so copies built in memory work as well as stored
 * rows. Amounts are milliseconds.
 */
public final class DeviceModuleIntervalsUtilities {

	private static final String LOGGING = "logging";

	private static final String SAMPLING = "sampling";

	private DeviceModuleIntervalsUtilities() {
	}

	/**
	 * The module's own logging interval (the stored row itself, so changes to it are saved with
	 * the module).
	 *
	 * @param module the module
	 * @return the interval, or null when the module has none
	 */
	public static DeviceModuleIntervals loggingInterval(DeviceModules module) {
		return intervalOfType(module, LOGGING);
	}

	/**
	 * The module's own sampling interval.
	 *
	 * @param module the module
	 * @return the interval, or null when the module has none
	 */
	public static DeviceModuleIntervals samplingInterval(DeviceModules module) {
		return intervalOfType(module, SAMPLING);
	}

	/**
	 * The longest module logging interval of the device: among its active modules that have
	 * their own logging interval, the one with the greatest amount (the first of equals, in the
	 * device's module order). The connection interval must be at least twice this.
	 *
	 * @param device the device
	 * @return the interval, or null when no module has its own logging interval
	 */
	public static DeviceModuleIntervals loggingIntervalMax(Devices device) {
		DeviceModuleIntervals longest = null;
		if (device == null || device.getActiveDeviceModulesCollection() == null) {
			return null;
		}
		for (DeviceModules module : device.getActiveDeviceModulesCollection()) {
			DeviceModuleIntervals interval = loggingInterval(module);
			if (interval == null || interval.getAmount() == null) {
				continue;
			}
			if (longest == null || interval.getAmount().compareTo(longest.getAmount()) > 0) {
				longest = interval;
			}
		}
		return longest;
	}

	private static DeviceModuleIntervals intervalOfType(DeviceModules module, String type) {
		if (module == null || module.getActiveDeviceModuleIntervalsCollection() == null) {
			return null;
		}
		for (DeviceModuleIntervals interval : module.getActiveDeviceModuleIntervalsCollection()) {
			if (interval.getIntervalTypeId() != null
					&& type.equalsIgnoreCase(interval.getIntervalTypeId().getIntervalType())) {
				return interval;
			}
		}
		return null;
	}
}
