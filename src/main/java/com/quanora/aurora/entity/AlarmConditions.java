/*
 * Maps an alarm_conditions row: which sensor of which alarm is tested, the condition kind, the
 * comparison modifier and the low and high limits. The sensor, kind, modifier and both limits have
 * setters, so a condition can be re-pointed and re-limited in place. The alarm link can only be
 * read. A condition is disabled with setIsActive, and setUpdatedAt and setUpdatedBy record the
 * change.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One condition of an alarm on a device sensor: the reading above the high limit, below the low
 * limit, or outside both (the modifier), in SI units.
 */
@Entity
@Table(name = "alarm_conditions")
public class AlarmConditions implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * There is a getter but no setter, so the parent alarm is whatever JPA loaded.
	 */
	@ManyToOne
	@JoinColumn(name = "alarmId")
	private Alarms alarmId;

	@ManyToOne
	@JoinColumn(name = "deviceSensorId")
	private DeviceSensors deviceSensorId;

	@ManyToOne
	@JoinColumn(name = "conditionTypeId")
	private AlarmConditionTypes conditionTypeId;

	/**
	 * The modifier's getModifier decides which limits the condition uses. Both limits are boxed
	 * Doubles, so an unused limit can stay null.
	 */
	@ManyToOne
	@JoinColumn(name = "conditionValueModifierId")
	private ConditionValueModifiers conditionValueModifierId;

	private Double lowLimit;

	private Double highLimit;

	/**
	 * This is a primitive boolean, unlike the Boolean flags of the interval entities, so it never
	 * holds null.
	 */
	private boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	public AlarmConditions() {
	}

	public Integer getId() {
		return id;
	}

	public Alarms getAlarmId() {
		return alarmId;
	}

	public DeviceSensors getDeviceSensorId() {
		return deviceSensorId;
	}

	public void setDeviceSensorId(DeviceSensors deviceSensorId) {
		this.deviceSensorId = deviceSensorId;
	}

	public AlarmConditionTypes getConditionTypeId() {
		return conditionTypeId;
	}

	public void setConditionTypeId(AlarmConditionTypes conditionTypeId) {
		this.conditionTypeId = conditionTypeId;
	}

	public ConditionValueModifiers getConditionValueModifierId() {
		return conditionValueModifierId;
	}

	public void setConditionValueModifierId(ConditionValueModifiers conditionValueModifierId) {
		this.conditionValueModifierId = conditionValueModifierId;
	}

	public Double getLowLimit() {
		return lowLimit;
	}

	public void setLowLimit(Double lowLimit) {
		this.lowLimit = lowLimit;
	}

	public Double getHighLimit() {
		return highLimit;
	}

	public void setHighLimit(Double highLimit) {
		this.highLimit = highLimit;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}
}
