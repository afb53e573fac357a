package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.Configurations;
import com.quanora.aurora.entity.Deployments;

/**
 * Reads and saves deployments (a device at a user's site).
 */
public class DeploymentsFacade extends AbstractFacade<Deployments> {

	public DeploymentsFacade() {
		super(Deployments.class);
	}

	/**
	 * @param id the deployment id
	 * @return the deployment
	 * @throws javax.persistence.NoResultException when there is none
	 */
	public Deployments findById(Integer id) {
		return find(id);
	}

	/**
	 * @param publicHash the hash of the deployment's public URL
	 * @return the deployment
	 * @throws javax.persistence.NoResultException when no deployment has that hash
	 */
	public Deployments findByPublicHash(String publicHash) {
		return first(d -> is(d, "publicHash", publicHash), by("id"),
				"select d from Deployments d where d.publicHash = ?1 order by d.id", publicHash);
	}

	/**
	 * Saves the deployment as it is, in one transaction: its active configuration values (which
	 * ConfigurationsUtilities hands out for change) and what the mappings cascade to, its device
	 * (with the device's modules) and its deployment intervals.
	 *
	 * @param deployment the deployment
	 * @return the saved deployment
	 */
	public Deployments saveWithoutPre(final Deployments deployment) {
		return write(writer -> {
			for (Configurations configuration : deployment.getActiveConfigurationsCollection()) {
				if (configuration.getId() != null) {
					writer.save(configuration);
				}
			}
			return writer.save(deployment);
		});
	}
}
