/*
 * Maps an event_types lookup row with a generated id and its eventType text. The class has getters
 * and no setters, so both values are read-only here and come from the database.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The kind of an activity, shown as its {@code eventType} text.
 */
@Entity
@Table(name = "event_types")
public class EventTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String eventType;

	public EventTypes() {
	}

	public Integer getId() {
		return id;
	}

	public String getEventType() {
		return eventType;
	}
}
