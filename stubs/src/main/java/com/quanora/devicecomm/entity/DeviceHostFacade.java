package com.quanora.devicecomm.entity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.LoggerDescription;
import com.quanora.devicecomm.device.HostConfig;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files:
 * reads and writes the data host the logger sends to (description section "host": "address", a
 * domain name or dotted IPv4 address, "tcpPort" and "udpPort").
 */
public class DeviceHostFacade extends ConfigFacade<HostConfig> {

	public DeviceHostFacade(DeviceContext ctx) {
		super(ctx, DeviceEntityManager.Entities.DEVICE_HOST, "host");
	}

	@Override
	HostConfig fromJson(JsonNode section) {
		HostConfig config = new HostConfig();
		String address = LoggerDescription.text(section, "address");
		try {
			config.setIpAddress(LoggerDescription.ipv4(address));
			config.setDomainNameBased(false);
		} catch (IllegalArgumentException e) {
			config.setDomainName(address);
			config.setDomainNameBased(true);
		}
		config.setTcpPort(section.path("tcpPort").asInt(0));
		config.setUdpPort(section.path("udpPort").asInt(0));
		return config;
	}

	@Override
	ObjectNode toJson(HostConfig config, JsonNode stored) {
		ObjectNode section = base(stored);
		section.put("address", config.isDomainNameBased() ? config.getDomainName()
				: LoggerDescription.ipv4Text(config.getIpAddress()));
		section.put("tcpPort", config.getTcpPort());
		section.put("udpPort", config.getUdpPort());
		return section;
	}
}
