package com.quanora.aurora.entity.manager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local app's entity store: the entities the logger layer loaded, kept in memory and keyed by
 * their class and id. Once {@link EntityManagerHelper#initializeJsonEntityManager(int)} has been
 * called, every facade reads from and saves to this store instead of the database.
 */
public class JsonEntityManager {

	private static final JsonEntityManager INSTANCE = new JsonEntityManager();

	/** Entities by class, then by id, in the order they were first put. */
	private final Map<Class<?>, Map<Object, Object>> entities = new LinkedHashMap<Class<?>, Map<Object, Object>>();

	private JsonEntityManager() {
	}

	/**
	 * @return the one store of this program
	 */
	public static JsonEntityManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Removes every entity.
	 */
	public synchronized void clear() {
		entities.clear();
	}

	/**
	 * Stores an entity under its class and {@code getId()}, replacing the one held under that id.
	 * An entity without an id is given the next free one, as the database would on insert.
	 *
	 * @param entity the entity to store
	 */
	public synchronized <T> void put(T entity) {
		Map<Object, Object> byId = entities.get(entity.getClass());
		if (byId == null) {
			byId = new LinkedHashMap<Object, Object>();
			entities.put(entity.getClass(), byId);
		}
		Object id = idOf(entity);
		if (id == null) {
			int next = 1;
			for (Object key : byId.keySet()) {
				if (key instanceof Long) {
					next = Math.max(next, ((Long) key).intValue() + 1);
				}
			}
			assignId(entity, next);
			id = idOf(entity);
		}
		byId.put(key(id), entity);
	}

	/**
	 * @param type the entity class
	 * @param id the id
	 * @return the entity of that class and id, or null
	 */
	public synchronized <T> T find(Class<T> type, Object id) {
		Map<Object, Object> byId = entities.get(type);
		if (byId == null || id == null) {
			return null;
		}
		return type.cast(byId.get(key(id)));
	}

	/**
	 * @param type the entity class
	 * @return a new list of every entity of that class, in the order they were first put
	 */
	public synchronized <T> List<T> findAll(Class<T> type) {
		List<T> all = new ArrayList<T>();
		Map<Object, Object> byId = entities.get(type);
		if (byId != null) {
			for (Object entity : byId.values()) {
				all.add(type.cast(entity));
			}
		}
		return all;
	}

	/** Numeric ids are keyed as Long, so Integer, Short and Long ids find the same entity. */
	private static Object key(Object id) {
		return id instanceof Number ? Long.valueOf(((Number) id).longValue()) : id;
	}

	private static Object idOf(Object entity) {
		try {
			return idField(entity).get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void assignId(Object entity, int id) {
		try {
			idField(entity).set(entity, Integer.valueOf(id));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The entity's {@code id} field (entities declare only the accessors the beans call). */
	private static Field idField(Object entity) {
		for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField("id");
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// try the superclass
			}
		}
		throw new IllegalArgumentException("Not an entity with an id: " + entity.getClass().getName());
	}
}
