package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.UserPreferences;

/**
 * Saves a user's preference choices.
 */
public class UserPreferencesFacade extends AbstractFacade<UserPreferences> {

	public UserPreferencesFacade() {
		super(UserPreferences.class);
	}

	/**
	 * Inserts a new user preference or updates an existing one.
	 *
	 * @param userPreference the user preference
	 * @return the saved user preference
	 */
	public UserPreferences save(UserPreferences userPreference) {
		return store(userPreference);
	}
}
