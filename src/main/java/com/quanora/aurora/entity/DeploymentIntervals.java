/*
 * Maps a deployment_intervals row: one interval of a given type for one deployment. It holds the
 * amount, the daily window and week days it applies to, alarm and night-mode settings, and
 * creation and update stamps. New rows are filled through setters, including setDeploymentId and
 * setCreatedAt/setCreatedBy. Deployments cascades PERSIST and MERGE to its interval list, so new
 * rows can be saved with the deployment. getIsActive treats a null flag as inactive, and
 * Deployments.getActiveDeploymentIntervalsCollection filters on it.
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
 * An interval of a deployment (connection, logging, sampling). Amounts are milliseconds; the valid
 * start and end times are milliseconds since local midnight (86399000 is the end of the day).
 */
@Entity
@Table(name = "deployment_intervals")
public class DeploymentIntervals implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * This is the owning side. Calling setDeploymentId, not just adding the row to the
	 * deployment's list, is what fills the foreign key.
	 */
	@ManyToOne
	@JoinColumn(name = "deploymentId")
	private Deployments deploymentId;

	@ManyToOne
	@JoinColumn(name = "intervalTypeId")
	private IntervalTypes intervalTypeId;

	private Long amount;

	/**
	 * As a worked example, 9:00 is 9 × 3600000 = 32400000 milliseconds after midnight.
	 */
	private Long validStartTime;

	private Long validEndTime;

	/** Bit mask of the week days, 127 = every day. */
	private Integer validDays;

	private Integer alarmIntervals;

	private Boolean nightMode;

	/**
	 * This is boxed, so a row can carry a null flag; getIsActive reads null as false.
	 */
	private Boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	private Integer createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	public DeploymentIntervals() {
	}

	public Integer getId() {
		return id;
	}

	public void setDeploymentId(Deployments deploymentId) {
		this.deploymentId = deploymentId;
	}

	public IntervalTypes getIntervalTypeId() {
		return intervalTypeId;
	}

	public void setIntervalTypeId(IntervalTypes intervalTypeId) {
		this.intervalTypeId = intervalTypeId;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Long getValidStartTime() {
		return validStartTime;
	}

	public void setValidStartTime(Long validStartTime) {
		this.validStartTime = validStartTime;
	}

	public Long getValidEndTime() {
		return validEndTime;
	}

	public void setValidEndTime(Long validEndTime) {
		this.validEndTime = validEndTime;
	}

	/**
	 * There is one bit per week day. 127 = 2^7 − 1 sets all seven bits; clearing one bit, such as
	 * 126, drops one day.
	 */
	public void setValidDays(Integer validDays) {
		this.validDays = validDays;
	}

	public void setAlarmIntervals(Integer alarmIntervals) {
		this.alarmIntervals = alarmIntervals;
	}

	public Boolean getNightMode() {
		return nightMode;
	}

	public void setNightMode(Boolean nightMode) {
		this.nightMode = nightMode;
	}

	/**
	 * Boolean.TRUE.equals turns null into false instead of throwing on unboxing. Unset rows
	 * therefore count as inactive in the active-collection filters.
	 */
	public boolean getIsActive() {
		return Boolean.TRUE.equals(isActive);
	}

	/**
	 * The boolean is autoboxed, so the field never holds null after this call.
	 */
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatedBy(Integer createdBy) {
		this.createdBy = createdBy;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}
}
