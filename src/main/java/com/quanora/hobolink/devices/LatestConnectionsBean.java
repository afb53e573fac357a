/*
 * Backs the activity log panel of the device details page with three lists: connections, events
 * and alarms. Each list is turned into display rows whose times are shown in the deployment's time
 * zone. On construction, data2Form fills the lists from records already loaded on the
 * deviceDetails bean, sets view flags from whether the device has peripheral modules and copies
 * that flag into navigationTabBean; updateAllActivities later reloads each list directly through
 * the facades. onChange records which tab is open in selectedIndex, and linkAction maps that
 * index, together with the peripheral flag, to the full-log outcome. A filled connections list
 * starts with a placeholder row for the upcoming connection.
 */
package com.quanora.hobolink.devices;

import com.quanora.aurora.entity.AlarmLogs;
import com.quanora.aurora.entity.Connections;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.Events;
import com.quanora.aurora.entity.manager.AlarmLogsFacade;
import com.quanora.aurora.entity.manager.ConnectionsFacade;
import com.quanora.aurora.entity.manager.EventsFacade;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.pojos.SimpleAlarmLogPojo;
import com.quanora.hobolink.pojos.SimpleConnectionPojo;
import com.quanora.util.date.DateUtilities;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.primefaces.event.TabChangeEvent;
import org.primefaces.event.ToggleEvent;

/**
 * Latest connections tab
 */
@ManagedBean(name = "latestConnections")
@ViewScoped
public class LatestConnectionsBean implements Serializable {
    /**
     * Enum class with the tab IDs.
     */
    private enum TABS {connectionsTab, activityTab, alarmsTab}

    /**
     * the logger
     */
    @SuppressWarnings("compatibility:-4257342475935718773")
    private static Logger log = Logger.getLogger(LatestConnectionsBean.class);

    /**
     * device of the current deployment
     */
    private Devices device;

    /**
     * tooltip for the latest connections panel
     */
    private String latestConnectionsTooltip;

    /**
     * upcoming connection time
     */
    private String upcomingConnection;

    /**
     * latest connections list
     */
    private List<SimpleConnectionPojo> latestConnections;

    /**
     * latest activities list
     */
    private List<String> latestActivities;

    /**
     * latest alarms list
     */
    private List<SimpleAlarmLogPojo> latestAlarms;

    /**
     * Activity Log Title
     */
    private String titleWithSignalStrength;

    /**
     * true if device has peripheral modules
     */
    private boolean hasPeripheralModules;

    /**
     * true if hasPeripheralModules
     */
    private boolean newViewRendered;

    /**
     * true if !hasPeripheralModules
     */
    private boolean classicViewRendered;

    /**
     * all link text
     */
    private String allLinkText;

    /**
     * selected index
     */
    private int selectedIndex;

    /**
     * constructor for LatestConnections
     */
    public LatestConnectionsBean() {
        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext externalContext = context.getExternalContext();
        // Defaults are set before data2Form so that, when deviceDetails has no deployment and
        // data2Form returns early, the classic view, the first tab and empty lists remain.
        newViewRendered = false;
        classicViewRendered = true;
        selectedIndex = 0;
        allLinkText = "Full Log";
        data2Form();

        // Built the same way as the summary tab icon URL: with context path /app and suffix
        // mapping .jsf it is /app/javax.faces.resource/pill-learn.png.jsf?ln=images.
        String learnImageUrl =
                externalContext.getRequestContextPath() +
                "/javax.faces.resource" + "/" + "pill-learn.png" +
                Util.getFacesMapping(context) + "?ln=images";

        setLatestConnectionsTooltip("'This panel shows all activity between the" +
                                    "<br/>device and HOBOlink." +
                                    "<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/" +
                                    "Monitoring%20Devices/connections-log.htm\" target=\"_blank\"><img " +
                                    "src=\"" + learnImageUrl +
                                    "\" border=\"0\"/></a></span>'");
    }

