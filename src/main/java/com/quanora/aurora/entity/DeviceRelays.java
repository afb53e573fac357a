/*
 * Maps one row of device_relays to a relay that belongs to a device module, keeping its raw
 * numeric state code alongside two enum-typed settings. The numeric current state is turned into a
 * RelayState on read. The default state and the pending action are stored by enum constant name.
 * The Short and Boolean flags are read back as booleans that treat null as false.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A relay of a relay module: its label, current and default state and the action forced at the
 * next connection.
 */
@Entity
@Table(name = "device_relays")
public class DeviceRelays implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The state of a relay. */
	public enum RelayState {
		/**
		 * UNKNOWN is also what getEnumCurrentRelayState returns for a null or unrecognised code.
		 */
		OPEN, CLOSED, UNKNOWN
	}

	/** What to do with a relay at the next connection. */
	public enum RelayAction {
		NONE, OPEN, CLOSE
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * Owning side of the link to the module; the foreign key is the deviceModuleId column.
	 */
	@ManyToOne
	@JoinColumn(name = "deviceModuleId")
	private DeviceModules deviceModuleId;

	private Integer uid;

	private Integer relayNumber;

	private String label;

	/** 0 = open, 1 = closed, anything else (or null) unknown. */
	private Short currentRelayState;

	/**
	 * Stored as the constant name, so renaming a constant leaves existing rows unmatched, while
	 * reordering the constants does not affect them.
	 */
	@Enumerated(EnumType.STRING)
	private RelayState defaultRelayState;

	@Enumerated(EnumType.STRING)
	private RelayAction setRelayOnNextTo;

	private Short notifyDeviceOfChange;

	private Boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	public DeviceRelays() {
	}

	public Integer getId() {
		return id;
	}

	public Integer getUid() {
		return uid;
	}

	public Integer getRelayNumber() {
		return relayNumber;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Short getCurrentRelayState() {
		return currentRelayState;
	}

	/**
	 * The current state: 0 is {@link RelayState#OPEN}, 1 {@link RelayState#CLOSED}, anything else
	 * {@link RelayState#UNKNOWN}.
	 */
	public RelayState getEnumCurrentRelayState() {
		// This check must come first: switching on a null Short unboxes it and throws
		// NullPointerException.
		if (currentRelayState == null) {
			return RelayState.UNKNOWN;
		}
		// Example: a stored 2 matches no case and falls to default, giving UNKNOWN.
		switch (currentRelayState) {
		case 0:
			return RelayState.OPEN;
		case 1:
			return RelayState.CLOSED;
		default:
			return RelayState.UNKNOWN;
		}
	}

	public RelayState getEnumDefaultRelayState() {
		return defaultRelayState;
	}

	public void setEnumDefaultRelayState(RelayState defaultRelayState) {
		this.defaultRelayState = defaultRelayState;
	}

	public RelayAction getEnumSetRelayOnNextTo() {
		return setRelayOnNextTo;
	}

	public void setEnumSetRelayOnNextTo(RelayAction setRelayOnNextTo) {
		this.setRelayOnNextTo = setRelayOnNextTo;
	}

	public boolean isNotifyDeviceOfChange() {
		// Only exactly 1 counts; null, 0 or any other value reads as false.
		return notifyDeviceOfChange != null && notifyDeviceOfChange == 1;
	}

	public void setNotifyDeviceOfChange(Short notifyDeviceOfChange) {
		this.notifyDeviceOfChange = notifyDeviceOfChange;
	}

	public boolean getIsActive() {
		// A null column reads as inactive.
		return Boolean.TRUE.equals(isActive);
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}
}
