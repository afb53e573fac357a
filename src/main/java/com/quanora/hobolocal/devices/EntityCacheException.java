package com.quanora.hobolocal.devices;

/**
 * Defined to signal failure to locate entity metadata in the device(-like) DBs;
 * implies, but does not guarantee, that subsequent retrieval attempt on device is warranted.
 */
@SuppressWarnings("serial")
public class EntityCacheException extends Exception {

	/**
	 * Thrown by HoloDeviceDetailsBean.findDeployment when its first, cache-only lookup finds no
	 * Deployment.
	 */
	public EntityCacheException() {
		super();
	}

	public EntityCacheException(String msg) {
		super(msg);
	}
}
