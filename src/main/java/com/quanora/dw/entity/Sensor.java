/*
 * JPA entity mapped to table dw_sensor, one warehouse row per sensor, holding a database-generated
 * id, serial number, channel number, notes, a data type id and start and end timestamps. It has
 * getters and no setters, so every value comes from the database row that JPA loads through the
 * no-argument constructor.
 */
package com.quanora.dw.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A sensor as the data warehouse knows it, over the period it logged (no end date while it
 * still does).
 */
@Entity
@Table(name = "dw_sensor")
public class Sensor implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String serialNumber;

	private Integer channelNumber;

	private String sensorNotes;

	private Integer dataTypeId;

	/**
	 * Both dates map to TIMESTAMP columns, so they keep the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date startDate;

	@Temporal(TemporalType.TIMESTAMP)
	private Date endDate;

	public Sensor() {
	}

	public Integer getId() {
		return id;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public Integer getChannelNumber() {
		return channelNumber;
	}

	public String getSensorNotes() {
		return sensorNotes;
	}

	public Integer getDataTypeId() {
		return dataTypeId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
