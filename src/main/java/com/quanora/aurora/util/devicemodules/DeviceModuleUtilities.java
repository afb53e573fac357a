package com.quanora.aurora.util.devicemodules;

import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Kinds, labels and order of a device's modules.
 * <p>
 * A module's kind comes from its {@code Modules} row: the module type names the family
 * ("peripheral" for sensor and relay modules, "communications" for the modem) and the module code
 * the exact module: "obus" (smart sensors), "analog", "wireless" (wireless sensor receiver),
 * "relay", "lcd", and for communications "GSM..."/"CELL..." (cellular), "Wi-Fi..." and
 * "Ethernet...". Codes and type names are matched ignoring case. Only active modules of a device
 * are considered.
 */
public final class DeviceModuleUtilities {

	/** Module type of sensor, relay and display modules. */
	private static final String TYPE_PERIPHERAL = "peripheral";

	/** Module type of communication modules ("communications"); matched as a prefix. */
	private static final String TYPE_COMMUNICATION = "communication";

	/**
	 * Orders modules by slot number, lowest first; modules without a slot number come last. Slot 0
	 * is the base, so callers use it when the modules carry slot numbers.
	 */
	public static final Comparator<DeviceModules> slotNumberCmp = new Comparator<DeviceModules>() {
		@Override
		public int compare(DeviceModules m1, DeviceModules m2) {
			return compareNullsLast(m1.getSlotNumber(), m2.getSlotNumber());
		}
	};

	/** Orders modules by uid, lowest first; modules without a uid come last. */
	public static final Comparator<DeviceModules> uidCmp = new Comparator<DeviceModules>() {
		@Override
		public int compare(DeviceModules m1, DeviceModules m2) {
			return compareNullsLast(m1.getUid(), m2.getUid());
		}
	};

	private DeviceModuleUtilities() {
	}

