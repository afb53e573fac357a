/*
 * Loads one device's cellular settings into editable fields and saves them back after checking
 * them. Building the bean reads the device context from the deviceDetails bean, fetches the
 * settings through a facade and copies APN, username, password and phone number into fields.
 * form2Data then validates those fields, writes them into the same loaded settings object and
 * saves it through a new facade. Each message is added both to the FacesContext under "DlgConfig"
 * and to a list kept by the bean. A successful save changes the cancel button's label.
 */
package com.quanora.hobolink.config;

import com.quanora.devicecomm.device.CellularConfig;
import com.quanora.devicecomm.entity.CellularConfigFacade;
import com.quanora.hobolink.devices.DeviceDetailsBaseBean;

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

@ManagedBean(name = "cellConfig")
@ViewScoped
public class CellularConfigurationBean implements Serializable {
    /**
     * Cleared at the start of each form2Data call, so it holds only the current attempt's messages
     * plus any load error from construction.
     */
    private List<FacesMessage> facesMessages = new ArrayList<FacesMessage>();
    /**
     * Stays null when loading fails, and the form fields then stay null too.
     */
    private CellularConfig cellConfig;
    private String apn;
    private String username;
    private String password;
    private String phoneNumber;
    /**
     * Bound from the view, and validateForm calls getAttributes on all four, so every binding must
     * be set before form2Data runs.
     */
    private UIInput apnComponent;
    private UIInput usernameComponent;
    private UIInput passwordComponent;
    private UIInput phoneNumberComponent;
    /**
     * Set only after a successful save and never cleared for the life of the view.
     */
    private boolean hasSavedPage;
    private String serialNumber;
    private static Logger log = Logger.getLogger(CellularConfigurationBean.class);

    public CellularConfigurationBean() {
        log.debug("Creating CellularConfigurationBean " + this);
        // Loading runs in the constructor, so a FacesContext must be current when the bean is
        // created.
        data2Form();
    }

    private void data2Form() {
        FacesContext ctx = FacesContext.getCurrentInstance();
        DeviceDetailsBaseBean deviceDetailsBean =
            ctx.getApplication().evaluateExpressionGet(ctx, "#{deviceDetails}",
                                                       DeviceDetailsBaseBean.class);
        log.debug("Starting data2Form");
        try {
            log.debug("Retrieving cell config from facade");
            serialNumber = deviceDetailsBean.getDeviceContext().getSerialNumber();
            CellularConfigFacade facade =
                new CellularConfigFacade(deviceDetailsBean.getDeviceContext());
            cellConfig = facade.find();
        } catch (Exception e) {
            log.error("Exception loading form", e);
            // The load failure is reported as a page message rather than thrown, so the page still
            // renders with empty fields.
            addErrorMessage(getBundleText("cant.retrieve.config"));
            return;
        }

        if (cellConfig == null) {
            addErrorMessage(getBundleText("cant.retrieve.config"));
            return;
        }
        apn = cellConfig.getApn();
        username = cellConfig.getUsername();
        password = cellConfig.getPassword();
        phoneNumber = cellConfig.getPhoneNumber();
    }

    public void form2Data() {
        // Replaces the list instead of clearing it, so a list handed out earlier keeps its old
        // messages.
        facesMessages = new ArrayList<FacesMessage>();
        FacesContext ctx = FacesContext.getCurrentInstance();
        DeviceDetailsBaseBean deviceDetailsBean =
            ctx.getApplication().evaluateExpressionGet(ctx, "#{deviceDetails}",
                                                       DeviceDetailsBaseBean.class);
        try {
            // Checks the fields and copies them into cellConfig in one pass, so a failed check can
            // leave earlier fields already copied.
            validateForm(cellConfig);
        } catch (Exception e) {
            // The validation exceptions carry bundle text, which is shown as it is; an exception
            // with no message falls back to the generic save error.
            addErrorMessage(e.getMessage() != null ? e.getMessage() : getBundleText("cant.save.config"));
            return;
        }
        try {
            log.debug("Saving CellularConfig to facade");
            CellularConfigFacade facade =
                new CellularConfigFacade(deviceDetailsBean.getDeviceContext());
            // Saves the same object that was loaded in the constructor, with the edited values
            // applied on top.
            facade.save(cellConfig);
        } catch (Exception e) {
            log.error("Exception saving form", e);
            addErrorMessage(getBundleText("cant.save.config"));
            return;
        }

        // Reached only when both validation and save succeed.
        hasSavedPage = true;
        addInfoMessage(getBundleText("cell.saved"));
    }

