package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A measurement type, e.g. "Temperature" or "Wind Direction". Equal by id, because the sensor
 * configuration groups products in a map keyed by measurement type.
 */
@Entity
@Table(name = "measurement_types")
public class MeasurementTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String measurementType;

	public MeasurementTypes() {
	}

	public Integer getId() {
		return id;
	}

	public String getMeasurementType() {
		return measurementType;
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof MeasurementTypes) || id == null) {
			return false;
		}
		return id.equals(((MeasurementTypes) object).getId());
	}
}
