/*
 * Builds the values shown in the device details header for the deployment held by the
 * deviceDetails bean, and handles the header links that open one configuration panel. The
 * constructor runs data2Form, which reads the deployment and its device. It fills a description, a
 * header label, a peripheral-module flag, a relay-module flag, a pending-changes flag, an image
 * URL, previous/next device URLs and logging status markup. Each action method resolves its beans
 * by EL name and refreshes configTree with data2Form. It then sets one panelRendered key true and
 * all others false, selects the matching top-level tree node and refreshes the target
 * configuration bean. On mobile it navigates to the outcome pretty:config, and in every case it
 * returns null. The hasPeripheralModules flag is shared with configTree and is recomputed by every
 * action except launch.
 */
package com.quanora.hobolink.devices;

import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceRelays;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.config.ConfigNavigationTreeBean;
import com.quanora.hobolink.config.GeneralConfigurationBean;
import com.quanora.hobolink.config.LaunchConfigurationBean;
import com.quanora.hobolink.config.LoggingConfigurationBean;
import com.quanora.hobolink.config.ModuleConfigurationBean;
import com.quanora.hobolink.config.ReadoutConfigurationBean;
import com.quanora.hobolink.config.RelaysConfigurationBean;
import com.quanora.hobolink.config.SensorConfigurationBean;
import com.quanora.hobolink.pojos.SimpleDeviceModulePojo;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.application.NavigationHandler;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;
import org.primefaces.model.TreeNode;

/**
 * Managed Bean for the output within the Device Details screen header. The
 * action methods select the matching panel and node in the
 * ConfigNavigationTreeBean.
 */

public class DeviceDetailsHeaderBean implements Serializable {
    
    /**
     * Text produced by DeploymentUtilities.description for the current deployment. It is not reset
     * when data2Form returns early, so it keeps its earlier value (null on a new instance).
     */
    private String deploymentDescription;
    /**
     * Servlet URL with the deployment id, the userId request parameter and a millisecond timestamp
     * as query parameters.
     */
    private String deploymentImage;
    /**
     * Context path plus /users/{userId}/devices/{id}, where the id comes from the "previous" entry
     * of the navigation map. nextDeviceUrl has the same form with the "next" entry.
     */
    private String previousDeviceUrl; 
    private String nextDeviceUrl;
    /**
     * True only when the navigation map holds an entry for the current deployment id. When it is
     * false, both URLs keep whatever they held before.
     */
    private boolean previousNextRendered;
    /**
     * Tooltip text for the logging state. It is set only for peripheral devices whose status
     * description is "logging" or "stopped", ignoring case.
     */
    private String loggingStatus;
    /**
     * Bare file name of the logging image, set under the same conditions as loggingStatus.
     */
    private String loggingImage;
    /**
     * A complete HTML img element held as a string, with URL, tooltip and a 24 by 24 pixel size.
     */
    private String loggingStatusImage;
    /**
     * Header label: "Module/Sensor Configuration" when the device has peripheral modules, "Sensor
     * Configuration" otherwise.
     */
    private String sensorConfigurationText;
    /**
     * Set by data2Form and again by most action methods from DeviceModuleUtilities.hasPeripheral.
     * The pending-change and logging status checks in data2Form run only when it is true.
     */
    private boolean hasPeripheralModules;
    /**
     * True when an active module has the module code "relay", ignoring case. It is cleared at the
     * start of each data2Form call.
     */
    private boolean hasRelayModule;
    /**
     * True when any alarm, device, module, relay or sensor still has a change or upgrade not yet
     * sent to the device. It is cleared at the start of each data2Form call.
     */
    private boolean hasPendingChanges;

    
    private static Logger log = Logger.getLogger(DeviceDetailsHeaderBean.class);
    
    /**
     * Fills the header on creation, so a FacesContext must be current and the deviceDetails and
     * navigationTabBean beans must be resolvable at that moment.
     */
    public DeviceDetailsHeaderBean() {
        data2Form();
    }
    
