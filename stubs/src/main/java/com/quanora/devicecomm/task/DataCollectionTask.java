package com.quanora.devicecomm.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.LoggerDescription;
import com.quanora.devicecomm.entity.DeviceEntityManager;
import com.quanora.devicecomm.entity.DeviceEntityManager.Entities;
import com.quanora.devicecomm.task.entityloader.EntityFields;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: reads
 * the current sensor readings from the logger again (its description file) into the loaded
 * Sensors entities (last data point and reading time).
 * <p>
 * Sensors are matched by serial number. The description's "delays"/"sensorReadMillis" is the time
 * one sensor takes to answer. The task may be polled and cancelled from other threads.
 */
public class DataCollectionTask {
	private static Logger log = Logger.getLogger(DataCollectionTask.class);

	private final DeviceContext ctx;
	private volatile boolean complete;
	private volatile boolean cancelled;
	private volatile int readFailures;

	public DataCollectionTask(DeviceContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * Reads every loaded sensor of the logger once; stops early when cancelled.
	 *
	 * @throws IOException when the logger cannot be read
	 * @throws IllegalStateException when the logger has not been loaded
	 */
	public void updateSensorData() throws IOException {
		try {
			DeviceEntityManager em = ctx.getEntityManager();
			Object device = em.getEntity(Entities.DEVICE);
			if (device == null) {
				throw new IllegalStateException("Logger " + ctx.getSerialNumber() + " is not loaded");
			}
			JsonNode description = ctx.getLogger().read();
			Map<String, JsonNode> described = new HashMap<String, JsonNode>();
			collect(description.path("sensors"), described);
			for (JsonNode module : description.path("modules")) {
				collect(module.path("sensors"), described);
			}
			long delay = description.path("delays").path("sensorReadMillis").asLong(0);

			List<?> deviceSensors = (List<?>) EntityFields.get(device, "deviceSensorsCollection");
			int failures = 0;
			if (deviceSensors != null) {
				for (Object deviceSensor : deviceSensors) {
					if (cancelled) {
						log.info("Sensor reading cancelled");
						break;
					}
					pause(delay);
					Object sensor = EntityFields.get(deviceSensor, "sensorId");
					JsonNode reading = described.get(String.valueOf(EntityFields.get(sensor, "serialNumber")));
					reading = reading == null ? null : reading.get("reading");
					if (reading != null && reading.isNumber()) {
						EntityFields.set(sensor, "lastDataPoint", reading.asDouble());
						EntityFields.set(sensor, "lastReadingTime", new Date());
					} else {
						failures++;
					}
				}
			}
			readFailures = failures;
			em.publish();
		} finally {
			complete = true;
		}
	}

	private static void collect(JsonNode sensors, Map<String, JsonNode> described) {
		for (JsonNode sensor : sensors) {
			described.put(LoggerDescription.text(sensor, "serialNumber"), sensor);
		}
	}

	private void pause(long millis) {
		if (millis > 0) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				cancelled = true;
			}
		}
	}

	/** Whether updateSensorData() has ended, however it ended. */
	public boolean isComplete() {
		return complete;
	}

	/** Whether some sensors gave no reading. */
	public boolean hasDataReadFailures() {
		return readFailures > 0;
	}

	/**
	 * Asks the running update to stop after the sensor it is reading.
	 *
	 * @param reason why, for the log; may be null
	 */
	public void cancelUpdate(String reason) {
		log.info("Cancelling sensor reading" + (reason == null ? "" : ": " + reason));
		cancelled = true;
	}
}
