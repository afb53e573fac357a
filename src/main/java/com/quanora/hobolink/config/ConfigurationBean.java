package com.quanora.hobolink.config;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

import org.apache.log4j.Logger;

//a store used to maintain the current selected tab index inside of the configuration container panel
@ManagedBean(name = "config")
@SessionScoped
public class ConfigurationBean implements Serializable {

    // Tab Index
    private Integer mainSelectedIndex = 0;
    // Logging
    @SuppressWarnings("unused")
    private static Logger log = Logger.getLogger(ConfigurationBean.class);

    // Actions
    public void commInitialize() {
        // Index 0 selects the comm tab and index 1 the start tab.
        if (mainSelectedIndex != 0) {
            mainSelectedIndex = 0;
        }
    }

    public void startInitialize() {
        if (mainSelectedIndex != 1) {
            mainSelectedIndex = 1;
        }
    }

    /**
     * Selects tab 0 and returns the outcome for the devices page. start() does the same with tab 1
     * and the data page.
     */
    public String comm() {
        mainSelectedIndex = 0;
        return "pretty:devices";
    }

    public String start() {
        mainSelectedIndex = 1;
        return "pretty:data";
    }

    // Getters and Setters
    public int getMainSelectedIndex() {
        // The field starts at 0 and is only assigned int values, so unboxing it never meets null.
        return mainSelectedIndex;
    }

    public void setMainSelectedIndex(int mainSelectedIndex) {
        this.mainSelectedIndex = mainSelectedIndex;
    }

}
