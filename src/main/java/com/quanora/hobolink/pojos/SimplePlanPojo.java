package com.quanora.hobolink.pojos;

import java.io.Serializable;

/**
 * One entry of the communication plan drop-down: the plan number it submits and the text it
 * shows.
 */
public class SimplePlanPojo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String planNum;

	private String description;

	public String getPlanNum() {
		return planNum;
	}

	public void setPlanNum(String planNum) {
		this.planNum = planNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
