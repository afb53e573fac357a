/*
 * Exercises DeploymentsFacade against the database: an unknown public hash must raise
 * NoResultException, and a deployment loaded by id must expose only its device's active sensor
 * rows. Rows come from a TestRows opened in setUp and closed in tearDown for each test.
 */
package com.quanora.aurora.entity.manager;

import com.quanora.test.TestRows;
import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.persistence.NoResultException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quanora.aurora.entity.DeviceSensors;

/**
 * DeploymentsFacade against the database.
 */
public class DeploymentsFacadeTest {

	private TestRows rows;

	@Before
	public void setUp() throws Exception {
		rows = new TestRows();
	}

	@After
	public void tearDown() throws Exception {
		rows.close();
	}

	@Test(expected = NoResultException.class)
	public void findByPublicHashThrowsNoResultForAnUnknownHash() {
		// System.nanoTime makes the hash differ on every run, so no stored row can match it.
		new DeploymentsFacade().findByPublicHash("no-such-hash-" + System.nanoTime());
	}

	@Test
	public void activeDeviceSensorsOfALoadedDeploymentLeaveOutInactiveRows() throws Exception {
		int device = rows.insert("devices", "serialNumber", "TEST-ACTIVE");
		int deployment = rows.insert("deployments", "deviceId, description", device, "active sensors test");
		// The active row's id is kept to check the single sensor returned; the second, inactive
		// row of the same device must be filtered out.
		int active = rows.insert("device_sensors", "deviceId, isActive", device, true);
		rows.insert("device_sensors", "deviceId, isActive", device, false);

		// the collection loads after the facade's EntityManager is closed
		List<DeviceSensors> sensors = new DeploymentsFacade().findById(deployment).getDeviceId()
				.getActiveDeviceSensorsCollection();

		assertEquals(1, sensors.size());
		assertEquals(active, sensors.get(0).getId().intValue());
	}
}
