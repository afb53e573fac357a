/*
 * Maps a status_types row that the code only reads: with no setters, the id and description are
 * filled only by the persistence provider when it loads the row, through field access because the
 * id annotation sits on the field.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A device's logging status, described "logging" or "stopped".
 */
@Entity
@Table(name = "status_types")
public class StatusTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String description;

	public StatusTypes() {
	}

	public Integer getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
}
