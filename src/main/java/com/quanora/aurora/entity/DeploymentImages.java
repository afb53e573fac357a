/*
 * Holds nothing beyond its id and owning deployment, so it serves only as the element type of
 * Deployments.deploymentImagesCollection.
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
 * An image of a deployment; the code only empties the deployment's collection of them.
 */
@Entity
@Table(name = "deployment_images")
public class DeploymentImages implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * This owning side holds the foreign key. Replacing the list on Deployments does not by itself
	 * change these rows in the table.
	 */
	@ManyToOne
	@JoinColumn(name = "deploymentId")
	private Deployments deploymentId;

	public DeploymentImages() {
	}

	public Integer getId() {
		return id;
	}
}
