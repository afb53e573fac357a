/*
 * Fills the header fields of a device details page from the deviceDetails bean. The constructor
 * and each later data2Form call resolve that bean through EL, read its Deployment, pick a network
 * configuration page from the device's host module and store the deployment's description.
 * HoloDeviceDetailsBean.refresh calls data2Form again so these fields follow the device.
 */
package com.quanora.hobolocal.devices;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.hobolink.devices.DeviceDetailsBaseBean;

import java.io.Serializable;

import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class HoloDeviceDetailsHeaderBean implements Serializable {
	private String deploymentDescription;
	private String networkConfigPage;
	private static Logger log = org.apache.log4j.Logger.getLogger(HoloDeviceDetailsHeaderBean.class);

	/**
	 * The constructor runs data2Form, so the deviceDetails bean must already be resolvable in the
	 * current FacesContext when this bean is created.
	 */
	public HoloDeviceDetailsHeaderBean() {
		data2Form();
	}

	public void data2Form() {
		// get handle to model
		FacesContext ctx = FacesContext.getCurrentInstance();
		DeviceDetailsBaseBean deviceDetailsBean = ctx.getApplication()
			.evaluateExpressionGet(ctx, "#{deviceDetails}", DeviceDetailsBaseBean.class);
		Deployments deployment = deviceDetailsBean.getDeployment();
		// With no deployment, both fields keep their earlier values, which are still null if this
		// happens during construction.
		if (deployment == null) {
			return;
		}

		// set network_config page - it's contingent upon device's host type
		if (((HoloDeviceDetailsBean)deviceDetailsBean).isCellularHost()) {
			// The checks run cellular first, then WiFi, then ethernet, so a device with several
			// modules gets the first match. The casts require deviceDetails to be a
			// HoloDeviceDetailsBean.
			networkConfigPage = "/config_comm_cellular.xhtml";
		} else if (((HoloDeviceDetailsBean)deviceDetailsBean).isWifiHost()) {
			networkConfigPage = "/config_comm_wifi.xhtml";
		} else if (((HoloDeviceDetailsBean)deviceDetailsBean).isEthernetHost()) {
			networkConfigPage = "/config_comm_ethernet.xhtml";
		} else {
			// This is reached when none of the three modules is found, which includes the case
			// where no device entity is cached.
			networkConfigPage = null;
		}
		log.debug("networkConfigPage has been set to: " + networkConfigPage);
		
		// set deployment's description
		deploymentDescription = DeploymentUtilities.description(deployment);
	}

	public String getDeploymentDescription() {
		return deploymentDescription;
	}

	public void setDeploymentDescription(String deploymentDescription) {
		this.deploymentDescription = deploymentDescription;
	}

	public String getNetworkConfigPage() {
		return networkConfigPage;
	}

	public String getHostConfigPage() {
		return "/config_host.xhtml";
	}

	public String getDataOffloadPage() {
		return "/action_data_offload.xhtml";
	}
}
