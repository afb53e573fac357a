package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * How an alarm condition compares the reading with its limits: "above", "below" or
 * "outside range".
 */
@Entity
@Table(name = "condition_value_modifiers")
public class ConditionValueModifiers implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String conditionValueModifier;

	public ConditionValueModifiers() {
	}

	public Integer getId() {
		return id;
	}

	public String getConditionValueModifier() {
		return conditionValueModifier;
	}

	public void setConditionValueModifier(String conditionValueModifier) {
		this.conditionValueModifier = conditionValueModifier;
	}

	/**
	 * @return the constant of {@link OnsetEntityEnums.ConditionValueModifier} whose name, with
	 *         underscores read as spaces, matches {@code conditionValueModifier} ignoring case
	 *         ("outside range" gives OUTSIDE_RANGE); null when none does
	 */
	public OnsetEntityEnums.ConditionValueModifier getModifier() {
		for (OnsetEntityEnums.ConditionValueModifier modifier : OnsetEntityEnums.ConditionValueModifier.values()) {
			if (modifier.name().replace('_', ' ').equalsIgnoreCase(conditionValueModifier)) {
				return modifier;
			}
		}
		return null;
	}
}
