package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.Products;

/**
 * Reads products (logger, module and sensor models).
 */
public class ProductsFacade extends AbstractFacade<Products> {

	public ProductsFacade() {
		super(Products.class);
	}

	/**
	 * @param id the product id
	 * @return the product
	 * @throws javax.persistence.NoResultException when there is none
	 */
	public Products findById(Integer id) {
		return find(id);
	}

	/**
	 * The products an analog channel can be set to: the analog sensors, which are the products
	 * with a voltage/current output mode ({@code vIMode}), "ext-analog" (no sensor attached)
	 * among them.
	 *
	 * @return the products, by product code
	 */
	public List<Products> findAnalogSensorProducts() {
		return list(p -> value(p, "vIMode") != null, by("productCode"), 0,
				"select p from Products p where p.vIMode is not null order by p.productCode, p.id");
	}
}
