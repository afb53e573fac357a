package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.DeviceRelays;

/**
 * Saves device relays.
 */
public class DeviceRelaysFacade extends AbstractFacade<DeviceRelays> {

	public DeviceRelaysFacade() {
		super(DeviceRelays.class);
	}

	/**
	 * @param deviceRelay the relay
	 * @return the saved relay
	 */
	public DeviceRelays save(DeviceRelays deviceRelay) {
		return store(deviceRelay);
	}
}
