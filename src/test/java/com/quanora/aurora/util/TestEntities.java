package com.quanora.aurora.util;

import java.lang.reflect.Field;

/**
 * Builds entities in memory for the utilities' tests. The entities declare only the setters the
 * beans call, so reference data (codes, names, flags) is written into the fields directly.
 */
public final class TestEntities {

	private TestEntities() {
	}

	/**
	 * Sets a field of an entity, the field named as the entity declares it.
	 *
	 * @return the entity, for chaining
	 */
	public static <T> T set(T entity, String field, Object value) {
		for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(field);
				f.setAccessible(true);
				f.set(entity, value);
				return entity;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(entity.getClass().getSimpleName() + " has no field " + field);
	}
}
