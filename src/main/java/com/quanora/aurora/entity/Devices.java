/*
 * Maps a devices row for a logger: identity strings, plan and contract values, state codes,
 * cellular identifiers, and the inverse sides of its modules, sensors, deployments and plan
 * notifications. Several Short columns act as 0/1 flags; some are written through boolean setters
 * that store 1 or 0, and they read back as booleans that accept only 1. Boolean columns read null
 * as false. The derived lookups first filter modules or sensors to the active ones and then scan
 * them in collection order, so their results depend on that order and on each row's isActive.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.quanora.aurora.entity.OnsetEntityEnums.VarSimStatus;

/**
 * A logger (device): its identity, plan, state flags and its modules and sensors.
 */
@Entity
@Table(name = "devices")
public class Devices implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String serialNumber;

	private String deviceKey;

	private String firmwareVersion;

	private String hardwareVersion;

	@ManyToOne
	@JoinColumn(name = "productId")
	private Products productId;

	@ManyToOne
	@JoinColumn(name = "statusTypeId")
	private StatusTypes statusTypeId;

	@ManyToOne
	@JoinColumn(name = "commPlanId")
	private CommPlans commPlanId;

	/** Contract start and end, epoch milliseconds. */
	private Long startOfContract;

	/**
	 * Uses the same epoch-millisecond unit as the start, so the contract length is endOfContract
	 * minus startOfContract; example: a difference of 86400000 is one day.
	 */
	private Long endOfContract;

	private Short renewalPaid;

	private Long bytesTransferred;

	private Integer wrapCount;

	/** Percent used, or -2 (wrapping) / -3 (not wrapping). */
	private Integer currentMemory;

	private Integer batteryPercentage;

	/** 0 = open. */
	private Short currentRelayState;

	/** See {@link OnsetEntityEnums.GetConfigTypes}. */
	private Short getAllConfigs;

	private String iccid;

	private String imsi;

	private String imei;

	private String cellPhoneNumber;

	/**
	 * Stored by constant name, so existing rows hold the names and a renamed VarSimStatus constant
	 * would no longer match them.
	 */
	@Enumerated(EnumType.STRING)
	private VarSimStatus varSimStatus;

	private Boolean isInternal;

	private Boolean needsRelaunch;

	private Short readoutOnPowerReset;

	private Short notifyDeviceOfChange;

	private Short userWantsToUpgrade;

	/** Id of the firmware version to upgrade to. */
	private Integer changeFwTo;

	private Boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	/**
	 * Inverse side: DeviceModules.deviceId owns the foreign key, and persist and merge cascade to
	 * the listed modules. Setting this list does not by itself reassign any module.
	 */
	@OneToMany(mappedBy = "deviceId", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private List<DeviceModules> deviceModulesCollection;

	/**
	 * Inverse side without cascade, unlike the module list, so new device sensors must be
	 * persisted on their own.
	 */
	@OneToMany(mappedBy = "deviceId")
	private List<DeviceSensors> deviceSensorsCollection;

	@OneToMany(mappedBy = "deviceId")
	private List<Deployments> deploymentsCollection;

	@OneToMany(mappedBy = "deviceId")
	private List<CommPlanNotifications> commPlanNotificationsCollection;

	public Devices() {
	}

	public Integer getId() {
		return id;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public Products getProductId() {
		return productId;
	}

	public StatusTypes getStatusTypeId() {
		return statusTypeId;
	}

	public void setStatusTypeId(StatusTypes statusTypeId) {
		this.statusTypeId = statusTypeId;
	}

	public CommPlans getCommPlanId() {
		return commPlanId;
	}

	public void setCommPlanId(CommPlans commPlanId) {
		this.commPlanId = commPlanId;
	}

	public Long getStartOfContract() {
		return startOfContract;
	}

	public void setStartOfContract(Long startOfContract) {
		this.startOfContract = startOfContract;
	}

	public Long getEndOfContract() {
		return endOfContract;
	}

	public void setEndOfContract(Long endOfContract) {
		this.endOfContract = endOfContract;
	}

	public Short getRenewalPaid() {
		return renewalPaid;
	}

	public Long getBytesTransferred() {
		return bytesTransferred;
	}

	public void setBytesTransferred(Long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}

	public void setBytesTransferred(BigInteger bytesTransferred) {
		// Null stays null; BigInteger.longValue keeps only the low 64 bits, so a value above
		// Long.MAX_VALUE wraps to a negative number.
		this.bytesTransferred = bytesTransferred == null ? null : bytesTransferred.longValue();
	}

	public Integer getWrapCount() {
		return wrapCount;
	}

	public void setWrapCount(Integer wrapCount) {
		this.wrapCount = wrapCount;
	}

	public Integer getCurrentMemory() {
		return currentMemory;
	}

	public Integer getBatteryPercentage() {
		return batteryPercentage;
	}

	public Short getCurrentRelayState() {
		return currentRelayState;
	}

	public Short getGetAllConfigs() {
		return getAllConfigs;
	}

	/**
	 * Takes the raw code described on the field; any Short is accepted as given.
	 */
	public void setGetAllConfigs(Short getAllConfigs) {
		this.getAllConfigs = getAllConfigs;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getImsi() {
		return imsi;
	}

	public String getImei() {
		return imei;
	}

	public String getCellPhoneNumber() {
		return cellPhoneNumber;
	}

	public void setCellPhoneNumber(String cellPhoneNumber) {
		this.cellPhoneNumber = cellPhoneNumber;
	}

	public VarSimStatus getVarSimStatus() {
		return varSimStatus;
	}

	public boolean isInternal() {
		// Null reads as false, as it does for needsRelaunch.
		return Boolean.TRUE.equals(isInternal);
	}

	public void setIsInternal(boolean isInternal) {
		this.isInternal = isInternal;
	}

	public boolean isNeedsRelaunch() {
		return Boolean.TRUE.equals(needsRelaunch);
	}

	public void setNeedsRelaunch(boolean needsRelaunch) {
		this.needsRelaunch = needsRelaunch;
	}

	public Short getReadoutOnPowerReset() {
		return readoutOnPowerReset;
	}

	/**
	 * Stores the flag as 1 or 0.
	 */
	public void setReadoutOnPowerReset(boolean readoutOnPowerReset) {
		// With no Short setter, this class only ever writes this column as 1 or 0.
		this.readoutOnPowerReset = (short) (readoutOnPowerReset ? 1 : 0);
	}

	public boolean isNotifyDeviceOfChange() {
		// Only exactly 1 is true; null or any other code reads as false.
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
		// Writes 1 or 0, while getUserWantsToUpgrade returns the raw Short, which may still be
		// null before the first write.
		this.userWantsToUpgrade = (short) (userWantsToUpgrade ? 1 : 0);
	}

	public void setChangeFwTo(Integer changeFwTo) {
		this.changeFwTo = changeFwTo;
	}

	public void setIsActive(boolean isActive) {
		// The argument is autoboxed, so this setter never writes null.
		this.isActive = isActive;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}

	public List<DeviceModules> getDeviceModulesCollection() {
		return deviceModulesCollection;
	}

	public void setDeviceModulesCollection(List<DeviceModules> deviceModulesCollection) {
		this.deviceModulesCollection = deviceModulesCollection;
	}

	/**
	 * The active modules of {@link #getDeviceModulesCollection()}, as a new list.
	 */
	public List<DeviceModules> getActiveDeviceModulesCollection() {
		// DeviceModules::getIsActive decides which rows are kept.
		return ActiveRows.of(deviceModulesCollection, DeviceModules::getIsActive);
	}

	/**
	 * The first active module whose module type is "communications" (matched ignoring case), or null.
	 */
	public DeviceModules getCommDeviceModule() {
		// The active list is rebuilt on every call, and the first match in collection order wins.
		for (DeviceModules deviceModule : getActiveDeviceModulesCollection()) {
			Modules module = deviceModule.getModuleId();
			// Each link is null-checked because a module or its type may be unset; a null type
			// name simply fails equalsIgnoreCase. Example: a type named "Communications" matches,
			// and "comm" does not.
			if (module != null && module.getModuleTypes() != null
					&& "communications".equalsIgnoreCase(module.getModuleTypes().getModuleType())) {
				return deviceModule;
			}
		}
		// Reached when no active module has that type, including when no module is active.
		return null;
	}

	public List<DeviceSensors> getDeviceSensorsCollection() {
		return deviceSensorsCollection;
	}

	public void setDeviceSensorsCollection(List<DeviceSensors> deviceSensorsCollection) {
		this.deviceSensorsCollection = deviceSensorsCollection;
	}

	/**
	 * The active sensors of {@link #getDeviceSensorsCollection()}, as a new list.
	 */
	public List<DeviceSensors> getActiveDeviceSensorsCollection() {
		return ActiveRows.of(deviceSensorsCollection, DeviceSensors::getIsActive);
	}

	/**
	 * The sensors of the active device sensors whose product is "battery", as a new list.
	 */
	public List<Sensors> getActiveBatterySensors() {
		// Not deduplicated: two active device sensors pointing at the same Sensors add it twice.
		List<Sensors> batteries = new ArrayList<Sensors>();
		for (DeviceSensors deviceSensor : getActiveDeviceSensorsCollection()) {
			Sensors sensor = deviceSensor.getSensorId();
			// Only device sensors whose sensor and product are both set can match; example:
			// product "Battery" is kept, and a null product is skipped.
			if (sensor != null && sensor.getProductId() != null
					&& "battery".equalsIgnoreCase(sensor.getProductId().getProduct())) {
				batteries.add(sensor);
			}
		}
		return batteries;
	}

	public List<Deployments> getDeploymentsCollection() {
		return deploymentsCollection;
	}

	public List<CommPlanNotifications> getCommPlanNotificationsCollection() {
		return commPlanNotificationsCollection;
	}
}
