package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An alarm of a deployment: its conditions (AlarmConditions) trip it, and its actions
 * (AlarmActions) run when it trips. The flags track whether it was written to the device and
 * whether it waits to be deleted from it.
 */
@Entity
@Table(name = "alarms")
public class Alarms implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "deploymentId")
	private Deployments deploymentId;

	private boolean tripped;

	private boolean isActive;

	private boolean writtenToDevice;

	private boolean toBeDeleted;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	@OneToMany(mappedBy = "alarmId")
	private List<AlarmActions> alarmActionsCollection;

	public Alarms() {
	}

	public Integer getId() {
		return id;
	}

	public boolean isTripped() {
		return tripped;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isWrittenToDevice() {
		return writtenToDevice;
	}

	public void setWrittenToDevice(boolean writtenToDevice) {
		this.writtenToDevice = writtenToDevice;
	}

	public boolean isToBeDeleted() {
		return toBeDeleted;
	}

	public void setToBeDeleted(boolean toBeDeleted) {
		this.toBeDeleted = toBeDeleted;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}

	public List<AlarmActions> getAlarmActionsCollection() {
		return alarmActionsCollection;
	}

	/**
	 * @return a new list of the alarm's actions whose active flag is set
	 */
	public List<AlarmActions> getActiveAlarmActionsCollection() {
		return ActiveRows.of(alarmActionsCollection, AlarmActions::isActive);
	}
}
