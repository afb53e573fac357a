/*
 * Checks that ConfigurationsUtilities picks, for each configuration type, the newest active row
 * from a deployment's configurations and returns null when the type has no row. Configurations are
 * built in memory with their id, type and active flag written straight into the fields.
 */
package com.quanora.aurora.util.configurations;

import static com.quanora.aurora.util.TestEntities.set;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.quanora.aurora.entity.Configurations;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.OnsetEntityEnums.ConfigurationTypes;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ConfigurationsUtilitiesTest {

	/**
	 * The type field holds the enum's id, not the enum, so type.getId() is what gets written.
	 */
	private static Configurations configuration(int id, ConfigurationTypes type, boolean active) {
		Configurations configuration = set(new Configurations(), "id", id);
		set(configuration, "configurationTypeId", type.getId());
		set(configuration, "isActive", active);
		return configuration;
	}

	@Test
	public void eachValueIsTheNewestActiveRowOfItsType() {
		Configurations oldText = configuration(1, ConfigurationTypes.SAVE_TEXT, true);
		Configurations saveText = configuration(5, ConfigurationTypes.SAVE_TEXT, true);
		// Inactive and carrying the highest id, so a pick that ignored the active flag would
		// return this row instead of id 5.
		Configurations inactiveText = configuration(9, ConfigurationTypes.SAVE_TEXT, false);
		Configurations description = configuration(2, ConfigurationTypes.DESCRIPTION, true);
		Deployments deployment = set(new Deployments(), "configurationsCollection",
				new ArrayList<Configurations>(Arrays.asList(oldText, saveText, inactiveText, description)));

		assertSame(saveText, ConfigurationsUtilities.saveTextConfiguration(deployment));
		assertSame(description, ConfigurationsUtilities.descriptionConfiguration(deployment));
		// No row of the file-prefix type exists, so null is expected.
		assertNull(ConfigurationsUtilities.filePrefixConfiguration(deployment));
	}
}
