/*
 * Maps a device_modules row: one module in a device slot. It holds the module's identity and
 * versions, signal strength, which statistics to log, excitation settings, a firmware-upgrade
 * request, and the sensors, relays, motes and intervals under it. Two Short flags are read as
 * booleans by comparing with 1, so any other value, null included, reads as false. The
 * getActive... methods build new filtered lists through ActiveRows. Only the intervals collection
 * cascades PERSIST and MERGE. Unlike the other entities here, the id has a setter and updatedBy
 * links to Users.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A module installed in a device (communications, sensor, relay, LCD, ...), with its sensors,
 * relays, motes and intervals.
 */
@Entity
@Table(name = "device_modules")
public class DeviceModules implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * The class has no accessor for it, so the module's device comes only from the JPA mapping.
	 */
	@ManyToOne
	@JoinColumn(name = "deviceId")
	private Devices deviceId;

	@ManyToOne
	@JoinColumn(name = "moduleId")
	private Modules moduleId;

	private Integer uid;

	private String serialNumber;

	/** 0 is the base module. */
	private Integer slotNumber;

	private String hardwareVersion;

	private String firmwareVersion;

	/** -1 when unavailable. */
	private Integer signalStrength;

	/** 1 when the statistic is logged. */
	private Integer statMin;

	private Integer statMax;

	private Integer statAvg;

	private Integer statStdDev;

	private Short useExcitation;

	private Integer excitationMillis;

	private Short notifyDeviceOfChange;

	private Short userWantsToUpgrade;

	/** Id of the firmware version to upgrade to. */
	private Integer changeFwTo;

	private Boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updateDate;

	/**
	 * Unlike the Integer updatedBy of the other entities, this is a link to Users, so setUpdatedBy
	 * needs a Users object.
	 */
	@ManyToOne
	@JoinColumn(name = "updatedBy")
	private Users updatedBy;

	/**
	 * This is an inverse side with no cascade. Adding a sensor here persists nothing, and the
	 * sensor's own deviceModuleId decides which module it belongs to.
	 */
	@OneToMany(mappedBy = "deviceModuleId")
	private List<DeviceSensors> deviceSensorsCollection;

	@OneToMany(mappedBy = "deviceModuleId")
	private List<DeviceRelays> deviceRelaysCollection;

	@OneToMany(mappedBy = "deviceModuleId")
	private List<Motes> motesCollection;

	/**
	 * This is the only cascading collection on the module. New DeviceModuleIntervals in this list
	 * are persisted or merged with it, as long as each has had setDeviceModuleId called.
	 */
	@OneToMany(mappedBy = "deviceModuleId", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private List<DeviceModuleIntervals> deviceModuleIntervalsCollection;

	public DeviceModules() {
	}

	public Integer getId() {
		return id;
	}

	/**
	 * The id is database-generated. Setting it by hand makes merge treat this object as the row
	 * with that id.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public Modules getModuleId() {
		return moduleId;
	}

	public void setModuleId(Modules moduleId) {
		this.moduleId = moduleId;
	}

	public Integer getUid() {
		return uid;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public Integer getSlotNumber() {
		return slotNumber;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * Test for -1, which means unavailable, before showing or averaging the strength.
	 */
	public Integer getSignalStrength() {
		return signalStrength;
	}

	/**
	 * This is boxed, so check for null before comparing it with 1. The same holds for statMax,
	 * statAvg and statStdDev.
	 */
	public Integer getStatMin() {
		return statMin;
	}

	public void setStatMin(Integer statMin) {
		this.statMin = statMin;
	}

	public Integer getStatMax() {
		return statMax;
	}

	public void setStatMax(Integer statMax) {
		this.statMax = statMax;
	}

	public Integer getStatAvg() {
		return statAvg;
	}

	public void setStatAvg(Integer statAvg) {
		this.statAvg = statAvg;
	}

	public Integer getStatStdDev() {
		return statStdDev;
	}

	public void setStatStdDev(Integer statStdDev) {
		this.statStdDev = statStdDev;
	}

	public Short getUseExcitation() {
		return useExcitation;
	}

	public void setUseExcitation(Short useExcitation) {
		this.useExcitation = useExcitation;
	}

	public Integer getExcitationMillis() {
		return excitationMillis;
	}

	public void setExcitationMillis(Integer excitationMillis) {
		this.excitationMillis = excitationMillis;
	}

	/**
	 * Only the value 1 is true. The null check comes first because comparing a null Short with 1
	 * would unbox and throw.
	 */
	public boolean isNotifyDeviceOfChange() {
		return notifyDeviceOfChange != null && notifyDeviceOfChange == 1;
	}

	public void setNotifyDeviceOfChange(Short notifyDeviceOfChange) {
		this.notifyDeviceOfChange = notifyDeviceOfChange;
	}

	public Short getUserWantsToUpgrade() {
		return userWantsToUpgrade;
	}

	/**
	 * Stores the flag as 1 or 0.
	 */
	public void setUserWantsToUpgrade(boolean userWantsToUpgrade) {
		// The cast is needed because the ternary yields an int. True stores 1 and false stores 0,
		// which isSetToUpgrade reads back.
		this.userWantsToUpgrade = (short) (userWantsToUpgrade ? 1 : 0);
	}

	/**
	 * True when the user asked to upgrade this module's firmware.
	 */
	public boolean isSetToUpgrade() {
		// A column that was never set gives false, and so does any value other than 1.
		return userWantsToUpgrade != null && userWantsToUpgrade == 1;
	}

	public void setChangeFwTo(Integer changeFwTo) {
		this.changeFwTo = changeFwTo;
	}

	/**
	 * Boolean.TRUE.equals maps a null column to false, which is what keeps null rows out of the
	 * interval and module filters.
	 */
	public boolean getIsActive() {
		return Boolean.TRUE.equals(isActive);
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdatedBy(Users updatedBy) {
		this.updatedBy = updatedBy;
	}

	/**
	 * This replaces the in-memory list only. getActiveDeviceSensorsCollection then filters the new
	 * list.
	 */
	public void setDeviceSensorsCollection(List<DeviceSensors> deviceSensorsCollection) {
		this.deviceSensorsCollection = deviceSensorsCollection;
	}

	/**
	 * The active sensors of the module's sensor collection, as a new list.
	 */
	public List<DeviceSensors> getActiveDeviceSensorsCollection() {
		// A null collection, for example after setDeviceSensorsCollection(null), gives an empty
		// list instead of throwing.
		return ActiveRows.of(deviceSensorsCollection, DeviceSensors::getIsActive);
	}

	/**
	 * The active relays of the module's relay collection, as a new list.
	 */
	public List<DeviceRelays> getActiveDeviceRelaysCollection() {
		// The relay list has no setter here, so this filters whatever JPA loaded.
		return ActiveRows.of(deviceRelaysCollection, DeviceRelays::getIsActive);
	}

	public List<Motes> getMotesCollection() {
		return motesCollection;
	}

	public List<DeviceModuleIntervals> getDeviceModuleIntervalsCollection() {
		return deviceModuleIntervalsCollection;
	}

	/**
	 * This replaces the list reference, and the cascade applies to its contents at the next
	 * persist or merge.
	 */
	public void setDeviceModuleIntervalsCollection(List<DeviceModuleIntervals> deviceModuleIntervalsCollection) {
		this.deviceModuleIntervalsCollection = deviceModuleIntervalsCollection;
	}

	/**
	 * The active rows of {@link #getDeviceModuleIntervalsCollection()}, as a new list.
	 */
	public List<DeviceModuleIntervals> getActiveDeviceModuleIntervalsCollection() {
		// This uses DeviceModuleIntervals.getIsActive, so intervals with a null flag are left out.
		return ActiveRows.of(deviceModuleIntervalsCollection, DeviceModuleIntervals::getIsActive);
	}
}
