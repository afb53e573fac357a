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
 * A panel on a user's devices summary page, placed at {@code topPosition}/{@code leftPosition}
 * pixels. A "device" or "graph" widget shows a deployment; any other shows its description.
 */
@Entity
@Table(name = "widgets")
public class Widgets implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/** The owner of the summary page (WidgetsFacade.findByUser). */
	@ManyToOne
	@JoinColumn(name = "userId")
	private Users userId;

	@ManyToOne
	@JoinColumn(name = "deploymentId")
	private Deployments deploymentId;

	@ManyToOne
	@JoinColumn(name = "widgetTypeId")
	private WidgetTypes widgetTypeId;

	private Integer topPosition;

	private Integer leftPosition;

	private String description;

	public Widgets() {
	}

	public Integer getId() {
		return id;
	}

	public Deployments getDeploymentId() {
		return deploymentId;
	}

	public WidgetTypes getWidgetTypeId() {
		return widgetTypeId;
	}

	public Integer getTopPosition() {
		return topPosition;
	}

	public Integer getLeftPosition() {
		return leftPosition;
	}

	public String getDescription() {
		return description;
	}
}