    /**
     * Recomputes all header values from the deployment in deviceDetails and the navigation map in
     * navigationTabBean. It can be called again to refresh them. Fields a branch does not reach
     * keep their earlier values.
     */
    public void data2Form() {
                
        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        NavigationTabBean navigationTabBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        
        // Cleared on every call so a previous evaluation cannot leave them set. They are only
        // recomputed for devices with peripheral modules; without them they stay false.
        setHasPendingChanges(false);
        setHasRelayModule(false);
        
        // With no deployment, only the two cleared flags change. The description, URLs and logging
        // fields are left as they were.
        if (deviceDetailsBean.getDeployment() == null) {
            return;
        }
        
        Deployments deployment = deviceDetailsBean.getDeployment();
       
        Devices device = deployment.getDeviceId();
                
        deploymentDescription = DeploymentUtilities.description(deployment);
        
        // hasPeripheral decides both the label and the flag. For devices without peripheral
        // modules, no pending-change or logging checks run, so those flags stay false.
        if (!DeviceModuleUtilities.hasPeripheral(device)) {
            sensorConfigurationText = "Sensor Configuration";
            setHasPeripheralModules(false);
        } else {
            sensorConfigurationText = "Module/Sensor Configuration";
            setHasPeripheralModules(true);
        }
       
        if (getHasPeripheralModules()) {
            
            // An alarm that has not yet been written to the device marks a pending change. The
            // loop does not stop at the first match, but later matches only set the flag again.
            for (Alarms alarm: deployment.getAlarmsCollection()) {
                if (!alarm.isWrittenToDevice())
                    setHasPendingChanges(true);
            }
            
            // The upgrade request is a Short. Only the value 1 counts, and null means no request,
            // so a null never causes an unboxing error.
            if (device.isNotifyDeviceOfChange() ||
                    (device.getUserWantsToUpgrade() != null && device.getUserWantsToUpgrade().shortValue() == (short) 1)) {
                setHasPendingChanges(true);
            }
            
            List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
                
            // Every module is visited even after a pending change is found, because hasRelayModule
            // is still gathered inside this loop.
            for (DeviceModules deviceModule : deviceModules) {
                // A module's own change flag counts for every type except LCD and relay modules.
                // Relay modules are judged below by their individual relays.
                if (deviceModule.isNotifyDeviceOfChange() && 
                    (!DeviceModuleUtilities.isLcd(deviceModule) && !DeviceModuleUtilities.isRelay(deviceModule))) {
                    setHasPendingChanges(true);
                }
                
                // As with the device, only a module upgrade request equal to 1 counts, and null is
                // ignored.
                if (deviceModule.getUserWantsToUpgrade() != null && deviceModule.getUserWantsToUpgrade().shortValue() == (short) 1) {
                    setHasPendingChanges(true);
                }
                
                // Relay detection here compares the module code string, not isRelay, so a module
                // counts only if its code reads "relay" in any letter case.
                if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("relay")) {
                    setHasRelayModule(true);
                }
                
                // once a pending change is known, only the relay module flag is still collected
                if (getHasPendingChanges()) {
                    continue;
                }

                // Relay modules: any active relay whose change flag is set marks a pending change.
                // OBUS and analog modules are checked the same way through their active sensors.
                if (DeviceModuleUtilities.isRelay(deviceModule)) {
                     // The collection is copied into a new list before it is iterated; the raw
                     // ArrayList constructor is used without a type argument.
                     List<DeviceRelays> deviceRelays = new ArrayList(deviceModule.getActiveDeviceRelaysCollection());
                     for (DeviceRelays deviceRelay : deviceRelays) {
                         if (deviceRelay.isNotifyDeviceOfChange()) {
                             setHasPendingChanges(true);
                         }
                     }
                } else if (DeviceModuleUtilities.isObus(deviceModule) || DeviceModuleUtilities.isAnalog(deviceModule)) {
                    List<DeviceSensors> deviceSensors = new ArrayList(deviceModule.getActiveDeviceSensorsCollection());
                    for (DeviceSensors deviceSensor : deviceSensors) {
                        if (deviceSensor.isNotifyDeviceOfChange()) {
                            setHasPendingChanges(true);
                        }
                    }
                }
            }
            
            // The device-level sensor list is scanned only if nothing was found yet, and the scan
            // stops at the first flagged sensor.
            if (!getHasPendingChanges()) {
                List<DeviceSensors> allDeviceSensors = new ArrayList(device.getActiveDeviceSensorsCollection());
                for (DeviceSensors allDeviceSensor : allDeviceSensors) {
                    if (allDeviceSensor.isNotifyDeviceOfChange()) {
                        setHasPendingChanges(true);
                        break;
                    }
                }
            }
            
        }
        
