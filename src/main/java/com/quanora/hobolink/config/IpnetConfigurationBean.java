package com.quanora.hobolink.config;

import com.quanora.devicecomm.device.NetXfaceConfig;
import com.quanora.util.net.NetUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

import javax.faces.component.UIInput;
import javax.faces.component.UISelectBoolean;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

/**
 * A ManagedBean providing the UI backing for the IpNetwork configuration page.  
 * Note: this class is abstract -- only concrete implementations can be used as
 *       Managed Beans.
 */
public abstract class IpnetConfigurationBean implements Serializable
{

    private boolean dhcp;
    private String ipAddress;
    private String netmask;
    private String gatewayAddress;
    private String dnsServerAddress;
    private String secondaryDnsAddress;

    private boolean secondaryDnsSupported;

    private UISelectBoolean dhcpComponent;
    private UIInput ipAddressComponent;
    private UIInput netmaskComponent;
    private UIInput gatewayAddressComponent;
    private UIInput dnsAddressComponent;
    private UIInput secondaryDnsComponent;

    private static Logger log = Logger.getLogger(IpnetConfigurationBean.class);

    /**
     * Populate the UI form with the content of a device network interface
     * configuration.
     * @param xface The network interface to configure
     */
    public void data2Form (NetXfaceConfig xface)
    {

        this.dhcp = (xface == null ? true : !xface.isStaticAddress());

        secondaryDnsSupported = (xface == null ? false : xface.isSecondaryDnsSupported());

        if (this.dhcp) {
            this.ipAddress = "";
            this.netmask = "";
            this.gatewayAddress = "";
            this.dnsServerAddress = "";
            this.secondaryDnsAddress = "";
        } else {
            this.ipAddress = NetUtilities.asIpv4String(xface.getIpAddress());
            this.netmask = NetUtilities.asIpv4String(xface.getNetmask());
            this.gatewayAddress = NetUtilities.asIpv4String(xface.getGatewayAddress());
            this.dnsServerAddress = NetUtilities.asIpv4String(xface.getPrimaryDnsAddress());
            this.secondaryDnsAddress = NetUtilities.asIpv4String(xface.getSecondaryDnsAddress());
        }
        
        log.debug("ipAddress is " + this.ipAddress);
    }

    /**
     * Update a device network interface with the data contained in the UI form.
     * @param xface The network interface to configure
     */
    public void form2Data (NetXfaceConfig xface)
    {
        if (this.dhcp) {
            this.ipAddress = "";
            this.netmask = "";
            this.gatewayAddress = "";
            this.dnsServerAddress = "";
            this.secondaryDnsAddress = "";
        }
    }

    /**
     * Validate and update a device network interface with the data contained in 
     * the UI form.
     * @param xface The network interface to configure
     */
    public void validateForm (NetXfaceConfig xface)
    {            
        if (this.dhcp) {
            xface.setAddressSource(NetXfaceConfig.AddressSource.DHCP);
        } else {
            xface.setAddressSource(NetXfaceConfig.AddressSource.STATIC);
            try {
                this.ipAddressComponent.getAttributes().put("styleClass", "valid-input");
                this.netmaskComponent.getAttributes().put("styleClass", "valid-input");
                this.gatewayAddressComponent.getAttributes().put("styleClass", "valid-input");
                this.dnsAddressComponent.getAttributes().put("styleClass", "valid-input");
                this.ipAddressComponent.getAttributes().put("styleClass", "invalid-input");
                xface.setIpAddress(NetUtilities.asIpv4Array(this.ipAddress));
                this.ipAddressComponent.getAttributes().put("styleClass", "valid-input");
                this.netmaskComponent.getAttributes().put("styleClass", "invalid-input");
                xface.setNetmask(NetUtilities.asIpv4Array(netmask));
                this.netmaskComponent.getAttributes().put("styleClass", "valid-input");
                this.gatewayAddressComponent.getAttributes().put("styleClass", "invalid-input");
                xface.setGatewayAddress(NetUtilities.asIpv4Array(gatewayAddress));
                this.gatewayAddressComponent.getAttributes().put("styleClass", "valid-input");
                this.dnsAddressComponent.getAttributes().put("styleClass", "invalid-input");
                xface.setPrimaryDnsAddress(NetUtilities.asIpv4Array(dnsServerAddress));
                this.dnsAddressComponent.getAttributes().put("styleClass", "valid-input");
                if (secondaryDnsSupported) {
                    this.secondaryDnsComponent.getAttributes().put("styleClass", "invalid-input");
                    int[] addressArray = null;
                    if (!secondaryDnsAddress.isEmpty()) 
                    {
                        addressArray = NetUtilities.asIpv4Array(secondaryDnsAddress);
                    }
                    xface.setSecondaryDnsAddress(addressArray);
                    this.secondaryDnsComponent.getAttributes().put("styleClass", "valid-input");
                }
            } catch (IllegalArgumentException e) {
                log.error("Form validation failed: " + e);
                if (e.getMessage().equals("Invalid netmask")) {
                    throw new RuntimeException(getBundleText("must.be.valid.netmask"));
                } else {
                    throw new RuntimeException(getBundleText("must.be.valid.ip"));
                }
            }
        }
    }

    /**
     * Get the selected address source for the network interface.
     * @return  The selected address source for the network interface
     */
    public boolean isDhcp ()
    {
        return this.dhcp;
    }

