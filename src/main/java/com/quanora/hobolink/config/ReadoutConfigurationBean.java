/*
 * Backs a form that edits a logger deployment's connection (readout) schedule: a day interval, an
 * optional night interval with start and end hours, and a save-text flag. data2Form reads the
 * deployment held by the deviceDetails bean and splits its stored millisecond intervals into hour,
 * minute and second strings. It also fills the configBadges bean with connections-per-day and
 * data-usage figures computed on a detached copy of the deployment. updateBadges recomputes those
 * badges from the unsaved form values, laying the schedule out in up to three connection
 * intervals. form2Data parses the same fields, reloads the deployment, runs validateForm (which
 * signals a failure by throwing a RuntimeException carrying the user message, after marking the
 * offending inputs' styles), rewrites the first three connection intervals the same way and saves.
 * Messages are added both to the FacesContext under "ReadoutConfig" and to facesMessages, which
 * updateBadges replays.
 */
package com.quanora.hobolink.config;

import com.quanora.aurora.entity.Configurations;
import com.quanora.aurora.entity.DeploymentIntervals;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModuleIntervals;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.IntervalTypes;
import com.quanora.aurora.entity.manager.DeploymentIntervalsFacade;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.util.configurations.ConfigurationsUtilities;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.aurora.util.deploymentintervals.DeploymentIntervalsUtilities;
import com.quanora.aurora.util.device.DeviceUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleIntervalsUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.hobolink.devices.DeviceDetailsBean;
import com.quanora.hobolink.devices.DeviceInformationBean;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.faces.application.FacesMessage;
import javax.faces.application.ResourceHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.persistence.NoResultException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * ReadoutConfigurationBean - The readout form for the configuration page
 */
@ManagedBean(name = "readoutConfig")
@ViewScoped
public class ReadoutConfigurationBean implements Serializable {

    /**
     * Held as strings so that non-numeric input can be detected by Integer.parseInt and replaced
     * with "0" instead of failing conversion; the minute and second fields follow the same rule.
     */
    private String connectionHours;
    /**
     * CSS class for the hours input, "valid-input" or "invalid-input"; each *Style field below is
     * set in the same way by validateForm and data2Form.
     */
    private String connectionHoursStyle;
    private String connectionMinutes;
    private String connectionMinutesStyle;
    private String connectionSeconds;
    private String connectionSecondsStyle;
    /**
     * When false, every night field is skipped by parsing and validation, and the night part of
     * the schedule is ignored; toggling it never clears the night values.
     */
    private boolean nightEnable;
    private String nightEnableStyle;
    /**
     * Night interval hours, paired with the minute and second fields below; all three are read
     * only while nightEnable is true.
     */
    private String nightHours;
    private String nightHoursStyle;
    private String nightMinutes;
    private String nightMinutesStyle;
    private String nightSeconds;
    private String nightSecondsStyle;
    /**
     * Mirrors the save-text configuration: data2Form sets it when that configuration's value is
     * "1", and form2Data writes "1" or "0" back from it.
     */
    private boolean text;
    private String textStyle;
    /**
     * HTML tooltip string built once in the constructor.
     */
    private String readoutConfigTooltip;
    /**
     * Short display name of the deployment's time zone, computed by data2Form.
     */
    private String timeZoneAbbr;
    /**
     * Night window start as a string from the hour selector; parsed with Long.parseLong and
     * compared with nightEndHour to choose the interval layout.
     */
    private String nightStartHour;
    private String nightStartHourStyle;
    /**
     * One SelectItem per entry of DeploymentIntervalsUtilities.timeChoices, in the map's key
     * iteration order; null until data2Form has loaded a deployment.
     */
    private SelectItem[] hourChoices;
    private String nightEndHour;
    private String nightEndHourStyle;
    /**
     * Set by data2Form from DeviceModuleUtilities.hasPeripheral. It decides whether validateForm
     * uses a module logging interval or the deployment's own, and whether the badge code copies
     * the device or reuses it.
     */
    private boolean hasPeripheralModules;
    /**
     * Messages recorded by addErrorMessage and addInfoMessage so that updateBadges can add the
     * first one to a later request's FacesContext; reset at the start of validation, data2Form and
     * form2Data.
     */
    private List<FacesMessage> facesMessages = new ArrayList<>();
    /**
     * Shared class logger; static, so it is not part of the bean's serialized state.
     */
    private static Logger log = Logger.getLogger(ReadoutConfigurationBean.class);

    /**
     * Default constructor
     */
    public ReadoutConfigurationBean() {

        // Loading comes first so the fields are filled as soon as JSF creates the bean; like the
        // rest of the constructor it needs a current FacesContext, so the bean can only be built
        // during a faces request.
        data2Form();

        FacesContext context = FacesContext.getCurrentInstance();
        // Builds a JSF resource URL for the tooltip image: context path, then
        // ResourceHandler.RESOURCE_IDENTIFIER, then the image name. Then the FacesServlet mapping
        // from Mojarra's Util class so the request reaches the resource handler, then the "images"
        // library parameter.
        String learnImageUrl = new StringBuilder().append(context.getExternalContext().getRequestContextPath())
                .append(ResourceHandler.RESOURCE_IDENTIFIER).append("/pill-learn.png")
                .append(Util.getFacesMapping(context)).append("?ln=images")
                .toString();
        // The surrounding single quotes are part of the stored value, so whatever renders this
        // string receives them verbatim along with the HTML link and image.
        this.setReadoutConfigTooltip(
        		"'Use the Readout Configuration panel to set the  <br/>readout/connection schedule for your logger."
        			+ "<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/Configuring%20Devices/read-out-device.htm\" target=\"_blank\">"
                    + "<img src=\"" + learnImageUrl + "\" border=\"0\"/></a></span>'");
    }

