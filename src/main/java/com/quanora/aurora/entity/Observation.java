package com.quanora.aurora.entity;

import java.io.Serializable;

/**
 * One aggregated row of observation_agg as the graphs use it: not an entity, filled from plain SQL.
 * sensorId is "deviceSerial:sensorSerial", with a last character m, x, A or S for the
 * min, max, average and standard-deviation series.
 */
public class Observation implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Epoch milliseconds. */
	private long timestamp;

	private String sensorId;

	/** -888.88 means no data. */
	private Double value;

	public Observation() {
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSensorId() {
		return sensorId;
	}

	public void setSensorId(String sensorId) {
		this.sensorId = sensorId;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
}
