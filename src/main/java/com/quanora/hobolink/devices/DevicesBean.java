/*
 * Handles the device list and summary pages. The constructor builds an HTML tooltip for the
 * summary tab. onChange and deviceDetails reset the selection indexes held by the shared
 * navigationTabBean and pick a navigation outcome. The nested thread class stores the chosen
 * devices view as a user preference. A tab switch in onChange first updates navigationTabBean;
 * then, for users outside the Admin role, it creates and starts a SaveSelectedIndexThread whose
 * constructor does the database work; last, it hands the outcome to the JSF navigation handler.
 * Deployment id and public hash are only held and exposed through the overridden accessors.
 */
package com.quanora.hobolink.devices;

import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.Preferences;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;
import com.quanora.aurora.entity.manager.PreferencesFacade;
import com.quanora.aurora.entity.manager.UserPreferencesFacade;
import com.quanora.aurora.entity.manager.UsersFacade;
import com.quanora.hobolink.NavigationTabBean;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.persistence.NoResultException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.primefaces.event.TabChangeEvent;

/**
 * Devices list and summary fields and actions for list and summary pages.
 *
 */
public class DevicesBean extends AbstractDevicesBean implements Serializable {
    /**
     * Enum class with the tab IDs.
     */
    private enum TABS {listTab, summaryTab}

    /**
     * the logger
     */
    private static Logger log = Logger.getLogger(DevicesBean.class);
    /**
     * summaryTabTooltip
     */
    private String summaryTabTooltip;
    /**
     * public deploymentId parm
     */
    private Integer deploymentId;
    /**
     * public hash parm
     */
    private String publicHash;

    /**
     * constructor for DevicesBean; builds the summary tab tooltip
     */
    public DevicesBean() {
        // The learn-icon URL is built by hand from the context path, the JSF resource path and the
        // servlet mapping; with context path /app and suffix mapping .jsf it becomes
        // /app/javax.faces.resource/pill-learn.png.jsf?ln=images.
        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext externalContext = context.getExternalContext();
        String learnImageUrl =
                externalContext.getRequestContextPath() +
                "/javax.faces.resource" + "/" + "pill-learn.png" +
                Util.getFacesMapping(context) + "?ln=images";

        // The stored value includes the surrounding single quotes and the HTML markup (line
        // breaks, help link with the icon URL above), so any edit must keep the quotes balanced
        // and the inner double quotes escaped.
        setSummaryTabTooltip("'Use My Summary to create a customized page" +
                             "<br/>that displays key conditions for one or more" +
                             "<br/>devices at multiple locations." +
                             "<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/" +
                             "Monitoring%20Devices/my-summary.htm\" target=\"_blank\"><img " +
                             "src=\"" + learnImageUrl +
                             "\" border=\"0\"/></a></span>'");
    }

    /**
     * Change tab
     *
     * @param event tab event
     */
    @Override
    public void onChange(TabChangeEvent event) {
        // valueOf needs the tab's component id to match an enum constant exactly; any other id
        // throws IllegalArgumentException before any navigation state is changed.
        TABS selectedTab = TABS.valueOf(event.getTab().getId());
        String pageTo = null;

        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest req = (HttpServletRequest) context.getExternalContext().getRequest();
        // navigationTabBean is fetched through EL, so this bean writes to the same managed
        // instance that the EL expression resolves for other callers.
        NavigationTabBean navigationTabBean = context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);


