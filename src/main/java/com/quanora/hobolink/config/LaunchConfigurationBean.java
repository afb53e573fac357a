package com.quanora.hobolink.config;

import com.quanora.aurora.entity.Configurations;
import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.util.configurations.ConfigurationsUtilities;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.aurora.util.deploymentintervals.DeploymentIntervalsUtilities;
import com.quanora.aurora.util.device.DeviceUtilities;
import com.quanora.hobolink.devices.DeviceDetailsBean;
import com.quanora.hobolink.devices.DeviceInformationBean;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.application.ResourceHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.persistence.NoResultException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

@ManagedBean(name = "launchConfig")
@ViewScoped
public class LaunchConfigurationBean implements Serializable {

	private String description;
	private String descriptionStyle;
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
	private boolean force;
	private String forceStyle;
	private boolean readout;
	private String readoutStyle;
	
	private List<FacesMessage> facesMessages = new ArrayList<FacesMessage>();
	private String launchConfigTooltip;
	private String fullReadoutTooltip;
	
    private static Logger log = Logger.getLogger(LaunchConfigurationBean.class);
    
    public LaunchConfigurationBean() {
    	
    	descriptionStyle = null;
        data2Form();
        FacesContext facesContext = FacesContext.getCurrentInstance();
        
        String learnImageUrl = new StringBuilder().
  	          append(facesContext.getExternalContext().getRequestContextPath()).
  	          append(ResourceHandler.RESOURCE_IDENTIFIER).
  	          append("/" + "pill-learn.png").
  	          append(Util.getFacesMapping(facesContext)).
  	          append("?ln=images").
  	          toString();
        
        setLaunchConfigTooltip("'Use the Launch Configuration panel to adjust <br/>details of your logger&quot;s current deployment." +
        		"<span class=\"help-pill-learn\"><a " +
        		"href=\"/WebHelp/Content/Configuring%20Devices/launch-device.htm\" " +
        		"target=\"_blank\"><img src=\"" + learnImageUrl + "\" " +
        		"border=\"0\"/></a></span>'");
        setFullReadoutTooltip("'Note that this flag will be cleared on the next " +
        		"<br/>connection. Please make sure the logger is " +
        		"<br/>not scheduled to connect between the time " +
        		"<br/>you check this box and the time you intend to " +
        		"<br/>reset the power on your device.'");
        
    }
     
