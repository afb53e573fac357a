package com.quanora.hobolink;

import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;
import com.quanora.aurora.entity.manager.FacadeFactory;
import com.quanora.aurora.entity.manager.UsersFacade;
import com.quanora.hobolink.devices.DevicesBean;
import com.quanora.hobolink.devices.SummaryBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.NavigationHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.persistence.NoResultException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Backing bean for UI navigation elements.
 *
 */
@ManagedBean
@SessionScoped
public class NavigationTabBean {

    private boolean hasPeripheralModules;
    /**
     * Main tab indexes are 0 = Devices, 1 = Data, 2 = Settings, 3 = Support. The *Initialize
     * methods and the navigation actions rely on this numbering.
     */
    private int mainSelectedIndex;
    private int devicesSelectedIndex;
    private int settingsSelectedIndex;
    private int dataSelectedIndex;
    private int savedDevicesSelectedIndex;
    //Tracks the selected tab of the logs pages
    private int logsSelectedIndex;
    private int standaloneConfigId;
    private int latestStandaloneConfigId;
    //Tracks which dialog should be shown
    private String visibleDialog;
    //Determines the mode, edit or done, of the draggable summary boxes
    private String summaryMode;
    //Device filter for the data files
    private String dataFilesDeviceFilter;
    private String fileUploadResponse;
    private int supportSelectedIndex;
    private Map<Integer, Map<String, Integer>> navigationMap;
    private Map<String, Boolean> latestConditionsToggle;
    //Mobile or desktop master switch
    private boolean mobile;
    //Mobile menu status
    private boolean mobileMenuOpen;
    //Set when the desktop view is requested
    private boolean desktopView;
    //Map overlay status
    private boolean mapOverlayOpen;
    private Map<String, Boolean> mapBalloonStatus;
    /**
     * These are boxed, so null means no map position or zoom has been stored yet in this session.
     */
    private Integer mapZoom;
    private Double mapLat;
    private Double mapLon;

    /**
     * Log output from this bean goes under the SummaryBean logger category, so filter on that name
     * to find these messages.
     */
    private static Logger log = Logger.getLogger(SummaryBean.class);

    public NavigationTabBean() {
        mainSelectedIndex = 0;
        // Because the bean is session scoped, this preference lookup runs once per session,
        // against whatever request first creates the bean.
        devicesSelectedIndex = determineSavedDevicesSelectedIndex();
        savedDevicesSelectedIndex = devicesSelectedIndex;
        settingsSelectedIndex = 0;
        dataSelectedIndex = 0;
        supportSelectedIndex = 0;
        logsSelectedIndex = 0;
        hasPeripheralModules = false;
        standaloneConfigId = 0;
        latestStandaloneConfigId = 0;
        // Summary mode is either "done" or "edit"; only the summary/edit URI sets "edit".
        summaryMode = "done";
        visibleDialog = null;
        dataFilesDeviceFilter = null;
        // Only the balloon map is created here. navigationMap and latestConditionsToggle stay null
        // until a setter supplies them.
        mapBalloonStatus = new HashMap<String, Boolean>();
    }

