package com.quanora.hobolink.devices;

import java.sql.Timestamp;

import com.quanora.test.TestRows;

/**
 * A full cloud deployment for the device page tests, inserted with {@link TestRows} (removed when
 * the rows close): a user with an SI 'Units' preference; a logging RX3000 on comm plan "P-100"
 * (monthly tracking, 10 MB, firmware upgrades) whose contract ends in 10 days and whose data and
 * expiry notifications were sent; the deployment "North Field" (UTC, public hash) with its
 * description, file-prefix, save-text and last-EOF configurations and its logging, sampling and
 * connection intervals; a cellular module (GSM3G, firmware 1.10, a 1.20 upgrade offered), a smart-sensor
 * module with a temperature (21.5 °C) and a humidity (55.2 %) sensor, a relay module with relay
 * "Pump" and the device's battery (4.10 V); connections, an event, an alarm log, two data files
 * and a saved export. A second plan "P-200" is there to switch to.
 * <p>
 * Use: {@code DeviceFixture device = DeviceFixture.create(rows);} then open
 * {@code /users/<device.userId>/devices/<device.deploymentId>} or {@code /public/<device.publicHash>}.
 */
public final class DeviceFixture {

	private static final long DAY = 86400000L;

	public final int userId;
	public final int deviceId;
	public final int deploymentId;
	public final String serialNumber;
	public final String publicHash;
	/** The smart-sensor module and its two device sensors, in their first order. */
	public final int sensorModuleId;
	public final int temperatureId;
	public final int humidityId;
	public final int relayModuleId;

	private final TestRows rows;

	private DeviceFixture(TestRows rows) throws Exception {
		this.rows = rows;
		long now = System.currentTimeMillis();
		long unique = System.nanoTime() % 100000000L;
		serialNumber = "DV" + unique;
		publicHash = "pub" + unique;

		userId = rows.insert("users", "id", (Object) null);
		rows.deleteOnClose("delete from user_preferences where userId = ?", userId);
		rows.insert("user_preferences", "userId, preferenceChoiceId, isActive", userId, 3, true);

		int plan = rows.insert("comm_plans", "planNum, var, carrier, planType, bytesAllowed, duration, minConnInt, minLogInt, "
				+ "showTracking, trackingLen, supportsFirmwareUpgrade", "P-100", "Standard", "Carrier One", "Monthly",
				10240L, 12, 60, 1, 1, 1, 1);
		rows.insert("comm_plans", "planNum, var, carrier, planType, bytesAllowed, duration, minConnInt, minLogInt, "
				+ "showTracking, trackingLen, supportsFirmwareUpgrade", "P-200", "Premium", "Carrier Two", "Yearly",
				102400L, 12, 60, 1, 12, 1, 1);
		int product = rows.insert("products", "productCode, product, totalizable", "RX3003", "RX3000", false);
		deviceId = rows.insert("devices", "serialNumber, deviceKey, productId, commPlanId, statusTypeId, firmwareVersion, "
				+ "hardwareVersion, isActive, isInternal, needsRelaunch, notifyDeviceOfChange, readoutOnPowerReset, userWantsToUpgrade, "
				+ "currentRelayState, renewalPaid, startOfContract, endOfContract, bytesTransferred, batteryPercentage, currentMemory, "
				+ "getAllConfigs, wrapCount, iccid, imsi, imei, cellPhoneNumber",
				serialNumber, "KEY-" + serialNumber, product, plan, 1, "1.10", "1", true, false, false, 0, 0, 0,
				0, 0, now - 355 * DAY, now + 10 * DAY, 6291456L, 80, 40,
				0, 2, "8901260000000000001", "310260000000001", "350000000000001", "5085551234");
		deploymentId = rows.insert("deployments", "description, userId, deviceId, isActive, timeZone, currentStatus, publicHash, updatedAt",
				"North Field", userId, deviceId, true, "UTC", "logging", publicHash, new Timestamp(now - 3600000L));
		rows.insert("configurations", "deploymentId, configurationTypeId, value, isActive", deploymentId, 1, "123456", true);
		for (int type = 2; type <= 4; type++) {
			rows.insert("configurations", "deploymentId, configurationTypeId, value, isActive", deploymentId, type,
					type == 4 ? "0" : "North Field", true);
		}
		rows.deleteOnClose("delete from deployment_intervals where deploymentId = ?", deploymentId);
		interval(1, 300000L);
		interval(2, 0L);
		interval(3, 3600000L);

		// plan notifications: data allotment nearly used (80 %) and plan nearly expired
		rows.deleteOnClose("delete from comm_plan_notifications where deviceId = ?", deviceId);
		rows.insert("comm_plan_notifications", "deviceId, planNotificationRuleId, notificationSent", deviceId,
				rows.insert("plan_notification_rules", "percentOfBytesLimit", 80), 1);
		rows.insert("comm_plan_notifications", "deviceId, planNotificationRuleId, notificationSent", deviceId,
				rows.insert("plan_notification_rules", "percentOfBytesLimit", -30), 1);

		// modules: cellular, smart sensors, relays
		rows.deleteOnClose("delete from device_modules where deviceId = ?", deviceId);
		rows.insert("device_modules", "deviceId, moduleId, serialNumber, slotNumber, uid, isActive, notifyDeviceOfChange, "
				+ "userWantsToUpgrade, signalStrength, firmwareVersion, hardwareVersion", deviceId, 1, "C1", 0, 0, true, 0, 0, 3,
				"1.10", "1");
		sensorModuleId = deviceModule(rows.insert("modules", "moduleCode, moduleValue, moduleTypes", "obus", 0, 2), 1);
		relayModuleId = deviceModule(rows.insert("modules", "moduleCode, moduleValue, moduleTypes", "relay", 0, 2), 2);
		rows.deleteOnClose("delete from device_relays where deviceModuleId = ?", relayModuleId);
		rows.insert("device_relays", "deviceModuleId, uid, relayNumber, label, currentRelayState, defaultRelayState, "
				+ "setRelayOnNextTo, notifyDeviceOfChange, isActive", relayModuleId, 1, 1, "Pump", 1, "OPEN", "NONE", 0, true);

		rows.deleteOnClose("delete from device_sensors where deviceId = ?", deviceId);
		temperatureId = deviceSensor(sensorModuleId, sensor("Temperature", "°C", "S-TMB", "Temperature sensor", "T1", 21.5, now), 0);
		humidityId = deviceSensor(sensorModuleId, sensor("RH", "%", "S-THB", "RH sensor", "H1", 55.2, now), 1);
		deviceSensor(null, sensor("Battery", "V", "RX3000 Battery", "battery", "B1", 4.1, now), 2);

		// firmware: the module's 1.10 and the offered 1.20
		rows.insert("firmware_versions", "productId, moduleId, hardwareVersion, firmwareVersion, latestVersion, requiresDoubleUpgrade",
				product, 1, "1", "1.10", false, false);
		rows.insert("firmware_versions", "productId, moduleId, hardwareVersion, firmwareVersion, latestVersion, requiresDoubleUpgrade, "
				+ "pathToFirmwareFile", product, 1, "1", "1.20", true, false, "fw/rx3000-1.20.bin");

		// activity
		int scheduled = rows.insert("connection_types", "connectionType", "Scheduled");
		rows.insert("connections", "deploymentId, connectionTypeId, connectionAt, message", deploymentId, scheduled, now - 2 * 3600000L,
				"OK");
		rows.insert("connections", "deploymentId, connectionTypeId, connectionAt, message", deploymentId, scheduled, now - 3600000L,
				"Modem's reset");
		rows.insert("events", "deploymentId, eventTypeId, eventAt", deploymentId,
				rows.insert("event_types", "eventType", "Logging started"), now - 3 * 3600000L);
		rows.insert("alarm_logs", "deploymentId, alarmAt, alarmReason", deploymentId, new Timestamp(now - 1800000L),
				"Wind above 15 m/s");

		// data
		rows.insert("data_files", "deploymentId, dataFileName, fileType, isDownloaded, endedAt", deploymentId, "north_field_1.csv",
				"csv", 1, new Timestamp(now - 2 * DAY));
		rows.insert("data_files", "deploymentId, dataFileName, fileType, isDownloaded, endedAt", deploymentId, "north_field_2.csv",
				"csv", 0, new Timestamp(now - DAY));
		int dwDevice = rows.insert("dw_device", "id, deviceKey, isActive", deviceId, "KEY-" + serialNumber, true);
		int query = rows.insert("data_query", "queryName, userId", "Weekly export", userId);
		rows.insert("data_query_dw_device", "dataQueryId, deviceId", query, dwDevice);
	}

