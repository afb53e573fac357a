package com.quanora.aurora.entity.manager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

/**
 * Common base of the facades of one entity class. Each call uses its own EntityManager from
 * {@link EntityManagerHelper} and closes it; writes run in one transaction. In the local app
 * (JSON mode, see {@link EntityManagerHelper#initializeJsonEntityManager(int)}) the same calls
 * answer from and save to the {@link JsonEntityManager} store.
 *
 * @param <T> the entity class
 */
public abstract class AbstractFacade<T> {

	/** Saves entities within one {@link #write(Work)}. */
	protected interface Writer {
		/**
		 * Inserts an entity without id, updates one with an id; in the database this is a JPA merge,
		 * so the entity's cascades apply and the saved copy is returned. A new entity that a cascade
		 * of another saved entity reaches must not be saved on its own as well (it would be
		 * inserted twice).
		 *
		 * @return the saved entity (the caller goes on with this one)
		 */
		<E> E save(E entity);
	}

	/** The body of a {@link #write(Work)}. */
	protected interface Work<R> {
		R run(Writer writer);
	}

	private final Class<T> entityClass;

	protected AbstractFacade(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	/**
	 * @param id the id
	 * @return the entity of that id
	 * @throws NoResultException when there is none
	 */
	protected T find(Object id) {
		T found;
		if (EntityManagerHelper.isJsonMode()) {
			found = JsonEntityManager.getInstance().find(entityClass, id);
		} else {
			EntityManager em = EntityManagerHelper.createEntityManager();
			try {
				found = id == null ? null : em.find(entityClass, id);
			} finally {
				em.close();
			}
		}
		if (found == null) {
			throw new NoResultException(entityClass.getSimpleName() + " " + id + " not found");
		}
		return found;
	}

	/**
	 * The rows of a query: in the database the JPQL (positional parameters ?1, ?2 ...), in JSON mode
	 * the stored entities that pass the filter, sorted by the order.
	 *
	 * @param jsonFilter the JPQL's where clause, for the stored entities
	 * @param jsonOrder the JPQL's order by clause, for the stored entities (null: store order)
	 * @param max the most rows returned, 0 for all
	 * @param jpql the query
	 * @param params its parameters
	 * @return a new list
	 */
	protected List<T> list(Predicate<T> jsonFilter, Comparator<T> jsonOrder, int max, String jpql, Object... params) {
		if (EntityManagerHelper.isJsonMode()) {
			List<T> found = new ArrayList<T>();
			for (T entity : JsonEntityManager.getInstance().findAll(entityClass)) {
				if (jsonFilter.test(entity)) {
					found.add(entity);
				}
			}
			if (jsonOrder != null) {
				found.sort(jsonOrder);
			}
			return max > 0 && found.size() > max ? new ArrayList<T>(found.subList(0, max)) : found;
		}
		EntityManager em = EntityManagerHelper.createEntityManager();
		try {
			TypedQuery<T> query = em.createQuery(jpql, entityClass);
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
			if (max > 0) {
				query.setMaxResults(max);
			}
			return new ArrayList<T>(query.getResultList());
		} finally {
			em.close();
		}
	}

	/**
	 * The first row of {@link #list(Predicate, Comparator, int, String, Object...)}.
	 *
	 * @throws NoResultException when there is none
	 */
	protected T first(Predicate<T> jsonFilter, Comparator<T> jsonOrder, String jpql, Object... params) {
		List<T> found = list(jsonFilter, jsonOrder, 1, jpql, params);
		if (found.isEmpty()) {
			throw new NoResultException(entityClass.getSimpleName() + " not found");
		}
		return found.get(0);
	}

	/**
	 * Reads a field path of an entity, as the JPQL names it (e.g. "deploymentId.id"), for the JSON
	 * mode's filters and orders. Entities declare only the getters the beans call, so the fields
	 * are read directly.
	 *
	 * @return the value, or null when a step of the path is null
	 */
	protected static Object value(Object entity, String path) {
		Object current = entity;
		for (String name : path.split("\\.")) {
			if (current == null) {
				return null;
			}
			current = fieldValue(current, name);
		}
		return current;
	}

	private static Object fieldValue(Object target, String name) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// try the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("No field " + name + " in " + target.getClass().getName());
	}

	/**
	 * @return whether the field path holds the value (numbers compared by value, whatever their
	 *         class)
	 */
	protected static boolean is(Object entity, String path, Object expected) {
		Object actual = value(entity, path);
		if (actual instanceof Number && expected instanceof Number) {
			return ((Number) actual).doubleValue() == ((Number) expected).doubleValue();
		}
		return actual == null ? expected == null : actual.equals(expected);
	}

	/**
	 * @return whether the flag at the field path is set (true, or a number other than 0)
	 */
	protected static boolean isSet(Object entity, String path) {
		Object flag = value(entity, path);
		if (flag instanceof Boolean) {
			return (Boolean) flag;
		}
		return flag instanceof Number && ((Number) flag).intValue() != 0;
	}

	/**
	 * @return the ascending order of a field path, nulls first
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static <E> Comparator<E> by(final String path) {
		return (a, b) -> {
			Comparable x = (Comparable) value(a, path);
			Comparable y = (Comparable) value(b, path);
			if (x == null || y == null) {
				return x == null ? (y == null ? 0 : -1) : 1;
			}
			return x.compareTo(y);
		};
	}

	/**
	 * Runs the work in one transaction (JSON mode: saves go to the store).
	 *
	 * @return what the work returns
	 */
	protected <R> R write(Work<R> work) {
		if (EntityManagerHelper.isJsonMode()) {
			final JsonEntityManager store = JsonEntityManager.getInstance();
			return work.run(new Writer() {
				@Override
				public <E> E save(E entity) {
					store.put(entity);
					return entity;
				}
			});
		}
		final EntityManager em = EntityManagerHelper.createEntityManager();
		try {
			em.getTransaction().begin();
			R result = work.run(new Writer() {
				@Override
				public <E> E save(E entity) {
					return em.merge(entity);
				}
			});
			em.getTransaction().commit();
			return result;
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	/**
	 * Saves one entity in its own transaction.
	 *
	 * @return the saved entity
	 */
	protected T store(final T entity) {
		return write(writer -> writer.save(entity));
	}
}