        // Example: deployment id 7, userId parameter 42 and time 1000 give
        // /DeploymentImageServlet?d=7&u=42&t=1000. A missing userId parameter is concatenated as
        // the text "null".
        java.util.Date currentTime = new java.util.Date();
        // the timestamp keeps the browser from caching the image
        deploymentImage = "/DeploymentImageServlet?d=" + deviceDetailsBean.getDeployment().getId() + "&u=" +
                context.getExternalContext().getRequestParameterMap().get("userId") +
                "&t=" + currentTime.getTime();
        
        // The navigation map is keyed by deployment id. Each value maps "previous" and "next" to
        // device ids.
        Map<String, Integer> previousNext = null;
        // A missing navigation map is treated like a missing entry, so the previous/next links are
        // hidden.
        if(navigationTabBean.getNavigationMap() != null){
            previousNext = navigationTabBean.getNavigationMap().get(deviceDetailsBean.getDeployment().getId());
        }
        if (previousNext != null) {
            // Example: context path /app, userId 42 and previous 5 give /app/users/42/devices/5. A
            // missing "previous" key puts "null" at the end instead.
            previousDeviceUrl = FacesContext.
                    getCurrentInstance().getExternalContext().getRequestContextPath()+ 
                    "/users/" + FacesContext.getCurrentInstance().
                    getExternalContext().getRequestParameterMap().get("userId") + "/devices/" + 
                    previousNext.get("previous");
        
            nextDeviceUrl = FacesContext.
                    getCurrentInstance().getExternalContext().getRequestContextPath() + 
                    "/users/" + FacesContext.getCurrentInstance().
                    getExternalContext().getRequestParameterMap().get("userId") + "/devices/" +
                    previousNext.get("next");
        
            previousNextRendered = true;
        } else {
            // Only the visibility flag changes here. The two URL fields keep values from any
            // earlier call.
            previousNextRendered = false;
        }
        
