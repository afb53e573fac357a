package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;

/**
 * Saves devices.
 */
public class DevicesFacade extends AbstractFacade<Devices> {

	public DevicesFacade() {
		super(Devices.class);
	}

	/**
	 * Saves the device together with its modules (the beans change a device's modules and save
	 * only the device).
	 *
	 * @param device the device
	 * @return the saved device
	 */
	public Devices save(final Devices device) {
		return write(writer -> {
			if (device.getDeviceModulesCollection() != null) {
				for (DeviceModules module : device.getDeviceModulesCollection()) {
					// new modules are inserted through the device's cascade
					if (module.getId() != null) {
						writer.save(module);
					}
				}
			}
			return writer.save(device);
		});
	}
}
