/*
 * Maps a comm_plans row that describes a plan: its identifiers (number, type, var, carrier), the
 * allowance per tracking period, the tracking length, the duration and the minimum connection and
 * logging intervals. Every field has only a getter, so plan values are read as they are stored in
 * the table.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A communications plan a device runs under: data allowance, tracking period (1 = monthly,
 * 12 = yearly), duration (-1 = no expiry) and the minimum connection and logging intervals in
 * seconds.
 */
@Entity
@Table(name = "comm_plans")
public class CommPlans implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String planNum;

	private String planType;

	private String var;

	private String carrier;

	/** Kilobytes per tracking period. */
	private Long bytesAllowed;

	private Integer showTracking;

	private Integer trackingLen;

	private Integer duration;

	/** Seconds. */
	private Integer minConnInt;

	/** Seconds. */
	private Integer minLogInt;

	private Integer supportsFirmwareUpgrade;

	public CommPlans() {
	}

	public Integer getId() {
		return id;
	}

	public String getPlanNum() {
		return planNum;
	}

	public String getPlanType() {
		return planType;
	}

	public String getVar() {
		return var;
	}

	public String getCarrier() {
		return carrier;
	}

	public Long getBytesAllowed() {
		return bytesAllowed;
	}

	public Integer getShowTracking() {
		return showTracking;
	}

	public Integer getTrackingLen() {
		return trackingLen;
	}

	/**
	 * Test for the -1 no-expiry value before using this as a count. Treated as a number of
	 * periods, -1 would shorten the plan instead of removing its end.
	 */
	public Integer getDuration() {
		return duration;
	}

	/**
	 * This is in seconds, unlike the milliseconds of DeploymentIntervals.amount. A 300-second
	 * minimum equals an interval amount of 300000.
	 */
	public Integer getMinConnInt() {
		return minConnInt;
	}

	/**
	 * This is in seconds too, so multiply by 1000 before comparing it with a logging interval held
	 * in milliseconds.
	 */
	public Integer getMinLogInt() {
		return minLogInt;
	}

	public Integer getSupportsFirmwareUpgrade() {
		return supportsFirmwareUpgrade;
	}
}
