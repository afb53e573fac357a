package com.quanora.hobolocal.devices;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.manager.EntityManagerHelper;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.devicecomm.DeviceComm;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.entity.DeploymentsFacade;
import com.quanora.devicecomm.entity.DeviceEntityManager;
import com.quanora.devicecomm.task.DataCollectionTask;
import com.quanora.devicecomm.task.entityloader.EntityLoaderTask;
import com.quanora.hobolink.config.SensorConfigurationBean;
import com.quanora.hobolink.devices.DeviceDetailsBaseBean;
import com.quanora.hobolink.devices.DeviceInformationBean;
import com.quanora.hobolink.util.LatestConditionsDateFormatter;
import com.quanora.hobolink.util.PropertiesHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PreDestroy;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

/**
 * Backing bean for one device's details page; the device is the one named by the deviceSn request
 * parameter read at construction.
 */
@SuppressWarnings("serial")
public class HoloDeviceDetailsBean extends DeviceDetailsBaseBean implements Serializable {
	private static Logger log = org.apache.log4j.Logger.getLogger(HoloDeviceDetailsBean.class);
	private DeviceComm deviceComm;
	private DeviceContext deviceCtx;
	private String requestedDeviceSn;
	private Locale locale;
	private boolean firstDataLookupFlag;
	private String entityLoadRetriableText;
	private UIInput entityLoadRetriableComponent;
	private DataCollectionTask conditionsRefreshTask;
	private ConditionsRefreshStatus conditionsRefreshStatus;
	private String conditionsCancellationText;

	public enum ConditionsRefreshStatus {
		STOPPED,
		STARTING,
		STARTED,
		COMPLETED
	}

	/**
	 * Supported locale languages
	 */
	public static final String[] VALID_LOCALES = { "en", "de", "es", "fr", "ja", "pt" };

	public HoloDeviceDetailsBean() {
		// determine the requested device serial number
		FacesContext context = FacesContext.getCurrentInstance();
		Map<String, String> params = context.getExternalContext().getRequestParameterMap();
		// Null when the request has no deviceSn parameter; it is passed on to getDeviceContext as
		// it is.
		requestedDeviceSn = params.get("deviceSn");
		log.info("Creating HoloDeviceDetailsBean for requestedDeviceSn " + requestedDeviceSn);

		// read properties file
		PropertiesHelper.getInstance("/pl.properties");

		// get preferred locale
		if (locale == null) {
			// The field is always null in a new bean, so this branch always runs.
			Locale defLocale = Locale.getDefault();
			if (validateLocale(defLocale)) {
				locale = defLocale;
				log.info("Locale set to " + locale);
			} else {
				log.warn("Locale not valid: " + defLocale + "; using 'en'");
				locale = new Locale("en");
			}
		}

		// If either setup step throws, the constructor returns here, so deviceCtx stays null and
		// data2Form is never called.
		try {
			deviceComm = new DeviceComm();

			// initialize the JSON entity manager to use the request's server port
			int port = context.getExternalContext().getRequestServerPort();
			EntityManagerHelper.initializeJsonEntityManager(port);
		} catch (Exception e) {
			log.error("Cannot initialize infrastructure", e);
			return;
		}

		// find the DeviceContext
		if (deviceCtx == null) {
			deviceCtx = deviceComm.getDeviceContext(requestedDeviceSn);
			// Without a context the rest is skipped: refresh state, view locale and data2Form are
			// left unset.
			if (deviceCtx == null) {
				log.error("Can't find devicecomm context for device S/N: " + requestedDeviceSn);
				return;
			} else {
				log.info("Found devicecomm context for device S/N: " + requestedDeviceSn);
			}
		}

		// replace the shared latest-conditions date formatter with one of ours
		SensorConfigurationBean.latestConditionsDateFormatter = new LatestConditionsDateFormatter() {
			@Override
			public String formatDate(Calendar cal) {
				// A new SimpleDateFormat on each call, as instances are not thread-safe;
				// setCalendar makes it use cal's time zone. A reading at 14:05 becomes "at 14:05".
				SimpleDateFormat hoursMinutes = new SimpleDateFormat("HH:mm");
				hoursMinutes.setCalendar(cal);
				return "at " + hoursMinutes.format(cal.getTime());
			}
		};

		// set initial latest conditions refresh state
		conditionsRefreshStatus = ConditionsRefreshStatus.STOPPED;
		conditionsCancellationText = "false";

		// set locale and initialize common data
		context.getViewRoot().setLocale(locale);
		// Must be true before data2Form, so the first findDeployment only reads the cache.
		firstDataLookupFlag = true;
		// "false" lets handleData2FormGenericException report errors; it becomes "true" only after
		// a load answers LOAD_BUSY.
		entityLoadRetriableText = "false";
		data2Form();
	}

