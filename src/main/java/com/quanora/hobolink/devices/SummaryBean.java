/*
 * Builds the layout of a user's summary page from the widgets saved for the userId request
 * parameter. Each widget becomes a Content holding a PrimeFaces panel, a draggable tied to that
 * panel, and a CSS position. At construction, the summary mode kept on the navigation bean decides
 * between edit mode, which enables dragging and shows the done link, and view mode. doneAction and
 * editAction switch that mode and navigate back to the page, so the next bean built reads the new
 * mode.
 */
package com.quanora.hobolink.devices;

import com.quanora.aurora.entity.Widgets;
import com.quanora.aurora.entity.manager.WidgetsFacade;
import com.quanora.hobolink.NavigationTabBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;
import org.primefaces.component.dnd.Draggable;
import org.primefaces.component.panel.Panel;

@ManagedBean(name = "summary")
@ViewScoped
public class SummaryBean implements Serializable {

    /**
     * Widgets as returned for the user; contents holds one entry per widget at the same index.
     */
    private List<Widgets> widgets;
    private List<Content> contents;
    /**
     * These flags are set together from the summary mode; they stay false, and modeStyleClass
     * stays null, when widget loading fails.
     */
    private boolean editLinkRendered;
    private boolean doneLinkRendered;
    private boolean draggableDisabled;
    private String modeStyleClass;
    private static Logger log = Logger.getLogger(SummaryBean.class);

    /**
     * Creates a new instance of SummaryBean
     */
    public SummaryBean() {

        WidgetsFacade wf = new WidgetsFacade();

        widgets = new ArrayList();
        contents = new ArrayList();

        // A missing or non-numeric userId makes parseInt throw. That error, like any lookup error,
        // is logged, and the constructor returns with empty lists and no mode set.
        try {
            widgets = wf.findByUser(Integer.parseInt(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("userId")));
        } catch (Exception e) {
            log.error("There was an error getting the widgets for the user.", e);
            return;
        }

        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);

        // Only the mode "edit", in any letter case, enables editing; any other mode value gives
        // the view layout.
        if (navigationTabBean.getSummaryMode().equalsIgnoreCase("edit")) {
            modeStyleClass = "devices-summary-content-edit";
            doneLinkRendered = true;
            editLinkRendered = false;
            draggableDisabled = false;
        } else {
            modeStyleClass = "devices-summary-content";
            doneLinkRendered = false;
            editLinkRendered = true;
            draggableDisabled = true;
        }

        // Ids come from the list index, so panel0 is the first widget returned, and the
        // draggable's for attribute uses the same id to target its panel.
        for (int i = 0; i < widgets.size(); i++) {
            Widgets widget = widgets.get(i);
            Content content = new Content();
            content.setId("panel" + i);
            // Saved pixel offsets become inline CSS; for example, top 40 and left 120 give "top:
            // 40px; left: 120px;".
            content.setCoordinates("top: " + widget.getTopPosition() + "px; left: " + widget.getLeftPosition() + "px;");
            // Device and graph widgets take their header from the deployment's description, and
            // other types use the widget's own description.
            if (widget.getWidgetTypeId().getDescription().equalsIgnoreCase("device")) {
                content.getPanel().setHeader(widget.getDeploymentId().getDescription());
            } else if (widget.getWidgetTypeId().getDescription().equalsIgnoreCase("graph")) {
                content.getPanel().setHeader(widget.getDeploymentId().getDescription());
            } else {
                content.getPanel().setHeader(widget.getDescription());
            }
            content.getDraggable().setFor("panel" + i);
            content.getDraggable().setRendered(true);
            contents.add(content);
        }
    }

    /**
     * Pairs its own Panel and Draggable with an id and a position for each entry. Both components
     * are created in the constructor, so the getters return them unless the setters replace them.
     */
    public class Content implements Serializable {

        private Panel panel;
        private Draggable draggable;
        private String id;
        private String coordinates;

        public Content() {
            panel = new Panel();
            draggable = new Draggable();
        }

        /**
         * @return the panel
         */
        public Panel getPanel() {
            return panel;
        }

        /**
         * @param panel the panel to set
         */
        public void setPanel(Panel panel) {
            this.panel = panel;
        }

        /**
         * @return the draggable
         */
        public Draggable getDraggable() {
            return draggable;
        }

        /**
         * @param draggable the draggable to set
         */
        public void setDraggable(Draggable draggable) {
            this.draggable = draggable;
        }

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the coordinates
         */
        public String getCoordinates() {
            return coordinates;
        }

        /**
         * @param coordinates the coordinates to set
         */
        public void setCoordinates(String coordinates) {
            this.coordinates = coordinates;
        }
    }

    public String doneAction() {

        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        // Any mode other than edit gives view mode on the next construction, so done switches the
        // page back to viewing.
        navigationTabBean.setSummaryMode("done");

        return "pretty:summary";
    }

    public String editAction() {
        FacesContext context = FacesContext.getCurrentInstance();
        NavigationTabBean navigationTabBean = context.getApplication().evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);
        // Stored on the navigation bean so that the bean built for the summary_edit outcome sees
        // edit mode.
        navigationTabBean.setSummaryMode("edit");

        return "pretty:summary_edit";
    }

    /**
     * @return the widgets
     */
    public List getWidgets() {
        return widgets;
    }

    /**
     * @param widgets the widgets to set
     */
    public void setWidgets(List widgets) {
        this.widgets = widgets;
    }

    /**
     * @return the contents
     */
    public List<Content> getContents() {
        return contents;
    }

    /**
     * @param contents the contents to set
     */
    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    /**
     * @return the modeStyleClass
     */
    public String getModeStyleClass() {
        return modeStyleClass;
    }

    /**
     * @param modeStyleClass the modeStyleClass to set
     */
    public void setModeStyleClass(String modeStyleClass) {
        this.modeStyleClass = modeStyleClass;
    }

    /**
     * @return the doneLinkRendered
     */
    public boolean isDoneLinkRendered() {
        return doneLinkRendered;
    }

    /**
     * @param doneLinkRendered the doneLinkRendered to set
     */
    public void setDoneLinkRendered(boolean doneLinkRendered) {
        this.doneLinkRendered = doneLinkRendered;
    }

    /**
     * @return the editLinkRendered
     */
    public boolean isEditLinkRendered() {
        return editLinkRendered;
    }

    /**
     * @param editLinkRendered the editLinkRendered to set
     */
    public void setEditLinkRendered(boolean editLinkRendered) {
        this.editLinkRendered = editLinkRendered;
    }

    /**
     * @return the draggableDisabled
     */
    public boolean isDraggableDisabled() {
        return draggableDisabled;
    }

    /**
     * @param draggableDisabled the draggableDisabled to set
     */
    public void setDraggableDisabled(boolean draggableDisabled) {
        this.draggableDisabled = draggableDisabled;
    }
}
