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
 * One selectable value of a preference (for example "list" or "summary" of "DevicesView", or a
 * unit system whose text starts with "SI" or "US").
 */
@Entity
@Table(name = "preference_choices")
public class PreferenceChoices implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "preferenceId")
	private Preferences preferenceId;

	private String preferenceChoice;

	public PreferenceChoices() {
	}

	public Integer getId() {
		return id;
	}

	public Preferences getPreferenceId() {
		return preferenceId;
	}

	public String getPreferenceChoice() {
		return preferenceChoice;
	}
}
