package com.quanora.hobolink.pojos;

import java.io.Serializable;

/**
 * Contains the data and metadata for a single row in an AlarmActionTable.
 * 
 */
@SuppressWarnings("serial")
public class SimpleAlarmActionPojo implements Serializable {
	/**
	 * ID of the action in the database.
	 */
	private int id;

	/**
	 * The ID of the action type. This is a String rather than an integer since
	 * threshold actions have two hyphen-delimited parts to their ID.
	 */
	private String actionTypeId;

	/**
	 * The style class of the left column.
	 */
	private String actionTypeIdStyleClass;

	/**
	 * The optional small text subtitle (e.g., "Red: 90" in the case of
	 * high-high actions) to show in the dropdown column of the action table.
	 */
	private String actionSubtitle;

	/**
	 * The action to be performed when an alarm is triggered.
	 */
	private String action;

	/**
	 * This may be the email address for email actions, a cell phone number for
	 * text messages, or the 1-based index (index 1 is relay 1) of the relay
	 * channel for relay switch.
	 */
	private String actionTarget;

	/**
	 * The style class for the target text.
	 * 
	 */
	private String actionTargetStyleClass;

	/**
	 * Boolean indicating the presence of an action subtitle.
	 */
	private boolean actionSubtitleRendered;

	/**
	 * Indicates whether the action target is shown on the UI.
	 */
	private boolean actionTargetRendered;

	/**
	 * The text on the UI (a label for the SelectOneChooser) which lets the user
	 * know what the alarm action is (e.g., "Email:" or "Text message:").
	 */
	private String alsoOnClearText;

	/**
	 * Boolean indicating whether the panel with the SelectOneChooser is
	 * rendered.
	 */
	private boolean selectionForAlsoOnClearRendered;

	/**
	 * Sends the corresponding alarm action on alarm clear as well.
	 */
	private boolean sendOnClear;
	
	/**
	 * The id of the relay.
	 */
	private Integer relayId;

	/**
	 * Returns instructions regarding what to put in the action target field
	 * for email and text message actions, or null for any other action.
	 */
	public String getActionText() {
		// action must be set before this is called, since a null action throws
		// NullPointerException here. Matching is exact and case-sensitive, so "email" or "Text
		// message" gets no hint.
		if (action.equals("Email"))
			return "(Use a comma , to separate multiple addresses)";
		else if (action.equals("Text Message"))
			return "(Please contact your mobile service provider to confirm your "
					+ "text message address, ex. 6175551234@myserviceprovider.com )";
		// Any other action string, including an empty one, yields null.
		return null;
	}

	public void setActionText(String actionText) {
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionTarget() {
		return actionTarget;
	}

	/**
	 * Stored as given, without checks. For email it may hold several comma-separated addresses,
	 * and for relay switch it holds the 1-based relay index as text.
	 */
	public void setActionTarget(String actionTarget) {
		this.actionTarget = actionTarget;
	}

	public boolean isSendOnClear() {
		return sendOnClear;
	}

	public void setSendOnClear(boolean sendOnClear) {
		this.sendOnClear = sendOnClear;
	}

	/**
	 * Defaults to 0 when never set, unlike relayId and panelId, which stay null.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Null until set. Unboxing it to int before then throws NullPointerException.
	 */
	public Integer getPanelId() {
		return panelId;
	}

	public void setPanelId(Integer panelId) {
		this.panelId = panelId;
	}

	public boolean isPanelRendered() {
		return panelRendered;
	}

	public void setPanelRendered(boolean panelRendered) {
		this.panelRendered = panelRendered;
	}

	/**
	 * The ID of the panel with the combo box for choosing whether the alarm
	 * action also happens on alarm clear (if applicable).
	 */
	private Integer panelId;

	/**
	 * Boolean indicating whether the panel with the SelectOneChooser is
	 * rendered.
	 */
	private boolean panelRendered;

	/**
	 * Kept as one string. Threshold IDs with two hyphen-delimited parts are not split here.
	 */
	public String getActionTypeId() {
		return actionTypeId;
	}

	public void setActionTypeId(String actionTypeId) {
		this.actionTypeId = actionTypeId;
	}

	public String getActionTypeIdStyleClass() {
		return actionTypeIdStyleClass;
	}

	public void setActionTypeIdStyleClass(String actionTypeIdStyleClass) {
		this.actionTypeIdStyleClass = actionTypeIdStyleClass;
	}

	public String getActionSubtitle() {
		return actionSubtitle;
	}

	public void setActionSubtitle(String actionSubtitle) {
		this.actionSubtitle = actionSubtitle;
	}

	public boolean isActionSubtitleRendered() {
		return actionSubtitleRendered;
	}

	public void setActionSubtitleRendered(boolean actionSubtitleRendered) {
		this.actionSubtitleRendered = actionSubtitleRendered;
	}

	public boolean isActionTargetRendered() {
		return actionTargetRendered;
	}

	public void setActionTargetRendered(boolean actionTargetRendered) {
		this.actionTargetRendered = actionTargetRendered;
	}

	/**
	 * alsoOnClear and sendOnClear are separate fields. Setting either leaves the other unchanged.
	 */
	public boolean isAlsoOnClear() {
		return alsoOnClear;
	}

	public void setAlsoOnClear(boolean alsoOnClear) {
		this.alsoOnClear = alsoOnClear;
	}

	/**
	 * Indicates whether this alarm action will send an alarm message when the
	 * alarm clears as well.
	 */
	private boolean alsoOnClear;

	/**
	 * Indicates whether the also-on-clear option is rendered.
	 */
	private boolean clearRendered;

	/**
	 * clearRendered, panelRendered and selectionForAlsoOnClearRendered are independent flags.
	 * Setting one never updates the others.
	 */
	public boolean isClearRendered() {
		return clearRendered;
	}

	public void setClearRendered(boolean clearRendered) {
		this.clearRendered = clearRendered;
	}

	public String getAlsoOnClearText() {
		return alsoOnClearText;
	}

	public void setAlsoOnClearText(String alsoOnClearText) {
		this.alsoOnClearText = alsoOnClearText;
	}

	public String getActionTargetStyleClass() {
		return actionTargetStyleClass;
	}

	public boolean isSelectionForAlsoOnClearRendered() {
		return selectionForAlsoOnClearRendered;
	}

	public void setSelectionForAlsoOnClearRendered(
			boolean selectionForAlsoOnClearRendered) {
		this.selectionForAlsoOnClearRendered = selectionForAlsoOnClearRendered;
	}

	public void setActionTargetStyleClass(String actionTargetStyleClass) {
		this.actionTargetStyleClass = actionTargetStyleClass;
	}
	
	/**
	 * Independent of actionTargetRendered. Showing relays does not hide or show the target text.
	 */
	public boolean isRelaysRendered() {
		return relaysRendered;
	}

	public void setRelaysRendered(boolean relaysRendered) {
		this.relaysRendered = relaysRendered;
	}

	/**
	 * Indicates whether relay switch action source is rendered.
	 */
	private boolean relaysRendered;

	/**
	 * Held apart from actionTarget. Setting one never updates the other, so both must be set if
	 * both are read.
	 */
	public Integer getRelayId() {
		return relayId;
	}

	public void setRelayId(Integer relayId) {
		this.relayId = relayId;
	}
}
