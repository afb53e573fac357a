package com.quanora.aurora.entity;

/**
 * Enumerations of codes stored in the entities. The ids are those of the reference rows they
 * stand for.
 */
public final class OnsetEntityEnums {

	private OnsetEntityEnums() {
	}

	/** Configuration types of a deployment's Configurations rows. */
	public enum ConfigurationTypes {
		LAST_EOF(1), DESCRIPTION(2), FILE_PREFIX(3), SAVE_TEXT(4);

		private final int id;

		ConfigurationTypes(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/** What the device does with its configuration at the next connection (Devices.getAllConfigs). */
	public enum GetConfigTypes {
		DO_NOTHING((short) 0), MERGE_CONFIGS((short) 1), REPLACE_CONFIGS((short) 2);

		private final short value;

		GetConfigTypes(short value) {
			this.value = value;
		}

		public short getShort() {
			return value;
		}
	}

	/** Communication modules, by the id of their Modules row. */
	public enum ModuleCode {
		GSM3G(1), GSMUDP(2), GSMTCP(3);

		private final int id;

		ModuleCode(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/** Module types, by the id of their ModuleTypes row. */
	public enum ModuleType {
		Communications(1);

		private final int id;

		ModuleType(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/** Status of a cellular device's SIM. */
	public enum VarSimStatus {
	}

	/** How an alarm condition compares a reading with its limits. */
	public enum ConditionValueModifier {
		ABOVE, BELOW, OUTSIDE_RANGE
	}
}
