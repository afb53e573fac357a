/*
 * Maps a mote_device_sensors join row between a mote and a device sensor. It owns the moteId
 * foreign key, which Motes.moteDeviceSensorsCollection reads through mappedBy.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Links a mote to one of the device sensors it carries.
 */
@Entity
@Table(name = "mote_device_sensors")
public class MoteDeviceSensors implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * The class exposes no getter for the mote, so this link is navigated from the Motes side.
	 */
	@ManyToOne
	@JoinColumn(name = "moteId")
	private Motes moteId;

	@ManyToOne
	@JoinColumn(name = "deviceSensorId")
	private DeviceSensors deviceSensorId;

	public MoteDeviceSensors() {
	}

	public Integer getId() {
		return id;
	}

	public DeviceSensors getDeviceSensorId() {
		return deviceSensorId;
	}
}
