/*
 * Inserts the rows a configuration-page test needs through TestRows and keeps their ids for
 * assertions and queries. The constructor builds the base deployment and registers deletes for
 * user preferences, device modules and deployment intervals. withModules must be called after it:
 * it adds modules, sensors and a relay and fills in the ids the module tests use. query reads an
 * int back through the same TestRows.
 */
package com.quanora.hobolink.config;

import com.quanora.test.TestRows;

/**
 * The deployments the configuration page tests configure, inserted with {@link TestRows}: a
 * user with a 'Units' preference, a logging device on a comm plan with its cellular module, the
 * deployment's description, file-prefix and save-text configurations and its logging, sampling
 * and connection intervals; {@link #withModules()} adds a smart-sensor module with a totalizable
 * sensor, an analog module with a channel that has no sensor attached, a relay module with
 * one relay and a wireless module with a sensor "Leaf".
 */
final class ConfigFixture {

	/** The analog sensor type the tests switch the channel to. */
	static final String ANALOG_PRODUCT = "T-ANALOG-420";

	final int userId;
	final int deviceId;
	final int deploymentId;
	/**
	 * Stays zero until withModules sets it, as do the ids after it.
	 */
	int smartSensorId;
	int analogSensorId;
	int analogProductId;
	int analogModuleId;
	int relayId;

	private final TestRows rows;

	ConfigFixture(TestRows rows) throws Exception {
		this.rows = rows;
		userId = rows.insert("users", "id", (Object) null);
		rows.insert("user_preferences", "userId, preferenceChoiceId, isActive", userId, 3, true);
		rows.deleteOnClose("delete from user_preferences where userId = ?", userId);
		// A comm plan and a product model hold up the device. The device starts with needsRelaunch
		// false and notifyDeviceOfChange 0, which the launch and start/stop tests later expect to
		// change.
		int commPlan = rows.insert("comm_plans", "bytesAllowed, duration, minConnInt, minLogInt, showTracking, trackingLen, "
				+ "supportsFirmwareUpgrade, planNum, var, carrier", 0, -1, 60, 1, 0, 1, 0, "P1", "Standard", "Carrier One");
		int model = rows.insert("products", "productCode, product", "RX3003", "RX3000 Remote Monitoring Station");
		deviceId = rows.insert("devices", "serialNumber, productId, firmwareVersion, commPlanId, statusTypeId, isActive, needsRelaunch, "
				+ "notifyDeviceOfChange, readoutOnPowerReset, userWantsToUpgrade, currentRelayState, renewalPaid, "
				+ "endOfContract, startOfContract, bytesTransferred, batteryPercentage, getAllConfigs, currentMemory, wrapCount, "
				+ "hardwareVersion, isInternal",
				"20912345", model, "1.0", commPlan, 1, true, false, 0, 0, 0, 0, 1, Long.MAX_VALUE, 0L, 0L, 90, 0, 10, 0, "1", false);
		deploymentId = rows.insert("deployments", "description, userId, deviceId, isActive, timeZone",
				"Greenhouse", userId, deviceId, true, "UTC");
		rows.deleteOnClose("delete from device_modules where deviceId = ?", deviceId);
		// A base module in slot 0. The cleanup registered just before it removes this module along
		// with the ones withModules adds.
		rows.insert("device_modules", "deviceId, moduleId, serialNumber, slotNumber, uid, isActive, notifyDeviceOfChange, userWantsToUpgrade",
				deviceId, 1, "C1", 0, 0, true, 0, 0);
		// Configuration types 2 to 4 hold the deployment's three text settings. Type 4 starts at
		// "0" and the other two at "Greenhouse", so the launch test expects its new description in
		// two rows.
		for (int type = 2; type <= 4; type++) {
			rows.insert("configurations", "deploymentId, configurationTypeId, value, isActive", deploymentId, type,
					type == 4 ? "0" : "Greenhouse", true);
		}
		// Interval types 1, 2 and 3 are the logging, sampling and connection intervals the tests
		// read back. Logging is 60 000 ms (one minute), sampling starts at 0 and connection at 600
		// 000 ms (ten minutes).
		rows.deleteOnClose("delete from deployment_intervals where deploymentId = ?", deploymentId);
		interval(1, 60000L, false);
		interval(2, 0L, false);
		interval(3, 600000L, false);
	}

	/**
	 * Inserts one active interval for the deployment; every call passes the same validity values.
	 */
	private void interval(int type, long amount, boolean nightMode) throws Exception {
		rows.insert("deployment_intervals", "deploymentId, intervalTypeId, amount, isActive, nightMode, validDays, "
				+ "alarmIntervals, validStartTime, validEndTime", deploymentId, type, amount, true, nightMode, 127, 0, 0L, 86399000L);
	}

