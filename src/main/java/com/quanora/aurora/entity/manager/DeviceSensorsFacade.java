package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.AlarmActions;
import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.DeviceSensors;

/**
 * Reads and saves device sensors (a sensor on a device's channel). Saving a device sensor also
 * saves its sensor and its scaled series (the entity's cascades).
 */
public class DeviceSensorsFacade extends AbstractFacade<DeviceSensors> {

	public DeviceSensorsFacade() {
		super(DeviceSensors.class);
	}

	/**
	 * @param id the device sensor id
	 * @return the device sensor
	 * @throws javax.persistence.NoResultException when there is none
	 */
	public DeviceSensors findById(Integer id) {
		return find(id);
	}

	/**
	 * Saves the device sensor with its sensor and scaled series.
	 *
	 * @param deviceSensor the device sensor
	 * @return the saved device sensor
	 */
	public DeviceSensors save(DeviceSensors deviceSensor) {
		return store(deviceSensor);
	}

	/**
	 * Saves the device sensor with its sensor and scaled series and, when asked, also its alarm
	 * conditions with their alarms and alarm actions (a sensor configuration change).
	 *
	 * @param deviceSensor the device sensor
	 * @param withAlarms whether the alarms of the sensor are saved too
	 * @return the saved device sensor
	 */
	public DeviceSensors save(final DeviceSensors deviceSensor, final boolean withAlarms) {
		return write(writer -> {
			if (withAlarms) {
				saveAlarms(writer, deviceSensor);
			}
			return writer.save(deviceSensor);
		});
	}

	/**
	 * Saves a device sensor that no longer logs, with the alarm conditions, alarms and actions the
	 * caller deactivated.
	 *
	 * @param deviceSensor the device sensor
	 * @return the saved device sensor
	 */
	public DeviceSensors saveNotLogging(DeviceSensors deviceSensor) {
		return save(deviceSensor, true);
	}

	/**
	 * Replaces a device sensor whose product changed: the old row is saved inactive (with its
	 * sensor, which now carries the new product, and the alarms the caller deactivated), and the new
	 * row is inserted with its new scaled series, all in one transaction.
	 *
	 * @param oldDeviceSensor the current row
	 * @param newDeviceSensor the new row (no id yet)
	 * @return the saved new row
	 */
	public DeviceSensors saveWithNewProduct(final DeviceSensors oldDeviceSensor, final DeviceSensors newDeviceSensor) {
		oldDeviceSensor.setIsActive(false);
		return write(writer -> {
			saveAlarms(writer, oldDeviceSensor);
			writer.save(oldDeviceSensor);
			return writer.save(newDeviceSensor);
		});
	}

	private static void saveAlarms(Writer writer, DeviceSensors deviceSensor) {
		if (deviceSensor.getAlarmConditions() == null) {
			return;
		}
		for (AlarmConditions condition : deviceSensor.getAlarmConditions()) {
			Alarms alarm = condition.getAlarmId();
			if (alarm != null) {
				if (alarm.getAlarmActionsCollection() != null) {
					for (AlarmActions action : alarm.getAlarmActionsCollection()) {
						writer.save(action);
					}
				}
				writer.save(alarm);
			}
			writer.save(condition);
		}
	}
}
