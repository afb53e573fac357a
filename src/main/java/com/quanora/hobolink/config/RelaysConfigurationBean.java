/*
 * Backs a view-scoped JSF page for configuring the relays on a device's peripheral relay modules.
 * data2Form reads the deployment from the deviceDetails bean and keeps only its peripheral
 * modules, sorted. It turns each relay module and its active relays into simple pojos, held per
 * module and also flattened into allRelays, and it works out which accordion tab to open.
 * form2Data handles the page's buttons: "back" only moves the config tree back. Otherwise it saves
 * the label, default state and forced action onto the matching relay entity, refreshes the
 * dependent beans, rebuilds this bean and copies the new title into the config tree. Every message
 * goes both to the Faces context and to facesMessages.
 */
package com.quanora.hobolink.config;

import com.quanora.aurora.entity.AlarmActions;
import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceRelays;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.entity.manager.DeviceRelaysFacade;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.aurora.util.relay.RelayUtilities;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.devices.DeviceDetailsBean;
import com.quanora.hobolink.devices.DeviceDetailsHeaderBean;
import com.quanora.hobolink.pojos.SimpleDeviceModulePojo;
import com.quanora.hobolink.pojos.SimpleDeviceRelayPojo;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.application.ResourceHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.persistence.NoResultException;

import org.apache.log4j.Logger;
import org.primefaces.model.TreeNode;

@ManagedBean(name = "relaysConfig")
@ViewScoped
public class RelaysConfigurationBean implements Serializable {
    /**
     * Holds a second copy of each message added by addErrorMessage or addInfoMessage; data2Form
     * replaces it with an empty list.
     */
    private List<FacesMessage> facesMessages = new ArrayList<FacesMessage>();
    private List<SimpleDeviceModulePojo> simpleDeviceModules = new ArrayList<SimpleDeviceModulePojo>();
    /**
     * Flat list of the same relay pojo objects that are also held under their module pojo, so a
     * change made through either list reaches one object.
     */
    private List<SimpleDeviceRelayPojo> allRelays;
    /**
     * Id of a DeviceModules entity whose accordion tab is expanded when data2Form rebuilds the
     * lists.
     */
    private Integer latestRelayModuleSelected;
    /**
     * Id of a DeviceRelays entity; form2Data sets it after a save, so the rebuild expands that
     * relay and opens its module's tab.
     */
    private Integer latestRelaySelected;
    /**
     * Left at its previous value (false at first) when deviceDetails has no deployment, because
     * data2Form returns before setting it.
     */
    private boolean hasPeripheralModules;
    /**
     * The value -1 means no tab is open; otherwise it is the accordion index of the module holding
     * the selected module or relay.
     */
    private Integer moduleActiveIndex;
    private static Logger log = Logger.getLogger(RelaysConfigurationBean.class);

    /**
     * Create a new instance and load the relay configuration
     */
    public RelaysConfigurationBean() {
        // Runs data2Form at construction, so a FacesContext and the deviceDetails and
        // navigationTabBean beans must be available when this bean is created.
        data2Form();
    }

    /**
     * Adds an error message to Faces context
     *
     * @param message - The message String
     */
    private void addErrorMessage(String message) {
        // The message is queued under client id "RelaysConfig" and also kept in facesMessages, so
        // the page can show it either way.
        FacesContext.getCurrentInstance().addMessage("RelaysConfig", new FacesMessage(FacesMessage.
                SEVERITY_ERROR, message, ""));
        getFacesMessages().add(new FacesMessage(FacesMessage.
                SEVERITY_ERROR, message, ""));
    }

    /**
     * Adds an informational message to Faces context
     *
     * @param message - The message String
     */
    private void addInfoMessage(String message) {
        FacesContext.getCurrentInstance().addMessage("RelaysConfig", new FacesMessage(FacesMessage.
                SEVERITY_INFO, message, ""));
        getFacesMessages().add(new FacesMessage(FacesMessage.
                SEVERITY_INFO, message, ""));
    }

