package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The kind of a summary widget; {@code description} is "device", "graph" or another kind.
 */
@Entity
@Table(name = "widget_types")
public class WidgetTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String description;

	public WidgetTypes() {
	}

	public Integer getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
}