	/**
	 * Makes sure supplied locale is supported.
	 */
	private boolean validateLocale(Locale locale) {
		// Only the language is compared, so de_CH passes as "de"; country and variant are ignored.
		String lang = locale.getLanguage();
		for (String valid: VALID_LOCALES) {
			if (lang.equals(valid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The device is never contacted on the first call. On later calls a cache miss triggers a full
	 * load, and a miss after that load is a RuntimeException.
	 */
	@Override
	protected Deployments findDeployment(Integer deploymentId) throws Exception {
		// the first lookup uses the local cache only; later lookups fall back to
		// loading from the device when the cache has no Deployment
		log.debug("Retrieving Deployment from facade");
		DeploymentsFacade facade = new DeploymentsFacade(deviceCtx);
		facade.setCachePolicy(DeviceEntityManager.CachePolicy.CACHE_ONLY);
		Deployments deployment = facade.find();
		// The flag is cleared before the result is checked, so even after the throw below the next
		// call takes the loading path.
		if (firstDataLookupFlag) {
			firstDataLookupFlag = false;
			if (deployment == null) {
				// This task only records the unit preference through initUser; nothing is loaded
				// before the throw.
				EntityLoaderTask loaderTask = new EntityLoaderTask(deviceCtx);
				loaderTask.initUser(deviceComm.prefersUsUnits());
				throw new EntityCacheException("Deployment not found in cache");
			}
		} else {
			if (deployment == null) {
				EntityLoaderTask loaderTask = new EntityLoaderTask(deviceCtx);
				EntityLoaderTask.LoadResult result = loaderTask.loadAll();
				// Only LOAD_BUSY marks the failure as retriable; any other result, success
				// included, resets the text to "false".
				if (result == EntityLoaderTask.LoadResult.LOAD_BUSY) {
					entityLoadRetriableText = "true";
				} else {
					entityLoadRetriableText = "false";
				}
				// The facade is still CACHE_ONLY, so this reads what loadAll has just stored.
				deployment = facade.find();
				if (deployment == null) {
					throw new RuntimeException("Deployment not found on device");
				}

				// give a hint to client in case sensors have problems
				if (loaderTask.hasSensorLoadFailures()) {
					addErrorMessage(getBundleText("sensor.load.failures"));
				}
			}
		}
		return deployment;
	}

	@Override
	protected void handleData2FormGenericException(Exception e) {
		// While a busy load may be retried, the generic error message is held back.
		if (entityLoadRetriableText.equals("false")) {
			addErrorMessage(getBundleText("cant.retrieve.device.information"));
		}
	}

	/**
	 * Checks whether device has a module supporting cellular communications (i.e.
	 * is in cellular mode).
	 *
	 * @return true if device has a cellular module, false if not
	 */
	public boolean isCellularHost() {
		DeviceEntityManager entityMgr = deviceCtx.getEntityManager();
		assert entityMgr != null;
		Object deviceEntity = entityMgr.getEntity(DeviceEntityManager.Entities.DEVICE);
		// False when the device entity is not cached yet, so all three host checks are false
		// before entities are loaded.
		if (deviceEntity != null) {
			return DeviceModuleUtilities.cellModule((Devices) deviceEntity) != null;
		}
		return false;
	}

	/**
	 * Checks whether device has a module supporting ethernet communications (i.e.
	 * is an ethernet host).
	 *
	 * @return true if device has a ethernet module, false if not
	 */
	public boolean isEthernetHost() {
		DeviceEntityManager entityMgr = deviceCtx.getEntityManager();
		assert entityMgr != null;
		Object deviceEntity = entityMgr.getEntity(DeviceEntityManager.Entities.DEVICE);
		if (deviceEntity != null) {
			return DeviceModuleUtilities.ethernetModule((Devices) deviceEntity) != null;
		}
		return false;
	}

	/**
	 * Checks whether device has a module supporting WiFi communications (i.e. is a
	 * WiFi host).
	 *
	 * @return true if device has a WiFi host module, false if not
	 */
	public boolean isWifiHost() {
		DeviceEntityManager entityMgr = deviceCtx.getEntityManager();
		assert entityMgr != null;
		Object deviceEntity = entityMgr.getEntity(DeviceEntityManager.Entities.DEVICE);
		if (deviceEntity != null) {
			return DeviceModuleUtilities.wifiModule((Devices) deviceEntity) != null;
		}
		return false;
	}

	@Override
	public boolean isHostAddressConfigurable() {
		Object flagObj = deviceCtx.getEntityManager().getAccessory(DeviceEntityManager.Entities.DEVICE_HOST);
		// A missing accessory counts as false; a value that is not a Boolean throws
		// ClassCastException.
		boolean isConfigurable = flagObj == null ? false : (Boolean)flagObj;
		log.debug("Host address configurable? " + isConfigurable);
		return isConfigurable;
	}

	/**
	 * Checks whether host supports configuration of its networking (cellular,
	 * WiFi or ethernet).
	 *
	 * @return true if configurable, false if not
	 */
	public boolean isNetworkConfigurable() {
		boolean isConfigurable = false;
		// A cellular module takes precedence: it depends on the CELL_XFACE accessory, while WiFi
		// and ethernet hosts are always configurable.
		if (isCellularHost()) {
			Object flagObj = deviceCtx.getEntityManager().getAccessory(DeviceEntityManager.Entities.CELL_XFACE);
			isConfigurable = flagObj == null ? false : (Boolean)flagObj;
		} else {
			isConfigurable = isWifiHost() || isEthernetHost();
		}
		log.debug("Network configurable? " + isConfigurable);
		return isConfigurable;
	}

	/**
	 * Checks whether local data offload is enabled.
	 *
	 * @return true if data offload is enabled, false if not
	 */
	public boolean isOffloadEnabled() {
		Object flagObj = deviceCtx.getEntityManager().getAccessory(DeviceEntityManager.Entities.LOCAL_OFFLOAD);
		return flagObj == null ? false : (Boolean)flagObj;
	}

	@Override
	public DeviceContext getDeviceContext() {
		return deviceCtx;
	}

	@PreDestroy
	public void shutdown() {
		log.info("Shutting down HoloDeviceDetailsBean");
		deviceComm.close();
	}

	@Override
	public void refresh() {
		// Any failure is logged and swallowed; the beans after the failing one are not refreshed.
		try {
			// refresh this object
			log.debug("Refreshing device details");
			// This bean goes first because the header bean reads its deployment from it through
			// #{deviceDetails}.
			data2Form();

			// refresh the header info
			FacesContext context = FacesContext.getCurrentInstance();
			HoloDeviceDetailsHeaderBean deviceDetailsHeaderBean = context.getApplication()
				.evaluateExpressionGet(context, "#{deviceDetailsHeader}", HoloDeviceDetailsHeaderBean.class);
			deviceDetailsHeaderBean.data2Form();

			// refresh the conditions
			SensorConfigurationBean latestConditionsBean = context.getApplication()
				.evaluateExpressionGet(context, "#{sensorConfig}", SensorConfigurationBean.class);
			latestConditionsBean.data2Form();

			// refresh the device information
			DeviceInformationBean deviceInformationBean = context.getApplication()
				.evaluateExpressionGet(context, "#{deviceInformation}", DeviceInformationBean.class);
			deviceInformationBean.data2Form();
		} catch (Exception e) {
			log.error("Exception in refresh", e);
		}
	}

	/**
	 * Re-reads latest conditions from device.
	 */
	public void refreshConditions() {
		// A refresh may start only from STOPPED or STARTING; COMPLETED also blocks it until
		// clearConditionsRefresh resets the status to STOPPED.
		if (getConditionsRefreshStatus() != ConditionsRefreshStatus.STOPPED && getConditionsRefreshStatus() != ConditionsRefreshStatus.STARTING) {
			log.warn("Can't start refreshConditions(); already in progress");
			return;
		}

		log.info("About to refresh latest conditions");
		conditionsRefreshTask = new DataCollectionTask(getDeviceContext());
		// Set before the thread starts, so a poll right after sees STARTED.
		setConditionsRefreshStatus(ConditionsRefreshStatus.STARTED);

		// refresh in background thread
		class TaskRunner implements Runnable {
			private final DataCollectionTask task;
			TaskRunner(DataCollectionTask task) {
				this.task = task;
			}

			@Override
			public void run() {
				try {
					// fetch the latest sensor data from the device
					task.updateSensorData();
					log.info("Refreshed latest conditions");
				} catch (Exception e) {
					log.error("Unable to refresh latest conditions", e);
				}
			}
		}
		Thread t = new Thread(new TaskRunner(conditionsRefreshTask));
		t.start();
	}

	/**
	 * Checks if the latest conditions are being (re-) read.
	 */
	public boolean isRefreshingConditions() {
		ConditionsRefreshStatus status = getConditionsRefreshStatus();
		// COMPLETED still counts as refreshing until clearConditionsRefresh sets STOPPED.
		return status == ConditionsRefreshStatus.STARTING || status == ConditionsRefreshStatus.STARTED || status == ConditionsRefreshStatus.COMPLETED;
	}

	/**
	 * Gives opportunity to respond to status changes in the refresh-latest-conditions task.
	 */
	public void updateForConditionsRefresh() {
		if (conditionsRefreshTask == null) {
			ConditionsRefreshStatus status = getConditionsRefreshStatus();
			if (status != ConditionsRefreshStatus.STOPPED) {
				clearConditionsRefresh();
			}
			log.debug("Latest conditions refresh is STOPPED");
			return;
		}
		if (!conditionsRefreshTask.isComplete()) {
			ConditionsRefreshStatus status = getConditionsRefreshStatus();
			if (status != ConditionsRefreshStatus.STARTED) {
				setConditionsRefreshStatus(ConditionsRefreshStatus.STARTED);
				log.debug("Fixed conditions refresh status to STARTED");
			}
			log.debug("Latest conditions refresh is STARTED");
			return;
		}
		setConditionsRefreshStatus(ConditionsRefreshStatus.COMPLETED);
		log.debug("Latest conditions refresh has COMPLETED");

		// give a hint to client in case sensors have problems
		if (conditionsRefreshTask.hasDataReadFailures()) {
			addErrorMessage(getBundleText("sensor.read.failures"));
		}

		// With the task dropped, the next poll takes the no-task path and resets the status to
		// STOPPED.
		conditionsRefreshTask = null;
		FacesContext context = FacesContext.getCurrentInstance();
		SensorConfigurationBean latestConditionsBean = context.getApplication()
			.evaluateExpressionGet(context, "#{sensorConfig}", SensorConfigurationBean.class);
		latestConditionsBean.data2Form();
	}

	/**
	 * Clears latest-conditions-refresh state.
	 */
	public void clearConditionsRefresh() {
		setConditionsRefreshStatus(ConditionsRefreshStatus.STOPPED);
		log.debug("Cleared conditions refresh status");
	}

	/**
	 * Marks the conditions refresh as cancelled and cancels a refresh
	 * that is in progress.
	 */
    public void toggleConditionsCancellation() {
		// One-way: only "false" becomes "true", and later calls do nothing. The constructor is the
		// only place that sets "false" again.
		String text = getConditionsCancellationText();
    	if (text.equals("false")) {
    		log.debug("Toggling conditions cancellation text");
    		setConditionsCancellationText("true");
    		if (isRefreshingConditions() && conditionsRefreshTask != null) {
    			log.info("Canceling conditions refresh");
    			conditionsRefreshTask.cancelUpdate(null);
    		}
    	}
    }

	public String getRequestedDeviceSn() {
		return requestedDeviceSn;
	}

	@Override
	public String getLocaleLang() {
		return locale.getLanguage();
	}

	public boolean isCommPlanDateSupported() {
		// TODO hard-coded comm plan support
		return false;
	}

	/**
	 * Accessor for implicitly declared entity-load-failure text.
	 */
	public String getEntityLoadRetriableText() {
		log.debug("Entity load retry available? " + entityLoadRetriableText);
		return entityLoadRetriableText;
	}

	/**
	 * Mutator for implicitly declared entity-load-failure text.
	 */
	public void setEntityLoadRetriableText(String text) {
		log.debug("Set entity load retry available: " + text);
		entityLoadRetriableText = text;
	}

	/**
	 * Accessor for component contingent upon entityLoadRetriableText.
	 */
	public UIInput getEntityLoadRetriableComponent() {
		return entityLoadRetriableComponent;
	}

	/**
	 * Mutator for component contingent upon entityLoadRetriableText.
	 */
	public void setEntityLoadRetriableComponent(UIInput component) {
		entityLoadRetriableComponent = component;
	}

	/**
	 * Accessor for latest-conditions-refresh status.
	 */
	public synchronized ConditionsRefreshStatus getConditionsRefreshStatus() {
		return conditionsRefreshStatus;
	}

	/**
	 * Mutator for latest-conditions-refresh status.
	 */
	public synchronized void setConditionsRefreshStatus(ConditionsRefreshStatus status) {
		conditionsRefreshStatus = status;
	}

	/**
	 * Accessor for latest-conditions-refresh status string; exposed to EL.
	 */
	public String getConditionsRefreshStatusText() {
		return getConditionsRefreshStatus().toString();
	}

	/**
	 * Accessor for implicitly declared conditions-refresh cancellation text.
	 */
	public String getConditionsCancellationText() {
		return conditionsCancellationText;
	}

	/**
	 * Mutator for implicitly declared conditions-refresh cancellation text.
	 */
	public void setConditionsCancellationText(String text) {
		conditionsCancellationText = text;
	}
}
