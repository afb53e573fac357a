package com.quanora.aurora.util.user;

import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;

/**
 * Facts about a user.
 */
public final class UserUtilities {

	private UserUtilities() {
	}

	/**
	 * The user's unit-system preference; the same row as
	 * {@link UserPrefUtilities#getUnitPreferenceForUser(Users)}.
	 *
	 * @param user the user
	 * @return the preference row, or null when the user has none
	 */
	public static UserPreferences unitsPreference(Users user) {
		return UserPrefUtilities.getUnitPreferenceForUser(user);
	}
}
