/*
 * Carries one device's identifiers, status values with their tooltip and image strings, relay and
 * alarm values, configuration text and coordinates, as a mutable JavaBean with a getter and setter
 * for every instance field. No method computes anything: each getter returns exactly what its
 * setter last stored. A raw value and its display form, such as lastConnectionTime and
 * lastConnectionTimeSpan or commStatus and commStatusImage, therefore agree only if the caller
 * sets both. Primitive fields start at 0 or false and boxed ones at null until set. The only logic
 * is toString, which prints a fixed subset of the fields.
 */
package com.quanora.hobolink.pojos;

import java.io.Serializable;

import org.primefaces.model.TreeNode;

/**
 * Implements Serializable, so serializing an instance writes every field, srwMotesNode included.
 * Whatever TreeNode is stored there must itself be serializable, or writing the object fails with
 * NotSerializableException.
 */
public class SimpleDevicePojo implements Serializable {

    /**
     * Held at 1, so the stream class check passes as long as this value is unchanged. Adding or
     * removing fields does not alter it, and a field missing from the stream comes back as its
     * default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive int, so an id that was never set reads as 0 rather than null; callers cannot tell
     * an unset id from a real 0.
     */
    private int id;

    private int deploymentId;

    private String nickname;

    private String serialNumber;

    private String serialNumberSpan;

    private String deviceKey;

    /**
     * Like id, this defaults to 0 when unset, while userName next to it defaults to null.
     */
    private int userId;

    private String userName;

    private String commPlanNumber;

    private String phoneNumber;

    private String imsi;

    private String iccid;

    private String firmwareVersion;

    private String connectionStatus;

    private String emailAddress;

    /**
     * Boxed Long that stays null until set. No code here derives contractEndDateSpan from it, so
     * the two can disagree if only one is written.
     */
    private Long contractEndDate;

    private String contractEndDateSpan;

    private String deviceType;

    private String claimStatus;

    private String lastConnectionTimeSpan;

    private String lastConnectionTimeSpanShort;

    /**
     * Boxed and null until set. A caller that unboxes getLastConnectionTime() to a long before
     * anything was stored gets a NullPointerException.
     */
    private Long lastConnectionTime;

    /**
     * Plain int with no range check here. commTooltip and commStatusImage are separate fields that
     * the caller must keep in step with it.
     */
    private int commStatus;

    private String commTooltip;

    private String commStatusImage;

    /**
     * Stored as an int, with its own tooltip, graphic tooltip, image and style strings, none of
     * which is computed from it.
     */
    private int currentRelayState;

    private String currentRelayTooltip;

    private String currentRelayGraphicTooltip;

    private String currentRelayImage;

    private String currentRelayStyle;

    /**
     * Same pattern as commStatus: an unchecked int whose alarmTooltip, alarmStatusImage and
     * alarmUrl are set independently.
     */
    private int alarmStatus;

    private String alarmTooltip;

    private String alarmStatusImage;

    private String alarmUrl;

    /**
     * A Boolean rather than a boolean, so it has three states: null until set, then true or false.
     * Callers that unbox it must handle null.
     */
    private Boolean showDetailsLink;

    private boolean hasPeripheralModules;

    private boolean hasRelayModule;

