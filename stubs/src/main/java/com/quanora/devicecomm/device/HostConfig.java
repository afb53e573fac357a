package com.quanora.devicecomm.device;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * data host a logger sends to, by domain name or IPv4 address, with its TCP and UDP ports (0 =
 * not used).
 */
public class HostConfig {
	private boolean domainNameBased;
	private String domainName;
	private int[] ipAddress;
	private int tcpPort;
	private int udpPort;

	public boolean isDomainNameBased() {
		return domainNameBased;
	}

	public void setDomainNameBased(boolean domainNameBased) {
		this.domainNameBased = domainNameBased;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public int[] getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(int[] ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}
}
