/*
 * Maps an alarm_logs row: one alarm event of a deployment, with its time and reason. The class has
 * only getters, so code using it only reads log rows.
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
 * A logged alarm event of a deployment: when it happened and why.
 */
@Entity
@Table(name = "alarm_logs")
public class AlarmLogs implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * This is the owning side of Deployments.alarmLogsCollection. The class has no accessor for
	 * it.
	 */
	@ManyToOne
	@JoinColumn(name = "deploymentId")
	private Deployments deploymentId;

	/**
	 * TIMESTAMP keeps both the date and the time of day of the event.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date alarmAt;

	private String alarmReason;

	public AlarmLogs() {
	}

	public Integer getId() {
		return id;
	}

	public Date getAlarmAt() {
		return alarmAt;
	}

	public String getAlarmReason() {
		return alarmReason;
	}
}