	/** Inserts the deployment; its rows go when {@code rows} closes. */
	public static DeviceFixture create(TestRows rows) throws Exception {
		return new DeviceFixture(rows);
	}

	/** The page of the deployment, for a signed-in user. */
	public String path() {
		return "/users/" + userId + "/devices/" + deploymentId;
	}

	private void interval(int type, long amount) throws Exception {
		rows.insert("deployment_intervals", "deploymentId, intervalTypeId, amount, isActive, nightMode, validDays, "
				+ "alarmIntervals, validStartTime, validEndTime", deploymentId, type, amount, true, false, 127, 0, 0L, 86399000L);
	}

	private int deviceModule(int module, int slot) throws Exception {
		return rows.insert("device_modules", "deviceId, moduleId, serialNumber, slotNumber, uid, isActive, notifyDeviceOfChange, "
				+ "userWantsToUpgrade, useExcitation, statMin, statMax, statAvg, statStdDev",
				deviceId, module, "M" + slot, slot, slot, true, 0, 0, 0, 0, 0, 0, 0);
	}

	private int sensor(String type, String unit, String code, String name, String serial, double reading, long readAt)
			throws Exception {
		int measure = rows.insert("measurement_types", "measurementType", type);
		int units = rows.insert("units_of_measure", "unitOfMeasure", unit);
		int product = rows.insert("products", "productCode, product, totalizable", code, name, false);
		rows.insert("product_measures", "productId, measurementTypeId, unitOfMeasureId, si, defaultValue, isActive",
				product, measure, units, true, true, true);
		return rows.insert("sensors", "productId, measurementTypeId, serialNumber, derived, isFlexsmart, lastDataPoint, "
				+ "lastReadingTime", product, measure, serial, false, false, reading, new Timestamp(readAt));
	}

	private int deviceSensor(Integer deviceModule, int sensor, int position) throws Exception {
		return rows.insert("device_sensors", "deviceId, deviceModuleId, sensorId, channelNumber, uid, sequenceNumber, isActive, "
				+ "isLogging, enableGraph, enableGraphTotals, notifyDeviceOfChange, startAt", deviceId, deviceModule, sensor, position + 1,
				position + 1, 10000 + position, true, 1, 1, 0, 0, new Timestamp(System.currentTimeMillis() - 40 * DAY));
	}
}
