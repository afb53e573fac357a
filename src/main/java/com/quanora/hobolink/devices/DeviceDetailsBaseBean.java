/*
 * Loads one deployment and the recent records, peripheral flag and communication signal details
 * shown for its device, keeping them in fields the page reads through getters. data2Form resolves
 * the #{devices} bean, finds the deployment by id or, failing that, by public hash, and only then
 * fills the later sections. isActivityReported and isDataReported return false here, so the list
 * sections run only when a subclass enables them. Public-hash access adds the deployment id to the
 * session set "publicDeployments" and wraps the request with a userId parameter that the data
 * query lookup reads; id access removes the id from that set.
 */
package com.quanora.hobolink.devices;

import com.ocpsoft.pretty.faces.servlet.PrettyFacesWrappedRequest;
import com.quanora.aurora.entity.AlarmLogs;
import com.quanora.aurora.entity.Connections;
import com.quanora.aurora.entity.DataFiles;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.Events;
import com.quanora.aurora.entity.datadelivery.DataQueryDWDevice;
import com.quanora.aurora.entity.datadelivery.manager.DataQueryDeviceFacade;
import com.quanora.aurora.entity.manager.AlarmLogsFacade;
import com.quanora.aurora.entity.manager.ConnectionsFacade;
import com.quanora.aurora.entity.manager.DataFilesFacade;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.entity.manager.EventsFacade;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.dw.entity.Device;
import com.quanora.dw.entity.manager.DeviceFacade;
import com.quanora.hobolocal.devices.EntityCacheException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.persistence.NoResultException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The defaults here load only the deployment, the peripheral flag and the signal strength;
 * subclasses switch on the list sections through isActivityReported and isDataReported and fill in
 * determineWarningBanners, refresh and handleData2FormGenericException. The getters that throw
 * UnsupportedOperationException fail for any caller unless a subclass overrides them.
 */
public class DeviceDetailsBaseBean implements Serializable {

        /** The deployment */
        private Deployments deployment;
        
        /** The connections to show in the connections log */
        private List<Connections> latestConnections = new ArrayList<Connections>();
        
        /** The activities in the latest connections or events log */
        private List<Events> latestActivities;
        
        /** The alarms in the latest connections or events log */
        private List<AlarmLogs> latestAlarms = new ArrayList<AlarmLogs>();

        /** The data files to show in the data files log */
        private List<DataFiles> latestDataFiles = new ArrayList<DataFiles>();

        /** The data queries to show in the data queries log. Note that this is the dw pojo */
        private List<DataQueryDWDevice> latestDataQueries = new ArrayList<DataQueryDWDevice>();
        
        /** Signal strength */
        private String signalStrengthTooltip;
        /**
         * Icon file name for the signal, such as gsm-signal-3.png or wifi-signal-unavail.png;
         * data2Form sets it to null when the device has no communication module.
         */
        private String signalStrengthImage;
        /**
         * Set to "Cellular" or "Wi-Fi" when data2Form picks a module of that kind, or to null when
         * there is none; a module whose code matches neither leaves all three signal fields as
         * they were.
         */
        private String signalStrengthType;
        
        /** Visibility of panels */
        private boolean generalConfigVisible; 
        /**
         * All panel flags start false; DeviceDetailsBean's constructor sets at most one of them,
         * from the dialog name the navigation bean remembered.
         */
        private boolean launchConfigVisible;
        private boolean readoutConfigVisible;
        private boolean sensorConfigVisible;
        private boolean loggingConfigVisible;
        private boolean relaysConfigVisible;

        /** Peripheral modules for the device **/
        private boolean hasPeripheralModules;
        
        /** Refresh interval in seconds */
        private Integer refreshInterval;
        
        /** Warning messages to include in the warning banner */
        private List<FacesMessage> warningFacesMessages = new ArrayList<FacesMessage>();
        
        /** Firmware version from which the Wi-Fi signal strength is reported at last connection */
        private static final Double WIFI_UPGRADE_FIRMWARE_VERSION = 1.043;
    	
    	/** Logger */
        private static Logger log = Logger.getLogger(DeviceDetailsBaseBean.class);
        
