package com.quanora.aurora.util.deviceSensor;

import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.util.sensor.SensorUtilities;

import java.util.Comparator;

/**
 * Labels and order of a device's sensors.
 */
public final class DeviceSensorUtilities {

	/**
	 * Orders sensors by their display order, {@code sequenceNumber}, lowest first; sensors
	 * without one come last.
	 */
	public static final Comparator<DeviceSensors> sequenceNumberCmp = new Comparator<DeviceSensors>() {
		@Override
		public int compare(DeviceSensors s1, DeviceSensors s2) {
			return compareNullsLast(s1.getSequenceNumber(), s2.getSequenceNumber());
		}
	};

	/**
	 * Orders sensors by the legacy order, {@code sequenceNo}, lowest first; sensors without one
	 * come last.
	 */
	public static final Comparator<DeviceSensors> sequenceNoCmp = new Comparator<DeviceSensors>() {
		@Override
		public int compare(DeviceSensors s1, DeviceSensors s2) {
			return compareNullsLast(s1.getSequenceNo(), s2.getSequenceNo());
		}
	};

	private DeviceSensorUtilities() {
	}

	/**
	 * The sensor's label followed by ":", e.g. "Greenhouse Temp:" or "Temperature:". The label
	 * is the user's label for the sensor ({@code sensorNotes}) when there is one; otherwise the
	 * name of its scaled series when scaling is configured; otherwise its measurement type. The
	 * colon is always the last character (callers drop it for a bare label).
	 *
	 * @param deviceSensor the sensor
	 * @return the label with its trailing ":"
	 */
	public static String conditionLabel(DeviceSensors deviceSensor) {
		String label = deviceSensor.getSensorNotes();
		if (label == null || label.trim().isEmpty()) {
			label = null;
			if (deviceSensor.getScalingConfig() != null) {
				label = deviceSensor.getScalingConfig().getName();
			}
			if (label == null || label.trim().isEmpty()) {
				label = SensorUtilities.displayMeasurementType(deviceSensor.getSensorId());
			}
		}
		return label.trim() + ":";
	}

	private static int compareNullsLast(Integer a, Integer b) {
		if (a == null || b == null) {
			if (a == b) {
				return 0;
			}
			return a == null ? 1 : -1;
		}
		return a.compareTo(b);
	}
}
