package com.quanora.aurora.util.sensor;

import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.ProductMeasures;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.UserPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Units, unit conversion, precision and formatting of sensor readings.
 * <p>
 * <b>Unit systems.</b> A unit system is named by text: anything that starts with "SI" (ignoring
 * case and leading blanks) is SI, anything else, "US" included, is US. Null counts as SI.
 * <p>
 * <b>Units.</b> Readings are stored in SI. A sensor's units in a system are those its product's
 * measures name: the active {@code ProductMeasures} of the sensor's measurement type whose
 * {@code isSi()} matches the system, the default one first. When the product names none, the
 * measurement type's standard units are used (e.g. "Temperature" is °C, and °F in US).
 * <p>
 * <b>Conversion.</b> SI to US uses the real conversion of the SI unit into the US unit, e.g.
 * °C to °F (x 1.8 + 32), m to ft, mm to in, m/s to mph, kPa to psi, mbar to inHg. Units with no
 * US counterpart (%, V, W/m², ...) are not converted, nor are values whose SI and US units are
 * the same. When the product names a US unit this class cannot convert to, the SI unit's
 * standard US counterpart is used instead. The error value -888.88 is never converted, scaled or
 * rounded.
 * <p>
 * <b>Precision.</b> Each SI unit has a number of decimals (e.g. 2 for °C, 1 for mm); a unit
 * this class does not know gets 2. A US value keeps the same resolution: its decimals are the SI
 * decimals minus the power of ten of the conversion factor, rounded, and never below 0 (mm with 1
 * decimal gives in with 2; m with 3 gives ft with 2).
 * <p>
 * <b>Scaling.</b> A sensor with scaling configured shows scaled values in the scaled series'
 * unit: with scaling type 0, value x multiplier + offset; otherwise the linear map of the real
 * range [realLow, realHigh] onto [scaledLow, scaledHigh]. The real range is in the user's units.
 * <p>
 * <b>Formatting.</b> Values are rounded half up to their decimals and written with "." as the
 * decimal separator and "," grouping thousands (callers that need plain numbers strip the
 * commas).
 */
public final class SensorUtilities {

	/** A reading that failed; shown as an error, never converted. */
	public static final double ERROR_VALUE = -888.88;

	/** Decimals of a unit this class does not know. */
	private static final int DEFAULT_DECIMALS = 2;

	/** Product code of the analog channel's "No sensor attached" product. */
	private static final String NO_SENSOR_PRODUCT_CODE = "ext-analog";

	/**
	 * Orders measurement types by name, ignoring case; types without a name come last.
	 */
	public static final Comparator<MeasurementTypes> measurementCmp = new Comparator<MeasurementTypes>() {
		@Override
		public int compare(MeasurementTypes t1, MeasurementTypes t2) {
			String n1 = t1 == null ? null : t1.getMeasurementType();
			String n2 = t2 == null ? null : t2.getMeasurementType();
			if (n1 == null || n2 == null) {
				if (n1 == n2) {
					return 0;
				}
				return n1 == null ? 1 : -1;
			}
			return n1.compareToIgnoreCase(n2);
		}
	};

	/** A linear conversion from an SI unit to a US unit: us = si x factor + offset. */
	private static final class Conversion {
		final String usLabel;
		final double factor;
		final double offset;

		Conversion(String usLabel, double factor, double offset) {
			this.usLabel = usLabel;
			this.factor = factor;
			this.offset = offset;
		}
	}

	/** Decimals of each known SI unit, by normalised unit. */
	private static final Map<String, Integer> SI_DECIMALS = new HashMap<String, Integer>();

	/** The standard US counterpart of each convertible SI unit, by normalised SI unit. */
	private static final Map<String, Conversion> STANDARD_CONVERSIONS = new HashMap<String, Conversion>();

	/** Every known conversion, by normalised SI unit + "|" + normalised US unit. */
	private static final Map<String, Conversion> CONVERSIONS = new HashMap<String, Conversion>();

	/** Standard SI units of the measurement types, by lower-case type name. */
	private static final Map<String, String> TYPE_SI_UNITS = new HashMap<String, String>();