    /**
     * Rebuilds all view state from scratch: the lists are reset first, so an early return leaves
     * them empty rather than stale.
     */
    public void data2Form() {
        facesMessages = new ArrayList<FacesMessage>();
        simpleDeviceModules = new ArrayList<SimpleDeviceModulePojo>();
        allRelays = new ArrayList<SimpleDeviceRelayPojo>();
        // Stays -1, with every tab closed, unless a module or relay below matches a selected id.
        moduleActiveIndex = -1;

        // Get context and external context for building resource URLs.
        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext externalContext = context.getExternalContext();

        // Get the NavigationTabBean bean
        NavigationTabBean navigationTabBean = context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        // Get the parent bean for this bean.
        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        // With no deployment loaded, nothing is built and hasPeripheralModules is not touched.
        if (deviceDetailsBean.getDeployment() == null) {
            return;
        }

        Devices device = deviceDetailsBean.getDeployment().getDeviceId();
        if (!DeviceModuleUtilities.hasPeripheral(device)) {
            // No peripheral modules at all, therefore, no relays on any device module.
            setHasPeripheralModules(false);
            return;
        }

        setHasPeripheralModules(true);

        // Generate sorted peripheral device modules.
        List<DeviceModules> deviceModules = deviceDetailsBean.getDeployment().getDeviceId().getActiveDeviceModulesCollection();
        List<DeviceModules> peripheralDeviceModules = new ArrayList<DeviceModules>();
        for (DeviceModules deviceModule : deviceModules) {
            // Module types are compared case-insensitively, so "Peripheral" also matches.
            if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("peripheral")) {
                peripheralDeviceModules.add(deviceModule);
            }
        }
        // The first peripheral module decides the order for all of them: a slot number above 0
        // sorts by slot, otherwise the modules are sorted by uid.
        if (peripheralDeviceModules.get(0).getSlotNumber() > 0) {
            Collections.sort(peripheralDeviceModules, DeviceModuleUtilities.slotNumberCmp);
        } else {
            Collections.sort(peripheralDeviceModules, DeviceModuleUtilities.uidCmp);
        }

