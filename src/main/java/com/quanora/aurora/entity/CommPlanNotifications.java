/*
 * Maps a comm_plan_notifications row that joins a device to a plan notification rule and holds a
 * sent counter. The class has only getters, so it is used to read, through getNotificationSent,
 * whether a rule's notification went out for a device.
 */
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
 * A plan notification of a device under one rule; {@code notificationSent} above 0 means it was
 * sent.
 */
@Entity
@Table(name = "comm_plan_notifications")
public class CommPlanNotifications implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "deviceId")
	private Devices deviceId;

	@ManyToOne
	@JoinColumn(name = "planNotificationRuleId")
	private PlanNotificationRules planNotificationRuleId;

	/**
	 * This is a boxed Integer, so a null column reads as null. Check for null before comparing it
	 * with 0, because unboxing null throws.
	 */
	private Integer notificationSent;

	public CommPlanNotifications() {
	}

	public Integer getId() {
		return id;
	}

	public PlanNotificationRules getPlanNotificationRuleId() {
		return planNotificationRuleId;
	}

	public Integer getNotificationSent() {
		return notificationSent;
	}
}
