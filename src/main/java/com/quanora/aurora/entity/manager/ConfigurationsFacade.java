package com.quanora.aurora.entity.manager;

import java.util.Comparator;

import com.quanora.aurora.entity.Configurations;

/**
 * Reads and saves a deployment's configuration values.
 */
public class ConfigurationsFacade extends AbstractFacade<Configurations> {

	public ConfigurationsFacade() {
		super(Configurations.class);
	}

	/**
	 * @param deploymentId the deployment id
	 * @param configurationTypeId the type, e.g. {@code ConfigurationTypes.LAST_EOF.getId()}
	 * @return the deployment's active configuration of that type (the newest if several)
	 * @throws javax.persistence.NoResultException when there is none
	 */
	public Configurations findActiveByDeployment(Integer deploymentId, int configurationTypeId) {
		Comparator<Configurations> newestFirst = AbstractFacade.<Configurations>by("id").reversed();
		return first(c -> is(c, "deploymentId.id", deploymentId) && is(c, "configurationTypeId", configurationTypeId)
				&& isSet(c, "isActive"), newestFirst,
				"select c from Configurations c where c.deploymentId.id = ?1 and c.configurationTypeId = ?2"
						+ " and c.isActive = true order by c.id desc",
				deploymentId, configurationTypeId);
	}

	/**
	 * @param configuration the configuration
	 * @return the saved configuration
	 */
	public Configurations save(Configurations configuration) {
		return store(configuration);
	}
}
