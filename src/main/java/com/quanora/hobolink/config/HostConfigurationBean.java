package com.quanora.hobolink.config;

import com.quanora.devicecomm.device.HostConfig;
import com.quanora.devicecomm.entity.DeviceHostFacade;
import com.quanora.hobolink.devices.DeviceDetailsBaseBean;
import com.quanora.util.net.NetUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

/**
 * A ManagedBean providing the UI backing for the Data Host configuration page.
 */
@ManagedBean (name="hostConfig")
@ViewScoped
public class HostConfigurationBean implements Serializable 
{
    private List<FacesMessage> facesMessages = new ArrayList<FacesMessage>();
    private HostConfig deviceHost;
    private String hostAddress; // String will either hold a domain name, or a dotted-quad IP address
    private String tcpPort;     // Note: port numbers are held temporarily as strings, to aid validation.
    private String udpPort;
    private UIInput hostAddressComponent;
    private UIInput tcpPortComponent;
    private UIInput udpPortComponent;
    private boolean hasSavedPage;
    private String serialNumber;    

    private static Logger log = Logger.getLogger(HostConfigurationBean.class);

    /**
     * Create the UI backing for the Data Host page, and populate the default 
     * form data.
     */
    public HostConfigurationBean ()
    {
        log.debug("Creating HostConfigurationBean " + this);
        data2Form();
    }

    /**
     * Populate the UI form with the content of the device Data Host 
     * configuration.
     */
    private void data2Form ()
    {
        FacesContext ctx = FacesContext.getCurrentInstance();
        DeviceDetailsBaseBean deviceDetailsBean = 
            ctx.getApplication().evaluateExpressionGet(ctx, 
                                                                            "#{deviceDetails}", 
                                                                            DeviceDetailsBaseBean.class);        
        log.debug("Starting data2Form");
        try {
            log.debug("Retrieving device host config from facade");
            serialNumber = deviceDetailsBean.getDeviceContext().getSerialNumber();
            DeviceHostFacade facade = new DeviceHostFacade(deviceDetailsBean.getDeviceContext());
            deviceHost = facade.find();
        } catch (Exception e) {
            log.error("Exception loading form", e);
            addErrorMessage(getBundleText("cant.retrieve.config"));
            return;
        }
        
        if (deviceHost == null) {
            addErrorMessage(getBundleText("cant.retrieve.config"));
            return;
        }
        
        if (deviceHost.isDomainNameBased()) {
            hostAddress = deviceHost.getDomainName();
        } else {
            hostAddress = NetUtilities.asIpv4String(deviceHost.getIpAddress());
        }
        tcpPort = (deviceHost.getTcpPort() == 0) ? "" : Integer.valueOf(deviceHost.getTcpPort()).toString();
        udpPort = (deviceHost.getUdpPort() == 0) ? "" : Integer.valueOf(deviceHost.getUdpPort()).toString();

    }
    
    /**
     * Update the device Data Host configuration with the data contained in the 
     * UI form.
     */
    public void form2Data ()
    {
        this.facesMessages = new ArrayList<FacesMessage>();
        FacesContext ctx = FacesContext.getCurrentInstance();
        DeviceDetailsBaseBean deviceDetailsBean = 
            ctx.getApplication().evaluateExpressionGet(ctx, 
                                                                            "#{deviceDetails}", 
                                                                            DeviceDetailsBaseBean.class);        
        try {
            validateForm(this.deviceHost);
        } catch (Exception e) {
            addErrorMessage(e.getMessage() != null ? e.getMessage() : getBundleText("cant.save.config"));
            return;
        }

        try {
            log.debug("Saving HostConfig to facade");
            DeviceHostFacade facade = new DeviceHostFacade(deviceDetailsBean.getDeviceContext());
            facade.save(this.deviceHost);
        } catch (Exception e) {
            log.error("Exception saving form", e);
            addErrorMessage(getBundleText("cant.save.config"));
            return;
        }
        
        this.hasSavedPage = true;
        addInfoMessage(getBundleText("host.saved"));   
    }

    /**
     * Get the page to return to on cancel.
     * @return  The page to return to on cancel
     */
    public String getManagerPage()
    {
        return "/manager.xhtml";
    }

    /**
     * Get the Data Host address.
     * @return  The Data Host address
     */
    public String getHostAddress()
    {
        return this.hostAddress;
    }

    /**
     * Set the Data Host address.
     * @param address   The Data Host address
     */
    public void setHostAddress (String address)
    {
        this.hostAddress = address;
    }

    /**
     * Get the TCP port for the Data Host.
     * @return  The TCP port for the Data Host
     */
    public String getTcpPort()
    {
        return this.tcpPort;
    }

    /**
     * Set the TCP port for the Data Host.
     * @param port  The TCP port for the Data Host
     */
    public void setTcpPort (String port)
    {
        this.tcpPort = port;
    }

    /**
     * Get the UDP port for the Data Host.
     * @return  The UDP port for the Data Host
     */
    public String getUdpPort()
    {
        return this.udpPort;
    }

    /**
     * Set the UDP port for the Data Host.
     * @param port  The UDP port for the Data Host
     */
    public void setUdpPort (String port)
    {
        this.udpPort = port;
    }
    
    /**
     * Get the UI backing for Data Host address.
     * @return  The UI backing for Data Host address.
     */
    public UIInput getHostAddressComponent()
    {
        return this.hostAddressComponent;
    }

    /**
     * Set the UI backing for Data Host address.
     * @param hostAddressComponent   The UI backing for Data Host address.
     */
    public void setHostAddressComponent (UIInput hostAddressComponent)
    {
        this.hostAddressComponent = hostAddressComponent;
    }

