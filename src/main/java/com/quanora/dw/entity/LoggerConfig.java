/*
 * JPA entity mapped to table dw_logger_config that holds only a database-generated identity key,
 * read through getId; JPA fills rows through the no-argument constructor.
 */
package com.quanora.dw.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A logger configuration as the data warehouse keeps it.
 */
@Entity
@Table(name = "dw_logger_config")
public class LoggerConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	public LoggerConfig() {
	}

	public Integer getId() {
		return id;
	}
}