	/** Adds the smart-sensor, analog and relay modules. */
	ConfigFixture withModules() throws Exception {
		// Temperature and °C back the smart sensors; Current and mA back the analog product the
		// channel is switched to.
		int measure = rows.insert("measurement_types", "measurementType", "Temperature");
		int unit = rows.insert("units_of_measure", "unitOfMeasure", "°C");
		int current = rows.insert("measurement_types", "measurementType", "Current");
		int milliamps = rows.insert("units_of_measure", "unitOfMeasure", "mA");
		int smartProduct = product("S-TMB-M002", "Temperature", null, null, true, measure, unit);
		// Unlike the smart product, the analog product is not totalizable and has maxOutput 20 and
		// vIMode 1.
		analogProductId = product(ANALOG_PRODUCT, "4-20mA Input", 20.0, 1, false, current, milliamps);

		int obus = module("obus");
		int analog = module("analog");
		int relay = module("relay");
		// The slot number also serves as the module's uid.
		int obusModule = deviceModule(obus, 1);
		analogModuleId = deviceModule(analog, 2);
		int relayModule = deviceModule(relay, 3);
		int wirelessModule = deviceModule(module("wireless"), 4);

		int smartSensor = sensor(smartProduct, measure, "10234567");
		// The analog channel's sensor points at product and measurement type 1 and is inserted
		// with logging 0, so the channel test has to turn logging on.
		int analogSensor = sensor(1, 1, "20912345-1");
		rows.deleteOnClose("delete from device_sensors where deviceId = ?", deviceId);
		rows.deleteOnClose("delete from scaled_series where deviceSensorId in (select id from device_sensors where deviceId = ?)", deviceId);
		// The smart sensor logs and is labelled Air; the wireless module's sensor, labelled Leaf,
		// uses the same product.
		smartSensorId = deviceSensor(obusModule, smartSensor, 1, 1, "Air");
		analogSensorId = deviceSensor(analogModuleId, analogSensor, 1, 0, null);
		deviceSensor(wirelessModule, sensor(smartProduct, measure, "30123456"), 1, 1, "Leaf");

		rows.deleteOnClose("delete from device_relays where deviceModuleId = ?", relayModule);
		// The relay starts as Pump with default state OPEN, the two values the relay test changes.
		relayId = rows.insert("device_relays", "deviceModuleId, uid, relayNumber, label, currentRelayState, "
				+ "defaultRelayState, setRelayOnNextTo, notifyDeviceOfChange, isActive", relayModule, 1, 1, "Pump", 0, "OPEN", "NONE", 0, true);
		return this;
	}

	/**
	 * Inserts a product with one active measure, flagged SI and default, for the given type and
	 * unit, and returns the product id.
	 */
	private int product(String code, String name, Double maxOutput, Integer vIMode, boolean totalizable, int measure,
			int unit) throws Exception {
		int product = rows.insert("products", "productCode, product, maxOutput, vIMode, totalizable", code, name, maxOutput, vIMode,
				totalizable);
		rows.insert("product_measures", "productId, measurementTypeId, unitOfMeasureId, si, defaultValue, isActive", product, measure,
				unit, true, true, true);
		return product;
	}

	private int module(String code) throws Exception {
		return rows.insert("modules", "moduleCode, moduleValue, moduleTypes", code, 0, 2);
	}

	/**
	 * Each module registers its own delete of device_module_intervals, so a module interval saved
	 * by a test is removed on close.
	 */
	private int deviceModule(int module, int slot) throws Exception {
		int id = rows.insert("device_modules", "deviceId, moduleId, serialNumber, slotNumber, uid, isActive, notifyDeviceOfChange, "
				+ "userWantsToUpgrade, useExcitation, statMin, statMax, statAvg, statStdDev",
				deviceId, module, "M" + slot, slot, slot, true, 0, 0, 0, 0, 0, 0, 0);
		rows.deleteOnClose("delete from device_module_intervals where deviceModuleId = ?", id);
		return id;
	}

	private int sensor(int product, int measure, String serial) throws Exception {
		return rows.insert("sensors", "productId, measurementTypeId, serialNumber, derived, isFlexsmart", product, measure, serial,
				false, false);
	}

	/**
	 * The channel number doubles as the uid. sequenceNumber is 10000 plus the module id, so
	 * sensors on different modules get different numbers. logging 1 or 0 becomes isLogging.
	 */
	private int deviceSensor(int deviceModule, int sensor, int channel, int logging, String notes) throws Exception {
		return rows.insert("device_sensors", "deviceId, deviceModuleId, sensorId, channelNumber, uid, sequenceNumber, isActive, "
				+ "isLogging, enableGraph, enableGraphTotals, notifyDeviceOfChange, sensorNotes",
				deviceId, deviceModule, sensor, channel, channel, 10000 + deviceModule, true, logging, 1, 0, 0, notes);
	}

	/** @return the int the query finds */
	int query(String sql, Object... params) throws Exception {
		return rows.queryInt(sql, params);
	}
}
