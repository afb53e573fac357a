package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.AlarmLogs;

/**
 * Reads a deployment's alarm logs.
 */
public class AlarmLogsFacade extends AbstractFacade<AlarmLogs> {

	public AlarmLogsFacade() {
		super(AlarmLogs.class);
	}

	/**
	 * @param deploymentId the deployment id
	 * @return the deployment's five newest alarm logs (by alarmAt), newest first
	 */
	public List<AlarmLogs> findLastFiveByDeployment(Integer deploymentId) {
		return list(x -> is(x, "deploymentId.id", deploymentId),
				AbstractFacade.<AlarmLogs>by("alarmAt").thenComparing(by("id")).reversed(), 5,
				"select x from AlarmLogs x where x.deploymentId.id = ?1 order by x.alarmAt desc, x.id desc", deploymentId);
	}
}
