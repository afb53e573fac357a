/*
 * Checks DeviceUtilities' data-usage figures for a device on a communications plan: actual usage
 * from bytes transferred, a monthly estimate built from connection and logging intervals, the date
 * an estimate exhausts the allowance, percentage helpers, period labels and units, and firmware
 * version ordering. The helpers build plans, devices, sensors, intervals and deployments in
 * memory. The expected numbers take the plan's bytesAllowed as kilobytes (1000 gives 1024000
 * bytes), each connection as 1024 bytes, and each logged record as 4 bytes plus 4 per value.
 */
package com.quanora.aurora.util.device;

import static com.quanora.aurora.util.TestEntities.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanora.aurora.entity.CommPlans;
import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModuleIntervals;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.FirmwareVersions;
import com.quanora.aurora.entity.IntervalTypes;
import com.quanora.aurora.entity.ModuleTypes;
import com.quanora.aurora.entity.Modules;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DeviceUtilitiesTest {

	private static final long HOUR = 3600000L;

	/**
	 * trackingLen is the plan's period length: 1 gives a monthly label and 12 a yearly one.
	 */
	private static CommPlans plan(long kilobytesAllowed, int trackingLen) {
		CommPlans plan = new CommPlans();
		set(plan, "bytesAllowed", kilobytesAllowed);
		set(plan, "trackingLen", trackingLen);
		return plan;
	}

	/**
	 * An empty module collection is set rather than none; the module test adds its module to it
	 * afterwards.
	 */
	private static Devices device(CommPlans plan, long bytesTransferred, DeviceSensors... sensors) {
		Devices device = new Devices();
		device.setCommPlanId(plan);
		device.setBytesTransferred(bytesTransferred);
		device.setDeviceSensorsCollection(new ArrayList<DeviceSensors>(Arrays.asList(sensors)));
		device.setDeviceModulesCollection(new ArrayList<DeviceModules>());
		return device;
	}

	private static DeviceSensors loggingSensor(boolean logging) {
		DeviceSensors sensor = new DeviceSensors();
		sensor.setIsActive(true);
		// The logging flag is a Short, 1 for logging and 0 for not.
		sensor.setIsLogging(Short.valueOf((short) (logging ? 1 : 0)));
		return sensor;
	}

	/**
	 * Every interval spans the whole day, 0 to 86399000 ms, unless a test narrows it.
	 */
	private static DeploymentIntervals interval(String type, long amount, boolean night) {
		DeploymentIntervals interval = new DeploymentIntervals();
		interval.setIntervalTypeId(set(new IntervalTypes(), "intervalType", type));
		interval.setAmount(amount);
		interval.setValidStartTime(0L);
		interval.setValidEndTime(86399000L);
		interval.setNightMode(night);
		interval.setIsActive(true);
		return interval;
	}

	private static Deployments deployment(Devices device, DeploymentIntervals... intervals) {
		Deployments deployment = new Deployments();
		deployment.setDeviceId(device);
		deployment.setDeploymentIntervalsCollection(new ArrayList<DeploymentIntervals>(Arrays.asList(intervals)));
		return deployment;
	}

	@Test
	public void actualUsageIsTransferredBytesOverTheAllowance() {
		Devices device = device(plan(1000, 1), 768000L);
		Devices over = device(plan(1000, 1), 1536000L);

		// 768000 bytes over 1000 × 1024 = 1024000 allowed is 75%, and 1536000 is 150%;
		// determineUsagePercentage caps the same figure at 100, and a zero allowance gives 0
		// rather than a division by zero.
		assertEquals(Integer.valueOf(75), DeviceUtilities.determineActualUsagePercentage(device));
		assertEquals(Integer.valueOf(150), DeviceUtilities.determineActualUsagePercentage(over));
		assertEquals(Integer.valueOf(100), DeviceUtilities.determineUsagePercentage(over));
		assertEquals(Integer.valueOf(0), DeviceUtilities.determineActualUsagePercentage(device(plan(0, 1), 5L)));
	}

	@Test
	public void estimateCountsConnectionsAndLoggedValuesOverThePeriod() {
		// hourly connections and hourly records of 2 logging sensors (the third does not log)
		Devices device = device(plan(1000, 1), 0L, loggingSensor(true), loggingSensor(true), loggingSensor(false));
		Deployments deployment = deployment(device, interval("connection", HOUR, false), interval("logging", HOUR, false));

		Map usage = DeviceUtilities.dataUsage(deployment);

		// 24 hourly connections of 1024 bytes plus 24 hourly records of 4 bytes and 4 per logging
		// sensor; the non-logging sensor adds nothing, so 24576 + 288 = 24864 bytes a day.
		double daily = 24 * 1024 + 24 * (4 + 2 * 4);
		// A month is taken as 30.4375 days, that is 365.25 / 12.
		assertEquals(daily * 30.4375, (Double) usage.get("estimatedBytesTransferred"), 1e-6);
		assertEquals(1024000.0, (Double) usage.get("bytesAllowed"), 1e-9);
		// An estimate within the allowance gives an empty exceed date.
		assertEquals("", usage.get("exceedDate"));
	}

	@Test
	public void nightModeLowersTheEstimate() {
		Devices device = device(plan(1000, 1), 0L, loggingSensor(true));
		DeploymentIntervals day = interval("connection", HOUR, false);
		day.setValidStartTime(6 * HOUR);
		day.setValidEndTime(22 * HOUR);
		DeploymentIntervals night = interval("connection", 4 * HOUR, true);
		night.setValidStartTime(22 * HOUR);
		night.setValidEndTime(6 * HOUR);

		Map usage = DeviceUtilities.dataUsage(deployment(device, day, night, interval("logging", HOUR, false)));

		// Day 06:00-22:00 hourly is 16 connections and night 22:00-06:00 every 4 hours is 2;
		// logging stays hourly over all 24 hours, with one sensor giving 4 + 4 bytes a record.
		double daily = (16 + 2) * 1024 + 24 * (4 + 4);
		assertEquals(daily * 30.4375, (Double) usage.get("estimatedBytesTransferred"), 1e-6);
	}

	@Test
	public void peripheralModulesLogAtTheirOwnIntervalWithTheirStatistics() {
		DeviceSensors onModule = loggingSensor(true);
		DeviceModules module = new DeviceModules();
		module.setIsActive(true);
		// The module code "obus" of peripheral type is what lets the sensor's records follow this
		// module's interval and statistics.
		Modules obus = set(new Modules(), "moduleCode", "obus");
		set(obus, "moduleTypes", set(new ModuleTypes(), "moduleType", "peripheral"));
		module.setModuleId(obus);
		module.setDeviceSensorsCollection(new ArrayList<DeviceSensors>(Collections.singletonList(onModule)));
		module.setStatMin(1);
		module.setStatMax(1);
		DeviceModuleIntervals moduleLogging = new DeviceModuleIntervals();
		moduleLogging.setIntervalTypeId(set(new IntervalTypes(), "intervalType", "logging"));
		// A half-hour logging interval gives 48 records a day, in place of the deployment's hourly
		// logging for this sensor.
		moduleLogging.setAmount(BigInteger.valueOf(HOUR / 2));
		moduleLogging.setIsActive(true);
		module.setDeviceModuleIntervalsCollection(new ArrayList<DeviceModuleIntervals>(Collections.singletonList(moduleLogging)));
		Devices device = device(plan(100000, 1), 0L, onModule);
		device.getDeviceModulesCollection().add(module);
		// The sensor is linked to its module from both sides: the module's sensor list and the
		// sensor's module reference.
		onModule.setDeviceModuleId(module);

		Map usage = DeviceUtilities.dataUsage(deployment(device, interval("connection", 24 * HOUR, false),
				interval("logging", HOUR, false)));

		// one connection a day; 48 records a day of 1 value + min + max
		double daily = 1024 + 48 * (4 + 3 * 4);
		// 1024 + 48 × 16 = 1792 bytes a day.
		assertEquals(daily * 30.4375, (Double) usage.get("estimatedBytesTransferred"), 1e-6);
	}

	@Test
	public void exceededEstimateGivesTheDateTheAllowanceRunsOut() {
		Devices device = device(plan(100, 1), 0L, loggingSensor(true));
		// A connection every 10 minutes is 144 × 1024 = 147456 bytes a day, above the whole
		// 102400-byte allowance, so the estimate runs out and a date is expected.
		Deployments deployment = deployment(device, interval("connection", 600000L, false), interval("logging", 60000L, false));

		Map usage = DeviceUtilities.dataUsage(deployment);

		// Only the shape is checked: one or two digits, one or two digits and four digits,
		// separated by slashes.
		assertTrue(((String) usage.get("exceedDate")).matches("\\d{1,2}/\\d{1,2}/\\d{4}"));
	}

	@Test
	public void estimatePercentagesCompareTheEstimateWithTheAllowance() {
		// 1500 against 1000 is 150% usage and 50% over; 800 against 1000 is 20% under, given as
		// -20; a zero allowance gives 0 for usage and -1 for the exceed figure.
		assertEquals(Integer.valueOf(150), DeviceUtilities.determineEstimatedUsagePercentage(1500.0, 1000.0));
		assertEquals(Integer.valueOf(50), DeviceUtilities.determineExceedPercentage(1500.0, 1000.0));
		assertEquals(Integer.valueOf(-20), DeviceUtilities.determineExceedPercentage(800.0, 1000.0));
		assertEquals(Integer.valueOf(0), DeviceUtilities.determineEstimatedUsagePercentage(800.0, 0.0));
		assertEquals(Integer.valueOf(-1), DeviceUtilities.determineExceedPercentage(800.0, 0.0));
	}

	@Test
	public void periodLabelAndUnitsFollowThePlan() {
		assertEquals("Monthly Data Usage", DeviceUtilities.determinePeriodLabel(device(plan(1000, 1), 0L)));
		assertEquals("Yearly Data Usage", DeviceUtilities.determinePeriodLabel(device(plan(1000, 12), 0L)));
		// 5120 KB allowed switches the units to MB, while 1000 KB stays in KB.
		assertEquals("KB", DeviceUtilities.determineUsageUnits(device(plan(1000, 1), 0L)));
		assertEquals("MB", DeviceUtilities.determineUsageUnits(device(plan(5120, 1), 0L)));
	}

	@Test
	public void firmwareVersionsSortByNumber() {
		FirmwareVersions v19 = set(new FirmwareVersions(), "firmwareVersion", "1.9");
		FirmwareVersions v110 = set(new FirmwareVersions(), "firmwareVersion", "v1.10");
		FirmwareVersions v2 = set(new FirmwareVersions(), "firmwareVersion", "2.0");
		List<FirmwareVersions> versions = new ArrayList<FirmwareVersions>(Arrays.asList(v2, v19, v110));

		// The expected order v1.10, 1.9, 2.0 matches comparing versions as decimal numbers with
		// the leading "v" dropped, where 1.10 reads as 1.1 and so sorts below 1.9.
		Collections.sort(versions, DeviceUtilities.firmwareVersionCmp);

		assertEquals(Arrays.asList(v110, v19, v2), versions);
	}
}
