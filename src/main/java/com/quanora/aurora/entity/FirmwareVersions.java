package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A firmware release for a product, optionally for one module (by module id) and hardware version.
 */
@Entity
@Table(name = "firmware_versions")
public class FirmwareVersions implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "productId")
	private Products productId;

	/** Id of the Modules row this firmware is for. */
	private Integer moduleId;

	private String hardwareVersion;

	/** A number, e.g. "1.043". */
	private String firmwareVersion;

	private String pathToFirmwareFile;

	private Boolean latestVersion;

	private Boolean requiresDoubleUpgrade;

	public FirmwareVersions() {
	}

	public Integer getId() {
		return id;
	}

	public Integer getModuleId() {
		return moduleId;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getPathToFirmwareFile() {
		return pathToFirmwareFile;
	}

	public boolean isLatestVersion() {
		return Boolean.TRUE.equals(latestVersion);
	}

	public boolean isRequiresDoubleUpgrade() {
		return Boolean.TRUE.equals(requiresDoubleUpgrade);
	}
}
