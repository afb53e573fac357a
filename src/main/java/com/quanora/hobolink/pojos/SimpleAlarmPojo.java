package com.quanora.hobolink.pojos;

import java.io.Serializable;

/**
 * Primarily used to serve as a container for a single simple "network" alarm
 * entry as returned by the backend. This POJO can be used to generate user
 * interface objects.
 * 
 */
public class SimpleAlarmPojo implements Serializable {

	/**
	 * Serial version id for this class.
	 */
	private static final long serialVersionUID = 1l;

	// The ID of the alarm
	private Integer id;

	private String conditionType;

	/**
	 * The image icon for the alarm status.
	 */
	private String statusImage;

	/**
	 * The visible text describing the trip state of the alarm.
	 */
	private String statusText;
	
	/**
	 * The tooltip text that describes the trip state of the alarm.
	 */
	private String statusTooltip;

	/**
	 * The measurement type of the sensor this alarm uses.
	 */
	private String measurementType;

	/**
	 * The state of the alarm. Active or inactive.
	 */
	private boolean isActive;

	/**
	 * The trip state of the alarm. Tripped or not tripped.
	 */
	private boolean isTripped;

	/**
	 * The report status for the alarm, i.e., has the state of the alarm been
	 * written to the device.
	 */
	private boolean writtenToDevice;

	/**
	 * Indicates if the current alarm is going to be deleted or not.
	 */
	private boolean toBeDeleted;

	// Used for the sort order link and h:outputText
	private Integer sortOrder;

	// Url to open up the edit modal
	private String editUrl;

	// tooltip for edit link
	private String editTooltip;

	// label of the parent sensor
	private String sensorLabel;

	// Text to display in the brief summary
	private String briefSummary;

	// Optional notes for this alarm
	private String notes;

	// The serial number of the parent sensor
	private String sensorSerialNumber;

	// Used to determine which filter this alarm fits in
	private String type;

	// this flag will force a system trip event
	private boolean clearTrippedSystem;



	/**
	 * Retrieves the alarm ID.
	 */
	public Integer getId() {
		// Null until set, so callers unboxing it must check first.
		return id;
	}

	/**
	 * Sets the alarm ID.
	 */
	public void setId(Integer theId) {
		this.id = theId;
	}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String theConditionType) {
		this.conditionType = theConditionType;
	}

	public String getStatusImage() {
		return statusImage;
	}

	public void setStatusImage(String theStatusImage) {
		this.statusImage = theStatusImage;
	}

	public String getMeasurementType() {
		return measurementType;
	}

	public void setMeasurementType(String theMeasurementType) {
		this.measurementType = theMeasurementType;
	}

	/**
	 * Bean introspection names this property "isActive" because of the get prefix. Renaming the
	 * getter changes the name any view expression must use.
	 */
	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean theIsActive) {
		this.isActive = theIsActive;
	}

	/**
	 * Like getIsActive, this exposes the bean property "isTripped". Renaming the getter changes
	 * that property name.
	 */
	public boolean getIsTripped() {
		return isTripped;
	}

	public void setIsTripped(boolean theIsTripped) {
		this.isTripped = theIsTripped;
	}

	public boolean getWrittenToDevice() {
		return writtenToDevice;
	}

	public void setWrittenToDevice(boolean theWrittenToDevice) {
		this.writtenToDevice = theWrittenToDevice;
	}

	/**
	 * Setting this only marks the alarm. Nothing in this class removes it.
	 */
	public boolean getToBeDeleted() {
		return toBeDeleted;
	}

	public void setToBeDeleted(boolean theToBeDeleted) {
		this.toBeDeleted = theToBeDeleted;
	}

	public String getStatusTooltip() {
		return statusTooltip;
	}

	public void setStatusTooltip(String statusTooltip) {
		this.statusTooltip = statusTooltip;
	}

	/**
	 * Returns null if never set. Unboxing it to int for ordering then throws NullPointerException.
	 */
	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getEditUrl() {
		return editUrl;
	}

	public void setEditUrl(String editUrl) {
		this.editUrl = editUrl;
	}

	public String getEditTooltip() {
		return editTooltip;
	}

	public void setEditTooltip(String editTooltip) {
		this.editTooltip = editTooltip;
	}

	public String getSensorLabel() {
		return sensorLabel;
	}

	public void setSensorLabel(String sensorLabel) {
		this.sensorLabel = sensorLabel;
	}

	public String getBriefSummary() {
		return briefSummary;
	}

	public void setBriefSummary(String briefSummary) {
		this.briefSummary = briefSummary;
	}

	/**
	 * Retrieves the visible text describing the trip state of the alarm.
	 */
	public String getStatusText() {
		// statusText, statusTooltip and statusImage are set separately. Changing one does not keep
		// the others in step with isTripped.
		return statusText;
	}

	/**
	 * Sets the visible text describing the trip state of the alarm.
	 */
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSensorSerialNumber() {
		return sensorSerialNumber;
	}

	public void setSensorSerialNumber(String sensorSerialNumber) {
		this.sensorSerialNumber = sensorSerialNumber;
	}

	/**
	 * Any string, including null, is stored without checks.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * A plain flag. Nothing in this class triggers an event when it is set.
	 */
	public boolean isClearTrippedSystem() {
		return clearTrippedSystem;
	}

	public void setClearTrippedSystem(boolean clearTrippedSystem) {
		this.clearTrippedSystem = clearTrippedSystem;
	}
}
