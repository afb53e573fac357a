package com.quanora.devicecomm.entity;

import com.quanora.aurora.entity.Deployments;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.task.entityloader.EntityLoaderTask;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * logger's deployment, as loaded by {@link EntityLoaderTask} into the logger's cache.
 */
public class DeploymentsFacade {
	private final DeviceContext ctx;
	private DeviceEntityManager.CachePolicy cachePolicy = DeviceEntityManager.CachePolicy.CACHE_FIRST;

	public DeploymentsFacade(DeviceContext ctx) {
		this.ctx = ctx;
	}

	public void setCachePolicy(DeviceEntityManager.CachePolicy cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	/**
	 * The cached deployment; under the default policy a miss loads the logger first. Null when
	 * there is none.
	 */
	public Deployments find() {
		Deployments deployment = (Deployments) ctx.getEntityManager().getEntity(DeviceEntityManager.Entities.DEPLOYMENT);
		if (deployment == null && cachePolicy != DeviceEntityManager.CachePolicy.CACHE_ONLY) {
			new EntityLoaderTask(ctx).loadAll();
			deployment = (Deployments) ctx.getEntityManager().getEntity(DeviceEntityManager.Entities.DEPLOYMENT);
		}
		return deployment;
	}
}