        // Build the relay modules for the top level of the navigation tree.
        int relayModuleCount = 0;
        // relayModuleCount counts only relay modules, so tab indices have no gaps; peripherals
        // [sensor, relay, relay] give the two relay modules indices 0 and 1.
        for (DeviceModules deviceModule : peripheralDeviceModules) {
            if (!DeviceModuleUtilities.isRelay(deviceModule)) {
                continue;
            }
            SimpleDeviceModulePojo deviceModulePojo = new SimpleDeviceModulePojo();
            deviceModulePojo.setId(deviceModule.getId());
            deviceModulePojo.setSerialNumber(deviceModule.getSerialNumber());
            deviceModulePojo.setUid(deviceModule.getUid());
            // The label shows the slot number minus one, so a module in slot 3 is labelled "Module
            // 2: " followed by its condition label.
            String moduleLabel = "Module " + (deviceModule.getSlotNumber() - 1) + ": " + DeviceModuleUtilities.conditionLabel(deviceModule);
            deviceModulePojo.setLabel(moduleLabel);
            deviceModulePojo.setAccordianTabIndex(relayModuleCount);
            relayModuleCount++;
            // The header opens a div whose id differs on mobile; the image span appended below
            // closes that div.
            if (navigationTabBean.isMobile()) {
                deviceModulePojo.setModuleConfigurationHeader("<div id=\"config-module-title-mobile\">" + "<span id=\"config-module-title-text\">Module Information</span>");
            } else {
                deviceModulePojo.setModuleConfigurationHeader("<div id=\"config-module-title\">" + "<span id=\"config-module-title-text\">Module Information</span>");
            }
            // Builds a JSF resource URL for default_device.png in the "images" library from the
            // context path, the resource identifier and the faces mapping.
            String deviceImageUrl = new StringBuilder().append(externalContext.getRequestContextPath()).append(ResourceHandler.RESOURCE_IDENTIFIER).append("/default_device.png").append(Util.getFacesMapping(context)).append("?ln=images").toString();
            if (navigationTabBean.isMobile()) {
                // On mobile, clicking the image calls show() on a client widget named
                // infoModulePanel followed by the module id, so the page must define that widget.
                deviceModulePojo.setModuleConfigurationHeader(deviceModulePojo.getModuleConfigurationHeader() + "<span class=\"config-module-title-image\" id=\"config-module-title-" + deviceModulePojo.getId() + "-image\">" + "<img src=\"" + deviceImageUrl + "\" height=\"18px\" width=\"18px\" border=\"0\" onclick=\"infoModulePanel" + deviceModulePojo.getId() + ".show();\"/>" + "</span></div>");
            } else {
                deviceModulePojo.setModuleConfigurationHeader(deviceModulePojo.getModuleConfigurationHeader() + "<span class=\"config-module-title-image\" id=\"config-module-title-" + deviceModulePojo.getId() + "-image\">" + "<img src=\"" + deviceImageUrl + "\" height=\"18px\" width=\"18px\" border=\"0\"/>" + "</span></div>");
            }
            // The tooltip HTML is built from the whole sorted peripheral list, so it can place
            // this module among its neighbours.
            deviceModulePojo.setModuleConfigurationTooltip(DeviceModuleUtilities.moduleLocationHtml(peripheralDeviceModules, deviceModule.getId()));
            deviceModulePojo.setDeviceRelays(new ArrayList<SimpleDeviceRelayPojo>());

            // Relay modules are collapsed by default, except for the currently selected relay module.
            if (latestRelayModuleSelected != null && latestRelayModuleSelected.intValue() == deviceModule.getId().intValue()) {
                deviceModulePojo.setCollapsed(false);
                moduleActiveIndex = deviceModulePojo.getAccordianTabIndex();
            } else {
                deviceModulePojo.setCollapsed(true);
            }

            // Create tree bottom level for the relays.
            List<DeviceRelays> deviceRelays = deviceModule.getActiveDeviceRelaysCollection();
            // Sorts the entity's own active relay list in place by relay number, which fixes the
            // order of the pojos built below.
            Collections.sort(deviceRelays, RelayUtilities.relayNumberCmp);
            for (DeviceRelays deviceRelay : deviceRelays) {
                SimpleDeviceRelayPojo deviceRelayPojo = new SimpleDeviceRelayPojo();
                deviceRelayPojo.setLabelStyle("valid-input");
                deviceRelayPojo.setId(deviceRelay.getId());
                deviceRelayPojo.setUid(deviceRelay.getUid());
                deviceRelayPojo.setLabel(deviceRelay.getLabel());
                deviceRelayPojo.setRelayNumber(deviceRelay.getRelayNumber());
                deviceRelayPojo.setTitle("Relay " + RelayUtilities.description(deviceRelay) + ": ");
                deviceRelayPojo.setDefaultRelayState(deviceRelay.getEnumDefaultRelayState());
                deviceRelayPojo.setForceRelayAction(deviceRelay.getEnumSetRelayOnNextTo());

                // A selected relay also sets moduleActiveIndex; if a module match and a relay
                // match both occur, the last one processed decides the open tab.
                if (latestRelaySelected != null && latestRelaySelected.intValue() == deviceRelay.getId().intValue()) {
                    deviceRelayPojo.setCollapsed(false);
                    moduleActiveIndex = deviceModulePojo.getAccordianTabIndex();
                } else {
                    deviceRelayPojo.setCollapsed(true);
                }

                // Default state prompt hidden by default.
                deviceRelayPojo.setDefaultStatePromptRendered(false);
                // Mark the relay if any active alarm action uses it.
                alarmLoop:
                for (Alarms alarm : deviceDetailsBean.getDeployment().getActiveAlarmsCollection()) {
                    // Alarms flagged for deletion are ignored; the labelled break stops both loops
                    // at the first action that points at this relay, so the flag is set at most
                    // once.
                    if (alarm.isToBeDeleted()) {
                        continue;
                    }
                    for (AlarmActions action : alarm.getActiveAlarmActionsCollection()) {
                        if (action.getDeviceRelayId() == null) {
                            continue;
                        }
                        if (action.getDeviceRelayId().getId().equals(deviceRelayPojo.getId())) {
                            deviceRelayPojo.setUsedInAlarmAction(true);
                            break alarmLoop;
                        }
                    }
                }

                // The same pojo goes into both lists, which is what lets form2Data's tree update
                // find it through simpleDeviceModules.
                deviceModulePojo.getDeviceRelays().add(deviceRelayPojo);
                allRelays.add(deviceRelayPojo);
            }
            simpleDeviceModules.add(deviceModulePojo);
        }
    }

    /**
     * The mode must be non-null: "back" saves nothing, "next" saves and then advances the tree,
     * and any other value saves and shows a success message.
     */
    public void form2Data(SimpleDeviceRelayPojo pojo, String mode) {

        // Create required facades.
        DeploymentsFacade dpf = new DeploymentsFacade();
        DeviceRelaysFacade drf = new DeviceRelaysFacade();

        // Created required empty entities.
        Deployments deployment = null;
        DeviceRelays deviceRelay = null;

        // Get faces context
        FacesContext context = FacesContext.getCurrentInstance();
        // Get the parent bean for this bean.
        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        // Get the header bean to refresh header status.
        DeviceDetailsHeaderBean deviceDetailsHeaderBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetailsHeader}", DeviceDetailsHeaderBean.class);
        // Get the Sensor Config bean to refresh its data.
        SensorConfigurationBean sensorConfigBean = context.getApplication().evaluateExpressionGet(context, "#{sensorConfig}", SensorConfigurationBean.class);
        // Get the Navigation Tree bean to refresh its root.
        ConfigNavigationTreeBean configTreeBean = context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);

        // Going back returns before any database access, so unsaved edits in the pojo are not
        // written.
        if (mode.equalsIgnoreCase("back")) {
            configTreeBean.back();
            return;
        }

        try {
            // Re-reads the deployment by id through DeploymentsFacade; each failure logs the
            // exception, adds an error message and returns without saving anything.
            deployment = dpf.findById(deviceDetailsBean.getDeployment().getId());
        } catch (NoResultException nre) {
            log.error("The deployment id was not found.", nre);
            addErrorMessage("The device's logging status configuration was not found.");
            return;
        } catch (Exception e) {
            log.error("The deployment id was not found.", e);
            addErrorMessage("An error occurred while trying to load the device's logging status configuration.");
            return;
        }

        // Get all device relays for this deployment.
        List<DeviceModules> deviceModules = deployment.getDeviceId().getActiveDeviceModulesCollection();
        List<DeviceRelays> deviceRelays = new ArrayList<DeviceRelays>();
        for (DeviceModules deviceModule : deviceModules) {
            // Relay modules are chosen here by module code "relay", compared case-insensitively,
            // and the active relays of all such modules are pooled.
            if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("relay")) {
                deviceRelays.addAll(deviceModule.getActiveDeviceRelaysCollection());
            }
        }

        // Loop through relays and get the one where this pojo is mapped.
        for (DeviceRelays evalDeviceRelay : deviceRelays) {
            // Ids are compared as int values, not as Integer references, so equal ids match even
            // when they are held in different Integer objects.
            if (evalDeviceRelay.getId().intValue() == pojo.getId().intValue()) {
                deviceRelay = evalDeviceRelay;
                break;
            }
        }

        // Update the selected relay.
        deviceRelay.setLabel(pojo.getLabel());
        // Only the label, default relay state and forced action are copied from the pojo to the
        // entity; other pojo fields are not written back.
        deviceRelay.setEnumDefaultRelayState(pojo.getDefaultRelayState());
        deviceRelay.setEnumSetRelayOnNextTo(pojo.getForceRelayAction());
        // Flag the change so the device is notified.
        deviceRelay.setNotifyDeviceOfChange(new Short("1"));
        // Set the updated by and updated at.
        deviceRelay.setUpdatedAt(new Date());
        // The updatedBy field records the id of the deployment's user, not the id of the user who
        // made the edit.
        deviceRelay.setUpdatedBy(deployment.getUserId().getId());

        try {
            // save returns an entity that replaces the local reference; if it fails, the method
            // returns before any bean is refreshed.
            deviceRelay = drf.save(deviceRelay);
        } catch (Exception e) {
            log.error("Database Error: ", e);
            addErrorMessage("An error occurred while trying to save the relay configuration.");
            return;
        }

        // Data was updated successfully.  Refresh the dependent beans.
        deviceDetailsBean.data2Form();
        // These refreshes and the rebuild below run only after a successful save, so a failed save
        // leaves every bean showing its earlier data.
        deviceDetailsHeaderBean.data2Form();
        sensorConfigBean.data2Form();

        // Update the latest relay selected on the root so it can be selected.
        latestRelaySelected = pojo.getId();
        // Load the tree data for the next time it's opened.
        data2Form();
        // The config tree's relay nodes are matched to the rebuilt pojos by id, and only the title
        // of the selected relay's node is refreshed.
        TreeNode root = configTreeBean.getRoot();
        // Search through module tree nodes.
        for (TreeNode node : root.getChildren()) {
            if (node.getData() instanceof SimpleDeviceModulePojo) {
                // Search through relay nodes.
                for (TreeNode relayNode : node.getChildren()) {
                    if (relayNode.getData() instanceof SimpleDeviceRelayPojo) {
                        SimpleDeviceRelayPojo relayPojo = (SimpleDeviceRelayPojo) relayNode.getData();
                        if (relayPojo.getId().intValue() == latestRelaySelected.intValue()) {
                            // Loop through updated Relay pojo and update the tree data with the most
                            //     recent data.
                            for (SimpleDeviceModulePojo updatedModulePojo : simpleDeviceModules) {
                                // Modules with a null or empty relay list are skipped, so no relay
                                // from them is looked up.
                                if (updatedModulePojo.getDeviceRelays() == null || updatedModulePojo.getDeviceRelays().isEmpty()) {
                                    continue;
                                }
                                for (SimpleDeviceRelayPojo updatedRelayPojo : updatedModulePojo.getDeviceRelays()) {
                                    if (relayPojo.getId().intValue() == updatedRelayPojo.getId().intValue()) {
                                        relayPojo.setTitle(updatedRelayPojo.getTitle());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        // "next" moves the tree forward without a message; any other mode reports that the device
        // takes the change on its next connection.
        if (mode.equalsIgnoreCase("next")) {
            configTreeBean.next();
        } else {
            addInfoMessage("Relay configuration successfully saved. " + DeploymentUtilities.description(deployment) + " will be reconfigured the next time it connects.");
        }
    }
    // Accessors and Mutators

    public List<FacesMessage> getFacesMessages() {
        return facesMessages;
    }

    public void setFacesMessages(List<FacesMessage> facesMessages) {
        this.facesMessages = facesMessages;
    }

    public Integer getLatestRelaySelected() {
        return latestRelaySelected;
    }

    public void setLatestRelaySelected(Integer latestRelaySelected) {
        this.latestRelaySelected = latestRelaySelected;
    }

    /**
     * The getter is named with "get" on a boolean, so EL reads it as the property
     * hasPeripheralModules.
     */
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

    public Integer getModuleActiveIndex() {
        return moduleActiveIndex;
    }

    public void setModuleActiveIndex(Integer moduleActiveIndex) {
        this.moduleActiveIndex = moduleActiveIndex;
    }

    public Integer getLatestRelayModuleSelected() {
        return latestRelayModuleSelected;
    }

    public void setLatestRelayModuleSelected(Integer latestRelayModuleSelected) {
        this.latestRelayModuleSelected = latestRelayModuleSelected;
    }

    /**
     * Returns the live list, so changes made by the page go into the same pojos that
     * simpleDeviceModules holds.
     */
    public List<SimpleDeviceRelayPojo> getAllRelays() {
        return allRelays;
    }

    public void setAllRelays(List<SimpleDeviceRelayPojo> allRelays) {
        this.allRelays = allRelays;
    }
}
