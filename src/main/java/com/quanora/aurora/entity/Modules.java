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
 * A kind of module (e.g. "obus", "analog", "relay", a GSM or Wi-Fi module) and its module type.
 */
@Entity
@Table(name = "modules")
public class Modules implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String moduleCode;

	private Integer moduleValue;

	@ManyToOne
	@JoinColumn(name = "moduleTypes")
	private ModuleTypes moduleTypes;

	public Modules() {
	}

	/**
	 * A module known by its id only.
	 */
	public Modules(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public Integer getModuleValue() {
		return moduleValue;
	}

	public ModuleTypes getModuleTypes() {
		return moduleTypes;
	}
}
