package com.quanora.aurora.entity.datadelivery.manager;

import java.util.List;

import com.quanora.aurora.entity.datadelivery.DataQueryDWDevice;
import com.quanora.aurora.entity.manager.AbstractFacade;

/**
 * Reads the data queries (custom data exports) that cover a device.
 */
public class DataQueryDeviceFacade extends AbstractFacade<DataQueryDWDevice> {

	public DataQueryDeviceFacade() {
		super(DataQueryDWDevice.class);
	}

	/**
	 * @param deviceKey the device's data-warehouse key
	 * @param userId the user whose queries are wanted
	 * @return the user's five newest queries of that device, newest first
	 */
	public List<DataQueryDWDevice> findLastFiveByDeviceKey(String deviceKey, int userId) {
		return list(q -> is(q, "deviceId.deviceKey", deviceKey) && is(q, "dataQueryId.userId.id", userId),
				AbstractFacade.<DataQueryDWDevice>by("id").reversed(), 5,
				"select q from DataQueryDWDevice q where q.deviceId.deviceKey = ?1 and q.dataQueryId.userId.id = ?2"
						+ " order by q.id desc",
				deviceKey, userId);
	}
}
