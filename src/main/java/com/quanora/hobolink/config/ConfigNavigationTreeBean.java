package com.quanora.hobolink.config;

import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.devices.DeviceDetailsBean;
import com.quanora.hobolink.pojos.SimpleDeviceModulePojo;
import com.quanora.hobolink.pojos.SimpleDeviceRelayPojo;
import com.quanora.hobolink.pojos.SimpleDeviceSensorPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.application.NavigationHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;
import org.primefaces.event.NodeCollapseEvent;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

// class used to provide a tree menu for the configuration thumbnail which allows users to expand and collapse the underlying view  
//very important `ConfigNavigationTreeBean` is that the one dimensional structure of what we display in the treemenu is translated into a one dimensional array list, which is then used to perfrom the back and next functionality. this is important because we need to be aware of the specific order of elements and be able to navigate through them appropriately, much like a powerpoint presentation 
@ManagedBean(name = "configTree")
@SessionScoped
public class ConfigNavigationTreeBean {

    // Primefaces
    private TreeNode root;// tree node associated witht he root tree menu object
    /**
     * Order here is the back/next order. Each node is appended when it is created, parents before
     * their children. Without peripherals it reads General, Launch, Readout, Smart Sensors, each
     * sensor, then Alarms.
     */
    private List<TreeNode> oneDimensionNodes = new ArrayList<>();//list of the tree menu components in one dimension, flattened out
    /**
     * Keys are the labels of string nodes ("General", "Launch", "Readout", "Start/Stop", "Smart
     * Sensors", "Alarms") or a prefix plus an id: "DeviceModule-7", "RelayModule-7", "Sensor-3",
     * "Relay-3". After a selection, at most one value is true.
     */
    private Map<String, Boolean> panelRendered = new HashMap<>(); // our custom override logic for what is rendered or not rendered in the view without having to refresh the page
    /**
     * Decides the shape of the tree. With peripherals there is no Launch node, and modules,
     * batteries and Start/Stop are added. Without them a single Smart Sensors branch is built.
     */
    private boolean hasPeripheralModules;//does the current deployment have any associated peripheral modules with it
    /**
     * This is the cursor that back() and next() look up in oneDimensionNodes to find the current
     * position.
     */
    private TreeNode selectedNode;//currently selected tree node, determined by what the user clicks in the view
    // Top Level Holders
    private Integer deploymentId;//deployment id used in the configuration thumbnail which also points back to the deployment page
    /**
     * Built in data2Form from the context path, the userId request parameter and the deployment
     * id.
     */
    private String backUrl;//url to use to go back to the deployment page

    // Logging.
    private static Logger log = Logger.getLogger(ConfigNavigationTreeBean.class);

    // Constructor.
    public ConfigNavigationTreeBean() {
        // The tree is built when the session bean is first created, so a FacesContext must be
        // current at that point.
        data2Form();
    }

