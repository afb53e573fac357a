package com.quanora.hobolink.pojos;

import java.io.Serializable;

/**
 * Holds one alarm log entry for display. alarmAt and abbrAlarmAt are separate preformatted
 * strings, and setting one does not update the other.
 */
public class SimpleAlarmLogPojo implements Serializable {

	/**
	 * Serial version id for this class.
	 */
	private static final long serialVersionUID = 1l;

	// The Message for the alarm log entry.
	private String reason;

	// The time the alarm occured and was applied to the log.
	private String alarmAt;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getAlarmAt() {
		return alarmAt;
	}

	public void setAlarmAt(String alarmAt) {
		this.alarmAt = alarmAt;
	}

	/**
	 * Null until set. Unboxing it to int before then throws NullPointerException.
	 */
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	private String abbrAlarmAt;

	public String getAbbrAlarmAt() {
		return abbrAlarmAt;
	}

	public void setAbbrAlarmAt(String abbrAlarmAt) {
		this.abbrAlarmAt = abbrAlarmAt;
	}

}
