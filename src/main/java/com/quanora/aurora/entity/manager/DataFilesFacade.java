package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.DataFiles;

/**
 * Reads a deployment's data files.
 */
public class DataFilesFacade extends AbstractFacade<DataFiles> {

	public DataFilesFacade() {
		super(DataFiles.class);
	}

	/**
	 * @param deploymentId the deployment id
	 * @return the deployment's five data files that ended last, newest first
	 */
	public List<DataFiles> findLastFiveByDeploymentOrderEnded(Integer deploymentId) {
		return list(f -> is(f, "deploymentId.id", deploymentId),
				AbstractFacade.<DataFiles>by("endedAt").thenComparing(by("id")).reversed(), 5,
				"select f from DataFiles f where f.deploymentId.id = ?1 order by f.endedAt desc, f.id desc", deploymentId);
	}
}
