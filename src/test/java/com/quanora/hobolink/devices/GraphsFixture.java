package com.quanora.hobolink.devices;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.apache.commons.io.FileUtils;

import com.quanora.hobolink.data.SosDbHelper;
import com.quanora.test.TestRows;

/**
 * A deployment for the graphs tests, inserted with {@link TestRows}: a user with an SI or US
 * 'Units' preference, a device on a comm plan with its communication module and the deployment's
 * description, file-prefix and save-text configurations and its logging, sampling and connection
 * intervals. {@link #withGraphs()} adds two smart
 * sensors on peripheral modules: a temperature sensor whose module logs min/max/avg and a
 * totalizable rain gauge graphed with totals, and {@link #observe} puts readings of them into
 * observation_agg.
 */
final class GraphsFixture {

	final int userId;
	final int deploymentId;
	final String deviceSerial;
	int temperatureId;
	int rainId;

	private final TestRows rows;
	private final int deviceId;

	GraphsFixture(TestRows rows, boolean si, String currentStatus) throws Exception {
		this.rows = rows;
		deviceSerial = "GR" + System.nanoTime() % 100000000L;
		userId = rows.insert("users", "id", (Object) null);
		rows.deleteOnClose("delete from user_preferences where userId = ?", userId);
		rows.insert("user_preferences", "userId, preferenceChoiceId, isActive", userId, si ? 3 : 4, true);
		int commPlan = rows.insert("comm_plans", "bytesAllowed, duration, minConnInt, minLogInt, showTracking, trackingLen, "
				+ "supportsFirmwareUpgrade, var, carrier", 0, -1, 60, 1, 0, 1, 0, "Standard", "Carrier One");
		int product = rows.insert("products", "productCode, product, totalizable", "RX3003", "RX3000 Station", false);
		deviceId = rows.insert("devices", "serialNumber, firmwareVersion, productId, commPlanId, statusTypeId, isActive, needsRelaunch, "
				+ "notifyDeviceOfChange, readoutOnPowerReset, userWantsToUpgrade, currentRelayState, renewalPaid, "
				+ "endOfContract, bytesTransferred, batteryPercentage, getAllConfigs, isInternal, wrapCount, currentMemory, startOfContract",
				deviceSerial, "1.0", product, commPlan, 1, true, false, 0, 0, 0, 0, 1, Long.MAX_VALUE, 0L, 90, 0, false, 0, 0, 0L);
		// the charts' cache files are rebuilt when the deployment changed after they were written
		deploymentId = rows.insert("deployments", "description, userId, deviceId, isActive, timeZone, currentStatus, updatedAt",
				"Weather station", userId, deviceId, true, "UTC", currentStatus, ago(3600000L));
		rows.deleteOnClose("delete from device_modules where deviceId = ?", deviceId);
		rows.insert("device_modules", "deviceId, moduleId, serialNumber, slotNumber, uid, isActive, notifyDeviceOfChange, userWantsToUpgrade",
				deviceId, 1, "C1", 0, 0, true, 0, 0);
		for (int type = 2; type <= 4; type++) {
			rows.insert("configurations", "deploymentId, configurationTypeId, value, isActive", deploymentId, type,
					type == 4 ? "0" : "Weather station", true);
		}
		rows.deleteOnClose("delete from deployment_intervals where deploymentId = ?", deploymentId);
		for (int type = 1; type <= 3; type++) {
			rows.insert("deployment_intervals", "deploymentId, intervalTypeId, amount, isActive, nightMode, validDays, "
					+ "alarmIntervals, validStartTime, validEndTime", deploymentId, type, type == 2 ? 0L : 600000L, true, false, 127,
					0, 0L, 86399000L);
		}
	}

	/** Adds the temperature sensor (module with min/max/avg) and the rain gauge (totals). */
	GraphsFixture withGraphs() throws Exception {
		int obus = rows.insert("modules", "moduleCode, moduleValue, moduleTypes", "obus", 0, 2);
		int statsModule = deviceModule(obus, 1, 1);
		int plainModule = deviceModule(obus, 2, 0);
		rows.deleteOnClose("delete from device_sensors where deviceId = ?", deviceId);
		temperatureId = deviceSensor(statsModule, sensor("Temperature", "°C", false, "T1"), 0);
		rainId = deviceSensor(plainModule, sensor("Rain", "mm", true, "R1"), 1);
		return this;
	}

	/**
	 * Puts one reading into observation_agg, removed on close.
	 *
	 * @param sensorId the series: "<sensor serial>" plus an optional statistics suffix (m, x, A)
	 * @param millisAgo how long ago it was read
	 * @param si the value in SI units
	 * @param us the value in US units
	 */
	void observe(String sensorId, long millisAgo, double si, double us) throws Exception {
		try (Connection connection = SosDbHelper.getDbConnection();
				PreparedStatement insert = connection.prepareStatement(
						"insert into observation_agg (timestamp, sensor_id, value, us_value) values (?, ?, ?, ?)")) {
			insert.setLong(1, System.currentTimeMillis() - millisAgo);
			insert.setString(2, deviceSerial + ":" + sensorId);
			insert.setDouble(3, si);
			insert.setDouble(4, us);
			insert.executeUpdate();
		}
		rows.deleteOnClose("delete from observation_agg where sensor_id = ?", deviceSerial + ":" + sensorId);
	}

	/** The cache folder of a device sensor's charts, emptied first (the ids come again after a database reset). */
	static File chartCache(int deviceSensorId) throws Exception {
		File folder = new File("target/file-repository/dev/charts/" + deviceSensorId);
		FileUtils.deleteDirectory(folder);
		return folder;
	}

	private int deviceModule(int module, int slot, int stats) throws Exception {
		return rows.insert("device_modules", "deviceId, moduleId, serialNumber, slotNumber, uid, isActive, notifyDeviceOfChange, "
				+ "userWantsToUpgrade, useExcitation, statMin, statMax, statAvg, statStdDev",
				deviceId, module, "M" + slot, slot, slot, true, 0, 0, 0, stats, stats, stats, 0);
	}

	private int sensor(String type, String unit, boolean totalizable, String serial) throws Exception {
		int measure = rows.insert("measurement_types", "measurementType", type);
		int units = rows.insert("units_of_measure", "unitOfMeasure", unit);
		int product = rows.insert("products", "productCode, product, totalizable", "S-" + serial, type + " sensor", totalizable);
		rows.insert("product_measures", "productId, measurementTypeId, unitOfMeasureId, si, defaultValue, isActive",
				product, measure, units, true, true, true);
		return rows.insert("sensors", "productId, measurementTypeId, serialNumber, derived, isFlexsmart", product, measure, serial,
				false, false);
	}

	private int deviceSensor(int deviceModule, int sensor, int totals) throws Exception {
		return rows.insert("device_sensors", "deviceId, deviceModuleId, sensorId, channelNumber, uid, sequenceNumber, isActive, "
				+ "isLogging, enableGraph, enableGraphTotals, notifyDeviceOfChange, startAt",
				deviceId, deviceModule, sensor, 1, sensor, sensor, true, 1, 1, totals, 0, ago(40L * 86400000L));
	}

	private static Timestamp ago(long millis) {
		return new Timestamp(System.currentTimeMillis() - millis);
	}
}
