package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.StatusTypes;

/**
 * Reads the device status types (reference rows, see sql/reference.sql).
 */
public class StatusTypesFacade extends AbstractFacade<StatusTypes> {

	public StatusTypesFacade() {
		super(StatusTypes.class);
	}

	/**
	 * @return the status type "logging"
	 * @throws javax.persistence.NoResultException when it is missing
	 */
	public StatusTypes findLoggingStatusType() {
		return findByDescription("logging");
	}

	/**
	 * @return the status type "stopped"
	 * @throws javax.persistence.NoResultException when it is missing
	 */
	public StatusTypes findStoppedStatusType() {
		return findByDescription("stopped");
	}

	private StatusTypes findByDescription(String description) {
		return first(s -> is(s, "description", description), by("id"),
				"select s from StatusTypes s where s.description = ?1 order by s.id", description);
	}
}
