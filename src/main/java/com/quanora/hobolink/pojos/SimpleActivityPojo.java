package com.quanora.hobolink.pojos;

import com.quanora.aurora.entity.Events;

import java.io.Serializable;

/**
 * Primarily used to serve as a container for a single simple "network" activity
 * entry as returned by the backend. This POJO can be used to generate user
 * interface objects.
 * 
 */
public class SimpleActivityPojo implements Serializable {

	/**
	 * Serial verison id for this class.
	 */
	private static final long serialVersionUID = 1l;

	/**
	 * Text of the activity log entry.
	 */
	private String activityText;

	/**
	 * Both dates are held as already formatted text. This class neither parses nor relates them,
	 * so they cannot be compared as times.
	 */
	private String shortDate;
	private String abbrDate;

	/**
	 * The event that this activity log entry describes.
	 */
	private Events event;

	public String getActivityText() {
		return activityText;
	}

	public void setActivityText(String activityText) {
		this.activityText = activityText;
	}

	/**
	 * Returns the very instance that was set, or null if none was.
	 */
	public Events getEvent() {
		return event;
	}

	public void setEvent(Events event) {
		this.event = event;
	}

	public String getShortDate() {
		return shortDate;
	}

	public void setShortDate(String shortDate) {
		this.shortDate = shortDate;
	}

	public String getAbbrDate() {
		return abbrDate;
	}

	public void setAbbrDate(String abbrDate) {
		this.abbrDate = abbrDate;
	}
}
