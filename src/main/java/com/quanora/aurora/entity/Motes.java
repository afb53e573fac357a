/*
 * Maps a motes row: a wireless node tied to one device module, with its serial number, label,
 * description, signal strength and battery level. Its sensors are reached through
 * MoteDeviceSensors join rows. The class has getters only, so all values are as loaded from the
 * database.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A wireless (SRW) sensor node attached to a wireless device module, with the device sensors it
 * carries.
 */
@Entity
@Table(name = "motes")
public class Motes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "deviceModuleId")
	private DeviceModules deviceModuleId;

	private String serialNumber;

	private String label;

	private String description;

	/** -1 when unavailable. */
	private Integer signalStrength;

	/** Percent. */
	private Integer batteryLevel;

	/**
	 * Inverse side owned by MoteDeviceSensors.moteId, with no cascade, so links are saved as their
	 * own rows.
	 */
	@OneToMany(mappedBy = "moteId")
	private List<MoteDeviceSensors> moteDeviceSensorsCollection;

	public Motes() {
	}

	public Integer getId() {
		return id;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public Integer getSignalStrength() {
		// Returns a boxed Integer that may hold -1; unboxing a null column would throw.
		return signalStrength;
	}

	public Integer getBatteryLevel() {
		return batteryLevel;
	}

	public List<MoteDeviceSensors> getMoteDeviceSensorsCollection() {
		return moteDeviceSensorsCollection;
	}
}
