/*
 * Checks that a user's unit preference is the active preference named "Units". The helper builds a
 * UserPreferences whose choice belongs to a named Preferences and sets its active flag. The test
 * hands a list of these to a Users entity and asks both utility classes for the result.
 */
package com.quanora.aurora.util.user;

import static com.quanora.aurora.util.TestEntities.set;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.Preferences;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UserPrefUtilitiesTest {

	private static UserPreferences preference(String name, String choice, boolean active) {
		PreferenceChoices preferenceChoice = set(new PreferenceChoices(), "preferenceChoice", choice);
		set(preferenceChoice, "preferenceId", set(new Preferences(), "preference", name));
		UserPreferences userPreference = new UserPreferences();
		userPreference.setPreferenceChoiceId(preferenceChoice);
		userPreference.setIsActive(active);
		return userPreference;
	}

	/**
	 * The inactive SI units entry and the DevicesView entry are both skipped.
	 * UserUtilities.unitsPreference returns the very same object, and a user with no units entry
	 * gets null.
	 */
	@Test
	public void unitPreferenceIsTheUsersActiveUnitsChoice() {
		UserPreferences view = preference("DevicesView", "summary", true);
		UserPreferences oldUnits = preference("Units", "SI", false);
		UserPreferences units = preference("Units", "US", true);
		Users user = set(new Users(), "userPreferencesCollection",
				new ArrayList<UserPreferences>(Arrays.asList(view, oldUnits, units)));

		assertSame(units, UserPrefUtilities.getUnitPreferenceForUser(user));
		assertSame(units, UserUtilities.unitsPreference(user));
		assertNull(UserPrefUtilities.getUnitPreferenceForUser(
				set(new Users(), "userPreferencesCollection", new ArrayList<UserPreferences>(Arrays.asList(view)))));
	}
}