    /**
     * Method to look up the saved preference for whether or not the desktop view is showing box
     * summary or sortable list of devices.
     *
     * @return  0 for show sortable device list page
     *          1 for show box summary page
     */
    private int determineSavedDevicesSelectedIndex() {
        int selectedIndex = 0;
        FacadeFactory factory = FacadeFactory.getInstance();
        UsersFacade uf = (UsersFacade)factory.createFacade(FacadeFactory.Types.Users);
        Users user = null;

        Integer userId = null;
        try {
            // Integer.parseInt throws NumberFormatException for a null string as well as for
            // non-digits. A missing userId parameter therefore also ends here and gives 0 (list
            // view).
            userId = Integer.parseInt(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("userId"));
        } catch (NumberFormatException nfe) {
            log.info("No user id in the parameter map.  Probably determining mobile vs. desktop.");
            return selectedIndex;
        }

        try {
            user = uf.findById(userId);
        } catch (NoResultException nre) {
            log.error("The user id was not found.", nre);
            return selectedIndex;
        } catch (Exception e) {
            log.error("The user id was not found.", e);
            return selectedIndex;
        }

        Collection<UserPreferences> preferencesCollection = user.getActiveUserPreferencesCollection();

        List<UserPreferences> userPreferences = new ArrayList<UserPreferences>(preferencesCollection);

        // If several DevicesView preferences are active, the last one in collection order wins. A
        // choice other than "list" or "summary" leaves the earlier value.
        for (UserPreferences userPreference : userPreferences) {
            //If the preference is DevicesView, remember the selected choice
            if (userPreference.getPreferenceChoiceId().getPreferenceId().getPreference().equalsIgnoreCase("DevicesView")) {
                if (userPreference.getPreferenceChoiceId().getPreferenceChoice().equalsIgnoreCase("list")) {
                    selectedIndex = 0;
                } else if (userPreference.getPreferenceChoiceId().getPreferenceChoice().equalsIgnoreCase("summary")) {
                    selectedIndex = 1;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Method that is called only on every Devices tab page load to set desired properties used
     * by each device page to preserve state.
     */
    public void devicesInitialize() {
        FacesContext context = FacesContext.getCurrentInstance();

        // Ajax partial requests on the same page must not re-run the tab setup. Otherwise each
        // partial update would reset indexes and start another preference save.
        if (context.getPartialViewContext().isAjaxRequest()) {
            return;
        }

        //Close the mobile menu overlay
        setMobileMenuOpen(false);

        // Sub-tab state is reset only when arriving from another main tab. Reloading or moving
        // within Devices keeps the logs index and summary mode. Note that this resets to the list
        // view (0), not the saved view that devices() uses.
        if (mainSelectedIndex != 0) {
            // Set devices tab index
            mainSelectedIndex = 0;

            // Set tabs for devices
            devicesSelectedIndex = 0;

            //Reset other main navigation tabs.
            settingsSelectedIndex = 0;
            supportSelectedIndex = 0;
            dataSelectedIndex = 0;
            logsSelectedIndex = 0;
            summaryMode = "done";
        }

        HttpServletRequest req = (HttpServletRequest) context.getExternalContext().getRequest();

        //Get the URI that the request came from
        String originalURI = (String) context.getExternalContext().getRequestMap().get("javax.servlet.forward.request_uri");

        // The order of these suffix checks matters. "summary/edit" ends with "edit", not
        // "summary", so it needs its own branch. "/logs" keeps its slash so that "alarm_logs"
        // (which ends in "_logs") falls through to its own branch. A URI that matches no suffix
        // leaves the sub-tab indexes as they were.
        if (originalURI.endsWith("list")) {
            devicesSelectedIndex = 0;
            // The view choice is persisted only for non-Admin users. The save is started with
            // start() instead of being done inline on the request.
            if (!req.isUserInRole("Admin")) {
                new DevicesBean.SaveSelectedIndexThread("list").start();
            }

            // Remember the view so that a later devices() call returns to it. This happens for
            // Admins as well, even though their choice is not persisted.
            setSavedDevicesSelectedIndex(0);
        } else if (originalURI.endsWith("summary")) {
            devicesSelectedIndex = 1;
            if (!req.isUserInRole("Admin")) {
                new DevicesBean.SaveSelectedIndexThread("summary").start();
            }

            setSavedDevicesSelectedIndex(1);
        } else if (originalURI.endsWith("summary/edit")) {
            devicesSelectedIndex = 1;
            if (!req.isUserInRole("Admin")) {
                new DevicesBean.SaveSelectedIndexThread("summary").start();
            }

            setSavedDevicesSelectedIndex(1);

            //Set the summary mode
            summaryMode = "edit";

            //Get the summary bean
            SummaryBean summaryBean = context.getApplication().evaluateExpressionGet(context, "#{summary}", SummaryBean.class);

            //Switch the summary boxes into edit mode
            summaryBean.setModeStyleClass("devices-summary-content-edit");
            summaryBean.setDoneLinkRendered(true);
            summaryBean.setEditLinkRendered(false);

            summaryBean.setDraggableDisabled(false);
        } else if (originalURI.endsWith("/logs")) {
            logsSelectedIndex = 0;
        } else if (originalURI.endsWith("connections")) {
            logsSelectedIndex = 0;
        } else if (originalURI.endsWith("activity")) {
            logsSelectedIndex = 1;
        } else if (originalURI.endsWith("alarm_logs")) {
            //If device has sensor modules, set alarms tab, other set errors tab
            if (getHasPeripheralModules()) {
                // With peripheral modules there is an extra tab before errors, so alarm_logs is at
                // index 2. Without them the tab sits at index 1.
                logsSelectedIndex = 2;
            } else {
                logsSelectedIndex = 1;
            }
        }
    }

    /**
     * Method that is called only on every Data tab page load to set desired properties used
     * by each data page to preserve state.
     */
    public void dataInitialize() {
        FacesContext context = FacesContext.getCurrentInstance();

        if (context.getPartialViewContext().isAjaxRequest()) {
            return;
        }

        // The mobile check comes before any state change, so a rejected request leaves this
        // session's tab indexes untouched.
        if (isMobile()) {
            //Not available on mobile
            try {
                context.getExternalContext().responseSendError(HttpServletResponse.SC_FORBIDDEN, "Invalid request.");
                // responseComplete stops the JSF lifecycle, so the view is not rendered after the
                // 403. A failure while sending the error is ignored, and the method still returns.
                context.responseComplete();
            } catch (Exception e) {
            }
            return;
        }

        //Close the mobile menu overlay
        setMobileMenuOpen(false);

        //Reset data tab if the user comes from another main tab
        if (mainSelectedIndex != 1) {
            mainSelectedIndex = 1;

            //Reset the other main navigation tabs to 0.
            devicesSelectedIndex = 0;
            settingsSelectedIndex = 0;
            dataSelectedIndex = 0;
            supportSelectedIndex = 0;
            logsSelectedIndex = 0;
            summaryMode = "done";
        }

        //Get the URI that the request came from
        String originalURI = (String) context.getExternalContext().getRequestMap().get("javax.servlet.forward.request_uri");

        if (originalURI.endsWith("files")) {
            dataSelectedIndex = 0;
        } else if (originalURI.endsWith("custom")) {
            dataSelectedIndex = 1;
        }
    }


    /**
     * Method that is called only on every Settings tab page load to set desired properties used
     * by each account settings page to preserve state.
     */
    public void settingsInitialize() {
        final FacesContext context = FacesContext.getCurrentInstance();

        if (context.getPartialViewContext().isAjaxRequest()) {
            return;
        }

        //Close the mobile menu overlay
        setMobileMenuOpen(false);

        //Reset settings tab if the user comes from another main tab
        if (mainSelectedIndex != 2) {
            mainSelectedIndex = 2;

            //Reset the other main navigation tabs to 0.
            devicesSelectedIndex = 0;
            settingsSelectedIndex = 0;
            dataSelectedIndex = 0;
            supportSelectedIndex = 0;
            logsSelectedIndex = 0;
            summaryMode = "done";
        }

        //Get the URI that the request came from
        String originalURI = (String) context.getExternalContext().getRequestMap().get("javax.servlet.forward.request_uri");

        if (originalURI.endsWith("account_info")) {
            settingsSelectedIndex = 0;
        } else if (originalURI.endsWith("units")) {
            settingsSelectedIndex = 1;
        } else if (originalURI.endsWith("public")) {
            // Unlike dataInitialize, the main tab has already been switched to Settings by the
            // time a mobile request is rejected here.
            if (isMobile()) {
                //Not available on mobile
                try {
                    context.getExternalContext().responseSendError(HttpServletResponse.SC_FORBIDDEN, "Invalid request.");
                    context.responseComplete();
                } catch (Exception e) {
                }
                return;
            }

            settingsSelectedIndex = 2;
        } else if (originalURI.endsWith("export")) {
            if (isMobile()) {
                //Not available on mobile
                try {
                    context.getExternalContext().responseSendError(HttpServletResponse.SC_FORBIDDEN, "Invalid request.");
                    context.responseComplete();
                } catch (Exception e) {
                }
                return;
            }

            settingsSelectedIndex = 3;
        } else if (originalURI.endsWith("data_delivery")) {
            if (isMobile()) {
                //Not available on mobile
                try {
                    context.getExternalContext().responseSendError(HttpServletResponse.SC_FORBIDDEN, "Invalid request.");
                    context.responseComplete();
                } catch (Exception e) {
                }
                return;
            }

            settingsSelectedIndex = 4;
        } else if (originalURI.endsWith("maps")) {
            settingsSelectedIndex = 5;
        }
    }


    /**
     * Method that is called only on every Support tab page load to set desired properties used
     * by each support page to preserve state.
     */
    public void supportInitialize() {
        FacesContext context = FacesContext.getCurrentInstance();

        if (context.getPartialViewContext().isAjaxRequest()) {
            return;
        }

        //Close the mobile menu overlay
        setMobileMenuOpen(false);

        if (mainSelectedIndex != 3) {
            mainSelectedIndex = 3;

            //Reset the other main navigation tabs to 0.
            devicesSelectedIndex = 0;
            settingsSelectedIndex = 0;
            dataSelectedIndex = 0;
            supportSelectedIndex = 0;
            logsSelectedIndex = 0;
            summaryMode = "done";
        }

        //Get the URI that the request came from
        String originalURI = (String) context.getExternalContext().getRequestMap().get("javax.servlet.forward.request_uri");

        if (originalURI.endsWith("help")) {
            supportSelectedIndex = 0;
        } else if (originalURI.endsWith("contact")) {
            supportSelectedIndex = 1;
        } else if (originalURI.endsWith("terms")) {
            supportSelectedIndex = 2;
        } else if (originalURI.endsWith("features")) {
            // Features is desktop only. The tab is switched to Support before this 403.
            if (isMobile()) {
                //Not available on mobile
                try {
                    context.getExternalContext().responseSendError(HttpServletResponse.SC_FORBIDDEN, "Invalid request.");
                    context.responseComplete();
                } catch (Exception e) {
                }
                return;
            }

            supportSelectedIndex = 3;
        }
    }

    /**
     * Main navigation element selected, resets the tab indexes for the devices tab.
     *
     * @return  "pretty:devices" navigation outcome
     */
    public String devices() {
        // Returns to the saved list/summary view rather than 0. logsSelectedIndex is not reset
        // here; devicesInitialize handles it when the main tab changes.
        mainSelectedIndex = 0;
        devicesSelectedIndex = getSavedDevicesSelectedIndex();
        settingsSelectedIndex = 0;
        dataSelectedIndex = 0;
        supportSelectedIndex = 0;
        summaryMode = "done";
        return "pretty:devices";
    }

    /**
     * Main navigation element selected, resets the tab indexes for the data tab.
     *
     * @return  "pretty:data" navigation outcome
     */
    public String data() {
        // logsSelectedIndex is left as is. The mainSelectedIndex check in the page initializer
        // resets it on arrival.
        mainSelectedIndex = 1;
        devicesSelectedIndex = 0;
        settingsSelectedIndex = 0;
        dataSelectedIndex = 0;
        supportSelectedIndex = 0;
        summaryMode = "done";
        return "pretty:data";
    }

    /**
     * Main navigation element selected, resets the tab indexes for the settings tab.
     *
     * @return  "pretty:settings" navigation outcome
     */
    public String settings() {
        mainSelectedIndex = 2;
        devicesSelectedIndex = 0;
        settingsSelectedIndex = 0;
        dataSelectedIndex = 0;
        supportSelectedIndex = 0;
        summaryMode = "done";
        return "pretty:settings";
    }

    /**
     * Main navigation element selected, resets the tab indexes for the support tab.
     *
     * @return  "pretty:support" navigation outcome
     */
    public String support() {
        mainSelectedIndex = 3;
        devicesSelectedIndex = 0;
        settingsSelectedIndex = 0;
        dataSelectedIndex = 0;
        supportSelectedIndex = 0;
        summaryMode = "done";
        return "pretty:support";
    }

    /**
     * Writes the file upload response as a plain text response that only
     * contains the message.
     *
     * @throws IOException
     */
    public void renderFileUploadResponse() throws IOException {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        ExternalContext externalContext = facesContext.getExternalContext();
        // The type and encoding must be set before the writer is obtained, or they may not apply.
        externalContext.setResponseContentType("text/plain");
        externalContext.setResponseCharacterEncoding("UTF-8");
        //Write the message and then close it off
        externalContext.getResponseOutputWriter().write(getFileUploadResponse());
        // Marks the response complete, so JSF does not render a view after the plain text message.
        facesContext.responseComplete();
    }

    /**
     * Open the mobile menu.
     */
    public void onMobileMenuOpen() {
        setMobileMenuOpen(true);
    }

    /**
     * Close the mobile menu.
     */
    public void onMobileMenuClose() {
        setMobileMenuOpen(false);
    }

    /**
     * Sets the desktopView to true and navigates to the device search page for admins,
     * otherwise to the devices page.
     */
    public void desktopView() {
        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest req = (HttpServletRequest) context.getExternalContext().getRequest();
        // The session-scoped instance is resolved through EL, and the flag is set on it rather
        // than on this reference.
        NavigationTabBean navigationTabBean = context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        navigationTabBean.setDesktopView(true);
        NavigationHandler navigator = FacesContext.getCurrentInstance().getApplication().getNavigationHandler();
        if (req.isUserInRole("Admin")) {
            // A null action id means the outcome string alone chooses the target. Admins go to
            // device search and everyone else to devices.
            navigator.handleNavigation(context, null, "pretty:device_search");
        } else {
            navigator.handleNavigation(context, null, "pretty:devices");
        }
    }

    public int getMainSelectedIndex() {
        return mainSelectedIndex;
    }

    public void setMainSelectedIndex(int mainSelectedIndex) {
        this.mainSelectedIndex = mainSelectedIndex;
    }

    public int getDevicesSelectedIndex() {
        return devicesSelectedIndex;
    }

    public void setDevicesSelectedIndex(int devicesSelectedIndex) {
        this.devicesSelectedIndex = devicesSelectedIndex;
    }

    public String getSummaryMode() {
        return summaryMode;
    }

    public void setSummaryMode(String summaryMode) {
        this.summaryMode = summaryMode;
    }

    public int getSettingsSelectedIndex() {
        return settingsSelectedIndex;
    }

    public void setSettingsSelectedIndex(int settingsSelectedIndex) {
        this.settingsSelectedIndex = settingsSelectedIndex;
    }

    public int getDataSelectedIndex() {
        return dataSelectedIndex;
    }

    public void setDataSelectedIndex(int dataSelectedIndex) {
        this.dataSelectedIndex = dataSelectedIndex;
    }

    public int getSavedDevicesSelectedIndex() {
        return savedDevicesSelectedIndex;
    }

    public void setSavedDevicesSelectedIndex(int savedDevicesSelectedIndex) {
        this.savedDevicesSelectedIndex = savedDevicesSelectedIndex;
    }

    public String getVisibleDialog() {
        return visibleDialog;
    }

    public void setVisibleDialog(String visibleDialog) {
        this.visibleDialog = visibleDialog;
    }

    public String getDataFilesDeviceFilter() {
        return dataFilesDeviceFilter;
    }

    public void setDataFilesDeviceFilter(String dataFilesDeviceFilter) {
        this.dataFilesDeviceFilter = dataFilesDeviceFilter;
    }

    public int getSupportSelectedIndex() {
        return supportSelectedIndex;
    }

    public void setSupportSelectedIndex(int supportSelectedIndex) {
        this.supportSelectedIndex = supportSelectedIndex;
    }

    public String getFileUploadResponse() {
        return fileUploadResponse;
    }

    public void setFileUploadResponse(String fileUploadResponse) {
        this.fileUploadResponse = fileUploadResponse;
    }

    public Map<Integer, Map<String, Integer>> getNavigationMap() {
        return navigationMap;
    }

    public void setNavigationMap(Map<Integer, Map<String, Integer>> navigationMap) {
        this.navigationMap = navigationMap;
    }

    public Map<String, Boolean> getLatestConditionsToggle() {
        return latestConditionsToggle;
    }

    public void setLatestConditionsToggle(Map<String, Boolean> latestConditionsToggle) {
        this.latestConditionsToggle = latestConditionsToggle;
    }

    public int getLogsSelectedIndex() {
        return logsSelectedIndex;
    }

    public void setLogsSelectedIndex(int logsSelectedIndex) {
        this.logsSelectedIndex = logsSelectedIndex;
    }

    public boolean getHasPeripheralModules() {
        return hasPeripheralModules;
    }

    public void setHasPeripheralModules(boolean hasPeripheralModules) {
        this.hasPeripheralModules = hasPeripheralModules;
    }

    public int getStandaloneConfigId() {
        return standaloneConfigId;
    }

    public void setStandaloneConfigId(int standaloneConfigId) {
        this.standaloneConfigId = standaloneConfigId;
    }

    public int getLatestStandaloneConfigId() {
        return latestStandaloneConfigId;
    }

    public void setLatestStandaloneConfigId(int latestStandaloneConfigId) {
        this.latestStandaloneConfigId = latestStandaloneConfigId;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public boolean isMobileMenuOpen() {
        return mobileMenuOpen;
    }

    public void setMobileMenuOpen(boolean mobileMenuOpen) {
        this.mobileMenuOpen = mobileMenuOpen;
    }

    public boolean isDesktopView() {
        return desktopView;
    }

    public void setDesktopView(boolean desktopView) {
        this.desktopView = desktopView;
    }

    public boolean isMapOverlayOpen() {
        return mapOverlayOpen;
    }

    public void setMapOverlayOpen(boolean mapOverlayOpen) {
        this.mapOverlayOpen = mapOverlayOpen;
    }

    public Map<String, Boolean> getMapBalloonStatus() {
        return mapBalloonStatus;
    }

    public void setMapBalloonStatus(Map<String, Boolean> mapBalloonStatus) {
        this.mapBalloonStatus = mapBalloonStatus;
    }

    public Integer getMapZoom() {
        return mapZoom;
    }

    public void setMapZoom(Integer mapZoom) {
        this.mapZoom = mapZoom;
    }

    public Double getMapLat() {
        return mapLat;
    }

    public void setMapLat(Double mapLat) {
        this.mapLat = mapLat;
    }

    public Double getMapLon() {
        return mapLon;
    }

    public void setMapLon(Double mapLon) {
        this.mapLon = mapLon;
    }

}
