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
 * An activity of a deployment: when (epoch milliseconds) and its kind.
 */
@Entity
@Table(name = "events")
public class Events implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/** The deployment the activity belongs to (EventsFacade.findLastFiveByDeployment). */
	@ManyToOne
	@JoinColumn(name = "deploymentId")
	private Deployments deploymentId;

	/** Epoch milliseconds. */
	private Long eventAt;

	@ManyToOne
	@JoinColumn(name = "eventTypeId")
	private EventTypes eventTypeId;

	public Events() {
	}

	public Integer getId() {
		return id;
	}

	public Long getEventAt() {
		return eventAt;
	}

	public EventTypes getEventTypeId() {
		return eventTypeId;
	}
}
