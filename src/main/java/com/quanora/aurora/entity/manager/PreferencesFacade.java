package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.Preferences;

/**
 * Reads the preferences a user can choose (reference rows, see sql/reference.sql).
 */
public class PreferencesFacade extends AbstractFacade<Preferences> {

	public PreferencesFacade() {
		super(Preferences.class);
	}

	/**
	 * @param name the preference's name, e.g. "DevicesView"
	 * @return the preference of that name
	 * @throws javax.persistence.NoResultException when there is none
	 */
	public Preferences findByName(String name) {
		return first(p -> is(p, "preference", name), by("id"),
				"select p from Preferences p where p.preference = ?1 order by p.id", name);
	}
}
