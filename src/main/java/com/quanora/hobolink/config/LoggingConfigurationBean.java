package com.quanora.hobolink.config;

import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.StatusTypes;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.entity.manager.DevicesFacade;
import com.quanora.aurora.entity.manager.StatusTypesFacade;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.hobolink.devices.DeviceDetailsBean;
import com.quanora.hobolink.devices.DeviceDetailsHeaderBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.persistence.NoResultException;

import org.apache.log4j.Logger;

/**
 * A ManagedBean providing the UI backing for the Device Logging configuration tab.
 */
@ManagedBean(name="loggingConfig")
@ViewScoped
public class LoggingConfigurationBean implements Serializable 
{
	private List<FacesMessage> facesMessages = new ArrayList<FacesMessage>();
    private boolean startRendered;
    private boolean stopRendered;

    private static Logger log = Logger.getLogger(LoggingConfigurationBean.class);
    
	/**
	 * Create a new instance of this ManagedBean.  This is required to create an 
	 * initialized instance from the JSF framework upon first reference from the 
	 * managed bean name.
	 */
	public LoggingConfigurationBean()
	{
	    // Populate the default form data
	    data2Form();
	}
	
	/**
     * Add an error message to the message list.
     * @param message   The message to add
     */
    private void addErrorMessage (String message)
	{
        FacesContext.getCurrentInstance().addMessage("LoggingConfig", new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
		getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));			
	}

	/**
	 * Add an informational message to the message list.
	 * @param message	The message to add
	 */
    private void addInfoMessage (String message)
	{
        FacesContext.getCurrentInstance().addMessage("LoggingConfig", new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
		getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));	
	}
    
	/**
	 * Set the start/stop button states from the device's current logging 
	 * status.
	 */
	public void data2Form()
	{
	    this.facesMessages = new ArrayList<FacesMessage>();

        FacesContext context = FacesContext.getCurrentInstance();    

        // Get the DeviceDetailsBean instance
        DeviceDetailsBean deviceDetailsBean = context.getApplication()
                                .evaluateExpressionGet(context, 
                                "#{deviceDetails}", DeviceDetailsBean.class);

        if (deviceDetailsBean.getDeployment() == null)
        {
            return;
        }
        Devices device = deviceDetailsBean.getDeployment().getDeviceId();

        if (device.getStatusTypeId() != null)
        {
            if (device.getStatusTypeId().getDescription().equalsIgnoreCase("logging"))
            {
                this.startRendered = false;
                this.stopRendered = true;
            }
            else if (device.getStatusTypeId().getDescription().equalsIgnoreCase("stopped"))
            {
                this.startRendered = true;
                this.stopRendered = false;                
            }
        }
        else
        {
            this.startRendered = true;
            this.stopRendered = false;
        }
	}
	
	/**
	 * Update the device's logging status to the given status and save it.
	 */
	public void form2Data(String status)
	{
        this.facesMessages = new ArrayList<FacesMessage>();

        DeploymentsFacade dpf = new DeploymentsFacade();
        DevicesFacade df = new DevicesFacade();
        StatusTypesFacade stf = new StatusTypesFacade();
                
        StatusTypes loggingStatus = null;
        StatusTypes stoppedStatus = null;

        Deployments deployment = null;
        Devices device = null;

        FacesContext context = FacesContext.getCurrentInstance();
        DeviceDetailsBean deviceDetailsBean = context.getApplication()
                                                    .evaluateExpressionGet(context, 
                                                    "#{deviceDetails}", DeviceDetailsBean.class);

        DeviceDetailsHeaderBean deviceDetailsHeaderBean = 
        context.getApplication()
                .evaluateExpressionGet(context, "#{deviceDetailsHeader}", 
                        DeviceDetailsHeaderBean.class);
		
		// Get the selected Deployment by its id        
        try
        {
            deployment = dpf.findById(deviceDetailsBean.getDeployment().getId());
            device = deployment.getDeviceId();
            
            if (status.equalsIgnoreCase("logging"))
            {
                // Get the "logging" StatusType object
                loggingStatus = stf.findLoggingStatusType();
            }
            else if (status.equalsIgnoreCase("stopped"))
            {
                // Get the "stopped" StatusType object
                stoppedStatus = stf.findStoppedStatusType();
            }
        }
        catch(NoResultException nre)
        {
            log.error("The deployment id was not found.", nre);
            addErrorMessage("The device's logging status configuration was not found.");
            return;
        }
        catch(Exception e)
        {
            log.error("The deployment id was not found.", e);
            addErrorMessage("An error occurred while trying to load the device's logging status configuration.");
            return;
        }
        
        if (status.equalsIgnoreCase("logging"))
        {
            // Update the Device's StatusType to "logging"
            device.setStatusTypeId(loggingStatus);
            device.setNotifyDeviceOfChange(new Short("1"));
            device.setUpdatedBy(deployment.getUserId().getId());
            device.setUpdatedAt(new Date());
        }
        else if (status.equalsIgnoreCase("stopped"))
        {
            // Update the Device's StatusType to "stopped"
            device.setStatusTypeId(stoppedStatus);
            device.setNotifyDeviceOfChange(new Short("1"));
            device.setUpdatedBy(deployment.getUserId().getId());
            device.setUpdatedAt(new Date());
        }
      
        try
        {
            device = df.save(device);
        }
        catch(Exception e)
        {
            log.error("Database Error: ", e);
            addErrorMessage("An error occurred while trying to save the logging status configuration.");
            return;
        }

        // Refresh the device details beans
        deviceDetailsBean.data2Form();
        deviceDetailsHeaderBean.data2Form();
        
        // Reset start/stop button states
        if (status.equalsIgnoreCase("logging"))
        {
            addInfoMessage("Logging status configuration successfully saved. Logging will be started the next time " +
                           DeploymentUtilities.description(deployment) + " connects.");
            this.startRendered = false;
            this.stopRendered = true;
        }
        else if (status.equalsIgnoreCase("stopped"))
        {
            addInfoMessage("Logging status configuration successfully saved. Logging will be stopped the next time " +
                           DeploymentUtilities.description(deployment) + " connects.");
            this.startRendered = true;
            this.stopRendered = false;
        }
	}

	/**
	 * Get the list of messages added to the configuration form.
	 * @return a list of all the messages added to the configuration form
	 */
	public List<FacesMessage> getFacesMessages()
	{
		return this.facesMessages;
	}

	/**
	 * Set the list of messages added to the configuration form.
	 * @param facesMessages   a list of all the messages added to the configuration form
	 */
	public void setFacesMessages(List<FacesMessage> facesMessages)
	{
		this.facesMessages = facesMessages;
	}

    /**
     * Enable/disable the "Stop" button.
     * @return a boolean
     */
    public boolean isStopRendered() 
    {
        return stopRendered;
    }

    /**
     * Enable/disable the "Stop" button.
     * @param stopRendered    a boolean
     */
    public void setStopRendered(boolean stopRendered) 
    {
        this.stopRendered = stopRendered;
    }

    /**
     * Enable/disable the "Start" button.
     * @return a boolean
     */
    public boolean isStartRendered() 
    {
        return startRendered;
    }

    /**
     * Enable/disable the "Start" button.
     * @param startRendered    a boolean
     */
    public void setStartRendered(boolean startRendered) 
    {
        this.startRendered = startRendered;
    }
}
