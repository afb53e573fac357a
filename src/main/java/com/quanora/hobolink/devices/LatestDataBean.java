/*
 * Backs a view-scoped panel that lists a deployment's latest data files and saved exports, both
 * read from the deviceDetails bean when the bean is constructed. data2Form turns each data file
 * into a pojo holding a new/old marker span and a ready-made HTML download link, and turns each
 * export into a pojo holding its name and query. selectedIndex and allLinkText record which tab is
 * showing, and onChange updates them from tab events. linkAction uses selectedIndex to choose the
 * navigation outcome, and for the files view it first pushes deploymentId into the navigation
 * bean.
 */
package com.quanora.hobolink.devices;

import com.quanora.aurora.entity.DataFiles;
import com.quanora.aurora.entity.datadelivery.DataQueryDWDevice;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.pojos.SimpleDataFilePojo;
import com.quanora.hobolink.pojos.SimpleDataQueryDeploymentPojo;
import com.quanora.hobolink.util.URLParamEncoder;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.ResourceHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.primefaces.event.TabChangeEvent;

@ManagedBean(name = "latestData")
@ViewScoped
public class LatestDataBean implements Serializable {

    /**
     * Index of the active tab: 0 for the data files tab and 1 for the exports tab; linkAction
     * branches on it.
     */
    private int selectedIndex;
    private List<SimpleDataFilePojo> latestDataFiles;
    private List<SimpleDataQueryDeploymentPojo> latestDataQueries;
    /**
     * Both tooltip values are HTML fragments wrapped in literal single-quote characters, and they
     * are built once in the constructor.
     */
    private String latestDataTooltip;
    private String latestDatasetsTooltip;
    private String allLinkText;
    /**
     * Stays null when deviceDetails has no deployment, because data2Form returns before setting
     * it.
     */
    private Integer deploymentId;
    private boolean hasPeripheralModules;
    /**
     * Holds HTML markup (a span with an id) when the device has a peripheral module, and plain
     * text otherwise.
     */
    private String title;

    /**
     * Constants must match the tab component ids exactly, because onChange resolves them with
     * valueOf; their declaration order is not used.
     */
    private enum TABS {
        customDataTab, dataFilesTab
    }

    ;
    private static Logger log = Logger.getLogger(LatestDataBean.class);

    /**
     * Creates a new instance of LatestDataBean
     */
    public LatestDataBean() {

        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext externalContext = context.getExternalContext();
        // Defaults for the files tab are set before data2Form runs, and data2Form overrides them
        // with the exports tab when the device has a peripheral module.
        allLinkText = "All Files";
        selectedIndex = 0;

        data2Form();

        // jsf images path (with javax.faces.resource)
        String learnImageUrl = externalContext.getRequestContextPath()
                + ResourceHandler.RESOURCE_IDENTIFIER
                + "/pill-learn.png"
                + Util.getFacesMapping(context)
                + "?ln=images";

        // learnImageUrl follows the JSF resource URL form: context path, resource identifier, file
        // name with the faces mapping appended, then the library as ln. With context path /app and
        // an .xhtml mapping it becomes /app/javax.faces.resource/pill-learn.png.xhtml?ln=images.
        // Each tooltip links its help page through that image.
        setLatestDataTooltip("'This panel lists the latest data files that have been" +
                "<br/>read out from the logger.<span class=\"help-pill-learn\"><a href=\""
                + "/WebHelp/Content/Viewing%20Data/download-data.htm"
                + "\" target=\"_blank\"><img src=\""
                + learnImageUrl
                + "\" border=\"0\"/></a></span>'");

        setLatestDatasetsTooltip("'This panel lists the latest saved export settings " +
                "<br/>that include this logger.<span class=\"help-pill-learn\"><a href=\""
                + "/WebHelp/Content/Viewing%20Data/export-data.htm"
                + "\" target=\"_blank\"><img src=\""
                + learnImageUrl
                + "\" border=\"0\"/></a></span>'");
    }

    /**
     * This method creates the data needed for the form to display over the
     * original bean
     */
    public void data2Form() {
        // Lists are reset first, so a repeated call starts empty, and they are empty rather than
        // null when no deployment exists.
        latestDataFiles = new ArrayList();
        latestDataQueries = new ArrayList();

        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext externalContext = context.getExternalContext();
        // Resolves the deviceDetails bean through EL; it supplies the deployment and both latest
        // lists.
        DeviceDetailsBean deviceDetailsBean = context.getApplication().evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);

        if (deviceDetailsBean.getDeployment() == null) {
            return;
        }

        setDeploymentId(deviceDetailsBean.getDeployment().getId());
        // A device with a peripheral module opens on the exports tab (index 1), and its link reads
        // All Exports; otherwise the files tab (index 0) is shown.
        if (DeviceModuleUtilities.hasPeripheral(deviceDetailsBean.getDeployment().getDeviceId())) {
            this.selectedIndex = 1;
            this.hasPeripheralModules = true;
            setTitle("<span id=\"dataSetsQtip\">Data</span>");
            allLinkText = "All Exports";
        } else {
            this.selectedIndex = 0;
            this.hasPeripheralModules = false;
            setTitle("Data");
        }

