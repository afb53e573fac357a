package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A saved configuration of a standalone logger; the code only holds it.
 */
@Entity
@Table(name = "standalone_logger_config")
public class StandaloneLoggerConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	public StandaloneLoggerConfig() {
	}

	public Integer getId() {
		return id;
	}
}
