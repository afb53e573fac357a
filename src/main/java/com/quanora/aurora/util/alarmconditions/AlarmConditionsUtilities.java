package com.quanora.aurora.util.alarmconditions;

import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.util.sensor.SensorUtilities;

/**
 * Alarm condition limits as the user sees them.
 */
public final class AlarmConditionsUtilities {

	private AlarmConditionsUtilities() {
	}

	/**
	 * One limit of an alarm condition, shown where a reading of that value would be drawn: the
	 * limit is stored in SI like the readings, so it is converted to the user's unit system,
	 * scaled when the condition's sensor has scaling configured, and formatted with the decimals
	 * of the sensor's readings (see {@link SensorUtilities}). The text may hold grouping commas.
	 *
	 * @param condition the condition, with its sensor
	 * @param unitPreference the user's units preference; its choice text starting with "SI" means
	 *        SI, anything else US
	 * @param which "low" for the low limit, "high" for the high limit (ignoring case)
	 * @return the formatted limit, "" when the condition has no such limit
	 * @throws IllegalArgumentException when which is neither "low" nor "high"
	 */
	public static String conditionValueFor(AlarmConditions condition, UserPreferences unitPreference, String which) {
		Double limit;
		if ("low".equalsIgnoreCase(which)) {
			limit = condition.getLowLimit();
		} else if ("high".equalsIgnoreCase(which)) {
			limit = condition.getHighLimit();
		} else {
			throw new IllegalArgumentException("Unknown limit: " + which);
		}
		if (limit == null) {
			return "";
		}
		String unitSystem = "SI";
		if (unitPreference != null && unitPreference.getPreferenceChoiceId() != null
				&& unitPreference.getPreferenceChoiceId().getPreferenceChoice() != null
				&& !unitPreference.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI")) {
			unitSystem = "US";
		}
		DeviceSensors deviceSensor = condition.getDeviceSensorId();
		ScaledSeries series = deviceSensor == null ? null : deviceSensor.getScalingConfig();
		if (series == null) {
			return SensorUtilities.valueFor(deviceSensor, limit.doubleValue(), "SI", unitSystem);
		}
		Double converted = SensorUtilities.valueForWithoutFormat(deviceSensor, limit.doubleValue(), "SI", unitSystem);
		Number type = series.getScalingType();
		double scaled;
		if (type == null || type.intValue() == 0) {
			scaled = SensorUtilities.scaleConvertedDataPoint(deviceSensor, series.getMultiplierAsDouble(), converted,
					series.getOffsetAsDouble());
		} else {
			scaled = SensorUtilities.scaleConvertedDataPoint(deviceSensor, series.getRealLow(), series.getRealHigh(),
					series.getScaledLow(), series.getScaledHigh(), converted);
		}
		return SensorUtilities.formatScaledDataPoint(deviceSensor, Double.valueOf(scaled), unitSystem);
	}
}
