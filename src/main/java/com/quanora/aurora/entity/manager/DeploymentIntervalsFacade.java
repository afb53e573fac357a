package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.DeploymentIntervals;

/**
 * Saves deployment intervals.
 */
public class DeploymentIntervalsFacade extends AbstractFacade<DeploymentIntervals> {

	public DeploymentIntervalsFacade() {
		super(DeploymentIntervals.class);
	}

	/**
	 * @param deploymentInterval a new or changed interval
	 * @return the saved interval (with its id when new)
	 */
	public DeploymentIntervals save(DeploymentIntervals deploymentInterval) {
		return store(deploymentInterval);
	}
}
