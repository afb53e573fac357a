/*
 * Maps a module_types lookup row: a generated id plus the moduleType text, which
 * Devices.getCommDeviceModule compares with "communications", ignoring case. The class offers
 * getters only.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A module type, e.g. "peripheral"; see {@link OnsetEntityEnums.ModuleType} for the ids.
 */
@Entity
@Table(name = "module_types")
public class ModuleTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * Matched case-insensitively, so "Communications" and "COMMUNICATIONS" both qualify.
	 */
	private String moduleType;

	public ModuleTypes() {
	}

	public Integer getId() {
		return id;
	}

	public String getModuleType() {
		return moduleType;
	}
}
