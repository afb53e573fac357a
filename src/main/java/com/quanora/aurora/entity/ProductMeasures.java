/*
 * Maps a product_measures row that ties a product to one measurement type and one unit, with SI,
 * default and active flags. The flag getters turn the nullable Boolean columns into plain
 * booleans.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A measurement type and unit a product can report, flagged SI or US and default or not.
 */
@Entity
@Table(name = "product_measures")
public class ProductMeasures implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * This is the owning side of the link that Products lists in productMeasuresCollection
	 * (mappedBy productId), so this join column is what stores it.
	 */
	@ManyToOne
	@JoinColumn(name = "productId")
	private Products productId;

	@ManyToOne
	@JoinColumn(name = "measurementTypeId")
	private MeasurementTypes measurementTypeId;

	@ManyToOne
	@JoinColumn(name = "unitOfMeasureId")
	private UnitsOfMeasure unitOfMeasureId;

	private Boolean si;

	private Boolean defaultValue;

	private Boolean isActive;

	public ProductMeasures() {
	}

	public Integer getId() {
		return id;
	}

	public MeasurementTypes getMeasurementTypeId() {
		return measurementTypeId;
	}

	public UnitsOfMeasure getUnitOfMeasureId() {
		return unitOfMeasureId;
	}

	/**
	 * A null column counts as false, as in isDefaultValue and isActive, so callers get a plain
	 * boolean and never unbox a null.
	 */
	public boolean isSi() {
		return Boolean.TRUE.equals(si);
	}

	public boolean isDefaultValue() {
		return Boolean.TRUE.equals(defaultValue);
	}

	public boolean isActive() {
		return Boolean.TRUE.equals(isActive);
	}
}
