package com.quanora.hobolink.pojos;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Primarily used to serve as a container for a single simple Data File entry as
 * returned by the backend. This POJO can be used to generate user interface
 * objects.
 * 
 */
public class SimpleDataFilePojo implements Serializable {

	/**
	 * Serial version id for this class.
	 */
	private static final long serialVersionUID = 1l;

	/**
	 * The data file ID if available.
	 */
	private Integer id;
	
	/**
	 * The deployment id associated with this file.
	 */
	private Integer deploymentId;
	
	/**
	 * The 'date' prepended to the name for manually downloaded files.
	 */
	private String newSpan;

	// name of the data file.
	private String fileName;
	
	/**
	 * The data file type.
	 */
	private String fileType;

	// The nickname the user gave the zip file
	private String nickname;

	// start date of data file range
	private String startAt;

	// end date of data file range
	private String endAt;

	/**
	 * The URL used to download the data file (may also be used to determine
	 * whether this is a downloadable file).
	 * 
	 */
	private String downloadUrl;

	/**
	 * The time zone of the parent deployment for the file. This is used to 
	 * display times in relation to the parent deployment.
	 */
	private TimeZone timeZone;
	
	/**
	 * Start date (found in the file's metadata). This is used to sort files
	 * according to time only.
	 */
	private long startAtMillis;
	
	/**
	 * End date (found in the file's metadata). This is used to sort files
	 * according to time only.
	 */
	private long endAtMillis;
	
	/**
	 * This is the 'active' flag representing if the file listed is the active
	 * file to be imported for the deployment.
	 */
	private boolean active;
	
	/**
	 * Set separately from active. Changing active does not refresh this text.
	 */
	private String activeTooltip;
	
	/**
	 * The serial number of the device for which the data query was made.
	 */
	private String deviceSerialNumber;
	
	/**
	 * True if the parent data query of this file has already been opened.
	 */
	private boolean downloaded;
	
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * startAt and endAt are display strings, while startAtMillis and endAtMillis hold the sortable
	 * values. Setting one form never updates the other.
	 */
	public String getStartAt() {
		return startAt;
	}

	public void setStartAt(String startAt) {
		this.startAt = startAt;
	}

	public String getEndAt() {
		return endAt;
	}

	public void setEndAt(String endAt) {
		this.endAt = endAt;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNewSpan() {
		return newSpan;
	}

	public void setNewSpan(String newSpan) {
		this.newSpan = newSpan;
	}

	/**
	 * Null when never set. The field comment says this may also mark a file as downloadable, so
	 * leaving it null can matter.
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * The reference is kept as given, not copied. Later changes to a shared TimeZone show through
	 * here.
	 */
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Stays 0 when never set, unlike startAt, which stays null. An unset file therefore still
	 * takes part in sorting, with the value 0.
	 */
	public long getStartAtMillis() {
		return startAtMillis;
	}
	
	public void setStartAtMillis(long startAtMillis) {
		this.startAtMillis = startAtMillis;
	}
	
	public long getEndAtMillis() {
		return endAtMillis;
	}
	
	public void setEndAtMillis(long endAtMillis) {
		this.endAtMillis = endAtMillis;
	}

	public Integer getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(Integer deploymentId) {
		this.deploymentId = deploymentId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	public void setActiveTooltip(String activeTooltip) {
		this.activeTooltip = activeTooltip;
	}
	
	public String getActiveTooltip() {
		return activeTooltip;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	/**
	 * Refers to the parent data query, so all files of one query are expected to share the same
	 * value.
	 */
	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
