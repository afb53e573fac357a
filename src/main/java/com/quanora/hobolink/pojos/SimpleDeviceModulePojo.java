package com.quanora.hobolink.pojos;

import java.util.List;

import javax.faces.event.AjaxBehaviorEvent;

/**
 * Per-module view state with paired value and style fields. The only logic is checkForNumber,
 * whose AjaxBehaviorEvent parameter fits a JSF ajax listener, and toString, which builds a display
 * label.
 */
public class SimpleDeviceModulePojo {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer uid;
    private Integer accordianTabIndex;
    private String label;
    
    private String configLabel;
    private String serialNumber;
    private String tooltip;
    private List<SimpleDeviceSensorPojo> deviceSensors;
    private List<SimpleDeviceRelayPojo> deviceRelays;
    private List<SimpleMotePojo> motes;
    /**
     * Only collapsed and toggleable start true. Every other boolean here starts false.
     */
    private boolean collapsed = true;
    private boolean isObus;
    private boolean isAnalog;
    private boolean isSrw;
    private boolean isRelay;
    private boolean isLcd;
    private boolean isRendered;

    /**
     * Durations are held as text so unparsable input can sit here until checkForNumber replaces it
     * with "0".
     */
    private String loggingHours;
    private String loggingHoursStyle;
    private String loggingMinutes;
    private String loggingMinutesStyle;
    private String loggingSeconds;
    private String loggingSecondsStyle;
    
    private boolean samplingEnable;
    private String samplingEnableStyle;
    private String samplingMinutes;
    private String samplingMinutesStyle;
    private String samplingSeconds;
    private String samplingSecondsStyle;
    
    private boolean hasPeripheralModules;
    private String moduleConfigurationHeader;
    private String moduleConfigurationTooltip;

    private boolean statMin;
    private boolean statMax;
    private boolean statAvg;
    private boolean statStdDev;
    private Integer statsDirty;
    private boolean useExcitation;
    private Integer excitationType;
    private boolean excitationTypeDisabled;

    private String excitationSeconds;
    private boolean excitationSecondsDisabled;
    private String excitationSecondsStyle;

    private String excitationMilliseconds;
    private boolean excitationMillisecondsDisabled;
    private String excitationMillisecondsStyle;

    private String styleClass;
    private boolean toggleable = true;
    private boolean isLogging;
    private Integer loggingStatus;
    private String loggingNote;
    private Integer configTreeRowIndex;

    private enum EXCITATION_TYPES {
        warmup, continuous
    }

    public SimpleDeviceModulePojo() {
    	
    }


    /**
     * Resets any field that Integer.parseInt cannot read to "0". Logging hours, minutes and
     * seconds are checked first, then sampling minutes and seconds, then excitation seconds and
     * milliseconds. Null, empty, whitespace-padded and out-of-int-range text all fail, so "12 " or
     * "3000000000" becomes "0", while "-5" and "+5" pass unchanged. Each reset returns at once, so
     * only the first failing field is fixed per call, and a later bad field keeps its text until
     * the next call.
     */
    public void checkForNumber(AjaxBehaviorEvent event) {
        
        try {
            // The parse only tests the text. The number is discarded and a valid field keeps its
            // original string, so "007" stays "007".
            Integer.parseInt(loggingHours);
        } catch (NumberFormatException nfe) {
            loggingHours = "0";
            return;
        }

        try {
            Integer.parseInt(loggingMinutes);
        } catch (NumberFormatException nfe) {
            loggingMinutes = "0";
            return;
        }

        try {
            Integer.parseInt(loggingSeconds);
        } catch (NumberFormatException nfe) {
            loggingSeconds = "0";
            return;
        }

        // Sampling minutes and seconds are checked only while sampling is enabled. Unparsable
        // sampling text is left as entered when sampling is off.
        if(samplingEnable) {
            try {
                Integer.parseInt(samplingMinutes);
            } catch (NumberFormatException nfe) {
                samplingMinutes = "0";
                return;
            }

            try {
                Integer.parseInt(samplingSeconds);
            } catch (NumberFormatException nfe) {
                samplingSeconds = "0";
                return;
            }
        }

        // Excitation fields are skipped while their inputs are disabled. The two disabled flags
        // are independent, so seconds may be checked without milliseconds, or the other way round.
        if (!excitationSecondsDisabled) {
            try {
                Integer.parseInt(excitationSeconds);
            } catch (NumberFormatException nfe) {
                excitationSeconds = "0";
                return;
            }
        }
        
        if (!excitationMillisecondsDisabled) {
            try {
                Integer.parseInt(excitationMilliseconds);
            } catch (NumberFormatException nfe) {
                excitationMilliseconds = "0";
                return;
            }
        }
    }
    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the configLabel
     */
    public String getConfigLabel() {
        return configLabel;
    }

