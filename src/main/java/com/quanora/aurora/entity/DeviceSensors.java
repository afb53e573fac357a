/*
 * Maps a device_sensors row that ties a catalog sensor to a device and, optionally, to one of its
 * modules, with the user's label, ordering, logging and graph flags and audit fields. Short-coded
 * flags are exposed both raw and as booleans that count only the value 1 as set, so null reads as
 * off. The scaled series and alarm conditions are inverse one-to-many sides owned by their own
 * rows. The active scaled series are filtered again on each call, and the first active one is
 * taken as this sensor's scaling.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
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
 * A sensor as configured on a device (or on one of its modules): label, logging, graph options,
 * ordering, scaling and alarm conditions.
 */
@Entity
@Table(name = "device_sensors")
public class DeviceSensors implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private Integer uid;

	/**
	 * Persist and merge cascade to the sensor, so saving this row also saves or merges an unsaved
	 * or detached Sensors it points to.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "sensorId")
	private Sensors sensorId;

	@ManyToOne
	@JoinColumn(name = "deviceId")
	private Devices deviceId;

	@ManyToOne
	@JoinColumn(name = "deviceModuleId")
	private DeviceModules deviceModuleId;

	private Integer channelNumber;

	private Integer sequenceNumber;

	/** The legacy order. */
	private Integer sequenceNo;

	/** 1 = logging. */
	private Short isLogging;

	/** The user's label. */
	private String sensorNotes;

	private Short enableGraph;

	private Short enableGraphTotals;

	@Temporal(TemporalType.TIMESTAMP)
	private Date startAt;

	private Short conflictFlagged;

	private Short pendingActive;

	private Short notifyDeviceOfChange;

	private Boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date configChangeAt;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	private Integer createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	/**
	 * Inverse side: the foreign key lives in ScaledSeries.deviceSensorId, so adding to this list
	 * alone does not link a series. Persist and merge still cascade to the listed series.
	 */
	@OneToMany(mappedBy = "deviceSensorId", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private List<ScaledSeries> scaledSeriesCollection;

	/**
	 * Inverse side with no cascade; alarm conditions are saved through their own rows.
	 */
	@OneToMany(mappedBy = "deviceSensorId")
	private List<AlarmConditions> alarmConditions;

	public DeviceSensors() {
	}

	public Integer getId() {
		return id;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public Sensors getSensorId() {
		return sensorId;
	}

	public void setSensorId(Sensors sensorId) {
		this.sensorId = sensorId;
	}

	public Devices getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Devices deviceId) {
		this.deviceId = deviceId;
	}

	public DeviceModules getDeviceModuleId() {
		return deviceModuleId;
	}

	public void setDeviceModuleId(DeviceModules deviceModuleId) {
		this.deviceModuleId = deviceModuleId;
	}

	public Integer getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(Integer channelNumber) {
		this.channelNumber = channelNumber;
	}

	public Integer getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(Integer sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Integer getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(Integer sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	/**
	 * Returns the raw Short as stored; use isLogging() for the boolean reading.
	 */
	public Short getIsLogging() {
		return isLogging;
	}

	public void setIsLogging(Short isLogging) {
		this.isLogging = isLogging;
	}

	/**
	 * The logging flag as a boolean: true when it is 1.
	 */
	public boolean isLogging() {
		// Null or any value other than 1, such as 2, reads as false.
		return isLogging != null && isLogging == 1;
	}

	public String getSensorNotes() {
		return sensorNotes;
	}

	public void setSensorNotes(String sensorNotes) {
		this.sensorNotes = sensorNotes;
	}

	public Short getEnableGraph() {
		return enableGraph;
	}

	public void setEnableGraph(Short enableGraph) {
		this.enableGraph = enableGraph;
	}

	/**
	 * The graph-totals flag, 0 when unset.
	 */
	public short getEnableGraphTotals() {
		// Unboxing a null Short would throw, so null is reported as 0.
		return enableGraphTotals == null ? 0 : enableGraphTotals;
	}

	public void setEnableGraphTotals(Short enableGraphTotals) {
		this.enableGraphTotals = enableGraphTotals;
	}

	/**
	 * Stores the flag as 1 or 0.
	 */
	public void setEnableGraphTotals(boolean enableGraphTotals) {
		// A boolean argument selects this overload; a Short or a null argument goes to the Short
		// setter instead.
		this.enableGraphTotals = (short) (enableGraphTotals ? 1 : 0);
	}

	/**
	 * The graph-totals flag as a boolean: true when it is 1.
	 */
	public boolean isEnablingGraphTotals() {
		// Goes through getEnableGraphTotals, so a null flag compares as 0 and yields false.
		return getEnableGraphTotals() == 1;
	}

	public Date getStartAt() {
		return startAt;
	}

	public void setStartAt(Date startAt) {
		this.startAt = startAt;
	}

	public Short getConflictFlagged() {
		return conflictFlagged;
	}

	public void setConflictFlagged(Short conflictFlagged) {
		this.conflictFlagged = conflictFlagged;
	}

	public Short getPendingActive() {
		return pendingActive;
	}

	public void setPendingActive(Short pendingActive) {
		this.pendingActive = pendingActive;
	}

	public boolean isNotifyDeviceOfChange() {
		// Only 1 means true; null reads as false.
		return notifyDeviceOfChange != null && notifyDeviceOfChange == 1;
	}

	public void setNotifyDeviceOfChange(Short notifyDeviceOfChange) {
		this.notifyDeviceOfChange = notifyDeviceOfChange;
	}

	public boolean getIsActive() {
		// Null reads as false, so a row whose column is null counts as inactive.
		return Boolean.TRUE.equals(isActive);
	}

	public void setIsActive(boolean isActive) {
		// The argument is autoboxed, so this setter never stores null.
		this.isActive = isActive;
	}

	public void setConfigChangeAt(Date configChangeAt) {
		this.configChangeAt = configChangeAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatedBy(Integer createdBy) {
		this.createdBy = createdBy;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}

	public List<ScaledSeries> getScaledSeriesCollection() {
		return scaledSeriesCollection;
	}

	public void setScaledSeriesCollection(List<ScaledSeries> scaledSeriesCollection) {
		this.scaledSeriesCollection = scaledSeriesCollection;
	}

	/**
	 * The active series of {@link #getScaledSeriesCollection()}, as a new list.
	 */
	public List<ScaledSeries> getActiveScaledSeriesCollection() {
		// The filter calls ScaledSeries.getIsActive on each element of the collection.
		return ActiveRows.of(scaledSeriesCollection, ScaledSeries::getIsActive);
	}

	/**
	 * The active scaled series applied to this sensor, or null when scaling is not configured.
	 */
	public ScaledSeries getScalingConfig() {
		// Rebuilds the filtered list on each call, so isScalingConfigured repeats the same work.
		List<ScaledSeries> active = getActiveScaledSeriesCollection();
		// When several series are active, only the first in collection order is used; example:
		// active series A then B gives A.
		return active.isEmpty() ? null : active.get(0);
	}

	public boolean isScalingConfigured() {
		return getScalingConfig() != null;
	}

	public List<AlarmConditions> getAlarmConditions() {
		return alarmConditions;
	}
}
