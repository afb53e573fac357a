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
 * A user of the platform: owns deployments and holds the user's preferences (unit system,
 * devices view, ...).
 */
@Entity
@Table(name = "users")
public class Users implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@OneToMany(mappedBy = "userId")
	private List<UserPreferences> userPreferencesCollection;

	public Users() {
	}

	public Integer getId() {
		return id;
	}

	/**
	 * @return a new list of the user's preferences whose active flag is set
	 */
	public List<UserPreferences> getActiveUserPreferencesCollection() {
		return ActiveRows.of(userPreferencesCollection, UserPreferences::isActive);
	}
}
