package com.quanora.devicecomm.entity;

import com.quanora.aurora.entity.manager.JsonEntityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * cache of what has been read from one logger, kept for the life of the program like the real
 * library's local store.
 * <p>
 * Under each {@link Entities} key it holds an entity (the aurora entity or the configuration read
 * from the logger) and an accessory (extra data: the {@code DeviceState} under DEVICE, the
 * Boolean capability flags under DEVICE_HOST, CELL_XFACE and LOCAL_OFFLOAD). The aurora entities
 * of the last load are also handed to the local app's {@link JsonEntityManager}.
 */
public class DeviceEntityManager {

	/** What the cache holds, by kind. */
	public enum Entities {
		DEPLOYMENT,
		DEVICE,
		USER,
		DEVICE_HOST,
		CELL_XFACE,
		WIFI_XFACE,
		ETHERNET_XFACE,
		LOCAL_OFFLOAD
	}

	/** How a facade's find() uses the cache. */
	public enum CachePolicy {
		/** The default: the cached value, else read from the logger (and cache it). */
		CACHE_FIRST,
		/** The cached value only; null when nothing is cached. */
		CACHE_ONLY
	}

	private static final Map<String, DeviceEntityManager> MANAGERS = new ConcurrentHashMap<String, DeviceEntityManager>();

	private final Map<Entities, Object> entities = new ConcurrentHashMap<Entities, Object>();
	private final Map<Entities, Object> accessories = new ConcurrentHashMap<Entities, Object>();
	private volatile List<Object> loadedEntities = Collections.emptyList();

	private DeviceEntityManager() {
	}

	/** The cache of one logger, shared by every connection to it. */
	public static DeviceEntityManager forLogger(String serialNumber) {
		return MANAGERS.computeIfAbsent(serialNumber, sn -> new DeviceEntityManager());
	}

	/** The cached entity, or null. */
	public Object getEntity(Entities key) {
		return entities.get(key);
	}

	/** The cached accessory, or null. */
	public Object getAccessory(Entities key) {
		return accessories.get(key);
	}

	/** Caches an entity; null removes it. */
	public void putEntity(Entities key, Object entity) {
		if (entity == null) {
			entities.remove(key);
		} else {
			entities.put(key, entity);
		}
	}

	/** Caches an accessory; null removes it. */
	public void putAccessory(Entities key, Object accessory) {
		if (accessory == null) {
			accessories.remove(key);
		} else {
			accessories.put(key, accessory);
		}
	}

	/**
	 * Records every aurora entity of a load and hands them to the local app's store.
	 */
	public void setLoadedEntities(List<Object> loaded) {
		loadedEntities = Collections.unmodifiableList(new ArrayList<Object>(loaded));
		publish();
	}

	/**
	 * Hands the loaded aurora entities (again) to the local app's store, so that the aurora
	 * facades answer from them; does nothing before the first load.
	 */
	public void publish() {
		if (loadedEntities.isEmpty()) {
			return;
		}
		JsonEntityManager store = JsonEntityManager.getInstance();
		for (Object entity : loadedEntities) {
			store.put(entity);
		}
	}
}
