/*
 * Builds and saves the sensor configuration and latest-conditions panels for one deployed device,
 * as a JSF view-scoped bean. data2Form reads the deployment from the deviceDetails bean and turns
 * its entities into display pojos. Devices with peripheral modules get one pojo per module,
 * holding its sensors, relays and motes; other devices get a flat sensor list headed by a relay
 * row. The selection handlers pass the chosen item to the configTree and sibling config beans,
 * then rebuild. save picks one of four save paths, which persist through DeviceSensorsFacade,
 * repopulate the edited pojo and refresh the deviceDetails, header and realTimePlots beans.
 */
package com.quanora.hobolink.config;

import com.quanora.aurora.entity.AlarmActions;
import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceRelays;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.MoteDeviceSensors;
import com.quanora.aurora.entity.Motes;
import com.quanora.aurora.entity.ProductMeasures;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.ScaledSeries;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;
import com.quanora.aurora.entity.manager.DeviceSensorsFacade;
import com.quanora.aurora.entity.manager.ProductsFacade;
import com.quanora.aurora.util.deviceSensor.DeviceSensorUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.aurora.util.heading.HeadingInWords;
import com.quanora.aurora.util.relay.RelayUtilities;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.aurora.util.user.UserPrefUtilities;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.devices.DeviceDetailsBaseBean;
import com.quanora.hobolink.devices.DeviceDetailsHeaderBean;
import com.quanora.hobolink.devices.RealTimePlotsBean;
import com.quanora.hobolink.pojos.SimpleDeviceModulePojo;
import com.quanora.hobolink.pojos.SimpleDeviceRelayPojo;
import com.quanora.hobolink.pojos.SimpleDeviceSensorPojo;
import com.quanora.hobolink.pojos.SimpleMotePojo;
import com.quanora.hobolink.util.LatestConditionsDateFormatter;
import com.quanora.util.date.DateUtilities;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.faces.application.FacesMessage;
import javax.faces.application.NavigationHandler;
import javax.faces.application.ResourceHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.model.SelectItemGroup;
import javax.persistence.NoResultException;
import javax.persistence.OptimisticLockException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.primefaces.event.ToggleEvent;
import org.primefaces.model.TreeNode;

/**
 * Configuration for deployed device sensors.
 */
@ManagedBean(name = "sensorConfig")
@ViewScoped
public class SensorConfigurationBean implements Serializable {
	/**
	 * Base for the sequenceNumber values written by the reorder methods: the sensor at list
	 * position i gets 10000 + i, so the third row (i = 2) is stored as 10002.
	 * updateOrderingNumbers treats non-null values below this base as not yet migrated from the
	 * older sequenceNo field, and values at or above it as already assigned.
	 */
	private static final int SENSOR_ORDER_THRESHOLD = 10000;
    
    /**
     * simpleDeviceSensors holds every row of the sensor table in display order, and reorderTable
     * reads the client's "newOrder" indexes against it. In the flat layout, index 0 is the relay
     * row with id -1. In the module layout, simpleBatterySensors holds at most one entry, because
     * the battery search stops at its first match.
     */
    private List<SimpleDeviceSensorPojo> simpleDeviceSensors, simpleBatterySensors;
    
    /**
     * One pojo per active peripheral module, in the slot-number or uid order chosen in data2Form.
     * Sensor, relay and mote pojos hang off each module pojo rather than off this bean.
     */
    private List<SimpleDeviceModulePojo> simpleDeviceModules;
    
    private List<SimpleMotePojo> simpleMotes;
    
	/**
	 * Starts as plain text. data2Form replaces it with HTML in a span with id
	 * latestConditionsQtip. When data2Form returns early because there is no deployment, this
	 * plain default is what the page shows.
	 */
	private String latestConditionsHeader = "Latest Conditions";
	
	/**
	 * Ids of the item picked in the latest-conditions panel. The handlers pass -1 to mean that no
	 * sensor or relay is selected, for example when a whole module or relay module is chosen.
	 */
	private Integer latestConditionSelected, latestModuleSelected, latestRelaySelected;
	
    private static Logger log = Logger.getLogger(SensorConfigurationBean.class);
    
    /**
     * userId and user are taken from the deployment owner in data2Form. Unit-preference lookups
     * and every createdBy/updatedBy stamp in the save paths read these fields, so data2Form must
     * have run with a deployment before any save or scaling handler is used.
     */
    private Integer userId;
    
    private Users user;
    
    /**
     * The tooltip texts are HTML wrapped in single quotes, so the page can drop them straight into
     * JavaScript string literals. The constructor fills them once per view.
     */
    private String scalingTooltip;
    private String graphTotalsTooltip;
    private String currentRelayImage;
    private String currentRelayTooltip;
    private String latestConditionsTooltip;
    private String relayTooltip;
    
    /**
     * Set by data2Form from the device. It chooses the module or flat layout, the relay help page
     * in the constructor, the relay state wording in populateDeviceRelayPojo, and how save walks
     * the navigation tree.
     */
    private boolean hasPeripheralModules;
    
    /**
     * data2Form sets this back to -1 on every rebuild.
     */
    private Integer moduleActiveIndex;
    
    /**
     * Cached list of analog sensor products that populateDeviceSensorPojo loads when the list is
     * null or empty. data2Form replaces it with an empty list, so each rebuild fetches the
     * catalogue at most once and shares it across all analog rows.
     */
    private List<Products> products;
    
    /**
     * Local copy of every message added through addErrorMessage or addInfoMessage. It is replaced
     * by a new list in the constructor, in data2Form and at the start of save, so it holds only
     * the latest action's messages.
     */
    private List<FacesMessage> facesMessages;
    
    /**
     * Graph URL prefix for this deployment: the context path, then /users/ and the userId request
     * parameter, then /devices/ and the deployment id, then /graph. For example, context "/app",
     * parameter 7 and deployment 42 give "/app/users/7/devices/42/graph".
     */
    private String deviceSensorPathBase;
    
    /**
     * Static formatter shared by every instance. data2Form uses it to render the newest reading
     * time in the header. Because the field is public and non-final, replacing it changes the
     * header format for all views.
     */
    public static LatestConditionsDateFormatter latestConditionsDateFormatter = new LatestConditionsDateFormatter() {
    	public String formatDate(Calendar cal) {
    		return DateUtilities.shortDateAbbr(cal);
    	}
    };
    
    /**
     * data2Form runs before the tooltips are built, so hasPeripheralModules is already known when
     * the relay tooltip picks its help page. Running it in the constructor also means the view's
     * lists are filled on first access.
     */
    public SensorConfigurationBean() {
    	FacesContext context = FacesContext.getCurrentInstance();
    	ExternalContext externalContext = context.getExternalContext();

    	facesMessages = new ArrayList<FacesMessage>();
    	data2Form();
    	
    	//Build tool tips
    	String learnImageUrl = new StringBuilder().append(externalContext.getRequestContextPath())
			.append(ResourceHandler.RESOURCE_IDENTIFIER)
			.append("/pill-learn.png")
			.append(Util.getFacesMapping(context))
			.append("?ln=images")
			.toString();    	    	
    	
    	setScalingTooltip("'The Scaling feature allows you to scale your data<br/> to a different engineering unit." +
    					  "<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/Configuring%20Devices/scaling.htm\" target=\"_blank\"><img src=\"" 
				+ learnImageUrl + "\" border=\"0\"/></a></span>'");		
    	    	
    	// The apostrophe in "device's" is written as \\' in Java, which puts \' in the value, so
    	// it does not end the enclosing single-quoted JavaScript literal.
    	setGraphTotalsTooltip("'The Graph Totals feature allows you to add</br>totalized values to the graph for this sensor.</br>Graphs will be updated at the device\\'s next</br> connection." +
    						  "<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/Configuring%20Devices/sensors.htm\" target=\"_blank\"><img src=\"" 
							+ learnImageUrl + "\" border=\"0\"/></a></span>'");
    	
    	setLatestConditionsTooltip("'This panel shows the current readings for all</br>attached sensors, as well as the Relay State and</br>Battery State." +
    							 "<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/Monitoring%20Devices/latest-conditions.htm\" target=\"_blank\"><img src=\"" 
								+ learnImageUrl + "\" border=\"0\"/></a></span>'");
    	
    	// Devices with peripheral modules link to relay.htm. Devices without them link to the
    	// alternate relay page.
    	String relayHelp = "relay.htm";
    	if(!getHasPeripheralModules())
    		relayHelp = "relayU30.htm";   	
    	
    	    	setRelayTooltip("'HOBO Remote Monitoring Relay Contact" +
    			  "<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/Configuring%20Devices/" 
    			  + relayHelp + "\" target=\"_blank\"><img src=\"" 
					+ learnImageUrl + "\" border=\"0\"/></a></span>'");
    	    	
    }

    //Load form data
    public void data2Form() {
    	// Every list is recreated rather than cleared. The handlers call data2Form again after a
    	// selection or save, and fresh lists stop rows from piling up across calls. They also mean
    	// lists the page already holds are not changed in place.
    	facesMessages = new ArrayList<FacesMessage>();
    	moduleActiveIndex = -1;
    	simpleDeviceSensors = new ArrayList<SimpleDeviceSensorPojo>();
    	simpleDeviceModules = new ArrayList<SimpleDeviceModulePojo>();
    	simpleBatterySensors = new ArrayList<SimpleDeviceSensorPojo>();
    	products = new ArrayList<Products>();

    	// Epoch milliseconds of each sensor's last reading. As a sorted set, last() gives the
    	// newest reading for the header, and equal times collapse into one entry.
    	TreeSet<Long> latestReadingTimes = new TreeSet<Long>();
    	
    	// Module sensors are numbered in one run across all modules, not restarted per module. For
    	// example, two modules with three and two sensors give row indexes 0–2 and 3–4. Battery
    	// rows have their own counter starting at 0.
    	int configTreeRowIndex = 0, configTreeBatteryRowIndex = 0; 
    	boolean srwModule = false;
    	
    	FacesContext context = FacesContext.getCurrentInstance(); 
        // Both beans are resolved through EL. deviceDetails supplies the deployment.
        // navigationTabBean holds the map of panel collapsed states, which this bean reads and
        // updates while building module pojos.
        DeviceDetailsBaseBean deviceDetailsBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
        NavigationTabBean navigationTabBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        // With no deployment the method stops here. The lists stay empty and user and userId keep
        // their previous values, which are null on a first build.
        if (deviceDetailsBean.getDeployment() == null) return;
        
        Deployments deployment = deviceDetailsBean.getDeployment();
        user = deployment.getUserId();		                      
        userId = user.getId();
        
        // The user segment comes from the userId request parameter, not from the deployment owner
        // loaded above.
        setDeviceSensorPathBase(FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath()+
    			"/users/" + FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("userId") + 
        		"/devices/" + deployment.getId() + "/graph");
        
        //Determine Device Modules
        Devices device = deployment.getDeviceId();
        setHasPeripheralModules(DeviceModuleUtilities.hasPeripheral(device));
        
        if(getHasPeripheralModules()) {
        	// Only active modules whose module type is "peripheral" (case-insensitive) go on to
        	// become panel pojos.
        	List<DeviceModules> deviceModules = new ArrayList<DeviceModules>(device.getActiveDeviceModulesCollection());
        	List<DeviceModules> peripheralDeviceModules = new ArrayList<DeviceModules>();
        	
        	for(DeviceModules deviceModule : deviceModules) {
        		if(deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("peripheral"))
            		peripheralDeviceModules.add(deviceModule);
        	}
        		
        	// The sort key depends on the first module alone. If its slot number is positive, all
        	// modules are ordered by slot number; otherwise they are ordered by uid.
        	if(peripheralDeviceModules.get(0).getSlotNumber() > 0)
        		Collections.sort(peripheralDeviceModules, DeviceModuleUtilities.slotNumberCmp);
        	else
        		Collections.sort(peripheralDeviceModules, DeviceModuleUtilities.uidCmp);
        	
        		
    		
    		// URL of the configure icon, built like the help icon URL. It is reused in every
    		// module's configure link.
    		String configImageUrl = new StringBuilder().append(context.getExternalContext().getRequestContextPath())
    		.append(ResourceHandler.RESOURCE_IDENTIFIER)
    		.append("/config.png")
    		.append(Util.getFacesMapping(context))
    		.append("?ln=images")
    		.toString();
    		
    		// Counts only non-relay modules, so relay panels do not use up an accordion index.
    		// Modules ordered analog, relay, obus get indexes 0, none and 1.
    		int accordianTabIndex = 0;
    		for(int i=0; i < peripheralDeviceModules.size(); i++) {
    			DeviceModules deviceModule = peripheralDeviceModules.get(i);
    			SimpleDeviceModulePojo deviceModulePojo = new SimpleDeviceModulePojo();    			
    			
    			// Collapsed state is stored under "smart-sensor-panel_" plus the module id. When
    			// the map exists, a stored value is reused; otherwise the module starts expanded
    			// and that default is recorded.
    			if(navigationTabBean.getLatestConditionsToggle() != null) {
    				if(navigationTabBean.getLatestConditionsToggle().containsKey("smart-sensor-panel_" + deviceModule.getId())) {
    					deviceModulePojo.setCollapsed(navigationTabBean.getLatestConditionsToggle().get("smart-sensor-panel_" + deviceModule.getId()));
    				}
    				else {
    					deviceModulePojo.setCollapsed(false);
    					navigationTabBean.getLatestConditionsToggle().put("smart-sensor-panel_" + deviceModule.getId(), false);
    				}
    			}
    			else {
    				// A missing map is created here, so only the first module of a fresh state
    				// takes this branch. Later modules in the same loop find the map and go
    				// through the branch above.
    				navigationTabBean.setLatestConditionsToggle(new HashMap<String, Boolean>());
    				
    				if(i == 0) {
    					deviceModulePojo.setCollapsed(false);
    					navigationTabBean.getLatestConditionsToggle().put("smart-sensor-panel_" + deviceModule.getId(), false);
    				}
    				else {
    					deviceModulePojo.setCollapsed(true);
    					navigationTabBean.getLatestConditionsToggle().put("smart-sensor-panel_" + deviceModule.getId(), true);
    				}
    			}	
    				
    			deviceModulePojo.setId(deviceModule.getId());
    			deviceModulePojo.setStyleClass("smart-sensor-panel");
    			deviceModulePojo.setToggleable(true);
    			
    			// Relay modules keep their default accordion index.
    			if(!DeviceModuleUtilities.isRelay(deviceModule)) {
    				deviceModulePojo.setAccordianTabIndex(accordianTabIndex);
    				accordianTabIndex++;
    			}
    			
    			deviceModulePojo.setSerialNumber(deviceModule.getSerialNumber());
    			String moduleLabel = "";
    			// Modules with module code "obus" use the condition label alone. Other modules get
    			// a prefix of "Module" and the slot number minus one, so a module in slot 3 shows
    			// as "Module 2: " followed by its condition label.
    			if(deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("obus"))
				moduleLabel = DeviceModuleUtilities.conditionLabel(deviceModule);
    			else
    				moduleLabel = "Module " + (deviceModule.getSlotNumber()-1) + ": " + DeviceModuleUtilities.conditionLabel(deviceModule);    		
    			
    			String configLabel = null;
    			
    			// Each module kind sets its flag and label. Unless read-only, configLabel adds a
    			// gear link that calls a client function named config plus the module id plus a
    			// kind suffix. Smart modules use SmartModule; analog and wireless modules both use
    			// AnalogModule.
    			if(DeviceModuleUtilities.isObus(deviceModule)) {
								
    				deviceModulePojo.setIsObus(true);
    				
    				deviceModulePojo.setLabel(moduleLabel);
    				configLabel = moduleLabel;
    				
    				if(isReadOnly() == false)
    					configLabel = configLabel + "<span class=\"latest-conditions-config-module\"><a href=\"#\" onclick=\"config" + deviceModule.getId() + "SmartModule(); return false;\"><img src=\"" + configImageUrl + "\" title=\"Configure this module\" width=\"14px\" height=\"14px\" border=\"0\"/></a></span>";
    				
    				deviceModulePojo.setConfigLabel(configLabel);
				}
    			else if(DeviceModuleUtilities.isAnalog(deviceModule)) {
    				
    				deviceModulePojo.setIsAnalog(true);
    				deviceModulePojo.setLabel(moduleLabel);
    				configLabel = moduleLabel;
    				
    				if(isReadOnly() == false)
    					configLabel = configLabel + "<span class=\"latest-conditions-config-module\"><a href=\"#\" onclick=\"config" + deviceModule.getId() + "AnalogModule(); return false;\"><img src=\"" + configImageUrl + "\" title=\"Configure this module\" width=\"14px\" height=\"14px\" border=\"0\"/></a></span>";
    				
    				deviceModulePojo.setConfigLabel(configLabel);    				
    			}
					
    			else if(DeviceModuleUtilities.isSrw(deviceModule)) {
    				// Set when any wireless module is present, and read nowhere else in this
    				// method.
    				srwModule = true;
    				
    				deviceModulePojo.setIsSrw(true);
    				deviceModulePojo.setLabel(moduleLabel);
    				configLabel = moduleLabel;
    				
    				if(isReadOnly() == false)
    					configLabel = configLabel + "<span class=\"latest-conditions-config-module\"><a href=\"#\" onclick=\"config" + deviceModule.getId() + "AnalogModule(); return false;\"><img src=\"" + configImageUrl + "\" title=\"Configure this module\" width=\"14px\" height=\"14px\" border=\"0\"/></a></span>";
    				
    				deviceModulePojo.setConfigLabel(configLabel);
    			}
					
    			else if(DeviceModuleUtilities.isRelay(deviceModule)) {
    				
    				deviceModulePojo.setIsRelay(true);
    				// The relayQtip span id lets the client attach the relay tooltip. In read-only
    				// mode the config label is the same as the plain label, with no configure
    				// link.
    				deviceModulePojo.setLabel("<span id=\"relayQtip\">" + moduleLabel + "</span>");
    				
    				if(isReadOnly())
    					deviceModulePojo.setConfigLabel(deviceModulePojo.getLabel());
    				else {
    					deviceModulePojo.setConfigLabel("<span id=\"relayQtip\">" + moduleLabel + "</span>" +
        					"<span class=\"latest-conditions-config-module\">" +
        						"<a href=\"#\" onclick=\"config" + deviceModule.getId() + "RelayModule(); return false;\">" +
        							"<img src=\"" + configImageUrl + "\" title=\"Configure this module\" " +
        								"width=\"14px\" height=\"14px\" border=\"0\"/>" +
        							 "</a>" +
        							"</span>");
    				}
    				
    				deviceModulePojo.setTooltip(getRelayTooltip());
    			}
					
    			else if(DeviceModuleUtilities.isLcd(deviceModule)) {
    				// LCD modules get only their flag. No label, config label or child rows are
    				// set for them.
    				deviceModulePojo.setIsLcd(true);
    			}

    			if(DeviceModuleUtilities.isRelay(deviceModule)) {
    				deviceModulePojo.setDeviceRelays(new ArrayList<SimpleDeviceRelayPojo>());
    				// Relays are listed in relay-number order. Each becomes a relay pojo through
    				// populateDeviceRelayPojo.
    				List<DeviceRelays> deviceRelays = new ArrayList<DeviceRelays>(deviceModule.getActiveDeviceRelaysCollection());
    				Collections.sort(deviceRelays, RelayUtilities.relayNumberCmp);
    				for (DeviceRelays deviceRelay: deviceRelays) {
    					SimpleDeviceRelayPojo deviceRelayPojo = new SimpleDeviceRelayPojo();
    					populateDeviceRelayPojo(deviceRelayPojo, deviceRelay);
    					deviceModulePojo.getDeviceRelays().add(deviceRelayPojo);
    				}
    			}
    			else if(DeviceModuleUtilities.isObus(deviceModule) || DeviceModuleUtilities.isAnalog(deviceModule) || DeviceModuleUtilities.isSrw(deviceModule)) {
	    			deviceModulePojo.setDeviceSensors(new ArrayList<SimpleDeviceSensorPojo>());
					List<DeviceSensors> deviceSensors = new ArrayList<DeviceSensors>(deviceModule.getActiveDeviceSensorsCollection());
					// The sequence numbers are normalised, and possibly saved, before sorting.
					// Without this step, a module whose sensors still had null numbers would sort
					// unpredictably.
					updateOrderingNumbers(deviceSensors);
					Collections.sort(deviceSensors, DeviceSensorUtilities.sequenceNumberCmp);
					
					for (DeviceSensors deviceSensor: deviceSensors) {
						log.debug("Reviewing deviceSensor: " + deviceSensor);
						SimpleDeviceSensorPojo deviceSensorPojo = new SimpleDeviceSensorPojo();
						
						//Ignore Rx3000 mote battery for SRW Module
						if(DeviceModuleUtilities.isSrw(deviceModule)) {
							if(deviceSensor.getSensorId().getProductId().getProductCode().equalsIgnoreCase("RX3000 MOTE BATTERY"))
								continue;
						}
						
						populateDeviceSensorPojo(deviceSensorPojo, deviceSensor);
						
						deviceSensorPojo.setConfigTreeRowIndex(configTreeRowIndex); configTreeRowIndex++;
						
						log.debug("Adding simple device sensor: " + deviceSensorPojo);
						simpleDeviceSensors.add(deviceSensorPojo);
						deviceModulePojo.getDeviceSensors().add(deviceSensorPojo);
	
						//Collect latest reading times for control bar label
						if (deviceSensor.getSensorId().getLastReadingTime() != null) {
							latestReadingTimes.add(deviceSensor.getSensorId().getLastReadingTime().getTime());
						} 
					}
					
					//Motes (only for SRW Module)
					if(DeviceModuleUtilities.isSrw(deviceModule) && deviceModule.getMotesCollection() != null && !deviceModule.getMotesCollection().isEmpty()) {
		    			deviceModulePojo.setMotes(new ArrayList<SimpleMotePojo>());
						List<Motes> motes = new ArrayList<Motes>(deviceModule.getMotesCollection());
						
						for(Motes mote : motes) {
							SimpleMotePojo motePojo = new SimpleMotePojo();
							
							populateMotePojo(motePojo, mote);
							
							deviceModulePojo.getMotes().add(motePojo);
						}
					}
    			}
				
    			log.debug("Adding simple device module: " + deviceModulePojo + "; id: " + deviceModulePojo.getId());
    			getSimpleDeviceModules().add(deviceModulePojo);
    		}
    		
    //Gather the device battery sensor		
	    	List<DeviceSensors> allDeviceSensors = new ArrayList<DeviceSensors>(device.getActiveDeviceSensorsCollection());
	    	for(DeviceSensors allDeviceSensor : allDeviceSensors) {
	    		if(allDeviceSensor.getSensorId().getProductId().getProductCode().equalsIgnoreCase("RX3000 Battery")) {
	    			SimpleDeviceSensorPojo allDeviceSensorPojo = new SimpleDeviceSensorPojo();
	    			populateDeviceSensorPojo(allDeviceSensorPojo, allDeviceSensor);
	    			allDeviceSensorPojo.setConfigTreeRowIndex(configTreeBatteryRowIndex); configTreeBatteryRowIndex++;
	    			getSimpleBatterySensors().add(allDeviceSensorPojo);
	    			
	    			if (allDeviceSensor.getSensorId().getLastReadingTime() != null) 
						latestReadingTimes.add(allDeviceSensor.getSensorId().getLastReadingTime().getTime());
	    			
	    			break;
	    		}
	    	}
    		
    	} else {
    		// In the flat layout there are no modules. A relay row with id -1 is placed at index
    		// 0, then every active device sensor follows in sequence order. reorderTable depends
    		// on that first slot. The header keeps its default text here, because no reading times
    		// are collected in this branch.
    		List<DeviceSensors> deviceSensors =  new ArrayList<DeviceSensors>(device.getActiveDeviceSensorsCollection());
			updateOrderingNumbers(deviceSensors);
			Collections.sort(deviceSensors, DeviceSensorUtilities.sequenceNumberCmp);
	        SimpleDeviceSensorPojo relayPojo = new SimpleDeviceSensorPojo();
	        relayPojo.setId(-1);
	        relayPojo.setRelay(true);
	        relayPojo.setLatestConditionLabel("Relay State:");
	        // A device relay state of 0 shows as Open/Deactivated, and any other value shows as
	        // Closed/Activated.
	        if (deployment.getDeviceId().getCurrentRelayState() == 0) {
	            relayPojo.setRelayState("Open");
	            relayPojo.setLatestReading("Deactivated");
	            relayPojo.setDisplayUnitsOfMeasurement("(Open)");
	        } else {
	            relayPojo.setRelayState("Closed");
	            relayPojo.setLatestReading("Activated");
	            relayPojo.setDisplayUnitsOfMeasurement("(Closed)");
	        }
	        relayPojo.setConfigTreeRowIndex(configTreeRowIndex); configTreeRowIndex++;
	        simpleDeviceSensors.add(relayPojo);
			for (DeviceSensors deviceSensor: deviceSensors) {
				SimpleDeviceSensorPojo pojo = new SimpleDeviceSensorPojo();
				populateDeviceSensorPojo(pojo, deviceSensor);
				pojo.setConfigTreeRowIndex(configTreeRowIndex); configTreeRowIndex++;
				simpleDeviceSensors.add(pojo);
			}
    	}

		// Sort results by date and add latest condition
        latestConditionsHeader = "<span id=\"latestConditionsQtip\">";
        if (latestReadingTimes != null && latestReadingTimes.size() > 0) {
            Calendar latestReadingCal = Calendar.getInstance();	
            latestReadingCal.setTimeInMillis(latestReadingTimes.last());
            latestReadingCal.setTimeZone(TimeZone.getTimeZone(deployment.getTimeZone()));
            latestConditionsHeader += "Conditions " + latestConditionsDateFormatter.formatDate(latestReadingCal);
        }
        else {
            latestConditionsHeader += "Latest Conditions";
        }    
        latestConditionsHeader += "</span>";
    }

