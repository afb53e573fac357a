/*
 * Maps a device_module_intervals row: a logging or sampling interval of one device module, filled
 * through setters along with creation and update stamps. The amount is a BigInteger, unlike the
 * Long amount of DeploymentIntervals, so moving values between the two needs longValue or
 * BigInteger.valueOf. getIsActive reads a null flag as false, and
 * DeviceModules.getActiveDeviceModuleIntervalsCollection filters on it.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.math.BigInteger;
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
 * A logging or sampling interval of one device module; the amount is milliseconds.
 */
@Entity
@Table(name = "device_module_intervals")
public class DeviceModuleIntervals implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * This is the owning side of DeviceModules.deviceModuleIntervalsCollection. Call
	 * setDeviceModuleId for each new interval; the module's cascade persists the row but does not
	 * fill this link.
	 */
	@ManyToOne
	@JoinColumn(name = "deviceModuleId")
	private DeviceModules deviceModuleId;

	@ManyToOne
	@JoinColumn(name = "intervalTypeId")
	private IntervalTypes intervalTypeId;

	/**
	 * As a worked example, BigInteger.valueOf(60000) stores a one-minute interval in milliseconds.
	 */
	private BigInteger amount;

	private Boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	private Integer createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	public DeviceModuleIntervals() {
	}

	public Integer getId() {
		return id;
	}

	public DeviceModules getDeviceModuleId() {
		return deviceModuleId;
	}

	public void setDeviceModuleId(DeviceModules deviceModuleId) {
		this.deviceModuleId = deviceModuleId;
	}

	public IntervalTypes getIntervalTypeId() {
		return intervalTypeId;
	}

	public void setIntervalTypeId(IntervalTypes intervalTypeId) {
		this.intervalTypeId = intervalTypeId;
	}

	public BigInteger getAmount() {
		return amount;
	}

	public void setAmount(BigInteger amount) {
		this.amount = amount;
	}

	/**
	 * This returns false for a null column instead of throwing on unboxing.
	 */
	public boolean getIsActive() {
		return Boolean.TRUE.equals(isActive);
	}

	/**
	 * The boolean is autoboxed, so the field is never null after this call.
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