    private void validateForm(Long loggingMillis,
    		                  Long samplingMillis,
    		                  Long commPlanMillis,
    		                  Long connectionMillis,
    		                  Long nightConnectionMillis) {
    	
    	FacesContext context = FacesContext.getCurrentInstance();
	    HttpServletRequest req = (HttpServletRequest)context.getExternalContext().getRequest();
        facesMessages = new ArrayList<FacesMessage>();
        setDescriptionStyle("valid-input");
        setLoggingHoursStyle("valid-input");
        setLoggingMinutesStyle("valid-input");
        setLoggingSecondsStyle("valid-input");
        setSamplingMinutesStyle("valid-input");
        setSamplingSecondsStyle("valid-input");
        
        if(description != null && description.length() != 0) {
        	
        	// description should ONLY contain ascii characters
        	boolean nonAsciiFound = false;
        	
        	Pattern asciiRegex = Pattern.compile("^[\\u0000-\\u007F]*$");
        	String[] descriptionArray = description.split("(?!^)");
        	
        	String badCharactersMessage = "The Description cannot have the following characters: [";
        	
        	for(int i = 0; i<descriptionArray.length; i++){
        		Matcher asciiMatcher = asciiRegex.matcher(descriptionArray[i]);
        		
            	if(asciiMatcher.find() == true){
            		// good...
            	} else{
            		nonAsciiFound = true;
            		badCharactersMessage +=" \""+descriptionArray[i]+"\",";
            	}
        	}         	
        	
        	if(nonAsciiFound == true){
        		
        		badCharactersMessage = badCharactersMessage.substring(0,badCharactersMessage.length() - 1);
        		badCharactersMessage +=" ].";
        		setDescriptionStyle("invalid-input");
        		log.error("Launch Description contains non ascii character(s).");
        		throw new RuntimeException(badCharactersMessage);       		
        	}        	
        	
            if(description.startsWith("-")) {
            	setDescriptionStyle("invalid-input");
            	log.error("Launch Description starts with a special character.");
                throw new RuntimeException("The Launch Description cannot start with '-'.");
            }
            Pattern regex = Pattern.compile("[~*/\\\\]");
            Matcher matcher = regex.matcher(description);
            if(matcher.find() == true) {
            	setDescriptionStyle("invalid-input");
            	log.error("Launch Description contains special character.");
                throw new RuntimeException("The Launch Description cannot include characters: ~ * / \\.");
            }

            if(loggingMillis <= 0L) {
            	setLoggingHoursStyle("invalid-input");
            	setLoggingMinutesStyle("invalid-input");
            	setLoggingSecondsStyle("invalid-input");
            	log.error("The Logging Interval must be greater than zero.");
                throw new RuntimeException("The Logging Interval must be greater than zero.");
            }
            
            if(loggingMillis > 64800000L) { // 18 hours
            	setLoggingHoursStyle("invalid-input");
            	setLoggingMinutesStyle("invalid-input");
            	setLoggingSecondsStyle("invalid-input");
                log.error("The Logging Interval cannot be greater than 18 hours.");
                throw new RuntimeException("The Logging Interval cannot be greater than 18 hours.");
            }
            
            if((loggingMillis < commPlanMillis) && !req.isUserInRole("Admin") && !req.isUserInRole("Production")) {
            	setLoggingHoursStyle("invalid-input");
            	setLoggingMinutesStyle("invalid-input");
            	setLoggingSecondsStyle("invalid-input");
            	if(commPlanMillis<60000L){//One minute=60000L
            		Long commPlanSeconds = TimeUnit.MILLISECONDS.toSeconds(commPlanMillis);
                	log.error("The Logging Interval must be " + commPlanSeconds + " second(s) or longer.");
                	throw new RuntimeException("The Logging Interval must be " + commPlanSeconds + " second(s) or longer.");
            	}
            	else{
            		Long commPlanMinutes = TimeUnit.MILLISECONDS.toMinutes(commPlanMillis);
            		log.error("The Logging Interval must be " + commPlanMinutes + " minute(s) or longer.");
            		throw new RuntimeException("The Logging Interval must be " + commPlanMinutes + " minute(s) or longer.");
            	}
            }
            
            
            // Night connection interval must be at least twice the logging interval
            if ((nightConnectionMillis > 0L) && ((2 * loggingMillis) > nightConnectionMillis)) {
            	setLoggingHoursStyle("invalid-input");
            	setLoggingMinutesStyle("invalid-input");
            	setLoggingSecondsStyle("invalid-input");
                log.error("The Night Connection Interval must be at least twice as long as the Logging Interval.");
            	throw new RuntimeException("The Night Connection Interval must be at least twice "
                        + "as long as the Logging Interval.");
            }
            
            
            
            if((2 * loggingMillis) > connectionMillis) {
            	setLoggingHoursStyle("invalid-input");
            	setLoggingMinutesStyle("invalid-input");
            	setLoggingSecondsStyle("invalid-input");
                log.error("The Connection Interval must be at least twice as long as the Logging Interval.");
            	throw new RuntimeException("The Connection Interval must be at least twice "
            								+ "as long as the Logging Interval.");
            }
            
            if(samplingEnable) {
            	if(samplingMillis <= 0L) {
            		setSamplingMinutesStyle("invalid-input");
                	setSamplingSecondsStyle("invalid-input");
            	    log.error("The Sampling Interval must be greater than zero.");
                    throw new RuntimeException("The Sampling Interval must be greater than zero.");
            	}
            	
                if(samplingMillis > loggingMillis) {
                	setSamplingMinutesStyle("invalid-input");
                	setSamplingSecondsStyle("invalid-input");
                    log.error("The Sampling Interval must be less than or equal to the Logging Interval.");
                    throw new RuntimeException("The Sampling Interval must be less than or equal to the Logging Interval.");
                }
                
                if(samplingMillis > 240000L) { // 4 minutes
                	setSamplingMinutesStyle("invalid-input");
                	setSamplingSecondsStyle("invalid-input");
                    log.error("The Sampling Interval cannot be greater than 4 minutes.");
                    throw new RuntimeException("The Sampling Interval cannot be greater than 4 minutes.");
                }
            }
            
        } else {
        	setDescriptionStyle("invalid-input");
            log.error("The Launch Description is a required field.");
            throw new RuntimeException("Launch Description is a required field.");
        }
        
    }
    
