package com.quanora.devicecomm.device;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * IP settings of a logger's network interface (Wi-Fi or Ethernet), addresses as four numbers.
 */
public abstract class NetXfaceConfig {

	/** Where the interface takes its addresses from. */
	public enum AddressSource {
		DHCP,
		STATIC
	}

	private AddressSource addressSource = AddressSource.DHCP;
	private int[] ipAddress;
	private int[] netmask;
	private int[] gatewayAddress;
	private int[] primaryDnsAddress;
	private int[] secondaryDnsAddress;
	private boolean secondaryDnsSupported;

	public AddressSource getAddressSource() {
		return addressSource;
	}

	public void setAddressSource(AddressSource addressSource) {
		this.addressSource = addressSource;
	}

	public boolean isStaticAddress() {
		return addressSource == AddressSource.STATIC;
	}

	public boolean isSecondaryDnsSupported() {
		return secondaryDnsSupported;
	}

	public void setSecondaryDnsSupported(boolean secondaryDnsSupported) {
		this.secondaryDnsSupported = secondaryDnsSupported;
	}

	public int[] getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(int[] ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int[] getNetmask() {
		return netmask;
	}

	/**
	 * Sets the netmask: four numbers whose bits are ones followed by zeros.
	 *
	 * @throws IllegalArgumentException "Invalid netmask" for anything else
	 */
	public void setNetmask(int[] netmask) {
		if (netmask == null || netmask.length != 4) {
			throw new IllegalArgumentException("Invalid netmask");
		}
		long bits = 0;
		for (int part : netmask) {
			if (part < 0 || part > 255) {
				throw new IllegalArgumentException("Invalid netmask");
			}
			bits = (bits << 8) | part;
		}
		long hostBits = ~bits & 0xFFFFFFFFL;
		// the host part must be 2^n - 1, i.e. the ones of the mask are contiguous from the top
		if ((hostBits & (hostBits + 1)) != 0) {
			throw new IllegalArgumentException("Invalid netmask");
		}
		this.netmask = netmask;
	}

	public int[] getGatewayAddress() {
		return gatewayAddress;
	}

	public void setGatewayAddress(int[] gatewayAddress) {
		this.gatewayAddress = gatewayAddress;
	}

	public int[] getPrimaryDnsAddress() {
		return primaryDnsAddress;
	}

	public void setPrimaryDnsAddress(int[] primaryDnsAddress) {
		this.primaryDnsAddress = primaryDnsAddress;
	}

	/** The secondary DNS server, or null when none is set. */
	public int[] getSecondaryDnsAddress() {
		return secondaryDnsAddress;
	}

	public void setSecondaryDnsAddress(int[] secondaryDnsAddress) {
		this.secondaryDnsAddress = secondaryDnsAddress;
	}
}