        switch (selectedTab) {
            case listTab:
                navigationTabBean.setMainSelectedIndex(0);

                // Only non-Admin users have their choice persisted; the SaveSelectedIndexThread
                // constructor does the lookup and save synchronously on this request thread, and
                // start() only runs the logging run().
                if (!req.isUserInRole("Admin")) {
                    new SaveSelectedIndexThread("list").start();
                }
                // Index 0 marks the list view; the summary case sets 1, and both cases reset the
                // other section indexes to 0 and summary mode to done.
                navigationTabBean.setSavedDevicesSelectedIndex(0);
                navigationTabBean.setSummaryMode("done");
                navigationTabBean.setDataSelectedIndex(0);
                navigationTabBean.setSettingsSelectedIndex(0);
                navigationTabBean.setSupportSelectedIndex(0);
                pageTo = "pretty:list";
                break;
            case summaryTab:
                navigationTabBean.setMainSelectedIndex(0);

                if (!req.isUserInRole("Admin")) {
                    new SaveSelectedIndexThread("summary").start();
                }
                navigationTabBean.setSavedDevicesSelectedIndex(1);
                navigationTabBean.setSummaryMode("done");
                navigationTabBean.setDataSelectedIndex(0);
                navigationTabBean.setSettingsSelectedIndex(0);
                navigationTabBean.setSupportSelectedIndex(0);
                pageTo = "pretty:summary";
                break;
        }

