/*
 * Backs the JSF view-scoped Module Configuration page, which edits per-module logging, sampling,
 * statistics and excitation settings for the device in the deployment held by the deviceDetails
 * bean. data2Form builds one SimpleDeviceModulePojo per peripheral module and fills the
 * configBadges bean with data-usage figures. form2Data takes one submitted pojo and parses,
 * validates and writes its values onto the module entity, then saves it and reloads this bean and
 * its sibling beans. updateExcitation, updateWarmup and updateBadges react to edits in the form
 * without saving anything. The facesMessages list is shared state: loading and both validators
 * replace it, the two message helpers append to it, and form2Data hands it to the sensorConfig
 * bean.
 */
package com.quanora.hobolink.config;

import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModuleIntervals;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.entity.manager.DeviceModulesFacade;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.aurora.util.deploymentintervals.DeploymentIntervalsUtilities;
import com.quanora.aurora.util.device.DeviceUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleIntervalsUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.devices.DeviceDetailsBean;
import com.quanora.hobolink.devices.DeviceDetailsHeaderBean;
import com.quanora.hobolink.devices.RealTimePlotsBean;
import com.quanora.hobolink.pojos.SimpleDeviceModulePojo;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.faces.application.FacesMessage;
import javax.faces.application.ResourceHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.persistence.NoResultException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Presentation for the Module Configuration page.
 */
@ManagedBean(name = "moduleConfig")
@ViewScoped
public class ModuleConfigurationBean implements Serializable {

    /**
     * Messages raised by the current action. Each one is also added to the FacesContext under the
     * "ModuleConfig" client id. data2Form and both validators replace it with a new list, so after
     * a save or a failed validation it holds only the messages from that attempt.
     */
    private List<FacesMessage> facesMessages = new ArrayList<FacesMessage>();
    /**
     * Holds one pojo per peripheral module, in the order data2Form sorts them. Each pojo's
     * configTreeRowIndex equals its position in this list.
     */
    private List<SimpleDeviceModulePojo> simpleDeviceModules = new ArrayList<SimpleDeviceModulePojo>();
    /**
     * Id of the module last saved through form2Data. data2Form renders only the pojo whose id
     * matches, so the saved module's panel stays on screen after the reload. When this is null, no
     * module panel is rendered.
     */
    private Integer latestModuleSelected;
    /**
     * Copied onto the matching pojo's collapsed flag by data2Form. form2Data sets it to false
     * before reloading, so a saved module comes back expanded.
     */
    private boolean latestModuleCollapsed;
    /**
     * data2Form sets this to true or false once it has a deployment. When it is false, the page
     * has no module forms and validateLoggingSampling skips the checks that the logging interval
     * is a multiple of the sampling interval.
     */
    private boolean hasPeripheralModules;

    /**
     * Default constructor.  Loads the form with the appropriate data.
     */
    public ModuleConfigurationBean() {

        // Loading runs during construction and looks up other beans through the current
        // FacesContext, so this bean can only be created inside a JSF request in which those beans
        // resolve.
        data2Form();
    }

    /**
     * Static, so the logger is not part of the serialized view state of this Serializable bean.
     */
    private static Logger log = Logger.getLogger(ModuleConfigurationBean.class);

    /**
     * Checks the millisecond values in a fixed order and throws a RuntimeException whose message
     * is the user-facing text for the first rule that fails. form2Data catches it and shows
     * getMessage() as an error. The method first resets the relevant input styles to "valid-input"
     * and then marks only the failing group "invalid-input", so the page highlights just those
     * fields. If all rules pass, it returns the same pojo, changed only in its styles. The boxed
     * Long arguments are unboxed in comparisons, so none may be null.
     */
    private SimpleDeviceModulePojo validateLoggingSampling(Long loggingMillis, Long samplingMillis, Long commPlanMillis, Long connectionMillis, Long nightConnectionMillis, SimpleDeviceModulePojo pojo) {

        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext externalContext = context.getExternalContext();
        // The request is used only for the role check below, which exempts Admin and Production
        // users from the comm plan's minimum logging interval.
        HttpServletRequest req = (HttpServletRequest) externalContext.getRequest();

        // Clearing the list here means that an error the caller records after catching the
        // exception is the only message in the list it passes on.
        facesMessages = new ArrayList<FacesMessage>();

        pojo.setLoggingHoursStyle("valid-input");
        pojo.setLoggingMinutesStyle("valid-input");
        pojo.setLoggingSecondsStyle("valid-input");
        pojo.setSamplingMinutesStyle("valid-input");
        pojo.setSamplingSecondsStyle("valid-input");
        pojo.setExcitationSecondsStyle("valid-input");
        pojo.setExcitationMillisecondsStyle("valid-input");
        // Accepted logging intervals run from 1 ms up to 64,800,000 ms, which is 18 × 3,600,000. A
        // value of zero or anything above that limit fails.
        if (loggingMillis == 0) {
            pojo.setLoggingHoursStyle("invalid-input");
            pojo.setLoggingMinutesStyle("invalid-input");
            pojo.setLoggingSecondsStyle("invalid-input");
            log.error("The Logging Interval must be greater than zero.");
            throw new RuntimeException("The Logging Interval must be greater than zero.");
        } else if (loggingMillis > 64800000L) {
            pojo.setLoggingHoursStyle("invalid-input");
            pojo.setLoggingMinutesStyle("invalid-input");
            pojo.setLoggingSecondsStyle("invalid-input");
            log.error("The Logging Interval cannot be greater than 18 hours.");
            throw new RuntimeException("The Logging Interval cannot be greater than 18 hours.");
        } else if (loggingMillis < commPlanMillis && !(req.isUserInRole("Admin") || req.isUserInRole("Production"))) {
            pojo.setLoggingHoursStyle("invalid-input");
            pojo.setLoggingMinutesStyle("invalid-input");
            pojo.setLoggingSecondsStyle("invalid-input");
            // A minimum under one minute is reported in seconds and otherwise in whole minutes.
            // toMinutes truncates, so a 90,000 ms minimum would read "1 minute(s)".
            if (commPlanMillis < 60000L) {
                Long commPlanSeconds = TimeUnit.MILLISECONDS.toSeconds(commPlanMillis);
                log.error("The Logging Interval must be " + commPlanSeconds + " second(s) or longer.");
                throw new RuntimeException("The Logging Interval must be " + commPlanSeconds + " second(s) or longer.");
            } else {
                Long commPlanMinutes = TimeUnit.MILLISECONDS.toMinutes(commPlanMillis);
                log.error("The Logging Interval must be " + commPlanMinutes + " minute(s) or longer.");
                throw new RuntimeException("The Logging Interval must be " + commPlanMinutes + " minute(s) or longer.");
            }
        } //validate logging and night connection intervals
        else if (nightConnectionMillis > 0 && loggingMillis * 2 > nightConnectionMillis) {
            pojo.setLoggingHoursStyle("invalid-input");
            pojo.setLoggingMinutesStyle("invalid-input");
            pojo.setLoggingSecondsStyle("invalid-input");
            log.error("The Night Connection Interval must be at least twice as long as the Logging Interval.");
            throw new RuntimeException("The Night Connection Interval must be at least twice as long as the Logging Interval.");
        } //validate logging and connection intervals
        else if (loggingMillis * 2 > connectionMillis) {
            pojo.setLoggingHoursStyle("invalid-input");
            pojo.setLoggingMinutesStyle("invalid-input");
            pojo.setLoggingSecondsStyle("invalid-input");
            log.error("The Connection Interval must be at least twice as long as the Logging Interval.");
            throw new RuntimeException("The Connection Interval must be at least twice as long as the Logging Interval.");
        }

        // The sampling rules apply only while the sampling checkbox is on; when it is off,
        // form2Data passes 0. A valid sampling interval is at least 1 ms and at most the smaller
        // of the logging interval and 240,000 ms (4 minutes).
        if (pojo.isSamplingEnable()) {
            if (samplingMillis == 0L) {
                pojo.setSamplingMinutesStyle("invalid-input");
                pojo.setSamplingSecondsStyle("invalid-input");
                log.error("The Sampling Interval must be greater than zero.");
                throw new RuntimeException("The Sampling Interval must be greater than zero.");
            } else if (samplingMillis > loggingMillis) {
                pojo.setSamplingMinutesStyle("invalid-input");
                pojo.setSamplingSecondsStyle("invalid-input");
                log.error("The Sampling Interval must be less than or equal to the Logging Interval.");
                throw new RuntimeException("The Sampling Interval must be less than or equal to the Logging Interval.");
            } else if (samplingMillis > 240000L) {
                pojo.setSamplingMinutesStyle("invalid-input");
                pojo.setSamplingSecondsStyle("invalid-input");
                log.error("The Sampling Interval cannot be greater than 4 minutes.");
                throw new RuntimeException("The Sampling Interval cannot be greater than 4 minutes.");
            }
        }

        // This reads the flag that data2Form last set on this bean, not anything from the pojo
        // itself.
        if (getHasPeripheralModules()) {
            //validate logging interval is multiple of sampling interval
            if (pojo.isSamplingEnable()) {
                // samplingMillis cannot be zero here, because the zero case already threw above.
                // For example, logging at 600,000 ms with sampling at 45,000 ms leaves a remainder
                // of 15,000 and fails, while sampling at 60,000 ms passes.
                if (loggingMillis % samplingMillis > 0L) {
                    pojo.setSamplingMinutesStyle("invalid-input");
                    pojo.setSamplingSecondsStyle("invalid-input");
                    log.error("Logging interval must be a multiple of the Sampling Interval.");
                    throw new RuntimeException("The Logging Interval must be a multiple of the Sampling Interval.");
                } else if (pojo.getIsObus()) {
                    // Because the remainder is zero, the long division here is exact. For example,
                    // 600,000 / 2,000 gives 300 samples, which is above 255 and fails; 600,000 /
                    // 5,000 gives 120 and passes. The rule applies only to obus modules.
                    if (Math.ceil(loggingMillis / samplingMillis) > 255) {
                        pojo.setSamplingMinutesStyle("invalid-input");
                        pojo.setSamplingSecondsStyle("invalid-input");
                        log.error("Number of samples will exceed 255 in the given Logging Interval.");
                        throw new RuntimeException("The number of samples will exceed 255 in the given Logging Interval.");
                    }
                }

            }
        }

        // An analog module with sampling enabled needs at least one of minimum, maximum, average
        // or standard deviation checked. The flags are read from the pojo, which holds what the
        // user submitted, not what is stored on the entity.
        if (pojo.getIsAnalog()) {
            if (pojo.isSamplingEnable()) {
                boolean statsChannelSelected = false;
                if (pojo.isStatMin() || pojo.isStatMax() || pojo.isStatAvg() || pojo.isStatStdDev()) {
                    statsChannelSelected = true;
                }

                if (!statsChannelSelected) {
                    log.error("Sampling is enabled for an analog module but no stats channel was chosen.");
                    throw new RuntimeException("At least one statistics type must be checked if Sampling is enabled.");
                }
            }
        }

        return pojo;
    }

