/*
 * Maps a scaled_series row that holds how one device sensor's readings are rescaled, plus audit
 * fields. Multiplier and offset are stored as text and become numbers through the AsDouble
 * getters, which share one parser that yields null instead of throwing. The real and scaled
 * low/high bounds are plain numbers. The active flag reads as false when its column is null.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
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
 * The scaling applied to a device sensor: scaling type 0 uses multiplier and offset, any other
 * type maps the real low/high range onto the scaled low/high range.
 */
@Entity
@Table(name = "scaled_series")
public class ScaledSeries implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * This is the owning side of the link to the device sensor; there is only a setter, so the
	 * sensor is assigned here and not read back through this class.
	 */
	@ManyToOne
	@JoinColumn(name = "deviceSensorId")
	private DeviceSensors deviceSensorId;

	private String name;

	private String unit;

	/**
	 * The value is kept as text, so code that does arithmetic should call getMultiplierAsDouble
	 * and handle its null result.
	 */
	private String multiplier;

	/**
	 * The backticks ask for a quoted column name, because offset is an SQL keyword in several
	 * databases and would break the generated statements if left unquoted.
	 */
	@Column(name = "`offset`")
	private String offset;

	private Double realLow;

	private Double realHigh;

	private Double scaledLow;

	private Double scaledHigh;

	private Short scalingType;

	private Integer decimalPrecision;

	private Boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	private Integer createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	public ScaledSeries() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setDeviceSensorId(DeviceSensors deviceSensorId) {
		this.deviceSensorId = deviceSensorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(String multiplier) {
		this.multiplier = multiplier;
	}

	/**
	 * The multiplier as a number, or null when it is not set or not a number.
	 */
	public Double getMultiplierAsDouble() {
		return asDouble(multiplier);
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	/**
	 * The offset as a number, or null when it is not set or not a number.
	 */
	public Double getOffsetAsDouble() {
		return asDouble(offset);
	}

	public Double getRealLow() {
		return realLow;
	}

	public void setRealLow(Double realLow) {
		this.realLow = realLow;
	}

	public Double getRealHigh() {
		return realHigh;
	}

	public void setRealHigh(Double realHigh) {
		this.realHigh = realHigh;
	}

	public Double getScaledLow() {
		return scaledLow;
	}

	public void setScaledLow(Double scaledLow) {
		this.scaledLow = scaledLow;
	}

	public Double getScaledHigh() {
		return scaledHigh;
	}

	public void setScaledHigh(Double scaledHigh) {
		this.scaledHigh = scaledHigh;
	}

	public Short getScalingType() {
		return scalingType;
	}

	public void setScalingType(Short scalingType) {
		this.scalingType = scalingType;
	}

	public void setDecimalPrecision(Integer decimalPrecision) {
		this.decimalPrecision = decimalPrecision;
	}

	public boolean getIsActive() {
		return Boolean.TRUE.equals(isActive);
	}

	/**
	 * The setter takes a primitive, so once it has run the column holds true or false and never
	 * null.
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

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public Integer getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}

	/**
	 * The text is trimmed first, so " 1.5 " gives 1.5; an empty string or non-numeric text such as
	 * "abc" throws NumberFormatException inside and gives null, and so does null itself.
	 */
	private static Double asDouble(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Double.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
