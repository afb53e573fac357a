package com.quanora.dw.entity.manager;

import com.quanora.aurora.entity.manager.AbstractFacade;
import com.quanora.dw.entity.Device;

/**
 * Reads the data warehouse's devices.
 */
public class DeviceFacade extends AbstractFacade<Device> {

	public DeviceFacade() {
		super(Device.class);
	}

	/**
	 * @param id the device id (the same as the platform's device id)
	 * @return the active device of that id
	 * @throws javax.persistence.NoResultException when there is none
	 */
	public Device findActiveById(Integer id) {
		return first(d -> is(d, "id", id) && isSet(d, "isActive"), null,
				"select d from Device d where d.id = ?1 and d.isActive = true", id);
	}
}
