/*
 * Maps a connections row of a deployment: when the connection happened, its kind and a message.
 * The class has only getters.
 */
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
 * A connection of a deployment's device to the platform: when (epoch milliseconds), its kind and
 * an optional message.
 */
@Entity
@Table(name = "connections")
public class Connections implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "deploymentId")
	private Deployments deploymentId;

	/** Epoch milliseconds. */
	private Long connectionAt;

	@ManyToOne
	@JoinColumn(name = "connectionTypeId")
	private ConnectionTypes connectionTypeId;

	private String message;

	public Connections() {
	}

	public Integer getId() {
		return id;
	}

	/**
	 * This is epoch milliseconds, not a Date. Wrap it in new Date(value) to compare it with the
	 * TIMESTAMP fields elsewhere, after checking for null, because unboxing null throws.
	 */
	public Long getConnectionAt() {
		return connectionAt;
	}

	/**
	 * This returns the lookup row; its getConnectionType gives the text to show.
	 */
	public ConnectionTypes getConnectionTypeId() {
		return connectionTypeId;
	}

	public String getMessage() {
		return message;
	}
}