    private String devicePath;
    private String nodeXml;
    /**
     * Read through isMap(), while hasPeripheralModules and hasRelayModule are read through getHas…
     * methods.
     */
    private boolean map;
    private String sensorConfigurationText;
    private Long configDate;
    private String configDateSpan;
    /**
     * Holds a reference to a tree that callers build. The setter stores the reference it is given,
     * so later edits to that tree are visible through this object.
     */
    private TreeNode srwMotesNode;
    /**
     * Latitude and longitude are boxed Doubles and null until set, so "no position" is
     * distinguishable from 0.0.
     */
    private Double latitude;
    private Double longitude;
    

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(int deploymentId) {
        this.deploymentId = deploymentId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Long getLastConnectionTime() {
        return lastConnectionTime;
    }

    public void setLastConnectionTime(Long lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    public String getAlarmStatusImage() {
        return alarmStatusImage;
    }

    public void setAlarmStatusImage(String alarmStatusImage) {
        this.alarmStatusImage = alarmStatusImage;
    }

    public String getLastConnectionTimeSpan() {
        return lastConnectionTimeSpan;
    }

    public void setLastConnectionTimeSpan(String lastConnectionTimeSpan) {
        this.lastConnectionTimeSpan = lastConnectionTimeSpan;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSerialNumberSpan() {
        return serialNumberSpan;
    }

    public void setSerialNumberSpan(String serialNumberSpan) {
        this.serialNumberSpan = serialNumberSpan;
    }

    public int getCurrentRelayState() {
        return currentRelayState;
    }

    public void setCurrentRelayState(int currentRelayState) {
        this.currentRelayState = currentRelayState;
    }

    public String getCurrentRelayTooltip() {
        return currentRelayTooltip;
    }

    public void setCurrentRelayTooltip(String currentRelayTooltip) {
        this.currentRelayTooltip = currentRelayTooltip;
    }

    public String getCurrentRelayImage() {
        return currentRelayImage;
    }

    public void setCurrentRelayImage(String currentRelayImage) {
        this.currentRelayImage = currentRelayImage;
    }
    
    public int getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public String getAlarmTooltip() {
        return alarmTooltip;
    }

    public void setAlarmTooltip(String alarmTooltip) {
        this.alarmTooltip = alarmTooltip;
    }

    public int getCommStatus() {
        return commStatus;
    }

    public void setCommStatus(int commStatus) {
        this.commStatus = commStatus;
    }

    public String getCommTooltip() {
        return commTooltip;
    }

    public void setCommTooltip(String commTooltip) {
        this.commTooltip = commTooltip;
    }

    public String getCommStatusImage() {
        return commStatusImage;
    }

    public void setCommStatusImage(String commStatusImage) {
        this.commStatusImage = commStatusImage;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getCommPlanNumber() {
        return commPlanNumber;
    }

    public void setCommPlanNumber(String commPlanNumber) {
        this.commPlanNumber = commPlanNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Long getContractEndDate() {
        return contractEndDate;
    }

    public void setContractEndDate(Long contractEndDate) {
        this.contractEndDate = contractEndDate;
    }

    public String getContractEndDateSpan() {
        return contractEndDateSpan;
    }

    public void setContractEndDateSpan(String contractEndDateSpan) {
        this.contractEndDateSpan = contractEndDateSpan;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getClaimStatus() {
        return claimStatus;
    }

    public void setClaimStatus(String claimStatus) {
        this.claimStatus = claimStatus;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /**
     * Returns the stored Boolean as is, which may be null.
     */
    public Boolean getShowDetailsLink() {
        return showDetailsLink;
    }

    public void setShowDetailsLink(Boolean showDetailsLink) {
        this.showDetailsLink = showDetailsLink;
    }

    public String getAlarmUrl() {
        return alarmUrl;
    }

    public void setAlarmUrl(String alarmUrl) {
        this.alarmUrl = alarmUrl;
    }

    /**
     * Uses the get prefix for a primitive boolean, so bean-property lookups see the property name
     * hasPeripheralModules.
     */
    public boolean getHasPeripheralModules() {
        return hasPeripheralModules;
    }

    public void setHasPeripheralModules(boolean hasPeripheralModules) {
        this.hasPeripheralModules = hasPeripheralModules;
    }

    public String getDevicePath() {
        return devicePath;
    }

    public void setDevicePath(String devicePath) {
        this.devicePath = devicePath;
    }

    public String getCurrentRelayGraphicTooltip() {
        return currentRelayGraphicTooltip;
    }

    public void setCurrentRelayGraphicTooltip(String currentRelayGraphicTooltip) {
        this.currentRelayGraphicTooltip = currentRelayGraphicTooltip;
    }

    public String getCurrentRelayStyle() {
        return currentRelayStyle;
    }

    public void setCurrentRelayStyle(String currentRelayStyle) {
        this.currentRelayStyle = currentRelayStyle;
    }

    public boolean getHasRelayModule() {
        return hasRelayModule;
    }

    public void setHasRelayModule(boolean hasRelayModule) {
        this.hasRelayModule = hasRelayModule;
    }

    /**
     * Builds the text by plain string concatenation, so a null string field prints inside quotes
     * as 'null'. For example, id 5 with nothing else set gives SimpleDevicePojo{id=5,
     * deploymentId=0, nickname='null', … , alarmStatusImage='null'}. Fields such as devicePath,
     * nodeXml, map, latitude, longitude, srwMotesNode and lastConnectionTimeSpanShort are not
     * printed.
     */
    @Override
    public String toString() {
        return "SimpleDevicePojo{" +
                "id=" + id +
                ", deploymentId=" + deploymentId +
                ", nickname='" + nickname + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", serialNumberSpan='" + serialNumberSpan + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", commPlanNumber='" + commPlanNumber + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", imsi='" + imsi + '\'' +
                ", iccid='" + iccid + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", connectionStatus='" + connectionStatus + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", contractEndDate=" + contractEndDate +
                ", contractEndDateSpan='" + contractEndDateSpan + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", claimStatus='" + claimStatus + '\'' +
                ", lastConnectionTimeSpan='" + lastConnectionTimeSpan + '\'' +
                ", lastConnectionTime=" + lastConnectionTime +
                ", commStatus=" + commStatus +
                ", commTooltip='" + commTooltip + '\'' +
                ", commStatusImage='" + commStatusImage + '\'' +
                ", currentRelayState=" + currentRelayState +
                ", currentRelayTooltip='" + currentRelayTooltip + '\'' +
                ", currentRelayImage='" + currentRelayImage + '\'' +
                ", alarmStatus=" + alarmStatus +
                ", alarmTooltip='" + alarmTooltip + '\'' +
                ", alarmStatusImage='" + alarmStatusImage + '\'' +
                '}';
    }

    public String getNodeXml() {
        return nodeXml;
    }

    public void setNodeXml(String nodeXml) {
        this.nodeXml = nodeXml;
    }

    /**
     * Boolean accessor with the is prefix, so the property name is map.
     */
    public boolean isMap() {
        return map;
    }

    public void setMap(boolean map) {
        this.map = map;
    }

    public String getSensorConfigurationText() {
        return sensorConfigurationText;
    }

    public void setSensorConfigurationText(String sensorConfigurationText) {
        this.sensorConfigurationText = sensorConfigurationText;
    }

    public Long getConfigDate() {
        return configDate;
    }

    public void setConfigDate(Long configDate) {
        this.configDate = configDate;
    }

    public String getConfigDateSpan() {
        return configDateSpan;
    }

    public void setConfigDateSpan(String configDateSpan) {
        this.configDateSpan = configDateSpan;
    }

    public String getLastConnectionTimeSpanShort() {
        return lastConnectionTimeSpanShort;
    }

    public void setLastConnectionTimeSpanShort(String lastConnectionTimeSpanShort) {
        this.lastConnectionTimeSpanShort = lastConnectionTimeSpanShort;
    }

    public TreeNode getSrwMotesNode() {
        return srwMotesNode;
    }

    /**
     * Stores the given node, or null, with no validation.
     */
    public void setSrwMotesNode(TreeNode srwMotesNode) {
        this.srwMotesNode = srwMotesNode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