	static {
		decimals("°C", 2);
		decimals("%", 1);
		decimals("m/s", 2);
		decimals("km/h", 1);
		decimals("mm", 1);
		decimals("cm", 1);
		decimals("m", 3);
		decimals("km", 3);
		decimals("kPa", 2);
		decimals("bar", 3);
		decimals("mbar", 1);
		decimals("hPa", 1);
		decimals("Pa", 1);
		decimals("L", 2);
		decimals("L/min", 2);
		decimals("m³", 3);
		decimals("m³/h", 2);
		decimals("lux", 1);
		decimals("W/m²", 1);
		decimals("µmol/m²/s", 1);
		decimals("m³/m³", 3);
		decimals("°", 0);
		decimals("V", 2);
		decimals("mV", 1);
		decimals("mA", 2);
		decimals("W", 1);
		decimals("ppm", 0);

		conversion("°C", "°F", 1.8, 32.0, true);
		conversion("m", "ft", 1.0 / 0.3048, 0.0, true);
		conversion("mm", "in", 1.0 / 25.4, 0.0, true);
		conversion("cm", "in", 1.0 / 2.54, 0.0, true);
		conversion("km", "mi", 1.0 / 1.609344, 0.0, true);
		conversion("m/s", "mph", 1.0 / 0.44704, 0.0, true);
		conversion("km/h", "mph", 1.0 / 1.609344, 0.0, true);
		conversion("kPa", "psi", 1.0 / 6.894757293168, 0.0, true);
		conversion("bar", "psi", 100.0 / 6.894757293168, 0.0, true);
		conversion("mbar", "inHg", 1.0 / 33.8638866667, 0.0, true);
		conversion("hPa", "inHg", 1.0 / 33.8638866667, 0.0, true);
		conversion("Pa", "inH2O", 1.0 / 249.08891, 0.0, true);
		conversion("L", "gal", 1.0 / 3.785411784, 0.0, true);
		conversion("L/min", "gpm", 1.0 / 3.785411784, 0.0, true);
		conversion("L/min", "gal/min", 1.0 / 3.785411784, 0.0, false);
		conversion("m³", "ft³", 1.0 / 0.028316846592, 0.0, true);
		conversion("m³/h", "cfm", 1.0 / (0.028316846592 * 60.0), 0.0, true);
		conversion("m³/h", "ft³/min", 1.0 / (0.028316846592 * 60.0), 0.0, false);
		conversion("lux", "fc", 1.0 / 10.7639104, 0.0, true);
		conversion("lux", "lum/ft²", 1.0 / 10.7639104, 0.0, false);
		conversion("lux", "lm/ft²", 1.0 / 10.7639104, 0.0, false);
		conversion("m", "in", 1.0 / 0.0254, 0.0, false);
		conversion("mm", "mil", 1.0 / 0.0254, 0.0, false);
		conversion("kPa", "inHg", 1.0 / 3.38638866667, 0.0, false);
		conversion("kPa", "inH2O", 1.0 / 0.24908891, 0.0, false);
		conversion("mbar", "psi", 1.0 / 68.94757293168, 0.0, false);

		typeUnit("temperature", "°C");
		typeUnit("dew point", "°C");
		typeUnit("water temperature", "°C");
		typeUnit("rh", "%");
		typeUnit("wind speed", "m/s");
		typeUnit("gust speed", "m/s");
		typeUnit("air velocity", "m/s");
		typeUnit("rain", "mm");
		typeUnit("water column", "m");
		typeUnit("water level", "m");
		typeUnit("pressure", "mbar");
		typeUnit("barometric pressure", "mbar");
		typeUnit("gauge pressure", "kPa");
		typeUnit("differential pressure", "Pa");
		typeUnit("water flow", "L/min");
		typeUnit("compressed air flow", "m³/h");
		typeUnit("light intensity", "lux");
		typeUnit("solar radiation", "W/m²");
		typeUnit("par", "µmol/m²/s");
		typeUnit("water content", "m³/m³");
		typeUnit("wind direction", "°");
		typeUnit("battery", "V");
		typeUnit("voltage", "V");
		typeUnit("current", "mA");
		typeUnit("power", "W");
		typeUnit("co2", "ppm");
	}

	private static void decimals(String unit, int decimals) {
		SI_DECIMALS.put(normalize(unit), Integer.valueOf(decimals));
	}