    //Handlers for Latest Condition Sensors
    public void processLatestConditionSelected(Integer latestConditionSelected) {
    	setLatestConditionSelected(latestConditionSelected);
    	
    	FacesContext context = FacesContext.getCurrentInstance();
    	NavigationTabBean navigationTabBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
    	ConfigNavigationTreeBean configTree = 
    		context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
    	
    	configTree.data2Form();
		configTree.processLatestConditionSelected(latestConditionSelected);
		
        data2Form();
        
        if(navigationTabBean.isMobile()) {
        	NavigationHandler navigator = context.getApplication().getNavigationHandler();
    		navigator.handleNavigation(context, null, "pretty:config");
		}
    }
    
    /**
     * Two-argument form for a sensor inside a module. It clears the sensor list first and tells
     * the moduleConfig bean to show the module collapsed, since a single sensor is the focus. The
     * one-argument form below selects the whole module expanded.
     */
    public void processLatestModuleSelected(Integer latestModuleSelected, Integer latestConditionSelected) {   	
   		setLatestModuleSelected(latestModuleSelected);
   		setLatestConditionSelected(latestConditionSelected);
    	setSimpleDeviceSensors(new ArrayList<SimpleDeviceSensorPojo>());
    	
    	FacesContext context = FacesContext.getCurrentInstance();
    	NavigationTabBean navigationTabBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
		ConfigNavigationTreeBean configTree = 
    		context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
    	
		configTree.data2Form();
		configTree.processLatestModuleSelected(latestModuleSelected, latestConditionSelected);
		
		data2Form();
		
		ModuleConfigurationBean moduleConfigurationBean =
			context.getApplication().evaluateExpressionGet(context, "#{moduleConfig}", ModuleConfigurationBean.class);
		moduleConfigurationBean.setLatestModuleSelected(latestModuleSelected);
		moduleConfigurationBean.setLatestModuleCollapsed(true);
		
		moduleConfigurationBean.data2Form();
    	
        if(navigationTabBean.isMobile()) {
        	NavigationHandler navigator = context.getApplication().getNavigationHandler();
    		navigator.handleNavigation(context, null, "pretty:config");
		}
    }
    
    /**
     * Selects a whole module with no sensor: the condition selection is set to -1 and moduleConfig
     * is told to show the module expanded. Then the tree, this bean and moduleConfig are rebuilt
     * in that order.
     */
    public void processLatestModuleSelected(Integer latestModuleSelected) {    	
		setLatestModuleSelected(latestModuleSelected);
		setLatestConditionSelected(-1);
		
    	FacesContext context = FacesContext.getCurrentInstance();
    	NavigationTabBean navigationTabBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
		ConfigNavigationTreeBean configTree = 
    		context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
		    	
		configTree.data2Form();
		configTree.processLatestModuleSelected(latestModuleSelected);
		
		data2Form();
		
		ModuleConfigurationBean moduleConfigurationBean =
			context.getApplication().evaluateExpressionGet(context, "#{moduleConfig}", ModuleConfigurationBean.class);
		moduleConfigurationBean.setLatestModuleSelected(latestModuleSelected);
		moduleConfigurationBean.setLatestModuleCollapsed(false);
		
		moduleConfigurationBean.data2Form();
    	
        if(navigationTabBean.isMobile()) {
        	NavigationHandler navigator = context.getApplication().getNavigationHandler();
    		navigator.handleNavigation(context, null, "pretty:config");
		}
    }
    
    /**
     * A single relay is selected. This bean is not rebuilt. The relaysConfig bean is told there is
     * no selected relay module (-1) and is given the relay, then it rebuilds its own data.
     */
    public void processLatestRelaySelected(Integer latestRelaySelected) {
    	setLatestRelaySelected(latestRelaySelected);
    	FacesContext context = FacesContext.getCurrentInstance();
    	NavigationTabBean navigationTabBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
		ConfigNavigationTreeBean configTree = 
    		context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
    
		configTree.data2Form();
		configTree.processLatestRelaySelected(latestRelaySelected);
		
		RelaysConfigurationBean relaysConfigurationBean =
			context.getApplication().evaluateExpressionGet(context, "#{relaysConfig}", RelaysConfigurationBean.class);
		relaysConfigurationBean.setLatestRelayModuleSelected(-1);
		relaysConfigurationBean.setLatestRelaySelected(latestRelaySelected);
		
		relaysConfigurationBean.data2Form();
		
        if(navigationTabBean.isMobile()) {
        	NavigationHandler navigator = context.getApplication().getNavigationHandler();
    		navigator.handleNavigation(context, null, "pretty:config");
		}
    }
    
    /**
     * A whole relay module is selected: the relay selection is -1 both here and in relaysConfig.
     * Only the tree and relaysConfig are rebuilt.
     */
    public void processLatestRelayModuleSelected(Integer latestRelayModuleSelected) {
    	setLatestRelaySelected(-1);
    	FacesContext context = FacesContext.getCurrentInstance();    	
    	NavigationTabBean navigationTabBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
		ConfigNavigationTreeBean configTree = 
    		context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);

		configTree.data2Form();
		configTree.processLatestRelayModuleSelected(latestRelayModuleSelected);
		
		RelaysConfigurationBean relaysConfigurationBean =
			context.getApplication().evaluateExpressionGet(context, "#{relaysConfig}", RelaysConfigurationBean.class);
		
		relaysConfigurationBean.setLatestRelayModuleSelected(latestRelayModuleSelected);
		relaysConfigurationBean.setLatestRelaySelected(-1);
		
		relaysConfigurationBean.data2Form();
		
