package com.quanora.aurora.util.user;

import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;

/**
 * A user's preferences, read from the user's own preference rows.
 */
public final class UserPrefUtilities {

	/** Name of the preference that holds the unit system. */
	public static final String UNITS_PREFERENCE = "Units";

	private UserPrefUtilities() {
	}

	/**
	 * The user's unit-system preference: among the user's active preferences, the one of the
	 * "Units" preference (name matched ignoring case); failing that, the first whose choice text
	 * starts with "SI" or "US". Its choice text starting with "SI" means SI units, anything else
	 * US units.
	 *
	 * @param user the user
	 * @return the preference row, or null when the user has none (every user is given one)
	 */
	public static UserPreferences getUnitPreferenceForUser(Users user) {
		if (user == null) {
			return null;
		}
		UserPreferences byChoice = null;
		for (UserPreferences userPreference : user.getActiveUserPreferencesCollection()) {
			PreferenceChoices choice = userPreference.getPreferenceChoiceId();
			if (choice == null) {
				continue;
			}
			if (choice.getPreferenceId() != null
					&& UNITS_PREFERENCE.equalsIgnoreCase(choice.getPreferenceId().getPreference())) {
				return userPreference;
			}
			String text = choice.getPreferenceChoice();
			if (byChoice == null && text != null && (text.startsWith("SI") || text.startsWith("US"))) {
				byChoice = userPreference;
			}
		}
		return byChoice;
	}
}
