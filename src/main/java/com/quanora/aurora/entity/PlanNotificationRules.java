package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * When a plan notification is due: {@code percentOfBytesLimit} above 0 is a share of the data
 * allowance, below 0 marks a rule on the plan's expiry.
 */
@Entity
@Table(name = "plan_notification_rules")
public class PlanNotificationRules implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private Integer percentOfBytesLimit;

	public PlanNotificationRules() {
	}

	public Integer getId() {
		return id;
	}

	public Integer getPercentOfBytesLimit() {
		return percentOfBytesLimit;
	}
}
