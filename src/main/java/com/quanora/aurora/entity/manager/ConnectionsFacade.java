package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.Connections;

/**
 * Reads a deployment's connections.
 */
public class ConnectionsFacade extends AbstractFacade<Connections> {

	public ConnectionsFacade() {
		super(Connections.class);
	}

	/**
	 * @param deploymentId the deployment id
	 * @return the deployment's five newest connections (by connectionAt), newest first
	 */
	public List<Connections> findLastFiveByDeployment(Integer deploymentId) {
		return list(x -> is(x, "deploymentId.id", deploymentId),
				AbstractFacade.<Connections>by("connectionAt").thenComparing(by("id")).reversed(), 5,
				"select x from Connections x where x.deploymentId.id = ?1 order by x.connectionAt desc, x.id desc", deploymentId);
	}
}
