/*
 * Declares the accessors and actions a devices bean must provide; DeviceDetailsBaseBean.data2Form
 * resolves the #{devices} expression as this type and reads the deployment id and public hash from
 * it.
 */
package com.quanora.hobolink.devices;

import java.io.Serializable;

import org.primefaces.event.TabChangeEvent;

public abstract class AbstractDevicesBean implements Serializable{
        
        public abstract void onChange(TabChangeEvent event);

        public abstract String deviceDetails();

        public abstract Integer getDeploymentId();

        public abstract void setDeploymentId(Integer deploymentId);

        public abstract String getSummaryTabTooltip();

        public abstract void setSummaryTabTooltip(String summaryTabTooltip);

        public abstract String getPublicHash();

        public abstract void setPublicHash(String publicHash);
}