        //Latest data files
        for (DataFiles dataFile : deviceDetailsBean.getLatestDataFiles()) {
            SimpleDataFilePojo pojo = new SimpleDataFilePojo();
            // An isDownloaded value of 0 marks the file as new; any other value gets the old
            // marker.
            if (dataFile.getIsDownloaded() == 0) {
                pojo.setNewSpan("<span class=\"new\"></span>");
            } else {
                pojo.setNewSpan("<span class=\"old\"></span>");
            }
            // The file name is URL-encoded for the query string, but it is HTML-escaped separately
            // for the visible link text.
            String encodedDataFileName = URLParamEncoder.encode(dataFile.getDataFileName());

            // Builds the whole anchor as a string, joining parameters with &amp; because the link
            // is emitted as HTML. n carries the file name, sn the logger serial number, d the
            // deployment id, u the userId request parameter, t the file type and f the file id.
            pojo.setDownloadUrl("<a href=\""
                    + ((HttpServletRequest) externalContext.getRequest()).getContextPath() + "/" + "DataFileServlet" + "?n="
                    + encodedDataFileName + "&amp;sn=" + deviceDetailsBean.getDeployment().getDeviceId().getSerialNumber() + "&amp;d=" + deviceDetailsBean.getDeployment().getId()
                    + "&amp;u=" + URLParamEncoder.encode(context.getExternalContext().getRequestParameterMap().get("userId"))
                    + "&amp;t=" + dataFile.getFileType() + "&amp;f=" + dataFile.getId()
                    + "\">" + StringEscapeUtils.escapeHtml4(dataFile.getDataFileName()) + "</a>");
            latestDataFiles.add(pojo);
        }

        //Latest datasets
        for (DataQueryDWDevice dataQueryDevice : deviceDetailsBean.getLatestDataQueries()) {
            SimpleDataQueryDeploymentPojo pojo = new SimpleDataQueryDeploymentPojo();
            // The export name comes from the linked query, and the query object itself is kept on
            // the pojo for the page.
            pojo.setName(dataQueryDevice.getDataQueryId().getQueryName());
            pojo.setDataQuery(dataQueryDevice.getDataQueryId());
            latestDataQueries.add(pojo);
        }
    }

    public void onChange(TabChangeEvent event) {

        // valueOf throws IllegalArgumentException for a tab id that is not the name of a TABS
        // constant.
        TABS selectedTab = TABS.valueOf(event.getTab().getId());
        switch (selectedTab) {
            // Maps tabs to the same indexes data2Form uses, files 0 and exports 1, and the link
            // text follows the tab.
            case dataFilesTab:
                selectedIndex = 0;
                allLinkText = "All Files";
                break;
            case customDataTab:
                selectedIndex = 1;
                allLinkText = "All Exports";
                break;
        }
    }

    public String linkAction() {
        // Index 0 sends the user to the data files view filtered to this deployment, and any other
        // index goes to the exports view. deploymentId must already have been set by data2Form
        // before this runs.
        if (selectedIndex == 0) {
            FacesContext context = FacesContext.getCurrentInstance();
            NavigationTabBean navigationBean = context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
            // The filter is stored on the navigation bean as the deployment id string; for
            // example, 42 becomes "42".
            navigationBean.setDataFilesDeviceFilter(deploymentId.toString());
            return "pretty:data";
        } else {
            return "pretty:custom";
        }
    }

    /**
     * @return the latestDataFiles
     */
    public List getLatestDataFiles() {
        return latestDataFiles;
    }

    /**
     * @param latestDataFiles the latestDataFiles to set
     */
    public void setLatestDataFiles(List latestDataFiles) {
        this.latestDataFiles = latestDataFiles;
    }

    /**
     * @return the allLinkText
     */
    public String getAllLinkText() {
        return allLinkText;
    }

    /**
     * @param allLinkText the allLinkText to set
     */
    public void setAllLinkText(String allLinkText) {
        this.allLinkText = allLinkText;
    }

    /**
     * @return the selectedIndex
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * @param selectedIndex the selectedIndex to set
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * @return the latestDataTooltip
     */
    public String getLatestDataTooltip() {
        return latestDataTooltip;
    }

    /**
     * @param latestDataTooltip the latestDataTooltip to set
     */
    public void setLatestDataTooltip(String latestDataTooltip) {
        this.latestDataTooltip = latestDataTooltip;
    }

    /**
     * @return the latestDataQueries
     */
    public List getLatestDataQueries() {
        return latestDataQueries;
    }

    /**
     * @param latestDataQueries the latestDataQueries to set
     */
    public void setLatestDataQueries(List latestDataQueries) {
        this.latestDataQueries = latestDataQueries;
    }

    /**
     * @return the latestDatasetsTooltip
     */
    public String getLatestDatasetsTooltip() {
        return latestDatasetsTooltip;
    }

    /**
     * @param latestDatasetsTooltip the latestDatasetsTooltip to set
     */
    public void setLatestDatasetsTooltip(String latestDatasetsTooltip) {
        this.latestDatasetsTooltip = latestDatasetsTooltip;
    }

    /**
     * @return the deploymentId
     */
    public Integer getDeploymentId() {
        return deploymentId;
    }

    /**
     * @param deploymentId the deploymentId to set
     */
    public void setDeploymentId(Integer deploymentId) {
        this.deploymentId = deploymentId;
    }

    /**
     * @return the hasPeripheralModules
     */
    public boolean getHasPeripheralModules() {
        return hasPeripheralModules;
    }

    /**
     * @param hasPeripheralModules the hasPeripheralModules to set
     */
    public void setHasPeripheralModules(boolean hasPeripheralModules) {
        this.hasPeripheralModules = hasPeripheralModules;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

}
