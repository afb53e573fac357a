/*
 * Maps an interval_types lookup row holding a generated id and its intervalType text. With getters
 * only, the class exposes rows as read from the database and offers no way to change them.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A kind of interval, e.g. "connection", logging or sampling.
 */
@Entity
@Table(name = "interval_types")
public class IntervalTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String intervalType;

	public IntervalTypes() {
	}

	public Integer getId() {
		return id;
	}

	public String getIntervalType() {
		return intervalType;
	}
}