    /**
     * Checks for errors in the form data
     */
    private void validateForm(Long connectionMillis, Long nightMillis, Long nightStartHour, 
            Long nightEndHour, Deployments deployment) {
    	// nightStartHour and nightEndHour are only read inside the nightEnable branch, so they may
    	// be null when night mode is off.
    	FacesContext context = FacesContext.getCurrentInstance();

    	// The servlet request is needed only for role checks: users in the Admin or Production
    	// role may go below the comm plan minimum.
    	HttpServletRequest req = (HttpServletRequest) context.getExternalContext().getRequest();

        // Every group is reset to its valid style first, so a submit that now passes clears the
        // red marks left by an earlier failed one; each failing check below marks only its own
        // group.
        facesMessages = new ArrayList<>();
        this.setConnectionHoursStyle("valid-input");
        this.setConnectionMinutesStyle("valid-input");
        this.setConnectionSecondsStyle("valid-input");
        this.setNightHoursStyle("valid-input");
        this.setNightMinutesStyle("valid-input");
        this.setNightSecondsStyle("valid-input");
        this.setNightStartHourStyle("valid-select");
        this.setNightEndHourStyle("valid-select");

        DeviceModuleIntervals loggingIntervalMax = null;
        // minConnInt is multiplied by 1000 to compare with millisecond values, so a value of 300
        // gives a 300000 ms (5 minute) minimum.
        Long commPlanMillis = Long.valueOf(deployment.getDeviceId().getCommPlanId().getMinConnInt() * 1000);
        Long loggingMillis = 0L;

        // With peripheral modules, the limit comes from the module interval returned by
        // loggingIntervalMax; that object is kept so the error message below can name the module
        // it belongs to.
        if (hasPeripheralModules) {
            loggingIntervalMax = DeviceModuleIntervalsUtilities.loggingIntervalMax(deployment.getDeviceId());
            loggingMillis = loggingIntervalMax.getAmount().longValue();
        } else {
            // Without peripheral modules, the deployment's own logging interval amount is the
            // limit.
            loggingMillis = DeploymentIntervalsUtilities.loggingInterval(deployment).getAmount();

        }

        // The checks form one chain and the first failure throws, so a submit reports at most one
        // problem; a zero connection interval is checked before any other rule.
        if (connectionMillis == 0L) {
            this.setConnectionHoursStyle("invalid-input");
            this.setConnectionMinutesStyle("invalid-input");
            this.setConnectionSecondsStyle("invalid-input");
            log.error("The Connection Interval must be greater than zero.");
            throw new RuntimeException("The Connection Interval must be greater than zero.");
        } else if (connectionMillis < commPlanMillis &&
        		!req.isUserInRole("Admin") && !req.isUserInRole("Production")) {
            // This branch runs only for users outside both roles; for Admin or Production users
            // the chain falls through to the logging-interval rule.
            this.setConnectionHoursStyle("invalid-input");
            this.setConnectionMinutesStyle("invalid-input");
            this.setConnectionSecondsStyle("invalid-input");

            // The message gives the minimum in the largest unit that divides it: whole hours in
            // hours, whole minutes in minutes, anything else in seconds, so 5400000 ms (90
            // minutes) reads "90 minute(s)".
            if (commPlanMillis % 60000 != 0) {
                Long commPlanSeconds = TimeUnit.MILLISECONDS.toSeconds(commPlanMillis);
                log.error("The Connection Interval must be " + commPlanSeconds + " second(s) or longer.");
                throw new RuntimeException("The Connection Interval must be " + commPlanSeconds + " second(s) or longer.");
            } else if (commPlanMillis % 3600000 == 0) {
                // Only minimums already divisible by whole minutes reach this test, e.g. 7200000
                // ms gives "2 hour(s)"; anything divisible by minutes but not hours goes to the
                // minute branch.
                Long commPlanHours = TimeUnit.MILLISECONDS.toHours(commPlanMillis);
                log.error("The Connection Interval must be " + commPlanHours + " hour(s) or longer.");
                throw new RuntimeException("The Connection Interval must be " + commPlanHours + " hour(s) or longer.");
            } else {
                Long commPlanMinutes = TimeUnit.MILLISECONDS.toMinutes(commPlanMillis);
                log.error("The Connection Interval must be " + commPlanMinutes + " minute(s) or longer.");
                throw new RuntimeException("The Connection Interval must be " + commPlanMinutes + " minute(s) or longer.");
            }
        } else if (loggingMillis * 2 > connectionMillis) {
            // The connection interval must be at least twice the logging interval: with a 600000
            // ms (10 minute) logging interval, 1200000 ms passes and 1199000 ms fails here.
            this.setConnectionHoursStyle("invalid-input");
            this.setConnectionMinutesStyle("invalid-input");
            this.setConnectionSecondsStyle("invalid-input");

            // The log always gets the generic wording, while the thrown message below may name the
            // peripheral module.
            log.error("The Connection Interval must be at least twice as long as the Logging Interval.");
            String errorMessage = "";
            if (this.getHasPeripheralModules()) {
                // Only active modules whose module type equals "peripheral", ignoring case, are
                // candidates for naming in the message.
                List<DeviceModules> deviceModules = new ArrayList<>(deployment.getDeviceId().getActiveDeviceModulesCollection());

                List<DeviceModules> peripheralDeviceModules = new ArrayList<>();

                for (DeviceModules deviceModule : deviceModules) {
                    if (deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("peripheral")) {
                        peripheralDeviceModules.add(deviceModule);
                    }
                }

                for (DeviceModules deviceModule : peripheralDeviceModules) {
                    // Ids are compared as int values to find the module that owns the interval
                    // chosen by loggingIntervalMax. If none matches, errorMessage stays empty and
                    // the exception carries an empty message.
                    if (deviceModule.getId().intValue() == loggingIntervalMax.getDeviceModuleId().getId().intValue()) {
                        String moduleLabel = "";

                        // Modules coded "obus", ignoring case, are named by their condition label
                        // alone, without a "Module n:" prefix.
                        if (deviceModule.getModuleId().getModuleCode().equalsIgnoreCase("obus")) {
                            moduleLabel = DeviceModuleUtilities.conditionLabel(deviceModule);
                        } else {
                            // Slot 0 is the base module, so peripheral module numbers are the slot number minus 1.
                            moduleLabel = "Module " + (deviceModule.getSlotNumber() - 1) + ": " +
                                    DeviceModuleUtilities.conditionLabel(deviceModule);
                        }

                        // For a module in slot 3 this reads "...twice as long as the Module 2:
                        // <label> Logging Interval."
                        errorMessage = "The Connection Interval must be at least twice as long as the " +
                                moduleLabel + " Logging Interval.";
                        break;
                    }
                }
            } else {
                errorMessage = "The Connection Interval must be at least twice as long as the Logging Interval.";
            }

            // Thrown with whichever message was built; form2Data catches it and shows the message
            // to the user.
            throw new RuntimeException(errorMessage);
        } else if (nightEnable) {
            // Night checks run only when every connection check above has passed and night mode is
            // on; a zero night interval is rejected first.
            if (nightMillis == 0L) {
                this.setNightHoursStyle("invalid-input");
                this.setNightMinutesStyle("invalid-input");
                this.setNightSecondsStyle("invalid-input");
                log.error("The Night Interval must be greater than zero.");
                throw new RuntimeException("The Night Interval must be greater than zero.");
            } else if (nightStartHour.longValue() == nightEndHour.longValue()) {
                this.setNightStartHourStyle("invalid-select");
                this.setNightEndHourStyle("invalid-select");
                log.error("The Night Mode From hour and To hour cannot be the same.");
                throw new RuntimeException("The Night Mode From hour and To hour cannot be the same.");
            } else if (loggingMillis * 2 > nightMillis) {
                this.setNightHoursStyle("invalid-input");
                this.setNightMinutesStyle("invalid-input");
                this.setNightSecondsStyle("invalid-input");
                log.error("The Night Interval must be at least twice as long as the Logging Interval.");
                throw new RuntimeException("The Night Interval must be at least twice as long as the Logging Interval.");
            } else if (nightMillis < commPlanMillis &&
            		!req.isUserInRole("Admin") && !req.isUserInRole("Production")) {
                // Same role exemption and same unit choice for the message as the connection
                // minimum above, applied to the night interval.
                this.setNightHoursStyle("invalid-input");
                this.setNightMinutesStyle("invalid-input");
                this.setNightSecondsStyle("invalid-input");
                if (commPlanMillis % 60000 != 0) {
                    Long commPlanSeconds = TimeUnit.MILLISECONDS.toSeconds(commPlanMillis);
                    log.error("The Night Interval must be " + commPlanSeconds + " second(s) or longer.");
                    throw new RuntimeException("The Night Interval must be " + commPlanSeconds + " second(s) or longer.");
                } else if (commPlanMillis % 3600000 == 0) {
                    Long commPlanHours = TimeUnit.MILLISECONDS.toHours(commPlanMillis);
                    log.error("The Night Interval must be " + commPlanHours + " hour(s) or longer.");
                    throw new RuntimeException("The Night Interval must be " + commPlanHours + " hour(s) or longer.");
                } else {
                    Long commPlanMinutes = TimeUnit.MILLISECONDS.toMinutes(commPlanMillis);
                    log.error("The Night Interval must be " + commPlanMinutes + " minute(s) or longer.");
                    throw new RuntimeException("The Night Interval must be " + commPlanMinutes + " minute(s) or longer.");
                }
            }
        }
    }

    /**
     * Adds an error message
     * @param message The message to add
     */
    private void addErrorMessage(String message) {
        // Two separate FacesMessage objects are made: one is shown in this request under client id
        // "ReadoutConfig", the other is kept in facesMessages for updateBadges to replay.
        FacesContext.getCurrentInstance().addMessage("ReadoutConfig", new FacesMessage(FacesMessage.SEVERITY_ERROR,
                                                     message, ""));
        // Goes through the getter, so the message lands in whatever list facesMessages holds at
        // this moment.
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
    }

    /**
     * Adds a message
     * @param message The message to add
     */
    private void addInfoMessage(String message) {
        // Same two-way recording as addErrorMessage, at INFO severity; form2Data uses it for the
        // success message.
        FacesContext.getCurrentInstance().addMessage("ReadoutConfig", new FacesMessage(FacesMessage.SEVERITY_INFO,
                                                     message, ""));
        // Recorded in facesMessages the same way as errors, so updateBadges replays it in a later
        // request.
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
    }