    /**
     * @param configLabel the configLabel to set
     */
    public void setConfigLabel(String configLabel) {
        this.configLabel = configLabel;
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * @return the deviceSensors
     */
    public List<SimpleDeviceSensorPojo> getDeviceSensors() {
        return deviceSensors;
    }

    /**
     * @param deviceSensors the deviceSensors to set
     */
    public void setDeviceSensors(List<SimpleDeviceSensorPojo> deviceSensors) {
        // The list is stored as given and returned by the getter without a copy, so the caller and
        // this object share it.
        this.deviceSensors = deviceSensors;
    }

    /**
     * @return the collapsed
     */
    public boolean getCollapsed() {
        return collapsed;
    }

    /**
     * @param collapsed the collapsed to set
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * @return the isObus
     */
    public boolean getIsObus() {
        // The getIs prefix keeps the bean property name isObus under JavaBeans naming, and the
        // same holds for the other getIs accessors.
        return isObus;
    }

    /**
     * @param isObus the isObus to set
     */
    public void setIsObus(boolean isObus) {
        this.isObus = isObus;
    }

    /**
     * @return the isAnalog
     */
    public boolean getIsAnalog() {
        return isAnalog;
    }

    /**
     * @param isAnalog the isAnalog to set
     */
    public void setIsAnalog(boolean isAnalog) {
        this.isAnalog = isAnalog;
    }

    /**
     * @return the isSrw
     */
    public boolean getIsSrw() {
        return isSrw;
    }

    /**
     * @param isSrw the isSrw to set
     */
    public void setIsSrw(boolean isSrw) {
        this.isSrw = isSrw;
    }

    /**
     * @return the isLcd
     */
    public boolean getIsLcd() {
        return isLcd;
    }

    /**
     * @param isLcd the isLcd to set
     */
    public void setIsLcd(boolean isLcd) {
        this.isLcd = isLcd;
    }

    /**
     * @return the loggingHours
     */
    public String getLoggingHours() {
        return loggingHours;
    }

    /**
     * @param loggingHours the loggingHours to set
     */
    public void setLoggingHours(String loggingHours) {
        this.loggingHours = loggingHours;
    }

    /**
     * @return the loggingHoursStyle
     */
    public String getLoggingHoursStyle() {
        return loggingHoursStyle;
    }

    /**
     * @param loggingHoursStyle the loggingHoursStyle to set
     */
    public void setLoggingHoursStyle(String loggingHoursStyle) {
        this.loggingHoursStyle = loggingHoursStyle;
    }

    /**
     * @return the loggingMinutes
     */
    public String getLoggingMinutes() {
        return loggingMinutes;
    }

    /**
     * @param loggingMinutes the loggingMinutes to set
     */
    public void setLoggingMinutes(String loggingMinutes) {
        this.loggingMinutes = loggingMinutes;
    }

    /**
     * @return the loggingMinutesStyle
     */
    public String getLoggingMinutesStyle() {
        return loggingMinutesStyle;
    }

    /**
     * @param loggingMinutesStyle the loggingMinutesStyle to set
     */
    public void setLoggingMinutesStyle(String loggingMinutesStyle) {
        this.loggingMinutesStyle = loggingMinutesStyle;
    }

    /**
     * @return the loggingSeconds
     */
    public String getLoggingSeconds() {
        return loggingSeconds;
    }

    /**
     * @param loggingSeconds the loggingSeconds to set
     */
    public void setLoggingSeconds(String loggingSeconds) {
        this.loggingSeconds = loggingSeconds;
    }

    /**
     * @return the loggingSecondsStyle
     */
    public String getLoggingSecondsStyle() {
        return loggingSecondsStyle;
    }

    /**
     * @param loggingSecondsStyle the loggingSecondsStyle to set
     */
    public void setLoggingSecondsStyle(String loggingSecondsStyle) {
        this.loggingSecondsStyle = loggingSecondsStyle;
    }

    
    
    /**
     * @return the samplingEnable
     */
    public boolean isSamplingEnable() {
        return samplingEnable;
    }

    /**
     * @param samplingEnable the samplingEnable to set
     */
    public void setSamplingEnable(boolean samplingEnable) {
        this.samplingEnable = samplingEnable;
    }

    /**
     * @return the samplingEnableStyle
     */
    public String getSamplingEnableStyle() {
        return samplingEnableStyle;
    }

    /**
     * @param samplingEnableStyle the samplingEnableStyle to set
     */
    public void setSamplingEnableStyle(String samplingEnableStyle) {
        this.samplingEnableStyle = samplingEnableStyle;
    }

    /**
     * @return the samplingMinutes
     */
    public String getSamplingMinutes() {
        return samplingMinutes;
    }

    /**
     * @param samplingMinutes the samplingMinutes to set
     */
    public void setSamplingMinutes(String samplingMinutes) {
        this.samplingMinutes = samplingMinutes;
    }

    /**
     * @return the samplingMinutesStyle
     */
    public String getSamplingMinutesStyle() {
        return samplingMinutesStyle;
    }

    /**
     * @param samplingMinutesStyle the samplingMinutesStyle to set
     */
    public void setSamplingMinutesStyle(String samplingMinutesStyle) {
        this.samplingMinutesStyle = samplingMinutesStyle;
    }

    /**
     * @return the samplingSeconds
     */
    public String getSamplingSeconds() {
        return samplingSeconds;
    }

    /**
     * @param samplingSeconds the samplingSeconds to set
     */
    public void setSamplingSeconds(String samplingSeconds) {
        this.samplingSeconds = samplingSeconds;
    }

    /**
     * @return the samplingSecondsStyle
     */
    public String getSamplingSecondsStyle() {
        return samplingSecondsStyle;
    }

    /**
     * @param samplingSecondsStyle the samplingSecondsStyle to set
     */
    public void setSamplingSecondsStyle(String samplingSecondsStyle) {
        this.samplingSecondsStyle = samplingSecondsStyle;
    }

    /**
     * @return the hasPeripheralModules
     */
    public boolean isHasPeripheralModules() {
        return hasPeripheralModules;
    }

    /**
     * @param hasPeripheralModules the hasPeripheralModules to set
     */
    public void setHasPeripheralModules(boolean hasPeripheralModules) {
        this.hasPeripheralModules = hasPeripheralModules;
    }

    /**
     * @return the moduleConfigurationHeader
     */
    public String getModuleConfigurationHeader() {
        return moduleConfigurationHeader;
    }

    /**
     * @param moduleConfigurationHeader the moduleConfigurationHeader to set
     */
    public void setModuleConfigurationHeader(String moduleConfigurationHeader) {
        this.moduleConfigurationHeader = moduleConfigurationHeader;
    }

    /**
     * @return the moduleConfigurationTooltip
     */
    public String getModuleConfigurationTooltip() {
        return moduleConfigurationTooltip;
    }

    /**
     * @param moduleConfigurationTooltip the moduleConfigurationTooltip to set
     */
    public void setModuleConfigurationTooltip(String moduleConfigurationTooltip) {
        this.moduleConfigurationTooltip = moduleConfigurationTooltip;
    }

	/**
	 * @return the isRendered
	 */
	public boolean getIsRendered() {
		return isRendered;
	}

	/**
	 * @param isRendered the isRendered to set
	 */
	public void setIsRendered(boolean isRendered) {
		this.isRendered = isRendered;
	}


    /**
     * @return the isRelay
     */
    public boolean getIsRelay() {
        return isRelay;
    }

    /**
     * @param isRelay the isRelay to set
     */
    public void setIsRelay(boolean isRelay) {
        this.isRelay = isRelay;
    }
	/**
	 * @return the deviceRelays
	 */
	public List<SimpleDeviceRelayPojo> getDeviceRelays() {
		return deviceRelays;
	}

	/**
	 * @param deviceRelays the deviceRelays to set
	 */
	public void setDeviceRelays(List<SimpleDeviceRelayPojo> deviceRelays) {
		this.deviceRelays = deviceRelays;
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * @return the accordianTabIndex
	 */
	public Integer getAccordianTabIndex() {
		return accordianTabIndex;
	}

	/**
	 * @param accordianTabIndex the accordianTabIndex to set
	 */
	public void setAccordianTabIndex(Integer accordianTabIndex) {
		this.accordianTabIndex = accordianTabIndex;
	}

	/**
	 * @return the statMin
	 */
	public boolean isStatMin() {
		return statMin;
	}

	/**
	 * @param statMin the statMin to set
	 */
	public void setStatMin(boolean statMin) {
		this.statMin = statMin;
	}

	/**
	 * @return the statMax
	 */
	public boolean isStatMax() {
		return statMax;
	}

	/**
	 * @param statMax the statMax to set
	 */
	public void setStatMax(boolean statMax) {
		this.statMax = statMax;
	}

	/**
	 * @return the statAvg
	 */
	public boolean isStatAvg() {
		return statAvg;
	}

	/**
	 * @param statAvg the statAvg to set
	 */
	public void setStatAvg(boolean statAvg) {
		this.statAvg = statAvg;
	}

	/**
	 * @return the statStdDev
	 */
	public boolean isStatStdDev() {
		return statStdDev;
	}

	/**
	 * @param statStdDev the statStdDev to set
	 */
	public void setStatStdDev(boolean statStdDev) {
		this.statStdDev = statStdDev;
	}

	/**
	 * @return the useExcitation
	 */
	public boolean isUseExcitation() {
		return useExcitation;
	}

	/**
	 * @param useExcitation the useExcitation to set
	 */
	public void setUseExcitation(boolean useExcitation) {
		this.useExcitation = useExcitation;
	}

	/**
	 * @return the excitationSeconds
	 */
	public String getExcitationSeconds() {
		return excitationSeconds;
	}

	/**
	 * @param excitationSeconds the excitationSeconds to set
	 */
	public void setExcitationSeconds(String excitationSeconds) {
		this.excitationSeconds = excitationSeconds;
	}

	/**
	 * @return the excitationType
	 */
	public Integer getExcitationType() {
		return excitationType;
	}

	/**
	 * @param excitationType the excitationType to set
	 */
	public void setExcitationType(Integer excitationType) {
		this.excitationType = excitationType;
	}

	/**
	 * @return the excitationTypeDisabled
	 */
	public boolean isExcitationTypeDisabled() {
		return excitationTypeDisabled;
	}

	/**
	 * @param excitationTypeDisabled the excitationTypeDisabled to set
	 */
	public void setExcitationTypeDisabled(boolean excitationTypeDisabled) {
		this.excitationTypeDisabled = excitationTypeDisabled;
	}

	/**
	 * @return the excitationSecondsStyle
	 */
	public String getExcitationSecondsStyle() {
		return excitationSecondsStyle;
	}

	/**
	 * @param excitationSecondsStyle the excitationSecondsStyle to set
	 */
	public void setExcitationSecondsStyle(String excitationSecondsStyle) {
		this.excitationSecondsStyle = excitationSecondsStyle;
	}

	/**
	 * @return the excitationSecondsDisabled
	 */
	public boolean isExcitationSecondsDisabled() {
		return excitationSecondsDisabled;
	}

	/**
	 * @param excitationSecondsDisabled the excitationSecondsDisabled to set
	 */
	public void setExcitationSecondsDisabled(boolean excitationSecondsDisabled) {
		this.excitationSecondsDisabled = excitationSecondsDisabled;
	}

	/**
	 * @return the excitationMilliseconds
	 */
	public String getExcitationMilliseconds() {
		return excitationMilliseconds;
	}

	/**
	 * @param excitationMilliseconds the excitationMilliseconds to set
	 */
	public void setExcitationMilliseconds(String excitationMilliseconds) {
		this.excitationMilliseconds = excitationMilliseconds;
	}

	/**
	 * @return the excitationMillisecondsDisabled
	 */
	public boolean isExcitationMillisecondsDisabled() {
		return excitationMillisecondsDisabled;
	}

	/**
	 * @param excitationMillisecondsDisabled the excitationMillisecondsDisabled to set
	 */
	public void setExcitationMillisecondsDisabled(boolean excitationMillisecondsDisabled) {
		this.excitationMillisecondsDisabled = excitationMillisecondsDisabled;
	}

	/**
	 * @return the excitationMillisecondsStyle
	 */
	public String getExcitationMillisecondsStyle() {
		return excitationMillisecondsStyle;
	}

	/**
	 * @param excitationMillisecondsStyle the excitationMillisecondsStyle to set
	 */
	public void setExcitationMillisecondsStyle(String excitationMillisecondsStyle) {
		this.excitationMillisecondsStyle = excitationMillisecondsStyle;
	}

	/**
	 * @return the styleClass
	 */
	public String getStyleClass() {
		return styleClass;
	}

	/**
	 * @param styleClass the styleClass to set
	 */
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	/**
	 * @return the toggleable
	 */
	public boolean isToggleable() {
		return toggleable;
	}

	/**
	 * @param toggleable the toggleable to set
	 */
	public void setToggleable(boolean toggleable) {
		this.toggleable = toggleable;
	}
	
	/**
	 * @return the uid
	 */
	public Integer getUid() {
		return uid;
	}

	/**
	 * @param uid the uid to set
	 */
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	
	/**
	 * @return the isLogging
	 */
	public boolean isIsLogging() {
		// The doubled prefix keeps the bean property name isLogging for a boolean read through an
		// is accessor.
		return isLogging;
	}

	/**
	 * @param isLogging the isLogging to set
	 */
	public void setIsLogging(boolean isLogging) {
		this.isLogging = isLogging;
	}
	
	/**
	 * @return the loggingNote
	 */
	public String getLoggingNote() {
		return loggingNote;
	}

	/**
	 * @param loggingNote the loggingNote to set
	 */
	public void setLoggingNote(String loggingNote) {
		this.loggingNote = loggingNote;
	}
	
	/**
	 * @return the statsDirty
	 */
	public Integer getStatsDirty() {
		return statsDirty;
	}

	/**
	 * @param statsDirty the statsDirty to set
	 */
	public void setStatsDirty(Integer statsDirty) {
		this.statsDirty = statsDirty;
	}
	
	/**
	 * @return the loggingStatus
	 */
	public Integer getLoggingStatus() {
		return loggingStatus;
	}

	/**
	 * @param loggingStatus the loggingStatus to set
	 */
	public void setLoggingStatus(Integer loggingStatus) {
		this.loggingStatus = loggingStatus;
	}
	
	/**
	 * @return the configTreeRowIndex
	 */
	public Integer getConfigTreeRowIndex() {
		return configTreeRowIndex;
	}

	/**
	 * @param configTreeRowIndex the configTreeRowIndex to set
	 */
	public void setConfigTreeRowIndex(Integer configTreeRowIndex) {
		this.configTreeRowIndex = configTreeRowIndex;
	}
	
	/**
	 * @return the motes
	 */
	public List<SimpleMotePojo> getMotes() {
		return motes;
	}

	/**
	 * @param motes the motes to set
	 */
	public void setMotes(List<SimpleMotePojo> motes) {
		this.motes = motes;
	}
	
    @Override
    public String toString() {
    
    	// Starting from an empty string means a null label yields "" instead of a
    	// NullPointerException, or just the suffix below.
    	String nodeLabel = "";
    	
    	// Relay labels carry extra span markup; strip the relay qtip span and closing span tags here.
    	
    	if(label != null) {
       		
    		// replaceAll takes a regular expression. This tag has no metacharacters, so it matches
    		// literally. Adding characters such as ( or . to it would change what is removed.
    		nodeLabel = label.replaceAll("<span id=\"relayQtip\">","");
    	}
    	
    	// Every closing span is removed, not only the one closing the relay span, and this runs
    	// even when label was null. For example, <span id="relayQtip">Relay 1</span> becomes Relay
    	// 1.
    	nodeLabel = nodeLabel.replaceAll("</span>","");
    	
    	// &#10; is the HTML character reference for a line feed, so a renderer that decodes it
    	// shows Logging on a second line. For example, Port 1 becomes Port 1&#10;Logging. The
    	// suffix is added after stripping, so the replacements above never touch it.
    	if(isAnalog || isObus) {
    		nodeLabel += "&#10;Logging";
    	}
    	
    	return nodeLabel;
    }

}
