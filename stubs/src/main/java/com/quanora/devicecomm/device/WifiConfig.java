package com.quanora.devicecomm.device;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * settings of a logger's Wi-Fi interface, the network it joins and its IP settings.
 */
public class WifiConfig extends NetXfaceConfig {

	/** The network's security. */
	public enum SecuritySuite {
		WPA2,
		WPA,
		WEP,
		NONE
	}

	/** How the security key is given: a passphrase, or the key itself in hex digits. */
	public enum SecurityKeyEncoding {
		PASSPHRASE,
		INTEGER
	}

	/** The WEP key sizes, with the number of hex digits of each. */
	public enum WepKeyClass {
		WEP64(10),
		WEP128(26);

		public final int keyLength;

		private WepKeyClass(int keyLength) {
			this.keyLength = keyLength;
		}
	}

	private String ssid;
	private SecuritySuite securitySuite = SecuritySuite.NONE;
	private String securityKey;
	private SecurityKeyEncoding securityKeyEncoding;
	private WepKeyClass wepKeyClass;
	private boolean wifiChanged;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public SecuritySuite getSecuritySuite() {
		return securitySuite;
	}

	public void setSecuritySuite(SecuritySuite securitySuite) {
		this.securitySuite = securitySuite;
	}

	/** The key; "" (or null) when saved means "keep the logger's key". */
	public String getSecurityKey() {
		return securityKey;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public SecurityKeyEncoding getSecurityKeyEncoding() {
		return securityKeyEncoding;
	}

	public void setSecurityKeyEncoding(SecurityKeyEncoding securityKeyEncoding) {
		this.securityKeyEncoding = securityKeyEncoding;
	}

	public WepKeyClass getWepKeyClass() {
		return wepKeyClass;
	}

	public void setWepKeyClass(WepKeyClass wepKeyClass) {
		this.wepKeyClass = wepKeyClass;
	}

	/** Whether the network (SSID, suite or key) was changed; if not, saving keeps the logger's. */
	public boolean isWifiChanged() {
		return wifiChanged;
	}

	public void setWifiChanged(boolean wifiChanged) {
		this.wifiChanged = wifiChanged;
	}
}