        /**
         * Create renewal url
         * @param device
         * @return
         */
        String createRenewalUrl(final Devices device) {
        	// The host comes from the system property "renewal.host"; if it is unset,
        	// System.getProperty returns null and the URL begins with the text "null". The serial
        	// number is trimmed, so " 12345 " gives "...?serial=12345", and a null serial number
        	// makes trim throw NullPointerException.
        	final String url = System.getProperty("renewal.host") + "/plan_renewal" +
	        	"?serial=" + device.getSerialNumber().trim();
        	return url;
        }

        /**
         * Adds the error message to the FacesContext
         * 
         * @param message error message
         */
        protected void addErrorMessage(final String message) {
                // The message is added under the client id "WarningBanner" for display in this
                // response.
                FacesContext.getCurrentInstance().addMessage("WarningBanner", new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
                // A second FacesMessage instance is kept in warningFacesMessages so a dialog can
                // read the whole list later; the list is never cleared here, so each call appends
                // one more entry.
                getWarningFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
        }

        /**
         * Adds the info message to the FacesContext
         * 
         * @param message info message
         */
        protected void addInfoMessage(final String message) {
                // Works like addErrorMessage, with info severity in both places.
                FacesContext.getCurrentInstance().addMessage("WarningBanner", new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
                getWarningFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
        }

        /**
         * A new facade is created on every call. Its exceptions reach data2Form: NoResultException
         * ends the request with 403, EntityCacheException is logged as a warning, and any other
         * exception goes to handleData2FormGenericException.
         */
        protected Deployments findDeployment(final Integer deploymentId) throws Exception {

            final DeploymentsFacade facade = new DeploymentsFacade();
            return facade.findById(deploymentId);

        }

        /**
         * This is to be overridden by sub-classes depending on policy for handling
         * a generic exception such as a runtime exception
         * 
         * @param e
         */
        protected void handleData2FormGenericException(final Exception e) {
            // The default does nothing, so after any other lookup failure data2Form only logs and
            // returns, and the deployment field keeps whatever value it had before the call.
            return ;
        }
        
        protected String getBundleText(final String key) {
                FacesContext ctx = FacesContext.getCurrentInstance();
                // Looks the key up in the application's "deviceMsgs" bundle for the current
                // request; ResourceBundle.getString throws MissingResourceException for a key the
                // bundle lacks.
                ResourceBundle bundle = ctx.getApplication().getResourceBundle(ctx, "deviceMsgs");
                return bundle.getString(key);
        }
        
        /**
         * Fills every field in a fixed order: deployment, peripheral flag, activity lists, data
         * lists, then signal strength. The activity and data steps return at their first failed
         * lookup, and that return also skips the signal strength step, so the fields after it keep
         * their earlier values. The data query failure is the one case that carries on.
         */
        public void data2Form() {

                FacesContext context = FacesContext.getCurrentInstance();
                // The #{devices} bean carries the request's deployment id or public hash; it must
                // implement AbstractDevicesBean or the EL evaluation fails.
                AbstractDevicesBean devicesBean = context.getApplication().evaluateExpressionGet(context, "#{devices}", AbstractDevicesBean.class);
                
                log.debug("devicesBean is " + devicesBean);
                
                // With neither an id nor a hash there is nothing to load: a 403 "Invalid request."
                // is sent and responseComplete stops JSF from rendering the page.
                if (null == devicesBean.getDeploymentId() && null == devicesBean.getPublicHash()) {
                   try {
                      context.getExternalContext().responseSendError(HttpServletResponse.SC_FORBIDDEN, "Invalid request.");
                      context.responseComplete();
                   }
                   catch (Exception e){}
                   return;
                }
                
                /** Deployment id */
                try {
                
                        log.debug("prepare to get deployment ");
                        // When the id and the hash are both present, the id wins and the hash is
                        // not read.
                        if (null != devicesBean.getDeploymentId()) {
                        	setDeployment(findDeployment(devicesBean.getDeploymentId()));
                        	
                        	// Remove this deployment from the public deployments kept in the session
                            HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();

                            // The set is changed in place when present in the session, so no
                            // setAttribute is needed; when it is absent, nothing is stored on this
                            // path.
                            Set<String> publicDeployments = new HashSet<String>();
                        	if (request.getSession().getAttribute("publicDeployments") != null) {
                        		// The session value is cast to HashSet; a value of another type
                        		// throws ClassCastException, which the general Exception catch
                        		// below handles.
                        		publicDeployments = (HashSet <String>) request.getSession().getAttribute("publicDeployments");
                        		if (publicDeployments.contains(this.deployment.getId().toString())) {
                        			publicDeployments.remove(this.deployment.getId().toString());
                        		}                     		
                        	}
                        } else {
                                DeploymentsFacade facade = new DeploymentsFacade();
                                // Public view: the deployment comes from its public hash rather
                                // than an id.
                                final Deployments deployment = facade.findByPublicHash(devicesBean.getPublicHash());
                                
                                setDeployment(deployment);
                        
                                /* save public deployment in session */
                            	final Map<String, String[]> extraParams = new TreeMap<String, String[]>();
                            	// The id of the deployment's owning user becomes the request
                            	// parameter "userId", which the data query step reads later
                            	// through getRequestParameterMap.
                            	extraParams.put("userId", new String[] {String.valueOf(deployment.getUserId().getId())});
                            	
                            	// add userId to request to aid in query calls
                            	final PrettyFacesWrappedRequest request = new PrettyFacesWrappedRequest(
                            			 (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest(), extraParams );

                            	// Replacing the external context's request is what makes the extra
                            	// "userId" parameter visible to later reads in this request.
                            	FacesContext.getCurrentInstance().getExternalContext().setRequest(request);

                            	// The request is fetched again so the session lookups below go
                            	// through the wrapped request.
                            	HttpServletRequest request1 = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();

                            	// The first public view in a session creates and stores the set;
                            	// later views add to the stored set, so ids from several public
                            	// views build up in one session.
                            	Set<String> publicDeployments = new HashSet<String>();
                            	if (request1.getSession().getAttribute("publicDeployments") != null) {
                            		publicDeployments = (HashSet <String>) request1.getSession().getAttribute("publicDeployments");
                            		publicDeployments.add(deployment.getId().toString());
                            	} else {
                            		publicDeployments.add(deployment.getId().toString());
                            		request1.getSession().setAttribute("publicDeployments", publicDeployments);
                            	}
                        }
                } catch (NoResultException nre) {
                        // A deployment id or hash that matches nothing ends the request with a 403
                        // instead of rendering an empty page.
                        log.info("The deployment id was not found.", nre);
                        try {
                            context.getExternalContext().responseSendError(HttpServletResponse.SC_FORBIDDEN, "Invalid request.");
                            context.responseComplete();
                            return;
                        }
                        catch (Exception e){};                    
                        return;
                } catch (EntityCacheException ece) {
                        // No error response is sent here, so the page still renders with the
                        // deployment field unchanged, which is null on a new bean.
                        log.warn("The deployment id was not found: " + ece);
                        return;
                } catch (Exception e) {
                        log.error("The deployment id was not found.", e);
                        // A subclass can decide what a general failure means for the page; the
                        // base hook does nothing.
                        handleData2FormGenericException(e);
                        return;
                }
                
                /** Peripheral device connections */
                if (! DeviceModuleUtilities.hasPeripheral(getDeployment().getDeviceId())) {
                        // The flag depends only on the device's modules, as
                        // DeviceModuleUtilities.hasPeripheral reports them.
                        setHasPeripheralModules(false);
                } else {
                        setHasPeripheralModules(true);
                }
                
                /** Latest connections */
                if (isActivityReported()) {
                        // Runs only when isActivityReported returns true. If the connections
                        // lookup throws, the method returns, so events, alarms, data files, data
                        // queries and signal strength all keep their earlier values.
                        ConnectionsFacade cf = new ConnectionsFacade();
                        try {
                                setLatestConnections(cf.findLastFiveByDeployment(getDeployment().getId()));
                        } catch (Exception e) {
                                log.error("Connections not found.", e);
                                return;
                        }
                
                        /** Latest activities */
                        EventsFacade ef = new EventsFacade();
                        // latestActivities has no initial list, so it stays null until this call
                        // succeeds once.
                        try {
                                setLatestActivities(ef.findLastFiveByDeployment(getDeployment().getId()));
                        } catch (Exception e) {
                                log.error("Events not found.", e);
                                return;
                        }
                        
                        /** Latest alarms */
                        AlarmLogsFacade af = new AlarmLogsFacade();
                        // Failing here also skips the data and signal strength sections.
                        try {
                                setLatestAlarms(af.findLastFiveByDeployment(getDeployment().getId()));
                        } catch (Exception e) {
                                log.error("Alarm Logs not found.", e);
                                return;
                        }
                }
                
                // Runs only when isDataReported returns true.
                if (isDataReported()) {
                        /** Latest data files */
                        DataFilesFacade dff = new DataFilesFacade();
                        // As the facade name states, the data files are those ordered by end.
                        try {
                                setLatestDataFiles(dff.findLastFiveByDeploymentOrderEnded(getDeployment().getId()));
                        } catch (Exception e) {
                                log.error("Data files not found.", e);
                                return;
                        }
                        
                        /** Latest data queries */
                        DataQueryDeviceFacade dqdf = new DataQueryDeviceFacade();
                        DeviceFacade df = new DeviceFacade();
                        // Data queries are keyed by the device key from the DeviceFacade store,
                        // not by the deployment, so the active device for this deployment's device
                        // id is looked up first.
                        try {
                                Device device = df.findActiveById(getDeployment().getDeviceId().getId());
                                // "userId" must be a request parameter: on the public path the
                                // wrapped request adds it, and on the id path it has to come with
                                // the incoming request. If it is absent, Integer.parseInt(null)
                                // throws NumberFormatException, which the general catch below
                                // logs, and latestDataQueries keeps its earlier list.
                                setLatestDataQueries(dqdf.findLastFiveByDeviceKey(device.getDeviceKey(), Integer.parseInt(context.getExternalContext().getRequestParameterMap().get("userId"))));
                        } catch (NoResultException nre) {
                                // A missing device key is logged but does not stop the method,
                                // unlike the failures above.
                                log.error("Device key not found.", nre);
                        } catch (Exception e) {
                                // Every data query failure is logged and the method goes on to
                                // signal strength.
                                log.info("No data queries not found.", e);
                                // no need to return
                        }
                }
                
                /** Signal strength */
                List<DeviceModules> commDeviceModules = DeviceModuleUtilities.commModules(getDeployment().getDeviceId());
                // Stays null when the device has no communication modules, which clears all three
                // signal fields below.
                DeviceModules commDeviceModule = null;

                // Prefer a cellular module, then a Wi-Fi module, otherwise the first one
                if (commDeviceModules != null && !commDeviceModules.isEmpty()) {
	                // With several modules the loop breaks at the first GSM or CELL code, and
	                // otherwise keeps the first Wi-Fi one. For example, [Wi-Fi, CELL] picks CELL,
	                // [Wi-Fi A, Wi-Fi B] picks Wi-Fi A, and [ETH, XYZ] matches nothing and falls
	                // back to ETH.
	                if (commDeviceModules.size() > 1) {
	                		for (DeviceModules deviceModule : commDeviceModules){
	                    		if(deviceModule.getModuleId().getModuleCode().startsWith("GSM") || deviceModule.getModuleId().getModuleCode().startsWith("CELL")){
	                    			commDeviceModule = deviceModule;
	                    			break;
	                    		}
	                    		else if(commDeviceModule == null && deviceModule.getModuleId().getModuleCode().startsWith("Wi-Fi")){
	                    			commDeviceModule = deviceModule;
	                    		}
	                    	}
	                    	if(commDeviceModule == null){
	                    		commDeviceModule = commDeviceModules.get(0);
	                    	}
	                    } else {
	                    	// A single module is used whatever its code; if that code matches none
	                    	// of the prefixes below, the signal fields are left unchanged.
	                    	commDeviceModule = commDeviceModules.get(0);
	                    }
                }
                
                // Determine when to display the updated Wi-Fi signal strength icon
                String firmwareVersionWithV = getDeployment().getDeviceId().getFirmwareVersion();
                // Stays null when the device reports no firmware version; a Wi-Fi module then
                // leaves the image and tooltip unchanged unless its signal is -1.
                Double firmwareVersion = null;
                
                if (firmwareVersionWithV != null && firmwareVersionWithV.length() > 0) {
                	// Remove the 'v' characters
                	firmwareVersionWithV = firmwareVersionWithV.replaceAll("v", "");
                	firmwareVersion = Double.parseDouble(firmwareVersionWithV);
                	
                }
                
                // No communication module: the type, image and tooltip are all cleared so no
                // signal icon data remains.
                if (commDeviceModule == null) {
                        setSignalStrengthType(null);
                        setSignalStrengthImage(null);
                        setSignalStrengthTooltip(null);
                } else if (commDeviceModule.getModuleId().getModuleCode().startsWith("GSM") || commDeviceModule.getModuleId().getModuleCode().startsWith("CELL")) {
                        setSignalStrengthType("Cellular");
                        // A null strength sets only the type and leaves the image and tooltip
                        // unchanged.
                        if (commDeviceModule.getSignalStrength() != null) {
                                // The code treats -1 as no reading and uses a dedicated icon for
                                // it.
                                if (commDeviceModule.getSignalStrength() == -1) {
                                        setSignalStrengthImage("gsm-signal-unavail.png");
                                        setSignalStrengthTooltip("Unavailable");
                                } else {
                                        // The icon name is built from the raw strength value, so a
                                        // strength of 3 gives "gsm-signal-3.png".
                                        setSignalStrengthImage("gsm-signal-" + commDeviceModule.getSignalStrength() + ".png");
                                        setSignalStrengthTooltip("Cellular signal at last connection: " + commDeviceModule.getSignalStrength());
                                }
                        }
                } else if (commDeviceModule.getModuleId().getModuleCode().startsWith("Wi-Fi")) {
                    	// Wi-Fi follows the same rules, except that both the icon and the tooltip
                    	// depend on a known firmware version.
                    	setSignalStrengthType("Wi-Fi");
                    	if (commDeviceModule.getSignalStrength() != null) {
                    		if (commDeviceModule.getSignalStrength() == -1) {
                    			setSignalStrengthImage("wifi-signal-unavail.png");
                            	setSignalStrengthTooltip("Unavailable");
                        	} else if (null != firmwareVersion) {
                        			setSignalStrengthImage("wifi-signal-" + commDeviceModule.getSignalStrength() + ".png");
                        			// The tooltip wording depends on the firmware: 1.042 is below
                        			// 1.043 and reads "at last power up", while 1.043 or higher
                        			// reads "at last connection".
                        			setSignalStrengthTooltip((firmwareVersion < WIFI_UPGRADE_FIRMWARE_VERSION) ? 
                        					"Wi-Fi signal at last power up: " + commDeviceModule.getSignalStrength() :
                        						"Wi-Fi signal at last connection: " + commDeviceModule.getSignalStrength());
                           }
                        }
                }
                        
        }

        /**
         * A hook with no effect here; DeviceDetailsBean overrides it to add plan warnings through
         * addErrorMessage.
         */
        public void determineWarningBanners() {
                
        }
    
        /**
         * A hook with no effect here; DeviceDetailsBean overrides it to reload this bean and the
         * related page beans.
         */
        public void refresh() {
                
        }
        
        /**
         * Returning false skips the connections, events and alarms lookups in data2Form.
         */
        public boolean isActivityReported() {
                return false;
        }
        
        /**
         * Returning false skips the data files and data queries lookups in data2Form.
         */
        public boolean isDataReported() {
                return false;
        }
        
        public List<Connections> getLatestConnections() {
                return latestConnections;
        }

        public void setLatestConnections(List<Connections> latestConnections) {
                this.latestConnections = latestConnections;
        }
        
        public Deployments getDeployment() {
                return deployment;
        }

        public void setDeployment(Deployments deployment) {
                this.deployment = deployment;
        }

        /**
         * Gives the text "true" or "false" for whether a deployment is loaded.
         */
        public String getHasDeploymentAsText() {
                log.debug("getHasDeploymentAsText: " + (deployment != null));
                return Boolean.toString(deployment != null);
        }

        public boolean isHostAddressConfigurable() {
        	return false;
        }
        
        /**
         * Gives null until data2Form has set a deployment.
         */
        public String getSerialNumber() {
                return deployment == null ? null : deployment.getDeviceId().getSerialNumber();
        }
        
        /**
         * The serial number is read-only here: this setter always throws
         * UnsupportedOperationException.
         */
        public String setSerialNumber(String sn) {
                throw new UnsupportedOperationException();
        }
        
        public List<DataFiles> getLatestDataFiles() {
                return latestDataFiles;
        }

        public void setLatestDataFiles(List<DataFiles> latestDataFiles) {
                this.latestDataFiles = latestDataFiles;
        }

        public String getSignalStrengthTooltip() {
                return signalStrengthTooltip;
        }
    
        public void setSignalStrengthTooltip(String signalStrengthTooltip) {
                this.signalStrengthTooltip = signalStrengthTooltip;
        }

        public String getSignalStrengthImage() {
                return signalStrengthImage;
        }

        public void setSignalStrengthImage(String signalStrengthImage) {
                this.signalStrengthImage = signalStrengthImage;
        }
        
        public boolean isGeneralConfigVisible() {
                return generalConfigVisible;
        }

        public void setGeneralConfigVisible(boolean generalConfigVisible) {
                this.generalConfigVisible = generalConfigVisible;
        }

        public boolean isLaunchConfigVisible() {
                return launchConfigVisible;
        }

        public void setLaunchConfigVisible(boolean launchConfigVisible) {
                this.launchConfigVisible = launchConfigVisible;
        }

        public boolean isReadoutConfigVisible() {
                return readoutConfigVisible;
        }

        public void setReadoutConfigVisible(boolean readoutConfigVisible) {
                this.readoutConfigVisible = readoutConfigVisible;
        }
        
        public boolean isSensorConfigVisible() {
                return sensorConfigVisible;
        }

        public void setSensorConfigVisible(boolean sensorConfigVisible) {
                this.sensorConfigVisible = sensorConfigVisible;
        }
        
        public List<DataQueryDWDevice> getLatestDataQueries() {
                return latestDataQueries;
        }

        public void setLatestDataQueries(List<DataQueryDWDevice> latestDataQueries) {
                this.latestDataQueries = latestDataQueries;
        }
        
        public List<FacesMessage> getWarningFacesMessages() {
                return warningFacesMessages;
        }

        public void setWarningFacesMessages(List<FacesMessage> warningFacesMessages) {
                this.warningFacesMessages = warningFacesMessages;
        }

        public String getSignalStrengthType() {
                return signalStrengthType;
        }

        public void setSignalStrengthType(String signalStrengthType) {
                this.signalStrengthType = signalStrengthType;
        }
        
        public boolean isLoggingConfigVisible() {
                return loggingConfigVisible;
        }

        public void setLoggingConfigVisible(boolean loggingConfigVisible) {
                this.loggingConfigVisible = loggingConfigVisible;
        }
        
        public boolean isRelaysConfigVisible() {
                return relaysConfigVisible;
        }

        public void setRelaysConfigVisible(boolean relaysConfigVisible) {
                this.relaysConfigVisible = relaysConfigVisible;
        }

        public Integer getRefreshInterval() {
                return refreshInterval;
        }

        public void setRefreshInterval(Integer refreshInterval) {
                this.refreshInterval = refreshInterval;
        }
        
        /**
         * Throws unless a subclass overrides it, as do setLocaleLang and getDeviceContext below.
         */
        public String getLocaleLang() {
                throw new UnsupportedOperationException();
        }
        
        public void setLocaleLang(String lang) {
                throw new UnsupportedOperationException();
        }
        
        public DeviceContext getDeviceContext() {
                throw new UnsupportedOperationException();
        }

        public List<Events> getLatestActivities() {
                return latestActivities;
        }

        public void setLatestActivities(List<Events> latestActivities) {
                this.latestActivities = latestActivities;
        }
        
        public List<AlarmLogs> getLatestAlarms() {
                return latestAlarms;
        }

        public void setLatestAlarms(List<AlarmLogs> latestAlarms) {
                this.latestAlarms = latestAlarms;
        }
        
        public boolean isHasPeripheralModules() {
            return hasPeripheralModules;
        }

        public void setHasPeripheralModules(boolean hasPeripheralModules) {
            this.hasPeripheralModules = hasPeripheralModules;
        }
}
