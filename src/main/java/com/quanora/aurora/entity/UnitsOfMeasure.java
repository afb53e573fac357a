/*
 * Maps a units_of_measure row that only the persistence provider fills, by field access because
 * the id annotation sits on the field. ProductMeasures links to it to name the unit of a product's
 * measure.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A unit of measure, as shown to the user (e.g. "°C").
 */
@Entity
@Table(name = "units_of_measure")
public class UnitsOfMeasure implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String unitOfMeasure;

	public UnitsOfMeasure() {
	}

	public Integer getId() {
		return id;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}
}
