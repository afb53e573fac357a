package com.quanora.aurora.util.configurations;

import com.quanora.aurora.entity.Configurations;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.OnsetEntityEnums.ConfigurationTypes;

/**
 * A deployment's configuration values, each a {@code Configurations} row of one
 * {@link ConfigurationTypes configuration type}.
 * <p>
 * The rows are taken from the deployment's own active configurations, not looked up anew, so a
 * value a caller changes is saved with the deployment
 * ({@code DeploymentsFacade.saveWithoutPre}). When several active rows share a type, the newest
 * (highest id) is used.
 */
public final class ConfigurationsUtilities {

	private ConfigurationsUtilities() {
	}

	/**
	 * The deployment's description (its nickname as the device knows it).
	 *
	 * @return the row, or null when the deployment has none
	 */
	public static Configurations descriptionConfiguration(Deployments deployment) {
		return configuration(deployment, ConfigurationTypes.DESCRIPTION);
	}

	/**
	 * The prefix of the deployment's data file names, which follows the description.
	 *
	 * @return the row, or null when the deployment has none
	 */
	public static Configurations filePrefixConfiguration(Deployments deployment) {
		return configuration(deployment, ConfigurationTypes.FILE_PREFIX);
	}

	/**
	 * Whether the deployment's data is also saved as text: value "1" on, "0" off.
	 *
	 * @return the row, or null when the deployment has none
	 */
	public static Configurations saveTextConfiguration(Deployments deployment) {
		return configuration(deployment, ConfigurationTypes.SAVE_TEXT);
	}

	private static Configurations configuration(Deployments deployment, ConfigurationTypes type) {
		Configurations found = null;
		if (deployment == null || deployment.getActiveConfigurationsCollection() == null) {
			return null;
		}
		for (Configurations configuration : deployment.getActiveConfigurationsCollection()) {
			Integer typeId = configuration.getConfigurationTypeId();
			if (typeId == null || typeId.intValue() != type.getId()) {
				continue;
			}
			if (found == null || newer(configuration, found)) {
				found = configuration;
			}
		}
		return found;
	}

	private static boolean newer(Configurations candidate, Configurations current) {
		if (candidate.getId() == null) {
			return false;
		}
		return current.getId() == null || candidate.getId().intValue() > current.getId().intValue();
	}
}
