package com.quanora.aurora.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The filter behind the entities' getActive...Collection() getters.
 */
final class ActiveRows {

	private ActiveRows() {
	}

	/**
	 * @return the rows of the collection whose active flag is set, as a new list (empty when the
	 *         collection is null)
	 */
	static <T> List<T> of(List<T> rows, Predicate<T> isActive) {
		List<T> active = new ArrayList<T>();
		if (rows != null) {
			for (T row : rows) {
				if (isActive.test(row)) {
					active.add(row);
				}
			}
		}
		return active;
	}
}
