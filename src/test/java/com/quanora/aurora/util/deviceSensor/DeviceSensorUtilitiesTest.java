/*
 * Checks the label DeviceSensorUtilities builds for a device sensor and its ordering by sequence
 * number, on sensors built in memory.
 */
package com.quanora.aurora.util.deviceSensor;

import static com.quanora.aurora.util.TestEntities.set;
import static org.junit.Assert.assertEquals;

import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.Sensors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DeviceSensorUtilitiesTest {

	/**
	 * The label sources are the notes and the sensor's measurement type; the sequence number may
	 * be null.
	 */
	private static DeviceSensors sensor(String notes, String measurementType, Integer sequenceNumber) {
		Sensors sensor = new Sensors();
		sensor.setMeasurementTypeId(set(new MeasurementTypes(), "measurementType", measurementType));
		DeviceSensors deviceSensor = new DeviceSensors();
		deviceSensor.setSensorId(sensor);
		deviceSensor.setSensorNotes(notes);
		deviceSensor.setSequenceNumber(sequenceNumber);
		return deviceSensor;
	}

	@Test
	public void labelIsTheUsersLabelElseTheSeriesElseTheMeasurementWithAColon() {
		DeviceSensors labelled = sensor("Greenhouse Temp", "Temperature", 1);
		// Notes of a single space count as blank, so the measurement type gives the label.
		DeviceSensors unlabelled = sensor(" ", "Wind Speed", 2);
		DeviceSensors scaled = sensor(null, "Voltage", 3);
		ScaledSeries series = new ScaledSeries();
		series.setIsActive(true);
		series.setName("Tank Level");
		// An active scaled series supplies its name when the notes are null, in place of the
		// "Voltage" measurement type.
		scaled.setScaledSeriesCollection(new ArrayList<ScaledSeries>(Collections.singletonList(series)));

		// Every label ends with a colon, whichever source it came from.
		assertEquals("Greenhouse Temp:", DeviceSensorUtilities.conditionLabel(labelled));
		assertEquals("Wind Speed:", DeviceSensorUtilities.conditionLabel(unlabelled));
		assertEquals("Tank Level:", DeviceSensorUtilities.conditionLabel(scaled));
	}

	@Test
	public void sensorsOrderBySequenceNumberWithMissingOnesLast() {
		DeviceSensors first = sensor("a", "Temperature", 1);
		DeviceSensors second = sensor("b", "Temperature", 5);
		DeviceSensors unordered = sensor("c", "Temperature", null);
		List<DeviceSensors> sensors = new ArrayList<DeviceSensors>(Arrays.asList(unordered, second, first));

		// 1 sorts before 5, and the null sequence number goes after both.
		Collections.sort(sensors, DeviceSensorUtilities.sequenceNumberCmp);

		assertEquals(Arrays.asList(first, second, unordered), sensors);
	}
}