    // turn the configuration data into a tree of menu components
    public void data2Form() {

        // Setup FC instance for the various beans we need.
        FacesContext fc = FacesContext.getCurrentInstance();
        // These beans are resolved by their EL names. deviceDetails must already hold the
        // deployment for the tree to be built.
        NavigationTabBean navigationTabBean = fc.getApplication().evaluateExpressionGet(fc, "#{navigationTabBean}", NavigationTabBean.class);
        DeviceDetailsBean deviceDetails = fc.getApplication().evaluateExpressionGet(fc, "#{deviceDetails}", DeviceDetailsBean.class);
        SensorConfigurationBean sensorConfigBean = fc.getApplication().evaluateExpressionGet(fc, "#{sensorConfig}", SensorConfigurationBean.class);

        // Null checks.
        if (deviceDetails.getDeployment() == null) {
            // With no deployment the method returns early. root, the node list and selectedNode
            // keep whatever they held before, which is null when called from the constructor.
            return;
        }
        
        // Setup top level stuff.
        deploymentId = deviceDetails.getDeployment().getId();
        // Example: context path "/app", userId "5" and deployment 12 give
        // "/app/users/5/devices/12". A missing userId parameter is concatenated as the text
        // "null".
        backUrl = fc.getExternalContext().getRequestContextPath() + "/users/" + fc.getExternalContext().getRequestParameterMap().get("userId") + "/devices/" + deploymentId;
        
        //figure out if this deployment is associated with any peripheral modules
        if (DeviceModuleUtilities.hasPeripheral(deviceDetails.getDeployment().getDeviceId())) {
            setHasPeripheralModules(true);
        } else {
            setHasPeripheralModules(false);
        }
        
        //define the list of nodes in one dimension, and append the first few levels of components to it
        this.oneDimensionNodes = new ArrayList<TreeNode>();
        this.panelRendered.clear();
        // Root node.  - we do not provide a real root node and in fact that is hidden by the CS,  we simply provide a root so we have a single starting point
        root = new DefaultTreeNode("Root", null);
        // 1st level components
        //first set of 'General' panels which are simple and always rendered and exist regardless of what device we have 
        TreeNode General = new DefaultTreeNode("General", root);
        // General is always the first entry, so back() stops here.
        oneDimensionNodes.add(General);
        // Starts as the only visible panel because General is the default selection set at the end
        // of this method.
        this.panelRendered.put("General", true);
        if (!this.getHasPeripheralModules()) {
            //allow for easy launching of a device
            TreeNode Launch = new DefaultTreeNode("Launch", root);
            oneDimensionNodes.add(Launch);
            // Launch exists only in the layout without peripherals.
            this.panelRendered.put("Launch", false);
        }
        //add a Read out range
        TreeNode Readout = new DefaultTreeNode("Readout", root);
        oneDimensionNodes.add(Readout);
        this.panelRendered.put("Readout", false);
        //go through all of the simple device modules and create different types of tree components based on the underlying deployment
        if (this.getHasPeripheralModules()) {
            //when the deployment has peripherals, we create lists of the underlying components without the Smart Sensor sub levels, and then add the sensors as sub levels of the  list item 
            for (SimpleDeviceModulePojo simpleDeviceModulePojo : sensorConfigBean.getSimpleDeviceModules()) {
                // Show the OBUS and Analog Modules
                if (simpleDeviceModulePojo.getIsObus() || simpleDeviceModulePojo.getIsAnalog()) {
                    //add a Peripheral configuration component first
                    TreeNode DeviceModule = new DefaultTreeNode(simpleDeviceModulePojo, root);
                    // The module node goes into the list before its sensors, so next() moves from
                    // a module to its first sensor.
                    oneDimensionNodes.add(DeviceModule);
                    // Expanded up front so its child sensors are visible in the thumbnail.
                    DeviceModule.setExpanded(true);
                    this.panelRendered.put("DeviceModule-" + simpleDeviceModulePojo.getId(), false);
                    //for a peripheral component add any associated sensors 
                    if (simpleDeviceModulePojo.getDeviceSensors() != null && !simpleDeviceModulePojo.getDeviceSensors().isEmpty()) {
                        //add sub conditions to the select one menu
                        for (SimpleDeviceSensorPojo simpleDeviceSensorPojo : simpleDeviceModulePojo.getDeviceSensors()) {
                            TreeNode Sensor = new DefaultTreeNode(simpleDeviceSensorPojo, DeviceModule);
                            oneDimensionNodes.add(Sensor);
                            // Battery sensors and Smart Sensors use this same "Sensor-" prefix.
                            // Two sensors with the same id share one key and one visibility flag.
                            this.panelRendered.put("Sensor-" + simpleDeviceSensorPojo.getId(), false);
                        }
                    }
                }
                // Show relay module.
                if (simpleDeviceModulePojo.getIsRelay()) {
                    // This check is independent of the OBUS/analog one above, so a module flagged
                    // both ways gets one node under each.
                    TreeNode RelayModule = new DefaultTreeNode(simpleDeviceModulePojo, root);
                    oneDimensionNodes.add(RelayModule);
                    RelayModule.setExpanded(true);
                    this.panelRendered.put("RelayModule-" + simpleDeviceModulePojo.getId(), false);
                    if (simpleDeviceModulePojo.getDeviceRelays() != null && !simpleDeviceModulePojo.getDeviceRelays().isEmpty()) {
                        //add sub conditions to the select one menu
                        for (SimpleDeviceRelayPojo simpleDeviceRelayPojo : simpleDeviceModulePojo.getDeviceRelays()) {
                            TreeNode Relay = new DefaultTreeNode(simpleDeviceRelayPojo, RelayModule);
                            oneDimensionNodes.add(Relay);
                            this.panelRendered.put("Relay-" + simpleDeviceRelayPojo.getId(), false);
                        }
                    }
                }
            }
            //add any battery sensors at the same level as the peripherals 
            for (SimpleDeviceSensorPojo battery : sensorConfigBean.getSimpleBatterySensors()) {
                // Battery nodes are direct children of root. processLatestBatterySelected
                // therefore searches only root's children.
                TreeNode Battery = new DefaultTreeNode(battery, root);
                oneDimensionNodes.add(Battery);
                this.panelRendered.put("Sensor-" + battery.getId(), false);
            }
            //add a start stop button as the last component 
            TreeNode StartStop = new DefaultTreeNode("Start/Stop", root);
            // Start/Stop comes after every module and battery in the back/next order.
            oneDimensionNodes.add(StartStop);
            this.panelRendered.put("Start/Stop", false);
        } else {
            //when the deployment has a smart sensor, we need to create a simpler structure with a sensing component that has a list of sensors underneat it
            //list of smart sensors inside of a Smart Sensor list item
            TreeNode SmartSensors = new DefaultTreeNode("Smart Sensors", root);
            oneDimensionNodes.add(SmartSensors);
            SmartSensors.setExpanded(true);
            this.panelRendered.put("Smart Sensors", false);
            // List of conditions - leaf paths 
            for (SimpleDeviceSensorPojo simpleDeviceSensorPojo : sensorConfigBean.getSimpleDeviceSensors()) {
                // Relay sensors are left out of the Smart Sensors branch.
                if (!simpleDeviceSensorPojo.isRelay()) {
                    TreeNode Sensor = new DefaultTreeNode(simpleDeviceSensorPojo, SmartSensors);
                    oneDimensionNodes.add(Sensor);
                    this.panelRendered.put("Sensor-" + simpleDeviceSensorPojo.getId(), false);
                }
            }
        }
        //add the alarm component at the same level as the stop start button, if not mobile
        if (!navigationTabBean.isMobile()) {
            // The Alarms node exists only when not on mobile, so on mobile back/next never reach
            // it.
            TreeNode Alarms = new DefaultTreeNode("Alarms", root);
            oneDimensionNodes.add(Alarms);
        }
        // The key is added even when no Alarms node was created.
        this.panelRendered.put("Alarms", false);
        // Show default tab.
        this.setSelectedNode(General);
    }

