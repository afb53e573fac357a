/*
 * A serializable holder that pairs a StandaloneLoggerConfig with a LoggerConfig, a groups string,
 * a latest-config flag and a last reading time. Each setter stores the reference it is given as
 * is, and each getter returns it unchanged, with no checks.
 */
package com.quanora.hobolink.pojos;

import com.quanora.aurora.entity.StandaloneLoggerConfig;
import com.quanora.dw.entity.LoggerConfig;

import java.io.Serializable;
import java.util.Date;

public class SimpleStandaloneConfigPojo implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable as long as this value is left alone.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Starts false. The object fields start null until their setters are called.
     */
    private boolean latestConfig;
    private StandaloneLoggerConfig config;
    private String groupsString;
    private LoggerConfig dwConfig;
    private Date lastReadingTime;

    public SimpleStandaloneConfigPojo() {
        super();
    }

    public boolean isLatestConfig() {
        return latestConfig;
    }

    public void setLatestConfig(boolean latestConfig) {
        this.latestConfig = latestConfig;
    }

    public StandaloneLoggerConfig getConfig() {
        return config;
    }

    public void setConfig(StandaloneLoggerConfig config) {
        this.config = config;
    }

    public String getGroupsString() {
        return groupsString;
    }

    public void setGroupsString(String groupsString) {
        this.groupsString = groupsString;
    }

    public LoggerConfig getDwConfig() {
        return dwConfig;
    }

    public void setDwConfig(LoggerConfig dwConfig) {
        this.dwConfig = dwConfig;
    }

    public Date getLastReadingTime() {
        return lastReadingTime;
    }

    public void setLastReadingTime(Date lastReadingTime) {
        this.lastReadingTime = lastReadingTime;
    }
}
