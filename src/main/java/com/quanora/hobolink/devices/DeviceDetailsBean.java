/*
 * Enables both the activity and data sections of the base loader, adds plan warnings, and reloads
 * the whole device details page on demand. The constructor runs data2Form first. It then sets the
 * refresh interval: 300 seconds when the request carries a deployment id, or 900 seconds for
 * public-hash viewing. On the id path it also resets the navigation tabs and reopens a remembered
 * dialog. determineWarningBanners reads the device's comm plan and notifications and adds error
 * messages through addErrorMessage. refresh reloads this bean and then each related page bean in a
 * fixed order.
 */
package com.quanora.hobolink.devices;

import com.quanora.aurora.entity.CommPlanNotifications;
import com.quanora.aurora.entity.CommPlans;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.config.SensorConfigurationBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

/**
 * Both report hooks return true, so data2Form loads connections, events, alarms, data files and
 * data queries as well.
 */
public class DeviceDetailsBean extends DeviceDetailsBaseBean implements
Serializable {

	
	/** Number of seconds to refresh the display */
	private static final int REFRESH_SECONDS = 300;
	
	/** Number of seconds to refresh the display when logged out via public view */
	private static final int PUBLIC_REFRESH_SECONDS = 15 * 60;
	
	private static Logger log = Logger
			.getLogger(DeviceDetailsBean.class);

	/**
	 * The deployment is loaded during construction, so the bean holds data as soon as the page
	 * first resolves it.
	 */
	public DeviceDetailsBean() {

		data2Form();
		FacesContext context = FacesContext.getCurrentInstance();
		// Unlike the base class, this resolves #{devices} as DevicesBean, so that bean must be of
		// that type.
		DevicesBean devicesBean = context.getApplication().evaluateExpressionGet(context, "#{devices}", DevicesBean.class);
		// A deployment id means access by id rather than by public hash; only then is the
		// navigation state reset and a dialog reopened.
		if (null != devicesBean.getDeploymentId()) {
		    NavigationTabBean navigationTabBean = context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
		    // Every tab index goes back to the first tab and the summary mode to "done".
		    navigationTabBean.setMainSelectedIndex(0);
		    navigationTabBean.setDevicesSelectedIndex(0);
		    navigationTabBean.setSummaryMode("done");
		    navigationTabBean.setDataSelectedIndex(0);
		    navigationTabBean.setSettingsSelectedIndex(0);
		    navigationTabBean.setSupportSelectedIndex(0);

		    
		    // If a details panel was being viewed, show it again
			if (navigationTabBean.getVisibleDialog() != null){
				if (navigationTabBean.getVisibleDialog().equalsIgnoreCase("general")) {
					setGeneralConfigVisible(true);
				} else if (navigationTabBean.getVisibleDialog().equalsIgnoreCase("launch")) {
					setLaunchConfigVisible(true);
				} else if (navigationTabBean.getVisibleDialog().equalsIgnoreCase("readout")) {
					setReadoutConfigVisible(true);
				} else if (navigationTabBean.getVisibleDialog().equalsIgnoreCase("sensor")) {
					setSensorConfigVisible(true);
				} else if (navigationTabBean.getVisibleDialog().equalsIgnoreCase("relays")) {
					setRelaysConfigVisible(true);
				} else if (navigationTabBean.getVisibleDialog().equalsIgnoreCase("logging")) {
					setLoggingConfigVisible(true);
				}
				// The remembered dialog is cleared whatever its name, so it reopens only on the
				// first load after it was recorded.
				navigationTabBean.setVisibleDialog(null);
			}
			setRefreshInterval(REFRESH_SECONDS);
		} else {
			setRefreshInterval(PUBLIC_REFRESH_SECONDS);
		}
	}

	/**
	 * Does nothing when data2Form found no deployment. Messages are only appended, so calling this
	 * twice on one bean adds each warning twice.
	 */
	@Override
	public void determineWarningBanners() {
		if (getDeployment() == null) {
			return ;
		}
		
		/** Build a list of warning FacesMessages here so the dialog has access to it */
		final CommPlans commPlan = getDeployment().getDeviceId().getCommPlanId();
		// The notifications are copied into a list only so the checks below can read its size and
		// loop over it.
		final List<CommPlanNotifications> commPlanNotifications = new ArrayList<CommPlanNotifications>(getDeployment().getDeviceId().getCommPlanNotificationsCollection());
		/** Exceeded data plan */
		if (commPlan.getShowTracking() > 0 && commPlan.getBytesAllowed() > 0) {
			final double bytesTransferred = getDeployment().getDeviceId().getBytesTransferred();
			// The byte count is converted to kilobytes before it is compared with getBytesAllowed,
			// so the allowance is taken as kilobytes. For example, 5,242,880 bytes is 5120.0 KB,
			// which meets an allowance of 5120.
			final double kBytesTransferred = bytesTransferred/1024.0;
			if (kBytesTransferred >= Long.valueOf(commPlan.getBytesAllowed()).doubleValue()) {
				// A tracking length of 1 gives the monthly message and 12 the yearly one; any
				// other length adds no message.
				if (commPlan.getTrackingLen() == 1) {
					addErrorMessage("The monthly data allotment for this device has been exceeded.");
				} else if (commPlan.getTrackingLen() == 12) {
					addErrorMessage("The yearly data allotment for this device has been exceeded.");
				}
			/** Nearing exceeding data plan */
			} else {
				// With only one notification no "nearing" message is added. The first rule with a
				// positive byte percentage whose notification was sent adds one message and ends
				// the loop.
				if (commPlanNotifications.size() > 1) {
					for (final CommPlanNotifications commPlanNotification : commPlanNotifications) {
						if (commPlanNotification.getPlanNotificationRuleId().getPercentOfBytesLimit() > 0
								&& commPlanNotification.getNotificationSent() > 0) {
							if (commPlan.getTrackingLen() == 1) {
								addErrorMessage("This device is nearing its monthly data allotment.");
								break;
							} else if (commPlan.getTrackingLen() == 12) {
								addErrorMessage("This device is nearing its yearly data allotment.");
								break;
							}
						}
					}
				}               
			}
		}
		

		/** Exceeded expiration */
		if (commPlan.getDuration() > -1) {
			final Calendar now = Calendar.getInstance();
			// The end of contract is compared with the current time in milliseconds, and the plan
			// counts as expired only when no renewal has been paid (null or 0).
			final long endOfContract = getDeployment().getDeviceId()
					.getEndOfContract();
			final Short renewalPaid = getDeployment().getDeviceId()
					.getRenewalPaid();
			if (endOfContract < now.getTimeInMillis() && (renewalPaid == null || renewalPaid == 0)) {
				// The message text includes an anchor tag whose href is the renewal URL.
				final String url = createRenewalUrl(getDeployment().getDeviceId());
				addErrorMessage("The HOBOlink plan for this device has expired. Click "
						+ "<a href=\"" + url + "\" target=\"_new\">here</a> to renew.");
				/** Nearing the expiration of a plan */
			} else if (commPlanNotifications.size() > 1) {
				for (CommPlanNotifications commPlanNotification : commPlanNotifications) {
					// A negative byte percentage marks an expiry rule rather than a data rule; the
					// first such rule whose notification was sent adds one message.
					if (commPlanNotification.getPlanNotificationRuleId()
							.getPercentOfBytesLimit() < 0
							&& commPlanNotification.getNotificationSent() > 0) {
						final String url = createRenewalUrl(getDeployment().getDeviceId());
						addErrorMessage("This device is nearing the expiration of "
								+ "its HOBOlink plan. Click "
								+ "<a href=\""
								+ url
								+ "\" target=\"_new\">here</a> to renew.");
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Reloads this bean first, then the header, sensor configuration, latest connections, latest
	 * data, device information and real-time plot beans, each found by its EL name; if one throws,
	 * the beans after it are not reloaded.
	 */
	@Override
	public void refresh() {
             data2Form();     
             FacesContext context = FacesContext.getCurrentInstance();
             DeviceDetailsHeaderBean deviceDetailsHeaderBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetailsHeader}", DeviceDetailsHeaderBean.class);
             deviceDetailsHeaderBean.data2Form();
             SensorConfigurationBean latestConditionsBean = context.getApplication().evaluateExpressionGet(context, "#{sensorConfig}", SensorConfigurationBean.class);
             latestConditionsBean.data2Form();
             LatestConnectionsBean latestConnectionsBean = context.getApplication().evaluateExpressionGet(context, "#{latestConnections}", LatestConnectionsBean.class);
             latestConnectionsBean.data2Form();
             LatestDataBean latestDataBean = context.getApplication().evaluateExpressionGet(context, "#{latestData}", LatestDataBean.class);
             latestDataBean.data2Form();
             DeviceInformationBean deviceInformationBean = context.getApplication().evaluateExpressionGet(context, "#{deviceInformation}", DeviceInformationBean.class);
             deviceInformationBean.data2Form();
             RealTimePlotsBean realTimePlotsBean = context.getApplication().evaluateExpressionGet(context, "#{realTimePlots}", RealTimePlotsBean.class);
             realTimePlotsBean.data2Form();			
	}

	/**
	 * Turns on the connections, events and alarms lookups in data2Form.
	 */
	@Override
	public boolean isActivityReported() {
		return true;
	}
	
	/**
	 * Turns on the data files and data queries lookups in data2Form.
	 */
	@Override
	public boolean isDataReported() {
		return true;
	}
}