    //called to figure out which part to show on the panel and which other parts are hidden, called from onNodeSelect, back and next
    public void determinePanelRendered(TreeNode ConfigNode) {
        // Setup FC instance for the various beans we need.
        FacesContext fc = FacesContext.getCurrentInstance();
        // Alarms is the only panel that lives on its own page. It navigates by the "pretty:alarms"
        // outcome and returns before the map loop, so the current panel flags are left unchanged.
        NavigationHandler tmpNav = fc.getApplication().getNavigationHandler();
        //special case, alarms are the only configuration panel that uses a separate page
        if (ConfigNode.toString().equals("Alarms")) {
            tmpNav.handleNavigation(fc, null, "pretty:alarms");
            return;
        }
        //loop through the structure of the config components, that is storied in the panelRendered map, and figure out what is visible and what is hidden
        Set refPanelRenderedSet = panelRendered.entrySet();
        Iterator it = refPanelRenderedSet.iterator();
        while (it.hasNext()) {
            Map.Entry mentry = (Map.Entry) it.next();
            String key = (String) mentry.getKey();
            // when the data is a simple string
            if (ConfigNode.getData() instanceof String) {
                // Only one key can match, so at most one bean below reloads its data before its
                // panel is shown.
                if (key.equals(ConfigNode.toString())) {
                    // Update the appropriate tab.
                    if (ConfigNode.toString().equals("General")) {
                        GeneralConfigurationBean gcb = fc.getApplication().evaluateExpressionGet(fc, "#{generalConfig}", GeneralConfigurationBean.class);
                        gcb.data2Form();
                    }
                    if (ConfigNode.toString().equals("Launch")) {
                        LaunchConfigurationBean lcb = fc.getApplication().evaluateExpressionGet(fc, "#{launchConfig}", LaunchConfigurationBean.class);
                        lcb.data2Form();
                        // Need for badges.
                        lcb.setUpBadges();
                    }
                    if (ConfigNode.toString().equals("Readout")) {
                        ReadoutConfigurationBean rcb = fc.getApplication().evaluateExpressionGet(fc, "#{readoutConfig}", ReadoutConfigurationBean.class);
                        rcb.data2Form();
                        // Need for badges.
                        rcb.setUpBadges();
                    }
                    if (ConfigNode.toString().equals("Start/Stop")) {
                        LoggingConfigurationBean lcb = fc.getApplication().evaluateExpressionGet(fc, "#{loggingConfig}", LoggingConfigurationBean.class);
                        lcb.data2Form();
                    }
                    // Do panels.
                    panelRendered.put(key, true);
                } else {
                    panelRendered.put(key, false);
                }
            } else if (ConfigNode.getData() instanceof SimpleDeviceModulePojo) {
                SimpleDeviceModulePojo selectedModule = (SimpleDeviceModulePojo) ConfigNode.getData();
                // Relay is checked first. A module that is both relay and OBUS or analog, selected
                // through either node, is treated as a relay module.
                if (selectedModule.getIsRelay()) {
                    // Do panels.
                    if (key.equals("RelayModule-" + selectedModule.getId())) {
                        RelaysConfigurationBean relaysConfigurationBean = fc.getApplication().evaluateExpressionGet(fc, "#{relaysConfig}", RelaysConfigurationBean.class);
                        relaysConfigurationBean.setLatestRelayModuleSelected(selectedModule.getId());
                        // Choosing the module node sets the relay selection to -1, whereas the
                        // relay branch below passes the relay's id.
                        relaysConfigurationBean.setLatestRelaySelected(-1);
                        relaysConfigurationBean.data2Form();
                        panelRendered.put(key, true);
                    } else {
                        panelRendered.put(key, false);
                    }
                } else if (selectedModule.getIsAnalog() || selectedModule.getIsObus()) {
                    // Do panels.
                    if (key.equals("DeviceModule-" + selectedModule.getId())) {
                        ModuleConfigurationBean moduleConfigurationBean = fc.getApplication().evaluateExpressionGet(fc, "#{moduleConfig}", ModuleConfigurationBean.class);
                        moduleConfigurationBean.setLatestModuleSelected(selectedModule.getId());
                        moduleConfigurationBean.data2Form();
                        panelRendered.put(key, true);
                    } else {
                        panelRendered.put(key, false);
                    }
                } else {
                    // A module that is neither relay nor OBUS nor analog hides every panel.
                    panelRendered.put(key, false);
                }
            } else if (ConfigNode.getData() instanceof SimpleDeviceRelayPojo) {
                SensorConfigurationBean sensorConfigurationBean = fc.getApplication().evaluateExpressionGet(fc, "#{sensorConfig}", SensorConfigurationBean.class);
                SimpleDeviceRelayPojo selectedRelay = (SimpleDeviceRelayPojo) ConfigNode.getData();
                // Do panels.
                if (key.equals("Relay-" + selectedRelay.getId())) {
                    // The relay's owning module is found by scanning modules, because the relay
                    // pojo carries only its own id here.
                    for (SimpleDeviceModulePojo relayModule : sensorConfigurationBean.getSimpleDeviceModules()) {
                        if (relayModule.getIsRelay()) {
                            for (SimpleDeviceRelayPojo selectedInstalledRelay : relayModule.getDeviceRelays()) {
                                // Ids are compared as int values, because == on two Integer
                                // objects compares references.
                                if (selectedInstalledRelay.getId().intValue() == selectedRelay.getId().intValue()) {
                                    //found the relay and the module for it...
                                    // Send to the selected
                                    RelaysConfigurationBean relaysConfigurationBean = fc.getApplication().evaluateExpressionGet(fc, "#{relaysConfig}", RelaysConfigurationBean.class);
                                    relaysConfigurationBean.setLatestRelayModuleSelected(relayModule.getId());
                                    relaysConfigurationBean.setLatestRelaySelected(selectedRelay.getId());
                                    relaysConfigurationBean.data2Form();
                                    // break ends only the inner relay loop. The scan over the
                                    // remaining modules continues.
                                    break;
                                }
                            }
                        }
                    }
                    // The panel is marked visible even if no owning module was found.
                    panelRendered.put(key, true);
                } else {
                    panelRendered.put(key, false);
                }
            } else if (ConfigNode.getData() instanceof SimpleDeviceSensorPojo) {
                SensorConfigurationBean sensorConfigurationBean = fc.getApplication().evaluateExpressionGet(fc, "#{sensorConfig}", SensorConfigurationBean.class);
                SimpleDeviceSensorPojo selectedSensor = (SimpleDeviceSensorPojo) ConfigNode.getData();
                // Do panels.
                if (key.equals("Sensor-" + selectedSensor.getId())) {
                    // With peripherals, the sensor bean needs both the module id and the sensor
                    // id. A sensor not found under any OBUS or analog module, such as a battery,
                    // only has its flag set.
                    if (this.getHasPeripheralModules()) {
                        for (SimpleDeviceModulePojo deviceModule : sensorConfigurationBean.getSimpleDeviceModules()) {
                            // Don't load up the relay.
                            if (!deviceModule.getIsObus() && !deviceModule.getIsAnalog()) {
                                // Relay modules and modules without either flag hold no sensors to
                                // match.
                                continue;
                            }
                            for (SimpleDeviceSensorPojo installedSensor : deviceModule.getDeviceSensors()) {
                                if (installedSensor.getId().intValue() == selectedSensor.getId().intValue()) {
                                    sensorConfigurationBean.setLatestModuleSelected(deviceModule.getId());
                                    sensorConfigurationBean.setLatestConditionSelected(selectedSensor.getId());
                                    sensorConfigurationBean.data2Form();
                                    break;
                                }
                            }
                        }
                    } else {
                        // Without peripherals there is no module to report, so only the sensor id
                        // is set.
                        sensorConfigurationBean.setLatestConditionSelected(selectedSensor.getId());
                        sensorConfigurationBean.data2Form();
                    }
                    panelRendered.put(key, true);
                } else {
                    panelRendered.put(key, false);
                }
            }
        }
    }

