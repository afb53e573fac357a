package com.quanora.devicecomm.entity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.LoggerDescription;
import com.quanora.devicecomm.device.WifiConfig;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files:
 * reads and writes the logger's Wi-Fi settings (description section "network"/"wifi").
 * <p>
 * Like a logger, it never reads the security key back (find() gives a null key). When saving, the
 * network (SSID, suite, key, encoding, WEP key class) is written only if the configuration says it
 * changed, and an empty key under a secured suite keeps the logger's key.
 */
public class WifiXfaceFacade extends ConfigFacade<WifiConfig> {

	public WifiXfaceFacade(DeviceContext ctx) {
		super(ctx, DeviceEntityManager.Entities.WIFI_XFACE, "network", "wifi");
	}

	@Override
	WifiConfig fromJson(JsonNode section) {
		WifiConfig config = new WifiConfig();
		readNet(config, section);
		config.setSsid(LoggerDescription.text(section, "ssid"));
		String suite = LoggerDescription.text(section, "securitySuite");
		config.setSecuritySuite(suite == null ? WifiConfig.SecuritySuite.NONE : WifiConfig.SecuritySuite.valueOf(suite));
		String encoding = LoggerDescription.text(section, "securityKeyEncoding");
		config.setSecurityKeyEncoding(encoding == null ? null : WifiConfig.SecurityKeyEncoding.valueOf(encoding));
		String wepKeyClass = LoggerDescription.text(section, "wepKeyClass");
		config.setWepKeyClass(wepKeyClass == null ? null : WifiConfig.WepKeyClass.valueOf(wepKeyClass));
		return config;
	}

	@Override
	ObjectNode toJson(WifiConfig config, JsonNode stored) {
		ObjectNode section = base(stored);
		writeNet(config, section);
		if (stored == null || config.isWifiChanged()) {
			section.put("ssid", config.getSsid());
			WifiConfig.SecuritySuite suite = config.getSecuritySuite() == null ? WifiConfig.SecuritySuite.NONE
					: config.getSecuritySuite();
			section.put("securitySuite", suite.name());
			String key = config.getSecurityKey();
			if (suite == WifiConfig.SecuritySuite.NONE) {
				section.putNull("securityKey");
			} else if (key != null && !key.isEmpty()) {
				section.put("securityKey", key);
			}
			section.put("securityKeyEncoding",
					config.getSecurityKeyEncoding() == null ? null : config.getSecurityKeyEncoding().name());
			section.put("wepKeyClass", config.getWepKeyClass() == null ? null : config.getWepKeyClass().name());
		}
		return section;
	}
}
