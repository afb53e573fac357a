/*
 * Maps a user_preferences row that links a user to one chosen PreferenceChoices row, with an
 * active flag and audit fields. Users.getActiveUserPreferencesCollection filters these rows
 * through isActive, so clearing the flag hides a choice from that list without deleting the row.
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
 * A user's choice for one preference (for example the unit system, or the devices view "list" or
 * "summary").
 */
@Entity
@Table(name = "user_preferences")
public class UserPreferences implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * This is the owning side of Users.userPreferencesCollection (mappedBy userId): only this
	 * column stores the link, so a new row must have it set to appear in the user's list once that
	 * list is loaded.
	 */
	@ManyToOne
	@JoinColumn(name = "userId")
	private Users userId;

	@ManyToOne
	@JoinColumn(name = "preferenceChoiceId")
	private PreferenceChoices preferenceChoiceId;

	/**
	 * Unlike the Boolean flags in the other entities this is a primitive, so a new row starts
	 * inactive (false) until setIsActive(true) runs.
	 */
	private boolean isActive;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	private Integer createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private Integer updatedBy;

	public UserPreferences() {
	}

	public Integer getId() {
		return id;
	}

	public void setUserId(Users userId) {
		this.userId = userId;
	}

	public PreferenceChoices getPreferenceChoiceId() {
		return preferenceChoiceId;
	}

	public void setPreferenceChoiceId(PreferenceChoices preferenceChoiceId) {
		this.preferenceChoiceId = preferenceChoiceId;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatedBy(Integer createdBy) {
		this.createdBy = createdBy;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}
}
