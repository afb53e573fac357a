/*
 * Checks that AlarmConditionsUtilities.conditionValueFor formats a condition's low or high limit
 * in the unit system chosen in the user's preferences. Entities are built in memory, with
 * TestEntities.set writing fields that are set without a setter.
 */
package com.quanora.aurora.util.alarmconditions;

import static com.quanora.aurora.util.TestEntities.set;
import static org.junit.Assert.assertEquals;

import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.ProductMeasures;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.UserPreferences;

import java.util.ArrayList;

import org.junit.Test;

public class AlarmConditionsUtilitiesTest {

	/**
	 * Wraps a preference choice text such as "US" in the UserPreferences the utility reads it
	 * from.
	 */
	private static UserPreferences preference(String choice) {
		UserPreferences preference = new UserPreferences();
		preference.setPreferenceChoiceId(set(new PreferenceChoices(), "preferenceChoice", choice));
		return preference;
	}

	@Test
	public void limitsAreShownInTheUsersUnits() {
		Sensors sensor = new Sensors();
		sensor.setMeasurementTypeId(set(new MeasurementTypes(), "measurementType", "Temperature"));
		sensor.setProductId(set(new Products(), "productMeasuresCollection", new ArrayList<ProductMeasures>()));
		DeviceSensors deviceSensor = new DeviceSensors();
		deviceSensor.setSensorId(sensor);
		AlarmConditions condition = new AlarmConditions();
		condition.setDeviceSensorId(deviceSensor);
		condition.setLowLimit(0.0);
		condition.setHighLimit(1000.0);

		// The limits convert as Celsius to Fahrenheit: 0 × 9/5 + 32 = 32 and 1000 × 9/5 + 32 =
		// 1832, printed with two decimals and a thousands separator, while the metric choice keeps
		// 1000 as it is.
		assertEquals("32.00", AlarmConditionsUtilities.conditionValueFor(condition, preference("US"), "low"));
		assertEquals("1,832.00", AlarmConditionsUtilities.conditionValueFor(condition, preference("US"), "high"));
		assertEquals("1,000.00", AlarmConditionsUtilities.conditionValueFor(condition, preference("SI (metric)"), "high"));
	}
}
