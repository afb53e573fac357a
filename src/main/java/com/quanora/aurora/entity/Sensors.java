/*
 * Maps a sensors row: the sensor's product and measurement-type links plus its latest reading,
 * kept as a single point and as min, max, average and standard-deviation values, with the units
 * and time of that reading. Callers update these last-reading fields through setters. The derived
 * flag reads a null column as false, and getMeasurementType reads through the linked type without
 * failing when that link is null.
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
 * A physical sensor: its product, measurement type and last reading (-888.88 marks a sensor error).
 */
@Entity
@Table(name = "sensors")
public class Sensors implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String serialNumber;

	@ManyToOne
	@JoinColumn(name = "productId")
	private Products productId;

	@ManyToOne
	@JoinColumn(name = "measurementTypeId")
	private MeasurementTypes measurementTypeId;

	private Boolean isFlexsmart;

	private Boolean derived;

	@Temporal(TemporalType.TIMESTAMP)
	private Date lastReadingTime;

	/**
	 * This is the single latest value; the next four fields hold the min, max, average and
	 * standard-deviation values of the same reading.
	 */
	private Double lastDataPoint;

	private Double lastDataPointMin;

	private Double lastDataPointMax;

	private Double lastDataPointAvg;

	private Double lastDataPointStd;

	private String lastUnits;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	public Sensors() {
	}

	public Integer getId() {
		return id;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public Products getProductId() {
		return productId;
	}

	public void setProductId(Products productId) {
		this.productId = productId;
	}

	public MeasurementTypes getMeasurementTypeId() {
		return measurementTypeId;
	}

	public void setMeasurementTypeId(MeasurementTypes measurementTypeId) {
		this.measurementTypeId = measurementTypeId;
	}

	/**
	 * The name of the sensor's measurement type, or null when it has none.
	 */
	public String getMeasurementType() {
		// The null check stops a sensor without a measurement type from throwing here; otherwise
		// the name comes from MeasurementTypes.getMeasurementType.
		return measurementTypeId == null ? null : measurementTypeId.getMeasurementType();
	}

	/**
	 * The setter takes a primitive, so once it has run the column is written as true or false and
	 * never null; no getter reads it in this class.
	 */
	public void setIsFlexsmart(boolean isFlexsmart) {
		this.isFlexsmart = isFlexsmart;
	}

	/**
	 * A null column counts as not derived.
	 */
	public boolean isDerived() {
		return Boolean.TRUE.equals(derived);
	}

	public Date getLastReadingTime() {
		return lastReadingTime;
	}

	public void setLastReadingTime(Date lastReadingTime) {
		this.lastReadingTime = lastReadingTime;
	}

	public Double getLastDataPoint() {
		return lastDataPoint;
	}

	public void setLastDataPoint(Double lastDataPoint) {
		this.lastDataPoint = lastDataPoint;
	}

	public Double getLastDataPointMin() {
		return lastDataPointMin;
	}

	public void setLastDataPointMin(Double lastDataPointMin) {
		this.lastDataPointMin = lastDataPointMin;
	}

	public Double getLastDataPointMax() {
		return lastDataPointMax;
	}

	public void setLastDataPointMax(Double lastDataPointMax) {
		this.lastDataPointMax = lastDataPointMax;
	}

	public Double getLastDataPointAvg() {
		return lastDataPointAvg;
	}

	public void setLastDataPointAvg(Double lastDataPointAvg) {
		this.lastDataPointAvg = lastDataPointAvg;
	}

	public Double getLastDataPointStd() {
		return lastDataPointStd;
	}

	public void setLastDataPointStd(Double lastDataPointStd) {
		this.lastDataPointStd = lastDataPointStd;
	}

	/**
	 * The units have a setter but no getter here; set them together with the last data point
	 * values so that all of them describe the same reading.
	 */
	public void setLastUnits(String lastUnits) {
		this.lastUnits = lastUnits;
	}

	/**
	 * updatedAt and updatedBy can only be written in this class; callers set them when they change
	 * the last-reading fields.
	 */
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}
}