    /**
     * gets latest five connections from database
     */
    private void updateConnections() {
        // The list is replaced before the query, so a failed query leaves it empty, without even
        // the upcoming-connection row, and upcomingConnection keeps its previous value.
        latestConnections = new ArrayList<SimpleConnectionPojo>();
        List<Connections> latestConnectionEntities = new ArrayList<Connections>();
        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        ConnectionsFacade cf = new ConnectionsFacade();

        try {
            // Uses whatever list the facade returns for the current deployment id; this method
            // needs deviceDetails to hold a deployment, as getDeployment() is dereferenced
            // directly.
            latestConnectionEntities = cf.findLastFiveByDeployment(deviceDetailsBean.getDeployment().getId());
        } catch (Exception e) {
            log.error("Connections not found.", e);
            return;
        }
        upcomingConnection = DeploymentUtilities.upcomingConnectionWithPretty(deviceDetailsBean.getDeployment());
        // Row 0 is a placeholder with a null id, the upcoming connection text in place of a time
        // and empty text, so it comes before the fetched connections in the list.
        SimpleConnectionPojo pojo = new SimpleConnectionPojo();
        pojo.setId(null);
        pojo.setConnectionAt(upcomingConnection);
        pojo.setConnectionText("");
        latestConnections.add(pojo);
        for (Connections latestConnection : latestConnectionEntities) {
            Calendar connectionAt = Calendar.getInstance();
            // getConnectionAt() holds epoch milliseconds; setting the time zone afterwards keeps
            // the instant and recomputes the fields, e.g. 12:00 UTC shows as 07:00 for a zone at
            // UTC-5. An unrecognised zone id makes TimeZone.getTimeZone fall back to GMT.
            connectionAt.setTimeInMillis(latestConnection.getConnectionAt().longValue());
            connectionAt.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
            pojo = new SimpleConnectionPojo();
            pojo.setId(latestConnection.getId());
            pojo.setConnectionAt(DateUtilities.shortDate(connectionAt));
            pojo.setConnectionText(latestConnection.getConnectionTypeId().getConnectionType());
            // The message is appended only when non-empty: type T with message M gives "T: M",
            // while a null or empty message leaves just T.
            if (latestConnection.getMessage() != null && latestConnection.getMessage().length() > 0) {
                pojo.setConnectionText(pojo.getConnectionText() + ": " + latestConnection.getMessage());
            }
            // Escaping runs after the text is complete, so quotes and line breaks in both the type
            // and the message are escaped, e.g. ' becomes \'.
            pojo.setConnectionText(StringEscapeUtils.escapeJavaScript(pojo.getConnectionText()));
            latestConnections.add(pojo);
        }
    }

    /**
     * gets latest five activities from database
     */
    private void updateActivities() {
        // Same flow as updateConnections without a placeholder row; a failed query leaves the list
        // empty.
        latestActivities = new ArrayList<String>();
        List<Events> latestEventEntities = new ArrayList<Events>();
        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        EventsFacade ef = new EventsFacade();

        try {
            latestEventEntities = ef.findLastFiveByDeployment(deviceDetailsBean.getDeployment().getId());
        } catch (Exception e) {
            log.error("Events not found.", e);
            return;
        }
        for (Events latestActivity : latestEventEntities) {
            Calendar activityAt = Calendar.getInstance();
            // getEventAt() is used directly as epoch milliseconds, while alarms convert a Date
            // with getTime(); each row is the short date, a space and the event type name.
            activityAt.setTimeInMillis(latestActivity.getEventAt());

            activityAt.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
            latestActivities.add(DateUtilities.shortDate(activityAt) + " " + latestActivity.getEventTypeId().getEventType());

        }
    }

    /**
     * gets latest five alarms from database
     */
    private void updateAlarms() {
        // A failed query leaves the alarm list empty; the other lists are unaffected because each
        // update method catches its own exception.
        latestAlarms = new ArrayList<SimpleAlarmLogPojo>();
        List<AlarmLogs> latestAlarmEntities = new ArrayList<AlarmLogs>();
        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);

        AlarmLogsFacade af = new AlarmLogsFacade();