	private static void conversion(String si, String us, double factor, double offset, boolean standard) {
		Conversion conversion = new Conversion(us, factor, offset);
		CONVERSIONS.put(normalize(si) + "|" + normalize(us), conversion);
		if (standard) {
			STANDARD_CONVERSIONS.put(normalize(si), conversion);
		}
	}

	private static void typeUnit(String type, String unit) {
		TYPE_SI_UNITS.put(type, unit);
	}

	private SensorUtilities() {
	}

	// ---------------------------------------------------------------- units

	/**
	 * The units a sensor's values are shown in: for a sensor with scaling configured, the scaled
	 * series' unit; otherwise the sensor's units in the given system (see the class comment).
	 *
	 * @param unitSystem "SI" or "US"
	 * @param deviceSensor the sensor
	 * @return the unit label, "" when none is known
	 */
	public static String unitsOfMeasureFor(String unitSystem, DeviceSensors deviceSensor) {
		ScaledSeries series = appliedSeries(deviceSensor);
		if (series != null) {
			return series.getUnit() == null ? "" : series.getUnit();
		}
		Sensors sensor = deviceSensor == null ? null : deviceSensor.getSensorId();
		String unit = isSi(unitSystem) ? siUnit(sensor) : usUnit(sensor);
		return unit == null ? "" : unit;
	}

	/**
	 * The default unit of the sensor's product in the given system, scaling aside: in SI the
	 * product's active default SI measure; in US its active non-default, non-SI measure. When
	 * the product has no such measure, its active default SI measure; when it has none at all,
	 * the measurement type's standard unit in the system.
	 *
	 * @param unitSystem "SI" or "US"
	 * @param sensor the sensor
	 * @return the unit label, "" when none is known
	 */
	public static String defaultUnitFor(String unitSystem, Sensors sensor) {
		Products product = sensor == null ? null : sensor.getProductId();
		if (product != null && product.getProductMeasuresCollection() != null) {
			boolean si = isSi(unitSystem);
			ProductMeasures found = null;
			for (ProductMeasures measure : product.getProductMeasuresCollection()) {
				if (measure.isActive() && measure.isDefaultValue() == si && measure.isSi() == si) {
					found = measure;
					break;
				}
			}
			if (found == null) {
				for (ProductMeasures measure : product.getProductMeasuresCollection()) {
					if (measure.isActive() && measure.isDefaultValue() && measure.isSi()) {
						found = measure;
						break;
					}
				}
			}
			String unit = unitOf(found);
			if (unit != null) {
				return unit;
			}
		}
		String unit = isSi(unitSystem) ? siUnit(sensor) : usUnit(sensor);
		return unit == null ? "" : unit;
	}

	/**
	 * The name of the sensor's measurement type, e.g. "Temperature" or "Wind Direction".
	 *
	 * @param sensor the sensor
	 * @return the name, "" when the sensor has no measurement type
	 */
	public static String displayMeasurementType(Sensors sensor) {
		if (sensor == null || sensor.getMeasurementTypeId() == null
				|| sensor.getMeasurementTypeId().getMeasurementType() == null) {
			return "";
		}
		return sensor.getMeasurementTypeId().getMeasurementType();
	}

	/**
	 * Whether the sensor is an analog channel with nothing attached: its product is the
	 * "ext-analog" product (the code compared ignoring case, after dropping any range that
	 * follows a space), which the channel's product list shows as "No sensor attached".
	 *
	 * @param deviceSensor the sensor
	 * @return true for an empty analog channel
	 */
	public static boolean isNoSensorAttachedAnalogSensor(DeviceSensors deviceSensor) {
		if (deviceSensor == null || deviceSensor.getSensorId() == null
				|| deviceSensor.getSensorId().getProductId() == null) {
			return false;
		}
		String code = deviceSensor.getSensorId().getProductId().getProductCode();
		return code != null && NO_SENSOR_PRODUCT_CODE.equalsIgnoreCase(code.trim().replaceFirst(" (.*)", ""));
	}

	// ---------------------------------------------------------------- precision