    /**
     * Accepts a warmup excitation from 1 ms to 120,000 ms. It resets only the two excitation field
     * styles, marks both invalid on failure, and throws with the user-facing text, which form2Data
     * reports. form2Data calls it only when the excitation type is warmup.
     */
    private SimpleDeviceModulePojo validateExcitation(Long excitationMillis, SimpleDeviceModulePojo pojo) {

        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext externalContext = context.getExternalContext();
        HttpServletRequest req = (HttpServletRequest) externalContext.getRequest();

        // As in the other validator, the list is cleared so that the error recorded by the caller
        // stands alone.
        facesMessages = new ArrayList<FacesMessage>();

        pojo.setExcitationSecondsStyle("valid-input");
        pojo.setExcitationMillisecondsStyle("valid-input");
        if (excitationMillis == 0L) {
            pojo.setExcitationSecondsStyle("invalid-input");
            pojo.setExcitationMillisecondsStyle("invalid-input");
            log.error("Zero excitation milliseconds entered.");
            throw new RuntimeException("The excitation interval must be greater than zero.");
        } else if (excitationMillis > 120000L) {
            pojo.setExcitationSecondsStyle("invalid-input");
            pojo.setExcitationMillisecondsStyle("invalid-input");
            log.error("Excitation milliseconds greater than 120000.");
            throw new RuntimeException("The excitation interval can not be greater than 120 seconds.");
        }

        return pojo;
    }

    /**
     * Records an error message in two places: the FacesContext, for display in this request, and
     * facesMessages, so it can be passed to the sensorConfig bean and re-added later by
     * updateBadges. The detail text is empty and only the summary carries the message.
     */
    private void addErrorMessage(String message) {

        //add it to the JSF FacesContext
        FacesContext context = FacesContext.getCurrentInstance();
        context.addMessage("ModuleConfig", new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));

