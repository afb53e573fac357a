package com.quanora.hobolink.config;

import com.quanora.devicecomm.device.EthernetConfig;
import com.quanora.devicecomm.entity.DeviceEntityManager;
import com.quanora.devicecomm.entity.EthernetXfaceFacade;
import com.quanora.hobolink.devices.DeviceDetailsBaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

/**
 * Backing bean for Ethernet configuration dialog box.
 */
@ManagedBean(name = "commConfig")
@ViewScoped
public class EthernetConfigurationBean extends IpnetConfigurationBean implements Serializable
{
	private List<FacesMessage> facesMessages = new ArrayList<FacesMessage>();
	private EthernetConfig activeXface;
	private boolean hasSavedPage;
	private boolean foundFastData;
	private String serialNumber;

	private static Logger log = Logger.getLogger(EthernetConfigurationBean.class);

	/**
	 * Construct EthernetConfigurationBean.
	 */
	public EthernetConfigurationBean()
	{
		log.debug("Creating EthernetConfigurationBean " + this); //$NON-NLS-1$
		// Loads only from the cache, so the dialog can open without waiting on the device;
		// foundFastData records whether that was enough.
		data2FormFast();
	}

	/**
	 * Retrieve data from persisted entity only if it is already in the entity manager's cache.
	 */
	public void data2FormFast()
	{
		data2Form(true);
	}

	/**
	 * Retrieve latest data from the device for viewing.
	 */
	public void data2Form()
	{
		data2Form(false);
	}

	private void data2Form(boolean isFastRetrieval)
	{
		FacesContext ctx = FacesContext.getCurrentInstance();
		DeviceDetailsBaseBean deviceDetailsBean = ctx.getApplication().evaluateExpressionGet(ctx,
				"#{deviceDetails}", DeviceDetailsBaseBean.class); //$NON-NLS-1$
		log.debug("Starting data2Form"); //$NON-NLS-1$
		try
		{
			log.debug("Retrieving Ethernet config from facade"); //$NON-NLS-1$
			serialNumber = deviceDetailsBean.getDeviceContext().getSerialNumber();
			EthernetXfaceFacade facade = new EthernetXfaceFacade(deviceDetailsBean.getDeviceContext());
			if (isFastRetrieval)
				facade.setCachePolicy(DeviceEntityManager.CachePolicy.CACHE_ONLY);
			activeXface = facade.find();
		}
		catch (Exception e)
		{
			log.error("Exception loading form", e); //$NON-NLS-1$
			addErrorMessage(getBundleText("cant.retrieve.config")); //$NON-NLS-1$
			return;
		}
		if (isFastRetrieval)
		{
			// In fast mode a missing cached entry is not reported as an error; only the flag is
			// cleared and the form is still filled.
			foundFastData = activeXface != null;
		}
		else if (activeXface == null)
		{
			// A full retrieval that returns nothing shows the same error as a failed one.
			addErrorMessage(getBundleText("cant.retrieve.config")); //$NON-NLS-1$
			return;
		}
		super.data2Form(activeXface);
	}

	/**
	 * Update the persisted data with settings from form.
	 */
	public void form2Data()
	{
		// Starts a fresh list so only messages from this save attempt are kept; loading never
		// clears it.
		facesMessages = new ArrayList<FacesMessage>();

		FacesContext ctx = FacesContext.getCurrentInstance();
		DeviceDetailsBaseBean deviceDetailsBean = ctx.getApplication().evaluateExpressionGet(ctx,
				"#{deviceDetails}", DeviceDetailsBaseBean.class); //$NON-NLS-1$

		try
		{
			// Validation runs before the save, so invalid input never reaches the facade; its
			// exception text is shown to the user as is.
			validateForm(activeXface);
		}
		catch (Exception e)
		{
			addErrorMessage(e.getMessage() != null ? e.getMessage() : getBundleText("cant.save.config"));
			return;
		}

		try
		{
			log.debug("Saving Ethernet config to facade"); //$NON-NLS-1$
			EthernetXfaceFacade facade = new EthernetXfaceFacade(deviceDetailsBean.getDeviceContext());
			facade.save(activeXface);
		}
		catch (Exception e)
		{
			log.error("Exception saving form", e); //$NON-NLS-1$
			addErrorMessage(getBundleText("cant.save.config")); //$NON-NLS-1$
			return;
		}

		// Set only after a successful save; from then on the button reads "done" instead of
		// "cancel".
		hasSavedPage = true;
		super.form2Data(activeXface);
		addInfoMessage(getBundleText("ethernet.saved")); //$NON-NLS-1$
	}

	/**
	 * Return page to show if user cancels out of device configuration dialog.
	 * @return string jsf ID of manager page.
	 */
	public String getManagerPage()
	{
		return "/manager.xhtml"; //$NON-NLS-1$
	}

	/**
	 * Returns text to display on the 'CANCEL'/'DONE' button. Will be 'CANCEL' if user hasn't yet
	 * saved device, will be 'DONE' once user has saved a device.
	 * @return String text to use for button
	 */
	public String getCancelActionText()
	{
		return getBundleText(hasSavedPage ? "done" : "cancel"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setCancelActionText()
	{
		// This property is read-only; its text always comes from hasSavedPage.
		throw new UnsupportedOperationException();
	}

	/**
	 * Get list of faces messages queued for this facelet.
	 * @return List<FacesMessage> objects.
	 */
	public List<FacesMessage> getFacesMessages()
	{
		return facesMessages;
	}

	/**
	 * Set list of faces messages for this facelet.
	 * @param List<FacesMessage> facesMessages
	 */
	public void setFacesMessages(List<FacesMessage> facesMessages)
	{
		this.facesMessages = facesMessages;
	}

	/**
	 * Get 'foundFastData' as text string having value of either "true" if fast data found,
	 * or "false" if no fast data in cache.
	 * @return String either "true" or "false".
	 */
	public String getFoundFastDataAsText()
	{
		return Boolean.toString(foundFastData);
	}

	/**
	 * Get whether or not activeXface is currently set.
	 * @return boolean true if activeXface is set.
	 */
	public boolean isActiveXface()
	{
		return this.activeXface != null;
	}

	private void addErrorMessage(String message)
	{
		FacesContext ctx = FacesContext.getCurrentInstance();
		// Each message goes both to the context, under the "DlgConfig" client id, and to this
		// bean's own list, as separate instances.
		ctx.addMessage("DlgConfig", new FacesMessage(FacesMessage.SEVERITY_ERROR, message, "")); //$NON-NLS-1$ //$NON-NLS-2$
		getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, message, "")); //$NON-NLS-1$
	}

	private void addInfoMessage(String message)
	{
		FacesContext ctx = FacesContext.getCurrentInstance();
		ctx.addMessage("DlgConfig", new FacesMessage(FacesMessage.SEVERITY_INFO, message, "")); //$NON-NLS-1$ //$NON-NLS-2$
		getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, message, "")); //$NON-NLS-1$
	}

	private String getBundleText(String key)
	{
		FacesContext ctx = FacesContext.getCurrentInstance();
		ResourceBundle bundle = ctx.getApplication().getResourceBundle(ctx, "configMsgs"); //$NON-NLS-1$
		// A key missing from the "configMsgs" bundle throws MissingResourceException, which none
		// of the callers catch.
		return bundle.getString(key);
	}

}