    public String getManagerPage() {
        return "/manager.xhtml";
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public UIInput getApnComponent() {
        return apnComponent;
    }

    public void setApnComponent(UIInput apnComponent) {
        this.apnComponent = apnComponent;
    }

    public UIInput getUsernameComponent() {
        return usernameComponent;
    }

    public void setUsernameComponent(UIInput usernameComponent) {
        this.usernameComponent = usernameComponent;
    }

    public UIInput getPasswordComponent() {
        return passwordComponent;
    }

    public void setPasswordComponent(UIInput passwordComponent) {
        this.passwordComponent = passwordComponent;
    }

    public UIInput getPhoneNumberComponent() {
        return phoneNumberComponent;
    }

    public void setPhoneNumberComponent(UIInput phoneNumberComponent) {
        this.phoneNumberComponent = phoneNumberComponent;
    }

    public String getCancelActionText() {
        // For example, before any save the label is the "cancel" text; after a successful save it
        // becomes "done".
        return getBundleText(hasSavedPage ? "done" : "cancel");
    }

    public void setCancelActionText() {
        throw new UnsupportedOperationException();
    }
    

    public List<FacesMessage> getFacesMessages() {
        return facesMessages;
    }

    public void setFacesMessages(List<FacesMessage> facesMessages) {
        this.facesMessages = facesMessages;
    }

    private void validateForm(CellularConfig cellConfig) {

        // Marks every field valid first, so a red marker left by an earlier failed attempt is
        // removed.
        getApnComponent().getAttributes().put("styleClass", "valid-input");
        getUsernameComponent().getAttributes().put("styleClass", "valid-input");
        getPasswordComponent().getAttributes().put("styleClass", "valid-input");
        getPhoneNumberComponent().getAttributes().put("styleClass", "valid-input");

        // apn (w/ validation)
        getApnComponent().getAttributes().put("styleClass", "invalid-input");
        // The APN is marked invalid before the check and marked valid again only after it passes,
        // so a throw leaves that field marked.
        if (apn.isEmpty()) {
            throw new RuntimeException(getBundleText("must.not.be.empty"));
        }
        cellConfig.setApn(apn);
        getApnComponent().getAttributes().put("styleClass", "valid-input");

        // apn username (no validation)
        cellConfig.setUsername(username);

        // apn password (no validation)
        cellConfig.setPassword(password);

        // phone number (w/ validation)
        getPhoneNumberComponent().getAttributes().put("styleClass", "invalid-input");

        // Keeps only the digits, for example "(555) 123-4567" becomes "5551234567".
        StringBuilder sb = new StringBuilder(phoneNumber.length());
        // remove non-numerics
        for (int i = 0; i < phoneNumber.length(); i++) {
            char ch = phoneNumber.charAt(i);
            if (Character.isDigit(ch)) {
                sb.append(ch);
            }
        }
        // Zero digits are accepted and saved as an empty number; 1 to 6 digits are rejected, so
        // "12-34" (4 digits) fails and the phone field stays marked invalid.
        if (sb.length() > 0 && sb.length() < 7) {
            throw new RuntimeException(getBundleText("must.be.valid.phone.number"));
        }
        // Stores the digits-only form, not the text the user typed.
        cellConfig.setPhoneNumber(sb.toString());
        getPhoneNumberComponent().getAttributes().put("styleClass", "valid-input");
    }

    private void addErrorMessage(String msg) {
        FacesContext ctx = FacesContext.getCurrentInstance();
        // The message is tied to the "DlgConfig" client id, with an empty detail.
        ctx.addMessage("DlgConfig", new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, ""));
        // A separate message object with the same severity and text is kept for the bean's own
        // list.
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, ""));
    }

    private void addInfoMessage(String msg) {
        FacesContext ctx = FacesContext.getCurrentInstance();
        ctx.addMessage("DlgConfig", new FacesMessage(FacesMessage.SEVERITY_INFO, msg, ""));
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, msg, ""));
    }

    private String getBundleText(String key) {
        FacesContext ctx = FacesContext.getCurrentInstance();
        // Looks up the "configMsgs" bundle on each call; a key missing from it makes getString
        // throw a MissingResourceException.
        ResourceBundle bundle = ctx.getApplication().getResourceBundle(ctx, "configMsgs");
        return bundle.getString(key);
    }

}