	/**
	 * Whether the device has at least one active module of type "peripheral" (sensor, relay or
	 * display modules). Callers rely on it: when true they take the first peripheral module.
	 *
	 * @param device the device, may be null (no modules)
	 * @return true when a peripheral module is present
	 */
	public static boolean hasPeripheral(Devices device) {
		for (DeviceModules module : activeModules(device)) {
			if (TYPE_PERIPHERAL.equalsIgnoreCase(moduleType(module))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The device's active communication modules (type "communications"), in the order the device
	 * holds them. Empty when there are none.
	 *
	 * @param device the device, may be null
	 * @return a new list of the communication modules
	 */
	public static List<DeviceModules> commModules(Devices device) {
		List<DeviceModules> modules = new ArrayList<DeviceModules>();
		for (DeviceModules module : activeModules(device)) {
			if (isComm(module)) {
				modules.add(module);
			}
		}
		return modules;
	}

	/**
	 * The device's cellular module: the first active module whose code starts with "GSM" or
	 * "CELL".
	 *
	 * @param device the device, may be null
	 * @return the module, or null when the device has none
	 */
	public static DeviceModules cellModule(Devices device) {
		for (DeviceModules module : activeModules(device)) {
			if (codeStartsWith(module, "GSM") || codeStartsWith(module, "CELL")) {
				return module;
			}
		}
		return null;
	}

	/**
	 * The device's Wi-Fi module: the first active module whose code starts with "Wi-Fi".
	 *
	 * @param device the device, may be null
	 * @return the module, or null when the device has none
	 */
	public static DeviceModules wifiModule(Devices device) {
		for (DeviceModules module : activeModules(device)) {
			if (codeStartsWith(module, "Wi-Fi")) {
				return module;
			}
		}
		return null;
	}

	/**
	 * The device's Ethernet module: the first active module whose code starts with "Ethernet".
	 *
	 * @param device the device, may be null
	 * @return the module, or null when the device has none
	 */
	public static DeviceModules ethernetModule(Devices device) {
		for (DeviceModules module : activeModules(device)) {
			if (codeStartsWith(module, "Ethernet")) {
				return module;
			}
		}
		return null;
	}

	/**
	 * Whether the module is a communication module: its module type starts with "communication"
	 * (the "communications" type).
	 */
	public static boolean isComm(DeviceModules module) {
		String type = moduleType(module);
		return type != null && type.toLowerCase().startsWith(TYPE_COMMUNICATION);
	}

	/** Whether the module is a display module (code "lcd"). */
	public static boolean isLcd(DeviceModules module) {
		return codeIs(module, "lcd");
	}

	/** Whether the module is a relay module (code "relay"). */
	public static boolean isRelay(DeviceModules module) {
		return codeIs(module, "relay");
	}

	/** Whether the module is the smart-sensor bus (code "obus"). */
	public static boolean isObus(DeviceModules module) {
		return codeIs(module, "obus");
	}

	/** Whether the module is an analog input module (code "analog"). */
	public static boolean isAnalog(DeviceModules module) {
		return codeIs(module, "analog");
	}

	/** Whether the module is a wireless sensor receiver, SRW (code "wireless"). */
	public static boolean isSrw(DeviceModules module) {
		return codeIs(module, "wireless");
	}

	/**
	 * The display name of the module's kind, which callers put after "Module N: ":
	 * "Smart Sensors" (obus), "Analog Sensors", "Wireless Sensors", "Relays", "LCD"; any other
	 * module shows its module code as stored.
	 *
	 * @param module the module
	 * @return the label, "" when the module has no code
	 */
	public static String conditionLabel(DeviceModules module) {
		if (isObus(module)) {
			return "Smart Sensors";
		}
		if (isAnalog(module)) {
			return "Analog Sensors";
		}
		if (isSrw(module)) {
			return "Wireless Sensors";
		}
		if (isRelay(module)) {
			return "Relays";
		}
		if (isLcd(module)) {
			return "LCD";
		}
		String code = moduleCode(module);
		return code == null ? "" : code;
	}

	/**
	 * A tooltip that shows where a module sits among the device's peripheral modules: one line
	 * per module of the given list, in list order (callers pass the sorted peripheral modules),
	 * each labelled as the panels label it ("Smart Sensors" alone for the smart-sensor bus,
	 * otherwise "Module N: label" with N the slot number minus 1, or the position in the list
	 * when the module has no slot number). The line of the module with the given id is marked
	 * with the class "module-location-current" and shown in bold.
	 *
	 * @param modules the peripheral modules, in display order
	 * @param moduleId the id of the module to point out
	 * @return the HTML fragment
	 */
	public static String moduleLocationHtml(List<DeviceModules> modules, Integer moduleId) {
		StringBuilder html = new StringBuilder("<div class=\"module-location\">");
		if (modules != null) {
			for (int i = 0; i < modules.size(); i++) {
				DeviceModules module = modules.get(i);
				String label;
				if (isObus(module)) {
					label = conditionLabel(module);
				} else {
					Integer slot = module.getSlotNumber();
					int number = (slot != null && slot.intValue() > 0) ? slot.intValue() - 1 : i + 1;
					label = "Module " + number + ": " + conditionLabel(module);
				}
				label = StringEscapeUtils.escapeHtml(label);
				boolean current = moduleId != null && module.getId() != null
						&& module.getId().intValue() == moduleId.intValue();
				if (current) {
					html.append("<div class=\"module-location-slot module-location-current\"><b>")
						.append(label).append("</b></div>");
				} else {
					html.append("<div class=\"module-location-slot\">").append(label).append("</div>");
				}
			}
		}
		html.append("</div>");
		return html.toString();
	}

	/** The device's active modules; an empty list for a null device or collection. */
	private static Collection<DeviceModules> activeModules(Devices device) {
		if (device == null || device.getActiveDeviceModulesCollection() == null) {
			return new ArrayList<DeviceModules>();
		}
		return device.getActiveDeviceModulesCollection();
	}

	private static String moduleCode(DeviceModules module) {
		if (module == null || module.getModuleId() == null) {
			return null;
		}
		return module.getModuleId().getModuleCode();
	}

	private static String moduleType(DeviceModules module) {
		if (module == null || module.getModuleId() == null || module.getModuleId().getModuleTypes() == null) {
			return null;
		}
		return module.getModuleId().getModuleTypes().getModuleType();
	}

	private static boolean codeIs(DeviceModules module, String code) {
		return code.equalsIgnoreCase(moduleCode(module));
	}

	private static boolean codeStartsWith(DeviceModules module, String prefix) {
		String code = moduleCode(module);
		return code != null && code.toLowerCase().startsWith(prefix.toLowerCase());
	}

	private static <T extends Comparable<T>> int compareNullsLast(T a, T b) {
		if (a == null || b == null) {
			if (a == b) {
				return 0;
			}
			return a == null ? 1 : -1;
		}
		return a.compareTo(b);
	}
}