	/**
	 * The number of decimals the sensor's (unscaled) readings are shown with in the given
	 * system; see the class comment. The system is matched ignoring case ("si", "US", ...).
	 *
	 * @param unitSystem the unit system
	 * @param deviceSensor the sensor
	 * @return the number of decimals, 0 or more
	 */
	public static int findPrecision(String unitSystem, DeviceSensors deviceSensor) {
		Sensors sensor = deviceSensor == null ? null : deviceSensor.getSensorId();
		int siDecimals = siDecimals(siUnit(sensor));
		if (isSi(unitSystem)) {
			return siDecimals;
		}
		Conversion conversion = conversion(sensor);
		if (conversion == null) {
			return siDecimals;
		}
		int shift = (int) Math.round(Math.log10(Math.abs(conversion.factor)));
		return Math.max(0, siDecimals - shift);
	}

	/**
	 * How many decimals linear scaling moves the reading's precision by: the power of ten of the
	 * scale's slope, (scaledHigh - scaledLow) / (realHigh - realLow), rounded down. Callers
	 * subtract it from {@link #findPrecision(String, DeviceSensors)}: a slope of 10 shows one
	 * decimal fewer, a slope of 0.5 one more. The real range is already in the user's units, so
	 * the unit system does not change the result. A missing value or a flat or empty range
	 * gives 0.
	 *
	 * @return the power of ten of the slope
	 */
	public static int linearPrecision(String unitSystem, DeviceSensors deviceSensor, Double realLow,
			Double realHigh, Double scaledLow, Double scaledHigh) {
		if (realLow == null || realHigh == null || scaledLow == null || scaledHigh == null) {
			return 0;
		}
		return powerOfTen((scaledHigh.doubleValue() - scaledLow.doubleValue())
				/ (realHigh.doubleValue() - realLow.doubleValue()));
	}

	/**
	 * The number of decimals values scaled by this multiplier are shown with: the default two
	 * decimals, one more for each power of ten the multiplier shrinks values by and one fewer for
	 * each it grows them by (rounded down), never below 0. A multiplier of 1 gives 2, 0.01 gives
	 * 4, 50 gives 1, 1000 gives 0. A missing or 0 multiplier gives 2.
	 *
	 * @param multiplier the scaled series' multiplier
	 * @return the number of decimals
	 */
	public static int multiplierPrecision(Double multiplier) {
		if (multiplier == null) {
			return DEFAULT_DECIMALS;
		}
		return Math.max(0, DEFAULT_DECIMALS - powerOfTen(multiplier.doubleValue()));
	}

	// ---------------------------------------------------------------- conversion

	/**
	 * Converts a value of the sensor between unit systems without rounding it. Equal systems, a
	 * unit without conversion and the error value leave the value as it is.
	 *
	 * @param deviceSensor the sensor
	 * @param value the value in the "from" system
	 * @param fromSystem the value's system (callers pass "SI", the stored system)
	 * @param toSystem the wanted system
	 * @return the converted value
	 */
	public static Double valueForWithoutFormat(DeviceSensors deviceSensor, double value, String fromSystem,
			String toSystem) {
		if (value == ERROR_VALUE || isSi(fromSystem) == isSi(toSystem)) {
			return Double.valueOf(value);
		}
		Conversion conversion = conversion(deviceSensor == null ? null : deviceSensor.getSensorId());
		if (conversion == null) {
			return Double.valueOf(value);
		}
		if (isSi(fromSystem)) {
			return Double.valueOf(value * conversion.factor + conversion.offset);
		}
		return Double.valueOf((value - conversion.offset) / conversion.factor);
	}

	/**
	 * Converts a value as {@link #valueForWithoutFormat(DeviceSensors, double, String, String)}
	 * does and formats it with the sensor's decimals in the target system.
	 *
	 * @return the formatted value; the error value gives "-888.88"
	 */
	public static String valueFor(DeviceSensors deviceSensor, double value, String fromSystem, String toSystem) {
		if (value == ERROR_VALUE) {
			return errorText();
		}
		double converted = valueForWithoutFormat(deviceSensor, value, fromSystem, toSystem).doubleValue();
		return format(converted, findPrecision(toSystem, deviceSensor));
	}

