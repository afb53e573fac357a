/*
 * Maps a connection_types lookup row whose only data is its text. Connections.getConnectionTypeId
 * returns one of these, and with no setters the lookup is read as loaded.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The kind of a connection, shown as its {@code connectionType} text.
 */
@Entity
@Table(name = "connection_types")
public class ConnectionTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String connectionType;

	public ConnectionTypes() {
	}

	public Integer getId() {
		return id;
	}

	public String getConnectionType() {
		return connectionType;
	}
}
