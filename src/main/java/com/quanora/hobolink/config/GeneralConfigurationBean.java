package com.quanora.hobolink.config;

import com.quanora.hobolink.devices.DeviceInformationBean;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

/**
 * Backs the General panel of the configuration tree. The panel shows the device's general
 * information, which {@code #{deviceInformation}} already computes, so this bean holds no state
 * of its own: it only brings that information up to date when the panel is selected.
 */
@ManagedBean(name = "generalConfig")
@ViewScoped
public class GeneralConfigurationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Reloads what the General panel shows: recomputes the device information of the current
	 * deployment through {@code #{deviceInformation}}.
	 */
	public void data2Form() {
		FacesContext context = FacesContext.getCurrentInstance();
		DeviceInformationBean deviceInformationBean = context.getApplication()
				.evaluateExpressionGet(context, "#{deviceInformation}", DeviceInformationBean.class);
		deviceInformationBean.data2Form();
	}
}
