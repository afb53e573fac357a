package com.quanora.devicecomm.entity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.LoggerDescription;
import com.quanora.devicecomm.device.NetXfaceConfig;

import java.io.IOException;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: the
 * common part of the facades of a logger's settings, each kept in one section of the description.
 * <p>
 * find() answers from the logger's cache or, under the default policy, reads the logger (the
 * description file); save() writes the setting to the logger and caches it. Both hand out copies,
 * so a caller's changes reach the logger only through save().
 *
 * @param <T> the configuration class
 */
abstract class ConfigFacade<T> {
	private final DeviceContext ctx;
	private final DeviceEntityManager.Entities key;
	private final String[] path;
	private DeviceEntityManager.CachePolicy cachePolicy = DeviceEntityManager.CachePolicy.CACHE_FIRST;

	ConfigFacade(DeviceContext ctx, DeviceEntityManager.Entities key, String... path) {
		this.ctx = ctx;
		this.key = key;
		this.path = path;
	}

	public void setCachePolicy(DeviceEntityManager.CachePolicy cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	/**
	 * The logger's setting, or null when the logger has none (or, under CACHE_ONLY, when none is
	 * cached).
	 */
	@SuppressWarnings("unchecked")
	public T find() throws IOException {
		T cached = (T) ctx.getEntityManager().getEntity(key);
		if (cached != null) {
			return fromJson(toJson(cached, null));
		}
		if (cachePolicy == DeviceEntityManager.CachePolicy.CACHE_ONLY) {
			return null;
		}
		JsonNode section = LoggerDescription.section(ctx.getLogger().read(), path);
		if (section == null) {
			return null;
		}
		ctx.getEntityManager().putEntity(key, fromJson(section));
		return fromJson(section);
	}

	/**
	 * Writes the setting to the logger (its description file) and caches what the logger now
	 * holds.
	 */
	public void save(T config) throws IOException {
		JsonNode stored = LoggerDescription.section(ctx.getLogger().read(), path);
		ObjectNode section = toJson(config, stored);
		ctx.getLogger().writeSection(path, section);
		ctx.getEntityManager().putEntity(key, fromJson(section));
	}

	/** The setting as the logger holds it in its section. */
	abstract T fromJson(JsonNode section);

	/**
	 * The section holding a setting; stored is the section the logger holds now (or null), whose
	 * other fields are kept.
	 */
	abstract ObjectNode toJson(T config, JsonNode stored);

	/** A copy of the stored section, or a new one. */
	static ObjectNode base(JsonNode stored) {
		return stored != null && stored.isObject() ? ((ObjectNode) stored).deepCopy() : LoggerDescription.newSection();
	}

	/** Reads the IP settings of an interface section. */
	static void readNet(NetXfaceConfig config, JsonNode section) {
		String source = LoggerDescription.text(section, "addressSource");
		config.setAddressSource(source == null ? NetXfaceConfig.AddressSource.DHCP : NetXfaceConfig.AddressSource.valueOf(source));
		config.setSecondaryDnsSupported(section.path("secondaryDnsSupported").asBoolean(false));
		config.setIpAddress(LoggerDescription.ipv4(LoggerDescription.text(section, "ipAddress")));
		int[] netmask = LoggerDescription.ipv4(LoggerDescription.text(section, "netmask"));
		if (netmask != null) {
			config.setNetmask(netmask);
		}
		config.setGatewayAddress(LoggerDescription.ipv4(LoggerDescription.text(section, "gateway")));
		config.setPrimaryDnsAddress(LoggerDescription.ipv4(LoggerDescription.text(section, "primaryDns")));
		config.setSecondaryDnsAddress(LoggerDescription.ipv4(LoggerDescription.text(section, "secondaryDns")));
	}

	/** Writes the IP settings of an interface into its section. */
	static void writeNet(NetXfaceConfig config, ObjectNode section) {
		section.put("addressSource", config.getAddressSource() == null ? null : config.getAddressSource().name());
		section.put("ipAddress", LoggerDescription.ipv4Text(config.getIpAddress()));
		section.put("netmask", LoggerDescription.ipv4Text(config.getNetmask()));
		section.put("gateway", LoggerDescription.ipv4Text(config.getGatewayAddress()));
		section.put("primaryDns", LoggerDescription.ipv4Text(config.getPrimaryDnsAddress()));
		section.put("secondaryDns", LoggerDescription.ipv4Text(config.getSecondaryDnsAddress()));
		section.put("secondaryDnsSupported", config.isSecondaryDnsSupported());
	}
}