        // pageTo is set by one of the two cases, because valueOf admits only those constants; with
        // a null from-action the handler resolves navigation on the outcome alone.
        FacesContext.getCurrentInstance().getApplication().getNavigationHandler().
                handleNavigation(FacesContext.getCurrentInstance(), null, pageTo);
    }

    /**
     * From devices and summary pages go to combined device details
     *
     * @return Pretty URL
     */
    @Override
    public String deviceDetails() {
        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = context.getApplication().
                evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);

        // Resets the same navigation state as onChange but selects devices index 0 instead of a
        // saved-devices index, and returns the outcome instead of calling the navigation handler
        // itself.
        navigationTabBean.setMainSelectedIndex(0);
        navigationTabBean.setDevicesSelectedIndex(0);
        navigationTabBean.setSummaryMode("done");
        navigationTabBean.setDataSelectedIndex(0);
        navigationTabBean.setSettingsSelectedIndex(0);
        navigationTabBean.setSupportSelectedIndex(0);

        return "pretty:device";
    }

    /**
     * Saves the user's devices view preference; the thread name holds the chosen view.
     */
    public static class SaveSelectedIndexThread extends Thread {

        /**
         * Constructor
         *
         * @param devicesView the chosen devices view, "list" or "summary"
         */
        public SaveSelectedIndexThread(String devicesView) {
            // The view name becomes the thread name, which the choice lookups below compare
            // case-insensitively, e.g. "Summary" matches a choice "summary".
            super(devicesView);
            UsersFacade uf = new UsersFacade();
            UserPreferencesFacade upf = new UserPreferencesFacade();
            Users user = null;

            UserPreferences userDeviceViewPreference = null;
            PreferencesFacade pf = new PreferencesFacade();
            Preferences deviceViewPreference = null;
            try {
                // userId comes from the current request parameters; a missing or non-numeric value
                // makes parseInt throw NumberFormatException, caught by the second handler, so
                // nothing is saved, though the caller still starts the thread.
                user = uf.findById(Integer.parseInt(FacesContext.getCurrentInstance().
                        getExternalContext().getRequestParameterMap().get("userId")));
            } catch (NoResultException nre) {
                log.error("The user id was not found.", nre);
                return;
            } catch (Exception e) {
                log.error("The user id was not found.", e);
                return;
            }
            // Only the first active preference whose preference name equals DevicesView, ignoring
            // case, is reused.
            List<UserPreferences> userPreferences = new ArrayList<UserPreferences>(user.getActiveUserPreferencesCollection());
            for (UserPreferences userPreference : userPreferences) {
                if (userPreference.getPreferenceChoiceId().getPreferenceId().getPreference().equalsIgnoreCase("DevicesView")) {
                    userDeviceViewPreference = userPreference;
                    break;
                }
            }
            if (userDeviceViewPreference == null) {
                try {
                    // With no existing record, a new one is built from the DevicesView preference
                    // definition; if that lookup fails the constructor returns without saving.
                    deviceViewPreference = pf.findByName("DevicesView");
                } catch (NoResultException nre) {
                    log.error("The preference was not found.", nre);
                    return;
                } catch (Exception e) {
                    log.error("The preference was not found.", e);
                    return;
                }

                userDeviceViewPreference = new UserPreferences();

                userDeviceViewPreference.setUserId(user);
                // If no choice of the preference matches the thread name, the new record gets no
                // choice before it is saved.
                for (PreferenceChoices preferenceChoice : deviceViewPreference.getPreferenceChoicesCollection()) {
                    if (this.getName().equalsIgnoreCase(preferenceChoice.getPreferenceChoice())) {
                        userDeviceViewPreference.setPreferenceChoiceId(preferenceChoice);
                        break;
                    }
                }
                userDeviceViewPreference.setIsActive(true);
                userDeviceViewPreference.setCreatedAt(new Date());
                // Created and updated fields both record the user's own id and the current time.
                userDeviceViewPreference.setCreatedBy(user.getId());
                userDeviceViewPreference.setUpdatedAt(new Date());
                 userDeviceViewPreference.setUpdatedBy(user.getId());
            } else {
                // For an existing record the candidate choices come from the preference that its
                // current choice belongs to; with no match the old choice stays and only the
                // update stamps change.
                List<PreferenceChoices> preferenceChoices = new ArrayList<PreferenceChoices>(userDeviceViewPreference.getPreferenceChoiceId().getPreferenceId().getPreferenceChoicesCollection());
                for (PreferenceChoices preferenceChoice : preferenceChoices) {
                    if (this.getName().equalsIgnoreCase(preferenceChoice.getPreferenceChoice())) {
                        userDeviceViewPreference.setPreferenceChoiceId(preferenceChoice);
                        break;
                    }
                }
                userDeviceViewPreference.setUpdatedAt(new Date());
                userDeviceViewPreference.setUpdatedBy(user.getId());
            }
            try {
                // Save failures are logged and not rethrown, so the tab switch in onChange
                // proceeds either way.
                upf.save(userDeviceViewPreference);
            } catch (Exception e) {
                log.error("Database Error: ", e);
            }
        }

        /**
         * Update log.
         */
        public void run() {
            // Runs on the new thread after start() and only logs; the persistence already happened
            // in the constructor.
            log.info("Updating the devices view preference to " + this.getName());
        }
    }

    /**
     * get DeploymentId
     *
     * @return Integer deploymentId value
     */
    @Override
    public Integer getDeploymentId() {
        return deploymentId;
    }

    /**
     * set DeploymentId
     *
     * @param deploymentId Integer value
     */
    @Override
    public void setDeploymentId(Integer deploymentId) {
        this.deploymentId = deploymentId;
    }

    /**
     * get SummaryTabToolTip
     *
     * @return String value summaryTabTooltip
     */
    @Override
    public String getSummaryTabTooltip() {
        return summaryTabTooltip;
    }

    /**
     * set SummaryTabTooltip
     *
     * @param summaryTabTooltip String value
     */
    @Override
    public void setSummaryTabTooltip(String summaryTabTooltip) {
        this.summaryTabTooltip = summaryTabTooltip;
    }

    /**
     * get PublicHash
     *
     * @return String value publicHash
     */
    @Override
    public String getPublicHash() {
        return publicHash;
    }

    /**
     * set PublicHash
     *
     * @param publicHash String value
     */
    @Override
    public void setPublicHash(String publicHash) {
        this.publicHash = publicHash;
    }

    /**
     * Get a string representation of the DevicesBean object.
     *
     * @return A string representation of the DevicesBean object.
     */
    public String toString() {
        // Includes the full tooltip HTML, so the output can be long.
        return "DevicesBean{" +
               "summaryTabTooltip='" + summaryTabTooltip + '\'' +
               ", deploymentId=" + deploymentId +
               ", publicHash='" + publicHash + '\'' +
               '}';
    }

}