	/**
	 * Formats a value that is already in the given system (the graphs read converted values from
	 * the database) with that system's decimals: {@code usPrecision} for US, {@code siPrecision}
	 * for SI.
	 *
	 * @return the formatted value; null gives "NaN" and the error value "-888.88"
	 */
	public static String formatValueFor(DeviceSensors deviceSensor, Double value, String unitsSystem,
			int usPrecision, int siPrecision) {
		if (value == null) {
			return "NaN";
		}
		if (value.doubleValue() == ERROR_VALUE) {
			return errorText();
		}
		return format(value.doubleValue(), isSi(unitsSystem) ? siPrecision : usPrecision);
	}

	// ---------------------------------------------------------------- scaling

	/**
	 * Scales a value with a multiplier and offset: value x multiplier + offset. A missing
	 * multiplier counts as 1 and a missing offset as 0; the error value stays as it is.
	 */
	public static double scaleConvertedDataPoint(DeviceSensors deviceSensor, Double multiplier, Double value,
			Double offset) {
		if (value == null) {
			return Double.NaN;
		}
		if (value.doubleValue() == ERROR_VALUE) {
			return ERROR_VALUE;
		}
		double m = multiplier == null ? 1.0 : multiplier.doubleValue();
		double o = offset == null ? 0.0 : offset.doubleValue();
		return value.doubleValue() * m + o;
	}

	/**
	 * Scales a value linearly, mapping the real range onto the scaled range:
	 * scaledLow + (value - realLow) x (scaledHigh - scaledLow) / (realHigh - realLow). A flat real
	 * range (realHigh equal to realLow) gives scaledLow; the error value stays as it is.
	 */
	public static double scaleConvertedDataPoint(DeviceSensors deviceSensor, Double realLow, Double realHigh,
			Double scaledLow, Double scaledHigh, Double value) {
		return scaleConvertedDataPoint(deviceSensor, realLow, realHigh, scaledLow, scaledHigh, value, false);
	}

	/**
	 * Scales a value linearly, as the six-argument form does, or, with {@code spread} true, scales
	 * a spread such as a standard deviation: a spread has no origin, so it is only multiplied by
	 * the size of the slope, |scaledHigh - scaledLow| / |realHigh - realLow|, and never shifted. A
	 * flat real range gives 0 for a spread.
	 */
	public static double scaleConvertedDataPoint(DeviceSensors deviceSensor, Double realLow, Double realHigh,
			Double scaledLow, Double scaledHigh, Double value, boolean spread) {
		if (value == null) {
			return Double.NaN;
		}
		if (value.doubleValue() == ERROR_VALUE) {
			return ERROR_VALUE;
		}
		double rl = realLow == null ? 0.0 : realLow.doubleValue();
		double rh = realHigh == null ? 0.0 : realHigh.doubleValue();
		double sl = scaledLow == null ? 0.0 : scaledLow.doubleValue();
		double sh = scaledHigh == null ? 0.0 : scaledHigh.doubleValue();
		if (rh == rl) {
			return spread ? 0.0 : sl;
		}
		double slope = (sh - sl) / (rh - rl);
		if (spread) {
			return value.doubleValue() * Math.abs(slope);
		}
		return sl + (value.doubleValue() - rl) * slope;
	}

	/**
	 * Formats an already scaled value with the decimals of the sensor's scaled series: for
	 * scaling type 0 {@link #multiplierPrecision(Double)} of its multiplier, otherwise the
	 * sensor's decimals in the given system minus {@link #linearPrecision} of its ranges, never
	 * below 0. Without a scaled series the sensor's own decimals are used.
	 *
	 * @return the formatted value; null gives "NaN" and the error value "-888.88"
	 */
	public static String formatScaledDataPoint(DeviceSensors deviceSensor, Double value, String unitSystem) {
		int sensorPrecision = findPrecision(unitSystem, deviceSensor);
		return formatScaled(deviceSensor, value, sensorPrecision, unitSystem);
	}

	/**
	 * Formats an already scaled value as the three-argument form does, taking the sensor's
	 * decimals in the given system from the arguments: {@code usPrecision} for US,
	 * {@code siPrecision} for SI.
	 *
	 * @return the formatted value; null gives "NaN" and the error value "-888.88"
	 */
	public static String formatScaledDataPoint(DeviceSensors deviceSensor, Double value, String unitsSystem,
			int usPrecision, int siPrecision) {
		return formatScaled(deviceSensor, value, isSi(unitsSystem) ? siPrecision : usPrecision, unitsSystem);
	}

