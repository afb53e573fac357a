package com.quanora.hobolink.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The number rule of the sensor panel's scaling validation.
 */
public class SensorConfigurationBeanTest {

	@Test
	public void aMissingScalingValueIsNotNumeric() {
		assertFalse(SensorConfigurationBean.isNumeric(null));
		assertFalse(SensorConfigurationBean.isNumeric("4-20"));
		assertTrue(SensorConfigurationBean.isNumeric("4.5"));
	}
}