    //called when the user gets to the Sensor configuration panel either by selecting it from the left hand menu or clicking a button after a different type of configuration state, so we maintain the previous configuration tile state
    public void processLatestConditionSelected(Integer latestConditionSelected) {
        // Do panels.
        Set refPanelRenderedSet = panelRendered.entrySet();
        // Same flag pass as the other processLatest methods. Only the key for this sensor id
        // becomes true.
        Iterator it = refPanelRenderedSet.iterator();
        while (it.hasNext()) {
            Map.Entry mentry = (Map.Entry) it.next();
            String key = (String) mentry.getKey();
            if (key.equals("Sensor-" + latestConditionSelected)) {
                // Do for this one.
                panelRendered.put(key, true);
            } else {
                // Do not do for all others.
                panelRendered.put(key, false);
            }
        }
        //loop throiugh all of the tree nodes
        for (TreeNode Level1Node : root.getChildren()) {
            Level1Node.setSelected(false);
            // Only the Smart Sensors branch is searched, which matches the layout without
            // peripherals. The two-argument processLatestModuleSelected covers sensors under
            // modules.
            if (Level1Node.getData().toString().equals("Smart Sensors")) {
                //loop throiugh all of the sensor nodes
                for (TreeNode Level2Node : Level1Node.getChildren()) {
                    if (Level2Node.getData() instanceof SimpleDeviceSensorPojo) {
                        SimpleDeviceSensorPojo pojo = (SimpleDeviceSensorPojo) Level2Node.getData();
                        //mark the selected node
                        if (pojo.getId().intValue() == latestConditionSelected.intValue()) {
                            Level2Node.setSelected(true);
                            //this is the important part, as this is what the back and next buttons use to navigate through the tree menu
                            this.setSelectedNode(Level2Node);
                        }
                    } else {
                        // Children that are not sensors are deselected.
                        Level2Node.setSelected(false);
                    }
                }
            }
        }
    }

