package com.quanora.aurora.util.relay;

import com.quanora.aurora.entity.DeviceRelays;

import java.util.Comparator;

/**
 * Names and order of a relay module's relays.
 */
public final class RelayUtilities {

	/** Orders relays by relay number, lowest first; relays without a number come last. */
	public static final Comparator<DeviceRelays> relayNumberCmp = new Comparator<DeviceRelays>() {
		@Override
		public int compare(DeviceRelays r1, DeviceRelays r2) {
			Integer n1 = r1.getRelayNumber();
			Integer n2 = r2.getRelayNumber();
			if (n1 == null || n2 == null) {
				if (n1 == n2) {
					return 0;
				}
				return n1 == null ? 1 : -1;
			}
			return n1.compareTo(n2);
		}
	};

	private RelayUtilities() {
	}

	/**
	 * The name that follows "Relay " in a relay's title: its relay number, so the title reads
	 * "Relay 2: ". The user's label is shown beside the title, not in it.
	 *
	 * @param relay the relay
	 * @return the relay number as text, "" when it has none
	 */
	public static String description(DeviceRelays relay) {
		Integer number = relay.getRelayNumber();
		return number == null ? "" : number.toString();
	}
}
