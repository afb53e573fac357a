package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.DeviceModules;

/**
 * Saves device modules.
 */
public class DeviceModulesFacade extends AbstractFacade<DeviceModules> {

	public DeviceModulesFacade() {
		super(DeviceModules.class);
	}

	/**
	 * Saves the module with its module intervals (new ones are inserted).
	 *
	 * @param deviceModule the module
	 * @return the saved module
	 */
	public DeviceModules save(DeviceModules deviceModule) {
		return store(deviceModule);
	}
}