    //called when the user gets to the Battery configuration panel either by selecting it from the left hand menu or clicking a button after a different type of configuration state, so we maintain the previous configuration tile state
    public void processLatestBatterySelected(Integer latestBatterySelected) {
        // Do panels.
        Set refPanelRenderedSet = panelRendered.entrySet();
        Iterator it = refPanelRenderedSet.iterator();
        while (it.hasNext()) {
            Map.Entry mentry = (Map.Entry) it.next();
            String key = (String) mentry.getKey();
            // Batteries use the shared "Sensor-" prefix, so this matches a battery key by id.
            if (key.equals("Sensor-" + latestBatterySelected)) {
                // Do for this one.
                panelRendered.put(key, true);
            } else {
                // Do not do for all others.
                panelRendered.put(key, false);
            }
        }
        //loop throiugh all of the tree nodes
        for (TreeNode Level1Node : root.getChildren()) {
            Level1Node.setSelected(false);
            //we are looking for battery nsensor types
            if (Level1Node.getData() instanceof SimpleDeviceSensorPojo) {
                SimpleDeviceSensorPojo tmpBatterySensor = (SimpleDeviceSensorPojo) Level1Node.getData();
                //found the sensor that the user wanted to configure
                if (tmpBatterySensor.getId().intValue() == latestBatterySelected.intValue()) {
                    Level1Node.setSelected(true);
                    //this is the important part, as this is what the back and next buttons use to navigate through the tree menu
                    this.setSelectedNode(Level1Node);
                }
            }
        }
    }