    /**
     * Get the UI backing for Tcp Port.
     * @return  The UI backing for Tcp Port.
     */
    public UIInput getTcpPortComponent()
    {
        return this.tcpPortComponent;
    }

    /**
     * Set the UI backing for Tcp Port.
     * @param tcpPortComponent   The UI backing for Tcp Port.
     */
    public void setTcpPortComponent (UIInput tcpPortComponent)
    {
        this.tcpPortComponent = tcpPortComponent;
    }
    
    /**
     * Get the UI backing for Udp Port.
     * @return  The UI backing for Udp Port.
     */
    public UIInput getUdpPortComponent()
    {
        return this.udpPortComponent;
    }

    /**
     * Set the UI backing for Udp Port.
     * @param udpPortComponent   The UI backing for Udp Port.
     */
    public void setUdpPortComponent (UIInput udpPortComponent)
    {
        this.udpPortComponent = udpPortComponent;
    }

    /**
     * Get the text to display for the page's cancel button, depending on 
     * whatever properties have been already saved to the device.
     * @return  The text to display for the page's cancel button
     */
    public String getCancelActionText ()
    {
        return getBundleText(this.hasSavedPage ? "done" : "cancel");
    }
    
    /**
     * Unsupported.
     */
    public void setCancelActionText ()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Get a list of all the messages on this page.
     * @return  A list of all the messages on this page
     */
    public List<FacesMessage> getFacesMessages()
    {
        return this.facesMessages;
    }

    /**
     * Set a list of all the messages on this page.
     * @param facesMessages a list of all the messages on this page
     */
    public void setFacesMessages (List<FacesMessage> facesMessages)
    {
        this.facesMessages = facesMessages;
    }
    
    /**
     * Validate Data Host configuration form contents.
     * @param deviceHost The Data Host configuration to validate
     */
    private void validateForm (HostConfig deviceHost)
    {
        getHostAddressComponent().getAttributes().put("styleClass", "valid-input");
        getTcpPortComponent().getAttributes().put("styleClass", "valid-input");
        getUdpPortComponent().getAttributes().put("styleClass", "valid-input");

        // Validate Data Host address
        try {
            getHostAddressComponent().getAttributes().put("styleClass", "invalid-input");
            deviceHost.setIpAddress(NetUtilities.asIpv4Array(this.hostAddress));
            deviceHost.setDomainNameBased(false);
        } catch (IllegalArgumentException e) {
            // Post-condition: not an IP address
            // Now interpret hostAddress as domain name.
            // Assume domain name if there is at least one dot 
            // character in the address
            if (hostAddress.isEmpty () || hostAddress.indexOf('.') < 0) {
                throw new RuntimeException(getBundleText("host.address.not.valid"));
            }
            deviceHost.setDomainName (hostAddress);
            deviceHost.setDomainNameBased (true);
        }
        getHostAddressComponent().getAttributes().put("styleClass", "valid-input");
        
        // Validate TCP port.
        try {
            getTcpPortComponent().getAttributes().put("styleClass", "invalid-input");
            if (this.tcpPort.isEmpty()) {
                deviceHost.setTcpPort(0);
            } else {
                int port = Integer.parseInt(this.tcpPort);
                if (port < 1 || port > 65535) {
                    throw new RuntimeException (getBundleText("port.not.valid"));
                }
                deviceHost.setTcpPort(port);
            }
            getTcpPortComponent().getAttributes().put("styleClass", "valid-input");
            
            // Now do the same for the UDP port.
            getUdpPortComponent().getAttributes().put("styleClass", "invalid-input");
            if (this.udpPort.isEmpty()) {
                deviceHost.setUdpPort(0);
            } else {
                int port = Integer.parseInt(this.udpPort);
                if (port < 1 || port > 65535) {
                    throw new RuntimeException (getBundleText("port.not.valid"));
                }
                deviceHost.setUdpPort(port);
            }            
            getUdpPortComponent().getAttributes().put("styleClass", "valid-input");
        } catch (NumberFormatException e) {
            throw new RuntimeException (getBundleText("port.not.valid"));
        }
        
        // Post-condition: TCP and UDP ports are valid
        
        // At least one of the TCP or UDP ports must be non-zero.
        if (deviceHost.getTcpPort() == 0 && deviceHost.getUdpPort() == 0) {
            getTcpPortComponent().getAttributes().put("styleClass", "invalid-input");
            getUdpPortComponent().getAttributes().put("styleClass", "invalid-input");
            throw new RuntimeException (getBundleText("port.must.be.defined"));
        }
    }
    
    /**
     * Add an error message to the message list.
     * @param message   The message to add
     */
    private void addErrorMessage (String message)
    {
        FacesContext ctx = FacesContext.getCurrentInstance();
        ctx.addMessage("DlgConfig", new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));           
    }
    
    /**
     * Add an informational message to the message list.
     * @param message   The message to add
     */
    private void addInfoMessage (String message)
    {
        FacesContext ctx = FacesContext.getCurrentInstance();
        ctx.addMessage("DlgConfig", new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, message, "")); 
    }

    /**
     * Get a message from the page's configMsgs.properties.
     * @param key   The identifier for the message
     * @return      The requested message
     */
    private String getBundleText (String key)
    {
        FacesContext ctx = FacesContext.getCurrentInstance();
        ResourceBundle bundle = ctx.getApplication().getResourceBundle(ctx, "configMsgs");
        return bundle.getString(key);
    }
    
}
