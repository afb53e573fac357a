/*
 * Checks the unit conversion, precision, formatting and scaling rules of SensorUtilities on
 * in-memory entities, with no database. The sensor helper builds a DeviceSensors whose Sensors
 * links a measurement type to a product that carries an SI measure and, optionally, a US one. The
 * preference helper wraps a choice string in a UserPreferences. Each test calls the static utility
 * methods with a stored unit system and a display unit system, then checks the converted number,
 * its formatted text or the unit shown.
 */
package com.quanora.aurora.util.sensor;

import static com.quanora.aurora.util.TestEntities.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.ProductMeasures;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.UnitsOfMeasure;
import com.quanora.aurora.entity.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SensorUtilitiesTest {

	/**
	 * Tolerance for comparing doubles, so conversions such as 25.4 mm to 1 in pass despite
	 * floating-point rounding.
	 */
	private static final double DELTA = 1e-9;

	/** A sensor of the measurement type whose product names the SI unit and, if given, the US unit. */
	static DeviceSensors sensor(String measurementType, String siUnit, String usUnit) {
		// set assigns the named property and returns the same entity, so an entity can be created
		// and filled in one expression.
		MeasurementTypes type = set(new MeasurementTypes(), "measurementType", measurementType);
		// The SI measure is added first and is the only one flagged both si and default; the US
		// measure, when given, is neither.
		List<ProductMeasures> measures = new ArrayList<ProductMeasures>();
		measures.add(measure(type, siUnit, true, true));
		if (usUnit != null) {
			measures.add(measure(type, usUnit, false, false));
		}
		Products product = set(new Products(), "productCode", "S-TEST-M001");
		set(product, "productMeasuresCollection", measures);
		Sensors sensor = new Sensors();
		sensor.setProductId(product);
		sensor.setMeasurementTypeId(type);
		DeviceSensors deviceSensor = new DeviceSensors();
		deviceSensor.setSensorId(sensor);
		return deviceSensor;
	}

	private static ProductMeasures measure(MeasurementTypes type, String unit, boolean si, boolean isDefault) {
		ProductMeasures measure = new ProductMeasures();
		set(measure, "measurementTypeId", type);
		set(measure, "unitOfMeasureId", set(new UnitsOfMeasure(), "unitOfMeasure", unit));
		set(measure, "si", si);
		set(measure, "defaultValue", isDefault);
		set(measure, "isActive", true);
		return measure;
	}

	static UserPreferences preference(String choice) {
		UserPreferences preference = new UserPreferences();
		preference.setPreferenceChoiceId(set(new PreferenceChoices(), "preferenceChoice", choice));
		return preference;
	}

	/**
	 * 20 °C shows as 68.00 (20 × 9/5 + 32) with two decimals. −40 is the point where both scales
	 * agree, so a wrong offset would show up there. Each system's unit comes from the product's
	 * matching measure.
	 */
	@Test
	public void usUserSeesTemperatureInFahrenheitWithTheProductsUnits() {
		DeviceSensors temperature = sensor("Temperature", "°C", "°F");

		assertEquals("68.00", SensorUtilities.valueFor(temperature, 20.0, "SI", "US"));
		assertEquals(-40.0, SensorUtilities.valueForWithoutFormat(temperature, -40.0, "SI", "US"), DELTA);
		assertEquals("°F", SensorUtilities.unitsOfMeasureFor("US", temperature));
		assertEquals("°C", SensorUtilities.unitsOfMeasureFor("SI", temperature));
	}

	/**
	 * With the stored and display systems both SI, the value is only rounded: 21.425 at two
	 * decimals gives 21.43. Solar radiation shows one decimal and a thousands separator, so
	 * 1234.56 becomes 1,234.6.
	 */
	@Test
	public void siUserSeesStoredValueWithSiPrecisionAndGrouping() {
		DeviceSensors temperature = sensor("Temperature", "°C", "°F");
		DeviceSensors radiation = sensor("Solar Radiation", "W/m²", null);

		assertEquals("21.43", SensorUtilities.valueFor(temperature, 21.425, "SI", "SI"));
		assertEquals("1,234.6", SensorUtilities.valueFor(radiation, 1234.56, "SI", "SI"));
		assertEquals(2, SensorUtilities.findPrecision("SI", temperature));
	}

	/**
	 * Each case uses an exact factor: 25.4 mm is 1 in and 3.048 m is 10 ft. 10 m/s times about
	 * 2.2369 gives 22.37 mph, and 100 kPa times about 0.14504 gives 14.504 psi at three decimals.
	 * The last line converts from US back to SI.
	 */
	@Test
	public void lengthSpeedAndPressureUseTheirRealConversions() {
		DeviceSensors rain = sensor("Rain", "mm", "in");
		DeviceSensors level = sensor("Water Level", "m", "ft");
		DeviceSensors wind = sensor("Wind Speed", "m/s", "mph");
		DeviceSensors pressure = sensor("Pressure", "kPa", "psi");

		assertEquals(1.0, SensorUtilities.valueForWithoutFormat(rain, 25.4, "SI", "US"), DELTA);
		assertEquals(10.0, SensorUtilities.valueForWithoutFormat(level, 3.048, "SI", "US"), DELTA);
		assertEquals("22.37", SensorUtilities.valueFor(wind, 10.0, "SI", "US"));
		assertEquals("14.504", SensorUtilities.valueFor(pressure, 100.0, "SI", "US"));
		assertEquals(25.4, SensorUtilities.valueForWithoutFormat(rain, 1.0, "US", "SI"), DELTA);
	}

	/**
	 * US precision differs from SI: rain goes from 1 decimal in mm to 2 in inches, and water level
	 * from 3 in metres to 2 in feet, while temperature keeps 2. Lower-case "si" and "us" are
	 * accepted.
	 */
	@Test
	public void usPrecisionKeepsTheSiResolution() {
		assertEquals(1, SensorUtilities.findPrecision("SI", sensor("Rain", "mm", "in")));
		assertEquals(2, SensorUtilities.findPrecision("US", sensor("Rain", "mm", "in")));
		assertEquals(3, SensorUtilities.findPrecision("si", sensor("Water Level", "m", "ft")));
		assertEquals(2, SensorUtilities.findPrecision("us", sensor("Water Level", "m", "ft")));
		assertEquals(2, SensorUtilities.findPrecision("US", sensor("Temperature", "°C", "°F")));
	}

	/**
	 * Both a US measure with the same unit, as for RH, and no US measure at all, as for voltage,
	 * leave the value and the unit unchanged.
	 */
	@Test
	public void unitsWithoutUsCounterpartAreNotConverted() {
		DeviceSensors humidity = sensor("RH", "%", "%");
		DeviceSensors battery = sensor("Voltage", "V", null);

		assertEquals("55.2", SensorUtilities.valueFor(humidity, 55.2, "SI", "US"));
		assertEquals("%", SensorUtilities.unitsOfMeasureFor("US", humidity));
		assertEquals(4.07, SensorUtilities.valueForWithoutFormat(battery, 4.07, "SI", "US"), DELTA);
		assertEquals("V", SensorUtilities.unitsOfMeasureFor("US", battery));
	}

	/**
	 * With the product's measure list emptied, the US unit and the conversion still follow the
	 * measurement type "Temperature": °F, with 100 °C giving 212 °F.
	 */
	@Test
	public void measurementTypeGivesTheUnitsWhenTheProductNamesNone() {
		DeviceSensors temperature = sensor("Temperature", "°C", null);
		set(temperature.getSensorId().getProductId(), "productMeasuresCollection", new ArrayList<ProductMeasures>());

		assertEquals("°F", SensorUtilities.unitsOfMeasureFor("US", temperature));
		assertEquals(212.0, SensorUtilities.valueForWithoutFormat(temperature, 100.0, "SI", "US"), DELTA);
	}

	/**
	 * −888.88 comes back unchanged on every path: it is not converted, not rounded even when zero
	 * decimals are asked for, and not multiplied or offset.
	 */
	@Test
	public void errorValueIsNeverConvertedOrRounded() {
		DeviceSensors temperature = sensor("Temperature", "°C", "°F");

		assertEquals(-888.88, SensorUtilities.valueForWithoutFormat(temperature, -888.88, "SI", "US"), DELTA);
		assertEquals("-888.88", SensorUtilities.valueFor(temperature, -888.88, "SI", "US"));
		assertEquals("-888.88", SensorUtilities.formatValueFor(temperature, -888.88, "US", 0, 0));
		assertEquals(-888.88, SensorUtilities.scaleConvertedDataPoint(temperature, 2.0, -888.88, 1.0), DELTA);
	}

	/**
	 * The fourth argument is the US precision and the fifth the SI one. "US (Imperial)" takes the
	 * US precision, and −0.01 at one decimal prints as 0.0 with no minus sign.
	 */
	@Test
	public void formatValueForTakesThePrecisionOfTheUnitSystem() {
		DeviceSensors rain = sensor("Rain", "mm", "in");

		assertEquals("1,234.57", SensorUtilities.formatValueFor(rain, 1234.567, "US (Imperial)", 2, 1));
		assertEquals("1,234.6", SensorUtilities.formatValueFor(rain, 1234.567, "SI", 2, 1));
		assertEquals("0.0", SensorUtilities.formatValueFor(rain, -0.01, "si", 2, 1));
	}

	/**
	 * Real 0–5 to scaled 0–100 is a slope of 20, so 2.5 maps to 50. Real 1–5 gives a slope of 25,
	 * so 2 maps to (2 − 1) × 25 = 25. With true, 0.4 gives 0.4 × 25 = 10, with no real-low offset.
	 * The three-argument form gives 2 × 3 + 1 = 7 for multiplier, value and offset.
	 */
	@Test
	public void linearScalingMapsTheRealRangeAndMovesThePrecision() {
		DeviceSensors voltage = sensor("Voltage", "V", null);

		assertEquals(50.0, SensorUtilities.scaleConvertedDataPoint(voltage, 0.0, 5.0, 0.0, 100.0, 2.5), DELTA);
		assertEquals(25.0, SensorUtilities.scaleConvertedDataPoint(voltage, 1.0, 5.0, 0.0, 100.0, 2.0), DELTA);
		assertEquals(10.0, SensorUtilities.scaleConvertedDataPoint(voltage, 1.0, 5.0, 0.0, 100.0, 0.4, true), DELTA);
		assertEquals(1, SensorUtilities.linearPrecision("SI", voltage, 0.0, 5.0, 0.0, 100.0));
		assertEquals(-1, SensorUtilities.linearPrecision("SI", voltage, 0.0, 5.0, 0.0, 2.5));
		assertEquals(7.0, SensorUtilities.scaleConvertedDataPoint(voltage, 2.0, 3.0, 1.0), DELTA);
	}

	/**
	 * A scaled series on the device sensor replaces its unit and precision. With scaling type 1
	 * the real and scaled ranges apply, giving a slope of 20; type 0, set further down, uses the
	 * multiplier instead.
	 */
	@Test
	public void scaledValuesShowTheScaledSeriesPrecisionAndUnit() {
		DeviceSensors voltage = sensor("Voltage", "V", null);
		ScaledSeries series = new ScaledSeries();
		series.setIsActive(true);
		series.setUnit("gal");
		series.setScalingType(Short.valueOf((short) 1));
		series.setRealLow(0.0);
		series.setRealHigh(5.0);
		series.setScaledLow(0.0);
		series.setScaledHigh(100.0);
		voltage.setScaledSeriesCollection(new ArrayList<ScaledSeries>(Collections.singletonList(series)));

		// V has 2 decimals; a slope of 20 costs one
		assertEquals("1,234.6", SensorUtilities.formatScaledDataPoint(voltage, 1234.56, "SI"));
		// The explicit precisions are US 4 and SI 2, so SI shows 2 − 1 = 1 decimal and US shows 4
		// − 1 = 3.
		assertEquals("12.3", SensorUtilities.formatScaledDataPoint(voltage, 12.34, "SI", 4, 2));
		assertEquals("12.340", SensorUtilities.formatScaledDataPoint(voltage, 12.34, "US", 4, 2));
		assertEquals("gal", SensorUtilities.unitsOfMeasureFor("US", voltage));

		// A multiplier of 0.01 gives multiplierPrecision(0.01) decimals, which is four.
		series.setScalingType(Short.valueOf((short) 0));
		series.setMultiplier("0.01");
		assertEquals("12.3400", SensorUtilities.formatScaledDataPoint(voltage, 12.34, "SI"));
	}

	/**
	 * Each tenfold drop in the multiplier adds one decimal: 1 gives 2, 0.01 gives 4 and 50 gives
	 * 1, while 1000 gives 0.
	 */
	@Test
	public void multiplierPrecisionGrowsAsTheMultiplierShrinks() {
		assertEquals(2, SensorUtilities.multiplierPrecision(1.0));
		assertEquals(4, SensorUtilities.multiplierPrecision(0.01));
		assertEquals(1, SensorUtilities.multiplierPrecision(50.0));
		assertEquals(0, SensorUtilities.multiplierPrecision(1000.0));
	}

	/**
	 * With only maxOutput set on the product, the real range runs from 0 up to that output, 5.
	 */
	@Test
	public void realRangeDefaultsToTheProductsOutput() {
		DeviceSensors voltage = sensor("Voltage", "V", null);
		set(voltage.getSensorId().getProductId(), "maxOutput", 5.0);

		assertEquals(0.0, SensorUtilities.minValueRealFor(voltage, preference("US")), DELTA);
		assertEquals(5.0, SensorUtilities.maxValueRealFor(voltage, preference("SI")), DELTA);
	}

	/**
	 * A product with no maxOutput has no real range, so the call throws IllegalStateException.
	 */
	@Test(expected = IllegalStateException.class)
	public void realRangeFailsWithoutAnOutput() {
		SensorUtilities.maxValueRealFor(sensor("Voltage", "V", null), preference("SI"));
	}

	/**
	 * The channel whose product code is EXT-ANALOG (0-5 V) counts as having no sensor attached;
	 * the helper's default product code does not.
	 */
	@Test
	public void emptyAnalogChannelIsTheExtAnalogProduct() {
		DeviceSensors channel = sensor("Voltage", "V", null);
		set(channel.getSensorId().getProductId(), "productCode", "EXT-ANALOG (0-5 V)");
		DeviceSensors attached = sensor("Voltage", "V", null);

		assertTrue(SensorUtilities.isNoSensorAttachedAnalogSensor(channel));
		assertFalse(SensorUtilities.isNoSensorAttachedAnalogSensor(attached));
	}

	/**
	 * The SI default is °C, the measure flagged both si and default. The US call gives °F even
	 * though that measure is not flagged default. displayMeasurementType shows the type's name.
	 */
	@Test
	public void defaultUnitFollowsTheProductsDefaultMeasures() {
		DeviceSensors temperature = sensor("Temperature", "°C", "°F");

		assertEquals("°C", SensorUtilities.defaultUnitFor("SI", temperature.getSensorId()));
		assertEquals("°F", SensorUtilities.defaultUnitFor("US", temperature.getSensorId()));
		assertEquals("Temperature", SensorUtilities.displayMeasurementType(temperature.getSensorId()));
	}

	/**
	 * measurementCmp orders by name ignoring case, so lower-case "rain" sorts between "CO2" and
	 * "Temperature".
	 */
	@Test
	public void measurementTypesSortByNameIgnoringCase() {
		MeasurementTypes rain = set(new MeasurementTypes(), "measurementType", "rain");
		MeasurementTypes co2 = set(new MeasurementTypes(), "measurementType", "CO2");
		MeasurementTypes temperature = set(new MeasurementTypes(), "measurementType", "Temperature");
		List<MeasurementTypes> types = new ArrayList<MeasurementTypes>(Arrays.asList(temperature, rain, co2));

		Collections.sort(types, SensorUtilities.measurementCmp);

		assertEquals(Arrays.asList(co2, rain, temperature), types);
	}
}