    /**
     * Updates the form with current data
     */
    public void data2Form() {

        // Runs from the constructor and can also be called directly; the deviceDetails and
        // configBadges beans are resolved through EL each time rather than injected.
        FacesContext context = FacesContext.getCurrentInstance();

        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(
                  context, "#{deviceDetails}", DeviceDetailsBean.class);

        ConfigBadgesBean configBadgesBean = context.getApplication().evaluateExpressionGet(
        		context, "#{configBadges}", ConfigBadgesBean.class);

        // Night settings and styles are reset before the deployment check, so with no deployment
        // the form shows night mode off. The interval and text fields keep whatever values they
        // held before.
        facesMessages = new ArrayList<>();
        nightEnable = false;
        nightStartHour = null;
        nightEndHour = null;
        this.setConnectionHoursStyle("valid-input");
        this.setConnectionMinutesStyle("valid-input");
        this.setConnectionSecondsStyle("valid-input");
        this.setNightHoursStyle("valid-input");
        this.setNightMinutesStyle("valid-input");
        this.setNightSecondsStyle("valid-input");
        this.setNightStartHourStyle("valid-select");
        this.setNightEndHourStyle("valid-select");

        // With no deployment nothing else is filled and the configBadges bean is left untouched.
        if (deviceDetailsBean.getDeployment() == null) {
            return;
        }

        Deployments deployment = deviceDetailsBean.getDeployment();

        Devices device = deployment.getDeviceId();
        // Recorded on the bean so that validateForm and updateBadges, which run in later requests,
        // know whether to treat the device as having peripheral modules.
        if (! DeviceModuleUtilities.hasPeripheral(device)) {
            this.setHasPeripheralModules(false);
        } else {
            this.setHasPeripheralModules(true);
        }

        // The form shows the first connection interval only. get(0) assumes the deployment has at
        // least one connection interval and throws if the list is empty.
        DeploymentIntervals connectionInterval = DeploymentIntervalsUtilities.connectionInterval(
                deployment).get(0);

        DeploymentIntervals nightInterval = null;

        // Night intervals can be stored as several rows, such as a window split at midnight;
        // combineMultipleIntervals merges them into one interval whose amount and start and end
        // times feed the form.
        if (! DeploymentIntervalsUtilities.nightInterval(
                deployment).isEmpty()) {
            List<DeploymentIntervals> nightIntervals = DeploymentIntervalsUtilities.nightInterval(
                    deployment);
            nightInterval = DeploymentIntervalsUtilities.combineMultipleIntervals(nightIntervals);
        }

        // Split into display parts: 5430000 ms is 5430 s, 90 whole minutes and 1 whole hour,
        // giving hours "1", minutes 90 - 60 = "30", seconds 5430 - 5400 = "30". Any leftover
        // milliseconds are dropped.
        Long connectionMilliseconds = connectionInterval.getAmount();

        connectionHours = String.valueOf(
                Long.valueOf(TimeUnit.MILLISECONDS.toHours(
                connectionMilliseconds)).intValue());

        // Total whole minutes minus the minutes already counted in whole hours.
        connectionMinutes = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(
                connectionMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(
                connectionMilliseconds))).intValue());

        // Total whole seconds minus the seconds already counted in whole minutes.
        connectionSeconds = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(
                connectionMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(
                connectionMilliseconds))).intValue());

        // Zero unless a night interval exists, so with night mode off the night fields read "0",
        // "0", "0".
        Long nightMilliseconds = 0L;

        if (!(nightInterval == null)) {
            nightMilliseconds = nightInterval.getAmount();
            nightEnable = true;
            // The combined interval's start time becomes the selected start hour.
            nightStartHour = String.valueOf(nightInterval.getValidStartTime());
            // An end time equal to END_OF_DAY is shown as "0" in the selector, so a window running
            // to the end of the day displays as ending at 0.
            if (nightInterval.getValidEndTime() == DeploymentIntervalsUtilities.END_OF_DAY) {
                nightEndHour = "0";
            } else {
                nightEndHour = String.valueOf(nightInterval.getValidEndTime());
            }
        }

        // Same hour, minute and second split as the connection interval above.
        nightHours = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toHours(
                nightMilliseconds)).intValue());

        nightMinutes = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(
                nightMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(
                nightMilliseconds))).intValue());

        nightSeconds = String.valueOf(Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(
                nightMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(
                nightMilliseconds))).intValue());

        // The Integer key becomes each item's value and the map's string its label, so the
        // selector submits the key, which later goes through Long.parseLong as nightStartHour or
        // nightEndHour.
        Map<Integer, String> timeChoices = DeploymentIntervalsUtilities.timeChoices(deployment);
        hourChoices = new SelectItem[timeChoices.size()];
        int i = 0;
        for (Integer timeChoiceMillis : timeChoices.keySet()) {
            hourChoices[i] = new SelectItem(timeChoiceMillis, timeChoices.get(timeChoiceMillis));
            i++;
        }

        // TimeZone.getTimeZone falls back to GMT for an unrecognised id. The abbreviation is the
        // daylight or standard short name depending on whether the current instant is in daylight
        // time, e.g. "EDT" rather than "EST" for America/New_York in summer.
        TimeZone timeZone = TimeZone.getTimeZone(deployment.getTimeZone());
        Calendar timeZoneCal = Calendar.getInstance(timeZone);
        String timeZoneAbbr = timeZoneCal.getTimeZone().getDisplayName(
                timeZone.inDaylightTime(timeZoneCal.getTime()), TimeZone.SHORT);

        this.setTimeZoneAbbr(timeZoneAbbr);

        // text is only switched on here; when the value is anything other than "1", the field
        // keeps whatever it already held.
        Configurations saveTextConfiguration = ConfigurationsUtilities.saveTextConfiguration(deployment);

        if (saveTextConfiguration.getValue().equals("1")) {
            text = true;
        }

        // Connections per day are shown even when the data-usage badges below are hidden.
        configBadgesBean.setConnectionsPerDayRendered(true);

        // A new Deployments filled only from active rows is used for the badge figures, so
        // inactive intervals and modules do not count.
        Deployments badgeDeployment = new Deployments();

        // With peripheral modules the device is copied too: comm plan, bytes transferred and
        // sensors are carried over, and each active module is rebuilt with its active sensors,
        // stats and active module intervals. Without peripherals the real device is used as is.
        if (getHasPeripheralModules()) {
            Devices badgeDevice = new Devices();
            badgeDevice.setDeviceModulesCollection(new ArrayList<DeviceModules>());
            badgeDevice.setIsActive(true);
            badgeDevice.setCommPlanId(device.getCommPlanId());
            badgeDevice.setBytesTransferred(device.getBytesTransferred());
            badgeDevice.setDeviceSensorsCollection(device.getDeviceSensorsCollection());

            badgeDeployment.setDeviceId(badgeDevice);
            badgeDeployment.setDeploymentIntervalsCollection(new ArrayList<DeploymentIntervals>());
            badgeDeployment.setIsActive(true);

            // Each active deployment interval is copied and marked active, keeping its type,
            // amount, start and end times and night flag.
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

            // Module copies keep the module, sensor and stat values and only their active
            // intervals, each copied with type and amount and marked active.
            for (DeviceModules deviceModule : device.getActiveDeviceModulesCollection()) {
                DeviceModules badgeDeviceModule = new DeviceModules();
                badgeDeviceModule.setDeviceSensorsCollection(
                        deviceModule.getActiveDeviceSensorsCollection());
                badgeDeviceModule.setDeviceModuleIntervalsCollection(
                        new ArrayList<DeviceModuleIntervals>());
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
        } else {
            // Without peripheral modules the real device is attached, and only the deployment
            // intervals are copied.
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

                badgeDeployment.getDeploymentIntervalsCollection().add(badgeInterval);
            }
        }

        DeploymentIntervals badgeNightInterval = null;
        DeploymentIntervals badgeConnectionInterval = null;

        // Same night merge as for the form fields, but run on the copied deployment.
        if (!DeploymentIntervalsUtilities.nightInterval(badgeDeployment).isEmpty()) {
            List<DeploymentIntervals> nightIntervals = DeploymentIntervalsUtilities.nightInterval(
                    badgeDeployment);
            badgeNightInterval  = DeploymentIntervalsUtilities.combineMultipleIntervals(
                    nightIntervals);
        }
        // Unlike the form fields, which show only the first row, the badge merges every active
        // connection interval.
        List<DeploymentIntervals> connectionIntervals = DeploymentIntervalsUtilities.connectionInterval(
                badgeDeployment);
        badgeConnectionInterval = DeploymentIntervalsUtilities.combineMultipleIntervals(
                connectionIntervals);
        // connectionsPerDay returns a map whose "total" entry is a Double; intValue truncates, so
        // 47.9 connections shows as 47.
        Map connectionsMap = DeploymentIntervalsUtilities.connectionsPerDay(
                badgeConnectionInterval, badgeNightInterval);
        configBadgesBean.setConnectionsPerDay(((Double) connectionsMap.get("total")).intValue());
        configBadgesBean.setConnectionsPerDayRendered(true);

        // A showTracking value of 1 turns on the data-usage badges; any other value hides all of
        // them.
        if (device.getCommPlanId().getShowTracking() == 1) {
            configBadgesBean.setActualDataUsageRendered(true);
            // Unlike updateBadges, this path sets no actualDataUsageStyle, so that badge keeps
            // whatever style it had.
            configBadgesBean.setActualDataUsage(DeviceUtilities.determineActualUsagePercentage(device));
            configBadgesBean.setEstimatedDataUsageRendered(true);
            // The estimate is computed from the copied deployment; the same percentage is computed
            // again for the over-100 test below.
            Map dataUsage = DeviceUtilities.dataUsage(badgeDeployment);
            configBadgesBean.setEstimatedDataUsage(DeviceUtilities.determineEstimatedUsagePercentage(
                    (Double) dataUsage.get("estimatedBytesTransferred"), (Double) dataUsage.get("bytesAllowed")));
            if (DeviceUtilities.determineEstimatedUsagePercentage(
                    (Double) dataUsage.get("estimatedBytesTransferred"),
                    (Double) dataUsage.get("bytesAllowed")).intValue() > 100) {
                // Above 100 percent the estimate is styled as bad and the exceed date from the
                // usage map is shown; exactly 100 counts as good.
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-bad");
                configBadgesBean.setExceedDaysRendered(true);
                configBadgesBean.setExceedDays((String) dataUsage.get("exceedDate"));
            } else {
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-good");
                configBadgesBean.setExceedDaysRendered(false);
            }
            configBadgesBean.setDataUsageDisclaimerRendered(true);
        } else {
            // Without tracking all data-usage badges, the disclaimer and the exceed date are
            // hidden.
            configBadgesBean.setActualDataUsageRendered(false);
            configBadgesBean.setDataUsageDisclaimerRendered(false);
            configBadgesBean.setExceedDaysRendered(false);
            configBadgesBean.setEstimatedDataUsageRendered(false);
        }
    }

    /**
     * Updates the badge information
     */
    public void updateBadges() {
        // Recomputes the badges from the unsaved form values without writing anything back to the
        // stored deployment.
        FacesContext context = FacesContext.getCurrentInstance();

        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(
                context, "#{deviceDetails}", DeviceDetailsBean.class);

        ConfigBadgesBean configBadgesBean = context.getApplication().evaluateExpressionGet(
                context, "#{configBadges}", ConfigBadgesBean.class);

        // Unlike data2Form, there is no null check on the deployment here.
        Deployments deployment = deviceDetailsBean.getDeployment();
        Devices device = deployment.getDeviceId();

        // Only the first recorded message is replayed into this request. The list is cleared
        // first, but addErrorMessage or addInfoMessage appends the message again, so the list ends
        // up holding that single message and the next call shows it again.
        if (facesMessages.size() > 0) {
            final FacesMessage facesMessage = facesMessages.get(0);

            facesMessages = new ArrayList<>();

            if (facesMessage.getSeverity().equals(FacesMessage.SEVERITY_ERROR)) {
                addErrorMessage(facesMessage.getSummary());
            } else if (facesMessage.getSeverity().equals(FacesMessage.SEVERITY_INFO)) {
                addInfoMessage(facesMessage.getSummary());
            }
        }

        // null means "not parsed"; a field that fails to parse is reset to "0" but its Integer
        // stays null, and it counts as 0 ms below.
        Integer connectionSecondsInt = null;
        Integer connectionMinutesInt = null;
        Integer connectionHoursInt   = null;
        Long nightStartHourLong          = null;
        Long nightEndHourLong            = null;
        Integer nightSecondsInt      = null;
        Integer nightMinutesInt      = null;
        Integer nightHoursInt        = null;

        try {
        	// Integer.parseInt also throws NumberFormatException for null, so an empty field is
        	// reset to "0" as well.
        	connectionHoursInt = Integer.parseInt(connectionHours);
        } catch (NumberFormatException nfe) {
        	connectionHours = "0";
        }

        try {
        	connectionMinutesInt = Integer.parseInt(connectionMinutes);
        } catch (NumberFormatException nfe) {
        	connectionMinutes = "0";
        }

        try {
        	connectionSecondsInt = Integer.parseInt(connectionSeconds);
        } catch (NumberFormatException nfe) {
        	connectionSeconds = "0";
        }

        // Night fields are parsed only when night mode is on; otherwise their Integers stay null
        // and nightAmount is 0.
        if (nightEnable) {
            try {
            	nightHoursInt = Integer.parseInt(nightHours);
            } catch (NumberFormatException nfe) {
            	nightHours = "0";
            }

            try {
            	nightMinutesInt = Integer.parseInt(nightMinutes);
            } catch (NumberFormatException nfe) {
            	nightMinutes = "0";
            }

            try {
            	nightSecondsInt = Integer.parseInt(nightSeconds);
            } catch (NumberFormatException nfe) {
            	nightSeconds = "0";
            }

        	// If either hour cannot be parsed, including a null value from an unselected selector,
        	// the method returns and the badges keep their previous values.
        	try {
                nightStartHourLong = Long.parseLong(nightStartHour);
                nightEndHourLong = Long.parseLong(nightEndHour);
        	} catch (NumberFormatException nfe) {
        		return;
        	}
        }

        // Taken from the first connection interval met; the new intervals built below reuse it. It
        // stays null if the deployment has no connection interval.
        IntervalTypes connectionIntervalType = null;

        Deployments badgeDeployment = new Deployments();

        // Same copying as data2Form, except that stored connection intervals are left out: the
        // form values replace them below.
        if (getHasPeripheralModules()) {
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
                // Interval types are matched by name, ignoring case; everything that is not
                // "connection" is copied unchanged.
                if (interval.getIntervalTypeId().getIntervalType().equalsIgnoreCase("connection")) {
                    if (connectionIntervalType == null) {
                        connectionIntervalType = interval.getIntervalTypeId();
                    }
                } else {
                    DeploymentIntervals badgeInterval = new DeploymentIntervals();
                    badgeInterval.setIntervalTypeId(interval.getIntervalTypeId());
                    badgeInterval.setAmount(interval.getAmount());
                    badgeInterval.setValidStartTime(interval.getValidStartTime());
                    badgeInterval.setValidEndTime(interval.getValidEndTime());
                    badgeInterval.setNightMode(interval.getNightMode());
                    badgeInterval.setIsActive(true);
                    badgeDeployment.getDeploymentIntervalsCollection().add(badgeInterval);
                }
            }

            for (DeviceModules deviceModule : device.getActiveDeviceModulesCollection()) {
                DeviceModules badgeDeviceModule = new DeviceModules();
                badgeDeviceModule.setDeviceSensorsCollection(
                        deviceModule.getActiveDeviceSensorsCollection());
                badgeDeviceModule.setDeviceModuleIntervalsCollection(
                        new ArrayList<DeviceModuleIntervals>());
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
        } else {
            badgeDeployment.setDeviceId(device);
            badgeDeployment.setDeploymentIntervalsCollection(new ArrayList<DeploymentIntervals>());
            badgeDeployment.setIsActive(true);

            for (DeploymentIntervals interval : deployment.getActiveDeploymentIntervalsCollection()) {
                if (interval.getIntervalTypeId().getIntervalType().equalsIgnoreCase("connection")) {
                    if (connectionIntervalType == null) {
                        connectionIntervalType = interval.getIntervalTypeId();
                    }
                } else {
                    DeploymentIntervals badgeInterval = new DeploymentIntervals();
                    badgeInterval.setIntervalTypeId(interval.getIntervalTypeId());
                    badgeInterval.setAmount(interval.getAmount());
                    badgeInterval.setValidStartTime(interval.getValidStartTime());
                    badgeInterval.setValidEndTime(interval.getValidEndTime());
                    badgeInterval.setNightMode(interval.getNightMode());
                    badgeInterval.setIsActive(true);

                    badgeDeployment.getDeploymentIntervalsCollection().add(badgeInterval);
                }
            }
        }

        // Example: hours "1", minutes "30", seconds "0" give 3600000 + 1800000 + 0 = 5400000 ms.
        Long connectionSecondsMillis = 0L;
        Long connectionMinutesMillis = 0L;
        Long connectionHoursMillis   = 0L;

        if (connectionSecondsInt != null) {
            connectionSecondsMillis = TimeUnit.SECONDS.toMillis(connectionSecondsInt);
        }
        if (connectionMinutesInt != null) {
            connectionMinutesMillis = TimeUnit.MINUTES.toMillis(connectionMinutesInt);
        }
        if (connectionHoursInt != null) {
            connectionHoursMillis   = TimeUnit.HOURS.toMillis(connectionHoursInt);
        }

        // Day interval length from the three connection fields.
        Long dayAmount = connectionSecondsMillis + connectionMinutesMillis + connectionHoursMillis;

        Long nightSecondsMillis = 0L;
        Long nightMinutesMillis = 0L;
        Long nightHoursMillis   = 0L;

        if (nightSecondsInt != null) {
            nightSecondsMillis = TimeUnit.SECONDS.toMillis(nightSecondsInt);
        }

        if (nightMinutesInt != null) {
            nightMinutesMillis = TimeUnit.MINUTES.toMillis(nightMinutesInt);
        }

        if (nightHoursInt != null) {
            nightHoursMillis   = TimeUnit.HOURS.toMillis(nightHoursInt);
        }

        // Night interval length; 0 when night mode is off or every night field is blank or zero.
        Long nightAmount = nightSecondsMillis + nightMinutesMillis + nightHoursMillis;

        List<DeploymentIntervals> connectionIntervals = new ArrayList<>();

        // Three inactive connection intervals; those needed are filled in below
        for (int i = 0; i < 3; i++) {
            // Unused slots stay inactive with a 1000 ms amount; slot order matters, because the
            // branches below fill slots by index.
            DeploymentIntervals connectionInterval = new DeploymentIntervals();
            connectionInterval.setIsActive(false);
            connectionInterval.setIntervalTypeId(connectionIntervalType);
            connectionInterval.setAmount(1000L);
            connectionIntervals.add(connectionInterval);
        }

        // Three layouts, keyed on the start hour S and end hour E. With S > E the night wraps
        // midnight: for S = 22, E = 6, slot 0 is day from 6 to 22, slot 1 night from 0 to 6 and
        // slot 2 night from 22 to END_OF_DAY.
        if (nightEnable) {
            if (nightStartHourLong > nightEndHourLong) {
                // Night hours cross midnight, setup three intervals
                connectionIntervals.get(0).setNightMode(false);
                connectionIntervals.get(0).setIsActive(true);
                connectionIntervals.get(0).setAmount(dayAmount);
                connectionIntervals.get(0).setValidStartTime(nightEndHourLong);
                connectionIntervals.get(0).setValidEndTime(nightStartHourLong);

                connectionIntervals.get(1).setNightMode(true);
                connectionIntervals.get(1).setIsActive(true);
                connectionIntervals.get(1).setAmount(nightAmount);
                connectionIntervals.get(1).setValidStartTime(0L);
                connectionIntervals.get(1).setValidEndTime(nightEndHourLong);

                connectionIntervals.get(2).setNightMode(true);
                connectionIntervals.get(2).setIsActive(true);
                connectionIntervals.get(2).setAmount(nightAmount);
                connectionIntervals.get(2).setValidStartTime(nightStartHourLong);
                connectionIntervals.get(2).setValidEndTime(DeploymentIntervalsUtilities.END_OF_DAY);
            } else if (nightStartHourLong > 0L) {
                // setup three intervals
                connectionIntervals.get(0).setNightMode(false);
                // S > 0 and S not above E: the night sits inside the day. For S = 1, E = 5, slot 0
                // is day from 5 to END_OF_DAY, slot 1 day from 0 to 1 and slot 2 night from 1 to
                // 5.
                connectionIntervals.get(0).setIsActive(true);
                connectionIntervals.get(0).setAmount(dayAmount);
                connectionIntervals.get(0).setValidStartTime(nightEndHourLong);
                connectionIntervals.get(0).setValidEndTime(DeploymentIntervalsUtilities.END_OF_DAY);

                connectionIntervals.get(1).setNightMode(false);
                connectionIntervals.get(1).setIsActive(true);
                connectionIntervals.get(1).setAmount(dayAmount);
                connectionIntervals.get(1).setValidStartTime(0L);
                connectionIntervals.get(1).setValidEndTime(nightStartHourLong);

                connectionIntervals.get(2).setNightMode(true);
                connectionIntervals.get(2).setIsActive(true);
                connectionIntervals.get(2).setAmount(nightAmount);
                connectionIntervals.get(2).setValidStartTime(nightStartHourLong);
                connectionIntervals.get(2).setValidEndTime(nightEndHourLong);
            } else {
                // Night hours begin at midnight, setup two intervals
                connectionIntervals.get(0).setNightMode(false);
                // S = 0, so the night starts the day and two slots suffice: for E = 6, slot 0 is
                // day from 6 to END_OF_DAY and slot 1 night from 0 to 6, while slot 2 stays
                // inactive.
                connectionIntervals.get(0).setIsActive(true);
                connectionIntervals.get(0).setAmount(dayAmount);
                connectionIntervals.get(0).setValidStartTime(nightEndHourLong);
                connectionIntervals.get(0).setValidEndTime(DeploymentIntervalsUtilities.END_OF_DAY);

                connectionIntervals.get(1).setNightMode(true);
                connectionIntervals.get(1).setIsActive(true);
                connectionIntervals.get(1).setAmount(nightAmount);
                connectionIntervals.get(1).setValidStartTime(nightStartHourLong);
                connectionIntervals.get(1).setValidEndTime(nightEndHourLong);
            }
        } else {
            // Night mode off: one day interval covers the whole day and the other two slots stay
            // inactive.
            connectionIntervals.get(0).setNightMode(false);
            connectionIntervals.get(0).setIsActive(true);
            connectionIntervals.get(0).setAmount(dayAmount);
            connectionIntervals.get(0).setValidStartTime(0L);
            connectionIntervals.get(0).setValidEndTime(DeploymentIntervalsUtilities.END_OF_DAY);
        }

        // The new slots join the copied non-connection intervals, and the copy is then split back
        // into connection and night lists and merged the same way data2Form does.
        badgeDeployment.getDeploymentIntervalsCollection().addAll(connectionIntervals);
        List<DeploymentIntervals> dayIntervals = DeploymentIntervalsUtilities.connectionInterval(badgeDeployment);
        DeploymentIntervals badgeNightInterval = null;
        DeploymentIntervals badgeDayInterval = null;
        if (!DeploymentIntervalsUtilities.nightInterval(badgeDeployment).isEmpty()) {
            List<DeploymentIntervals> nightIntervals = DeploymentIntervalsUtilities.nightInterval(
                    badgeDeployment);
            badgeNightInterval = DeploymentIntervalsUtilities.combineMultipleIntervals(
                    nightIntervals);
        }
        badgeDayInterval = DeploymentIntervalsUtilities.combineMultipleIntervals(dayIntervals);

        // A zero day amount, which happens when all three connection fields are zero or blank,
        // skips the recalculation, leaving the badges as they were.
        if (badgeDayInterval.getAmount() == 0L) {
                return;
        }

        Map connectionsMap = DeploymentIntervalsUtilities.connectionsPerDay(
                badgeDayInterval, badgeNightInterval);
        // Truncated to an int in the same way as in data2Form.
        configBadgesBean.setConnectionsPerDay(((Double) connectionsMap.get("total")).intValue());
        configBadgesBean.setConnectionsPerDayRendered(true);

        if (device.getCommPlanId().getShowTracking() == 1) {
            configBadgesBean.setActualDataUsageRendered(true);
            configBadgesBean.setActualDataUsage(DeviceUtilities.determineActualUsagePercentage(device));
            // Over 100 percent actual usage is styled as bad; the percentage is computed a second
            // time for this test.
            configBadgesBean.setActualDataUsageStyle((DeviceUtilities.determineActualUsagePercentage(device).intValue() > 100)
                     ? "actual-data-usage-value-bad" : "actual-data-usage-value-good");
            configBadgesBean.setEstimatedDataUsageRendered(true);
            // The estimate uses the copy that holds the unsaved schedule, so the badge shows the
            // effect of the edit before it is saved.
            Map dataUsage = DeviceUtilities.dataUsage(badgeDeployment);
            configBadgesBean.setEstimatedDataUsage(DeviceUtilities.determineEstimatedUsagePercentage(
                    (Double) dataUsage.get("estimatedBytesTransferred"), (Double) dataUsage.get("bytesAllowed")));
            if (DeviceUtilities.determineEstimatedUsagePercentage(
                    (Double) dataUsage.get("estimatedBytesTransferred"),
                    (Double) dataUsage.get("bytesAllowed")).intValue() > 100) {
                // Same over-100 rule as in data2Form: bad style plus the exceed date from the
                // usage map.
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-bad");
                configBadgesBean.setExceedDaysRendered(true);
                configBadgesBean.setExceedDays((String) dataUsage.get("exceedDate"));
            } else {
                configBadgesBean.setEstimatedDataUsageStyle("estimated-data-usage-value-good");
                configBadgesBean.setExceedDaysRendered(false);
            }
            configBadgesBean.setDataUsageDisclaimerRendered(true);
        } else {
            // Without tracking all data-usage badges and the disclaimer are hidden.
            configBadgesBean.setActualDataUsageRendered(false);
            configBadgesBean.setEstimatedDataUsageRendered(false);
            configBadgesBean.setExceedDaysRendered(false);
            configBadgesBean.setDataUsageDisclaimerRendered(false);
        }
    }

    /**
     * Sets up the initial badges
     */
    public void setUpBadges() {
        // Only turns on the connections-per-day badge; its value comes from data2Form or
        // updateBadges.
        FacesContext context = FacesContext.getCurrentInstance();

        ConfigBadgesBean configBadgesBean = context.getApplication().evaluateExpressionGet(
                context, "#{configBadges}", ConfigBadgesBean.class);

        configBadgesBean.setConnectionsPerDayRendered(true);
    }

    /**
     * Checks to see if form value is numeric
     * @param event ajax Event
     */
    public void checkForNumber(AjaxBehaviorEvent event) {
    	// Fields are checked in order and the method returns after the first non-numeric one, so
    	// hours "x" and minutes "y" reset only the hours in this call. A null field also throws
    	// here and becomes "0".
    	try {
    		Integer.parseInt(connectionHours);
    	} catch (NumberFormatException nfe) {
    		connectionHours = "0";
    		return;
    	}

    	try {
    		Integer.parseInt(connectionMinutes);
    	} catch (NumberFormatException nfe) {
    		connectionMinutes = "0";
    		return;
    	}

    	try {
    		Integer.parseInt(connectionSeconds);
    	} catch (NumberFormatException nfe) {
    		connectionSeconds = "0";
    		return;
    	}

        // Night fields are checked only when night mode is on; the start and end hours are never
        // checked here.
        if (nightEnable) {
        	try {
        		Integer.parseInt(nightHours);
        	} catch (NumberFormatException nfe) {
        		nightHours = "0";
        		return;
        	}

        	try {
        		Integer.parseInt(nightMinutes);
        	} catch (NumberFormatException nfe) {
        		nightMinutes = "0";
        		return;
        	}

        	try {
        		Integer.parseInt(nightSeconds);
        	} catch (NumberFormatException nfe) {
        		nightSeconds = "0";
        		return;
        	}
        }
    }

    /**
     * Updates the data with current form information
     * @param mode (save, next, back)
     */
    public void form2Data(String mode) {
        // Facades are created per call. mode "back" navigates without saving, "next" navigates
        // after a successful save, and any other value saves and stays; each comparison ignores
        // case.
        DeploymentsFacade df = new DeploymentsFacade();
        DeploymentIntervalsFacade dif = new DeploymentIntervalsFacade();
        Deployments deployment = null;
        Devices device = null;

    	// Cleared so that updateBadges replays only messages from this submit.
    	facesMessages = new ArrayList<>();

        FacesContext context = FacesContext.getCurrentInstance();

        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(
                context, "#{deviceDetails}", DeviceDetailsBean.class);

        DeviceInformationBean deviceInfoBean = context.getApplication().evaluateExpressionGet(
                context, "#{deviceInformation}", DeviceInformationBean.class);

        ConfigNavigationTreeBean configTreeBean = context.getApplication().evaluateExpressionGet(
                context, "#{configTree}", ConfigNavigationTreeBean.class);

        // Back skips parsing, validation and saving, so unsaved edits remain only in the bean's
        // fields.
        if (mode.equalsIgnoreCase("back")) {
            configTreeBean.back();
            return;
        }

        Integer connectionSecondsInt = null;
        Integer connectionMinutesInt = null;
        Integer connectionHoursInt   = null;
        Integer nightHoursInt        = null;
        Integer nightMinutesInt      = null;
        Integer nightSecondsInt      = null;
        Long nightStartHourLong          = null;
        Long nightEndHourLong            = null;

        // On failure both the Integer and the field become 0. After these three blocks each
        // connection string parses, which the new Integer calls below rely on.
        try {
            connectionHoursInt = Integer.parseInt(connectionHours);
        } catch (NumberFormatException nfe) {
        	connectionHoursInt = 0;
        	connectionHours = "0";
        }

        try {
            connectionMinutesInt = Integer.parseInt(connectionMinutes);
        } catch (NumberFormatException nfe) {
        	connectionMinutesInt = 0;
        	connectionMinutes = "0";
        }

        try {
            connectionSecondsInt = Integer.parseInt(connectionSeconds);
        } catch (NumberFormatException nfe) {
        	connectionSecondsInt = 0;
        	connectionSeconds = "0";
        }

        // A parse failure here is ignored and leaves the hour values null. With night mode on, the
        // other three night fields are still parsed and reset to "0" if invalid.
        if (nightEnable) {
            try {
                nightStartHourLong = Long.parseLong(nightStartHour);
                nightEndHourLong = Long.parseLong(nightEndHour);
            } catch (NumberFormatException e) {
            }
            
            try {
                nightHoursInt = Integer.parseInt(nightHours);
            } catch (NumberFormatException nfe) {
            	nightHoursInt = 0;
            	nightHours = "0";
            }

            try {
                nightMinutesInt = Integer.parseInt(nightMinutes);
            } catch (NumberFormatException nfe) {
            	nightMinutesInt = 0;
            	nightMinutes = "0";
            }

            try {
            	nightSecondsInt = Integer.parseInt(nightSeconds);
            } catch (NumberFormatException nfe) {
            	nightSecondsInt = 0;
            	nightSeconds = "0";
            }
        }

        // The deployment is reloaded by id rather than taken from deviceDetails, so the edits are
        // applied to a freshly fetched entity. A missing row and any other error get different
        // user messages.
        try {
            deployment = df.findById(deviceDetailsBean.getDeployment().getId());
            device     = deployment.getDeviceId();
        } catch (NoResultException nre) {
            log.error("The deployment id was not found.", nre);
            addErrorMessage("The device's readout configuration was not found.");
            return;
        } catch (Exception e) {
            log.error("The deployment id was not found.", e);
            addErrorMessage("An error occurred while trying to load the device's readout configuration.");
            return;
        }

        Long connectionSecondsMillis = 0L;
        Long connectionMinutesMillis = 0L;
        Long connectionHoursMillis   = 0L;

        // Milliseconds are built from the strings, which the blocks above have made numeric: "0",
        // "45", "2" for seconds, minutes and hours gives 0 + 2700000 + 7200000 = 9900000 ms.
        if (connectionSeconds != null) {
            connectionSecondsMillis = TimeUnit.SECONDS.toMillis(new Integer(connectionSeconds));
        }

        if (connectionMinutes != null) {
            connectionMinutesMillis = TimeUnit.MINUTES.toMillis(new Integer(connectionMinutes));
        }

        if (connectionHours != null) {
            connectionHoursMillis   = TimeUnit.HOURS.toMillis(new Integer(connectionHours));
        }

        Long connectionMillis = connectionSecondsMillis + connectionMinutesMillis + connectionHoursMillis;

        Long nightHoursMillis   = 0L;
        Long nightSecondsMillis = 0L;
        Long nightMinutesMillis = 0L;

        // Night parts are added only when night mode is on; otherwise nightMillis stays 0 and
        // validateForm skips the night rules.
        if (nightEnable) {
            if (nightHours != null) {
                nightHoursMillis   = TimeUnit.HOURS.toMillis(new Integer(nightHours));
            }
            if (nightSeconds != null) {
                nightSecondsMillis = TimeUnit.SECONDS.toMillis(new Integer(nightSeconds));
            }
            if (nightMinutes != null) {
                nightMinutesMillis = TimeUnit.MINUTES.toMillis(new Integer(nightMinutes));
            }
        }

        Long nightMillis = nightSecondsMillis + nightMinutesMillis + nightHoursMillis;

        // Any exception from validation becomes one error message; the field styles it set stay in
        // place for the re-rendered form.
        try {
            validateForm(connectionMillis, nightMillis, nightStartHourLong, nightEndHourLong, deployment);
        } catch (Exception e) {
            addErrorMessage(e.getMessage());
            return;
        }

        IntervalTypes connectionIntervalType = null;
        List<DeploymentIntervals> connectionIntervals = new ArrayList<>();

        // All connection intervals are collected, active or not, so earlier inactive slots are
        // reused instead of new rows being created every save.
        for (DeploymentIntervals interval : deployment.getDeploymentIntervalsCollection()) {
            if (interval.getIntervalTypeId().getIntervalType().equalsIgnoreCase("connection")) {
                if (connectionIntervalType == null) {
                    connectionIntervalType = interval.getIntervalTypeId();
                }

                connectionIntervals.add(interval);
            }
        }

        // Pads the deployment to three connection intervals by saving new inactive rows with a
        // 1000 ms amount, validDays 127 and no alarm intervals. If a save fails, the method
        // returns and any rows saved before it remain.
        for (int i = connectionIntervals.size(); i < 3; i++) {
            DeploymentIntervals connectionInterval = new DeploymentIntervals();
            connectionInterval.setDeploymentId(deployment);
            connectionInterval.setIntervalTypeId(connectionIntervalType);
            connectionInterval.setAmount(1000L);
            connectionInterval.setValidDays(127);
            connectionInterval.setAlarmIntervals(0);
            connectionInterval.setIsActive(false);
            // Audit fields on new rows use the deployment owner's user id rather than the
            // signed-in user's.
            connectionInterval.setCreatedBy(deployment.getUserId().getId());
            connectionInterval.setCreatedAt(new Date());
            connectionInterval.setUpdatedBy(deployment.getUserId().getId());
            connectionInterval.setUpdatedAt(new Date());

            try {
                connectionInterval = dif.save(connectionInterval);
                // The saved instance returned by the facade is added, so the rebuilt list below
                // includes it.
                deployment.getDeploymentIntervalsCollection().add(connectionInterval);
            } catch (Exception e) {
                log.error("Database Error: ", e);
                addErrorMessage("An error occurred while trying to save the device's readout configuration.");
                return;
            }
        }

        // Rebuilt after padding, so it holds at least three rows. Slots 0 to 2 are the first three
        // in collection order, and any further connection rows are left untouched.
        connectionIntervals = new ArrayList<>();

        for (DeploymentIntervals interval : deployment.getDeploymentIntervalsCollection()) {
            if (interval.getIntervalTypeId().getIntervalType().equalsIgnoreCase("connection")) {
                connectionIntervals.add(interval);
            }
        }

        // Same three layouts as updateBadges, written onto the stored rows with updated audit
        // fields.
        if (nightEnable) {
            if (nightStartHourLong > nightEndHourLong) {
                connectionIntervals.get(0).setNightMode(false);
                connectionIntervals.get(0).setIsActive(true);
                connectionIntervals.get(0).setAmount(connectionMillis);
                connectionIntervals.get(0).setValidStartTime(nightEndHourLong);
                connectionIntervals.get(0).setValidEndTime(nightStartHourLong);
                connectionIntervals.get(0).setUpdatedAt(new Date());
                connectionIntervals.get(0).setUpdatedBy(deployment.getUserId().getId());

                connectionIntervals.get(1).setNightMode(true);
                // In the wrap-midnight layout an end hour of 0 would make slot 1 run from 0 to 0,
                // so it is deactivated. For S = 22, E = 0, only day 0 to 22 and night 22 to
                // END_OF_DAY remain active.
                if (nightEndHourLong == 0L) {
                    connectionIntervals.get(1).setIsActive(false);
                } else {
                    connectionIntervals.get(1).setIsActive(true);
                }
                connectionIntervals.get(1).setAmount(nightMillis);
                connectionIntervals.get(1).setValidStartTime(0L);
                connectionIntervals.get(1).setValidEndTime(nightEndHourLong);
                connectionIntervals.get(1).setUpdatedAt(new Date());
                connectionIntervals.get(1).setUpdatedBy(deployment.getUserId().getId());

                connectionIntervals.get(2).setNightMode(true);
                connectionIntervals.get(2).setIsActive(true);
                connectionIntervals.get(2).setAmount(nightMillis);
                connectionIntervals.get(2).setValidStartTime(nightStartHourLong);
                connectionIntervals.get(2).setValidEndTime(DeploymentIntervalsUtilities.END_OF_DAY);
                connectionIntervals.get(2).setUpdatedAt(new Date());
                connectionIntervals.get(2).setUpdatedBy(deployment.getUserId().getId());
            } else if (nightStartHourLong > 0L) {
                // Reached when S > 0 and S < E, since validateForm rejects equal values: day after
                // E, day before S and night between them.
                connectionIntervals.get(0).setNightMode(false);
                connectionIntervals.get(0).setIsActive(true);
                connectionIntervals.get(0).setAmount(connectionMillis);
                connectionIntervals.get(0).setValidStartTime(nightEndHourLong);
                connectionIntervals.get(0).setValidEndTime(DeploymentIntervalsUtilities.END_OF_DAY);
                connectionIntervals.get(0).setUpdatedAt(new Date());
                connectionIntervals.get(0).setUpdatedBy(deployment.getUserId().getId());

                connectionIntervals.get(1).setNightMode(false);
                connectionIntervals.get(1).setIsActive(true);
                connectionIntervals.get(1).setAmount(connectionMillis);
                connectionIntervals.get(1).setValidStartTime(0L);
                connectionIntervals.get(1).setValidEndTime(nightStartHourLong);
                connectionIntervals.get(1).setUpdatedAt(new Date());
                connectionIntervals.get(1).setUpdatedBy(deployment.getUserId().getId());

                connectionIntervals.get(2).setNightMode(true);
                connectionIntervals.get(2).setIsActive(true);
                connectionIntervals.get(2).setAmount(nightMillis);
                connectionIntervals.get(2).setValidStartTime(nightStartHourLong);
                connectionIntervals.get(2).setValidEndTime(nightEndHourLong);
                connectionIntervals.get(2).setUpdatedAt(new Date());
                connectionIntervals.get(2).setUpdatedBy(deployment.getUserId().getId());
            } else {
                // S = 0: day from E to END_OF_DAY and night from 0 to E.
                connectionIntervals.get(0).setNightMode(false);
                connectionIntervals.get(0).setIsActive(true);
                connectionIntervals.get(0).setAmount(connectionMillis);
                connectionIntervals.get(0).setValidStartTime(nightEndHourLong);
                connectionIntervals.get(0).setValidEndTime(DeploymentIntervalsUtilities.END_OF_DAY);
                connectionIntervals.get(0).setUpdatedAt(new Date());
                connectionIntervals.get(0).setUpdatedBy(deployment.getUserId().getId());

                connectionIntervals.get(1).setNightMode(true);
                connectionIntervals.get(1).setIsActive(true);
                connectionIntervals.get(1).setAmount(nightMillis);
                connectionIntervals.get(1).setValidStartTime(nightStartHourLong);
                connectionIntervals.get(1).setValidEndTime(nightEndHourLong);
                connectionIntervals.get(1).setUpdatedAt(new Date());
                connectionIntervals.get(1).setUpdatedBy(deployment.getUserId().getId());

                // The third slot is deactivated, with its old amount and times kept.
                connectionIntervals.get(2).setIsActive(false);
                connectionIntervals.get(2).setUpdatedAt(new Date());
                connectionIntervals.get(2).setUpdatedBy(deployment.getUserId().getId());
            }
        } else {
            // Night off: slot 0 covers the whole day and slots 1 and 2 are deactivated, keeping
            // their old amounts and times.
            connectionIntervals.get(0).setNightMode(false);
            connectionIntervals.get(0).setIsActive(true);
            connectionIntervals.get(0).setAmount(connectionMillis);
            connectionIntervals.get(0).setValidStartTime(0L);
            connectionIntervals.get(0).setValidEndTime(DeploymentIntervalsUtilities.END_OF_DAY);
            connectionIntervals.get(0).setUpdatedAt(new Date());
            connectionIntervals.get(0).setUpdatedBy(deployment.getUserId().getId());

            connectionIntervals.get(1).setIsActive(false);
            connectionIntervals.get(1).setUpdatedAt(new Date());
            connectionIntervals.get(1).setUpdatedBy(deployment.getUserId().getId());

            connectionIntervals.get(2).setIsActive(false);
            connectionIntervals.get(2).setUpdatedAt(new Date());
            connectionIntervals.get(2).setUpdatedBy(deployment.getUserId().getId());
        }

        // The save-text configuration row is updated from the checkbox as "1" or "0", with audit
        // fields set.
        Configurations saveTextConfiguration = ConfigurationsUtilities.saveTextConfiguration(deployment);

        if (text) {
            saveTextConfiguration.setValue("1");
            saveTextConfiguration.setUpdatedAt(new Date());
            saveTextConfiguration.setUpdatedBy(deployment.getUserId().getId());
        } else {
            saveTextConfiguration.setValue("0");
            saveTextConfiguration.setUpdatedAt(new Date());
            saveTextConfiguration.setUpdatedBy(deployment.getUserId().getId());
        }

        // Deployment and device audit fields are stamped with the deployment owner's id, like the
        // interval rows.
        deployment.setUpdatedAt(new Date());
        deployment.setUpdatedBy(deployment.getUserId().getId());
        deployment.getDeviceId().setUpdatedAt(new Date());
        deployment.getDeviceId().setUpdatedBy(deployment.getUserId().getId());

        try {
            // This single call is the only save in this method for the changed interval rows and
            // the configuration; there is no separate save for either.
            deployment = df.saveWithoutPre(deployment);
        } catch (Exception e) {
            log.error("Database Error: ", e);
            addErrorMessage("An error occurred while trying to save the device's launch configuration.");
            return;
        }

        // The saved deployment replaces the one held by deviceDetails, so later lookups through
        // that bean see the new schedule. deviceInformation is then refreshed from it.
        deviceDetailsBean.setDeployment(deployment);

        deviceInfoBean.data2Form();

        // The success message names the deployment through DeploymentUtilities.description.
        addInfoMessage("Readout configuration successfully saved. " +
        		DeploymentUtilities.description(deployment) + " will be reconfigured the next time it connects.");

        // Navigation to the next step happens only after a successful save; every failure above
        // has already returned.
        if (mode.equalsIgnoreCase("next")) {
            configTreeBean.next();
        }
    }

    /**
     * @return the connectionHours
     */
    public String getConnectionHours() {
        // Raw input as submitted, possibly non-numeric until updateBadges, checkForNumber or
        // form2Data resets it to "0".
        return connectionHours;
    }

    /**
     * @param connectionHours the connectionHours to set
     */
    public void setConnectionHours(String connectionHours) {
        // Set by JSF from the form; no checking happens here.
        this.connectionHours = connectionHours;
    }

    /**
     * @return the connectionMinutes
     */
    public String getConnectionMinutes() {
        // Minutes part only: data2Form fills 0 to 59, but a typed value is not range-checked, and
        // 90 simply adds 5400000 ms.
        return connectionMinutes;
    }

    /**
     * @param connectionMinutes the connectionMinutes to set
     */
    public void setConnectionMinutes(String connectionMinutes) {
        this.connectionMinutes = connectionMinutes;
    }

    /**
     * @return the connectionSeconds
     */
    public String getConnectionSeconds() {
        // Seconds part, handled the same way as minutes.
        return connectionSeconds;
    }

    /**
     * @param connectionSeconds the connectionSeconds to set
     */
    public void setConnectionSeconds(String connectionSeconds) {
        this.connectionSeconds = connectionSeconds;
    }

    /**
     * @return the nightEnable
     */
    public boolean isNightEnable() {
        // Read by every parsing and validation path to decide whether the night fields count.
        return nightEnable;
    }

    /**
     * @param nightEnable the nightEnable to set
     */
    public void setNightEnable(boolean nightEnable) {
        // Turning it off does not clear the night fields; they are just ignored until it is turned
        // on again.
        this.nightEnable = nightEnable;
    }

    /**
     * @return the nightMinutes
     */
    public String getNightMinutes() {
        // Night minutes as a string, reset to "0" by the parsing paths when it is not numeric.
        return nightMinutes;
    }

    /**
     * @param nightMinutes the nightMinutes to set
     */
    public void setNightMinutes(String nightMinutes) {
        this.nightMinutes = nightMinutes;
    }

    /**
     * @return the nightSeconds
     */
    public String getNightSeconds() {
        // Night seconds as a string, handled the same way as night minutes.
        return nightSeconds;
    }

    /**
     * @param nightSeconds the nightSeconds to set
     */
    public void setNightSeconds(String nightSeconds) {
        this.nightSeconds = nightSeconds;
    }

    /**
     * @return the text
     */
    public boolean isText() {
        // Stored by form2Data as "1" for true and "0" for false.
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(boolean text) {
        this.text = text;
    }

    /**
     * @return the readoutConfigTooltip
     */
    public String getReadoutConfigTooltip() {
        // Built in the constructor and includes HTML markup and surrounding single quotes.
        return readoutConfigTooltip;
    }

    /**
     * @param readoutConfigTooltip the readoutConfigTooltip to set
     */
    public void setReadoutConfigTooltip(String readoutConfigTooltip) {
        this.readoutConfigTooltip = readoutConfigTooltip;
    }

    /**
     * @return the facesMessages
     */
    public List<FacesMessage> getFacesMessages() {
        // Returns the live list; addErrorMessage and addInfoMessage append through this getter.
        return facesMessages;
    }

    /**
     * @param facesMessages the facesMessages to set
     */
    public void setFacesMessages(List<FacesMessage> facesMessages) {
        // A list set here is replaced again the next time data2Form, validateForm or form2Data
        // runs.
        this.facesMessages = facesMessages;
    }

    /**
     * @return the nightHours
     */
    public String getNightHours() {
        // Night hours as a string; data2Form fills the whole hours of the stored night interval.
        return nightHours;
    }

    /**
     * @param nightHours the nightHours to set
     */
    public void setNightHours(String nightHours) {
        this.nightHours = nightHours;
    }

    /**
     * @return the timeZoneAbbr
     */
    public String getTimeZoneAbbr() {
        // Reflects daylight time as of the moment data2Form ran, not the moment it is displayed.
        return timeZoneAbbr;
    }

    /**
     * @param timeZoneAbbr the timeZoneAbbr to set
     */
    public void setTimeZoneAbbr(String timeZoneAbbr) {
        this.timeZoneAbbr = timeZoneAbbr;
    }

    /**
     * @return the nightStartHour
     */
    public String getNightStartHour() {
        // "0" here can come from a stored start time of 0.
        return nightStartHour;
    }

    /**
     * @param nightStartHour the nightStartHour to set
     */
    public void setNightStartHour(String nightStartHour) {
        this.nightStartHour = nightStartHour;
    }

    /**
     * @return the nightEndHour
     */
    public String getNightEndHour() {
        // "0" is also shown when the stored end time is END_OF_DAY.
        return nightEndHour;
    }

    /**
     * @param nightEndHour the nightEndHour to set
     */
    public void setNightEndHour(String nightEndHour) {
        this.nightEndHour = nightEndHour;
    }

    /**
     * @return the hourChoices
     */
    public SelectItem[] getHourChoices() {
        // Returns the array itself, which data2Form rebuilds on each call.
        return hourChoices;
    }

    /**
     * @param hourChoices the hourChoices to set
     */
    public void setHourChoices(SelectItem[] hourChoices) {
        this.hourChoices = hourChoices;
    }

	/**
	 * @return the hasPeripheralModules
	 */
	public boolean getHasPeripheralModules() {
		// Only meaningful after data2Form has loaded a deployment; it is false before then.
		return hasPeripheralModules;
	}

	/**
	 * @param hasPeripheralModules the hasPeripheralModules to set
	 */
	public void setHasPeripheralModules(boolean hasPeripheralModules) {
		this.hasPeripheralModules = hasPeripheralModules;
	}

	/**
	 * @return the connectionHoursStyle
	 */
	public String getConnectionHoursStyle() {
		// "valid-input" or "invalid-input", set together with the minutes and seconds styles.
		return connectionHoursStyle;
	}

	/**
	 * @param connectionHoursStyle the connectionHoursStyle to set
	 */
	public void setConnectionHoursStyle(String connectionHoursStyle) {
		this.connectionHoursStyle = connectionHoursStyle;
	}

	/**
	 * @return the connectionMinutesStyle
	 */
	public String getConnectionMinutesStyle() {
		return connectionMinutesStyle;
	}

	/**
	 * @param connectionMinutesStyle the connectionMinutesStyle to set
	 */
	public void setConnectionMinutesStyle(String connectionMinutesStyle) {
		this.connectionMinutesStyle = connectionMinutesStyle;
	}

	/**
	 * @return the connectionSecondsStyle
	 */
	public String getConnectionSecondsStyle() {
		return connectionSecondsStyle;
	}

	/**
	 * @param connectionSecondsStyle the connectionSecondsStyle to set
	 */
	public void setConnectionSecondsStyle(String connectionSecondsStyle) {
		this.connectionSecondsStyle = connectionSecondsStyle;
	}

	/**
	 * @return the nightEnableStyle
	 */
	public String getNightEnableStyle() {
		return nightEnableStyle;
	}

	/**
	 * @param nightEnableStyle the nightEnableStyle to set
	 */
	public void setNightEnableStyle(String nightEnableStyle) {
		this.nightEnableStyle = nightEnableStyle;
	}

	/**
	 * @return the nightHoursStyle
	 */
	public String getNightHoursStyle() {
		// Set together with the night minutes and seconds styles, in validateForm and data2Form.
		return nightHoursStyle;
	}

	/**
	 * @param nightHoursStyle the nightHoursStyle to set
	 */
	public void setNightHoursStyle(String nightHoursStyle) {
		this.nightHoursStyle = nightHoursStyle;
	}

	/**
	 * @return the nightMinutesStyle
	 */
	public String getNightMinutesStyle() {
		return nightMinutesStyle;
	}

	/**
	 * @param nightMinutesStyle the nightMinutesStyle to set
	 */
	public void setNightMinutesStyle(String nightMinutesStyle) {
		this.nightMinutesStyle = nightMinutesStyle;
	}

	/**
	 * @return the nightSecondsStyle
	 */
	public String getNightSecondsStyle() {
		return nightSecondsStyle;
	}

	/**
	 * @param nightSecondsStyle the nightSecondsStyle to set
	 */
	public void setNightSecondsStyle(String nightSecondsStyle) {
		this.nightSecondsStyle = nightSecondsStyle;
	}

	/**
	 * @return the textStyle
	 */
	public String getTextStyle() {
		return textStyle;
	}

	/**
	 * @param textStyle the textStyle to set
	 */
	public void setTextStyle(String textStyle) {
		this.textStyle = textStyle;
	}

	/**
	 * @return the nightStartHourStyle
	 */
	public String getNightStartHourStyle() {
		// "valid-select" or "invalid-select"; marked invalid together with the end hour style when
		// the two hours are equal.
		return nightStartHourStyle;
	}

	/**
	 * @param nightStartHourStyle the nightStartHourStyle to set
	 */
	public void setNightStartHourStyle(String nightStartHourStyle) {
		this.nightStartHourStyle = nightStartHourStyle;
	}

	/**
	 * @return the nightEndHourStyle
	 */
	public String getNightEndHourStyle() {
		// Changes only alongside nightStartHourStyle.
		return nightEndHourStyle;
	}

	/**
	 * @param nightEndHourStyle the nightEndHourStyle to set
	 */
	public void setNightEndHourStyle(String nightEndHourStyle) {
		this.nightEndHourStyle = nightEndHourStyle;
	}
}
