/*
 * Maps a deployments row, the hub that links a device and a user to the deployment's intervals,
 * alarms, alarm logs, connections, data files, images, widgets and configurations. The device link
 * and the interval list cascade PERSIST and MERGE, so saving the deployment also saves the device
 * and any new intervals reachable from it. The other collections are inverse sides; each child
 * row's own deploymentId decides where that row belongs. Three getActive... methods return new
 * filtered lists through ActiveRows and leave the mapped lists untouched. Several collections have
 * only setters, which replace the whole list.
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
 * A deployment: one period of a device's service for a user, with its intervals, alarms and logs.
 */
@Entity
@Table(name = "deployments")
public class Deployments implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * Because of the PERSIST and MERGE cascade, merging a deployment also merges the Devices
	 * object it points to. Any changes made to that device are written with the deployment.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "deviceId")
	private Devices deviceId;

	/**
	 * The class has a getter but no setter, so the owning user is read-only here.
	 */
	@ManyToOne
	@JoinColumn(name = "userId")
	private Users userId;

	/** The deployment's nickname. */
	private String description;

	/** A java.util.TimeZone id. */
	private String timeZone;

	/** The status text that DeploymentUtilities.CurrentStatus maps. */
	private String currentStatus;

	/** Identifies the deployment in its public URL. */
	private String publicHash;

	/**
	 * The field is boxed but has no getter here. setIsActive takes a primitive, so this class
	 * never stores null in it.
	 */
	private Boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	/**
	 * This is the only cascading collection. New DeploymentIntervals added here are persisted with
	 * the deployment, but each one also needs setDeploymentId, because the child holds the foreign
	 * key.
	 */
	@OneToMany(mappedBy = "deploymentId", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private List<DeploymentIntervals> deploymentIntervalsCollection;

	/**
	 * This is an inverse side: adding or removing Alarms here does not change their deploymentId
	 * column.
	 */
	@OneToMany(mappedBy = "deploymentId")
	private List<Alarms> alarmsCollection;

	@OneToMany(mappedBy = "deploymentId")
	private List<AlarmLogs> alarmLogsCollection;

	@OneToMany(mappedBy = "deploymentId")
	private List<Connections> connectionsCollection;

	@OneToMany(mappedBy = "deploymentId")
	private List<DataFiles> dataFilesCollection;

	@OneToMany(mappedBy = "deploymentId")
	private List<DeploymentImages> deploymentImagesCollection;

	@OneToMany(mappedBy = "deploymentId")
	private List<DeploymentImagesNew> deploymentImagesNewCollection;

	@OneToMany(mappedBy = "deploymentId")
	private List<Widgets> widgetsCollection;

	/**
	 * The list is reached only through getActiveConfigurationsCollection; there is no plain getter
	 * or setter.
	 */
	@OneToMany(mappedBy = "deploymentId")
	private List<Configurations> configurationsCollection;

	public Deployments() {
	}

	public Integer getId() {
		return id;
	}

	public Devices getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Devices deviceId) {
		this.deviceId = deviceId;
	}

	public Users getUserId() {
		return userId;
	}

	public String getDescription() {
		return description;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}

	/**
	 * The boolean is autoboxed into the Boolean field, so setting it here never leaves null.
	 */
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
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

	public List<DeploymentIntervals> getDeploymentIntervalsCollection() {
		return deploymentIntervalsCollection;
	}

	/**
	 * This replaces the list reference. The cascade then applies to whatever the new list holds at
	 * the next persist or merge.
	 */
	public void setDeploymentIntervalsCollection(List<DeploymentIntervals> deploymentIntervalsCollection) {
		this.deploymentIntervalsCollection = deploymentIntervalsCollection;
	}

	/**
	 * The active rows of {@link #getDeploymentIntervalsCollection()}, as a new list.
	 */
	public List<DeploymentIntervals> getActiveDeploymentIntervalsCollection() {
		// This filters on DeploymentIntervals.getIsActive, so rows with a null flag are left out.
		// A null collection gives an empty list instead of throwing.
		return ActiveRows.of(deploymentIntervalsCollection, DeploymentIntervals::getIsActive);
	}

	public List<Alarms> getAlarmsCollection() {
		return alarmsCollection;
	}

	public void setAlarmsCollection(List<Alarms> alarmsCollection) {
		this.alarmsCollection = alarmsCollection;
	}

	/**
	 * The active alarms of {@link #getAlarmsCollection()}, as a new list.
	 */
	public List<Alarms> getActiveAlarmsCollection() {
		// ActiveRows copies the matching rows into a new ArrayList. Adding to or removing from the
		// result does not change alarmsCollection.
		return ActiveRows.of(alarmsCollection, Alarms::isActive);
	}

	/**
	 * The active rows of the deployment's configurations, as a new list.
	 */
	public List<Configurations> getActiveConfigurationsCollection() {
		return ActiveRows.of(configurationsCollection, Configurations::isActive);
	}

	/**
	 * Replacing an inverse-side list changes only this object in memory. AlarmLogs rows keep their
	 * deploymentId until the rows themselves change; the same holds for the setters below.
	 */
	public void setAlarmLogsCollection(List<AlarmLogs> alarmLogsCollection) {
		this.alarmLogsCollection = alarmLogsCollection;
	}

	public void setConnectionsCollection(List<Connections> connectionsCollection) {
		this.connectionsCollection = connectionsCollection;
	}

	public void setDataFilesCollection(List<DataFiles> dataFilesCollection) {
		this.dataFilesCollection = dataFilesCollection;
	}

	public void setDeploymentImagesCollection(List<DeploymentImages> deploymentImagesCollection) {
		this.deploymentImagesCollection = deploymentImagesCollection;
	}

	public void setDeploymentImagesNewCollection(List<DeploymentImagesNew> deploymentImagesNewCollection) {
		this.deploymentImagesNewCollection = deploymentImagesNewCollection;
	}

	public void setWidgetsCollection(List<Widgets> widgetsCollection) {
		this.widgetsCollection = widgetsCollection;
	}
}
