package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One configuration value of a deployment, as text (for example the last EOF, the description,
 * the file prefix, or "1"/"0" for save text). {@code configurationTypeId} is the id of an
 * {@link OnsetEntityEnums.ConfigurationTypes} constant.
 */
@Entity
@Table(name = "configurations")
public class Configurations implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "deploymentId")
	private Deployments deploymentId;

	private Integer configurationTypeId;

	private boolean isActive;

	private String value;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	public Configurations() {
	}

	public Integer getId() {
		return id;
	}

	public Integer getConfigurationTypeId() {
		return configurationTypeId;
	}

	public boolean isActive() {
		return isActive;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}
}