        if(navigationTabBean.isMobile()) {
        	NavigationHandler navigator = context.getApplication().getNavigationHandler();
    		navigator.handleNavigation(context, null, "pretty:config");
		}
    }
    
    /**
     * The battery sensor is selected. The tree rebuilds and selects it through its own battery
     * handler, then this bean rebuilds.
     */
    public void processLatestBatterySelected(Integer latestConditionSelected) {
    	setLatestConditionSelected(latestConditionSelected);
    	moduleActiveIndex = 0;
    	
    	FacesContext context = FacesContext.getCurrentInstance(); 
    	NavigationTabBean navigationTabBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
		ConfigNavigationTreeBean configTree = 
    		context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
		
		configTree.data2Form();
		configTree.processLatestBatterySelected(latestConditionSelected);
    	
    	data2Form();
    	
        if(navigationTabBean.isMobile()) {
        	NavigationHandler navigator = context.getApplication().getNavigationHandler();
    		navigator.handleNavigation(context, null, "pretty:config");
		}
    }
    
    /**
     * Guards the mobile configuration page. Non-mobile requests get a 403 response and the
     * response is marked complete, so rendering stops. Any error raised while sending it is
     * discarded.
     */
    public void checkMobileStatus() {
    	FacesContext context = FacesContext.getCurrentInstance();
    	NavigationTabBean navigationTabBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
		ConfigNavigationTreeBean configTree = 
    		context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
    	DeviceDetailsBaseBean deviceDetailsBean =
    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
    	
    	if(!navigationTabBean.isMobile()) {
    		try {
    			context.getExternalContext().responseSendError(HttpServletResponse.SC_FORBIDDEN, "Invalid request.");
    			context.responseComplete();
    		} catch(Exception e) {}
    		
    		return;
    	}
    	
    	// The ids are compared as int values so that two equal Integer objects are not seen as
    	// different. The tree is rebuilt only when it still holds another deployment.
    	if(configTree.getDeploymentId().intValue() != deviceDetailsBean.getDeployment().getId().intValue()) {
    		configTree.data2Form();	
    	}    	
    }
    
    /**
     * The "newOrder" parameter lists current row indexes in their new order. With rows [relay, A,
     * B] and "0,2,1", the new list is [relay, B, A]. Then B at i = 1 needs 10001 and A at i = 2
     * needs 10002, and only rows whose stored number differs are written.
     */
    public void reorderTable() {
        String newOrderStr = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("newOrder");
        log.info("Sensor reorder called: " + newOrderStr);

        String[] newOrder = newOrderStr.split(",");
        int numberDeviceSensors = simpleDeviceSensors.size();
        SimpleDeviceSensorPojo[] newList = new SimpleDeviceSensorPojo[numberDeviceSensors];
        boolean haveThreshold = false;
        for (int i=0; i<newOrder.length; i++) {
        	String strListIndex = newOrder[i];
        	int listIndex = Integer.parseInt(strListIndex);
        	SimpleDeviceSensorPojo pojo = simpleDeviceSensors.get(listIndex);
        	newList[i] = pojo;
        	// Position 0 is left out because it holds the relay row, which is not a stored sensor.
        	// haveThreshold is only logged and does not change the update below.
        	if (i != 0 && pojo.getSequenceNumber() >= SENSOR_ORDER_THRESHOLD) { // 0 is reserved for relay
                haveThreshold = true;
        	}
        }
        // Arrays.asList gives a fixed-size list backed by the array. Adding to or removing from
        // simpleDeviceSensors fails until data2Form replaces the list.
        simpleDeviceSensors = Arrays.asList(newList);
        log.info("Sequence numbers have threshold: " + haveThreshold);

        DeviceSensorsFacade deviceSensorsFacade = new DeviceSensorsFacade();
        try {
        	// The loop starts at 1 because the relay row at index 0 has id -1 and no database
        	// record. Each changed row is reloaded by id, renumbered and saved on its own. The
        	// pojo gets the same number, so a repeated reorder skips rows that are already in
        	// place.
        	for (int i=1; i < simpleDeviceSensors.size(); i++) {
            	SimpleDeviceSensorPojo pojo = simpleDeviceSensors.get(i);
            	Integer oldSeq = pojo.getSequenceNumber();
            	if (SENSOR_ORDER_THRESHOLD + i != oldSeq) {
            		// update device sensor record with new sequence number value
                    Integer id = pojo.getId();
                    DeviceSensors deviceSensor = deviceSensorsFacade.findById(id);
                    deviceSensor.setSequenceNumber(SENSOR_ORDER_THRESHOLD + i);
                    pojo.setSequenceNumber(SENSOR_ORDER_THRESHOLD + i);
                    deviceSensorsFacade.save(deviceSensor);
            	}
            }
		} catch (Exception e) {
	        log.error("Got error updating deviceSensor sequence number", e);
	        addErrorMessage("Error saving sensor reordering.");
			throw new RuntimeException(e);
		}
        
        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBaseBean deviceDetailsBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
        // These beans are rebuilt so that the device details and real-time plots show the sensors
        // in their new order.
        deviceDetailsBean.data2Form();
        
        RealTimePlotsBean realTimePlotsBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
        realTimePlotsBean.data2Form();
    } 
    
    //Reordering for Smart Sensors
    public void reorderModuleTable(SimpleDeviceModulePojo simpleModulePojo) {
    	String newOrderStr = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("newOrder");
        log.info("Sensor reorder called: "+newOrderStr);
        
        String[] newOrder = newOrderStr.split(",");
        int numberDeviceSensors = simpleModulePojo.getDeviceSensors().size();
		SimpleDeviceSensorPojo[] newList = new SimpleDeviceSensorPojo[numberDeviceSensors];
		boolean haveThreshold = false;
		for (int i=0; i<newOrder.length; i++) {
        	String strListIndex = newOrder[i];
        	int listIndex = Integer.parseInt(strListIndex);
        	SimpleDeviceSensorPojo pojo =  simpleModulePojo.getDeviceSensors().get(listIndex);
        	newList[i] = pojo;
        	if (pojo.getSequenceNumber() >= SENSOR_ORDER_THRESHOLD) {
        		haveThreshold = true;
        	}
        }
        simpleModulePojo.setDeviceSensors(Arrays.asList(newList));
        log.info("Sequence numbers have threshold: "+haveThreshold);
          
        DeviceSensorsFacade deviceSensorsFacade = new DeviceSensorsFacade();
        try {
        	for (int i=0; i < simpleModulePojo.getDeviceSensors().size(); i++) {
            	SimpleDeviceSensorPojo pojo = simpleModulePojo.getDeviceSensors().get(i);
            	Integer oldSeq = pojo.getSequenceNumber();
            	if (SENSOR_ORDER_THRESHOLD + i != oldSeq) {
            		// update device sensor record with new sequence number value
            		Integer id = pojo.getId();
            		DeviceSensors deviceSensor = deviceSensorsFacade.findById(id);
            		deviceSensor.setSequenceNumber(SENSOR_ORDER_THRESHOLD + i);
            		pojo.setSequenceNumber(SENSOR_ORDER_THRESHOLD + i);
            		deviceSensorsFacade.save(deviceSensor);
            	}
            }
		} catch (Exception e) {
	        log.error("Got error updating deviceSensor sequence number", e);
	        addErrorMessage("Error saving sensor reordering.");
			throw new RuntimeException(e);
		}
        
        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBaseBean deviceDetailsBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
        deviceDetailsBean.data2Form();
        
        RealTimePlotsBean realTimePlotsBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
        realTimePlotsBean.data2Form();
    }
    
    //Handle scaling on analog sensor
    public void processAnalogScalingSelected(SimpleDeviceSensorPojo deviceSensorPojo) {
    	FacesContext context = FacesContext.getCurrentInstance();
    	DeviceDetailsBaseBean deviceDetailsBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
		UserPreferences unitPref = UserPrefUtilities.getUnitPreferenceForUser(user);
		String unitSystem = unitPref.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";		                
		
		Devices device = deviceDetailsBean.getDeployment().getDeviceId();
        DeviceSensors deviceSensor = null;
        List<DeviceSensors> deviceSensors = device.getActiveDeviceSensorsCollection();
        for (DeviceSensors evalDeviceSensor : deviceSensors) {
            if (evalDeviceSensor.getId().intValue() == deviceSensorPojo.getId().intValue()) {
                deviceSensor = evalDeviceSensor;
                break;
            }
        }
        
		Sensors sensor = deviceSensor.getSensorId();
		
		Products currentSensorProduct = sensor.getProductId();
		boolean sensorTypeChanged = false;
		// When the pojo names a different analog product, the entity's sensor is switched in
		// memory to that product and to its first active, default, SI measurement type. Units and
		// default ranges below then follow the new type. This method itself saves nothing.
		if(currentSensorProduct.getId().intValue() != deviceSensorPojo.getAnalogSensorProduct().intValue()) {
			sensorTypeChanged = true;
			ProductsFacade pf = new ProductsFacade();
			Products newSensorProduct = pf.findById(deviceSensorPojo.getAnalogSensorProduct());
			sensor.setProductId(newSensorProduct);
					
			List<ProductMeasures> productMeasures = new ArrayList<ProductMeasures>(newSensorProduct.getProductMeasuresCollection());
			MeasurementTypes measurementType = null;
			for(ProductMeasures productMeasure : productMeasures) {
				if(productMeasure.isActive() && productMeasure.isDefaultValue() && productMeasure.isSi()) {
					measurementType = productMeasure.getMeasurementTypeId();
					break;
				}
			}
			
			sensor.setMeasurementTypeId(measurementType);
			
			String displayUnitsOfMeasure = SensorUtilities.unitsOfMeasureFor(unitSystem,  deviceSensor);
			// Sensors that report as analog with no sensor attached get no display units.
			if(!SensorUtilities.isNoSensorAttachedAnalogSensor(deviceSensor)) {
				deviceSensorPojo.setDisplayUnitsOfMeasurement(displayUnitsOfMeasure);
			}
			else {
				deviceSensorPojo.setDisplayUnitsOfMeasurement(null);
			}
		}		

		//Find the scaled series and update the pojo
		List<ScaledSeries> existingScaledSeries = deviceSensor.getScaledSeriesCollection();
		
        // An existing series keeps its scaled low and high values. The raw low and high are reset
        // to the new type's limits when the type changed, and copied from the series otherwise. A
        // failed limit lookup is ignored and leaves the earlier field value.
        if(existingScaledSeries != null && !existingScaledSeries.isEmpty()) {
        	deviceSensorPojo.setScalingConfig(existingScaledSeries.get(0));
        	
        	if(sensorTypeChanged) {
        		//Change the RealLow and RealHigh values to the default if sensor changed
        		try { deviceSensorPojo.setScalingRealLow(String.valueOf(SensorUtilities.minValueRealFor(deviceSensor, unitPref))); } catch (Exception e) {}
        		try { deviceSensorPojo.setScalingRealHigh(String.valueOf(SensorUtilities.maxValueRealFor(deviceSensor, unitPref))); } catch (Exception e) {}        		
        	} else {        	
        		deviceSensorPojo.setScalingRealLow(String.valueOf(existingScaledSeries.get(0).getRealLow()));	
        		deviceSensorPojo.setScalingRealHigh(String.valueOf(existingScaledSeries.get(0).getRealHigh()));
        	}
        	
        	deviceSensorPojo.setScalingScaledLow(String.valueOf(existingScaledSeries.get(0).getScaledLow()));
        	deviceSensorPojo.setScalingScaledHigh(String.valueOf(existingScaledSeries.get(0).getScaledHigh()));
        } 
        else {      //Set defaults if no scaling config found			        	
        	deviceSensorPojo.setScalingConfig(new ScaledSeries());
        	deviceSensorPojo.setScalingRealLow(null);	
        	deviceSensorPojo.setScalingRealHigh(null);
        	deviceSensorPojo.setScalingScaledLow("0");
        	deviceSensorPojo.setScalingScaledHigh("0");
        	
        	if(deviceSensorPojo.isScalingActive()) {
        		deviceSensorPojo.getScalingConfig().setUnit("units");
        		try { deviceSensorPojo.setScalingRealLow(String.valueOf(SensorUtilities.minValueRealFor(deviceSensor, unitPref))); } catch (Exception e) {}
        		try { deviceSensorPojo.setScalingRealHigh(String.valueOf(SensorUtilities.maxValueRealFor(deviceSensor, unitPref))); } catch (Exception e) {}
        		deviceSensorPojo.getScalingConfig().setName("Scaled Series");
        	}
        }
        
        // The six scaling inputs are enabled or greyed together according to the scaling switch.
        if(deviceSensorPojo.isScalingActive()) {
        	deviceSensorPojo.setScalingAnalogRealHighStyle("valid-input");
        	deviceSensorPojo.setScalingAnalogRealLowStyle("valid-input");
        	deviceSensorPojo.setScalingAnalogScaledHighStyle("valid-input");
        	deviceSensorPojo.setScalingAnalogScaledLowStyle("valid-input");	
        	deviceSensorPojo.setScalingAnalogSeriesNameStyle("valid-input");
        	deviceSensorPojo.setScalingAnalogUnitsStyle("valid-input");
        }
        else {
        	deviceSensorPojo.setScalingAnalogRealHighStyle("disabled-input");
        	deviceSensorPojo.setScalingAnalogRealLowStyle("disabled-input");
        	deviceSensorPojo.setScalingAnalogScaledHighStyle("disabled-input");
        	deviceSensorPojo.setScalingAnalogScaledLowStyle("disabled-input");	
        	deviceSensorPojo.setScalingAnalogSeriesNameStyle("disabled-input");      
        	deviceSensorPojo.setScalingAnalogUnitsStyle("disabled-input");	
        }   
    }

    //Handle logging on analog sensor
    public void processAnalogLoggingSelected(SimpleDeviceSensorPojo deviceSensorPojo) {
    	// Turning logging on enables the label and product inputs. Scaling is switched back on,
    	// and its fields reloaded, only when the sensor has an active scaled series. Turning
    	// logging off greys both inputs and forces scaling off through the same scaling handler.
    	if(deviceSensorPojo.isLogging()) {
    		deviceSensorPojo.setLabelStyle("valid-input");
    		deviceSensorPojo.setAnalogSensorProductStyle("valid-input");
    		
    		FacesContext context = FacesContext.getCurrentInstance();
	    	DeviceDetailsBaseBean deviceDetailsBean = 
	    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
   
	        Devices device = deviceDetailsBean.getDeployment().getDeviceId();
	        DeviceSensors deviceSensor = null;
	        List<DeviceSensors> deviceSensors = device.getActiveDeviceSensorsCollection();
	        for (DeviceSensors evalDeviceSensor : deviceSensors) {
	            if (evalDeviceSensor.getId().intValue() == deviceSensorPojo.getId().intValue()) {
	                deviceSensor = evalDeviceSensor;
	                break;
	            }
	        }
	        
	        if(deviceSensor.getActiveScaledSeriesCollection() != null &&
	    			!deviceSensor.getActiveScaledSeriesCollection().isEmpty()) {
	        	deviceSensorPojo.setScalingActive(true);        	
	        	processAnalogScalingSelected(deviceSensorPojo);
	        }
    	}
    	else {
    		deviceSensorPojo.setLabelStyle("disabled-input");
    		deviceSensorPojo.setAnalogSensorProductStyle("disabled-input");
    		deviceSensorPojo.setScalingActive(false);
    		processAnalogScalingSelected(deviceSensorPojo);    		
    	}
    }
    
    //Handle scaling for Obus Module
    public void processObusScalingSelected(SimpleDeviceSensorPojo deviceSensorPojo) {
    	FacesContext context = FacesContext.getCurrentInstance(); 
    	DeviceDetailsBaseBean deviceDetailsBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
		UserPrefUtilities.getUnitPreferenceForUser(user);
		                
		Devices device = deviceDetailsBean.getDeployment().getDeviceId();
        DeviceSensors deviceSensor = null;
        List<DeviceSensors> deviceSensors = device.getActiveDeviceSensorsCollection();
        for (DeviceSensors evalDeviceSensor : deviceSensors) {
            if (evalDeviceSensor.getId().intValue() == deviceSensorPojo.getId().intValue()) {
                deviceSensor = evalDeviceSensor;
                break;
            }
        }
		
		//Find the scaled series and update the pojo
		List<ScaledSeries> existingScaledSeries = deviceSensor.getScaledSeriesCollection();
        if(existingScaledSeries != null && !existingScaledSeries.isEmpty()) {
        	deviceSensorPojo.setScalingConfig(existingScaledSeries.get(0));	
        } else if(deviceSensorPojo.isScalingActive()) {
        	deviceSensorPojo.setScalingConfig(new ScaledSeries());
    		deviceSensorPojo.getScalingConfig().setUnit("units");
    		deviceSensorPojo.getScalingConfig().setMultiplier("1");
    		deviceSensorPojo.getScalingConfig().setOffset("0");
    		deviceSensorPojo.getScalingConfig().setName("Scaled Series");
    	}
    }
    
    //Handler for sensor panel toggle
    public void handleModuleToggle(ToggleEvent event) {
    	// The panel's component id is the map key, and a "hidden" visibility (case-insensitive) is
    	// stored as collapsed = true. data2Form looks up state under "smart-sensor-panel_" plus
    	// the module id, so a toggle carries over to later rebuilds only when the component id has
    	// that form.
    	String componentName = event.getComponent().getId();
    	String status = event.getVisibility().name();
    	
    	FacesContext context = FacesContext.getCurrentInstance();
		NavigationTabBean navigationTabBean = 
			context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
		
		if(navigationTabBean.getLatestConditionsToggle() != null) {
			if(status.equalsIgnoreCase("hidden")) {				
				navigationTabBean.getLatestConditionsToggle().put(componentName, true);
			}
			else {
				navigationTabBean.getLatestConditionsToggle().put(componentName, false);	
			}
		}
		else {
			navigationTabBean.setLatestConditionsToggle(new HashMap<String, Boolean>());
			
			if(status.equalsIgnoreCase("hidden")) {				
				navigationTabBean.getLatestConditionsToggle().put(componentName, true);
			}
			else {
				navigationTabBean.getLatestConditionsToggle().put(componentName, false);	
			}
		}		
    }
    
    /**
     * Called when a new analog sensor type is picked. It shows the product's maximum output and
     * default unit, and resets the raw scaling range to the product's limits. A missing product
     * (NoResultException) leaves product null and clears these fields; any other lookup error adds
     * a message and returns.
     */
    public void processSensorTypeSelected(SimpleDeviceSensorPojo deviceSensorPojo) {
    	UserPreferences unitPref = UserPrefUtilities.getUnitPreferenceForUser(user);
		String unitSystem = unitPref.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";		                
    	
    	ProductsFacade pf = new ProductsFacade();
    	Products product = null;
    	try {
    		product = pf.findById(deviceSensorPojo.getAnalogSensorProduct());
    	} catch (NoResultException e) {
    	} catch (Exception e) {
    		log.error("Database Error: ", e);
    		addErrorMessage("An error occurred while trying to load the sensor type.");
    		return;
    	}
    	
    	if(product != null) {
    		// A vIMode of 0 is shown as voltage in V, and any other mode as current in mA. For
    		// example, maxOutput 5 with mode 0 gives "5 V".
    		if(product.getMaxOutput() != null) {
    			if(product.getvIMode() == 0) {      //0 - Voltage
    				deviceSensorPojo.setMaxOutputType("Voltage");
    				deviceSensorPojo.setMaxOutput(product.getMaxOutput() + " V");
    			}
    			else {      //1 - current
    				deviceSensorPojo.setMaxOutputType("Current");
    				deviceSensorPojo.setMaxOutput(product.getMaxOutput() + " mA");
    			}
    			deviceSensorPojo.setMaxOutputRendered(true);
    		}
    		else {
    			deviceSensorPojo.setMaxOutputRendered(false);
    		}
    		
    		List<ProductMeasures> productMeasures = new ArrayList<ProductMeasures>(product.getProductMeasuresCollection());
    		ProductMeasures productMeasure = null;
    		// For SI users, the first active measure that is default and SI is chosen. For US
    		// users, it is the first active measure that is neither default nor SI. If none
    		// matches, the loop below falls back to the active default SI measure.
    		boolean isSi = unitSystem.equalsIgnoreCase("SI");
    		boolean isDefault = isSi;
    		for(ProductMeasures evalProductMeasure : productMeasures) {
    			if(evalProductMeasure.isActive() && (evalProductMeasure.isDefaultValue() == isDefault) && (evalProductMeasure.isSi() == isSi)) {
    				productMeasure = evalProductMeasure;
    				break;
    			}
    		}
    		
    		if(productMeasure == null) {
    			for(ProductMeasures evalProductMeasure : productMeasures) {
        			if(evalProductMeasure.isDefaultValue() && evalProductMeasure.isSi() && evalProductMeasure.isActive()) {
        				productMeasure = evalProductMeasure;
        				break;
        			}
        		}
    		}
    		
    		deviceSensorPojo.setDefaultUnitsOfMeasurement(productMeasure.getUnitOfMeasureId().getUnitOfMeasure());
    		
    		//Get max/min values
			DeviceSensors deviceSensor = new DeviceSensors();
			Sensors sensor = new Sensors();		
			sensor.setProductId(product);
			sensor.setMeasurementTypeId(productMeasure.getMeasurementTypeId());
			sensor.setIsFlexsmart(false);
			deviceSensor.setSensorId(sensor);
			
			//Change the RealLow and RealHigh values to the default if sensor changed
    		try { deviceSensorPojo.setScalingRealLow(String.valueOf(SensorUtilities.minValueRealFor(deviceSensor, unitPref))); } catch (Exception e) {}
    		try { deviceSensorPojo.setScalingRealHigh(String.valueOf(SensorUtilities.maxValueRealFor(deviceSensor, unitPref))); } catch (Exception e) {} 			
    	}
    	else {
    		deviceSensorPojo.setMaxOutputRendered(false);
    		deviceSensorPojo.setDefaultUnitsOfMeasurement(null);
    		deviceSensorPojo.setScalingRealLow(null);	
    		deviceSensorPojo.setScalingRealHigh(null);
    		deviceSensorPojo.setScalingScaledLow(null);
    		deviceSensorPojo.setScalingScaledHigh(null);
    		deviceSensorPojo.setScalingConfig(new ScaledSeries());
    		deviceSensorPojo.getScalingConfig().setUnit(null);
    		deviceSensorPojo.getScalingConfig().setName(null);  
    	}
    }
    
    /**
     * Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3", "NaN" and
     * "Infinity", so those count as numeric. A null input gives NullPointerException and an empty
     * string gives NumberFormatException; both return false.
     */
    public static boolean isNumeric(String str)  
    {  
      try  
      {  
        Double.parseDouble(str);  
      }  
      catch(NumberFormatException | NullPointerException nfe)  
      {  
        return false;  
      }  
      return true;  
    }
    
  
    //Scaling validation
    public boolean validateScaledSeries(SimpleDeviceSensorPojo pojo) {
    	ScaledSeries scaledSeries = pojo.getScalingConfig();
    	String unit = scaledSeries.getUnit();
    	String name = scaledSeries.getName(); 
    	
    	
    	
    	pojo.setScalingNameValid(true);
    	pojo.setScalingUnitValid(true);
    	boolean error = false;
    	String errorMessage = null;
    	
    	if(pojo.isObus()) {
    		String multiplier = scaledSeries.getMultiplier(); 
    		String offset = scaledSeries.getOffset();
    		
    		pojo.setScalingMultiplierValid(true);
    		pojo.setScalingOffsetValid(true);
    		
    		if(!isNumeric(multiplier)) {
    			error = true;
        		errorMessage = "Scaling multiplier must be numeric.";
        		
        		pojo.setScalingMultiplierValid(false);
    		}
    		else if(!isNumeric(offset)) {
    			error = true;
        		errorMessage = "Scaling offset must be numeric.";
        		
        		pojo.setScalingOffsetValid(false);
    		}
        	else if(unit.trim().equals("")) {
        		error = true;
        		errorMessage = "Please give scaled units a name.";
        		
        		pojo.setScalingUnitValid(false);
        	}
        	else if(name.trim().equals("")) {
        		error = true;
        		errorMessage = "Please give the resultant series a name.";
             
        		pojo.setScalingNameValid(false);
        	}    		
    	}
    	else if(pojo.isAnalog()) {
    		// Analog checks run in order: raw low, raw high, scaled low, scaled high, unit, name.
    		// Only the first failing field is marked invalid, with the "invalid-input" style.
    		String realLow = pojo.getScalingRealLow();
    		String realHigh = pojo.getScalingRealHigh();
        	String scaledLow = pojo.getScalingScaledLow();
        	String scaledHigh = pojo.getScalingScaledHigh();
        	
        	pojo.setScalingRealLowValid(true);
        	pojo.setScalingRealHighValid(true);
        	pojo.setScalingScaledLowValid(true);
        	pojo.setScalingScaledHighValid(true);
        	pojo.setScalingAnalogUnitsStyle("valid-input");
        	pojo.setScalingAnalogRealLowStyle("valid-input");
        	pojo.setScalingAnalogScaledLowStyle("valid-input");	
        	pojo.setScalingAnalogRealHighStyle("valid-input");
        	pojo.setScalingAnalogScaledHighStyle("valid-input");	
        	pojo.setScalingAnalogSeriesNameStyle("valid-input");
        	
        	if(!isNumeric(realLow)) {
    			error = true;
        		errorMessage = "Scaling raw low must be numeric.";
        		
        		pojo.setScalingRealLowValid(false);
        		pojo.setScalingAnalogRealLowStyle("invalid-input");
    		}
    		else if(!isNumeric(realHigh)) {
    			error = true;
        		errorMessage = "Scaling raw high must be numeric.";
        		
        		pojo.setScalingRealHighValid(false);
        		pojo.setScalingAnalogRealHighStyle("invalid-input");
    		}
        	else if(!isNumeric(scaledLow)) {
    			error = true;
        		errorMessage = "Scaling scaled low must be numeric.";
        		
        		pojo.setScalingScaledLowValid(false);
        		pojo.setScalingAnalogScaledLowStyle("invalid-input");	
    		}
    		else if(!isNumeric(scaledHigh)){
    			error = true;
        		errorMessage = "Scaling scaled high must be numeric.";
        		
        		pojo.setScalingScaledHighValid(false);
        		pojo.setScalingAnalogScaledHighStyle("invalid-input");
    		}
    		else if(unit.trim().equals("")) {
        		error = true;
        		errorMessage = "Please give scaled units a name.";
        		
        		pojo.setScalingUnitValid(false);
        		pojo.setScalingAnalogUnitsStyle("invalid-input");
        	}
    		else if(name.trim().equals("")) {
        		error = true;
        		errorMessage = "Please give the resultant series a name.";
             
        		pojo.setScalingNameValid(false);
        		pojo.setScalingAnalogSeriesNameStyle("invalid-input");
        	}
    		
    		// The equality checks run only once all format checks pass. When both pairs are equal,
    		// all four fields are marked and the scaled-pair message replaces the raw-pair one.
    		// For example, raw "4" and "4" with scaled "0" and "100" fails on the raw pair alone.
    		if(!error) {
	    		Double realLowDouble = Double.parseDouble(realLow);
	    		Double realHighDouble = Double.parseDouble(realHigh);
	    		if(realLowDouble.doubleValue() == realHighDouble.doubleValue()) {
	    			error = true;
	        		errorMessage = "Raw Value 1 and Raw Value 2 cannot be equal.";
	        		
	        		pojo.setScalingRealLowValid(false);
	        		pojo.setScalingAnalogRealLowStyle("invalid-input");
	        		
	        		pojo.setScalingRealHighValid(false);
	        		pojo.setScalingAnalogRealHighStyle("invalid-input");
	    		}
	    		
	    		Double scaledLowDouble = Double.parseDouble(scaledLow);
		    	Double scaledHighDouble = Double.parseDouble(scaledHigh);
		    	if(scaledLowDouble.doubleValue() == scaledHighDouble.doubleValue()) {
		    		error = true;
		        	errorMessage = "Scaled Value 1 and Scaled Value 2 cannot be equal.";
		        	
		        	pojo.setScalingScaledLowValid(false);
		        	pojo.setScalingAnalogScaledLowStyle("invalid-input");
		        	
		        	pojo.setScalingScaledHighValid(false);
		        	pojo.setScalingAnalogScaledHighStyle("invalid-input");
		    	}
    		}    			    	
    	}    	
    	
    	if(error) {
    		addErrorMessage(errorMessage);
    		return false;
    	}
    		
    	return true;
    	    	
    }
    
    public boolean validateLegitimateLoggingProduct(boolean logChannel, Products product) {
		// "ext-analog" is the product shown as "No sensor attached" in the type list. A channel
		// using it may not be switched to logging, and an error message is added.
		if(product.getProductCode().equalsIgnoreCase("ext-analog") && logChannel) {        						 
			addErrorMessage("You must select a sensor type to log this channel.");
			
			return false;
		}
		
		return true;
	}
  
    //Saving Sensor Configuration
    public void save(SimpleDeviceSensorPojo simpleDeviceSensor, String mode) {
    	// The local message list is cleared first so the page shows only this save's messages. The
    	// "back" mode moves the tree back without saving anything.
    	facesMessages = new ArrayList<FacesMessage>();
    	FacesContext context = FacesContext.getCurrentInstance();
    	ConfigNavigationTreeBean configTreeBean = 
    		context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
        
        if(mode.equalsIgnoreCase("back")) {
        	configTreeBean.back();
        	return;
        }
        
        //Save value
        DeviceSensorsFacade df = new DeviceSensorsFacade();
        DeviceSensors deviceSensor = null;
        int deviceSensorId = simpleDeviceSensor.getId();
        try {
        	// The entity is reloaded by pojo id instead of using any cached copy. A missing row or
        	// any database error adds a generic message and ends the save.
        	deviceSensor = df.findById(deviceSensorId);
        } catch (NoResultException nre) {
            log.error("The device sensor was not found. " + nre.getMessage(), nre);
            addErrorMessage("An error occurred while trying to save the sensor configuration.");
            
        	return;
        } catch (Exception e) {
            log.error("Database Error. " + e.getMessage(), e);
            addErrorMessage("An error occurred while trying to save the sensor configuration.");
            
        	return;
        }
        
        // Dispatch: an analog sensor whose product changed goes through the replace-sensor path.
        // That path creates a new row, so this bean and the tree are rebuilt to pick up the new
        // id. Analog sensors otherwise use the logging or not-logging path. All other sensors use
        // the smart-module path.
        if(simpleDeviceSensor.isAnalog()) {
        	Sensors sensor = deviceSensor.getSensorId();
        	Products currentSensorProduct = sensor.getProductId();
        	if(currentSensorProduct.getId().intValue() != simpleDeviceSensor.getAnalogSensorProduct().intValue()) {
        		if(!saveAnalogSensorWithNewProduct(simpleDeviceSensor, deviceSensor))
        			return;        		
        		data2Form();
        		configTreeBean.data2Form();
        	}
        	else if(simpleDeviceSensor.isLogging()) {
        		if(!saveAnalogSensor(simpleDeviceSensor, deviceSensor)) 
            		return;
        	}
        	else {
        		if(!saveAnalogSensorNotLogging(simpleDeviceSensor, deviceSensor)) 
            		return; 
        	}
        }
        else {
        	if(!saveObusSensor(simpleDeviceSensor, deviceSensor))
        		return;
        }

	        // After a successful save, the tree node for this sensor gets the edited condition
	        // label, so the tree matches without a rebuild. In the module layout, the matching
	        // node is also selected and its panel state refreshed.
	        TreeNode root = configTreeBean.getRoot();
	        List<TreeNode> nodes = root.getChildren();
	        
	        for(TreeNode node : nodes) {
	        	if(getHasPeripheralModules()) {
	        		if(node.getData() instanceof SimpleDeviceModulePojo) {        		
	        			for(TreeNode sensorNode : node.getChildren()) {
	        				if(sensorNode.getData() instanceof SimpleDeviceSensorPojo) {
		        				SimpleDeviceSensorPojo sensorPojo = (SimpleDeviceSensorPojo)sensorNode.getData();
		        				if(sensorPojo.getId().intValue() == simpleDeviceSensor.getId().intValue()) {
		        					sensorPojo.setLatestConditionLabel(simpleDeviceSensor.getLatestConditionLabel());	
		        					sensorNode.setSelected(true);
		        					configTreeBean.setSelectedNode(sensorNode);
		        					configTreeBean.determinePanelRendered(sensorNode);
		        				}
	        				}	        				
	        			}        			
	        		}   
	        		
					// Sensor nodes directly under the root, such as the battery, are matched too.
					// They get the new label but are not selected.
					if(node.getData() instanceof SimpleDeviceSensorPojo) {
	            			SimpleDeviceSensorPojo sensorPojo = (SimpleDeviceSensorPojo)node.getData();   
	            			if(sensorPojo.getId().intValue() == simpleDeviceSensor.getId().intValue())
	            				sensorPojo.setLatestConditionLabel(simpleDeviceSensor.getLatestConditionLabel());
						}		
					}
				else {
					// In the flat layout, only the children of the node whose data reads "Smart
					// Sensors" are searched.
					if(node.getData().toString().equals("Smart Sensors")) {         		
							for(TreeNode sensorNode : node.getChildren()) {
								if(sensorNode.getData() instanceof SimpleDeviceSensorPojo) {
									SimpleDeviceSensorPojo sensorPojo = (SimpleDeviceSensorPojo)sensorNode.getData();
									if(sensorPojo.getId().intValue() == simpleDeviceSensor.getId().intValue()) {
									sensorPojo.setLatestConditionLabel(simpleDeviceSensor.getLatestConditionLabel());
									}
								}	        				
							}        			
					}
				}	
			}
        
        // For "next", every queued FacesContext message is removed before moving on, including the
        // success message just added, so the next panel starts clean. The local facesMessages list
        // is left as it is.
        if(mode.equalsIgnoreCase("next")) {
        	Iterator<FacesMessage> it = context.getMessages();
        	while(it.hasNext()) {
        		it.next();
        		it.remove();        		
        	}
        	
        	configTreeBean.next();
        }        
    }
    
    /**
     * Saves an analog sensor that stays on the same product and logs. A channel with the no-sensor
     * product is rejected; the deviceDetails and realTimePlots beans are refreshed and false is
     * returned. Otherwise logging is set to 1, the label becomes the notes, graphing comes from
     * the pojo and graph totals are always off.
     */
    public boolean saveAnalogSensor(SimpleDeviceSensorPojo simpleDeviceSensor, DeviceSensors deviceSensor) {
    	DeviceSensorsFacade dsf = new DeviceSensorsFacade();
    	FacesContext context = FacesContext.getCurrentInstance();
        
        UserPreferences unitPref = UserPrefUtilities.getUnitPreferenceForUser(user);
  		String unitSystem = unitPref.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";		                
    
    	//Not logging extended sensor module
		if(!validateLegitimateLoggingProduct(true, deviceSensor.getSensorId().getProductId())) {
			DeviceDetailsBaseBean deviceDetailsBean = 
	    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
	        deviceDetailsBean.data2Form();
	        
	        RealTimePlotsBean realTimePlotsBean = 
	    		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
	        realTimePlotsBean.data2Form();
			
			return false;
    	}
	    
		deviceSensor.setIsLogging(new Short("1"));
		deviceSensor.setSensorNotes(simpleDeviceSensor.getLabel());
		deviceSensor.setEnableGraph(simpleDeviceSensor.isEnableGraph() ? new Short("1") : new Short("0"));
		deviceSensor.setEnableGraphTotals(new Short("0"));
		
		//Save the scaled series if exists
    	boolean isScalingActive = simpleDeviceSensor.isScalingActive();
    	// Scaling is processed only when the page marked it changed (scalingDirty 1).
    	// populateDeviceSensorPojo resets that mark to 0, so an untouched form leaves the stored
    	// series as it is.
    	if(simpleDeviceSensor.getScalingDirty() == 1) {      
    		ScaledSeries scaledSeries = simpleDeviceSensor.getScalingConfig();
			
    		if(isScalingActive) {
				scaledSeries.setIsActive(true);
    		} else if(scaledSeries != null) {
				scaledSeries.setIsActive(false);
    		}
    		
    		if(scaledSeries != null) {
	    		if(isScalingActive) {
	                	boolean valid = validateScaledSeries(simpleDeviceSensor);
	                	if(valid == false) {
			        		DeviceDetailsBaseBean deviceDetailsBean = 
			    	    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
			    	        deviceDetailsBean.data2Form();
			    	        
			    	        RealTimePlotsBean realTimePlotsBean = 
			    	    		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
			    	        realTimePlotsBean.data2Form();
		    				
		    				return false;
		    			}
		                
	                	// These parses use the same strings that validateScaledSeries already
	                	// accepted as numeric, so they do not throw here.
	                	scaledSeries.setRealLow(new Double(simpleDeviceSensor.getScalingRealLow()));
	                	scaledSeries.setRealHigh(new Double(simpleDeviceSensor.getScalingRealHigh()));
	                  	scaledSeries.setScaledLow(new Double(simpleDeviceSensor.getScalingScaledLow()));
	                	scaledSeries.setScaledHigh(new Double(simpleDeviceSensor.getScalingScaledHigh()));                  	
	                  	scaledSeries.setScalingType(new Short("1"));
	                  	
	                  	// A series with no id is new and gets its owner and both created and
	                  	// updated stamps. An existing series gets only the updated stamps.
	                  	if(scaledSeries.getId() == null) {
	                		scaledSeries.setDeviceSensorId(deviceSensor);
	                		Date now = new Date();
	                        scaledSeries.setCreatedAt(now);
	                        scaledSeries.setUpdatedAt(now);
	                        scaledSeries.setUpdatedBy(userId);
	                        scaledSeries.setCreatedBy(userId);
	                    }
	                    else {
	                        scaledSeries.setUpdatedAt(new Date());
	                        scaledSeries.setUpdatedBy(userId);
	                    }         
	                  	
	                  	// Precision is the sensor's own precision minus the scaling's precision.
	                  	// For example, 2 and 1 give 1 decimal place. The no-sensor product skips
	                  	// this and keeps whatever precision the series already has.
	                  	if(!deviceSensor.getSensorId().getProductId().getProductCode().equalsIgnoreCase("ext-analog")) {
	                  		int scalePrecision = SensorUtilities.linearPrecision(unitSystem, deviceSensor, new Double(simpleDeviceSensor.getScalingRealLow()), 
        							new Double(simpleDeviceSensor.getScalingRealHigh()), new Double(simpleDeviceSensor.getScalingScaledLow()), new Double(simpleDeviceSensor.getScalingScaledHigh()));
	                  		int sensorPrecision = SensorUtilities.findPrecision(unitSystem, deviceSensor);
	                  		scaledSeries.setDecimalPrecision(sensorPrecision - scalePrecision);
	                  	}
		                
	                	List<ScaledSeries> existingScaledSeries = deviceSensor.getScaledSeriesCollection();
	            		if(existingScaledSeries == null)
	                		existingScaledSeries = new ArrayList<ScaledSeries>();
	                    	
	                    // Clearing and adding keeps a single series per sensor. When the entity
	                    // already has a list, that same list instance is reused.
	                    existingScaledSeries.clear();
	                    existingScaledSeries.add(scaledSeries);	                        
	                    	
	                    deviceSensor.setScaledSeriesCollection(existingScaledSeries);
	    	    } else if(scaledSeries.getId() != null){
	    			ScaledSeries existing = deviceSensor.getScaledSeriesCollection().get(0);
	    			existing.setIsActive(false);
	    			existing.setUpdatedAt(new Date());
                        existing.setUpdatedBy(userId);
	    		}
    	   	}
    	}
    	
        // Every successful path stamps the change time and raises the notify-device flag.
        deviceSensor.setConfigChangeAt(new Date());
    	deviceSensor.setUpdatedBy(userId);
    	deviceSensor.setUpdatedAt(new Date());
		deviceSensor.setNotifyDeviceOfChange(new Short("1"));
			
        try {
        	// The saved entity replaces the local reference. On failure a generic message is
        	// shown, false is returned, and no bean is refreshed.
        	deviceSensor = dsf.save(deviceSensor, true);      
   		} catch (Exception e) {
            log.error("Error saving the sensor configuration. " + e.getMessage(), e);
            addErrorMessage("An error occurred while trying to save the sensor configuration.");
            
            return false;
        }
        
        if(deviceSensor != null) {
			// Repopulating from the saved entity clears the scaling mark and recomputes styles,
			// labels and readings. The three beans are then rebuilt to show the new settings.
			populateDeviceSensorPojo(simpleDeviceSensor, deviceSensor);
			DeviceDetailsBaseBean deviceDetailsBean = 
        		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
        	deviceDetailsBean.data2Form();
        	
        	DeviceDetailsHeaderBean deviceDetailsHeaderBean =
        		context.getApplication().evaluateExpressionGet(context, "#{deviceDetailsHeader}", DeviceDetailsHeaderBean.class);
        	deviceDetailsHeaderBean.data2Form();
        	    	        
        	RealTimePlotsBean realTimePlotsBean = 
        		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
        	realTimePlotsBean.data2Form();
		}		
        
        addInfoMessage("Sensor configuration successfully saved.");
        
        return true;
    }
    
    /**
     * Replaces a device sensor whose analog product changed. The old row is deactivated and its
     * uid set to -1. A new row takes over the uid, channel, module, sequence values and flags. The
     * shared sensor record is moved to the new product, and both rows go to the facade together.
     */
    public boolean saveAnalogSensorWithNewProduct(SimpleDeviceSensorPojo simpleDeviceSensor, DeviceSensors deviceSensor) {
    	DeviceSensorsFacade dsf = new DeviceSensorsFacade();
    	DeviceSensors newDeviceSensor = new DeviceSensors();
    	FacesContext context = FacesContext.getCurrentInstance();
        
        UserPreferences unitPref = UserPrefUtilities.getUnitPreferenceForUser(user);
  		String unitSystem = unitPref.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";		                
    
  		boolean hasAlarms = false;
  		
    	//Look up the newly selected product
		ProductsFacade pf = new ProductsFacade();
		Products newSensorProduct = null;
		try {
			newSensorProduct = pf.findById(simpleDeviceSensor.getAnalogSensorProduct());
		} catch (NoResultException nre) {
            log.error("New analog sensor product not found. " + nre.getMessage(), nre);
            addErrorMessage("An error occurred while trying to save the sensor configuration.");
            
        	return false;
        } catch (Exception e) {
            log.error("Error getting the selected analog product. " + e.getMessage(), e);
            addErrorMessage("An error occurred while trying to save the sensor configuration.");
            
        	return false;
        }
    	//Not logging extended sensor module
    	if(!validateLegitimateLoggingProduct(simpleDeviceSensor.isLogging(), newSensorProduct)) {
			DeviceDetailsBaseBean deviceDetailsBean = 
	    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
	        deviceDetailsBean.data2Form();
	        
	        RealTimePlotsBean realTimePlotsBean = 
	    		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
	        realTimePlotsBean.data2Form();
			
			return false;
    	}
    	//Create a new device sensor from the old one. 
    	Integer myUid = deviceSensor.getUid();
    	
    	// The old row gives up its uid (-1) so the new row can take the same uid.
    	deviceSensor.setIsActive(false);
		deviceSensor.setUid(-1);
		deviceSensor.setConfigChangeAt(new Date());
    		deviceSensor.setUpdatedAt(new Date());
        	deviceSensor.setUpdatedBy(userId);
		
    	//Update the existing sensor with the new product
		Sensors sensor = deviceSensor.getSensorId();
		sensor.setProductId(newSensorProduct);
		// The new measurement type is the first active, default, SI measure of the new product. If
		// none exists, the type is null.
		List<ProductMeasures> productMeasures = new ArrayList<ProductMeasures>(newSensorProduct.getProductMeasuresCollection());
		MeasurementTypes measurementType = null;
		for(ProductMeasures productMeasure : productMeasures) {
			if(productMeasure.isActive() && productMeasure.isDefaultValue() && productMeasure.isSi()) {
				measurementType = productMeasure.getMeasurementTypeId();
				break;
			}
		}
		
    	sensor.setMeasurementTypeId(measurementType);
    	// The last reading values are cleared, because they were recorded for the previous product
    	// and its units.
    	sensor.setLastDataPoint(null);
    	sensor.setLastDataPointAvg(null);
    	sensor.setLastDataPointMax(null);
    	sensor.setLastDataPointMin(null);
    	sensor.setLastDataPointStd(null);
    	sensor.setLastUnits(null);
    	sensor.setLastReadingTime(null);
    	sensor.setUpdatedAt(new Date());
    	sensor.setUpdatedBy(userId);
    	
    	newDeviceSensor.setDeviceId(deviceSensor.getDeviceId());
    	newDeviceSensor.setDeviceModuleId(deviceSensor.getDeviceModuleId());
    	newDeviceSensor.setSensorId(sensor);
    	newDeviceSensor.setChannelNumber(deviceSensor.getChannelNumber());
    	newDeviceSensor.setStartAt(new Date());
    	newDeviceSensor.setSequenceNo(deviceSensor.getSequenceNo());
        newDeviceSensor.setSequenceNumber(deviceSensor.getSequenceNumber());
    	newDeviceSensor.setUid(myUid);
    	newDeviceSensor.setConflictFlagged(deviceSensor.getConflictFlagged());
    	newDeviceSensor.setPendingActive(deviceSensor.getPendingActive());
    	newDeviceSensor.setIsActive(true);
    	newDeviceSensor.setCreatedAt(new Date());
    	newDeviceSensor.setCreatedBy(userId);
    	
    	// The id on the pojo's scaling config object is cleared.
    	if(simpleDeviceSensor.getScalingConfig() != null)
    		simpleDeviceSensor.getScalingConfig().setId(null);
		
		newDeviceSensor.setIsLogging(simpleDeviceSensor.isLogging() ? new Short("1") : new Short("0"));
		newDeviceSensor.setSensorNotes(simpleDeviceSensor.getLabel());
		newDeviceSensor.setEnableGraph(simpleDeviceSensor.isEnableGraph() ? new Short("1") : new Short("0"));
		newDeviceSensor.setEnableGraphTotals(new Short("0"));
		        		
		// Sensor-level alarm conditions (sensorLevel not 0) are deactivated. Their alarms are
		// marked for deletion, marked not written to the device and deactivated, and every alarm
		// action is deactivated. hasAlarms is set only by an alarm not already marked for
		// deletion, and it selects the longer success message.
		List<AlarmConditions> alarmConditions = deviceSensor.getAlarmConditions();
    	if(alarmConditions != null && !alarmConditions.isEmpty()) {
    		for(AlarmConditions alarmCondition : alarmConditions) {
    			if(alarmCondition.getConditionTypeId().getSensorLevel() == 0)
    				continue;
    			
    			alarmCondition.setIsActive(false);
    			alarmCondition.setUpdatedAt(new Date());
            	alarmCondition.setUpdatedBy(userId);
    			
    			Alarms alarm = alarmCondition.getAlarmId();
    			
    			if(alarm.isToBeDeleted() == false)
    				hasAlarms = true;
    			
    			alarm.setToBeDeleted(true);	
    			alarm.setWrittenToDevice(false);
    			alarm.setIsActive(false);
    			alarm.setUpdatedAt(new Date());
            	alarm.setUpdatedBy(userId);
            	
            	List<AlarmActions> alarmActions = alarm.getAlarmActionsCollection();
            	for(AlarmActions alarmAction : alarmActions) {
            		alarmAction.setIsActive(false);
        			alarmAction.setUpdatedAt(new Date());
                	alarmAction.setUpdatedBy(userId);
            	}
    		}
    	}
    	
    	//Save the scaled series if exists
    	boolean isScalingActive = simpleDeviceSensor.isScalingActive();
    	// When scaling is on, a new series is built for the new row, taking the unit and name from
    	// the form. It is validated before the numbers are copied in. Precision uses the old row's
    	// sensor record, which was already switched to the new product above.
    	if(isScalingActive) {
    		ScaledSeries previousScaledSeries = simpleDeviceSensor.getScalingConfig();
    		String unit = previousScaledSeries.getUnit();
        	String name = previousScaledSeries.getName(); 
        	
        	ScaledSeries scaledSeries = new ScaledSeries();
        	scaledSeries.setDeviceSensorId(newDeviceSensor);
        	scaledSeries.setUnit(unit);
        	scaledSeries.setName(name);
        	
        	newDeviceSensor.setScaledSeriesCollection(new ArrayList<ScaledSeries>());
        
        	boolean valid = validateScaledSeries(simpleDeviceSensor);
    		if(valid == false) {
            	DeviceDetailsBaseBean deviceDetailsBean = 
    	    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
    	        deviceDetailsBean.data2Form();
    	        
    	        RealTimePlotsBean realTimePlotsBean = 
    	    		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
    	        realTimePlotsBean.data2Form();
				
				return false;
			}
        	scaledSeries.setRealLow(new Double(simpleDeviceSensor.getScalingRealLow()));
        	scaledSeries.setRealHigh(new Double(simpleDeviceSensor.getScalingRealHigh()));
          	scaledSeries.setScaledLow(new Double(simpleDeviceSensor.getScalingScaledLow()));
        	scaledSeries.setScaledHigh(new Double(simpleDeviceSensor.getScalingScaledHigh()));                  	
          	scaledSeries.setScalingType(new Short("1"));
          	
          	if(!deviceSensor.getSensorId().getProductId().getProductCode().equalsIgnoreCase("ext-analog")) {
          		int scalePrecision = SensorUtilities.linearPrecision(unitSystem, deviceSensor, new Double(simpleDeviceSensor.getScalingRealLow()), 
    							new Double(simpleDeviceSensor.getScalingRealHigh()), new Double(simpleDeviceSensor.getScalingScaledLow()), new Double(simpleDeviceSensor.getScalingScaledHigh()));
          		int sensorPrecision = SensorUtilities.findPrecision(unitSystem, deviceSensor);
          		scaledSeries.setDecimalPrecision(sensorPrecision - scalePrecision);
          	}
          	
        	scaledSeries.setIsActive(true);
        	scaledSeries.setCreatedAt(new Date());
        	scaledSeries.setUpdatedAt(new Date());
        	scaledSeries.setUpdatedBy(userId);
        	scaledSeries.setCreatedBy(userId);
        	
        	newDeviceSensor.getScaledSeriesCollection().add(scaledSeries);    
    	}
    	//End scaled series
    	
		newDeviceSensor.setConfigChangeAt(new Date());
    	newDeviceSensor.setUpdatedBy(userId);
    	newDeviceSensor.setUpdatedAt(new Date());
		newDeviceSensor.setNotifyDeviceOfChange(new Short("1"));
		
        try {
        	// The facade receives both the deactivated old row and the new one. Its return value
        	// becomes the row that the pojo is rebuilt from.
        	newDeviceSensor = dsf.saveWithNewProduct(deviceSensor, newDeviceSensor);          	
   		} catch (Exception e) {
            log.error("Error saving the sensor configuration. " + e.getMessage(), e);
            addErrorMessage("An error occurred while trying to save the sensor configuration.");
            
            return false;
        }
        
		
		//Reset simpleDeviceSensor as the new device sensor
		if(newDeviceSensor != null) {
			populateDeviceSensorPojo(simpleDeviceSensor, newDeviceSensor);
			
        	DeviceDetailsBaseBean deviceDetailsBean = 
	    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
	        deviceDetailsBean.data2Form();
	        
	        DeviceDetailsHeaderBean deviceDetailsHeaderBean =
        		context.getApplication().evaluateExpressionGet(context, "#{deviceDetailsHeader}", DeviceDetailsHeaderBean.class);
        	deviceDetailsHeaderBean.data2Form();
	        
	        RealTimePlotsBean realTimePlotsBean = 
	    		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
	        realTimePlotsBean.data2Form();
		}

		if(hasAlarms) {
			addInfoMessage("Sensor configuration successfully saved.  Alarms existed on the previous sensor configuration and they have been deleted.  Please add any desired alarms to the new sensor configuration.");
		}
		else {
			addInfoMessage("Sensor configuration successfully saved.");
		}
    		
		return true;
    }
    
    /**
     * Saves an analog sensor that is switched off. Its sensor-level alarm conditions, alarms and
     * alarm actions are deactivated, but unlike the replace-sensor path the alarms are not marked
     * for deletion. Logging is set to 0. Scaling follows the same changed-only rules as the
     * logging path, and the save goes through the facade's not-logging call.
     */
    public boolean saveAnalogSensorNotLogging(SimpleDeviceSensorPojo simpleDeviceSensor, DeviceSensors deviceSensor) {
    	DeviceSensorsFacade dsf = new DeviceSensorsFacade();
    	FacesContext context = FacesContext.getCurrentInstance();
        
        UserPreferences unitPref = UserPrefUtilities.getUnitPreferenceForUser(user);
  		String unitSystem = unitPref.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";		                
    
    	//Deactivate all associated alarms as well
		List<AlarmConditions> alarmConditions = deviceSensor.getAlarmConditions();
		if(alarmConditions != null && !alarmConditions.isEmpty()) {
    		for(AlarmConditions alarmCondition : alarmConditions) {
    			if(alarmCondition.getConditionTypeId().getSensorLevel() == 0)
    				continue;
    			
    			alarmCondition.setIsActive(false);
    			alarmCondition.setUpdatedAt(new Date());
            	alarmCondition.setUpdatedBy(userId);
    			
    			Alarms alarm = alarmCondition.getAlarmId();
    			
    			alarm.setWrittenToDevice(false);
    			alarm.setIsActive(false);
    			alarm.setUpdatedAt(new Date());
            	alarm.setUpdatedBy(userId);
            	
            	List<AlarmActions> alarmActions = alarm.getAlarmActionsCollection();
            	for(AlarmActions alarmAction : alarmActions) {
            		alarmAction.setIsActive(false);
        			alarmAction.setUpdatedAt(new Date());
                	alarmAction.setUpdatedBy(userId);
            	}
    		}
    	}        
		
		deviceSensor.setIsLogging(new Short("0"));
		deviceSensor.setSensorNotes(simpleDeviceSensor.getLabel());
		deviceSensor.setEnableGraph(simpleDeviceSensor.isEnableGraph() ? new Short("1") : new Short("0"));
		deviceSensor.setEnableGraphTotals(new Short("0"));
		
		//Save the scaled series if exists
    	boolean isScalingActive = simpleDeviceSensor.isScalingActive();
    	if(simpleDeviceSensor.getScalingDirty() == 1) {      
    		ScaledSeries scaledSeries = simpleDeviceSensor.getScalingConfig();
			
    		if(isScalingActive) {
				scaledSeries.setIsActive(true);
    		} else if(scaledSeries != null) {
				scaledSeries.setIsActive(false);
    		}
    		
    		if(scaledSeries != null) {
	    		if(isScalingActive) {
	                	boolean valid = validateScaledSeries(simpleDeviceSensor);
	                	if(valid == false) {
			        		DeviceDetailsBaseBean deviceDetailsBean = 
			    	    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
			    	        deviceDetailsBean.data2Form();
			    	        
			    	        RealTimePlotsBean realTimePlotsBean = 
			    	    		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
			    	        realTimePlotsBean.data2Form();
		    				
		    				return false;
		    			}
		                
	                	scaledSeries.setRealLow(new Double(simpleDeviceSensor.getScalingRealLow()));
	                	scaledSeries.setRealHigh(new Double(simpleDeviceSensor.getScalingRealHigh()));
	                  	scaledSeries.setScaledLow(new Double(simpleDeviceSensor.getScalingScaledLow()));
	                	scaledSeries.setScaledHigh(new Double(simpleDeviceSensor.getScalingScaledHigh()));                  	
	                  	scaledSeries.setScalingType(new Short("1"));
	                  	
	                  	if(scaledSeries.getId() == null) {
	                		scaledSeries.setDeviceSensorId(deviceSensor);
	                		Date now = new Date();
	                        scaledSeries.setCreatedAt(now);
	                        scaledSeries.setUpdatedAt(now);
	                        scaledSeries.setUpdatedBy(userId);
	                        scaledSeries.setCreatedBy(userId);
	                    }
	                    else {
	                        scaledSeries.setUpdatedAt(new Date());
	                        scaledSeries.setUpdatedBy(userId);
	                    }         
	                  	
	                  	if(!deviceSensor.getSensorId().getProductId().getProductCode().equalsIgnoreCase("ext-analog")) {
	                  		int scalePrecision = SensorUtilities.linearPrecision(unitSystem, deviceSensor, new Double(simpleDeviceSensor.getScalingRealLow()), 
        							new Double(simpleDeviceSensor.getScalingRealHigh()), new Double(simpleDeviceSensor.getScalingScaledLow()), new Double(simpleDeviceSensor.getScalingScaledHigh()));
	                  		int sensorPrecision = SensorUtilities.findPrecision(unitSystem, deviceSensor);
	                  		scaledSeries.setDecimalPrecision(sensorPrecision - scalePrecision);
	                  	}
		                
	                	List<ScaledSeries> existingScaledSeries = deviceSensor.getScaledSeriesCollection();
	            		if(existingScaledSeries == null)
	                		existingScaledSeries = new ArrayList<ScaledSeries>();
	                    	
	                    existingScaledSeries.clear();
	                    existingScaledSeries.add(scaledSeries);	                        
	                    	
	                    deviceSensor.setScaledSeriesCollection(existingScaledSeries);
	    	    } else if(scaledSeries.getId() != null){
	    			ScaledSeries existing = deviceSensor.getScaledSeriesCollection().get(0);
	    			existing.setIsActive(false);
	    			existing.setUpdatedAt(new Date());
                        existing.setUpdatedBy(userId);
	    		}
    	   	}
    	}
    	
        deviceSensor.setConfigChangeAt(new Date());
    	deviceSensor.setUpdatedBy(userId);
    	deviceSensor.setUpdatedAt(new Date());
		deviceSensor.setNotifyDeviceOfChange(new Short("1"));
			
        try {
        	deviceSensor = dsf.saveNotLogging(deviceSensor);      
   		} catch (Exception e) {
            log.error("Error saving the sensor configuration. " + e.getMessage(), e);
            addErrorMessage("An error occurred while trying to save the sensor configuration.");
            
            return false;
        }
        
        if(deviceSensor != null) {
			populateDeviceSensorPojo(simpleDeviceSensor, deviceSensor);
			DeviceDetailsBaseBean deviceDetailsBean = 
        		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
        	deviceDetailsBean.data2Form();
        	
        	DeviceDetailsHeaderBean deviceDetailsHeaderBean =
        		context.getApplication().evaluateExpressionGet(context, "#{deviceDetailsHeader}", DeviceDetailsHeaderBean.class);
        	deviceDetailsHeaderBean.data2Form();
        	    	        
        	RealTimePlotsBean realTimePlotsBean = 
        		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
        	realTimePlotsBean.data2Form();
		}		
        
        addInfoMessage("Sensor configuration successfully saved.");
        
        return true;
    }
    
    /**
     * Saves a smart-module sensor: logging is always 1 and the graph totals choice comes from the
     * pojo. There is no check for the no-sensor product. Scaling precision comes from the
     * multiplier alone, as the series has no raw or scaled range.
     */
    public boolean saveObusSensor(SimpleDeviceSensorPojo simpleDeviceSensor, DeviceSensors deviceSensor) {
    	DeviceSensorsFacade dsf = new DeviceSensorsFacade();
    	FacesContext context = FacesContext.getCurrentInstance();
		deviceSensor.setIsLogging(new Short("1"));
		deviceSensor.setSensorNotes(simpleDeviceSensor.getLabel());
		deviceSensor.setEnableGraph(simpleDeviceSensor.isEnableGraph() ? new Short("1") : new Short("0"));
		deviceSensor.setEnableGraphTotals(simpleDeviceSensor.isEnableGraphTotals());
		
		//Save the scaled series if exists
    	boolean isScalingActive = simpleDeviceSensor.isScalingActive();
    	if(simpleDeviceSensor.getScalingDirty() == 1) {      
    		ScaledSeries scaledSeries = simpleDeviceSensor.getScalingConfig();
			
    		if(isScalingActive) {
				scaledSeries.setIsActive(true);
    		} else if(scaledSeries != null) {
				scaledSeries.setIsActive(false);
    		}
    		
    		if(scaledSeries != null) {
    			if(isScalingActive) {
                	boolean valid = validateScaledSeries(simpleDeviceSensor);
                	if(valid == false) {
		            	DeviceDetailsBaseBean deviceDetailsBean = 
    	    	    		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
    	    	        deviceDetailsBean.data2Form();
    	    	        
    	    	        RealTimePlotsBean realTimePlotsBean = 
    	    	    		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
    	    	        realTimePlotsBean.data2Form();
    					
    					return false;
    				}
    	                
    	              if(scaledSeries.getId() == null) {
    	            		scaledSeries.setDeviceSensorId(deviceSensor);
    	            		scaledSeries.setCreatedAt(new Date());
    	                    scaledSeries.setUpdatedAt(new Date());
    	                    scaledSeries.setUpdatedBy(userId);
    	                    scaledSeries.setCreatedBy(userId);
    	                }
    	                else {
    	                    scaledSeries.setUpdatedAt(new Date());
    	                    scaledSeries.setUpdatedBy(userId);
    	                }  
    	              	
    	              	int scalePrecision = SensorUtilities.multiplierPrecision(scaledSeries.getMultiplierAsDouble());
                  		scaledSeries.setDecimalPrecision(scalePrecision);
		                
	                	List<ScaledSeries> existingScaledSeries = deviceSensor.getScaledSeriesCollection();
	            		if(existingScaledSeries == null)
	                		existingScaledSeries = new ArrayList<ScaledSeries>();
	                    	
	                    existingScaledSeries.clear();
	                    existingScaledSeries.add(scaledSeries);	                        
	                    	
	                    deviceSensor.setScaledSeriesCollection(existingScaledSeries);
	    	    } else if(scaledSeries.getId() != null){
	    			ScaledSeries existing = deviceSensor.getScaledSeriesCollection().get(0);
	    			existing.setIsActive(false);
	    			existing.setUpdatedAt(new Date());
                        existing.setUpdatedBy(userId);
	    		}
    	   	}
    	}
    	
        deviceSensor.setConfigChangeAt(new Date());
    	deviceSensor.setUpdatedBy(userId);
    	deviceSensor.setUpdatedAt(new Date());
		deviceSensor.setNotifyDeviceOfChange(new Short("1"));
			
        try {
        	deviceSensor = dsf.save(deviceSensor, true);      
   		} catch (Exception e) {
            log.error("Error saving the sensor configuration. " + e.getMessage(), e);
            addErrorMessage("An error occurred while trying to save the sensor configuration.");
            
            return false;
        }
        
        if(deviceSensor != null) {
			populateDeviceSensorPojo(simpleDeviceSensor, deviceSensor);
			DeviceDetailsBaseBean deviceDetailsBean = 
        		context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBaseBean.class);
        	deviceDetailsBean.data2Form();
        	
        	DeviceDetailsHeaderBean deviceDetailsHeaderBean =
        		context.getApplication().evaluateExpressionGet(context, "#{deviceDetailsHeader}", DeviceDetailsHeaderBean.class);
        	deviceDetailsHeaderBean.data2Form();
        	    	        
        	RealTimePlotsBean realTimePlotsBean = 
        		context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
        	realTimePlotsBean.data2Form();
		}		
        
        addInfoMessage("Sensor configuration successfully saved.");
        
        return true;
    }

    /**
     * Resolves a version conflict by reloading the latest row and applying only the user-editable
     * values: notes, graph totals and scaled series fields. The merged row is then saved. The
     * scaled series list must be non-null, because isEmpty is called on it directly.
     */
    public DeviceSensors handleOptimisticLockException(DeviceSensorsFacade deviceSensorsFacade, DeviceSensors deviceSensor)
        throws OptimisticLockException {
        log.info("Handling OptimisicLockException. Merging latest with user changes for DeviceSensor: " + deviceSensor);

        // Primitive(non-entity) properties have only been set with user changes.
        String sensorNotes = deviceSensor.getSensorNotes();
        short enableGraphTotals = deviceSensor.getEnableGraphTotals();
        List<ScaledSeries> scaledSeriesCollection = deviceSensor.getScaledSeriesCollection();
        ScaledSeries scaledSeries = scaledSeriesCollection.isEmpty() ? null : scaledSeriesCollection.get(0);

        // get latest saved record
        DeviceSensors latestDeviceSensor = deviceSensorsFacade.findById(deviceSensor.getId());

        List<ScaledSeries> latestScaledSeriesCollection = latestDeviceSensor.getScaledSeriesCollection();
        ScaledSeries latestScaledSeries = latestScaledSeriesCollection.isEmpty() ? null : latestScaledSeriesCollection.get(0);

        // update latest with user changes
        latestDeviceSensor.setSensorNotes(sensorNotes);
        latestDeviceSensor.setEnableGraphTotals(enableGraphTotals);

        // A stored series takes the user's active flag, name, multiplier, offset, unit and update
        // stamps. When the reloaded row has no series, the user's series is added to it instead.
        if (latestScaledSeries != null) {
            if (scaledSeries != null) {
                latestScaledSeries.setIsActive(scaledSeries.getIsActive());
                latestScaledSeries.setName(scaledSeries.getName());
                latestScaledSeries.setMultiplier(scaledSeries.getMultiplier());
                latestScaledSeries.setOffset(scaledSeries.getOffset());
                latestScaledSeries.setUnit(scaledSeries.getUnit());
                latestScaledSeries.setUpdatedAt(scaledSeries.getUpdatedAt());
                latestScaledSeries.setUpdatedBy(scaledSeries.getUpdatedBy());
            }
        } else if (scaledSeries != null) {
        	// copy the user created scaled series 
        	// to the latest device sensor record
            latestDeviceSensor.getScaledSeriesCollection().clear();
            latestDeviceSensor.getScaledSeriesCollection().add(scaledSeries);
        }

        latestDeviceSensor.setConfigChangeAt(new Date());

        log.info("Saving merged user changes on DeviceSensors " + latestDeviceSensor);
        DeviceSensors saved = deviceSensorsFacade.save(latestDeviceSensor);
        log.info("Merged changes saved successfully for DeviceSensors " + saved);

        return saved;
    }

    /**
     * Makes sure every sensor has a sequenceNumber before sorting. With every number null, all
     * take sequenceNo. With some null and all others at or above 10000, the null ones are appended
     * after the maximum. With some null and all others below 10000, all take sequenceNo. With no
     * nulls, nothing is changed or saved.
     */
    public void updateOrderingNumbers(List<DeviceSensors> deviceSensors) {
        if (deviceSensors.isEmpty()) {
            return;
        }

        // characterize the collection
        int nullCount = 0;
        boolean allNonNullGEThresh = true;
        boolean allNonNullLessThanThresh = true;
        Set<Integer> sequenceNumSet = new HashSet<Integer>();
        for (DeviceSensors deviceSensor: deviceSensors) {
            if (deviceSensor.getSequenceNumber() == null) {
                nullCount++;
            } else { // not null
            	sequenceNumSet.add(deviceSensor.getSequenceNumber());
                if (deviceSensor.getSequenceNumber() >= SENSOR_ORDER_THRESHOLD) {
                    allNonNullLessThanThresh = false;
                } else { // < THRESHOLD
                    allNonNullGEThresh = false;
                }
            }
        }

        // update based on current characterization
        if (nullCount == deviceSensors.size()) {
            // copy old to new on all
            copyAllSequenceNoToSequenceNumber(deviceSensors);
            saveAllDeviceSensors(deviceSensors);
        } else if (nullCount > 0) {

            if (allNonNullGEThresh) {
                // find max, assign all null with max + i utilizing stable order
                // starting at i=1

                // build list of null and determine max seq number for non-null
                List<DeviceSensors> nullList = new ArrayList<DeviceSensors>();
                // Example: numbers [10001, null (sequenceNo 5), 10002, null (sequenceNo 3)] give a
                // maximum of 10002. The null entries, sorted by sequenceNo, become 10003
                // (sequenceNo 3) and 10004 (sequenceNo 5). Only those entries are saved.
                Integer maxSeq = Integer.MIN_VALUE;
                for (DeviceSensors deviceSensor : deviceSensors) {
                    Integer seq = deviceSensor.getSequenceNumber();
                    if (seq == null) {
                        nullList.add(deviceSensor);
                    } else {
                        if (seq > maxSeq) {
                            maxSeq = seq;
                        }
                    }
                }

                // sort by old sequence number
                Collections.sort(nullList, DeviceSensorUtilities.sequenceNoCmp);

                // assign new ordering (max + i)
                for (int i = 0; i < nullList.size(); i++) {
                    DeviceSensors deviceSensor = nullList.get(i);
                    deviceSensor.setSequenceNumber(maxSeq + 1 + i);
                }
                
                saveAllDeviceSensors(nullList);
                
            } else if (allNonNullLessThanThresh) {
                // copy old to new on all
                copyAllSequenceNoToSequenceNumber(deviceSensors);
                saveAllDeviceSensors(deviceSensors);
            } else {
                // The mixed case, with some numbers below and some at or above the threshold, is
                // logged and handled by copying sequenceNo to every row.
                log.error("Some non-Null sequence numbers are >= THRESHOLD. Shouldn't get here!!");
                // copy old to new on all
                copyAllSequenceNoToSequenceNumber(deviceSensors);
                saveAllDeviceSensors(deviceSensors);
            }
            
            
        }
        	
		// check duplicate
		int notNulls = deviceSensors.size() - nullCount;
		if (notNulls > sequenceNumSet.size()) {
			log.error("Found duplicate sequence numbers");
		}        
    }
    
    public void addErrorMessage(String message) {
    	FacesContext context = FacesContext.getCurrentInstance();
    	// Messages are queued under the client id "SensorConfig" with an empty detail, and the
    	// same text goes into the local list.
    	context.addMessage("SensorConfig", new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));        
        
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
    }
    
    public void addInfoMessage(String message) {
    	FacesContext context = FacesContext.getCurrentInstance();
    	context.addMessage("SensorConfig", new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));    
        
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
    }
    
    /**
     * Copies a device sensor entity into a pojo for display and editing: logging, labels, units,
     * the latest reading, alarms, and kind-specific fields. The analog, wireless and smart-module
     * kinds are chosen by module code. The unit system is decided the same way as in the scaling
     * handlers.
     */
    protected final void populateDeviceSensorPojo(SimpleDeviceSensorPojo pojo, DeviceSensors deviceSensor) {    	
    	FacesContext context = FacesContext.getCurrentInstance();
		UserPreferences unitPref = UserPrefUtilities.getUnitPreferenceForUser(user);
		String unitSystem = unitPref.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";
    	
    	pojo.setId(deviceSensor.getId());
        pojo.setUid(deviceSensor.getUid());
        
        //Logging
        pojo.setLogging(deviceSensor.getIsLogging() == 1 ? true : false);
        		
    	// Logging 1 enables the label and product inputs; any other value greys them.
    	if(deviceSensor.getIsLogging() == 1) {
    		pojo.setLabelStyle("valid-input");
    		pojo.setAnalogSensorProductStyle("valid-input");
    	}
    	else {
    		pojo.setLabelStyle("disabled-input");
    		pojo.setAnalogSensorProductStyle("disabled-input");
    	}		
    	
        pojo.setLabel(deviceSensor.getSensorNotes());
        pojo.setEnableGraph(deviceSensor.getEnableGraph() == 1 ? true : false);
        pojo.setProductCode(deviceSensor.getSensorId().getProductId().getProductCode());
        pojo.setSensorSerialNumber(deviceSensor.getSensorId().getSerialNumber());
        pojo.setDeviceSerialNumber(deviceSensor.getDeviceId().getSerialNumber());
        pojo.setDerived(deviceSensor.getSensorId().isDerived());
        pojo.setSequenceNumber(deviceSensor.getSequenceNumber());
        
        // A sensor counts as a battery when its product name is "battery" (case-insensitive). The
        // graph and fill script come from the device's battery percentage; with no percentage, the
        // span is null and the fill script is not set.
        if (deviceSensor.getSensorId().getProductId().getProduct().equalsIgnoreCase("battery")) {
            pojo.setBattery(true);
            
            if(deviceSensor.getDeviceId().getBatteryPercentage() != null) {
		    	pojo.setBatterySpan(batteryGraph(deviceSensor.getDeviceId().getBatteryPercentage()));
				pojo.setBatteryProgress(batteryProgress(deviceSensor.getDeviceId().getBatteryPercentage()));		    		
	    	} 
	    	else {
	    		pojo.setBatterySpan(null);
	    	}
        }

        // Units are set only when the sensor is not an analog channel with no sensor attached. The
        // units colour is grey unless the sensor is logging.
        String displayUnitsOfMeasure = SensorUtilities.unitsOfMeasureFor(unitSystem, deviceSensor);
        if (!SensorUtilities.isNoSensorAttachedAnalogSensor(deviceSensor)) {
            pojo.setDisplayUnitsOfMeasurement(displayUnitsOfMeasure);
            pojo.setDefaultUnitsOfMeasurement(SensorUtilities.defaultUnitFor(unitSystem, deviceSensor.getSensorId()));
            if(deviceSensor.isLogging())
            	pojo.setLatestConditionUnitsStyle("latest-conditions-info-units");
            else
            	pojo.setLatestConditionUnitsStyle("latest-conditions-info-units-gray");
        }

        String measurementType = SensorUtilities.displayMeasurementType(deviceSensor.getSensorId());
        pojo.setDisplayMeasurementType(measurementType);
        // A reading is shown only when one exists and a sensor is attached. ERROR_VALUE shows as
        // "Sensor Error". Wind direction shows as heading words plus the rounded degrees, so 182.6
        // gives the heading text followed by " 183".
        if (deviceSensor.getSensorId().getLastDataPoint() != null
                && !SensorUtilities.isNoSensorAttachedAnalogSensor(deviceSensor)) {
            double value = deviceSensor.getSensorId().getLastDataPoint();
            if (value == SensorUtilities.ERROR_VALUE) {
                pojo.setLatestReading("Sensor Error");
                if(deviceSensor.isLogging())
                	pojo.setLatestConditionReadingStyle("latest-conditions-info-reading-error");
                else
                	pojo.setLatestConditionReadingStyle("latest-conditions-info-reading-gray");
            } else {
                if (measurementType.equals("Wind Direction")) {
                    String heading = HeadingInWords.degreesHeadingInWords((float) value);
                    int valueInt = (int) Math.round(value);
                    pojo.setLatestReading(heading + " " + valueInt);
                    if(deviceSensor.isLogging())
                    	pojo.setLatestConditionReadingStyle("latest-conditions-info-reading");
                    else
                    	pojo.setLatestConditionReadingStyle("latest-conditions-info-reading-gray");
                } 
                else {
	                String formattedValue = null;
	            	
	        	    // A scaled value is first converted from SI to the user's units without
	        	    // formatting. Scaling type 0 then applies the multiplier and offset; any other
	        	    // type maps the value through the raw and scaled pairs. The nobr wrapper keeps
	        	    // the value and its units on one line.
	        	    if(deviceSensor.isScalingConfigured()) {
	        	    	//Get value without formatting
	        	    	Double unformattedValue = SensorUtilities.valueForWithoutFormat(deviceSensor, value, "SI", unitSystem);
	        	    	ScaledSeries scaledSeries = deviceSensor.getScaledSeriesCollection().get(0);
	        	    	
	        	    	if(scaledSeries.getScalingType() == 0) {
                        	value = SensorUtilities.scaleConvertedDataPoint(deviceSensor,
	        	    				scaledSeries.getMultiplierAsDouble(), unformattedValue, scaledSeries.getOffsetAsDouble());
	        	    		
                        	formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, value, unitSystem);
	        	    	} 
	        	    	else {
	        	    		value = SensorUtilities.scaleConvertedDataPoint(deviceSensor, 
	        	    									   scaledSeries.getRealLow(), scaledSeries.getRealHigh(),
	        	    									   scaledSeries.getScaledLow(), scaledSeries.getScaledHigh(),
	        	    									   unformattedValue);
	        	    		
	        	    		formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, new Double(value), unitSystem);
	        	    	}
	        	    }
	        	    else {
	        	    	formattedValue = SensorUtilities.valueFor(deviceSensor, value, "SI", unitSystem);
	        	    }	                
	        	    
	                pojo.setLatestReading("<nobr>"+formattedValue+"</nobr>");
	                if(deviceSensor.isLogging())
	                	pojo.setLatestConditionReadingStyle("latest-conditions-info-reading");
	                else
	                	pojo.setLatestConditionReadingStyle("latest-conditions-info-reading-gray");
                }
            }
            
        } else {
            // With no reading, the text depends on read-only mode.
            pojo.setLatestReading(isReadOnly() ? "Awaiting reading" : "Awaiting first reading");
            if(deviceSensor.isLogging())
            	pojo.setLatestConditionReadingStyle("latest-conditions-info-reading");
            else
            	pojo.setLatestConditionReadingStyle("latest-conditions-info-reading-gray");
        }

        // hasAlarm becomes 1 when any sensor-level condition has an alarm not marked for deletion.
        // If the pojo then reports the disabled alarm image, the link opens a new-alarm form
        // preset to this sensor; otherwise it opens the alarm list. The deploymentId request
        // parameter supplies the device segment here.
        List<AlarmConditions> alarmConditions = deviceSensor.getAlarmConditions();
        if(alarmConditions != null && !alarmConditions.isEmpty()) {
        	pojo.setAlarmConditions(alarmConditions);
        	
        	pojo.setHasAlarm(0);
        	for(AlarmConditions alarmCondition : alarmConditions) {
        		if(alarmCondition.getConditionTypeId().getSensorLevel() == 0)
    				continue;
        		if(alarmCondition.getAlarmId().isToBeDeleted() == false)
        			pojo.setHasAlarm(1);
        	}
        	
        	String alarmPath = "";
        	if(pojo.getAlarmImage().equals("alarms-disabled.png"))
        		alarmPath = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath()+"/users/" + 
            	FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("userId") + "/devices/" +
            	FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("deploymentId") + "/sensor_alarms/new?default=" +
                deviceSensor.getId();
        	else 
        		alarmPath = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath()+"/users/" + 
                	FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("userId") + "/devices/" +
                	FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("deploymentId") + "/alarms";
        	
        	pojo.setAlarmUrl(alarmPath);
        }
        else {
        	// A sensor with no alarm conditions gets an empty list, hasAlarm 0 and the new-alarm
        	// link.
        	pojo.setAlarmConditions(new ArrayList<AlarmConditions>());
        	pojo.setHasAlarm(0);        
        	
        	String alarmPath = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath()+"/users/" + 
            	FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("userId") + "/devices/" +
            	FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("deploymentId") + "/sensor_alarms/new?default=" +
                deviceSensor.getId();
        	pojo.setAlarmUrl(alarmPath);
        }
        
        //Channel Number
        if (deviceSensor.getDeviceModuleId() != null && deviceSensor.getDeviceModuleId().getModuleId().getModuleCode().equalsIgnoreCase("analog")) {
        	pojo.setAnalog(true);
        	pojo.setChannelNumber(deviceSensor.getChannelNumber());        	
        	
    	    if(SensorUtilities.isNoSensorAttachedAnalogSensor(deviceSensor)) {
    	    	pojo.setNoSensorAttachedAnalog(true);
    	    	
    	    	// An unattached channel reads, for example, "Channel 2: Select Analog Sensor ", or
    	    	// "Channel 2: Disabled " in read-only mode, and is always grey.
    	    	String label = isReadOnly() ? ": Disabled " : ": Select Analog Sensor ";
        		pojo.setLatestConditionLabel("Channel " + deviceSensor.getChannelNumber() + label);
        		pojo.setLatestConditionLabelStyle("latest-conditions-info-label-gray");
    	    }
    	    else if(deviceSensor.isLogging() == false) {
    	    	pojo.setNoSensorAttachedAnalog(false);

    	    	String conditionLabel = DeviceSensorUtilities.conditionLabel(deviceSensor);
            	conditionLabel = conditionLabel.replaceAll("-", "&#8209;");
    	    	
    	    	pojo.setLatestConditionLabel("Channel " + deviceSensor.getChannelNumber() + " - " + conditionLabel);
        		pojo.setLatestConditionLabelStyle("latest-conditions-info-label-gray");
    	    }
    	    else {
    	    	pojo.setNoSensorAttachedAnalog(false);
    	    	
    	    	String conditionLabel = DeviceSensorUtilities.conditionLabel(deviceSensor);
            	conditionLabel = conditionLabel.replaceAll("-", "&#8209;");
            	
	    		pojo.setLatestConditionLabel("Channel " + deviceSensor.getChannelNumber() + " - " + conditionLabel);
				pojo.setLatestConditionLabelStyle("latest-conditions-info-label");
    	    }
        					    	
        	pojo.setAnalogSensorProduct(deviceSensor.getSensorId().getProductId().getId());
        	// Products with a maximum output show it in V for vIMode 0 and in mA otherwise.
        	// Products without one leave the max-output flag unset here.
        	if(deviceSensor.getSensorId().getProductId().getMaxOutput() != null) {
    			pojo.setMaxOutputRendered(true);
        		if(deviceSensor.getSensorId().getProductId().getvIMode() == 0) {      //0 - Voltage
        			pojo.setMaxOutputType("Voltage");
        			pojo.setMaxOutput(deviceSensor.getSensorId().getProductId().getMaxOutput() + " V");
        		}
        		else {      //1 - current
        			pojo.setMaxOutputType("Current");
        			pojo.setMaxOutput(deviceSensor.getSensorId().getProductId().getMaxOutput() + " mA");
        		}
        	}
        	
        	ProductsFacade pf = new ProductsFacade();
    		Map<MeasurementTypes, LinkedHashMap<String, List<Products>>> productMeasurementMap = new HashMap<MeasurementTypes, LinkedHashMap<String, List<Products>>>();
    		
        	// The analog product catalogue is loaded once per rebuild and shared by every analog
        	// row. A load failure adds a message and is rethrown as an unchecked exception.
        	if(getProducts() == null || getProducts().isEmpty()) {
        		try {
        			setProducts(pf.findAnalogSensorProducts());
    			} catch (Exception e) {
    	            log.error("Database Error: " + e.getMessage(), e);
    	            addErrorMessage("There was an error loading the sensor configuration.");
    		    	
    		    	throw new RuntimeException(e);
    	        }
        	}
    		
    		// Products are grouped first by the measurement type of their active, default, SI
    		// measure, then by the key "code, product name". The code has everything from its
    		// first space removed; the regex parentheses are a group, not literal brackets. So
    		// codes "T1 0-10" and "T1 0-50" with the same name share the key "T1, " plus the name.
    		for(Products product : getProducts()) {
    			String productCode = product.getProductCode();
    			//Strip off the range part of the product code
    			productCode = productCode.replaceFirst(" (.*)", "");
    			
    			List<ProductMeasures> productMeasures = new ArrayList<ProductMeasures>(product.getProductMeasuresCollection());
    			for(ProductMeasures productMeasure : productMeasures) {
    				if(productMeasure.isActive() && productMeasure.isSi() && productMeasure.isDefaultValue()) {
    					if(productMeasurementMap.get(productMeasure.getMeasurementTypeId()) != null) {
        					LinkedHashMap<String, List<Products>> productMap = productMeasurementMap.get(productMeasure.getMeasurementTypeId());
        					if(productMap.get(productCode + ", " + product.getProduct()) != null) {
        						productMap.get(productCode + ", " + product.getProduct()).add(product);
        					}
        					else {
        						productMap.put(productCode + ", " + product.getProduct(), new ArrayList<Products>());
            					productMap.get(productCode + ", " + product.getProduct()).add(product);
        					}        					
        				} else {
        					productMeasurementMap.put(productMeasure.getMeasurementTypeId(), new LinkedHashMap<String, List<Products>>());
        					LinkedHashMap<String, List<Products>> productMap = productMeasurementMap.get(productMeasure.getMeasurementTypeId());
        					
        					if(productMap.get(productCode + ", " + product.getProduct()) != null) {
        						productMap.get(productCode + ", " + product.getProduct()).add(product);
        					}
        					else {
        						productMap.put(productCode + ", " + product.getProduct(), new ArrayList<Products>());
            					productMap.get(productCode + ", " + product.getProduct()).add(product);
        					}        					
        				}
    				}
    			}
    		}
    		
    		pojo.setAnalogSensorProducts(new ArrayList<SelectItem>());
    		// Measurement type groups are ordered by the shared comparator. Within a group, keys
    		// keep the order in which products were first inserted, because each group uses a
    		// LinkedHashMap.
    		List<MeasurementTypes> measurementTypes = new ArrayList<MeasurementTypes>(productMeasurementMap.keySet());    		
    		Collections.sort(measurementTypes, SensorUtilities.measurementCmp);
    		
    		for(MeasurementTypes mt : measurementTypes) {
    			SelectItemGroup mtGroup = new SelectItemGroup(mt.getMeasurementType());
    			
    			Map<String, List<Products>> productMap = productMeasurementMap.get(mt);
    			List<String> productDescs = new ArrayList<String>(productMap.keySet());    			
    			int itemCount = 0;
    			int itemCounter = 0;
    			for(String productDesc : productDescs) {
    				List<Products> descProducts = productMap.get(productDesc);
    				// The array is sized in advance. A key with one product takes one slot, and a
    				// key with several products takes a disabled header slot plus one slot each.
    				// For example, key sizes 1 and 3 need 1 + 4 = 5 slots.
    				if(descProducts.size() == 1) {
    					itemCount += descProducts.size();
    				}
    				else {
    					itemCount += descProducts.size() + 1;
    				}
    			}
    			
    			SelectItem[] mtItems = new SelectItem[itemCount];
    			for(String productDesc : productDescs) {
    				List<Products> productDescProducts = productMap.get(productDesc); 
    				
    				if(productDescProducts.size() == 1) {
    					Products product = productMap.get(productDesc).get(0);
    					// A single product is listed under its full code and name. The no-sensor
    					// product is listed as "No sensor attached".
    					if(product.getProductCode().equalsIgnoreCase("ext-analog"))
    						mtItems[itemCounter] = new SelectItem(product.getId(), "No sensor attached");
    					else
    						mtItems[itemCounter] = new SelectItem(product.getId(), product.getProductCode() + ", " + product.getProduct());
    					itemCounter++;
    					continue;
    				}
    				
    				// The disabled header shows the shared key and cannot be selected, so the
    				// products in that range family appear under it.
    				SelectItem rangeHeader = new SelectItem(productDesc, productDesc);
    				rangeHeader.setDisabled(true);
    				mtItems[itemCounter] = rangeHeader;
    				itemCounter++;
    				
    				for(Products productDescProduct : productDescProducts) {
    					//Strip off the range part of the product code and re-add the Range header 
    	    			String productCode = productDescProduct.getProductCode();
    	    			productCode = productCode.replaceFirst(" (.*)", "");
    	    			// The range is relabelled, so "T1 0-10" becomes "T1, Range:  0-10". The
    	    			// five &nbsp; entities are unescaped into non-breaking space characters,
    	    			// which indent each option under its header.
    	    			String rangeCode = productDescProduct.getProductCode().replaceFirst(productCode, productCode + ", Range: ");
    					
    					mtItems[itemCounter] = new SelectItem(productDescProduct.getId(), StringEscapeUtils.unescapeHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + rangeCode));
    					itemCounter++;
    				}
    			}
    			
    			mtGroup.setSelectItems(mtItems);
    			pojo.getAnalogSensorProducts().add(mtGroup);
    		}
    		
        	//Logging Status
        	Date date = new Date(); 
        	// The current time in milliseconds is added after "&" to each logging-status image
        	// URL, giving every render a distinct URL, so an older cached image is not shown.
        	String startedUrl = new StringBuilder().append(context.getExternalContext().getRequestContextPath())
			.append(ResourceHandler.RESOURCE_IDENTIFIER)
			.append("/logging-started.png")
			.append(Util.getFacesMapping(context))
			.append("?ln=images")
			.toString();
        	String startedTooltip = "This channel is enabled for logging";
        	
        	String stoppedUrl = new StringBuilder().append(context.getExternalContext().getRequestContextPath())
			.append(ResourceHandler.RESOURCE_IDENTIFIER)
			.append("/logging-stopped.png")
			.append(Util.getFacesMapping(context))
			.append("?ln=images")
			.toString();
        	String stoppedTooltip = "Logging has been disabled for this channel";
        	
        	String notConfiguredTooltip = "This channel has not be configured";

        	// Unattached channels always show the stopped image with the not-configured tooltip.
        	// Attached channels show started or stopped according to the logging flag.
        	if(SensorUtilities.isNoSensorAttachedAnalogSensor(deviceSensor)) {
        		pojo.setLoggingStatusImage("<img src=\"" + stoppedUrl + "&" + date.getTime() + "\" title=\"" + notConfiguredTooltip + "\" border=\"0\" width=\"14px\" height=\"14px\"/>");
        	}
        	else {
        		if(deviceSensor.getIsLogging() == 1) {
        			pojo.setLoggingStatusImage("<img src=\"" + startedUrl + "&" + date.getTime() + "\" title=\"" + startedTooltip + "\" border=\"0\" width=\"14px\" height=\"14px\"/>");
        		}
        		else {
        			pojo.setLoggingStatusImage("<img src=\"" + stoppedUrl + "&" + date.getTime() + "\" title=\"" + stoppedTooltip + "\" border=\"0\" width=\"14px\" height=\"14px\"/>");
        		}        		
        	}
        	
        	//Build latest stats tooltip
        	pojo.setHasStats(false);
        	String latestStatsTooltip = "<div id=\"latest-stats-tooltip-container\">";
        	
        	if(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin().intValue() == 1 && deviceSensor.getSensorId().getLastDataPointMin() != null && deviceSensor.getSensorId().getLastDataPointMin() != SensorUtilities.ERROR_VALUE) {
        		pojo.setHasStats(true);
        		String escapedDisplayUnitsOfMeasure = StringEscapeUtils.escapeJavaScript(displayUnitsOfMeasure);
        		
        		latestStatsTooltip += "<div id=\"latest-stats-tooltip-item\">";
        			latestStatsTooltip += "<div id=\"latest-stats-tooltip-item-label\">";
        				latestStatsTooltip += "Minimum: ";
        			latestStatsTooltip += "</div>";
        			latestStatsTooltip += "<div id=\"latest-stats-tooltip-item-value\">";
        			
        			double value = deviceSensor.getSensorId().getLastDataPointMin();
					String formattedValue = null;
	    			
	        	    // The minimum goes through the same conversion and scaling steps as the latest
	        	    // reading, so all statistics appear in the same scaled units.
	        	    if(deviceSensor.isScalingConfigured()) {
	        	    	//Get value without formatting
	        	    	Double unformattedValue = SensorUtilities.valueForWithoutFormat(deviceSensor, value, "SI", unitSystem);
	        	    	ScaledSeries scaledSeries = deviceSensor.getScaledSeriesCollection().get(0);
	        	    	
	        	    	if(scaledSeries.getScalingType() == 0) {
                            	value = SensorUtilities.scaleConvertedDataPoint(deviceSensor,
	        	    				scaledSeries.getMultiplierAsDouble(), unformattedValue, scaledSeries.getOffsetAsDouble());
	        	    		
	        	    		formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, value, unitSystem);
	        	    	} 
	        	    	else {
	        	    		value = SensorUtilities.scaleConvertedDataPoint(deviceSensor, 
	        	    									   scaledSeries.getRealLow(), scaledSeries.getRealHigh(),
	        	    									   scaledSeries.getScaledLow(), scaledSeries.getScaledHigh(),
	        	    									   unformattedValue);
	        	    		
	        	    		formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, new Double(value), unitSystem);
	        	    	}
	        	    }
	        	    else {
	        	    	formattedValue = SensorUtilities.valueFor(deviceSensor, value, "SI", unitSystem);
	        	    }	
	        	    
	        	    latestStatsTooltip += formattedValue + " " + escapedDisplayUnitsOfMeasure;
        			latestStatsTooltip += "</div>";
        		latestStatsTooltip += "</div>";
        	}
        	if(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax().intValue() == 1 && deviceSensor.getSensorId().getLastDataPointMax() != null && deviceSensor.getSensorId().getLastDataPointMax() != SensorUtilities.ERROR_VALUE) {
        		pojo.setHasStats(true);
        		String escapedDisplayUnitsOfMeasure = StringEscapeUtils.escapeJavaScript(displayUnitsOfMeasure);
        		
        		latestStatsTooltip += "<div id=\"latest-stats-tooltip-item\">";
        			latestStatsTooltip += "<div id=\"latest-stats-tooltip-item-label\">";
        				latestStatsTooltip += "Maximum: ";
    				latestStatsTooltip += "</div>";
    				latestStatsTooltip += "<div id=\"latest-stats-tooltip-item-value\">";
					double value = deviceSensor.getSensorId().getLastDataPointMax();
					String formattedValue = null;
					
	        	    if(deviceSensor.isScalingConfigured()) {
	        	    	//Get value without formatting
	        	    	Double unformattedValue = SensorUtilities.valueForWithoutFormat(deviceSensor, value, "SI", unitSystem);
	        	    	ScaledSeries scaledSeries = deviceSensor.getScaledSeriesCollection().get(0);
	        	    	
	        	    	if(scaledSeries.getScalingType() == 0) {
                            	value = SensorUtilities.scaleConvertedDataPoint(deviceSensor,
	        	    				scaledSeries.getMultiplierAsDouble(), unformattedValue, scaledSeries.getOffsetAsDouble());
	        	    		
	        	    		formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, value, unitSystem);
	        	    	} 
	        	    	else {
	        	    		value = SensorUtilities.scaleConvertedDataPoint(deviceSensor, 
	        	    									   scaledSeries.getRealLow(), scaledSeries.getRealHigh(),
	        	    									   scaledSeries.getScaledLow(), scaledSeries.getScaledHigh(),
	        	    									   unformattedValue);
	        	    		
	        	    		formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, new Double(value), unitSystem);
	        	    	}
	        	    }
	        	    else {
	        	    	formattedValue = SensorUtilities.valueFor(deviceSensor, value, "SI", unitSystem);
	        	    }	
	        	    
        			latestStatsTooltip += formattedValue + " " + escapedDisplayUnitsOfMeasure;
    				latestStatsTooltip += "</div>";
        		latestStatsTooltip += "</div>";
        	}
        	if(deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg().intValue() == 1 && deviceSensor.getSensorId().getLastDataPointAvg() != null && deviceSensor.getSensorId().getLastDataPointAvg() != SensorUtilities.ERROR_VALUE) {
        		pojo.setHasStats(true);
        		String escapedDisplayUnitsOfMeasure = StringEscapeUtils.escapeJavaScript(displayUnitsOfMeasure);
        		
        		latestStatsTooltip += "<div id=\"latest-stats-tooltip-item\">";
        			latestStatsTooltip += "<div id=\"latest-stats-tooltip-item-label\">";
        				latestStatsTooltip += "Average: ";
        			latestStatsTooltip += "</div>";
        			latestStatsTooltip += "<div id=\"latest-stats-tooltip-item-value\">";
        			
        			double value = deviceSensor.getSensorId().getLastDataPointAvg();
        			String formattedValue = null;        
        			
	        	    if(deviceSensor.isScalingConfigured()) {
	        	    	//Get value without formatting
	        	    	Double unformattedValue = SensorUtilities.valueForWithoutFormat(deviceSensor, value, "SI", unitSystem);
	        	    	ScaledSeries scaledSeries = deviceSensor.getScaledSeriesCollection().get(0);
	        	    	
	        	    	if(scaledSeries.getScalingType() == 0) {
                            	value = SensorUtilities.scaleConvertedDataPoint(deviceSensor,
	        	    				scaledSeries.getMultiplierAsDouble(), unformattedValue, scaledSeries.getOffsetAsDouble());
	        	    		
	        	    		formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, value, unitSystem);
	        	    	} 
	        	    	else {
	        	    		value = SensorUtilities.scaleConvertedDataPoint(deviceSensor, 
	        	    									   scaledSeries.getRealLow(), scaledSeries.getRealHigh(),
	        	    									   scaledSeries.getScaledLow(), scaledSeries.getScaledHigh(),
	        	    									   unformattedValue);
	        	    		
        				formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, new Double(value), unitSystem);
	        	    	}
	        	    }
	        	    else {
	        	    	formattedValue = SensorUtilities.valueFor(deviceSensor, value, "SI", unitSystem);
	        	    }	
	        	    
        			latestStatsTooltip += formattedValue + " " + escapedDisplayUnitsOfMeasure;
        			latestStatsTooltip += "</div>";
        		latestStatsTooltip += "</div>";
        	}
        	if(deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev().intValue() == 1 && deviceSensor.getSensorId().getLastDataPointStd() != null && deviceSensor.getSensorId().getLastDataPointStd() != SensorUtilities.ERROR_VALUE) {
        		pojo.setHasStats(true);
        		String escapedDisplayUnitsOfMeasure = StringEscapeUtils.escapeJavaScript(displayUnitsOfMeasure);
        		
        		latestStatsTooltip += "<div id=\"latest-stats-tooltip-item\">";
        			latestStatsTooltip += "<div id=\"latest-stats-tooltip-item-label\">";
        				latestStatsTooltip += "Std. Dev.: ";
    				latestStatsTooltip += "</div>";
    				latestStatsTooltip += "<div id=\"latest-stats-tooltip-item-value\">";
    				
    				double value = deviceSensor.getSensorId().getLastDataPointStd();
    				String formattedValue = null;
	        	    if(deviceSensor.isScalingConfigured()) {
	        	    	//Get value without formatting
	        	    	Double unformattedValue = SensorUtilities.valueForWithoutFormat(deviceSensor, value, "SI", unitSystem);
	        	    	ScaledSeries scaledSeries = deviceSensor.getScaledSeriesCollection().get(0);
	        	    	
	        	    	if(scaledSeries.getScalingType() == 0) {
                            	value = SensorUtilities.scaleConvertedDataPoint(deviceSensor,
											scaledSeries.getMultiplierAsDouble(), unformattedValue, scaledSeries.getOffsetAsDouble());
	        	    		
	        	    		formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, value, unitSystem);
	        	    	} 
	        	    	else {
	        	    		// For the standard deviation, the range-based scaling call passes an
	        	    		// extra true flag, unlike the other three statistics.
	        	    		value = SensorUtilities.scaleConvertedDataPoint(deviceSensor, 
	        	    									   scaledSeries.getRealLow(), scaledSeries.getRealHigh(),
	        	    									   scaledSeries.getScaledLow(), scaledSeries.getScaledHigh(),
	        	    									   unformattedValue, true);
	        	    		
	        	    		formattedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, new Double(value), unitSystem);
	        	    	}
	        	    }
	        	    else {
	        	    	formattedValue = SensorUtilities.valueFor(deviceSensor, value, "SI", unitSystem);
	        	    }	
	        	    
    				latestStatsTooltip += formattedValue + " " + escapedDisplayUnitsOfMeasure;
    				latestStatsTooltip += "</div>";
        		latestStatsTooltip += "</div>";
        	}
        	
        	latestStatsTooltip += "<div style=\"clear:both;\"></div>";
        	latestStatsTooltip += "</div>";
        	
        	pojo.setLatestStatsTooltip(latestStatsTooltip);
        	// The tooltip's style class carries the sensor id, so the client can attach each
        	// tooltip to its own row.
        	pojo.setLatestStatsTooltipStyle("latest-stats-qtip-" + deviceSensor.getId());
        	
        	//Sensor scaling
        	boolean scalingActive = deviceSensor.getScalingConfig() != null;
			pojo.setScalingDirty(0);
        	
			if(deviceSensor.getIsLogging() == 0)
				scalingActive = false;
			
			pojo.setScalingActive(scalingActive);
			List<ScaledSeries> existingScaledSeries = deviceSensor.getScaledSeriesCollection();
        	// A stored series fills all four range fields; a failed raw-value conversion is
        	// ignored. With no stored series, a blank one is attached; when scaling is active,
        	// defaults are filled in: unit "units", scaled "0" and "0", raw limits from the
        	// sensor, and name "Scaled Series".
        	if(existingScaledSeries != null && !existingScaledSeries.isEmpty()) {
            	pojo.setScalingConfig(existingScaledSeries.get(0));
            	
            	try { pojo.setScalingRealLow(String.valueOf(existingScaledSeries.get(0).getRealLow())); } catch (Exception e) {}	
            	try { pojo.setScalingRealHigh(String.valueOf(existingScaledSeries.get(0).getRealHigh())); } catch (Exception e) {}
            	pojo.setScalingScaledLow(String.valueOf(existingScaledSeries.get(0).getScaledLow()));
            	pojo.setScalingScaledHigh(String.valueOf(existingScaledSeries.get(0).getScaledHigh()));
            }
        	else { 
        		pojo.setScalingConfig(new ScaledSeries());
        		if(scalingActive) {
	        		pojo.getScalingConfig().setUnit("units");
	        		pojo.setScalingRealLow(null);	
	        		pojo.setScalingRealHigh(null);
	        		pojo.setScalingScaledLow("0");
	        		pojo.setScalingScaledHigh("0");
	        		try { pojo.setScalingRealLow(String.valueOf(SensorUtilities.minValueRealFor(deviceSensor, unitPref))); } catch (Exception e) {}
	        		try { pojo.setScalingRealHigh(String.valueOf(SensorUtilities.maxValueRealFor(deviceSensor, unitPref))); } catch (Exception e) {}
	        		pojo.getScalingConfig().setName("Scaled Series");
        		}
        	}
        	
        	if(scalingActive) {
            	pojo.setScalingAnalogUnitsStyle("valid-input");
            	pojo.setScalingAnalogRealLowStyle("valid-input");
            	pojo.setScalingAnalogScaledLowStyle("valid-input");	
            	pojo.setScalingAnalogRealHighStyle("valid-input");
            	pojo.setScalingAnalogScaledHighStyle("valid-input");	
            	pojo.setScalingAnalogSeriesNameStyle("valid-input");
            }
            else {
            	pojo.setScalingAnalogUnitsStyle("disabled-input");
            	pojo.setScalingAnalogRealLowStyle("disabled-input");
            	pojo.setScalingAnalogScaledLowStyle("disabled-input");	
            	pojo.setScalingAnalogRealHighStyle("disabled-input");
            	pojo.setScalingAnalogScaledHighStyle("disabled-input");	
            	pojo.setScalingAnalogSeriesNameStyle("disabled-input");
            }
        }
        else if(deviceSensor.getDeviceModuleId() != null && deviceSensor.getDeviceModuleId().getModuleId().getModuleCode().equalsIgnoreCase("wireless")) {
        	pojo.setSrw(true);
        	
        	String conditionLabel = DeviceSensorUtilities.conditionLabel(deviceSensor);
        	conditionLabel = conditionLabel.replaceAll("-", "&#8209;");
    		
        	pojo.setLatestConditionLabel(conditionLabel);
        }
        else {
        	// Every other sensor, including one with no module, is treated as a smart-module
        	// sensor. It gets totalizing, graph totals and multiplier-offset scaling, with default
        	// multiplier "1" and offset "0". All four scaling validity flags are reset.
        	pojo.setObus(true);
        	
        	String conditionLabel = DeviceSensorUtilities.conditionLabel(deviceSensor);
        	conditionLabel = conditionLabel.replaceAll("-", "&#8209;");

    		pojo.setLatestConditionLabel(conditionLabel);
    		
    		boolean totalizable = deviceSensor.getSensorId().getProductId().isTotalizable();
        	pojo.setTotalizable(totalizable);
        			
        	boolean enableGraphTotals = deviceSensor.getEnableGraphTotals() == 1;
        	pojo.setEnableGraphTotals(enableGraphTotals);
            
        	boolean scalingActive = deviceSensor.getScalingConfig() != null;
			pojo.setScalingActive(scalingActive);
			pojo.setScalingDirty(0);
			
			List<ScaledSeries> existingScaledSeries = deviceSensor.getScaledSeriesCollection();
            if(existingScaledSeries != null && !existingScaledSeries.isEmpty()) {
            	pojo.setScalingConfig(existingScaledSeries.get(0));
            } else if(scalingActive) {
            	pojo.setScalingConfig(new ScaledSeries());
        		pojo.getScalingConfig().setUnit("units");
        		pojo.getScalingConfig().setMultiplier("1");
        		pojo.getScalingConfig().setOffset("0");
        		pojo.getScalingConfig().setName("Scaled Series");
        	}
        	
        	pojo.setScalingMultiplierValid(true);
        	pojo.setScalingNameValid(true);
        	pojo.setScalingOffsetValid(true);
        	pojo.setScalingUnitValid(true);
        		
    	}
	}
    
    /**
     * Relay text depends on the layout. With peripheral modules it names the state literally:
     * Open, Closed or Unknown. Without them it reads Deactivated when the current state equals the
     * default, Unknown, or Activated. For example, default OPEN and current CLOSED gives
     * "Activated" without peripheral modules and "Closed" with them.
     */
    protected final void populateDeviceRelayPojo(SimpleDeviceRelayPojo pojo, DeviceRelays deviceRelay) {
        pojo.setId(deviceRelay.getId());
        pojo.setLabel(deviceRelay.getLabel());
        pojo.setRelayNumber(deviceRelay.getRelayNumber());

        pojo.setTitle("Relay " + RelayUtilities.description(deviceRelay) + ": ");
        pojo.setCurrentRelayState(new Integer(deviceRelay.getCurrentRelayState()));
        
        if(getHasPeripheralModules()) {
        	if(deviceRelay.getEnumCurrentRelayState() == DeviceRelays.RelayState.OPEN) {
                pojo.setCurrentRelayStateText("Open");
            } else if(deviceRelay.getEnumCurrentRelayState() == DeviceRelays.RelayState.CLOSED) {
            	pojo.setCurrentRelayStateText("Closed");
            } else
            	pojo.setCurrentRelayStateText("Unknown");
        }
        else {
        	if(deviceRelay.getEnumCurrentRelayState() == deviceRelay.getEnumDefaultRelayState()) {
                pojo.setCurrentRelayStateText("Deactivated");
            } else if(deviceRelay.getEnumCurrentRelayState() == DeviceRelays.RelayState.UNKNOWN) {
            	pojo.setCurrentRelayStateText("Unknown");
            } else
            	pojo.setCurrentRelayStateText("Activated");
        }

        // With peripheral modules, an open or closed relay that differs from its default gets the
        // not-normal image and a tooltip such as "Closed (normally Open)". Without them the plain
        // image is used and the state is added in brackets. Any other state gets the unknown image
        // with empty text.
        if (deviceRelay.getEnumCurrentRelayState() == DeviceRelays.RelayState.OPEN ) {
        	pojo.setCurrentRelayStateTooltip("Open");
        	if(getHasPeripheralModules()) {
	        	if (deviceRelay.getEnumCurrentRelayState() == deviceRelay.getEnumDefaultRelayState()) {
	                pojo.setCurrentRelayStateImage("relay-open.png");
	            } else {
	                pojo.setCurrentRelayStateImage("relay-open-not-normal.png");
	                pojo.setCurrentRelayStateTooltip("Open (normally Closed)");
	            }
	        	
	        	pojo.setCurrentRelayStateQuantifier("");
        	}
        	else {
        		pojo.setCurrentRelayStateImage("relay-open.png");
        		pojo.setCurrentRelayStateQuantifier("(Open)");
        	}
        } else if (deviceRelay.getEnumCurrentRelayState() == DeviceRelays.RelayState.CLOSED ) {
        	pojo.setCurrentRelayStateTooltip("Closed");
        	if(getHasPeripheralModules()) {
        		if (deviceRelay.getEnumCurrentRelayState() == deviceRelay.getEnumDefaultRelayState()) {
	                pojo.setCurrentRelayStateImage("relay-closed.png");
	            } else {
	                pojo.setCurrentRelayStateImage("relay-closed-not-normal.png");
	                pojo.setCurrentRelayStateTooltip("Closed (normally Open)");
	            }
	        	pojo.setCurrentRelayStateQuantifier("");
        	}
        	else {
        		pojo.setCurrentRelayStateImage("relay-closed.png");
        		pojo.setCurrentRelayStateQuantifier("(Closed)");
        	}
        } else {
        	pojo.setCurrentRelayStateTooltip("");
            pojo.setCurrentRelayStateImage("relay-unknown.png");
            pojo.setCurrentRelayStateQuantifier("");
        }
    }
    
    /**
     * The nickname is the mote's label, or its serial number when the label is null or empty.
     */
    protected void populateMotePojo(SimpleMotePojo pojo, Motes mote) {
        pojo.setMote(mote);
        
        String nickname = null;
        if(mote.getLabel() != null && mote.getLabel().length() > 0)
        	nickname = mote.getLabel();
        else
        	nickname = mote.getSerialNumber();
        
        pojo.setNickname(nickname);
        
        //Gather the device sensors explicitly to exclude battery sensor
        String deviceSensorsNickname = "";
        // Each mote sensor except the mote battery contributes its condition label with the final
        // character removed, followed by <br/>, so the labels stack one per line.
        for(MoteDeviceSensors moteDeviceSensor : mote.getMoteDeviceSensorsCollection()) {
        	if(moteDeviceSensor.getDeviceSensorId().getSensorId().getProductId().getProductCode().equalsIgnoreCase("RX3000 MOTE BATTERY"))
        		continue;
        	
        	deviceSensorsNickname += DeviceSensorUtilities.conditionLabel(moteDeviceSensor.getDeviceSensorId()).substring(0, DeviceSensorUtilities.conditionLabel(moteDeviceSensor.getDeviceSensorId()).length() - 1) + "<br/>";
        }
        pojo.setDeviceSensorsNickname(deviceSensorsNickname);
        
        // A signal strength of -1 shows the unavailable image. Any other value n selects the image
        // "srw-signal-" plus n plus ".png", so 3 gives srw-signal-3.png. A null strength leaves
        // both image and tooltip unset.
        if(mote.getSignalStrength() != null) {
        	if(mote.getSignalStrength() == -1) {
        		pojo.setSignalStrengthImage("srw-signal-unavail.png");
    			pojo.setSignalStrengthTooltip("Unavailable");
        	}
        	else {
        		pojo.setSignalStrengthImage("srw-signal-" + mote.getSignalStrength() + ".png");
        		pojo.setSignalStrengthTooltip("Signal at last connection: " + mote.getSignalStrength());
        	}        		
        }
        
        // Mote battery markup uses the same bands as the device battery, with ids suffixed by the
        // mote id so that several motes on one page do not clash.
        if(mote.getBatteryLevel() != null) {
        	pojo.setBatterySpan(moteBatteryGraph(mote.getBatteryLevel(), mote.getId()));
        	pojo.setBatteryProgress(moteBatteryProgress(mote.getBatteryLevel(), mote.getId()));		    		
    	} 
    	else {
    		pojo.setBatterySpan(null);
    	}
    }
    
    protected void saveAllDeviceSensors(List<DeviceSensors> deviceSensors) {
    	DeviceSensorsFacade facade = new DeviceSensorsFacade();
    	for (DeviceSensors deviceSensor: deviceSensors) {
        	// Each record is saved separately. The value returned by each save is assigned only to
        	// the loop variable, so the list keeps the instances passed in.
        	deviceSensor = facade.save(deviceSensor);
        }
    }
    
    protected void copyAllSequenceNoToSequenceNumber(List<DeviceSensors> deviceSensors) {
		for (DeviceSensors deviceSensor: deviceSensors) {
			// A null sequenceNo is copied as null.
			Integer sequenceNo = deviceSensor.getSequenceNo();
			deviceSensor.setSequenceNumber(sequenceNo);
		}
    }
    
	/**
	 * Bands: 0–21 selects the latestBattery4 span, 22–30 selects latestBattery3, and anything
	 * else, including negative values or values above 30, selects latestBattery1. So 25 gives
	 * latestBattery3Span. A null percentage gives an empty span.
	 */
	private String batteryGraph(Integer percentage) {
		String batterySpan = null;
		
		if(percentage != null) {
			if(percentage >= 0 && percentage <= 21)
				batterySpan = "<span id='latestBattery4Span' class='progress-bar'></span>";
			else if(percentage >= 22 && percentage <= 30)
				batterySpan = "<span id='latestBattery3Span' class='progress-bar'></span>";			
			else 
				batterySpan = "<span id='latestBattery1Span' class='progress-bar'></span>";
		}
		else {
			batterySpan = "<span></span>";
		}
		
		return batterySpan;
	}
	
	/**
	 * Returns a script that runs display and then speedyFillProgress on the element whose id is
	 * the span id without "Span", using the same bands as batteryGraph. For example, 25 gives
	 * display ('latestBattery3', 0, 3, url) followed by speedyFillProgress('latestBattery3',
	 * '25'). A null percentage gives an empty script.
	 */
	private String batteryProgress(Integer percentage) {
		String batteryProgress = null;
		
		FacesContext context = FacesContext.getCurrentInstance(); 
    	ExternalContext externalContext = context.getExternalContext();
    	
    	//Progress image
    	String batteryImageUrl = new StringBuilder().append(externalContext.getRequestContextPath())
    		.append(ResourceHandler.RESOURCE_IDENTIFIER)
    		.append("/battery-percent.png")
    		.append(Util.getFacesMapping(context))
    		.append("?ln=images")
    		.toString();
		
		if(percentage != null) {
			if(percentage >= 0 && percentage <= 21)
				batteryProgress = "display ('latestBattery4', 0, 4, '" + batteryImageUrl + "'); speedyFillProgress('latestBattery4', '" + percentage + "');";
			else if(percentage >= 22 && percentage <= 30)
				batteryProgress = "display ('latestBattery3', 0, 3, '" + batteryImageUrl + "');speedyFillProgress('latestBattery3', '" + percentage + "');";		
			else 
				batteryProgress = "display ('latestBattery1', 0, 1, '" + batteryImageUrl + "');speedyFillProgress('latestBattery1', '" + percentage + "');";
		}
		else {
			batteryProgress = "";
		}
		
		return batteryProgress;
	}
	
	/**
	 * Mote version of batteryGraph. The band digit is joined directly to the mote id, so 15% on
	 * mote 9 gives the span id battery49Span.
	 */
	private String moteBatteryGraph(Integer percentage, Integer id) {
		String batterySpan = null;
		
		if(percentage != null) {
			if(percentage >= 0 && percentage <= 21)
				batterySpan = "<span id='battery4" + id +"Span' class='progress-bar'></span>";
			else if(percentage >= 22 && percentage <= 30)
				batterySpan = "<span id='battery3" + id +"Span' class='progress-bar'></span>";			
			else 
				batterySpan = "<span id='battery1" + id +"Span' class='progress-bar'></span>";
		}
		else {
			batterySpan = "<span></span>";
		}
		
		return batterySpan;
	}
	
	/**
	 * Mote version of batteryProgress. It uses the same joined ids, so the script finds the span
	 * that moteBatteryGraph produced for the same mote.
	 */
	private String moteBatteryProgress(Integer percentage, Integer id) {
		String batteryProgress = null;
		
		FacesContext context = FacesContext.getCurrentInstance(); 
    	ExternalContext externalContext = context.getExternalContext();
    	
    	//Progress image
    	String batteryImageUrl = new StringBuilder().append(externalContext.getRequestContextPath())
    		.append(ResourceHandler.RESOURCE_IDENTIFIER)
    		.append("/battery-percent.png")
    		.append(Util.getFacesMapping(context))
    		.append("?ln=images")
    		.toString();
		
		if(percentage != null) {
			if(percentage >= 0 && percentage <= 21)
				batteryProgress = "display ('battery4" + id + "', 0, 4, '" + batteryImageUrl + "'); speedyFillProgress('battery4" + id + "', '" + percentage + "');";
			else if(percentage >= 22 && percentage <= 30)
				batteryProgress = "display ('battery3" + id + "', 0, 3, '" + batteryImageUrl + "');speedyFillProgress('battery3" + id + "', '" + percentage + "');";		
			else 
				batteryProgress = "display ('battery1" + id + "', 0, 1, '" + batteryImageUrl + "');speedyFillProgress('battery1" + id + "', '" + percentage + "');";
		}
		else {
			batteryProgress = "";
		}
		
		return batteryProgress;
	}
	
	public Integer getLatestConditionSelected() {
		return latestConditionSelected;
	}

	public void setLatestConditionSelected(Integer latestConditionSelected) {
		this.latestConditionSelected = latestConditionSelected;
	}

	public String getScalingTooltip() {
		return scalingTooltip;
	}

	public final void setScalingTooltip(String scalingTooltip) {
		this.scalingTooltip = scalingTooltip;
	}

	public final void setGraphTotalsTooltip(String graphTotalsTooltip) {
		this.graphTotalsTooltip = graphTotalsTooltip;
	}

	public String getGraphTotalsTooltip() {
		return graphTotalsTooltip;
	}
	
	public String getCurrentRelayImage() {
		return currentRelayImage;
	}
	
	public String getCurrentRelayTooltip() {
		return currentRelayTooltip;
	}

	public void setCurrentRelayImage(String currentRelayImage) {
		this.currentRelayImage = currentRelayImage;
	}

	public void setCurrentRelayTooltip(String currentRelayTooltip) {
		this.currentRelayTooltip = currentRelayTooltip;
	}

	public final void setLatestConditionsTooltip(String latestConditionsTooltip) {
		this.latestConditionsTooltip = latestConditionsTooltip;
	}

	public String getLatestConditionsTooltip() {
		return latestConditionsTooltip;
	}

	public final void setRelayTooltip(String relayTooltip) {
		this.relayTooltip = relayTooltip;
	}

	public String getRelayTooltip() {
		return relayTooltip;
	}

	public boolean getHasPeripheralModules() {
		return hasPeripheralModules;
	}

	public void setHasPeripheralModules(boolean hasPeripheralModules) {
		this.hasPeripheralModules = hasPeripheralModules;
	}

	public List<SimpleDeviceModulePojo> getSimpleDeviceModules() {
		return simpleDeviceModules;
	}

	public void setSimpleDeviceModules(List<SimpleDeviceModulePojo> simpleDeviceModules) {
		this.simpleDeviceModules = simpleDeviceModules;
	}

	public Integer getLatestModuleSelected() {
		return latestModuleSelected;
	}

	public void setLatestModuleSelected(Integer latestModuleSelected) {
		this.latestModuleSelected = latestModuleSelected;
	}

	public List<SimpleDeviceSensorPojo> getSimpleDeviceSensors() {
		return simpleDeviceSensors;
	}

	public void setSimpleDeviceSensors(
			List<SimpleDeviceSensorPojo> simpleDeviceSensors) {
		this.simpleDeviceSensors = simpleDeviceSensors;
	}

	public Integer getLatestRelaySelected() {
		return latestRelaySelected;
	}

	public void setLatestRelaySelected(Integer latestRelaySelected) {
		this.latestRelaySelected = latestRelaySelected;
	}

	public List<FacesMessage> getFacesMessages() {
		return facesMessages;
	}

	public void setFacesMessages(List<FacesMessage> facesMessages) {
		this.facesMessages = facesMessages;
	}

	public Integer getModuleActiveIndex() {
		return moduleActiveIndex;
	}

	public void setModuleActiveIndex(Integer moduleActiveIndex) {
		this.moduleActiveIndex = moduleActiveIndex;
	}

	public List<SimpleDeviceSensorPojo> getSimpleBatterySensors() {
		return simpleBatterySensors;
	}

	public void setSimpleBatterySensors(
			List<SimpleDeviceSensorPojo> simpleBatterySensors) {
		this.simpleBatterySensors = simpleBatterySensors;
	}

	public List<Products> getProducts() {
		return products;
	}

	public void setProducts(List<Products> products) {
		this.products = products;
	}

	public String getLatestConditionsHeader() {
		return latestConditionsHeader;
	}

	public void setLatestConditionsHeader(String latestConditionsHeader) {
		this.latestConditionsHeader = latestConditionsHeader;
	}

	public String getDeviceSensorPathBase() {
		return deviceSensorPathBase;
	}

	public void setDeviceSensorPathBase(String deviceSensorPathBase) {
		this.deviceSensorPathBase = deviceSensorPathBase;
	}

	public boolean isReadOnly() {
		// The system property sensor_config.read_only is read and parsed on every call. An integer
		// value of 1 means read-only, and any other integer means editable.
		return Integer.parseInt(System.getProperty("sensor_config.read_only")) == 1;
	}

	public List<SimpleMotePojo> getSimpleMotes() {
		return simpleMotes;
	}

	public void setSimpleMotes(List<SimpleMotePojo> simpleMotes) {
		this.simpleMotes = simpleMotes;
	}
}
