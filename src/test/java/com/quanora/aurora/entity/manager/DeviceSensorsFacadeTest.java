/*
 * Checks DeviceSensorsFacade.saveWithNewProduct against the database: when a sensor's product
 * changes, the old device-sensor row must end up inactive and a new active row with its scaled
 * series must be stored. The test seeds product, device, sensor, device-sensor, alarm and
 * alarm-condition rows through TestRows. It then prepares the old and replacement entities as the
 * calling bean does, saves, and reloads both rows through the facade to check what was stored.
 */
package com.quanora.aurora.entity.manager;

import com.quanora.test.TestRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.ScaledSeries;

/**
 * DeviceSensorsFacade against the database.
 */
public class DeviceSensorsFacadeTest {

	private TestRows rows;

	@Before
	public void setUp() throws Exception {
		rows = new TestRows();
	}

	@After
	public void tearDown() throws Exception {
		rows.close();
	}

	@Test
	public void saveWithNewProductDeactivatesTheOldRowAndCreatesTheNewOne() throws Exception {
		int oldProduct = rows.insert("products", "productCode", "TEST-OLD");
		int newProduct = rows.insert("products", "productCode", "TEST-NEW");
		int device = rows.insert("devices", "serialNumber", "TEST-NEWPRODUCT");
		int sensor = rows.insert("sensors", "serialNumber, productId", "TEST-S1", oldProduct);
		// uid 7 is copied to the replacement, so both rows share it; the active flag set here is
		// the one the save must turn false.
		int oldRow = rows.insert("device_sensors", "deviceId, sensorId, uid, isActive", device, sensor, 7, true);
		// The alarm starts active; the loop below switches it off in memory and the last assertion
		// reads it back from the table.
		int alarm = rows.insert("alarms", "isActive, tripped, writtenToDevice, toBeDeleted", true, false, true, false);
		rows.insert("alarm_conditions", "alarmId, deviceSensorId, isActive", alarm, oldRow, true);
		// rows the save creates (deleted before the rows above)
		rows.deleteOnClose("delete from device_sensors where deviceId = ? and id <> ?", device, oldRow);
		// Scaled series rows hang off the new device-sensor rows, whose ids are not known up
		// front, so they are matched through a subquery on the device.
		rows.deleteOnClose("delete from scaled_series where deviceSensorId in"
				+ " (select id from device_sensors where deviceId = ?)", device);

		// what SensorConfigurationBean.saveAnalogSensorWithNewProduct does before the save
		DeviceSensorsFacade facade = new DeviceSensorsFacade();
		DeviceSensors old = facade.findById(oldRow);
		old.getSensorId().setProductId(new ProductsFacade().findById(newProduct));
		// Each condition on the old row and its alarm are switched off in memory only; the final
		// count and flag queries check that the save wrote these changes.
		for (AlarmConditions condition : old.getAlarmConditions()) {
			condition.setIsActive(false);
			condition.getAlarmId().setIsActive(false);
		}
		// The replacement copies device, sensor and uid from the old row but has no id, so the
		// save has to insert it as a new row.
		DeviceSensors replacement = new DeviceSensors();
		replacement.setDeviceId(old.getDeviceId());
		replacement.setSensorId(old.getSensorId());
		replacement.setUid(old.getUid());
		replacement.setIsActive(true);
		ScaledSeries scaling = new ScaledSeries();
		// The series points back to the replacement and is also placed in the replacement's
		// collection, so both sides of the link are set before the save.
		scaling.setDeviceSensorId(replacement);
		scaling.setIsActive(true);
		List<ScaledSeries> scalings = new ArrayList<ScaledSeries>();
		scalings.add(scaling);
		replacement.setScaledSeriesCollection(scalings);

		DeviceSensors saved = facade.saveWithNewProduct(old, replacement);

		// A different id shows a new row was inserted rather than the old one updated in place.
		assertNotEquals(oldRow, saved.getId().intValue());
		assertFalse(facade.findById(oldRow).getIsActive());
		DeviceSensors reloaded = facade.findById(saved.getId());
		assertTrue(reloaded.getIsActive());
		assertEquals(1, reloaded.getScaledSeriesCollection().size());
		// The product change was made on the Sensors entity both rows share, so the reloaded
		// replacement carries the new product.
		assertEquals(newProduct, reloaded.getSensorId().getProductId().getId().intValue());
		assertEquals(0, rows.queryInt("select count(*) from alarm_conditions where deviceSensorId = ? and isActive", oldRow));
		// The alarm's stored active flag must read as 0, that is false.
		assertEquals(0, rows.queryInt("select isActive from alarms where id = ?", alarm));
	}
}
