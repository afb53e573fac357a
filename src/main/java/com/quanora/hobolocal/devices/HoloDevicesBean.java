/*
 * Gives AbstractDevicesBean fixed answers. The tab-change handler does nothing, the getters return
 * null or a deployment id of 0, and every setter throws UnsupportedOperationException, so nothing
 * may write these properties through this bean.
 */
package com.quanora.hobolocal.devices;

import com.quanora.hobolink.devices.AbstractDevicesBean;

import java.io.Serializable;

import org.primefaces.event.TabChangeEvent;

/**
 * Stub implementation of AbstractDevicesBean.
 */
@SuppressWarnings("serial")
public class HoloDevicesBean extends AbstractDevicesBean implements Serializable {

	@Override
	public void onChange(TabChangeEvent event) {
	}

	@Override
	public String deviceDetails() {
		return null;
	}

	@Override
	public Integer getDeploymentId() {
		return 0;
	}

	@Override
	public void setDeploymentId(Integer deploymentId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getSummaryTabTooltip() {
		return null;
	}

	@Override
	public void setSummaryTabTooltip(String summaryTabTooltip) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPublicHash() {
		return null;
	}

	@Override
	public void setPublicHash(String publicHash) {
		throw new UnsupportedOperationException();
	}
}