        try {
            latestAlarmEntities = af.findLastFiveByDeployment(deviceDetailsBean.getDeployment().getId());
        } catch (Exception e) {
            log.error("Alarm Logs not found.", e);
            return;
        }
        for (AlarmLogs latestAlarm : latestAlarmEntities) {
            Calendar alarmAt = Calendar.getInstance();
            alarmAt.setTimeInMillis(latestAlarm.getAlarmAt().getTime());
            alarmAt.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
            SimpleAlarmLogPojo pojo = new SimpleAlarmLogPojo();
            pojo.setAlarmAt(DateUtilities.shortDate(alarmAt));
            pojo.setId(latestAlarm.getId());
            // Only the reason text is escaped; the date string comes straight from DateUtilities.
            pojo.setReason(StringEscapeUtils.escapeJavaScript(latestAlarm.getAlarmReason()));
            latestAlarms.add(pojo);
        }
    }

    /**
     * gets deployment information and populates data for form
     */
    public void data2Form() {
        // All three lists are reset first, so an early return on a missing deployment leaves them
        // empty instead of keeping earlier rows.
        latestConnections = new ArrayList<SimpleConnectionPojo>();
        latestActivities = new ArrayList<String>();
        latestAlarms = new ArrayList<SimpleAlarmLogPojo>();
        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = context.getApplication().
                evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
        NavigationTabBean navigationTabBean = context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);

        // Without a deployment the device, title, view flags and upcoming connection are left as
        // they were.
        if (deviceDetailsBean.getDeployment() == null) {
            return;
        }
        setDevice(deviceDetailsBean.getDeployment().getDeviceId());
        titleWithSignalStrength = "<span id=\"latestConnectionsQtip\">Activity Log</span>";
        // The peripheral check sets three things at once: the local flag, the copy on the shared
        // navigationTabBean, and which of the two views renders, with the two view flags set as
        // opposites.
        if (DeviceModuleUtilities.hasPeripheral(this.getDevice())) {
            hasPeripheralModules = true;
            navigationTabBean.setHasPeripheralModules(true);
            newViewRendered = true;
            classicViewRendered = false;
        } else {
            hasPeripheralModules = false;
            navigationTabBean.setHasPeripheralModules(false);
            newViewRendered = false;
            classicViewRendered = true;
        }

        // Unlike updateConnections, the rows here come from the lists deviceDetails already holds,
        // not from a new query, and nothing is caught, so a conversion exception propagates to the
        // caller.
        upcomingConnection = DeploymentUtilities.upcomingConnectionWithPretty(deviceDetailsBean.getDeployment());
        SimpleConnectionPojo pojo = new SimpleConnectionPojo();
        pojo.setId(null);
        pojo.setConnectionAt(upcomingConnection);
        pojo.setConnectionText("");
        latestConnections.add(pojo);
        for (Connections latestConnection : deviceDetailsBean.getLatestConnections()) {
            Calendar connectionAt = Calendar.getInstance();
            connectionAt.setTimeInMillis(latestConnection.getConnectionAt().longValue());
            connectionAt.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
            pojo = new SimpleConnectionPojo();
            pojo.setId(latestConnection.getId());
            pojo.setConnectionAt(DateUtilities.shortDate(connectionAt));
            pojo.setConnectionText(latestConnection.getConnectionTypeId().getConnectionType());
            if (latestConnection.getMessage() != null && latestConnection.getMessage().length() > 0) {
                pojo.setConnectionText(pojo.getConnectionText() + ": " + latestConnection.getMessage());
            }
            pojo.setConnectionText(StringEscapeUtils.escapeJavaScript(pojo.getConnectionText()));
            latestConnections.add(pojo);
        }
        // Activity and alarm rows are built as in updateActivities and updateAlarms, so a change
        // to the row format has to be made in both places.
        for (Events latestActivity : deviceDetailsBean.getLatestActivities()) {
            Calendar activityAt = Calendar.getInstance();
            activityAt.setTimeInMillis(latestActivity.getEventAt());

            activityAt.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
            latestActivities.add(DateUtilities.shortDate(activityAt) + " " + latestActivity.getEventTypeId().getEventType());

        }
        for (AlarmLogs latestAlarm : deviceDetailsBean.getLatestAlarms()) {
            Calendar alarmAt = Calendar.getInstance();
            alarmAt.setTimeInMillis(latestAlarm.getAlarmAt().getTime());
            alarmAt.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
            SimpleAlarmLogPojo alarmPojo = new SimpleAlarmLogPojo();
            alarmPojo.setAlarmAt(DateUtilities.shortDate(alarmAt));
            alarmPojo.setId(latestAlarm.getId());
            alarmPojo.setReason(StringEscapeUtils.escapeJavaScript(latestAlarm.getAlarmReason()));
            latestAlarms.add(alarmPojo);
        }
    }

    /**
     * updates all Activities information
     */
    public void updateAllActivities() {
        // Each step replaces its own list and handles its own failure, so a failed connections
        // query does not stop activities or alarms from reloading; the device and the view flags
        // are not refreshed here.
        updateConnections();
        updateActivities();
        updateAlarms();
    }


    /**
     * change the text in the title when hidden
     *
     * @param event panel toggle event
     */
    public void handleToggle(ToggleEvent event) {
        // Compares the visibility enum's name ignoring case. Both branches set the same title;
        // only hiding the panel recomputes the view flags from the device that data2Form stored.
        if (event.getVisibility().name().equalsIgnoreCase("HIDDEN")) {
            titleWithSignalStrength = "<span id=\"latestConnectionsQtip\">Activity Log</span>";
            if (DeviceModuleUtilities.hasPeripheral(this.getDevice())) {
                newViewRendered = true;
                classicViewRendered = false;
            } else {
                newViewRendered = false;
                classicViewRendered = true;
            }
        } else {
            titleWithSignalStrength = "<span id=\"latestConnectionsQtip\">Activity Log</span>";
        }
    }

    /**
     * Change tab
     *
     * @param event tab event
     */
    public void onChange(TabChangeEvent event) {
        // Tab ids must match an enum constant exactly, or valueOf throws IllegalArgumentException
        // and selectedIndex keeps its old value.
        TABS selectedTab = TABS.valueOf(event.getTab().getId());

        switch (selectedTab) {
            case connectionsTab:
                // selectedIndex follows the tab position: connections 0, activity 1, and alarms 2
                // when the device has peripheral modules.
                selectedIndex = 0;
                break;
            case activityTab:
                selectedIndex = 1;
                break;
            case alarmsTab:
                if (this.getHasPeripheralModules()) {
                    selectedIndex = 2;
                } else {
                    //no alarms tab in 1 tab situation - should not be here if we do not have peripherals modules
                    selectedIndex = 1;
                }
                break;
        }
    }

    /**
     * Gets the correct full link for the tab that is currently selected
     *
     * @return String with the correct link to go get all logs for that tab.
     */
    public String linkAction() {
        String retVal;
        if (this.getSelectedIndex() == 0) {
            retVal = "pretty:connections";
        } else if (this.getSelectedIndex() == 1) {
            // With peripheral modules index 1 is the activity tab; without them onChange maps the
            // alarms tab to 1, so index 1 leads to the alarm logs.
            if (this.getHasPeripheralModules()) {
                retVal = "pretty:activity";
            } else {
                retVal = "pretty:alarm_logs";
            }
        } else if (this.getSelectedIndex() == 2) {
            retVal = "pretty:alarm_logs";
        } else {
            // Any index outside 0 to 2, e.g. one set through setSelectedIndex, falls back to the
            // connections log.
            retVal = "pretty:connections";
        }
        return retVal;
    }

    /**
     * get LatestConnections
     *
     * @return List latestConnections value
     */
    public List getLatestConnections() {
        // Raw List holding SimpleConnectionPojo rows; row 0 is the upcoming-connection placeholder
        // whenever the list was filled.
        return latestConnections;
    }

    /**
     * set LatestConnections
     *
     * @param latestConnections List value
     */
    public void setLatestConnections(List latestConnections) {
        this.latestConnections = latestConnections;
    }

    /**
     * get UpcomingConnection
     *
     * @return String upcomingConnection value
     */
    public String getUpcomingConnection() {
        return upcomingConnection;
    }

    /**
     * set UpcomingConnection
     *
     * @param upcomingConnection String value
     */
    public void setUpcomingConnection(String upcomingConnection) {
        this.upcomingConnection = upcomingConnection;
    }

    /**
     * get LatestConnectionsTooltip
     *
     * @return String latestConnectionsTooltip value
     */
    public String getLatestConnectionsTooltip() {
        return latestConnectionsTooltip;
    }

    /**
     * set LatestConnectionsTooltip
     *
     * @param latestConnectionsTooltip latestConnectionsToolTip value
     */
    public void setLatestConnectionsTooltip(String latestConnectionsTooltip) {
        this.latestConnectionsTooltip = latestConnectionsTooltip;
    }

    /**
     * get TitleWithSignalStrength
     *
     * @return String titleWithSignalStrength
     */
    public String getTitleWithSignalStrength() {
        return titleWithSignalStrength;
    }

    /**
     * set TitleWithSignalStrength
     *
     * @param titleWithSignalStrength value
     */
    public void setTitleWithSignalStrength(String titleWithSignalStrength) {
        this.titleWithSignalStrength = titleWithSignalStrength;
    }

    /**
     * get Device
     *
     * @return Devices value
     */
    public Devices getDevice() {
        return device;
    }

    /**
     * set Device
     *
     * @param device device value
     */
    public void setDevice(Devices device) {
        this.device = device;
    }

    /**
     * is NewViewRendered
     *
     * @return boolean newViewRendered value
     */
    public boolean isNewViewRendered() {
        return newViewRendered;
    }

    /**
     * set NewViewRendered
     *
     * @param newViewRendered boolean value
     */
    public void setNewViewRendered(boolean newViewRendered) {
        this.newViewRendered = newViewRendered;
    }

    /**
     * is ClassicViewRendered
     *
     * @return boolean classicViewRendered value
     */
    public boolean isClassicViewRendered() {
        return classicViewRendered;
    }

    /**
     * set ClassicViewRendered
     *
     * @param classicViewRendered boolean value
     */
    public void setClassicViewRendered(boolean classicViewRendered) {
        this.classicViewRendered = classicViewRendered;
    }

    /**
     * get all link text
     *
     * @return String allLinkText value
     */
    public String getAllLinkText() {
        return allLinkText;
    }

    /**
     * set all link text
     *
     * @param allLinkText allLinkText value
     */
    public void setAllLinkText(String allLinkText) {
        this.allLinkText = allLinkText;
    }

    /**
     * get SelectedIndex
     *
     * @return int selected index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * set SelectedIndex
     *
     * @param selectedIndex int selected index
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * get LatestActivities
     *
     * @return List latestActivities
     */
    public List getLatestActivities() {
        // Raw List of preformatted strings, each a short date, a space and an event type name.
        return latestActivities;
    }

    /**
     * set LatestActivities
     *
     * @param latestActivities value
     */
    public void setLatestActivities(List latestActivities) {
        this.latestActivities = latestActivities;
    }

    /**
     * get LatestAlarms
     *
     * @return List latestAlarms
     */
    public List<SimpleAlarmLogPojo> getLatestAlarms() {
        return latestAlarms;
    }

    /**
     * set LatestAlarms
     *
     * @param latestAlarms List value
     */
    public void setLatestAlarms(List<SimpleAlarmLogPojo> latestAlarms) {
        this.latestAlarms = latestAlarms;
    }

    /**
     * get HasPeripheralModules
     *
     * @return boolean hasPeripheralModules
     */
    public boolean getHasPeripheralModules() {
        // Read by onChange and linkAction to map tab indexes; set by data2Form and by the setter
        // below.
        return hasPeripheralModules;
    }

    /**
     * set HasPeripheralModules
     *
     * @param hasPeripheralModules boolean value
     */
    public void setHasPeripheralModules(boolean hasPeripheralModules) {
        // Changes only this flag; the view flags and navigationTabBean's copy are left untouched.
        this.hasPeripheralModules = hasPeripheralModules;
    }


}
