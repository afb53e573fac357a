/*
 * Checks DeviceModuleUtilities and DeviceModuleIntervalsUtilities on modules built in memory:
 * telling module kinds apart, finding active peripheral and communication modules on a device,
 * ordering modules by slot or uid, naming module kinds, building the module-location tooltip HTML
 * and picking a module's own intervals. The module helper writes code, type, slot and uid straight
 * into the fields and marks each module active, so a test flips isActive to exercise the filters.
 */
package com.quanora.aurora.util.devicemodules;

import static com.quanora.aurora.util.TestEntities.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quanora.aurora.entity.DeviceModuleIntervals;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.IntervalTypes;
import com.quanora.aurora.entity.ModuleTypes;
import com.quanora.aurora.entity.Modules;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DeviceModuleUtilitiesTest {

	/**
	 * Slot and uid may be null to model a module with no position; id is what moduleLocationHtml
	 * is asked to mark.
	 */
	static DeviceModules module(String type, String code, Integer id, Integer slot, Integer uid) {
		Modules kind = set(new Modules(), "moduleCode", code);
		set(kind, "moduleTypes", set(new ModuleTypes(), "moduleType", type));
		DeviceModules module = new DeviceModules();
		module.setModuleId(kind);
		module.setId(id);
		module.setIsActive(true);
		set(module, "slotNumber", slot);
		set(module, "uid", uid);
		return module;
	}

	static Devices device(DeviceModules... modules) {
		Devices device = new Devices();
		device.setDeviceModulesCollection(new ArrayList<DeviceModules>(Arrays.asList(modules)));
		return device;
	}

	@Test
	public void moduleKindsFollowTheModuleCode() {
		assertTrue(DeviceModuleUtilities.isObus(module("peripheral", "obus", 1, 1, 1)));
		// "Analog" with a capital letter still counts as analog, as does "analog" elsewhere.
		assertTrue(DeviceModuleUtilities.isAnalog(module("peripheral", "Analog", 1, 1, 1)));
		// The module code "wireless" is what isSrw recognises.
		assertTrue(DeviceModuleUtilities.isSrw(module("peripheral", "wireless", 1, 1, 1)));
		assertTrue(DeviceModuleUtilities.isRelay(module("peripheral", "relay", 1, 1, 1)));
		assertTrue(DeviceModuleUtilities.isLcd(module("peripheral", "lcd", 1, 1, 1)));
		assertTrue(DeviceModuleUtilities.isComm(module("communications", "GSM3G", 1, 1, 1)));
		// A peripheral module is not a communications module.
		assertFalse(DeviceModuleUtilities.isComm(module("peripheral", "obus", 1, 1, 1)));
		// A different peripheral code does not pass isObus.
		assertFalse(DeviceModuleUtilities.isObus(module("peripheral", "analog", 1, 1, 1)));
	}

	@Test
	public void peripheralAndCommunicationModulesAreFoundAmongActiveModules() {
		DeviceModules cell = module("communications", "GSM3G", 1, 1, 1);
		DeviceModules wifi = module("communications", "Wi-Fi", 2, 2, 2);
		DeviceModules analog = module("peripheral", "analog", 3, 3, 3);
		analog.setIsActive(false);

		// The only peripheral is inactive, so hasPeripheral stays false until it is reactivated.
		assertFalse(DeviceModuleUtilities.hasPeripheral(device(cell, wifi, analog)));
		analog.setIsActive(true);
		assertTrue(DeviceModuleUtilities.hasPeripheral(device(cell, wifi, analog)));
		// commModules keeps the device's order and leaves out the peripheral.
		assertEquals(Arrays.asList(cell, wifi), DeviceModuleUtilities.commModules(device(cell, wifi, analog)));
		// cellModule finds the cell module even when it is not first in the list.
		assertSame(cell, DeviceModuleUtilities.cellModule(device(wifi, cell)));
		assertSame(wifi, DeviceModuleUtilities.wifiModule(device(cell, wifi)));
		// With no ethernet module present the lookup gives null.
		assertNull(DeviceModuleUtilities.ethernetModule(device(cell, wifi)));
		DeviceModules lte = module("communications", "CELL-LTE", 4, 1, 1);
		// A code of "CELL-LTE" also counts as a cell module.
		assertSame(lte, DeviceModuleUtilities.cellModule(device(wifi, lte)));
	}

	@Test
	public void modulesOrderBySlotOrUidWithMissingOnesLast() {
		DeviceModules first = module("peripheral", "obus", 1, 1, 30);
		DeviceModules second = module("peripheral", "analog", 2, 2, 10);
		DeviceModules unplaced = module("peripheral", "relay", 3, null, null);
		List<DeviceModules> modules = new ArrayList<DeviceModules>(Arrays.asList(unplaced, second, first));

		// By slot: 1, 2, then the null slot last.
		Collections.sort(modules, DeviceModuleUtilities.slotNumberCmp);
		assertEquals(Arrays.asList(first, second, unplaced), modules);

		// By uid: 10, 30, then the null uid, which reverses the first two.
		Collections.sort(modules, DeviceModuleUtilities.uidCmp);
		assertEquals(Arrays.asList(second, first, unplaced), modules);
	}

	@Test
	public void labelsNameTheModuleKind() {
		assertEquals("Smart Sensors", DeviceModuleUtilities.conditionLabel(module("peripheral", "obus", 1, 1, 1)));
		assertEquals("Analog Sensors", DeviceModuleUtilities.conditionLabel(module("peripheral", "analog", 1, 1, 1)));
		assertEquals("Relays", DeviceModuleUtilities.conditionLabel(module("peripheral", "relay", 1, 1, 1)));
		assertEquals("Wireless Sensors", DeviceModuleUtilities.conditionLabel(module("peripheral", "wireless", 1, 1, 1)));
	}

	@Test
	public void locationTooltipListsTheModulesInOrderAndMarksTheOneAsked() {
		List<DeviceModules> modules = Arrays.asList(
				module("peripheral", "obus", 7, 1, 1),
				module("peripheral", "analog", 8, 2, 2),
				module("peripheral", "relay", 9, 3, 3));

		String html = DeviceModuleUtilities.moduleLocationHtml(modules, 8);

		// The expected text lists the Smart Sensors entry first, then the analog module as Module
		// 1 and the relay as Module 2, in list order.
		assertTrue(html.indexOf("Smart Sensors") < html.indexOf("Module 1: Analog Sensors"));
		assertTrue(html.indexOf("Module 1: Analog Sensors") < html.indexOf("Module 2: Relays"));
		// Only the module with id 8 is wrapped in the current-module class and shown in bold.
		assertTrue(html.contains("module-location-current\"><b>Module 1: Analog Sensors</b>"));
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly
		// the number of occurrences, here one.
		assertEquals(1, html.split("module-location-current", -1).length - 1);
	}

	@Test
	public void moduleIntervalsAreTheModulesOwnOrNone() {
		DeviceModules analog = module("peripheral", "analog", 1, 2, 1);
		DeviceModules obus = module("peripheral", "obus", 2, 1, 2);
		// Amounts are BigInteger milliseconds: 10 minutes for analog and 1 minute for obus.
		DeviceModuleIntervals analogLogging = moduleInterval("logging", 600000L);
		DeviceModuleIntervals obusLogging = moduleInterval("logging", 60000L);
		analog.setDeviceModuleIntervalsCollection(new ArrayList<DeviceModuleIntervals>(
				Arrays.asList(analogLogging, moduleInterval("sampling", 5000L))));
		obus.setDeviceModuleIntervalsCollection(new ArrayList<DeviceModuleIntervals>(Arrays.asList(obusLogging)));

		assertSame(analogLogging, DeviceModuleIntervalsUtilities.loggingInterval(analog));
		assertEquals(BigInteger.valueOf(5000L), DeviceModuleIntervalsUtilities.samplingInterval(analog).getAmount());
		// obus has only a logging interval, so its sampling lookup is null.
		assertNull(DeviceModuleIntervalsUtilities.samplingInterval(obus));
		// Across the device, loggingIntervalMax returns the longer logging interval, analog's
		// 600000 over obus's 60000, though obus comes first in the list.
		assertSame(analogLogging, DeviceModuleIntervalsUtilities.loggingIntervalMax(device(obus, analog)));
	}

	/**
	 * Every module interval is created active; only its type and amount vary.
	 */
	private static DeviceModuleIntervals moduleInterval(String type, long amount) {
		DeviceModuleIntervals interval = new DeviceModuleIntervals();
		interval.setIntervalTypeId(set(new IntervalTypes(), "intervalType", type));
		interval.setAmount(BigInteger.valueOf(amount));
		interval.setIsActive(true);
		return interval;
	}
}
