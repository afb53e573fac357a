package com.quanora.devicecomm.entity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.device.EthernetConfig;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files:
 * reads and writes the logger's Ethernet settings (description section "network"/"ethernet").
 */
public class EthernetXfaceFacade extends ConfigFacade<EthernetConfig> {

	public EthernetXfaceFacade(DeviceContext ctx) {
		super(ctx, DeviceEntityManager.Entities.ETHERNET_XFACE, "network", "ethernet");
	}

	@Override
	EthernetConfig fromJson(JsonNode section) {
		EthernetConfig config = new EthernetConfig();
		readNet(config, section);
		return config;
	}

	@Override
	ObjectNode toJson(EthernetConfig config, JsonNode stored) {
		ObjectNode section = base(stored);
		writeNet(config, section);
		return section;
	}
}