	// ---------------------------------------------------------------- scaling defaults

	/**
	 * The low end of the sensor's default real (raw) range, for the scaling form: 0, in the
	 * user's units.
	 *
	 * @param deviceSensor the sensor
	 * @param unitPreference the user's units preference
	 * @return the low end
	 * @throws IllegalStateException when the sensor's product has no output range
	 */
	public static Double minValueRealFor(DeviceSensors deviceSensor, UserPreferences unitPreference) {
		maxOutput(deviceSensor);
		return valueForWithoutFormat(deviceSensor, 0.0, "SI", systemOf(unitPreference));
	}

	/**
	 * The high end of the sensor's default real (raw) range, for the scaling form: the maximum
	 * output of the sensor's product (its volts or milliamps), in the user's units.
	 *
	 * @param deviceSensor the sensor
	 * @param unitPreference the user's units preference
	 * @return the high end
	 * @throws IllegalStateException when the sensor's product has no output range
	 */
	public static Double maxValueRealFor(DeviceSensors deviceSensor, UserPreferences unitPreference) {
		return valueForWithoutFormat(deviceSensor, maxOutput(deviceSensor), "SI", systemOf(unitPreference));
	}

	// ---------------------------------------------------------------- helpers

	/** Whether the named unit system is SI (starts with "SI", ignoring case; null is SI). */
	private static boolean isSi(String unitSystem) {
		return unitSystem == null || unitSystem.trim().toUpperCase(Locale.US).startsWith("SI");
	}

	/** The unit system of a units preference: its choice text, "SI" when there is none. */
	private static String systemOf(UserPreferences preference) {
		if (preference == null || preference.getPreferenceChoiceId() == null) {
			return "SI";
		}
		return preference.getPreferenceChoiceId().getPreferenceChoice();
	}

	/** The scaled series applied to the sensor's values, or null when scaling is not configured. */
	private static ScaledSeries appliedSeries(DeviceSensors deviceSensor) {
		return deviceSensor == null ? null : deviceSensor.getScalingConfig();
	}

	private static String formatScaled(DeviceSensors deviceSensor, Double value, int sensorPrecision,
			String unitSystem) {
		if (value == null) {
			return "NaN";
		}
		if (value.doubleValue() == ERROR_VALUE) {
			return errorText();
		}
		int decimals = sensorPrecision;
		ScaledSeries series = appliedSeries(deviceSensor);
		if (series != null) {
			Number type = series.getScalingType();
			if (type == null || type.intValue() == 0) {
				decimals = multiplierPrecision(series.getMultiplierAsDouble());
			} else {
				decimals = sensorPrecision - linearPrecision(unitSystem, deviceSensor, series.getRealLow(),
						series.getRealHigh(), series.getScaledLow(), series.getScaledHigh());
			}
		}
		return format(value.doubleValue(), Math.max(0, decimals));
	}

	/** The maximum output of the sensor's product as a number. */
	private static double maxOutput(DeviceSensors deviceSensor) {
		Products product = (deviceSensor == null || deviceSensor.getSensorId() == null) ? null
				: deviceSensor.getSensorId().getProductId();
		Double maxOutput = product == null ? null : product.getMaxOutput();
		if (maxOutput == null) {
			throw new IllegalStateException("The sensor's product has no output range");
		}
		return maxOutput.doubleValue();
	}

	/** The sensor's SI unit: from its product's measures, else its measurement type's standard. */
	private static String siUnit(Sensors sensor) {
		String unit = unitOf(productMeasure(sensor, true));
		if (unit != null) {
			return unit;
		}
		String type = sensor == null ? null : displayMeasurementType(sensor).trim().toLowerCase(Locale.US);
		return type == null ? null : TYPE_SI_UNITS.get(type);
	}

	/**
	 * The sensor's US unit: the unit its conversion leads to, which is the product's US unit
	 * when that one is convertible (or the same as the SI unit).
	 */
	private static String usUnit(Sensors sensor) {
		String named = unitOf(productMeasure(sensor, false));
		String si = siUnit(sensor);
		if (named != null && si != null && normalize(named).equals(normalize(si))) {
			return named;
		}
		Conversion conversion = conversion(sensor);
		if (conversion == null) {
			return named != null ? named : si;
		}
		if (named != null && CONVERSIONS.get(normalize(si) + "|" + normalize(named)) != null) {
			return named;
		}
		return conversion.usLabel;
	}