        // Logging status is shown only for peripheral devices with a status type. Otherwise the
        // three logging fields are not touched.
        if (getHasPeripheralModules() && device.getStatusTypeId() != null) {
            java.util.Date date = new Date();
            // The resource URL is built by hand: context path, /javax.faces.resource, the image
            // name, the FacesServlet mapping from Util.getFacesMapping, then ?ln=images to name
            // the images library.
            String startedUrl = context.getExternalContext().getRequestContextPath() + 
                    "/javax.faces.resource" + "/logging-started.png" + 
                    Util.getFacesMapping(context) + "?ln=images";
            String startedTooltip = "Logging has been started";
    
            String stoppedUrl = context.getExternalContext().getRequestContextPath() + 
                    "/javax.faces.resource" + "/logging-stopped.png" + 
                    Util.getFacesMapping(context) + "?ln=images";
            String stoppedTooltip = "Logging is stopped";
            
            // The status description is compared ignoring case. Any description other than
            // "logging" or "stopped" leaves the logging fields unchanged.
            if (device.getStatusTypeId().getDescription().equalsIgnoreCase("logging")) {
                loggingStatus = startedTooltip;
                loggingImage = "logging-started.png";
                // The current time in milliseconds is appended as an extra query parameter after
                // "&", so each rendering requests a distinct URL.
                loggingStatusImage = "<img src=\"" + startedUrl + "&" + date.
                    getTime() + "\" title=\"" + startedTooltip + "\" border=\"0\" width=\"24px\" height=\"24px\"/>";
            } else if (device.getStatusTypeId().getDescription().equalsIgnoreCase("stopped")) {
                loggingStatus = stoppedTooltip;
                loggingImage = "logging-stopped.png";
                loggingStatusImage = "<img src=\"" + stoppedUrl + "&" + date.
                    getTime() + "\" title=\"" + stoppedTooltip + "\" border=\"0\" width=\"24px\" height=\"24px\"/>";
            }
        } 
    }
    
    /**
     * Opens the General panel. It selects the panel and tree node, syncs the peripheral flag into
     * this bean and configTree, and then refreshes generalConfig.
     */
    public String general() {
            
        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        DeviceDetailsBean deviceDetailsBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        GeneralConfigurationBean generalConfigBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{generalConfig}", GeneralConfigurationBean.class);
        ConfigNavigationTreeBean configNavigationTreeBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
        
        
        // The tree is refreshed first, so the panelRendered keys and root children marked below
        // match the current device.
        configNavigationTreeBean.data2Form();
        
        // Only existing keys are overwritten while the entry set is iterated, so the key set does
        // not change during the loop. If no "General" key exists, every panel ends up false.
        Iterator iterator = configNavigationTreeBean.getPanelRendered().entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry mapEntry = (java.util.Map.Entry) iterator.next();
            String key = (String) mapEntry.getKey();
            if (key.equals("General")) {
                configNavigationTreeBean.getPanelRendered().put(key, true);
            } else {
               configNavigationTreeBean.getPanelRendered().put(key, false); 
            }
        }

        // Only the root's direct children are searched, and they are matched on the string form of
        // their data. If none matches, every node is deselected but the tree's selectedNode is
        // left as it was.
        List<TreeNode> nodes = configNavigationTreeBean.getRoot().getChildren();
        for (TreeNode node : nodes) {
            if (node.getData().toString().equals("General")) {
                configNavigationTreeBean.setSelectedNode(node);
                node.setSelected(true);
            } else {
                node.setSelected(false);
            }
        }
        
        // The deployment is dereferenced without a null check, so this action expects
        // deviceDetails to hold a deployment.
        if (DeviceModuleUtilities.hasPeripheral(deviceDetailsBean.getDeployment().getDeviceId())) {
            setHasPeripheralModules(true);
            configNavigationTreeBean.setHasPeripheralModules(true);
        } else {
            setHasPeripheralModules(false);
            configNavigationTreeBean.setHasPeripheralModules(false);
        }
        
        generalConfigBean.data2Form();
        
        // On mobile the configuration lives on its own view, so navigation to the outcome
        // pretty:config is triggered here.
        if (navigationTabBean.isMobile()) {
            NavigationHandler navHandle = context.getApplication().getNavigationHandler();
            navHandle.handleNavigation(context, null, "pretty:config");
        } 
        
        // Returning null keeps JSF on the current view, unless the mobile navigation above has
        // already changed it.
        return null;
        
    }
        
    /**
     * Opens the Launch panel in the same way as general(), but leaves hasPeripheralModules as it
     * is.
     */
    public String launch() {
        
        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        LaunchConfigurationBean launchConfigBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{launchConfig}", LaunchConfigurationBean.class);
        ConfigNavigationTreeBean configNavigationTreeBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
        
        configNavigationTreeBean.data2Form();
        
        Iterator iterator = configNavigationTreeBean.getPanelRendered().entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry mapEntry = (java.util.Map.Entry) iterator.next();
            String key = (String) mapEntry.getKey();
            if (key.equals("Launch")) {
                configNavigationTreeBean.getPanelRendered().put(key, true);
            } else {
               configNavigationTreeBean.getPanelRendered().put(key, false); 
            }
        }
        
        List<TreeNode> nodes = configNavigationTreeBean.getRoot().getChildren();
        for (TreeNode node : nodes) {
            if (node.getData().toString().equals("Launch")) {
                configNavigationTreeBean.setSelectedNode(node);
                node.setSelected(true);
            } else {
                node.setSelected(false);
            }
        }
                
        // Badges are set up after data2Form has reloaded the launch configuration.
        launchConfigBean.data2Form();
        launchConfigBean.setUpBadges();
        
        if (navigationTabBean.isMobile()) {
            NavigationHandler navHandle = context.getApplication().getNavigationHandler();
            navHandle.handleNavigation(context, null, "pretty:config");
        } 
        
        return null;
        
    }
    
    /**
     * Opens the Readout panel in the same way as general(). Here too the peripheral flag is synced
     * after the tree refresh.
     */
    public String readout() {
    
        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        DeviceDetailsBean deviceDetailsBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        ReadoutConfigurationBean readoutConfigBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{readoutConfig}", ReadoutConfigurationBean.class);
        ConfigNavigationTreeBean configNavigationTreeBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
    
        configNavigationTreeBean.data2Form();
        
        Iterator iterator = configNavigationTreeBean.getPanelRendered().entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry mapEntry = (java.util.Map.Entry) iterator.next();
            String key = (String) mapEntry.getKey();
            if (key.equals("Readout")) {
                configNavigationTreeBean.getPanelRendered().put(key, true);
            } else {
               configNavigationTreeBean.getPanelRendered().put(key, false); 
            }
        }

        List<TreeNode> nodes = configNavigationTreeBean.getRoot().getChildren();
        for (TreeNode node : nodes) {
            if (node.getData().toString().equals("Readout")) {
                configNavigationTreeBean.setSelectedNode(node);
                node.setSelected(true);
            } else {
                node.setSelected(false);
            }
        }
        
        if (DeviceModuleUtilities.hasPeripheral(deviceDetailsBean.getDeployment().getDeviceId())) {
            setHasPeripheralModules(true);
            configNavigationTreeBean.setHasPeripheralModules(true);
        } else {
            setHasPeripheralModules(false);
            configNavigationTreeBean.setHasPeripheralModules(false);
        }
                
        // The readout configuration is reloaded before its badges are set up.
        readoutConfigBean.data2Form();
        readoutConfigBean.setUpBadges();
        
        if (navigationTabBean.isMobile()) {
            NavigationHandler navHandle = context.getApplication().getNavigationHandler();
            navHandle.handleNavigation(context, null, "pretty:config");
        } 
    
        return null;
    
    }
    
    /**
     * Opens sensor configuration. For peripheral devices it selects the first OBUS or analog
     * module, using the sensorConfig module list as it stood before this call. Otherwise it
     * selects the "Smart Sensors" panel and node.
     */
    public String sensor() {
        
        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        DeviceDetailsBean deviceDetailsBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        SensorConfigurationBean sensorConfigBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{sensorConfig}", SensorConfigurationBean.class);
        ModuleConfigurationBean moduleConfigBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{moduleConfig}", ModuleConfigurationBean.class);
        ConfigNavigationTreeBean configNavigationTreeBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
        
        // Unlike general, readout and logging, the peripheral flag is synced into configTree
        // before configTree.data2Form runs.
        if (DeviceModuleUtilities.hasPeripheral(deviceDetailsBean.getDeployment().getDeviceId())) {
            setHasPeripheralModules(true);
            configNavigationTreeBean.setHasPeripheralModules(true);
        } else {
            setHasPeripheralModules(false);
            configNavigationTreeBean.setHasPeripheralModules(false);
        }
        
        configNavigationTreeBean.data2Form();
        
        if (getHasPeripheralModules()) {
            
            SimpleDeviceModulePojo firstModule = null;
            String firstModuleKey = null;
            // Picks the first OBUS or analog module in list order. For id 12 the panel key becomes
            // "DeviceModule-12". Without one (only relay or display modules), no panel or node is
            // selected, as relays() does without a relay module.
            for (SimpleDeviceModulePojo pojo: sensorConfigBean.getSimpleDeviceModules()) {
                if (pojo.getIsObus() || pojo.getIsAnalog()) {
                    firstModule = pojo;
                    firstModuleKey = "DeviceModule-" + pojo.getId();
                    break;
                }
            }
                
            // When no module was found, firstModuleKey is null and key.equals(null) is false for
            // every key, so all panels are hidden.
            Iterator iterator = configNavigationTreeBean.getPanelRendered().entrySet().iterator();
            while (iterator.hasNext()) {
                java.util.Map.Entry mapEntry = (java.util.Map.Entry) iterator.next();
                String key = (String) mapEntry.getKey();
                if (key.equals(firstModuleKey)) {
                    configNavigationTreeBean.getPanelRendered().put(key, true);
                } else {
                   configNavigationTreeBean.getPanelRendered().put(key, false); 
                }
            }

            List<TreeNode> nodes = configNavigationTreeBean.getRoot().getChildren();
            for (TreeNode node : nodes) {
                // Nodes are matched on module id, compared with intValue so the values are
                // compared and not the Integer references. Nodes whose data is not a
                // SimpleDeviceModulePojo are deselected.
                if (firstModule != null && node.getData() instanceof SimpleDeviceModulePojo && 
                    ((SimpleDeviceModulePojo) node.getData()).getId().intValue() == firstModule.getId().intValue()) {
                    configNavigationTreeBean.setSelectedNode(node);
                    node.setSelected(true);
                } else {
                    node.setSelected(false);
                }
            }
        
            // -1 stands for no module. The module and the condition selection are both set before
            // sensorConfig reloads, so data2Form sees the new values.
            sensorConfigBean.setLatestModuleSelected(firstModule == null ? -1 : firstModule.getId());
            sensorConfigBean.setLatestConditionSelected(-1);
            sensorConfigBean.data2Form();
            
            // The module configuration bean receives the same module id, or -1, before it reloads.
            moduleConfigBean.setLatestModuleSelected(firstModule == null ? -1 : firstModule.getId());
            moduleConfigBean.data2Form();
        } else {
            // Devices without peripheral modules have a single "Smart Sensors" panel and node,
            // chosen by the same key and string-form matching as general().
            Iterator iterator = configNavigationTreeBean.getPanelRendered().entrySet().iterator();
            while (iterator.hasNext()) {
                java.util.Map.Entry mapEntry = (java.util.Map.Entry) iterator.next();
                String key = (String) mapEntry.getKey();
                if (key.equals("Smart Sensors")) {
                    configNavigationTreeBean.getPanelRendered().put(key, true);
                } else {
                   configNavigationTreeBean.getPanelRendered().put(key, false); 
                }
            }
            
            List<TreeNode> nodes = configNavigationTreeBean.getRoot().getChildren();
            for (TreeNode node : nodes) {
                if (node.getData().toString().equals("Smart Sensors")) {
                    configNavigationTreeBean.setSelectedNode(node);
                    node.setSelected(true);
                } else {
                    node.setSelected(false);
                }
            }
        }
        
        if (navigationTabBean.isMobile()) {
            NavigationHandler navHandle = context.getApplication().getNavigationHandler();
            navHandle.handleNavigation(context, null, "pretty:config");
        } 
        
        return null;
        
    }
    
    /**
     * Opens relay configuration on the first module in relaysConfig's list. That list is read
     * before relaysConfig.data2Form runs, so it reflects the bean's earlier load.
     */
    public String relays() {
        
        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        DeviceDetailsBean deviceDetailsBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        RelaysConfigurationBean relaysConfigBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{relaysConfig}", RelaysConfigurationBean.class);
        ConfigNavigationTreeBean configNavigationTreeBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
        
        if (DeviceModuleUtilities.hasPeripheral(deviceDetailsBean.getDeployment().getDeviceId())) {
            setHasPeripheralModules(true);
            configNavigationTreeBean.setHasPeripheralModules(true);
        } else {
            setHasPeripheralModules(false);
            configNavigationTreeBean.setHasPeripheralModules(false);
        }
        
        configNavigationTreeBean.data2Form();
        
        SimpleDeviceModulePojo firstModule = null;
        String firstModuleKey = null;
        // A null or empty list leaves firstModuleKey null, so no panel is shown and no node is
        // selected.
        if (relaysConfigBean.getSimpleDeviceModules() != null && !relaysConfigBean.getSimpleDeviceModules().isEmpty()) {
            firstModule = relaysConfigBean.getSimpleDeviceModules().get(0);
            // Example: a first module with id 3 gives the panel key "RelayModule-3".
            firstModuleKey = "RelayModule-" + firstModule.getId();
        }
                
        Iterator iterator = configNavigationTreeBean.getPanelRendered().entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry mapEntry = (java.util.Map.Entry) iterator.next();
            String key = (String) mapEntry.getKey();
            if (key.equals(firstModuleKey)) {
                configNavigationTreeBean.getPanelRendered().put(key, true);
            } else {
               configNavigationTreeBean.getPanelRendered().put(key, false); 
            }
        }

        List<TreeNode> nodes = configNavigationTreeBean.getRoot().getChildren();
        for (TreeNode node : nodes) {
            if (firstModule != null && node.getData() instanceof SimpleDeviceModulePojo && 
                ((SimpleDeviceModulePojo) node.getData()).getId().intValue() == firstModule.getId().intValue()) {
                configNavigationTreeBean.setSelectedNode(node);
                node.setSelected(true);
            } else {
                node.setSelected(false);
            }
        }
        
        // Both the relay module and the relay selection are reset to -1 before the relay
        // configuration reloads.
        relaysConfigBean.setLatestRelayModuleSelected(-1);
        relaysConfigBean.setLatestRelaySelected(-1);
        relaysConfigBean.data2Form();        
        
        if (navigationTabBean.isMobile()) {
            NavigationHandler navHandle = context.getApplication().getNavigationHandler();
            navHandle.handleNavigation(context, null, "pretty:config");
        } 
        
        return null;
        
    }
    
    /**
     * Opens the "Start/Stop" panel in the same way as general(), then syncs the peripheral flag
     * and reloads the logging configuration.
     */
    public String logging() {
                
        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        DeviceDetailsBean deviceDetailsBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        LoggingConfigurationBean loggingConfigBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{loggingConfig}", LoggingConfigurationBean.class);
        ConfigNavigationTreeBean configNavigationTreeBean = 
                context.getApplication().
                evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);
        
        configNavigationTreeBean.data2Form();
        
        Iterator iterator = configNavigationTreeBean.getPanelRendered().entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry mapEntry = (java.util.Map.Entry) iterator.next();
            String key = (String) mapEntry.getKey();
            if (key.equals("Start/Stop")) {
                configNavigationTreeBean.getPanelRendered().put(key, true);
            } else {
               configNavigationTreeBean.getPanelRendered().put(key, false); 
            }
        }

        List<TreeNode> nodes = configNavigationTreeBean.getRoot().getChildren();
        for (TreeNode node : nodes) {
            if (node.getData().toString().equals("Start/Stop")) {
                configNavigationTreeBean.setSelectedNode(node);
                node.setSelected(true);
            } else {
                node.setSelected(false);
            }
        }
        
        if (DeviceModuleUtilities.hasPeripheral(deviceDetailsBean.getDeployment().getDeviceId())) {
            setHasPeripheralModules(true);
            configNavigationTreeBean.setHasPeripheralModules(true);
        } else {
            setHasPeripheralModules(false);
            configNavigationTreeBean.setHasPeripheralModules(false);
        }
        
        // The logging configuration is reloaded after the tree and the peripheral flag have been
        // updated.
        loggingConfigBean.data2Form();
        
        if (navigationTabBean.isMobile()) {
            NavigationHandler navHandle = context.getApplication().getNavigationHandler();
            navHandle.handleNavigation(context, null, "pretty:config");
        } 
                
        return null;
        
    }
    
    /*
     * Getters and Setters
     */
    
    public String getDeploymentDescription() {
        return deploymentDescription;
    }

    public void setDeploymentDescription(String deploymentDescription) {
        this.deploymentDescription = deploymentDescription;
    }

    public String getDeploymentImage() {
        return deploymentImage;
    }

    public void setDeploymentImage(String deploymentImage) {
        this.deploymentImage = deploymentImage;
    }

    public String getPreviousDeviceUrl() {
        return previousDeviceUrl;
    }

    public void setPreviousDeviceUrl(String previousDeviceUrl) {
        this.previousDeviceUrl = previousDeviceUrl;
    }

    public String getNextDeviceUrl() {
        return nextDeviceUrl;
    }

    public void setNextDeviceUrl(String nextDeviceUrl) {
        this.nextDeviceUrl = nextDeviceUrl;
    }

    public boolean isPreviousNextRendered() {
        return previousNextRendered;
    }

    public void setPreviousNextRendered(boolean previousNextRendered) {
        this.previousNextRendered = previousNextRendered;
    }

    /**
     * Uses a get prefix instead of is, and the same holds for hasRelayModule and
     * hasPendingChanges. data2Form also reads these getters to decide which checks still run.
     */
    public boolean getHasPeripheralModules() {
        return hasPeripheralModules;
    }

    public void setHasPeripheralModules(boolean hasPeripheralModules) {
        this.hasPeripheralModules = hasPeripheralModules;
    }

    /**
     * Returns raw HTML markup, not a URL, so the page has to output it without escaping for the
     * image to appear.
     */
    public String getLoggingStatusImage() {
        return loggingStatusImage;
    }

    public void setLoggingStatusImage(String loggingStatusImage) {
        this.loggingStatusImage = loggingStatusImage;
    }

    public String getSensorConfigurationText() {
        return sensorConfigurationText;
    }

    public void setSensorConfigurationText(String sensorConfigurationText) {
        this.sensorConfigurationText = sensorConfigurationText;
    }

    public boolean getHasRelayModule() {
        return hasRelayModule;
    }

    public void setHasRelayModule(boolean hasRelayModule) {
        this.hasRelayModule = hasRelayModule;
    }

    /**
     * Also read inside data2Form's module loop to skip the per-relay and per-sensor checks once a
     * pending change is known.
     */
    public boolean getHasPendingChanges() {
        return hasPendingChanges;
    }

    public void setHasPendingChanges(boolean hasPendingChanges) {
        this.hasPendingChanges = hasPendingChanges;
    }

    public String getLoggingStatus() {
        return loggingStatus;
    }

    public void setLoggingStatus(String loggingStatus) {
        this.loggingStatus = loggingStatus;
    }

    public String getLoggingImage() {
        return loggingImage;
    }

    public void setLoggingImage(String loggingImage) {
        this.loggingImage = loggingImage;
    }
    
}
