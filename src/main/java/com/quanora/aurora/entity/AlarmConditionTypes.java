package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The kind of an alarm condition; {@code sensorLevel} 0 marks a condition that is not on a
 * sensor reading (such conditions are skipped by the sensor views).
 */
@Entity
@Table(name = "alarm_condition_types")
public class AlarmConditionTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private Short sensorLevel;

	public AlarmConditionTypes() {
	}

	public Integer getId() {
		return id;
	}

	public Short getSensorLevel() {
		return sensorLevel;
	}

	public void setSensorLevel(Short sensorLevel) {
		this.sensorLevel = sensorLevel;
	}
}