    /**
     * Set the selected address source for the network interface.
     * @param dhcp  the address source for the network interface to set
     */
    public void setDhcp (boolean dhcp)
    {
        this.dhcp = dhcp;
    }
    
    /**
     * Get the IP address for the network interface.
     * @return  The IP address for the network interface
     */
    public String getIpAddress ()
    {
        return this.ipAddress;
    }

    /**
     * Set the IP address for the network interface.
     * @param ipAddress The IP address for the network interface to set
     */
    public void setIpAddress (String ipAddress)
    {
        this.ipAddress = ipAddress;
    }
    
    /**
     * Get the subnet mask for the network interface.
     * @return  The subnet mask for the network interface
     */
    public String getNetmask ()
    {
        return this.netmask;
    }

    /**
     * Set the subnet mask for the network interface.
     * @param netmask   The subnet mask for the network interface to set
     */
    public void setNetmask (String netmask)
    {
        this.netmask = netmask;
    }

    /**
     * Get the gateway address for the network interface.
     * @return  The gateway address for the network interface
     */
    public String getGatewayAddress ()
    {
        return this.gatewayAddress;
    }

    /**
     * Set the gateway address for the network interface.
     * @param gatewayAddress   The gateway address for the network interface to set
     */
    public void setGatewayAddress (String gatewayAddress)
    {
        this.gatewayAddress = gatewayAddress;
    }

    /**
     * Get the DNS server address for the network interface.
     * @return  The DNS server address for the network interface
     */
    public String getDnsServerAddress ()
    {
        return this.dnsServerAddress;
    }

    /**
     * Set the DNS server address for the network interface.
     * @param dnsServerAddress  The DNS server address for the network interface to set
     */
    public void setDnsServerAddress (String dnsServerAddress)
    {
        this.dnsServerAddress = dnsServerAddress;
    }

    public String getSecondaryDnsAddress ()
    {
        return this.secondaryDnsAddress;
    }

    public void setSecondaryDnsAddress (String secondaryDnsAddress)
    {
        this.secondaryDnsAddress = secondaryDnsAddress;
    }
    /**
     * Return whether or not the xface supports out-band Secondary DNS 
     * configuration.
     * @return Whether Secondary DNS is supported for the xface
     */
    public boolean isSecondaryDnsSupported() {
        return secondaryDnsSupported;
    }

    public void setSecondaryDnsSupported(boolean secondaryDnsSupported) {
        this.secondaryDnsSupported = secondaryDnsSupported;
    }

    /**
     * Get the UI backing for the DHCP toggle
     * @return  The UI backing for the DHCP toggle
     */
    public UISelectBoolean getDhcpComponent()
    {
        return this.dhcpComponent;
    }
    
    /**
     * Set the UI backing for the DHCP toggle
     * @param dhcpComponent The UI backing for the DHCP toggle
     */
    public void setDhcpComponent (UISelectBoolean dhcpComponent)
    {
        this.dhcpComponent = dhcpComponent;
    }

    /**
     * Get the UI backing for the IP address field.
     * @return  The UI backing for the IP address field
     */
    public UIInput getIpAddressComponent()
    {
        return this.ipAddressComponent;
    }

    /**
     * Set the UI backing for the IP address field.
     * @param ipAddressComponent    The UI backing for the IP address field
     */
    public void setIpAddressComponent (UIInput ipAddressComponent)
    {
        this.ipAddressComponent = ipAddressComponent;
    }

    /**
     * Get the UI backing for the netmask field.
     * @return  The UI backing for the netmask field
     */
    public UIInput getNetmaskComponent()
    {
        return this.netmaskComponent;
    }

    /**
     * Set the UI backing for the netmask field.
     * @param netmaskComponent  The UI backing for the netmask field
     */
    public void setNetmaskComponent (UIInput netmaskComponent)
    {
        this.netmaskComponent = netmaskComponent;
    }

    /**
     * Get the UI backing for the gateway address field.
     * @return  The UI backing for the gateway address field
     */
    public UIInput getGatewayAddressComponent()
    {
        return this.gatewayAddressComponent;
    }

    /**
     * Set the UI backing for the gateway address field.
     * @param gatewayAddressComponent   The UI backing for the gateway address field
     */
    public void setGatewayAddressComponent (UIInput gatewayAddressComponent)
    {
        this.gatewayAddressComponent = gatewayAddressComponent;
    }

    /**
     * Get the UI backing for the DNS server address field.
     * @return  The UI backing for the DNS server address field
     */
    public UIInput getDnsAddressComponent()
    {
        return this.dnsAddressComponent;
    }

    /**
     * Set the UI backing for the DNS server address field.
     * @param dnsAddressComponent   The UI backing for the DNS server address field
     */
    public void setDnsAddressComponent (UIInput dnsAddressComponent)
    {
        this.dnsAddressComponent = dnsAddressComponent;
    }

    /**
     * Get the UI backing for the secondary DNS server address field.
     * @return  The UI backing for the secondary DNS server address field
     */
    public UIInput getSecondaryDnsComponent()
    {
        return this.secondaryDnsComponent;
    }
    
    /**
     * Set the UI backing for the secondary DNS server address field.
     * @param secondaryDnsComponent The UI backing for the secondary DNS server address field
     */
    public void setSecondaryDnsComponent (UIInput secondaryDnsComponent)
    {
        this.secondaryDnsComponent = secondaryDnsComponent;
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