    //called when the user gets to a Relay module configuration panel either by selecting it from the left hand menu or clicking a button after a different type of configuration, so we maintain the previous configuration tile state
    public void processLatestRelayModuleSelected(Integer latestRelayModuleSelected) {
        // Do panels.
        Set refPanelRenderedSet = panelRendered.entrySet();
        Iterator it = refPanelRenderedSet.iterator();
        while (it.hasNext()) {
            Map.Entry mentry = (Map.Entry) it.next();
            String key = (String) mentry.getKey();
            // Only the RelayModule key for this id is shown. A DeviceModule key with the same id
            // stays hidden.
            if (key.equals("RelayModule-" + latestRelayModuleSelected)) {
                // Do for this one.
                panelRendered.put(key, true);
            } else {
                // Do not do for all others.
                panelRendered.put(key, false);
            }
        }
        //loop throiugh all of the tree nodes
        for (TreeNode Level1Node : root.getChildren()) {
            Level1Node.setSelected(false);
            //we are looking for relay modules
            if (Level1Node.getData() instanceof SimpleDeviceModulePojo) {
                SimpleDeviceModulePojo tmpRelayModule = (SimpleDeviceModulePojo) Level1Node.getData();
                //found the module that the user wanted to configure
                if (tmpRelayModule.getId().intValue() == latestRelayModuleSelected.intValue()) {
                    // Select/Deselect Modules.
                    Level1Node.setSelected(true);
                    //this is the important part, as this is what the back and next buttons use to navigate through the tree menu
                    this.setSelectedNode(Level1Node);
                } else {
                    Level1Node.setSelected(false);
                }
            }
        }
    }

    //called when the user gets to a Relay configuration panel either by selecting it from the left hand menu or clicking a button after a different type of configuration, so we maintain the previous configuration tile state
    public void processLatestRelaySelected(Integer latestRelaySelected) {
        // Do panels.
        Set refPanelRenderedSet = panelRendered.entrySet();
        Iterator it = refPanelRenderedSet.iterator();
        while (it.hasNext()) {
            Map.Entry mentry = (Map.Entry) it.next();
            String key = (String) mentry.getKey();
            if (key.equals("Relay-" + latestRelaySelected)) {
                // Do for this one.
                panelRendered.put(key, true);
            } else {
                // Do not do for all others.
                panelRendered.put(key, false);
            }
        }
        //Find the relay sensor panel - loop throiugh all of the tree nodes
        for (TreeNode Level1Node : root.getChildren()) {
            Level1Node.setSelected(false);
            //we are looking for any module types
            if (Level1Node.getData() instanceof SimpleDeviceModulePojo) {
                //relay sensor - Loop through the level 2 nodes
                for (TreeNode Level2Node : Level1Node.getChildren()) {
                    // Only relay children are compared. Sensor children under the same module are
                    // deselected.
                    if (Level2Node.getData() instanceof SimpleDeviceRelayPojo) {
                        SimpleDeviceRelayPojo tmpRelaySensor = (SimpleDeviceRelayPojo) Level2Node.getData();
                        //found the relay that the user wanted to configure
                        if (tmpRelaySensor.getId().intValue() == latestRelaySelected.intValue()) {
                            // Select/Deselect the Sensor.
                            Level2Node.setSelected(true);
                            //this is the important part, as this is what the back and next buttons use to navigate through the tree menu
                            this.setSelectedNode(Level2Node);
                        }
                    } else {
                        Level2Node.setSelected(false);
                    }
                }

            }
        }
    }

