package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A product (device model or sensor type), e.g. code "ext-analog" or name "battery", with its
 * measures.
 */
@Entity
@Table(name = "products")
public class Products implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/** May carry a range after a space. */
	private String productCode;

	/** The product name. */
	private String product;

	/** Maximum output of an analog sensor, in V or mA per {@link #getvIMode()}. */
	private Double maxOutput;

	/** 0 = voltage, 1 = current. */
	private Short vIMode;

	private Boolean totalizable;

	@OneToMany(mappedBy = "productId")
	private List<ProductMeasures> productMeasuresCollection;

	public Products() {
	}

	public Integer getId() {
		return id;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProduct() {
		return product;
	}

	public Double getMaxOutput() {
		return maxOutput;
	}

	public Short getvIMode() {
		return vIMode;
	}

	public boolean isTotalizable() {
		return Boolean.TRUE.equals(totalizable);
	}

	public List<ProductMeasures> getProductMeasuresCollection() {
		return productMeasuresCollection;
	}
}