        //and add it to the facesMessages list
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
    }

    /**
     * Works the same way as addErrorMessage but with INFO severity; form2Data uses it for the
     * success notices.
     */
    private void addInfoMessage(String message) {

        //add it to the JSF FacesContext
        FacesContext context = FacesContext.getCurrentInstance();
        context.addMessage("ModuleConfig", new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));

        //and add it to the facesMessages list
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
    }

    /**
     * Loads the form with the appropriate data.
     */
    public void data2Form() {

        // Counts the pojos added so far, which gives each module its zero-based row in the
        // configuration tree.
        int configTreeRowIndex = 0;

        DeviceModuleIntervals loggingInterval;
        DeploymentIntervals deploymentLoggingInterval;
        DeviceModuleIntervals samplingInterval;
        DeploymentIntervals deploymentSamplingInterval;
        List<DeviceModules> peripheralDeviceModules;
        SimpleDeviceModulePojo deviceModulePojo;


        // Both lists are replaced before any early return. A view with no deployment, or a device
        // without peripherals, therefore ends up with an empty module list rather than pojos left
        // over from an earlier load.
        facesMessages = new ArrayList<FacesMessage>();
        simpleDeviceModules = new ArrayList<SimpleDeviceModulePojo>();

        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext externalContext = context.getExternalContext();
        // The sibling beans are looked up by EL name on each call, so this method always works on
        // the instances that are current in the request.
        NavigationTabBean navigationTabBean = context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        ConfigBadgesBean configBadgesBean = context.getApplication().evaluateExpressionGet(context, "#{configBadges}", ConfigBadgesBean.class);

        //get the deployment, return if it's null
        Deployments deployment = deviceDetailsBean.getDeployment();
        // Without a deployment the method returns before hasPeripheralModules or the badges are
        // touched, so both keep whatever values they had before.
        if (deployment == null) {
            return;
        }
        Devices device = deployment.getDeviceId();

        //the devices doesn't have any peripheral modules (e.g. analogs, o-busses)
        if (!DeviceModuleUtilities.hasPeripheral(device)) {
            // A device without peripherals returns here, so the configBadges bean is not updated
            // on this path either.
            setHasPeripheralModules(false);
            return;
        }

        //this device has a peripheral module
        setHasPeripheralModules(true);

        //retrieve the peripheral modules and put them in a list
        List<DeviceModules> deviceModules = deployment.getDeviceId().getActiveDeviceModulesCollection();
        // Only modules whose module type equals "peripheral", ignoring case, are kept. The get(0)
        // call below requires at least one such module, because a device reported as having a
        // peripheral is expected to yield one here.
        peripheralDeviceModules = new ArrayList<DeviceModules>();
        for (DeviceModules dm : deviceModules) {
            if (dm.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("peripheral")) {
                peripheralDeviceModules.add(dm);
            }
        }

        //sort the peripheral modules
        if (peripheralDeviceModules.get(0).getSlotNumber() > 0) {
            Collections.sort(peripheralDeviceModules, DeviceModuleUtilities.slotNumberCmp);
        } else {
            Collections.sort(peripheralDeviceModules, DeviceModuleUtilities.uidCmp);
        }

        //iterate over the module list creating the form for each.
        for (DeviceModules deviceModule : peripheralDeviceModules) {
            deviceModulePojo = new SimpleDeviceModulePojo();
            deviceModulePojo.setId(deviceModule.getId());
            deviceModulePojo.setUid(deviceModule.getUid());
            deviceModulePojo.setStatsDirty(0);

            //determine if this module id is the latest module selected.
            if ((latestModuleSelected != null) && (latestModuleSelected.intValue() == deviceModule.getId().intValue())) {
                deviceModulePojo.setIsRendered(true);
                if (latestModuleCollapsed) {
                    deviceModulePojo.setCollapsed(latestModuleCollapsed);
                } else {
                    deviceModulePojo.setCollapsed(false);
                }
            } else {
                deviceModulePojo.setIsRendered(false);
            }

            //determine if the device is logging or not
            if (device.getStatusTypeId().getDescription().equalsIgnoreCase("logging")) {
                deviceModulePojo.setLoggingStatus(1);
                deviceModulePojo.setIsLogging(true);
                deviceModulePojo.setLoggingNote("'Before changing your logging interval, please stop your device first.  Once the device has received the new logging interval, it can be restarted.'");
            } else {
                deviceModulePojo.setLoggingStatus(0);
                deviceModulePojo.setIsLogging(false);
                deviceModulePojo.setLoggingNote("''");
            }

            //set the module's serial number
            deviceModulePojo.setSerialNumber(deviceModule.getSerialNumber());

            //set the label
            if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("obus")) {
                deviceModulePojo.setIsObus(true);
                deviceModulePojo.setLabel("Smart Sensors");
            } else if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("analog")) {
                deviceModulePojo.setIsAnalog(true);
                deviceModulePojo.setLabel("Module " + (deviceModule.getSlotNumber() - 1) + ": Analog Sensors");
            }

            // Resetting the styles on reload clears the highlights left by an earlier failed
            // validation. The excitation styles are set only in the analog branch further down.
            deviceModulePojo.setLoggingHoursStyle("valid-input");
            deviceModulePojo.setLoggingMinutesStyle("valid-input");
            deviceModulePojo.setLoggingSecondsStyle("valid-input");
            deviceModulePojo.setSamplingMinutesStyle("valid-input");
            deviceModulePojo.setSamplingSecondsStyle("valid-input");

            if (navigationTabBean.isMobile()) {
                // The header HTML is built in two steps. This step opens a div with the title
                // span, and the step further down appends an image span and closes the div. The
                // mobile div id differs from the desktop one.
                deviceModulePojo.setModuleConfigurationHeader("<div id=\"config-module-title-mobile\"><span id=\"config-module-title-text\">Module Configuration</span>");
            } else {
                deviceModulePojo.setModuleConfigurationHeader("<div id=\"config-module-title\"><span id=\"config-module-title-text\">Module Configuration</span>");
            }

            // The image URL is assembled by hand from the context path, the JSF resource
            // identifier, the file name, the Faces servlet mapping returned by
            // Util.getFacesMapping, and the "images" library query parameter.
            String deviceImageUrl = externalContext.getRequestContextPath()
                    + ResourceHandler.RESOURCE_IDENTIFIER
                    + "/"
                    + "default_device.png"
                    + Util.getFacesMapping(context)
                    + "?ln=images";

            String smartSensorModuleUrl = externalContext.getRequestContextPath()
                    + ResourceHandler.RESOURCE_IDENTIFIER
                    + "/"
                    + "obus.png"
                    + Util.getFacesMapping(context)
                    + "?ln=images";

            if (navigationTabBean.isMobile()) {
                // The mobile image also gets an onclick that calls show() on the client-side panel
                // named configModulePanel followed by the module id. That name must match the
                // panel's widget name in the page.
                deviceModulePojo.setModuleConfigurationHeader(deviceModulePojo.getModuleConfigurationHeader() + "<span class=\"config-module-title-image\" id=\"config-module-title-" + deviceModulePojo.getId() + "-image\"><img src=\"" + deviceImageUrl + "\" height=\"18px\" width=\"18px\" border=\"0\" onclick=\"configModulePanel" + deviceModulePojo.getId() + ".show();\"/></span></div>");
            } else {
                deviceModulePojo.setModuleConfigurationHeader(deviceModulePojo.getModuleConfigurationHeader() + "<span class=\"config-module-title-image\" id=\"config-module-title-" + deviceModulePojo.getId() + "-image\"><img src=\"" + deviceImageUrl + "\" height=\"18px\" width=\"18px\" border=\"0\"/></span></div>");
            }

            // The obus tooltip is the smart sensor image. The analog tooltip is location HTML that
            // DeviceModuleUtilities builds from all the peripheral modules and this module's id.
            if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("obus")) {
                deviceModulePojo.setModuleConfigurationTooltip("<img src=\"" + smartSensorModuleUrl + "\" border=\"0\"/>");
            } else if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("analog")) {
                deviceModulePojo.setModuleConfigurationTooltip(DeviceModuleUtilities.moduleLocationHtml(peripheralDeviceModules, deviceModule.getId()));
            }

            //set the form values
            loggingInterval = DeviceModuleIntervalsUtilities.loggingInterval(deviceModule);
            if (loggingInterval == null) {
                //no device level logging interval, create a default device module logging interval
                loggingInterval = new DeviceModuleIntervals();
                deploymentLoggingInterval = DeploymentIntervalsUtilities.loggingInterval(deviceDetailsBean.getDeployment());
                loggingInterval.setAmount(new BigInteger(String.valueOf(deploymentLoggingInterval.getAmount())));
            }

            samplingInterval = DeviceModuleIntervalsUtilities.samplingInterval(deviceModule);
            if (samplingInterval == null) {
                //no device level sampling interval, create a default device module sampling interval
                samplingInterval = new DeviceModuleIntervals();
                deploymentSamplingInterval = DeploymentIntervalsUtilities.samplingInterval(deviceDetailsBean.getDeployment());
                samplingInterval.setAmount(new BigInteger(String.valueOf(deploymentSamplingInterval.getAmount())));
            }

            // The total is split into hours, minutes and seconds, each part being what remains
            // after the larger units are removed. For example, 5,430,000 ms gives 1 hour; minutes
            // are 90 − 60 = 30; seconds are 5,430 − 5,400 = 30. The form shows "1", "30" and "30".
            Long loggingMilliseconds = loggingInterval.getAmount().longValue();
            deviceModulePojo.setLoggingHours(String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toHours(loggingMilliseconds)).intValue()));
            deviceModulePojo.setLoggingMinutes(String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(loggingMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(loggingMilliseconds))).intValue()));
            deviceModulePojo.setLoggingSeconds(String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(loggingMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(loggingMilliseconds))).intValue()));

            // A stored sampling amount of 0 is how disabled sampling is represented: form2Data
            // saves 0 when the checkbox is off, and any positive amount turns the checkbox back on
            // here.
            Long samplingMilliseconds = samplingInterval.getAmount().longValue();
            deviceModulePojo.setSamplingEnable(false);
            if (samplingMilliseconds > 0) {
                deviceModulePojo.setSamplingEnable(true);
            }
            // Minutes are taken within the hour and seconds within the minute. For example,
            // 150,000 ms shows as "2" minutes and "30" seconds. Validation caps sampling at 4
            // minutes, so no hours are dropped in practice.
            deviceModulePojo.setSamplingMinutes(String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(samplingMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(samplingMilliseconds))).intValue()));
            deviceModulePojo.setSamplingSeconds(String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(samplingMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(samplingMilliseconds))).intValue()));


            // For analog modules, each statistics checkbox is ticked only when its stored column
            // is non-null and greater than zero. Otherwise the pojo keeps its default value for
            // that flag.
            if (deviceModulePojo.getIsAnalog()) {
                if (deviceModule.getStatMin() != null && deviceModule.getStatMin() > 0) {
                    deviceModulePojo.setStatMin(true);
                }
                if (deviceModule.getStatMax() != null && deviceModule.getStatMax() > 0) {
                    deviceModulePojo.setStatMax(true);
                }
                if (deviceModule.getStatAvg() != null && deviceModule.getStatAvg() > 0) {
                    deviceModulePojo.setStatAvg(true);
                }
                if (deviceModule.getStatStdDev() != null && deviceModule.getStatStdDev() > 0) {
                    deviceModulePojo.setStatStdDev(true);
                }
                // A stored excitation amount above zero means warmup, which is type 0. A stored 0
                // or null, with excitation on, means continuous, which is type 1. This matches
                // what form2Data writes.
                if (deviceModule.getUseExcitation() == 1) {
                    deviceModulePojo.setUseExcitation(true);
                    deviceModulePojo.setExcitationTypeDisabled(false);
                    //excitation is set to warmup
                    if (deviceModule.getExcitationMillis() != null && deviceModule.getExcitationMillis() > 0) {
                        deviceModulePojo.setExcitationType(0);
                        //less than 1 second (1000 ms), show only milliseconds
                        if (deviceModule.getExcitationMillis() < 1000) {
                            deviceModulePojo.setExcitationSeconds("0");
                            deviceModulePojo.setExcitationMilliseconds(deviceModule.getExcitationMillis().toString());
                        } //split the excitation milliseconds into seconds and milliseconds
                        else {
                            Integer excitationSeconds = deviceModule.getExcitationMillis() / 1000;
                            deviceModulePojo.setExcitationSeconds(excitationSeconds.toString());

                            Integer excitationMilliseconds = deviceModule.getExcitationMillis() % 1000;
                            deviceModulePojo.setExcitationMilliseconds(excitationMilliseconds.toString());
                        }

                        //set the previous entry cell styles
                        deviceModulePojo.setExcitationSecondsStyle("valid-input");
                        deviceModulePojo.setExcitationSecondsDisabled(false);
                        deviceModulePojo.setExcitationMillisecondsStyle("valid-input");
                        deviceModulePojo.setExcitationMillisecondsDisabled(false);
                    } //excitation is set to continuous
                    else {
                        // Continuous excitation has no duration, so both duration fields show 0
                        // and are disabled.
                        deviceModulePojo.setExcitationType(1);
                        deviceModulePojo.setExcitationSeconds("0");
                        deviceModulePojo.setExcitationSecondsStyle("valid-input");
                        deviceModulePojo.setExcitationSecondsDisabled(true);
                        deviceModulePojo.setExcitationMilliseconds("0");
                        deviceModulePojo.setExcitationMillisecondsStyle("valid-input");
                        deviceModulePojo.setExcitationMillisecondsDisabled(true);
                    }
                } else {
                    // With excitation off, the type radio and both duration fields are disabled
                    // and shown as zero, so nothing stale stays editable.
                    deviceModulePojo.setUseExcitation(false);

                    //set the previous entry cell styles
                    deviceModulePojo.setExcitationTypeDisabled(true);
                    deviceModulePojo.setExcitationSeconds("0");
                    deviceModulePojo.setExcitationSecondsStyle("valid-input");
                    deviceModulePojo.setExcitationSecondsDisabled(true);
                    deviceModulePojo.setExcitationMilliseconds("0");
                    deviceModulePojo.setExcitationMillisecondsStyle("valid-input");
                    deviceModulePojo.setExcitationMillisecondsDisabled(true);
                }
            }

            //set the configuration tree row index, and increment the index
            deviceModulePojo.setConfigTreeRowIndex(configTreeRowIndex);
            configTreeRowIndex++;

            //add the module to the list
            simpleDeviceModules.add(deviceModulePojo);
        }

        // The connections-per-day badge is always hidden on this page. The usage badges are shown
        // only when the comm plan's showTracking value is 1.
        configBadgesBean.setConnectionsPerDayRendered(false);
        if (device.getCommPlanId().getShowTracking() == 1) {
            //setup the data badges
            Deployments badgeDeployment = new Deployments();
            Devices badgeDevice = new Devices();
            badgeDevice.setDeviceModulesCollection(new ArrayList<DeviceModules>());
            badgeDevice.setIsActive(true);
            badgeDevice.setCommPlanId(device.getCommPlanId());
            badgeDevice.setBytesTransferred(device.getBytesTransferred());
            badgeDevice.setDeviceSensorsCollection(device.getDeviceSensorsCollection());
            badgeDeployment.setDeviceId(badgeDevice);
            badgeDeployment.setDeploymentIntervalsCollection(new ArrayList<DeploymentIntervals>());
            badgeDeployment.setIsActive(true);

            // Each active deployment interval is copied with its type, amount, valid time window
            // and night mode, and the copy is marked active.
            for (DeploymentIntervals interval : deployment.getActiveDeploymentIntervalsCollection()) {
                DeploymentIntervals badgeInterval = new DeploymentIntervals();
                badgeInterval.setIntervalTypeId(interval.getIntervalTypeId());
                badgeInterval.setAmount(interval.getAmount());
                badgeInterval.setValidStartTime(interval.getValidStartTime());
                badgeInterval.setValidEndTime(interval.getValidEndTime());
                badgeInterval.setNightMode(interval.getNightMode());
                badgeInterval.setIsActive(true);
                badgeDeployment.getDeploymentIntervalsCollection().add(badgeInterval);
            }

            // Each active module is copied with its active sensors, statistics columns and active
            // intervals, so the estimate can account for per-module logging and statistics.
            for (DeviceModules deviceModule : device.getActiveDeviceModulesCollection()) {
                DeviceModules badgeDeviceModule = new DeviceModules();
                badgeDeviceModule.setDeviceSensorsCollection(deviceModule.getActiveDeviceSensorsCollection());
                badgeDeviceModule.setDeviceModuleIntervalsCollection(new ArrayList<DeviceModuleIntervals>());
                badgeDeviceModule.setIsActive(true);
                badgeDeviceModule.setModuleId(deviceModule.getModuleId());
                badgeDeviceModule.setStatAvg(deviceModule.getStatAvg());
                badgeDeviceModule.setStatMax(deviceModule.getStatMax());
                badgeDeviceModule.setStatMin(deviceModule.getStatMin());
                badgeDeviceModule.setStatStdDev(deviceModule.getStatStdDev());
                badgeDevice.getDeviceModulesCollection().add(badgeDeviceModule);

                for (DeviceModuleIntervals deviceModuleInterval : deviceModule.getActiveDeviceModuleIntervalsCollection()) {
                    DeviceModuleIntervals badgeModuleInterval = new DeviceModuleIntervals();
                    badgeModuleInterval.setIntervalTypeId(deviceModuleInterval.getIntervalTypeId());
                    badgeModuleInterval.setAmount(deviceModuleInterval.getAmount());
                    badgeModuleInterval.setIsActive(true);
                    badgeDeviceModule.getDeviceModuleIntervalsCollection().add(badgeModuleInterval);
                }
            }

            configBadgesBean.setActualDataUsageRendered(true);
            // Actual usage comes from the real device, not the copy. Its int value must be greater
            // than 100 for the "bad" style, so a value whose whole-number part is 100 still counts
            // as good.
            configBadgesBean.setActualDataUsage(DeviceUtilities.determineActualUsagePercentage(device));
            configBadgesBean.setActualDataUsageStyle(DeviceUtilities.determineActualUsagePercentage(device).intValue() > 100 ? "actual-data-usage-value-bad" : "actual-data-usage-value-good");
            configBadgesBean.setEstimatedDataUsageRendered(true);
            // The utility returns a raw Map. The code reads "estimatedBytesTransferred" and
            // "bytesAllowed" as Doubles and "exceedDate" as a String, and the estimated percentage
            // is computed twice, once for display and once for the threshold check.
            Map dataUsage = DeviceUtilities.dataUsage(badgeDeployment);
            configBadgesBean.setEstimatedDataUsage(DeviceUtilities.determineEstimatedUsagePercentage((Double) dataUsage.get("estimatedBytesTransferred"), (Double) dataUsage.get("bytesAllowed")));
            if (DeviceUtilities.determineEstimatedUsagePercentage((Double) dataUsage.get("estimatedBytesTransferred"), (Double) dataUsage.get("bytesAllowed")).intValue() > 100) {
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-bad");
                // The exceed-days text is shown only when the estimate is above 100 percent;
                // otherwise it is hidden.
                configBadgesBean.setExceedDaysRendered(true);
                configBadgesBean.setExceedDays((String) dataUsage.get("exceedDate"));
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

    /**
     * Loads the data from the form.
     *
     * @param pojo The {@link SimpleDeviceModulePojo} from the form
     * @param mode The mode in which the form was submitted; note, back will not submit.
     */
    public void form2Data(SimpleDeviceModulePojo pojo, String mode) {

        // Handles the Back, Save and Next submissions. Back only navigates. Otherwise the method
        // parses and validates the input, writes the values onto the module entity, saves it,
        // refreshes the dependent beans, and moves on only for "next". Each failure records an
        // error, hands facesMessages to the sensorConfig bean and returns before anything is
        // saved. A mode other than "back" or "next" saves without navigating.
        DeploymentsFacade df = new DeploymentsFacade();
        DeviceModulesFacade dmf = new DeviceModulesFacade();
        DeviceModuleIntervals loggingInterval;
        DeviceModuleIntervals samplingInterval;
        Deployments deployment = null;
        DeviceModules deviceModule = null;
        // These flags record that a warmup duration was forced to continuous, and they select
        // which success message is shown at the end.
        boolean excitationSamplingRounding = false;
        boolean excitationLoggingRounding = false;

        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        DeviceDetailsHeaderBean deviceDetailsHeaderBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetailsHeader}", DeviceDetailsHeaderBean.class);
        RealTimePlotsBean realTimePlotsBean = context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
        SensorConfigurationBean sensorConfigBean = context.getApplication().evaluateExpressionGet(context, "#{sensorConfig}", SensorConfigurationBean.class);
        ConfigNavigationTreeBean configTreeBean = context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);

        // Back returns before any parsing, so the edits in the form are not saved.
        if (mode.equalsIgnoreCase("back")) {
            configTreeBean.back();
            return;
        }

        // Integer.parseInt throws NumberFormatException for null, blank or non-numeric text. Each
        // such field then counts as 0, and "0" is written back into the pojo so the reloaded form
        // shows the value that was used.
        Integer loggingSecondsInt = null;
        Integer loggingMinutesInt = null;
        Integer loggingHoursInt = null;
        Integer samplingMinutesInt = null;
        Integer samplingSecondsInt = null;

        try {
            loggingHoursInt = Integer.parseInt(pojo.getLoggingHours());
        } catch (NumberFormatException nfe) {
            loggingHoursInt = 0;
            pojo.setLoggingHours("0");
        }

        try {
            loggingMinutesInt = Integer.parseInt(pojo.getLoggingMinutes());
        } catch (NumberFormatException nfe) {
            loggingMinutesInt = 0;
            pojo.setLoggingMinutes("0");
        }

        try {
            loggingSecondsInt = Integer.parseInt(pojo.getLoggingSeconds());
        } catch (NumberFormatException nfe) {
            loggingSecondsInt = 0;
            pojo.setLoggingSeconds("0");
        }

        // The sampling fields are parsed only while sampling is enabled. Otherwise their Integers
        // stay null and the sampling total below comes out as 0.
        if (pojo.isSamplingEnable()) {
            try {
                samplingMinutesInt = Integer.parseInt(pojo.getSamplingMinutes());
            } catch (NumberFormatException nfe) {
                samplingMinutesInt = 0;
                pojo.setSamplingMinutes("0");
            }

            try {
                samplingSecondsInt = Integer.parseInt(pojo.getSamplingSeconds());
            } catch (NumberFormatException nfe) {
                samplingSecondsInt = 0;
                pojo.setSamplingSeconds("0");
            }
        }

        //retrieve the deployment info
        try {
            // The deployment is looked up again by the id of the one displayed. NoResultException
            // produces a "not found" message, and any other exception a generic load error. Both
            // return before validation.
            deployment = df.findById(deviceDetailsBean.getDeployment().getId());
        } catch (NoResultException nre) {
            log.error("The deployment id was not found.", nre);
            addErrorMessage("The device's general configuration was not found.");
            sensorConfigBean.setFacesMessages(facesMessages);
            return;
        } catch (Exception e) {
            log.error("The deployment id was not found.", e);
            addErrorMessage("An error occurred while trying to load the device's general configuration.");
            sensorConfigBean.setFacesMessages(facesMessages);
            return;
        }

        //retrieve the device module
        for (DeviceModules evalDeviceModule : deployment.getDeviceId().getActiveDeviceModulesCollection()) {
            if (evalDeviceModule.getId().intValue() == pojo.getId().intValue()) {
                deviceModule = evalDeviceModule;
                break;
            }
        }

        Long loggingSecondsMillis = 0L;
        Long loggingMinutesMillis = 0L;
        Long loggingHoursMillis = 0L;
        //retrieve the logging interval
        if (loggingSecondsInt != null) {
            loggingSecondsMillis = TimeUnit.SECONDS.toMillis(loggingSecondsInt);
        }

        if (loggingMinutesInt != null) {
            loggingMinutesMillis = TimeUnit.MINUTES.toMillis(loggingMinutesInt);
        }

        if (loggingHoursInt != null) {
            loggingHoursMillis = TimeUnit.HOURS.toMillis(loggingHoursInt);
        }

        Long loggingMillis = loggingSecondsMillis + loggingMinutesMillis + loggingHoursMillis;

        Long samplingSecondsMillis = 0L;
        Long samplingMinutesMillis = 0L;

        if (pojo.isSamplingEnable()) {
            if (samplingSecondsInt != null) {
                samplingSecondsMillis = TimeUnit.SECONDS.toMillis(samplingSecondsInt);
            }

            if (samplingMinutesInt != null) {
                samplingMinutesMillis = TimeUnit.MINUTES.toMillis(samplingMinutesInt);
            }
        }

        // When sampling is disabled, this total is 0. The validator skips the sampling checks in
        // that case, and 0 is the amount stored.
        Long samplingMillis = samplingSecondsMillis + samplingMinutesMillis;

        // The comm plan minimum is held in seconds and converted to milliseconds here. The
        // connection interval is the first entry the utility returns. The night interval is
        // optional: with no entries it stays 0, which makes the validator skip the night check.
        Long commPlanMillis = new Long(deployment.getDeviceId().getCommPlanId().getMinLogInt() * 1000);
        Long connectionMillis = DeploymentIntervalsUtilities.connectionInterval(deployment).get(0).getAmount();
        Long nightConnectionMillis = 0L;
        List<DeploymentIntervals> nightIntervals = DeploymentIntervalsUtilities.nightInterval(deployment);
        if (nightIntervals != null && nightIntervals.size() > 0) {
            nightConnectionMillis = nightIntervals.get(0).getAmount();
        }

        //validate the device module's logging interval and sampling interval.
        try {
            // The pojo's styles are changed in place, so the return value is not needed. The
            // exception message becomes the error shown to the user.
            validateLoggingSampling(loggingMillis, samplingMillis, commPlanMillis, connectionMillis, nightConnectionMillis, pojo);
        } catch (Exception e) {
            addErrorMessage(e.getMessage());
            sensorConfigBean.setFacesMessages(facesMessages);
            return;
        }

        // The collection must exist before a new interval can be added to it below.
        if (deviceModule.getDeviceModuleIntervalsCollection() == null) {
            deviceModule.setDeviceModuleIntervalsCollection(new ArrayList<DeviceModuleIntervals>());
        }

        //update the device object's collection
        loggingInterval = DeviceModuleIntervalsUtilities.loggingInterval(deviceModule);
        if (loggingInterval == null) {
            //no device level logging interval, create a default device level logging interval
            loggingInterval = new DeviceModuleIntervals();
            loggingInterval.setIntervalTypeId(DeploymentIntervalsUtilities.loggingInterval(deployment).getIntervalTypeId());
            loggingInterval.setDeviceModuleId(deviceModule);
            loggingInterval.setAmount(new BigInteger(String.valueOf(loggingMillis)));
            loggingInterval.setIsActive(true);
            loggingInterval.setCreatedAt(new Date());
            loggingInterval.setCreatedBy(deployment.getUserId().getId());
            loggingInterval.setUpdatedAt(new Date());
            loggingInterval.setUpdatedBy(deployment.getUserId().getId());
            deviceModule.getDeviceModuleIntervalsCollection().add(loggingInterval);
        } else {
            if (loggingInterval.getAmount().doubleValue() != loggingMillis) {
                loggingInterval.setAmount(new BigInteger(String.valueOf(loggingMillis)));
                loggingInterval.setUpdatedAt(new Date());
                loggingInterval.setUpdatedBy(deployment.getUserId().getId());
            }
        }

        //update the device level sampling interval
        samplingInterval = DeviceModuleIntervalsUtilities.samplingInterval(deviceModule);
        if (samplingInterval == null) {
            //no module level sampling interval, create a default module level sampling interval
            samplingInterval = new DeviceModuleIntervals();
            samplingInterval.setIntervalTypeId(DeploymentIntervalsUtilities.samplingInterval(deployment).getIntervalTypeId());
            samplingInterval.setDeviceModuleId(deviceModule);
            samplingInterval.setAmount(new BigInteger(String.valueOf(samplingMillis)));
            samplingInterval.setIsActive(true);
            samplingInterval.setCreatedAt(new Date());
            samplingInterval.setCreatedBy(deployment.getUserId().getId());
            samplingInterval.setUpdatedAt(new Date());
            samplingInterval.setUpdatedBy(deployment.getUserId().getId());
            deviceModule.getDeviceModuleIntervalsCollection().add(samplingInterval);
        } else {
            if (samplingInterval.getAmount().doubleValue() != samplingMillis) {
                samplingInterval.setAmount(new BigInteger(String.valueOf(samplingMillis)));
                samplingInterval.setUpdatedAt(new Date());
                samplingInterval.setUpdatedBy(deployment.getUserId().getId());
            }
        }

        //update the device module's stats channels, excitation source, and excitation intervals
        if (pojo.getIsAnalog()) {
            //update the stats channels
            if (pojo.isSamplingEnable()) {
                if (pojo.isStatMin()) {
                    deviceModule.setStatMin(1);
                } else {
                    deviceModule.setStatMin(0);
                }

                if (pojo.isStatMax()) {
                    deviceModule.setStatMax(1);
                } else {
                    deviceModule.setStatMax(0);
                }

                if (pojo.isStatAvg()) {
                    deviceModule.setStatAvg(1);
                } else {
                    deviceModule.setStatAvg(0);
                }

                if (pojo.isStatStdDev()) {
                    deviceModule.setStatStdDev(1);
                } else {
                    deviceModule.setStatStdDev(0);
                }
            } else {
                // With sampling off, all four statistics columns are cleared to 0, regardless of
                // the checkboxes.
                deviceModule.setStatMin(0);
                deviceModule.setStatMax(0);
                deviceModule.setStatAvg(0);
                deviceModule.setStatStdDev(0);
            }

            //update the excitation source, and milliseconds if needed
            if (pojo.isUseExcitation()) {
                // Excitation on is stored as 1. Warmup stores the validated duration, possibly
                // rounded to 0; continuous stores 0; excitation off stores null. data2Form relies
                // on exactly this encoding.
                deviceModule.setUseExcitation(new Short("1"));
                //if using a warmup interval, set the excitation interval millis
                if (pojo.getExcitationType() == 0) {
                    Integer excitationSecondsInt = null;
                    Integer excitationMillisecondsInt = null;

                    try {
                        excitationSecondsInt = Integer.parseInt(pojo.getExcitationSeconds());
                    } catch (NumberFormatException nfe) {
                        excitationSecondsInt = 0;
                        pojo.setExcitationSeconds("0");
                    }

                    try {
                        excitationMillisecondsInt = Integer.parseInt(pojo.getExcitationMilliseconds());
                    } catch (NumberFormatException nfe) {
                        excitationMillisecondsInt = 0;
                        pojo.setExcitationMilliseconds("0");
                    }

                    Long excitationSecondsMillis = 0L;
                    if (excitationSecondsInt != null) {
                        excitationSecondsMillis = TimeUnit.SECONDS.toMillis(excitationSecondsInt);
                    }
                    // The two fields are combined into one value. For example, 2 seconds and 500
                    // milliseconds give 2,000 + 500 = 2,500 ms. The milliseconds Integer always
                    // holds a value by this point.
                    Long excitationMillis = excitationSecondsMillis + excitationMillisecondsInt;

                    //validate the device module's excitation setting
                    try {
                        // By this point the logging and sampling intervals have already been
                        // changed on the in-memory entity. A failure here returns before the save.
                        validateExcitation(excitationMillis, pojo);
                    } catch (Exception e) {
                        addErrorMessage(e.getMessage());
                        sensorConfigBean.setFacesMessages(facesMessages);
                        return;
                    }

                    //for intervals under 2 minutes, an excitation greater than or within 1 second of
                    //the sampling or logging interval is set to continuous.
                    if (pojo.isSamplingEnable()) {
                        //within 1 second of the sampling interval, set to 0 (continuous)
                        if ((samplingMillis < 120000L) && (excitationMillis > (samplingMillis - 1000))) {
                            deviceModule.setExcitationMillis(0);
                            excitationSamplingRounding = true;
                        } else {
                            deviceModule.setExcitationMillis(excitationMillis.intValue());
                        }
                    } else {
                        //within 1 second of the logging interval, set to 0 (continuous)
                        if ((loggingMillis < 120000L) && (excitationMillis > (loggingMillis - 1000))) {
                            deviceModule.setExcitationMillis(0);
                            excitationLoggingRounding = true;
                        } else {
                            deviceModule.setExcitationMillis(excitationMillis.intValue());
                        }
                    }
                    //set the excitation interval millis to 0 since the excitation source is set to continuous
                } else {
                    // Continuous excitation stores 0 ms, which data2Form reads back as type 1.
                    deviceModule.setExcitationMillis(0);
                }
            } else {
                deviceModule.setUseExcitation(new Short("0"));
                deviceModule.setExcitationMillis(null);
            }
        }

        deviceModule.setUpdateDate(new Date());
        // The update date and the notify flag are set on every successful save, even when no value
        // changed.
        deviceModule.setNotifyDeviceOfChange(new Short("1"));

        //save configuration changes
        try {
            // The saved instance returned by the facade replaces the local reference. A failure
            // reports a generic error and returns before any sibling bean is refreshed.
            deviceModule = dmf.save(deviceModule);
        } catch (Exception e) {
            log.error("Database Error: ", e);
            addErrorMessage("An error occurred while trying to save the module configuration.");
            sensorConfigBean.setFacesMessages(facesMessages);
            return;
        }

        //need to update the "Device Details" form
        deviceDetailsBean.data2Form();

        //need to update the "Device Details Header" form
        deviceDetailsHeaderBean.data2Form();

        //need to update the "Real-Time Plots" form
        realTimePlotsBean.data2Form();

        //need to update the "Sensor Configuration" form
        sensorConfigBean.setLatestModuleSelected(pojo.getId());
        // The sensorConfig bean is told which module was saved before it reloads, in the same way
        // this bean sets latestModuleSelected before its own reload.
        sensorConfigBean.data2Form();

        //fetch the form data
        latestModuleCollapsed = false;
        // The selection is set before data2Form so the saved module stays rendered and expanded.
        // data2Form also clears facesMessages, so the success message has to be added after it.
        latestModuleSelected = pojo.getId();
        data2Form();

        // Only one success message is shown. Sampling rounding is checked before logging rounding,
        // although a single save sets at most one of the two flags.
        if (excitationSamplingRounding) {
            addInfoMessage("Module configuration successfully saved. " + DeploymentUtilities.description(deployment) + " will be reconfigured the next time it connects.  Excitation is set to continuous as the entered interval was either greater than or within 1 second of the sampling interval.");
        } else if (excitationLoggingRounding) {
            addInfoMessage("Module configuration successfully saved. " + DeploymentUtilities.description(deployment) + " will be reconfigured the next time it connects.  Excitation is set to continuous as the entered interval was either greater than or within 1 second of the logging interval.");
        } else {
            addInfoMessage("Module configuration successfully saved. " + DeploymentUtilities.description(deployment) + " will be reconfigured the next time it connects.");
        }

        //pass the messages to the Sensor Configuration form
        sensorConfigBean.setFacesMessages(facesMessages);

        //move to the next page
        if (mode.equalsIgnoreCase("next")) {
            // Next navigates only on a successful save, because every failure path has already
            // returned.
            configTreeBean.next();
        }
    }

    /**
     * Updates the simple device module bean when the "Use Excitation" checkbox changes.
     *
     * @param pojo {@link SimpleDeviceModulePojo}
     */
    public void updateExcitation(SimpleDeviceModulePojo pojo) {

        // Repopulates the excitation fields from the stored value of the displayed deployment's
        // module, without a reload, so typed but unsaved durations are replaced. The pojo id must
        // match an active module, because deviceModule is used without a null check. The mapping
        // to warmup or continuous is the same as in data2Form.
        DeviceModules deviceModule = null;

        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);

        //retrieve the device module
        for (DeviceModules evalDeviceModule : deviceDetailsBean.getDeployment().getDeviceId().getActiveDeviceModulesCollection()) {
            if (evalDeviceModule.getId().intValue() == pojo.getId().intValue()) {
                deviceModule = evalDeviceModule;
                break;
            }
        }

        if (pojo.isUseExcitation()) {
            pojo.setExcitationTypeDisabled(false);
            //excitation is set to warmup
            if (deviceModule.getExcitationMillis() != null && deviceModule.getExcitationMillis() > 0) {
                pojo.setExcitationType(0);
                //less than 1 second (1000 ms), show only milliseconds
                if (deviceModule.getExcitationMillis() < 1000) {
                    pojo.setExcitationSeconds("0");
                    pojo.setExcitationMilliseconds(deviceModule.getExcitationMillis().toString());
                } //split the excitation milliseconds into seconds and milliseconds
                else {
                    Integer excitationSeconds = deviceModule.getExcitationMillis() / 1000;
                    pojo.setExcitationSeconds(excitationSeconds.toString());

                    Integer excitationMilliseconds = deviceModule.getExcitationMillis() % 1000;
                    pojo.setExcitationMilliseconds(excitationMilliseconds.toString());
                }

                //set the previous entry cell styles
                pojo.setExcitationSecondsStyle("valid-input");
                pojo.setExcitationSecondsDisabled(false);
                pojo.setExcitationMillisecondsStyle("valid-input");
                pojo.setExcitationMillisecondsDisabled(false);
            } //excitation is set to continuous
            else {
                pojo.setExcitationType(1);
                pojo.setExcitationSeconds("0");
                pojo.setExcitationSecondsStyle("valid-input");
                pojo.setExcitationSecondsDisabled(true);
                pojo.setExcitationMilliseconds("0");
                pojo.setExcitationMillisecondsStyle("valid-input");
                pojo.setExcitationMillisecondsDisabled(true);
            }
        } else {
            pojo.setExcitationTypeDisabled(true);
            //set the previous entry cell styles
            pojo.setExcitationSeconds("0");
            pojo.setExcitationSecondsStyle("valid-input");
            pojo.setExcitationSecondsDisabled(true);
            pojo.setExcitationMilliseconds("0");
            pojo.setExcitationMillisecondsStyle("valid-input");
            pojo.setExcitationMillisecondsDisabled(true);
        }
    }

    /**
     * Updates the simple device module bean when the excitation type radio button changes.
     *
     * @param pojo {@link SimpleDeviceModulePojo}
     */
    public void updateWarmup(SimpleDeviceModulePojo pojo) {

        // Uses the same lookup as updateExcitation. Choosing warmup shows the stored duration: a
        // stored null shows zeros, and a stored 0 shows "0" seconds and "0" ms through the
        // under-1000 branch. Choosing continuous blanks and disables both fields. Only the pojo
        // changes.
        DeviceModules deviceModule = null;

        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);

        //retrieve the device module
        for (DeviceModules evalDeviceModule : deviceDetailsBean.getDeployment().getDeviceId().getActiveDeviceModulesCollection()) {
            if (evalDeviceModule.getId().intValue() == pojo.getId().intValue()) {
                deviceModule = evalDeviceModule;
                break;
            }
        }

        //excitation type is set to warmup
        if (pojo.getExcitationType() == 0) {
            if (deviceModule.getExcitationMillis() != null) {
                //the excitation milliseconds is less than 1 second, set the excitation seconds to zero
                if (deviceModule.getExcitationMillis() < 1000) {
                    pojo.setExcitationSeconds("0");
                    pojo.setExcitationMilliseconds(deviceModule.getExcitationMillis().toString());
                } //the excitation milliseconds is at least 1 second, set the excitation seconds
                else {
                    Integer excitationSeconds = deviceModule.getExcitationMillis() / 1000;
                    pojo.setExcitationSeconds(excitationSeconds.toString());
                    Integer excitationMilliseconds = deviceModule.getExcitationMillis() % 1000;
                    pojo.setExcitationMilliseconds(excitationMilliseconds.toString());
                }
            } //no excitation milliseconds set, set display values to zero
            else {
                pojo.setExcitationSeconds("0");
                pojo.setExcitationMilliseconds("0");
            }

            //set the cell styles
            pojo.setExcitationSecondsStyle("valid-input");
            pojo.setExcitationSecondsDisabled(false);
            pojo.setExcitationMillisecondsStyle("valid-input");
            pojo.setExcitationMillisecondsDisabled(false);
        } //excitation type is set to continuous
        else {
            //disable the warmup input fields on the form
            pojo.setExcitationSeconds("0");
            pojo.setExcitationSecondsStyle("valid-input");
            pojo.setExcitationSecondsDisabled(true);

            pojo.setExcitationMilliseconds("0");
            pojo.setExcitationMillisecondsStyle("valid-input");
            pojo.setExcitationMillisecondsDisabled(true);
        }
    }

    public void infoBack() {

        // Navigates back without saving anything from this page.
        FacesContext context = FacesContext.getCurrentInstance();
        ConfigNavigationTreeBean configTreeBean = context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);

        configTreeBean.back();
    }

    public void infoNext() {

        // Navigates forward without saving anything from this page.
        FacesContext context = FacesContext.getCurrentInstance();
        ConfigNavigationTreeBean configTreeBean = context.getApplication().evaluateExpressionGet(context, "#{configTree}", ConfigNavigationTreeBean.class);

        configTreeBean.next();
    }

    /**
     * Updates the data badges bean based on the values in the pojo.
     */
    public void updateBadges(SimpleDeviceModulePojo pojo) {

        // Re-estimates data usage using the logging interval currently typed for one module and
        // its statistics checkboxes, without saving. It builds the same detached copy as
        // data2Form, applies the edits to the copy of the matching module, and refreshes the
        // badges from that copy.
        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        ConfigBadgesBean configBadgesBean = context.getApplication().evaluateExpressionGet(context, "#{configBadges}", ConfigBadgesBean.class);

        //get the deployment and device records
        Deployments deployment = deviceDetailsBean.getDeployment();
        Devices device = deployment.getDeviceId();

        //re-add the first pending form message, if any
        if (facesMessages.size() > 0) {
            FacesMessage facesMessage = facesMessages.get(0);
            facesMessages = new ArrayList<FacesMessage>();

            if (facesMessage.getSeverity().equals(FacesMessage.SEVERITY_ERROR)) {
                addErrorMessage(facesMessage.getSummary());
            } else if (facesMessage.getSeverity().equals(FacesMessage.SEVERITY_INFO)) {
                addInfoMessage(facesMessage.getSummary());
            }
        }

        // Unlike form2Data, a failed parse leaves the Integer null while showing "0". The null
        // guards below count it as 0, so the total comes out the same.
        Integer loggingSecondsInt = null;
        Integer loggingMinutesInt = null;
        Integer loggingHoursInt = null;

        try {
            loggingSecondsInt = Integer.parseInt(pojo.getLoggingSeconds());
        } catch (NumberFormatException nfe) {
            pojo.setLoggingSeconds("0");
        }

        try {
            loggingMinutesInt = Integer.parseInt(pojo.getLoggingMinutes());
        } catch (NumberFormatException nfe) {
            pojo.setLoggingMinutes("0");
        }

        try {
            loggingHoursInt = Integer.parseInt(pojo.getLoggingHours());
        } catch (NumberFormatException nfe) {
            pojo.setLoggingHours("0");
        }

        //create the deployments objects used to compute estimated usage
        Deployments badgeDeployment = new Deployments();
        Devices badgeDevice = new Devices();
        badgeDevice.setDeviceModulesCollection(new ArrayList<DeviceModules>());
        badgeDevice.setIsActive(true);
        badgeDevice.setCommPlanId(device.getCommPlanId());
        badgeDevice.setBytesTransferred(device.getBytesTransferred());
        badgeDevice.setDeviceSensorsCollection(device.getDeviceSensorsCollection());
        badgeDeployment.setDeviceId(badgeDevice);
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
            badgeDeployment.getDeploymentIntervalsCollection().add(badgeInterval);
        }

        for (DeviceModules deviceModule : device.getActiveDeviceModulesCollection()) {
            DeviceModules badgeDeviceModule = new DeviceModules();
            badgeDeviceModule.setDeviceSensorsCollection(deviceModule.getActiveDeviceSensorsCollection());
            badgeDeviceModule.setDeviceModuleIntervalsCollection(new ArrayList<DeviceModuleIntervals>());
            // The id is copied here because the loop below finds the edited module's copy by id.
            badgeDeviceModule.setId(deviceModule.getId());
            badgeDeviceModule.setIsActive(true);
            badgeDeviceModule.setModuleId(deviceModule.getModuleId());
            badgeDeviceModule.setStatAvg(deviceModule.getStatAvg());
            badgeDeviceModule.setStatMin(deviceModule.getStatMin());
            badgeDeviceModule.setStatMax(deviceModule.getStatMax());
            badgeDeviceModule.setStatStdDev(deviceModule.getStatStdDev());
            badgeDevice.getDeviceModulesCollection().add(badgeDeviceModule);

            for (DeviceModuleIntervals deviceModuleInterval : deviceModule.getActiveDeviceModuleIntervalsCollection()) {
                DeviceModuleIntervals badgeModuleInterval = new DeviceModuleIntervals();
                badgeModuleInterval.setIntervalTypeId(deviceModuleInterval.getIntervalTypeId());
                badgeModuleInterval.setAmount(deviceModuleInterval.getAmount());
                badgeModuleInterval.setIsActive(true);
                badgeDeviceModule.getDeviceModuleIntervalsCollection().add(badgeModuleInterval);
            }
        }

        DeviceModuleIntervals loggingInterval = null;

        // Only the copy whose id matches the pojo takes the edited statistics; other modules keep
        // their stored values. If that copy has no logging interval, an empty one with the
        // deployment's logging type is added. A match is required, because setAmount below is
        // called on loggingInterval.
        for (DeviceModules badgeDeviceModule : badgeDevice.getActiveDeviceModulesCollection()) {
            if (badgeDeviceModule.getId().intValue() == pojo.getId().intValue()) {
                if (pojo.isSamplingEnable()) {
                    if (pojo.isStatAvg()) {
                        badgeDeviceModule.setStatAvg(1);
                    } else {
                        badgeDeviceModule.setStatAvg(0);
                    }
                    if (pojo.isStatMax()) {
                        badgeDeviceModule.setStatMax(1);
                    } else {
                        badgeDeviceModule.setStatMax(0);
                    }
                    if (pojo.isStatMin()) {
                        badgeDeviceModule.setStatMin(1);
                    } else {
                        badgeDeviceModule.setStatMin(0);
                    }
                    if (pojo.isStatStdDev()) {
                        badgeDeviceModule.setStatStdDev(1);
                    } else {
                        badgeDeviceModule.setStatStdDev(0);
                    }
                } else {
                    badgeDeviceModule.setStatAvg(0);
                    badgeDeviceModule.setStatMax(0);
                    badgeDeviceModule.setStatMin(0);
                    badgeDeviceModule.setStatStdDev(0);
                }

                loggingInterval = DeviceModuleIntervalsUtilities.loggingInterval(badgeDeviceModule);
                if (loggingInterval == null) {
                    //no device level logging interval, estimate with the one the form would create
                    loggingInterval = new DeviceModuleIntervals();
                    loggingInterval.setIntervalTypeId(DeploymentIntervalsUtilities.loggingInterval(deployment).getIntervalTypeId());
                    loggingInterval.setIsActive(true);
                    badgeDeviceModule.getDeviceModuleIntervalsCollection().add(loggingInterval);
                }
            }
        }

        Long loggingSecondsMillis = 0L;
        Long loggingMinutesMillis = 0L;
        Long loggingHoursMillis = 0L;

        //retrieve the logging interval
        if (loggingSecondsInt != null) {
            loggingSecondsMillis = TimeUnit.SECONDS.toMillis(loggingSecondsInt);
        }
        if (loggingMinutesInt != null) {
            loggingMinutesMillis = TimeUnit.MINUTES.toMillis(loggingMinutesInt);
        }
        if (loggingHoursInt != null) {
            loggingHoursMillis = TimeUnit.HOURS.toMillis(loggingHoursInt);
        }

        // The typed interval is written only into the copy. For example, 0 h 15 m 0 s gives
        // 900,000 ms for the estimate.
        loggingInterval.setAmount(BigInteger.valueOf(loggingSecondsMillis + loggingMinutesMillis + loggingHoursMillis));

        configBadgesBean.setConnectionsPerDayRendered(false);
        // This applies the same badge rules as data2Form, but the estimated figures now come from
        // the edited copy, while actual usage still comes from the stored device.
        if (device.getCommPlanId().getShowTracking() == 1) {
            configBadgesBean.setActualDataUsageRendered(true);
            configBadgesBean.setActualDataUsage(DeviceUtilities.determineActualUsagePercentage(device));
            configBadgesBean.setActualDataUsageStyle(DeviceUtilities.determineActualUsagePercentage(device).intValue() > 100 ? "actual-data-usage-value-bad" : "actual-data-usage-value-good");
            configBadgesBean.setEstimatedDataUsageRendered(true);
            Map dataUsage = DeviceUtilities.dataUsage(badgeDeployment);
            configBadgesBean.setEstimatedDataUsage(DeviceUtilities.determineEstimatedUsagePercentage((Double) dataUsage.get("estimatedBytesTransferred"), (Double) dataUsage.get("bytesAllowed")));
            if (DeviceUtilities.determineEstimatedUsagePercentage((Double) dataUsage.get("estimatedBytesTransferred"), (Double) dataUsage.get("bytesAllowed")).intValue() > 100) {
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-bad");
                configBadgesBean.setExceedDaysRendered(true);
                configBadgesBean.setExceedDays((String) dataUsage.get("exceedDate"));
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

    /**
     * Only hides the connections-per-day badge; the other badges are left unchanged.
     */
    public void setUpBadges() {
        FacesContext context = FacesContext.getCurrentInstance();
        ConfigBadgesBean configBadgesBean = context.getApplication().evaluateExpressionGet(context, "#{configBadges}", ConfigBadgesBean.class);

        configBadgesBean.setConnectionsPerDayRendered(false);
    }

    /**
     * Returns the live list, not a copy. The message helpers add to it through this getter, and it
     * is the list handed to the sensorConfig bean.
     */
    public List<FacesMessage> getFacesMessages() {
        return facesMessages;
    }

    public void setFacesMessages(List<FacesMessage> facesMessages) {
        this.facesMessages = facesMessages;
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

    public boolean isLatestModuleCollapsed() {
        return latestModuleCollapsed;
    }

    public void setLatestModuleCollapsed(boolean latestModuleCollapsed) {
        this.latestModuleCollapsed = latestModuleCollapsed;
    }

    public boolean getHasPeripheralModules() {
        return this.hasPeripheralModules;
    }

    public void setHasPeripheralModules(boolean hasPeripheralModules) {
        this.hasPeripheralModules = hasPeripheralModules;
    }
}
