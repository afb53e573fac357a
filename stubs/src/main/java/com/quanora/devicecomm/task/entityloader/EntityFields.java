package com.quanora.devicecomm.task.entityloader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files:
 * fills the aurora entities by field name, as a loader from a store would.
 * <p>
 * The entity classes hold only what the web tier reads, with field names fixed by the project's
 * entity conventions (the JavaBean property of the getter) and number types of their own choice
 * (Short, Integer, int...). So a value is converted to the field's type, and a field an entity
 * does not have is skipped: nothing reads it.
 */
public final class EntityFields {
	private static Logger log = Logger.getLogger(EntityFields.class);
	private static final Map<String, Optional<Field>> FIELDS = new ConcurrentHashMap<String, Optional<Field>>();

	private EntityFields() {
	}

	private static Field field(Class<?> type, String name) {
		String key = type.getName() + "#" + name;
		Optional<Field> cached = FIELDS.get(key);
		if (cached == null) {
			Field field = null;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					if (!Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						field = f;
						break;
					}
				} catch (NoSuchFieldException e) {
					// look in the superclass
				}
			}
			cached = Optional.ofNullable(field);
			FIELDS.put(key, cached);
		}
		return cached.orElse(null);
	}

	/**
	 * Sets a field, converting the value to the field's type.
	 *
	 * @return false when the entity has no such field (or the value does not fit it)
	 */
	public static boolean set(Object entity, String name, Object value) {
		Field field = field(entity.getClass(), name);
		if (field == null) {
			return false;
		}
		Object converted = convert(field.getType(), value);
		if (converted == null && (value != null || field.getType().isPrimitive())) {
			log.debug("Cannot set " + entity.getClass().getSimpleName() + "." + name + " to " + value);
			return false;
		}
		try {
			field.set(entity, converted);
			return true;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A field's value, or null when the entity has no such field. */
	public static Object get(Object entity, String name) {
		Field field = field(entity.getClass(), name);
		try {
			return field == null ? null : field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The entity a reference field points to, created (with the field's own type) when it is
	 * still null; null when the entity has no such field.
	 */
	public static Object ref(Object entity, String name) {
		Field field = field(entity.getClass(), name);
		if (field == null) {
			return null;
		}
		try {
			Object value = field.get(entity);
			if (value == null) {
				value = field.getType().newInstance();
				field.set(entity, value);
			}
			return value;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException("Cannot create " + field.getType().getName(), e);
		}
	}

	/** Adds an element to a List field, creating the list when it is still null. */
	@SuppressWarnings("unchecked")
	public static void add(Object entity, String name, Object element) {
		Field field = field(entity.getClass(), name);
		if (field == null || !List.class.isAssignableFrom(field.getType())) {
			return;
		}
		try {
			List<Object> list = (List<Object>) field.get(entity);
			if (list == null) {
				list = new ArrayList<Object>();
				field.set(entity, list);
			}
			list.add(element);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the entity's active flag (field isActive), when it has one. */
	public static void setActive(Object entity, boolean active) {
		set(entity, "isActive", active);
	}

	/** The value in the given type, or null when it does not convert. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Class<?> type, Object value) {
		if (value == null) {
			return null;
		}
		Class<?> boxed = box(type);
		if (boxed.isInstance(value)) {
			return value;
		}
		if (value instanceof Boolean && boxed != Boolean.class) {
			value = ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof Number) {
			Number n = (Number) value;
			if (boxed == Integer.class) {
				return n.intValue();
			} else if (boxed == Short.class) {
				return n.shortValue();
			} else if (boxed == Long.class) {
				return n.longValue();
			} else if (boxed == Double.class) {
				return n.doubleValue();
			} else if (boxed == Float.class) {
				return n.floatValue();
			} else if (boxed == Byte.class) {
				return n.byteValue();
			} else if (boxed == BigInteger.class) {
				return BigInteger.valueOf(n.longValue());
			} else if (boxed == BigDecimal.class) {
				return new BigDecimal(n.toString());
			} else if (boxed == Boolean.class) {
				return n.intValue() != 0;
			} else if (boxed == Date.class) {
				return new Date(n.longValue());
			}
		}
		if (boxed == String.class) {
			return value.toString();
		}
		if (boxed.isEnum() && value instanceof String) {
			try {
				return Enum.valueOf((Class) boxed, (String) value);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		} else if (type == int.class) {
			return Integer.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == byte.class) {
			return Byte.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		}
		return Character.class;
	}
}