    //called when the user gets to a different peripheral module configuration panel either by selecting it from the left hand menu or clicking a button after a different type of configuration, so we maintain the previous configuration tile state
    public void processLatestModuleSelected(Integer latestModuleSelected) {
        // Do panels.
        Set refPanelRenderedSet = panelRendered.entrySet();
        Iterator it = refPanelRenderedSet.iterator();
        while (it.hasNext()) {
            Map.Entry mentry = (Map.Entry) it.next();
            String key = (String) mentry.getKey();
            // Only the DeviceModule key for this id becomes visible.
            if (key.equals("DeviceModule-" + latestModuleSelected)) {
                // Do for this one.
                panelRendered.put(key, true);
            } else {
                // Do not do for all others.
                panelRendered.put(key, false);
            }
        }
        //loop throiugh all of the tree nodes
        for (TreeNode Level1Node : root.getChildren()) {
            Level1Node.setSelected(false);
            //we are looking for any module types
            if (Level1Node.getData() instanceof SimpleDeviceModulePojo) {
                SimpleDeviceModulePojo tmpModule = (SimpleDeviceModulePojo) Level1Node.getData();
                //found the module that the user wanted to configure
                if (tmpModule.getId().intValue() == latestModuleSelected.intValue()) {
                    //Select/Deselect Modules
                    Level1Node.setSelected(true);
                    //this is the important part, as this is what the back and next buttons use to navigate through the tree menu
                    this.setSelectedNode(Level1Node);
                }
            }
        }
    }

    //called when the user gets to a different peripheral sensor configuration panel either by selecting it from the left hand menu or clicking a button after a different type of configuration, so we maintain the previous configuration tile state
    public void processLatestModuleSelected(Integer latestModuleSelected, Integer latestConditionSelected) {
        // Do panels.
        Set refPanelRenderedSet = panelRendered.entrySet();
        Iterator it = refPanelRenderedSet.iterator();
        while (it.hasNext()) {
            Map.Entry mentry = (Map.Entry) it.next();
            String key = (String) mentry.getKey();
            // Visibility is decided by the sensor id alone. The search below covers the children
            // of every module node.
            if (key.equals("Sensor-" + latestConditionSelected)) {
                // Do for this one.
                panelRendered.put(key, true);
            } else {
                // Do not do for all others.
                panelRendered.put(key, false);
            }
        }
        //loop throiugh all of the tree nodes
        for (TreeNode Level1Node : root.getChildren()) {
            Level1Node.setSelected(false);
            //we are looking for any module types
            if (Level1Node.getData() instanceof SimpleDeviceModulePojo) {
                for (TreeNode Level2Node : Level1Node.getChildren()) {
                    if (Level2Node.getData() instanceof SimpleDeviceSensorPojo) {
                        SimpleDeviceSensorPojo tmpSensor = (SimpleDeviceSensorPojo) Level2Node.getData();
                        //found the sensor that the user wanted to configure
                        if (tmpSensor.getId().intValue() == latestConditionSelected.intValue()) {
                            // Select/Deselect the Sensor.
                            Level2Node.setSelected(true);
                            //this is the important part, as this is what the back and next buttons use to navigate through the tree menu
                            this.setSelectedNode(Level2Node);
                        }
                    } else {
                        Level2Node.setSelected(false);
                    }
                }
            }
        }
    }

