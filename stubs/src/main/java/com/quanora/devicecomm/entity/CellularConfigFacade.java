/*
 * Maps CellularConfig's APN, username, password and phone number to text fields of the
 * network/cellular section; saving keeps that section's other fields through base().
 */
package com.quanora.devicecomm.entity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.LoggerDescription;
import com.quanora.devicecomm.device.CellularConfig;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files:
 * reads and writes the logger's cellular settings (description section "network"/"cellular").
 */
public class CellularConfigFacade extends ConfigFacade<CellularConfig> {

	public CellularConfigFacade(DeviceContext ctx) {
		super(ctx, DeviceEntityManager.Entities.CELL_XFACE, "network", "cellular");
	}

	@Override
	CellularConfig fromJson(JsonNode section) {
		CellularConfig config = new CellularConfig();
		config.setApn(LoggerDescription.text(section, "apn"));
		config.setUsername(LoggerDescription.text(section, "username"));
		config.setPassword(LoggerDescription.text(section, "password"));
		config.setPhoneNumber(LoggerDescription.text(section, "phoneNumber"));
		return config;
	}

	@Override
	ObjectNode toJson(CellularConfig config, JsonNode stored) {
		ObjectNode section = base(stored);
		section.put("apn", config.getApn());
		section.put("username", config.getUsername());
		section.put("password", config.getPassword());
		section.put("phoneNumber", config.getPhoneNumber());
		return section;
	}
}
