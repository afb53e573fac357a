/*
 * Checks how DeploymentUtilities reads a deployment's current-status text and how it falls back
 * from the deployment's description to the device's serial number, on entities built in memory.
 */
package com.quanora.aurora.util.deployment;

import static com.quanora.aurora.util.TestEntities.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.util.deployment.DeploymentUtilities.CurrentStatus;

import org.junit.Test;

public class DeploymentUtilitiesTest {

	@Test
	public void statusTextsNameTheirConstants() {
		// findText accepts both the lower-case "logging" and the sentence-case "Awaiting first
		// call", and gives null for an unknown text or for null.
		assertEquals(CurrentStatus.LOGGING, CurrentStatus.findText("logging"));
		assertEquals(CurrentStatus.AWAITING_FIRST_CALL, CurrentStatus.findText("Awaiting first call"));
		assertNull(CurrentStatus.findText("launching"));
		assertNull(CurrentStatus.findText(null));
	}

	@Test
	public void errorConnectedAndAwaitingFollowTheCurrentStatus() {
		Deployments deployment = set(new Deployments(), "currentStatus", "Error");

		// The status texts vary in case ("Error", "connected") and in form (the constant name
		// "AWAITING_FIRST_CALL"), and each must still be recognised.
		assertTrue(DeploymentUtilities.isError(deployment));
		assertFalse(DeploymentUtilities.isCurrentlyConnected(deployment));
		// set returns the same deployment, so each check reuses one entity with its status
		// rewritten.
		assertTrue(DeploymentUtilities.isCurrentlyConnected(set(deployment, "currentStatus", "connected")));
		assertTrue(DeploymentUtilities.isAwaitingFirstCall(set(deployment, "currentStatus", "AWAITING_FIRST_CALL")));
	}

	@Test
	public void descriptionIsTheNicknameElseTheSerialNumber() {
		Devices device = set(new Devices(), "serialNumber", "20912345");
		Deployments named = set(new Deployments(), "description", "North Field");
		named.setDeviceId(device);
		// No description is set, so description must fall back to the device's serial number.
		Deployments unnamed = new Deployments();
		unnamed.setDeviceId(device);

		assertEquals("North Field", DeploymentUtilities.description(named));
		assertEquals("20912345", DeploymentUtilities.description(unnamed));
	}
}