    //go back to the previous tile in the configuration page based on the one dimensional list of tielse, called from config nav thumbnail 
    public void back() {
        //select false
        for (TreeNode n : oneDimensionNodes) {
            // Clearing every node first leaves at most one node selected after the move.
            n.setSelected(false);
        }
        //find where you are currently
        for (int i = 0; i < oneDimensionNodes.size(); i++) {
            TreeNode n = oneDimensionNodes.get(i);
            // If selectedNode is not in the list, nothing moves and all nodes stay deselected.
            if (n.equals(this.selectedNode)) {
                // At the first entry there is nothing earlier, so the selection stays cleared and
                // the panels are unchanged.
                if (i == 0) {
                    return;
                }
                this.selectedNode.setSelected(false);
                // The previous entry may be a child of a different parent, because the list is
                // flattened in pre-order.
                this.setSelectedNode(oneDimensionNodes.get(i - 1));
                this.selectedNode.setSelected(true);
                //after we set the tree components properly update the view in the backend
                this.determinePanelRendered(this.selectedNode);
                //if we automatically at the last state when we jump in, and the next state is in a parent, expand the parent in the thumbnail
                if (selectedNode.getParent().getData() instanceof SimpleDeviceModulePojo) {
                    selectedNode.getParent().setExpanded(true);
                }
                if (selectedNode.getParent().getData().toString().equals("Smart Sensors")) {
                    selectedNode.getParent().setExpanded(true);
                }

                // Stops after one step.
                break;
            }
        }
    }

    //go forward to the next tile in the configuration page based on the one dimensional list of tielse, called from config nav thumbnail 
    public void next() {
        //select false
        for (TreeNode n : oneDimensionNodes) {
            n.setSelected(false);
        }
        //find where you are currently
        for (int i = 0; i < oneDimensionNodes.size(); i++) {
            TreeNode n = oneDimensionNodes.get(i);
            // Same lookup as back(). A node that is not in the list leaves the selection cleared.
            if (n.equals(this.selectedNode)) {
                // At the last entry there is nothing later, so the selection stays cleared and
                // the panels are unchanged, as back() does at the first.
                if (i == oneDimensionNodes.size() - 1) {
                    return;
                }
                // Mark this one.
                this.selectedNode.setSelected(false);
                this.setSelectedNode(oneDimensionNodes.get(i + 1));
                this.selectedNode.setSelected(true);
                // Moving onto Alarms navigates to the alarms page instead of switching panels.
                this.determinePanelRendered(this.selectedNode);
                //if we automatically at the last state when we jump in, and the next state is in a parent, expand the parent in the thumbnail
                if (selectedNode.getParent().getData() instanceof SimpleDeviceModulePojo) {
                    selectedNode.getParent().setExpanded(true);
                }
                if (selectedNode.getParent().getData().toString().equals("Smart Sensors")) {
                    selectedNode.getParent().setExpanded(true);
                }
                // Without this break, the loop would reach index i + 1, match the node just
                // selected, and advance again.
                break;
            }
        }
    }

    // Updating the rendered portion of the Card.
    public void onNodeSelect(NodeSelectEvent event) {
        // The clicked node becomes the new cursor for back() and next().
        TreeNode ConfigNode = event.getTreeNode();
        //select false
        for (TreeNode n : oneDimensionNodes) {
            // Clears every node in the list so the clicked node ends up the only one selected.
            n.setSelected(false);
        }
        // Mark this one.
        event.getTreeNode().setSelected(true);
        this.setSelectedNode(event.getTreeNode());
        // Loads the panel's data and flips the visibility flags. For Alarms this navigates away
        // instead.
        this.determinePanelRendered(ConfigNode);
    }

    public void onNodeExpand(NodeExpandEvent event) {
        // The expanded state is stored on the node in this session bean, so the tree keeps it
        // across updates.
        event.getTreeNode().setExpanded(true);
    }

    public void onNodeCollapse(NodeCollapseEvent event) {
        // A collapsed node stays collapsed until it is expanded again or back() or next() moves
        // into one of its children.
        event.getTreeNode().setExpanded(false);
    }

    //getters and setters 

    public boolean getHasPeripheralModules() {
        return hasPeripheralModules;
    }

    public void setHasPeripheralModules(boolean hasPeripheralModules) {
        this.hasPeripheralModules = hasPeripheralModules;
    }

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    /**
     * The view reads the flags by key from this map.
     */
    public Map getPanelRendered() {
        return panelRendered;
    }

    public void setPanelRendered(Map panelRendered) {
        this.panelRendered = panelRendered;
    }

    public TreeNode getSelectedNode() {
        return selectedNode;
    }

    /**
     * back() and next() find their position by looking this node up in oneDimensionNodes.
     */
    public void setSelectedNode(TreeNode selectedNode) {
        this.selectedNode = selectedNode;
    }

    public Integer getDeploymentId() {
        return deploymentId;
    }

    public void setDeploymentId(Integer deploymentId) {
        this.deploymentId = deploymentId;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

}
