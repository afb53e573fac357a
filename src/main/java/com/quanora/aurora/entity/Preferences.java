/*
 * Maps a preferences row: one named preference kind with the list of its choice rows, which is
 * loaded through the choices' own join column.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A kind of user preference, named by {@code preference} (for example "DevicesView"), with its
 * selectable choices.
 */
@Entity
@Table(name = "preferences")
public class Preferences implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String preference;

	/**
	 * This is the inverse side of PreferenceChoices.preferenceId, because the link is stored in
	 * each choice's preferenceId column, so changing this list on its own writes nothing to the
	 * database.
	 */
	@OneToMany(mappedBy = "preferenceId")
	private List<PreferenceChoices> preferenceChoicesCollection;

	public Preferences() {
	}

	public Integer getId() {
		return id;
	}

	public String getPreference() {
		return preference;
	}

	public List<PreferenceChoices> getPreferenceChoicesCollection() {
		return preferenceChoicesCollection;
	}
}
