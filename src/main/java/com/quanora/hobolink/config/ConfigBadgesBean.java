package com.quanora.hobolink.config;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.log4j.Logger;

/**
 * View-scoped holder for the badge values on the configuration page. It computes nothing. Callers
 * set each value together with its matching *Rendered flag.
 */
@ManagedBean(name = "configBadges")
@ViewScoped
public class ConfigBadgesBean implements Serializable {

    /**
     * The Integer values start as null until a caller sets them.
     */
    private Integer connectionsPerDay;
    /**
     * The boolean flags default to false, so no badge is shown until a caller turns it on.
     */
    private boolean connectionsPerDayRendered;
    
    private Integer actualDataUsage;
    /**
     * Style fields hold plain strings that callers supply for the page to use.
     */
    private String actualDataUsageStyle;
    private boolean actualDataUsageRendered;

    private boolean estimatedDataUsageRendered;
    private Integer estimatedDataUsage;
    private String estimatedDataUsageStyle;
    private boolean exceedDaysRendered;
    /**
     * Unlike the usage values, this is a String, so callers pass text already formatted for
     * display.
     */
    private String exceedDays;

    private boolean dataUsageDisclaimerRendered;
    private static Logger log = Logger.getLogger(ConfigBadgesBean.class);
    
    /**
     * JSF needs a public no-argument constructor. All state stays at its defaults until setters
     * are called.
     */
    public ConfigBadgesBean() {
    }
    
    /**
     * Get the value of connectionsPerDay
     *
     * @return the value of connectionsPerDay
     */
    public Integer getConnectionsPerDay() {
        return connectionsPerDay;
    }

    /**
     * Set the value of connectionsPerDay
     *
     * @param connectionsPerDay new value of connectionsPerDay
     */
    public void setConnectionsPerDay(Integer connectionsPerDay) {
        this.connectionsPerDay = connectionsPerDay;
    }

    /**
     * Get the value of connectionsPerDayRendered
     *
     * @return the value of connectionsPerDayRendered
     */
    public boolean isConnectionsPerDayRendered() {
        return connectionsPerDayRendered;
    }

    /**
     * Set the value of connectionsPerDayRendered
     *
     * @param connectionsPerDayRendered new value of connectionsPerDayRendered
     */
    public void setConnectionsPerDayRendered(boolean connectionsPerDayRendered) {
        this.connectionsPerDayRendered = connectionsPerDayRendered;
    }

    /**
     * Get the value of actualDataUsageRendered
     *
     * @return the value of actualDataUsageRendered
     */
    public boolean isActualDataUsageRendered() {
        return actualDataUsageRendered;
    }

    /**
     * Set the value of actualDataUsageRendered
     *
     * @param actualDataUsageRendered new value of actualDataUsageRendered
     */
    public void setActualDataUsageRendered(boolean actualDataUsageRendered) {
        this.actualDataUsageRendered = actualDataUsageRendered;
    }

    /**
     * Get the value of estimatedDataUsageRendered
     *
     * @return the value of estimatedDataUsageRendered
     */
    public boolean isEstimatedDataUsageRendered() {
        return estimatedDataUsageRendered;
    }

    /**
     * Set the value of estimatedDataUsageRendered
     *
     * @param estimatedDataUsageRendered new value of estimatedDataUsageRendered
     */
    public void setEstimatedDataUsageRendered(boolean estimatedDataUsageRendered) {
        this.estimatedDataUsageRendered = estimatedDataUsageRendered;
    }

    /**
     * Get the value of exceedDaysRendered
     *
     * @return the value of exceedDaysRendered
     */
    public boolean isExceedDaysRendered() {
        return exceedDaysRendered;
    }

    /**
     * Set the value of exceedDaysRendered
     *
     * @param exceedDaysRendered new value of exceedDaysRendered
     */
    public void setExceedDaysRendered(boolean exceedDaysRendered) {
        this.exceedDaysRendered = exceedDaysRendered;
    }

    /**
     * Get the value of dataUsageDisclaimerRendered
     *
     * @return the value of dataUsageDisclaimerRendered
     */
    public boolean isDataUsageDisclaimerRendered() {
        return dataUsageDisclaimerRendered;
    }

    /**
     * Set the value of dataUsageDisclaimerRendered
     *
     * @param dataUsageDisclaimerRendered new value of dataUsageDisclaimerRendered
     */
    public void setDataUsageDisclaimerRendered(boolean dataUsageDisclaimerRendered) {
        this.dataUsageDisclaimerRendered = dataUsageDisclaimerRendered;
    }

    /**
     * Get the value of actualDataUsage
     *
     * @return the value of actualDataUsage
     */
    public Integer getActualDataUsage() {
        return actualDataUsage;
    }

    /**
     * Set the value of actualDataUsage
     *
     * @param actualDataUsage new value of actualDataUsage
     */
    public void setActualDataUsage(Integer actualDataUsage) {
        this.actualDataUsage = actualDataUsage;
    }

    /**
     * Get the value of actualDataUsageStyle
     *
     * @return the value of actualDataUsageStyle
     */
    public String getActualDataUsageStyle() {
        return actualDataUsageStyle;
    }

    /**
     * Set the value of actualDataUsageStyle
     *
     * @param actualDataUsageStyle new value of actualDataUsageStyle
     */
    public void setActualDataUsageStyle(String actualDataUsageStyle) {
        this.actualDataUsageStyle = actualDataUsageStyle;
    }

    /**
     * Get the value of estimatedDataUsage
     *
     * @return the value of estimatedDataUsage
     */
    public Integer getEstimatedDataUsage() {
        return estimatedDataUsage;
    }

    /**
     * Set the value of estimatedDataUsage
     *
     * @param estimatedDataUsage new value of estimatedDataUsage
     */
    public void setEstimatedDataUsage(Integer estimatedDataUsage) {
        this.estimatedDataUsage = estimatedDataUsage;
    }

    /**
     * Get the value of exceedDays
     *
     * @return the value of exceedDays
     */
    public String getExceedDays() {
        return exceedDays;
    }

    /**
     * Set the value of exceedDays
     *
     * @param exceedDays new value of exceedDays
     */
    public void setExceedDays(String exceedDays) {
        this.exceedDays = exceedDays;
    }

    /**
     * Get the value of estimatedDataUsageStyle
     *
     * @return the value of estimatedDataUsageStyle
     */
    public String getEstimatedDataUsageStyle() {
        return estimatedDataUsageStyle;
    }

    /**
     * Set the value of estimatedDataUsageStyle
     *
     * @param estimatedDataUsageStyle new value of estimatedDataUsageStyle
     */
    public void setEstimatedDataUsageStyle(String estimatedDataUsageStyle) {
        this.estimatedDataUsageStyle = estimatedDataUsageStyle;
    }
}
