package com.quanora.aurora.util.device;

import com.quanora.aurora.entity.CommPlans;
import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModuleIntervals;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.FirmwareVersions;
import com.quanora.aurora.util.deploymentintervals.DeploymentIntervalsUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleIntervalsUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A device's data plan usage, its estimate, and firmware order.
 * <p>
 * <b>Plan.</b> The comm plan allows {@code bytesAllowed} kilobytes (1024 bytes) per tracking
 * period of {@code trackingLen} months (1 monthly, 12 yearly; a missing or non-positive length
 * counts as 1). The device's {@code bytesTransferred} counts bytes used in the current period.
 * <p>
 * <b>Estimate.</b> The data a configuration would use is estimated from its intervals: every
 * connection costs {@value #CONNECTION_OVERHEAD_BYTES} bytes of overhead and every logged record
 * {@value #RECORD_HEADER_BYTES} bytes (its time stamp) plus {@value #BYTES_PER_VALUE} bytes per
 * value, over a period of {@code trackingLen} x {@value #DAYS_PER_MONTH} days.
 */
public final class DeviceUtilities {

	/** Bytes each connection costs besides the data it carries. */
	public static final int CONNECTION_OVERHEAD_BYTES = 1024;

	/** Bytes of each logged record's time stamp. */
	public static final int RECORD_HEADER_BYTES = 4;

	/** Bytes of each logged value. */
	public static final int BYTES_PER_VALUE = 4;

	/** Average length of a month in days (365.25 / 12). */
	public static final double DAYS_PER_MONTH = 30.4375;

	private static final double DAY_MILLIS = 86400000.0;

	/**
	 * Orders firmware versions by version number, lowest first. The version text is read as a
	 * decimal number after dropping any "v" (e.g. "v1.25"); versions that are missing or not
	 * numbers come last, in text order.
	 */
	public static final Comparator<FirmwareVersions> firmwareVersionCmp = new Comparator<FirmwareVersions>() {
		@Override
		public int compare(FirmwareVersions f1, FirmwareVersions f2) {
			Double v1 = versionNumber(f1);
			Double v2 = versionNumber(f2);
			if (v1 != null && v2 != null) {
				return v1.compareTo(v2);
			}
			if (v1 != null || v2 != null) {
				return v1 != null ? -1 : 1;
			}
			String t1 = f1 == null ? null : f1.getFirmwareVersion();
			String t2 = f2 == null ? null : f2.getFirmwareVersion();
			if (t1 == null || t2 == null) {
				return t1 == t2 ? 0 : (t1 == null ? 1 : -1);
			}
			return t1.compareTo(t2);
		}
	};

	private DeviceUtilities() {
	}

	/**
	 * The share of the period's allowance the device has used: bytesTransferred over the
	 * allowance, in percent, rounded half up. It passes 100 once the allowance is exceeded. A
	 * device without a plan allowance gives 0.
	 *
	 * @param device the device
	 * @return the percentage
	 */
	public static Integer determineActualUsagePercentage(Devices device) {
		double allowed = bytesAllowed(device);
		if (allowed <= 0.0) {
			return Integer.valueOf(0);
		}
		return Integer.valueOf((int) Math.round(100.0 * bytesTransferred(device) / allowed));
	}

	/**
	 * The usage shown by the plan's progress bar: {@link #determineActualUsagePercentage(Devices)}
	 * capped at 100, as a bar cannot be more than full.
	 *
	 * @param device the device
	 * @return the percentage, 0 to 100
	 */
	public static Integer determineUsagePercentage(Devices device) {
		return Integer.valueOf(Math.min(100, determineActualUsagePercentage(device).intValue()));
	}

	/**
	 * The unit the plan's usage reads best in: "MB" when the allowance is at least a megabyte
	 * (1024 KB), otherwise "KB".
	 *
	 * @param device the device
	 * @return "MB" or "KB"
	 */
	public static String determineUsageUnits(Devices device) {
		return bytesAllowed(device) >= 1024.0 * 1024.0 ? "MB" : "KB";
	}

	/**
	 * The label of the usage row, after the plan's tracking period: "Monthly Data Usage" for a
	 * one-month period, "Yearly Data Usage" for twelve months, "Data Usage" otherwise.
	 *
	 * @param device the device
	 * @return the label
	 */
	public static String determinePeriodLabel(Devices device) {
		CommPlans plan = device == null ? null : device.getCommPlanId();
		Number trackingLen = plan == null ? null : plan.getTrackingLen();
		int months = trackingLen == null ? 1 : trackingLen.intValue();
		if (months == 1) {
			return "Monthly Data Usage";
		}
		if (months == 12) {
			return "Yearly Data Usage";
		}
		return "Data Usage";
	}

	/**
	 * Estimates the data the deployment's configuration uses in one tracking period (see the
	 * class comment). Per day:
	 * <ul>
	 * <li>connections: {@link DeploymentIntervalsUtilities#connectionsPerDay} of the combined day
	 * and night connection intervals;</li>
	 * <li>records: with peripheral modules, each active peripheral module logs a record per its
	 * own logging interval (the deployment's when it has none), holding one value per active
	 * logging sensor of the module, times 1 + the number of statistics (min, max, avg, std. dev.)
	 * it logs; sensors on no module log at the deployment's logging interval. Without
	 * peripheral modules the device logs one record per deployment logging interval holding one
	 * value per active logging sensor.</li>
	 * </ul>
	 * Works on copies built in memory as well as on stored rows.
	 *
	 * @param deployment the deployment, with its device, intervals and modules
	 * @return a map with "estimatedBytesTransferred" (Double, bytes per period),
	 *         "bytesAllowed" (Double, bytes per period) and "exceedDate" (String): the date,
	 *         "M/d/yyyy" in the deployment's time zone, on which the bytes already transferred
	 *         plus the estimated daily use reach the allowance, counted from today; "" when the
	 *         estimate stays within the allowance
	 */
	public static Map dataUsage(Deployments deployment) {
		Devices device = deployment.getDeviceId();
		double dailyBytes = estimatedDailyBytes(deployment);
		double estimated = dailyBytes * periodDays(device);
		double allowed = bytesAllowed(device);

		String exceedDate = "";
		if (allowed > 0.0 && dailyBytes > 0.0 && estimated > allowed) {
			double remaining = Math.max(0.0, allowed - bytesTransferred(device));
			int days = (int) Math.ceil(remaining / dailyBytes);
			TimeZone zone = deployment.getTimeZone() == null ? TimeZone.getDefault()
					: TimeZone.getTimeZone(deployment.getTimeZone());
			Calendar date = Calendar.getInstance(zone);
			date.add(Calendar.DATE, days);
			SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy", Locale.US);
			format.setTimeZone(zone);
			exceedDate = format.format(date.getTime());
		}

		Map<String, Object> usage = new HashMap<String, Object>();
		usage.put("estimatedBytesTransferred", Double.valueOf(estimated));
		usage.put("bytesAllowed", Double.valueOf(allowed));
		usage.put("exceedDate", exceedDate);
		return usage;
	}

	/**
	 * The estimate as a share of the allowance, in percent, rounded half up. A missing estimate
	 * or allowance, or an allowance of 0, gives 0.
	 */
	public static Integer determineEstimatedUsagePercentage(Double estimatedBytes, Double bytesAllowed) {
		if (estimatedBytes == null || bytesAllowed == null || bytesAllowed.doubleValue() <= 0.0) {
			return Integer.valueOf(0);
		}
		return Integer.valueOf((int) Math.round(100.0 * estimatedBytes.doubleValue() / bytesAllowed.doubleValue()));
	}

	/**
	 * By how much the estimate exceeds the allowance, in percent of the allowance, rounded half
	 * up: 150 of 100 gives 50. An estimate within the allowance gives 0 or less (80 of 100 gives
	 * -20). A missing estimate or allowance, or an allowance of 0, gives -1.
	 */
	public static Integer determineExceedPercentage(Double estimatedBytes, Double bytesAllowed) {
		if (estimatedBytes == null || bytesAllowed == null || bytesAllowed.doubleValue() <= 0.0) {
			return Integer.valueOf(-1);
		}
		return Integer.valueOf((int) Math.round(
				100.0 * (estimatedBytes.doubleValue() - bytesAllowed.doubleValue()) / bytesAllowed.doubleValue()));
	}

	/** Bytes the configuration uses per day. */
	private static double estimatedDailyBytes(Deployments deployment) {
		double connections = 0.0;
		List<DeploymentIntervals> day = DeploymentIntervalsUtilities.connectionInterval(deployment);
		List<DeploymentIntervals> night = DeploymentIntervalsUtilities.nightInterval(deployment);
		if (!day.isEmpty() || !night.isEmpty()) {
			DeploymentIntervals dayInterval = day.isEmpty() ? null
					: DeploymentIntervalsUtilities.combineMultipleIntervals(day);
			DeploymentIntervals nightInterval = night.isEmpty() ? null
					: DeploymentIntervalsUtilities.combineMultipleIntervals(night);
			connections = ((Double) DeploymentIntervalsUtilities.connectionsPerDay(dayInterval, nightInterval)
					.get("total")).doubleValue();
		}

		DeploymentIntervals logging = DeploymentIntervalsUtilities.loggingInterval(deployment);
		long deploymentLoggingMillis = (logging == null || logging.getAmount() == null) ? 0L
				: logging.getAmount().longValue();

		Devices device = deployment.getDeviceId();
		double recordBytes = 0.0;
		if (DeviceModuleUtilities.hasPeripheral(device)) {
			for (DeviceModules module : device.getActiveDeviceModulesCollection()) {
				if (module.getModuleId() == null || module.getModuleId().getModuleTypes() == null
						|| !"peripheral".equalsIgnoreCase(module.getModuleId().getModuleTypes().getModuleType())) {
					continue;
				}
				DeviceModuleIntervals own = DeviceModuleIntervalsUtilities.loggingInterval(module);
				long millis = (own == null || own.getAmount() == null) ? deploymentLoggingMillis
						: own.getAmount().longValue();
				int values = loggingSensors(module.getActiveDeviceSensorsCollection(), false)
						* (1 + statistics(module));
				recordBytes += recordBytesPerDay(millis, values);
			}
			recordBytes += recordBytesPerDay(deploymentLoggingMillis,
					loggingSensors(device.getActiveDeviceSensorsCollection(), true));
		} else if (device != null) {
			recordBytes = recordBytesPerDay(deploymentLoggingMillis,
					loggingSensors(device.getActiveDeviceSensorsCollection(), false));
		}
		return connections * CONNECTION_OVERHEAD_BYTES + recordBytes;
	}

	/** Bytes a day of records of the given number of values takes at the given interval. */
	private static double recordBytesPerDay(long loggingMillis, int values) {
		if (loggingMillis <= 0L || values <= 0) {
			return 0.0;
		}
		return DAY_MILLIS / loggingMillis * (RECORD_HEADER_BYTES + values * BYTES_PER_VALUE);
	}

	/** The number of logging sensors, optionally only those on no module. */
	private static int loggingSensors(Collection<DeviceSensors> sensors, boolean withoutModuleOnly) {
		int count = 0;
		if (sensors == null) {
			return 0;
		}
		for (DeviceSensors sensor : sensors) {
			if (sensor.isLogging() && (!withoutModuleOnly || sensor.getDeviceModuleId() == null)) {
				count++;
			}
		}
		return count;
	}

	/** How many statistics (min, max, avg, std. dev.) the module logs (flag 1 means logged). */
	private static int statistics(DeviceModules module) {
		int count = 0;
		if (isOne(module.getStatMin())) {
			count++;
		}
		if (isOne(module.getStatMax())) {
			count++;
		}
		if (isOne(module.getStatAvg())) {
			count++;
		}
		if (isOne(module.getStatStdDev())) {
			count++;
		}
		return count;
	}

	private static boolean isOne(Number flag) {
		return flag != null && flag.intValue() == 1;
	}

	/** Days in the plan's tracking period. */
	private static double periodDays(Devices device) {
		CommPlans plan = device == null ? null : device.getCommPlanId();
		Number trackingLen = plan == null ? null : plan.getTrackingLen();
		int months = (trackingLen == null || trackingLen.intValue() <= 0) ? 1 : trackingLen.intValue();
		return months * DAYS_PER_MONTH;
	}

	/** The plan's allowance in bytes; 0 without a plan or allowance. */
	private static double bytesAllowed(Devices device) {
		CommPlans plan = device == null ? null : device.getCommPlanId();
		Number kilobytes = plan == null ? null : plan.getBytesAllowed();
		return kilobytes == null ? 0.0 : kilobytes.doubleValue() * 1024.0;
	}

	/** Bytes the device transferred in the current period; 0 when unknown. */
	private static double bytesTransferred(Devices device) {
		Number bytes = device == null ? null : device.getBytesTransferred();
		return bytes == null ? 0.0 : bytes.doubleValue();
	}

	private static Double versionNumber(FirmwareVersions version) {
		if (version == null || version.getFirmwareVersion() == null) {
			return null;
		}
		try {
			return Double.valueOf(version.getFirmwareVersion().replace("v", "").replace("V", "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
