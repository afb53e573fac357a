package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.Events;

/**
 * Reads a deployment's events (activity).
 */
public class EventsFacade extends AbstractFacade<Events> {

	public EventsFacade() {
		super(Events.class);
	}

	/**
	 * @param deploymentId the deployment id
	 * @return the deployment's five newest events (activity) (by eventAt), newest first
	 */
	public List<Events> findLastFiveByDeployment(Integer deploymentId) {
		return list(x -> is(x, "deploymentId.id", deploymentId),
				AbstractFacade.<Events>by("eventAt").thenComparing(by("id")).reversed(), 5,
				"select x from Events x where x.deploymentId.id = ?1 order by x.eventAt desc, x.id desc", deploymentId);
	}
}
