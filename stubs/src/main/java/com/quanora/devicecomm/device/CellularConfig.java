package com.quanora.devicecomm.device;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * settings of a logger's cellular modem.
 */
public class CellularConfig {
	private String apn;
	private String username;
	private String password;
	private String phoneNumber;

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The modem's phone number, digits only. */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
