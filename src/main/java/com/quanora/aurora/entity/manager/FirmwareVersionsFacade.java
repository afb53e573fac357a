package com.quanora.aurora.entity.manager;

import java.util.Comparator;
import java.util.List;

import com.quanora.aurora.entity.FirmwareVersions;

/**
 * Reads the firmware versions released for a product and its modules.
 */
public class FirmwareVersionsFacade extends AbstractFacade<FirmwareVersions> {

	/** Ascending version number ("1.10" after "1.9"); the beans compare them as numbers. */
	private static final Comparator<FirmwareVersions> VERSION_ORDER = (a, b) -> Double.compare(
			number(a.getFirmwareVersion()), number(b.getFirmwareVersion()));

	public FirmwareVersionsFacade() {
		super(FirmwareVersions.class);
	}

	/**
	 * @param productId the device's product id
	 * @param moduleId the communication module's id
	 * @return the versions for that product and module, oldest version first
	 */
	public List<FirmwareVersions> findAllByProductModule(Integer productId, Integer moduleId) {
		List<FirmwareVersions> versions = list(f -> is(f, "productId.id", productId) && is(f, "moduleId", moduleId),
				null, 0, "select f from FirmwareVersions f where f.productId.id = ?1 and f.moduleId = ?2",
				productId, moduleId);
		versions.sort(VERSION_ORDER);
		return versions;
	}

	/**
	 * @param productId the device's product id
	 * @return the versions for that product (every module), oldest version first
	 */
	public List<FirmwareVersions> findAllByProduct(Integer productId) {
		List<FirmwareVersions> versions = list(f -> is(f, "productId.id", productId), null, 0,
				"select f from FirmwareVersions f where f.productId.id = ?1", productId);
		versions.sort(VERSION_ORDER);
		return versions;
	}

	private static double number(String version) {
		try {
			return Double.parseDouble(version.replace("v", ""));
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}
}