    private void addErrorMessage(String message) {
    	FacesContext context = FacesContext.getCurrentInstance();
    	context.addMessage("LaunchConfig", new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
    	getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
    }
    
    private void addInfoMessage(String message) {
    	FacesContext context = FacesContext.getCurrentInstance();
    	context.addMessage("LaunchConfig", new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
    	getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
    }
    
    public void data2Form() {
    	FacesContext facesContext = FacesContext.getCurrentInstance();
        Application facesApplication = facesContext.getApplication();
        
        DeviceDetailsBean deviceDetailsBean = facesApplication.evaluateExpressionGet(facesContext, 
    	                                                                                                 "#{deviceDetails}", 
    	                                                                                                 DeviceDetailsBean.class);
        
        ConfigBadgesBean configBadgesBean = facesApplication.evaluateExpressionGet(facesContext, 
                "#{configBadges}", 
                ConfigBadgesBean.class);
        
        facesMessages = new ArrayList<FacesMessage>();
        setDescriptionStyle("valid-input");
        setLoggingHoursStyle("valid-input");
        setLoggingMinutesStyle("valid-input");
        setLoggingSecondsStyle("valid-input");
        setSamplingMinutesStyle("valid-input");
        setSamplingSecondsStyle("valid-input");
        if(deviceDetailsBean.getDeployment() == null) {
        	return;
        }
        
        Deployments deployment = deviceDetailsBean.getDeployment();
        Devices device = deployment.getDeviceId();
        
        Configurations descriptionConfiguration = ConfigurationsUtilities.descriptionConfiguration(deployment);
        description = descriptionConfiguration.getValue();
        
        DeploymentIntervals loggingInterval = DeploymentIntervalsUtilities.loggingInterval(deployment);
        DeploymentIntervals samplingInterval = DeploymentIntervalsUtilities.samplingInterval(deployment);
        
        Long loggingMilliseconds = loggingInterval.getAmount();
        loggingHours = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toHours(loggingMilliseconds)).intValue());
        
        loggingMinutes = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(loggingMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(loggingMilliseconds))).intValue());
        
        loggingSeconds = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(loggingMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(loggingMilliseconds))).intValue());
        
        Long samplingMilliseconds = samplingInterval.getAmount();
        
        samplingEnable = false;
        if(samplingMilliseconds > 0L) {
            samplingEnable = true;
        }
        
        samplingMinutes = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(samplingMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(samplingMilliseconds))).intValue());
        
        samplingSeconds = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(samplingMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(samplingMilliseconds))).intValue());
        
        force = false;
        if(device.isNeedsRelaunch() == true) {
            force = true;
        }
        
        readout = false;
        if(device.getReadoutOnPowerReset() != null && 
                device.getReadoutOnPowerReset().shortValue() == (short)1) {
            readout = true;
        }
        configBadgesBean.setConnectionsPerDayRendered(false);
        if(device.getCommPlanId().getShowTracking() == 1) {
        	
        	// Create artificial deployment object
        	Deployments badgeDeployment = new Deployments();
        	badgeDeployment.setDeviceId(device);
        	badgeDeployment.setDeploymentIntervalsCollection(new ArrayList<DeploymentIntervals>());
        	badgeDeployment.setIsActive(true);
        	
        	for (DeploymentIntervals interval : deployment.getActiveDeploymentIntervalsCollection()) {
        		DeploymentIntervals badgeInterval = new DeploymentIntervals();
        		badgeInterval.setIntervalTypeId(interval.getIntervalTypeId());
        		badgeInterval.setAmount(interval.getAmount());
        		badgeInterval.setValidStartTime(interval.getValidStartTime());
        		badgeInterval.setValidEndTime(interval.getValidEndTime());
        		badgeInterval.setNightMode(interval.getNightMode());
        		badgeInterval.setIsActive(true);

        		// Add to artificial deployment object
        		badgeDeployment.getDeploymentIntervalsCollection().add(badgeInterval);
        	}
        	
            configBadgesBean.setActualDataUsageRendered(true);
            configBadgesBean.setActualDataUsage(DeviceUtilities.determineActualUsagePercentage(device));
            configBadgesBean.setActualDataUsageStyle((DeviceUtilities.determineActualUsagePercentage(device).intValue() > 100) ? "actual-data-usage-value-bad" : "actual-data-usage-value-good");
            
            configBadgesBean.setEstimatedDataUsageRendered(true);
	        Map dataUsage = DeviceUtilities.dataUsage(badgeDeployment);
            configBadgesBean.setEstimatedDataUsage(DeviceUtilities.determineEstimatedUsagePercentage((Double)dataUsage.get("estimatedBytesTransferred"),
                                                   																	 (Double)dataUsage.get("bytesAllowed")));
            
            if(DeviceUtilities.determineEstimatedUsagePercentage((Double)dataUsage.get("estimatedBytesTransferred"),
            													 (Double)dataUsage.get("bytesAllowed")).intValue() > 100) {
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-bad");
                configBadgesBean.setExceedDaysRendered(true);
                configBadgesBean.setExceedDays((String)dataUsage.get("exceedDate"));
            } else {
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-good");
                configBadgesBean.setExceedDaysRendered(false);
            }
            configBadgesBean.setDataUsageDisclaimerRendered(true);
            
        } else {
        	configBadgesBean.setActualDataUsageRendered(false);
        	configBadgesBean.setEstimatedDataUsageRendered(false);
        	configBadgesBean.setExceedDaysRendered(false);
        	configBadgesBean.setDataUsageDisclaimerRendered(false);
        }
    }
    
    public void form2Data(String mode) {
    	DeploymentsFacade df = new DeploymentsFacade();
        Deployments deployment = null;
        Devices device = null;
        
        facesMessages = new ArrayList<FacesMessage>();
        
        FacesContext facesContext = FacesContext.getCurrentInstance();
        Application facesApplication = facesContext.getApplication();
        DeviceDetailsBean deviceDetailsBean = facesApplication.evaluateExpressionGet(facesContext, 
                                                                                                         "#{deviceDetails}", 
                                                                                                         DeviceDetailsBean.class);
        DeviceInformationBean deviceInfoBean = facesApplication.evaluateExpressionGet(facesContext, 
                                                                                                              "#{deviceInformation}", 
                                                                                                              DeviceInformationBean.class);
        ConfigNavigationTreeBean configTreeBean = facesApplication.evaluateExpressionGet(facesContext, 
                "#{configTree}", 
                ConfigNavigationTreeBean.class);
        
        if(mode.equalsIgnoreCase("back")) {
        	configTreeBean.back();
        	return;
        }
        
        Integer loggingSecondsInt = null;
        Integer loggingMinutesInt = null;
        Integer loggingHoursInt = null;
        Integer samplingMinutesInt = null;
        Integer samplingSecondsInt = null;
        
        try {
        	loggingHoursInt = Integer.parseInt(loggingHours);
        } catch(NumberFormatException nfe) {
        	loggingHoursInt = 0;
        	loggingHours = "0";
        }
        
        try {
        	loggingMinutesInt = Integer.parseInt(loggingMinutes);
        } catch(NumberFormatException nfe) {
        	loggingMinutesInt = 0;
        	loggingMinutes = "0";
        }

        try {
        	loggingSecondsInt = Integer.parseInt(loggingSeconds);
        } catch(NumberFormatException nfe) {
        	loggingSecondsInt = 0;
        	loggingSeconds = "0";
        }

        if(samplingEnable) {
	        try {
	        	samplingMinutesInt = Integer.parseInt(samplingMinutes);
	        } catch(NumberFormatException nfe) {
	        	samplingMinutesInt = 0;
	        	samplingMinutes = "0";
	        }

	        try {
	        	samplingSecondsInt = Integer.parseInt(samplingSeconds);
	        } catch(NumberFormatException nfe) {
	        	samplingSecondsInt = 0;
	        	samplingSeconds = "0";
	        }
        }
        
        try {
            deployment = df.findById(deviceDetailsBean.getDeployment().getId());
            device = deployment.getDeviceId();
        } catch (NoResultException nre) {
            log.error("The deployment id was not found.", nre);
            addErrorMessage("The device's launch configuration was not found.");
            return;
        } catch (Exception e) {
            log.error("The deployment id was not found.", e);
            addErrorMessage("An error occurred while trying to load the device's launch configuration.");
            return;
        }
        
        Long loggingSecondsMillis = 0L;
        Long loggingMinutesMillis = 0L;
        Long loggingHoursMillis = 0L;

        if(loggingSecondsInt != null) {
        	loggingSecondsMillis = TimeUnit.SECONDS.toMillis(loggingSecondsInt);
        }
        
        if(loggingMinutesInt != null) {
        	loggingMinutesMillis = TimeUnit.MINUTES.toMillis(loggingMinutesInt);
        }
        
        if(loggingHoursInt != null) {
        	loggingHoursMillis = TimeUnit.HOURS.toMillis(loggingHoursInt);
        }
                
        Long loggingMillis = loggingSecondsMillis + loggingMinutesMillis + loggingHoursMillis;
        
        Long samplingSecondsMillis = 0L;
        Long samplingMinutesMillis = 0L;

        if(samplingEnable) {
	        if(samplingSecondsInt != null) {
	        	samplingSecondsMillis = TimeUnit.SECONDS.toMillis(samplingSecondsInt);
	        }
	        
	        if(samplingMinutesInt != null) {
	        	samplingMinutesMillis = TimeUnit.MINUTES.toMillis(samplingMinutesInt);
	        }
        }
        
        Long samplingMillis = samplingSecondsMillis + samplingMinutesMillis;

        Long commPlanMillis = new Long(1000 * device.getCommPlanId().getMinLogInt());
        
        Long connectionMillis = DeploymentIntervalsUtilities.connectionInterval(deployment).get(0).getAmount();
        Long nightConnectionMillis = 0L;
        
        List<DeploymentIntervals> nightIntervals = DeploymentIntervalsUtilities.nightInterval(deployment);
        
        if(nightIntervals != null && nightIntervals.size()>0){
        	nightConnectionMillis = nightIntervals.get(0).getAmount();
        }
        
        try {
            validateForm(loggingMillis, 
            			 samplingMillis, 
            			 commPlanMillis,         // Logging interval cannot be less than comm plan
            			 connectionMillis,
            			 nightConnectionMillis);
        } catch (Exception e) {
            addErrorMessage(e.getMessage());
            return;
        }
        
        int needsRelaunch = 0;
        
        deployment.setAlarmLogsCollection(new ArrayList<>());
        deployment.setAlarmsCollection(new ArrayList<>());
        deployment.setConnectionsCollection(new ArrayList<>());
        deployment.setDataFilesCollection(new ArrayList<>());
        deployment.setDeploymentImagesCollection(new ArrayList<>());
        deployment.setDeploymentImagesNewCollection(new ArrayList<>());
        deployment.setWidgetsCollection(new ArrayList<>());

        // Description
        Configurations descriptionConfiguration = ConfigurationsUtilities.descriptionConfiguration(deployment);
        if(!descriptionConfiguration.getValue().equals(description)) {
            descriptionConfiguration.setValue(description);
            descriptionConfiguration.setUpdatedAt(new Date());
            descriptionConfiguration.setUpdatedBy(deployment.getUserId().getId());
            
            Configurations filePrefixConfiguration = ConfigurationsUtilities.filePrefixConfiguration(deployment);
            filePrefixConfiguration.setValue(description);
            filePrefixConfiguration.setUpdatedAt(new Date());
            filePrefixConfiguration.setUpdatedBy(deployment.getUserId().getId());
            needsRelaunch = 1;
        }
        
        // Logging Interval
        DeploymentIntervals loggingInterval = DeploymentIntervalsUtilities.loggingInterval(deployment);
        if(loggingInterval.getAmount() != loggingMillis.longValue()) {
        	loggingInterval.setAmount(loggingMillis);
            loggingInterval.setUpdatedAt(new Date());
            loggingInterval.setUpdatedBy(deployment.getUserId().getId());
            needsRelaunch = 1;
        }
        
        // Sampling Interval
        DeploymentIntervals samplingInterval = DeploymentIntervalsUtilities.samplingInterval(deployment);
        if(samplingInterval.getAmount() != samplingMillis.longValue()) {
            samplingInterval.setAmount(samplingMillis);
            samplingInterval.setUpdatedAt(new Date());
            samplingInterval.setUpdatedBy(deployment.getUserId().getId());
            needsRelaunch = 1;
        }
        
        // Device Force Relaunch
        if(force == true || needsRelaunch == 1) {
            device.setNeedsRelaunch(true);
            device.setReadoutOnPowerReset(readout);
            device.setUpdatedAt(new Date());
            device.setUpdatedBy(deployment.getUserId().getId());
        } else if(((device.getReadoutOnPowerReset() == null || device.getReadoutOnPowerReset() == (short)0) && 
                    readout == true ||
                  device.getReadoutOnPowerReset() != null && device.getReadoutOnPowerReset() == (short)1 &&
                    readout == false)) {
            device.setReadoutOnPowerReset(readout);
            device.setUpdatedAt(new Date());
            device.setUpdatedBy(deployment.getUserId().getId());
        }
        
        try {
            deployment = df.saveWithoutPre(deployment);
        } catch(Exception e) {
        	log.error("Database Error: ", e);
        	addErrorMessage("An error occurred while trying to save the device's launch configuration.");
            return;
        }
        
        deviceDetailsBean.setDeployment(deployment);
        deviceInfoBean.data2Form();
        addInfoMessage("Launch configuration successfully saved. " + 
                       DeploymentUtilities.description(deployment) + 
                       " will be reconfigured the next time it connects.");
        
        if(mode.equalsIgnoreCase("next")) {
        	configTreeBean.next();
        }
    }

    public void updateBadges() {
    	FacesContext facesContext = FacesContext.getCurrentInstance();
        Application facesApplication = facesContext.getApplication();
        DeviceDetailsBean deviceDetailsBean = facesApplication.evaluateExpressionGet(facesContext, 
    	                                                                                                 "#{deviceDetails}", 
    	                                                                                                 DeviceDetailsBean.class);
        
        ConfigBadgesBean configBadgesBean = facesApplication.evaluateExpressionGet(facesContext, 
                "#{configBadges}", 
                ConfigBadgesBean.class);
        Deployments deployment = deviceDetailsBean.getDeployment();
        Devices device = deployment.getDeviceId();
        
        if(facesMessages.size() > 0) {
            FacesMessage facesMessage = facesMessages.get(0);
            
            facesMessages = new ArrayList<FacesMessage>();

            if(facesMessage.getSeverity().equals(FacesMessage.SEVERITY_ERROR)) {
                addErrorMessage(facesMessage.getSummary());
            } else if(facesMessage.getSeverity().equals(FacesMessage.SEVERITY_INFO)) {
                addInfoMessage(facesMessage.getSummary());
            }
        }
        
        Integer loggingSecondsInt = null;
        Integer loggingMinutesInt = null;
        Integer loggingHoursInt = null;
        
        try {
        	loggingSecondsInt = Integer.parseInt(loggingSeconds);
        } catch(NumberFormatException nfe) {
        	loggingSeconds = "0";
        }
        
        try {
        	loggingMinutesInt = Integer.parseInt(loggingMinutes);
        } catch(NumberFormatException nfe) {
        	loggingMinutes = "0";
        }
        
        try {
        	loggingHoursInt = Integer.parseInt(loggingHours);
        } catch(NumberFormatException nfe) {
        	loggingHours = "0";
        }
        
     // Create artificial deployment object from a copy of the deployment. 
     // This is necessary to keep the actual deployment copy independent.
     	Deployments badgeDeployment = new Deployments();
     	badgeDeployment.setDeviceId(device);
     	badgeDeployment.setDeploymentIntervalsCollection(new ArrayList<DeploymentIntervals>());
     	badgeDeployment.setIsActive(true);
    	
    	for (DeploymentIntervals interval : deployment.getActiveDeploymentIntervalsCollection()) {
    		DeploymentIntervals badgeInterval = new DeploymentIntervals();
    		badgeInterval.setIntervalTypeId(interval.getIntervalTypeId());
    		badgeInterval.setAmount(interval.getAmount());
    		badgeInterval.setValidStartTime(interval.getValidStartTime());
    		badgeInterval.setValidEndTime(interval.getValidEndTime());
    		badgeInterval.setNightMode(interval.getNightMode());
    		badgeInterval.setIsActive(true);

    		// Add to artificial deployment object
    		badgeDeployment.getDeploymentIntervalsCollection().add(badgeInterval);
     	}
        
     	DeploymentIntervals loggingInterval = DeploymentIntervalsUtilities.loggingInterval(badgeDeployment);
        Long loggingSecondsMillis = 0L;
        Long loggingMinutesMillis = 0L;
        Long loggingHoursMillis = 0L;

        if(loggingSecondsInt != null) {
        	loggingSecondsMillis = TimeUnit.SECONDS.toMillis(loggingSecondsInt);
        }
        
        if(loggingMinutesInt != null) {
        	loggingMinutesMillis = TimeUnit.MINUTES.toMillis(loggingMinutesInt);
        }
        
        if(loggingHoursInt != null) {
        	loggingHoursMillis = TimeUnit.HOURS.toMillis (loggingHoursInt);
        }
                
        loggingInterval.setAmount(loggingSecondsMillis + loggingMinutesMillis + loggingHoursMillis);
        
        configBadgesBean.setConnectionsPerDayRendered(false);
        if(device.getCommPlanId().getShowTracking() == 1) {
            configBadgesBean.setActualDataUsageRendered(true);
            configBadgesBean.setActualDataUsage(DeviceUtilities.determineActualUsagePercentage(device));
            configBadgesBean.setActualDataUsageStyle((DeviceUtilities.determineActualUsagePercentage(device).intValue() > 100) ? "actual-data-usage-value-bad" : "actual-data-usage-value-good");
            
            configBadgesBean.setEstimatedDataUsageRendered(true);
	        Map dataUsage = DeviceUtilities.dataUsage(badgeDeployment);
            configBadgesBean.setEstimatedDataUsage(DeviceUtilities.determineEstimatedUsagePercentage((Double)dataUsage.get("estimatedBytesTransferred"),
                                                   																	 (Double)dataUsage.get("bytesAllowed")));
            
            if(DeviceUtilities.determineEstimatedUsagePercentage((Double)dataUsage.get("estimatedBytesTransferred"),
            													 (Double)dataUsage.get("bytesAllowed")).intValue() > 100) {
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-bad");
                configBadgesBean.setExceedDaysRendered(true);
                configBadgesBean.setExceedDays((String)dataUsage.get("exceedDate"));
            } else {
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-good");
                configBadgesBean.setExceedDaysRendered(false);
            }
            configBadgesBean.setDataUsageDisclaimerRendered(true);
            
        } else {
        	configBadgesBean.setActualDataUsageRendered(false);
        	configBadgesBean.setEstimatedDataUsageRendered(false);
        	configBadgesBean.setExceedDaysRendered(false);
        	configBadgesBean.setDataUsageDisclaimerRendered(false);
        }
    }
    
    public void setUpBadges(){
    	FacesContext facesContext = FacesContext.getCurrentInstance();
        Application facesApplication = facesContext.getApplication();
        ConfigBadgesBean configBadgesBean = facesApplication.evaluateExpressionGet(facesContext, 
                "#{configBadges}", 
                ConfigBadgesBean.class);
        
        configBadgesBean.setConnectionsPerDayRendered(false);
        
    }
    
    public void checkForNumber(AjaxBehaviorEvent event) {
    	
    	try {
        	Integer.parseInt(loggingHours);
        } catch(NumberFormatException nfe) {
        	loggingHours = "0";
        	return;
        }
        
        try {
        	Integer.parseInt(loggingMinutes);
        } catch(NumberFormatException nfe) {
        	loggingMinutes = "0";
        	return;
        }

        try {
        	Integer.parseInt(loggingSeconds);
        } catch(NumberFormatException nfe) {
        	loggingSeconds = "0";
        	return;
        }

        if(samplingEnable) {
	        try {
	        	Integer.parseInt(samplingMinutes);
	        } catch(NumberFormatException nfe) {
	        	samplingMinutes = "0";
	        	return;
	        }

	        try {
	        	Integer.parseInt(samplingSeconds);
	        } catch(NumberFormatException nfe) {
	        	samplingSeconds = "0";
	        	return;
	        }
        }

        return;
    }

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<FacesMessage> getFacesMessages() {
		return facesMessages;
	}

	public void setFacesMessages(List<FacesMessage> facesMessages) {
		this.facesMessages = facesMessages;
	}

	public String getLaunchConfigTooltip() {
		return launchConfigTooltip;
	}

	public void setLaunchConfigTooltip(String launchConfigTooltip) {
		this.launchConfigTooltip = launchConfigTooltip;
	}

	public String getLoggingHours() {
		return loggingHours;
	}

	public void setLoggingHours(String loggingHours) {
		this.loggingHours = loggingHours;
	}

	public String getLoggingMinutes() {
		return loggingMinutes;
	}

	public void setLoggingMinutes(String loggingMinutes) {
		this.loggingMinutes = loggingMinutes;
	}

	public String getLoggingSeconds() {
		return loggingSeconds;
	}

	public void setLoggingSeconds(String loggingSeconds) {
		this.loggingSeconds = loggingSeconds;
	}

	public boolean isSamplingEnable() {
		return samplingEnable;
	}

	public void setSamplingEnable(boolean samplingEnable) {
		this.samplingEnable = samplingEnable;
	}

	public String getSamplingMinutes() {
		return samplingMinutes;
	}

	public void setSamplingMinutes(String samplingMinutes) {
		this.samplingMinutes = samplingMinutes;
	}

	public String getSamplingSeconds() {
		return samplingSeconds;
	}

	public void setSamplingSeconds(String samplingSeconds) {
		this.samplingSeconds = samplingSeconds;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public boolean isReadout() {
		return readout;
	}

	public void setReadout(boolean readout) {
		this.readout = readout;
	}

	public String getFullReadoutTooltip() {
		return fullReadoutTooltip;
	}

	public void setFullReadoutTooltip(String fullReadoutTooltip) {
		this.fullReadoutTooltip = fullReadoutTooltip;
	}

	public String getDescriptionStyle() {
		return descriptionStyle;
	}

	public void setDescriptionStyle(String descriptionStyle) {
		this.descriptionStyle = descriptionStyle;
	}

	public String getLoggingHoursStyle() {
		return loggingHoursStyle;
	}

	public void setLoggingHoursStyle(String loggingHoursStyle) {
		this.loggingHoursStyle = loggingHoursStyle;
	}

	public String getLoggingMinutesStyle() {
		return loggingMinutesStyle;
	}

	public void setLoggingMinutesStyle(String loggingMinutesStyle) {
		this.loggingMinutesStyle = loggingMinutesStyle;
	}

	public String getLoggingSecondsStyle() {
		return loggingSecondsStyle;
	}

	public void setLoggingSecondsStyle(String loggingSecondsStyle) {
		this.loggingSecondsStyle = loggingSecondsStyle;
	}

	public String getSamplingEnableStyle() {
		return samplingEnableStyle;
	}

	public void setSamplingEnableStyle(String samplingEnableStyle) {
		this.samplingEnableStyle = samplingEnableStyle;
	}

	public String getSamplingMinutesStyle() {
		return samplingMinutesStyle;
	}

	public void setSamplingMinutesStyle(String samplingMinutesStyle) {
		this.samplingMinutesStyle = samplingMinutesStyle;
	}

	public String getSamplingSecondsStyle() {
		return samplingSecondsStyle;
	}

	public void setSamplingSecondsStyle(String samplingSecondsStyle) {
		this.samplingSecondsStyle = samplingSecondsStyle;
	}

	public String getForceStyle() {
		return forceStyle;
	}

	public void setForceStyle(String forceStyle) {
		this.forceStyle = forceStyle;
	}

	public String getReadoutStyle() {
		return readoutStyle;
	}

	public void setReadoutStyle(String readoutStyle) {
		this.readoutStyle = readoutStyle;
	}

}