	/** The SI to US conversion of the sensor, or null when its values are not converted. */
	private static Conversion conversion(Sensors sensor) {
		String si = siUnit(sensor);
		if (si == null) {
			return null;
		}
		String named = unitOf(productMeasure(sensor, false));
		if (named != null) {
			if (normalize(named).equals(normalize(si))) {
				return null;
			}
			Conversion conversion = CONVERSIONS.get(normalize(si) + "|" + normalize(named));
			if (conversion != null) {
				return conversion;
			}
		}
		return STANDARD_CONVERSIONS.get(normalize(si));
	}

	/**
	 * The product's active measure of the sensor's measurement type in the given system, the
	 * default one first; null when there is none.
	 */
	private static ProductMeasures productMeasure(Sensors sensor, boolean si) {
		if (sensor == null || sensor.getProductId() == null
				|| sensor.getProductId().getProductMeasuresCollection() == null) {
			return null;
		}
		String type = displayMeasurementType(sensor);
		ProductMeasures found = null;
		for (ProductMeasures measure : sensor.getProductId().getProductMeasuresCollection()) {
			if (!measure.isActive() || measure.isSi() != si || !sameType(type, measure.getMeasurementTypeId())) {
				continue;
			}
			if (measure.isDefaultValue()) {
				return measure;
			}
			if (found == null) {
				found = measure;
			}
		}
		return found;
	}

	/** Whether the measure's type is the sensor's type (by name; a sensor without a type takes any). */
	private static boolean sameType(String sensorType, MeasurementTypes measureType) {
		if (sensorType == null || sensorType.isEmpty()) {
			return true;
		}
		return measureType != null && sensorType.equalsIgnoreCase(measureType.getMeasurementType());
	}

	private static String unitOf(ProductMeasures measure) {
		if (measure == null || measure.getUnitOfMeasureId() == null) {
			return null;
		}
		String unit = measure.getUnitOfMeasureId().getUnitOfMeasure();
		return (unit == null || unit.trim().isEmpty()) ? null : unit;
	}

	private static int siDecimals(String siUnit) {
		if (siUnit == null) {
			return DEFAULT_DECIMALS;
		}
		Integer decimals = SI_DECIMALS.get(normalize(siUnit));
		return decimals == null ? DEFAULT_DECIMALS : decimals.intValue();
	}

	/**
	 * A unit label in comparable form: lower case, without blanks, with the spellings of degree,
	 * superscripts and micro made uniform ("&deg;C", "deg C", "*C" and "°C" are one unit).
	 */
	private static String normalize(String unit) {
		String u = unit.trim().toLowerCase(Locale.US).replace(" ", "");
		u = u.replace("&deg;", "°").replace("deg", "°").replace("\u00ba", "°").replace("*", "°");
		u = u.replace("&sup2;", "2").replace("²", "2").replace("&sup3;", "3").replace("³", "3");
		u = u.replace("&micro;", "µ").replace("\u03bc", "µ");
		if (u.equals("c") || u.equals("f")) {
			u = "°" + u;
		}
		return u;
	}

	/** The power of ten of a number, rounded down; 0 for 0, infinite or NaN. */
	private static int powerOfTen(double x) {
		double magnitude = Math.abs(x);
		if (magnitude == 0.0 || Double.isNaN(magnitude) || Double.isInfinite(magnitude)) {
			return 0;
		}
		return (int) Math.floor(Math.log10(magnitude) + 1e-9);
	}

	private static String errorText() {
		return format(ERROR_VALUE, 2);
	}

	/** Rounds half up to the decimals and writes the value with grouping, never as "-0". */
	private static String format(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "NaN";
		}
		BigDecimal rounded = new BigDecimal(Double.toString(value)).setScale(Math.max(0, decimals),
				RoundingMode.HALF_UP);
		if (rounded.signum() == 0) {
			rounded = rounded.abs();
		}
		DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
		format.setMinimumFractionDigits(Math.max(0, decimals));
		format.setMaximumFractionDigits(Math.max(0, decimals));
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(rounded);
	}
}
