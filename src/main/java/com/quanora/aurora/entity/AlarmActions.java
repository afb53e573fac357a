/*
 * Maps an alarm_actions row that ties one alarm to an optional device relay and adds an active
 * flag and audit fields. The row has no setters for its links. Only the active flag and the two
 * audit stamps can change, through setIsActive, setUpdatedAt and setUpdatedBy.
 * Alarms.getActiveAlarmActionsCollection calls isActive to drop disabled actions.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * What an alarm does when it trips; a relay action names the relay it switches
 * ({@code deviceRelayId}, null for other actions).
 */
@Entity
@Table(name = "alarm_actions")
public class AlarmActions implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * This is the owning side of Alarms.alarmActionsCollection (mappedBy "alarmId"). The class has
	 * no accessor for it, so the link comes only from the JPA mapping.
	 */
	@ManyToOne
	@JoinColumn(name = "alarmId")
	private Alarms alarmId;

	@ManyToOne
	@JoinColumn(name = "deviceRelayId")
	private DeviceRelays deviceRelayId;

	/**
	 * This is a primitive boolean, so it cannot hold null.
	 */
	private boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	public AlarmActions() {
	}

	public Integer getId() {
		return id;
	}

	public DeviceRelays getDeviceRelayId() {
		return deviceRelayId;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}
}
