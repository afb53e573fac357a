/*
 * A JSF backing bean that loads a device's Wi-Fi settings into form fields, checks the user's
 * edits and writes them back to the device. The constructor fills the suite choices and calls
 * data2Form, which fetches a WifiConfig through a WifiXfaceFacade built from the deviceDetails
 * bean's device context. form2Data validates the fields into that same activeXface object, records
 * whether the SSID, suite or key changed, then saves it through a new facade. The superclass runs
 * its own data2Form, validateForm and form2Data steps on the same object. Every message goes both
 * to the FacesContext under "DlgConfig" and to a local list.
 */
package com.quanora.hobolink.config;

import com.quanora.devicecomm.device.WifiConfig;
import com.quanora.devicecomm.device.WifiConfig.SecurityKeyEncoding;
import com.quanora.devicecomm.device.WifiConfig.SecuritySuite;
import com.quanora.devicecomm.entity.WifiXfaceFacade;
import com.quanora.hobolink.devices.DeviceDetailsBaseBean;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIInput;
import javax.faces.component.UISelectBoolean;
import javax.faces.component.UISelectOne;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

/**
 * View scope keeps activeXface, isWifiChangedWhenSave and hasSavedPage across the requests of one
 * view, and form2Data depends on the object that data2Form loaded.
 */
@ManagedBean(name = "wifiConfig")
@ViewScoped
public class WifiConfigurationBean extends IpnetConfigurationBean implements
		Serializable {

	/**
	 * Replaced with an empty list at the start of each form2Data, so it holds only the latest
	 * save's messages.
	 */
	private List<FacesMessage> facesMessages = new ArrayList<FacesMessage>();
	private String ssid;
	private String securitySuite;
	private String securityKey;
	/**
	 * Starts true whenever the loaded key text is non-empty, including the masked "*****" value.
	 */
	private boolean hidesChars;
	private UIInput ssidComponent;
	private UISelectOne securityComponent;
	private UIInput securityKeyComponent;
	private UIInput maskedSecurityKeyComponent;
	private UISelectBoolean hideCharsComponent;
	/**
	 * Offered in this order; the last entry is the localized "none" text, which
	 * isSecurityKeyRequired and toSecuritySuiteText also use.
	 */
	private String[] securitySuites = new String[4];
	/**
	 * Edited in place by validateForm and then saved, so it also holds the values from the last
	 * save.
	 */
	private WifiConfig activeXface; // configuration loaded from the device
	public static final String WPA2_SUITE = "WPA2/802.11i";
	public static final String WPA_SUITE = "WPA";
	public static final String WEP_SUITE = "WEP";
	public static final String MOCK_SECURITY_KEY_VALUE = "*****";
	private boolean hasSavedPage;
	/**
	 * Set true by validation when the SSID, suite or key differs from activeXface; passed to
	 * setWifiChanged before saving.
	 */
	private boolean isWifiChangedWhenSave;
	private static Logger log = Logger.getLogger(WifiConfigurationBean.class);

	public WifiConfigurationBean() {
		securitySuites[0] = WPA2_SUITE;
		securitySuites[1] = WPA_SUITE;
		securitySuites[2] = WEP_SUITE;
		securitySuites[3] = getBundleText("security.none");
		// Loading in the constructor means the form shows the device values as soon as the view
		// creates the bean.
		data2Form();
	}

	public void data2Form() {

		FacesContext ctx = FacesContext.getCurrentInstance();
		DeviceDetailsBaseBean deviceDetailsBean = ctx.getApplication()
				.evaluateExpressionGet(ctx, "#{deviceDetails}",
						DeviceDetailsBaseBean.class);
		log.debug("Starting data2Form");
		try {
			log.debug("Retrieving Wifi config from facade");
			WifiXfaceFacade facade = new WifiXfaceFacade(
					deviceDetailsBean.getDeviceContext());
			activeXface = facade.find();
			log.debug("Found activeXface WifiConfig: " + activeXface);
		} catch (Exception e) {
			log.error("Exception loading form", e);
			addErrorMessage(getBundleText("cant.retrieve.config"));
			return;
		}
		super.data2Form(activeXface);
		isWifiChangedWhenSave = false;
		ssid = activeXface.getSsid();
		securitySuite = toSecuritySuiteText(activeXface.getSecuritySuite());
		// A secured suite with no stored key shows "*****" rather than an empty box.
		securityKey = createSecurityKey(activeXface);
		hidesChars = !securityKey.isEmpty();
	}

	public void form2Data() {
		facesMessages = new ArrayList<FacesMessage>();
		FacesContext ctx = FacesContext.getCurrentInstance();
		DeviceDetailsBaseBean deviceDetailsBean = ctx.getApplication()
				.evaluateExpressionGet(ctx, "#{deviceDetails}",
						DeviceDetailsBaseBean.class);
		try {
			// Must run before setWifiChanged, because it is what computes isWifiChangedWhenSave.
			validateForm(activeXface);
			activeXface.setWifiChanged(isWifiChangedWhenSave);
			super.validateForm(activeXface);
		} catch (Exception e) {
			// validateForm may already have written the SSID into activeXface before a later check
			// throws, so the object can hold partial edits.
			addErrorMessage(e.getMessage() != null ? e.getMessage() : getBundleText("cant.save.config"));
			return;
		}
		try {
			log.debug("Saving Wifi config to facade");
			WifiXfaceFacade facade = new WifiXfaceFacade(
					deviceDetailsBean.getDeviceContext());
			facade.save(activeXface);
		} catch (Exception e) {
			log.error("Exception saving form", e);
			addErrorMessage(getBundleText("cant.save.config"));
			return;
		}
		// Switches the dialog's cancel button label from "cancel" to "done".
		hasSavedPage = true;
		// saved, so the next save compares with these settings, as after data2Form
		isWifiChangedWhenSave = false;
		// Runs only after a successful save, so the superclass fields stay unchanged when the save
		// fails.
		super.form2Data(activeXface);
		addInfoMessage(getBundleText("wifi.saved"));
	}

	/**
	 * Each section marks its components "invalid-input" before checking and "valid-input" after,
	 * so a thrown exception leaves the failing field highlighted. Suite and key are compared with
	 * the values still in xface before they are overwritten.
	 */
	public void validateForm(WifiConfig xface) {

		// clear previous style class
		ssidComponent.getAttributes().put("styleClass", "valid-input");
		securityKeyComponent.getAttributes().put("styleClass", "valid-input");
		maskedSecurityKeyComponent.getAttributes()
				.put("styleClass", "valid-input");

		// check ssid
		ssidComponent.getAttributes().put("styleClass", "invalid-input");
		if (ssid.isEmpty()) {
			throw new RuntimeException(getBundleText("must.not.be.empty"));
		}
		if (!ssid.equals(xface.getSsid())) {
			isWifiChangedWhenSave = true;
		}

		xface.setSsid(ssid);
		ssidComponent.getAttributes().put("styleClass", "valid-input");

		// check security
		securityKeyComponent.getAttributes().put("styleClass", "invalid-input");
		maskedSecurityKeyComponent.getAttributes().put("styleClass",
				"invalid-input");
		// Compared before setSecuritySuite below, so xface still holds the loaded suite.
		if (!securitySuite.equals(toSecuritySuiteText(xface.getSecuritySuite()))) {
			isWifiChangedWhenSave = true;
		}

		if (securitySuite.equals(WPA2_SUITE) || securitySuite.equals(WPA_SUITE)) {
			validateFormWpaxSecurity(xface);
			// An untouched "*****" is saved as an empty key.
			xface.setSecurityKey(securityKey.equals(MOCK_SECURITY_KEY_VALUE) ? ""
					: securityKey);
			if (securitySuite.equals(WPA2_SUITE)) {
				xface.setSecuritySuite(SecuritySuite.WPA2);
			} else {
				xface.setSecuritySuite(SecuritySuite.WPA);
			}
			xface.setWepKeyClass(null);
		} else if (securitySuite.equals(WEP_SUITE)) {
			validateFormWepSecurity(xface);
			xface.setSecurityKey(securityKey.equals(MOCK_SECURITY_KEY_VALUE) ? ""
					: securityKey);
			xface.setSecuritySuite(SecuritySuite.WEP);
		} else { // no security
			xface.setSecurityKey("");
			// Also clears the form field, so the form shows no key after a switch to no security.
			securityKey = "";
			xface.setSecuritySuite(SecuritySuite.NONE);
			xface.setSecurityKeyEncoding(null);
			xface.setWepKeyClass(null);
		}

		securityKeyComponent.getAttributes().put("styleClass", "valid-input");
		maskedSecurityKeyComponent.getAttributes()
				.put("styleClass", "valid-input");
	}

	/**
	 * The key is compared with the text the form showed at load, using xface's key before it is
	 * overwritten. If nothing else changed, the length checks are skipped and the loaded encoding
	 * is kept. If the SSID or suite changed, a masked key is refused, while an unchanged real key
	 * is checked again. Any other key marks the config as changed.
	 */
	private void validateFormWpaxSecurity(WifiConfig xface) {

		if (securityKey.equals(createSecurityKey(xface))) {
			if (!isWifiChangedWhenSave) {
				return;
			} else { // settings changed but the key was left masked
				if (securityKey.equals(MOCK_SECURITY_KEY_VALUE)) {
					throw new RuntimeException(
							getBundleText("must.enter.key.for.security.type"));
				}
			}
		} else {
			isWifiChangedWhenSave = true;
		}

		// WPA keys shorter than 8 characters are rejected. Keys of 8 to 63 characters are stored
		// as a passphrase, a 64-character key must be all hex and is stored as INTEGER, and
		// longer keys are rejected.
		if (securityKey.length() < 8) {
			throw new RuntimeException(getBundleText("entry.too.short.0",
					Integer.valueOf(8)));
		}

		if (securityKey.length() <= 63) {
			xface.setSecurityKeyEncoding(SecurityKeyEncoding.PASSPHRASE);
		} else if (securityKey.length() == 64) {
			// Only a 64-character key has to be hex; passphrases may contain any characters.
			if (!validateHexChars(securityKey)) {
				throw new RuntimeException(getBundleText("must.be.hex.chars"));
			}
			xface.setSecurityKeyEncoding(SecurityKeyEncoding.INTEGER);
		} else {
			throw new RuntimeException(getBundleText("entry.too.long.0",
					Integer.valueOf(64)));
		}
	}

	/**
	 * Uses the same unchanged-key logic as the WPA check. A new WEP key must exactly match one of
	 * the two WepKeyClass lengths and be all hex, and it is always stored as INTEGER.
	 */
	private void validateFormWepSecurity(WifiConfig xface) {

		if (securityKey.equals(createSecurityKey(xface))) {
			if (!isWifiChangedWhenSave) {
				return;
			} else { // settings changed but the key was left masked
				if (securityKey.equals(MOCK_SECURITY_KEY_VALUE)) {
					throw new RuntimeException(
							getBundleText("must.enter.key.for.security.type"));
				}
			}
		} else {
			isWifiChangedWhenSave = true;
		}

		if (securityKey.length() != WifiConfig.WepKeyClass.WEP64.keyLength
				&& securityKey.length() != WifiConfig.WepKeyClass.WEP128.keyLength) {
			throw new RuntimeException(
					getBundleText("must.be.WEP64.or.WEP128.length"));
		}

		if (!validateHexChars(securityKey)) {
			throw new RuntimeException(getBundleText("must.be.hex.chars"));
		}

		xface.setSecurityKeyEncoding(SecurityKeyEncoding.INTEGER);
		// The length alone chooses the key class, because only these two lengths get past the
		// check above.
		if (securityKey.length() == WifiConfig.WepKeyClass.WEP64.keyLength) {
			xface.setWepKeyClass(WifiConfig.WepKeyClass.WEP64);
		} else {
			xface.setWepKeyClass(WifiConfig.WepKeyClass.WEP128);
		}
	}

	public String goManager() {
		log.debug("Leaving Ethernet Comm; going to Manager");
		// Navigation outcome handed back to JSF; it leads to the manager page.
		return "/manager.xhtml";
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getSecuritySuite() {
		return securitySuite;
	}

	public void setSecuritySuite(String securitySuite) {
		this.securitySuite = securitySuite;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public String getMockSecurityKeyValue() {
		return MOCK_SECURITY_KEY_VALUE;
	}

	public boolean isHidesChars() {
		return hidesChars;
	}

	public void setHidesChars(boolean hideChars) {
		this.hidesChars = hideChars;
	}

	public String[] getSecuritySuites() {
		return securitySuites;
	}

	/**
	 * Lists only the three suites that take a key, for example "WPA2/802.11i,WPA,WEP"; the "none"
	 * choice is left out.
	 */
	public String getSecurityKeySuitesCsv() {
		StringBuilder sb = new StringBuilder();

		sb.append(WPA2_SUITE);
		sb.append(',');
		sb.append(WPA_SUITE);
		sb.append(',');
		sb.append(WEP_SUITE);

		return sb.toString();
	}

	/**
	 * Compares with the localized "none" text, so it depends on the same bundle entry as
	 * securitySuites; a null suite gives false.
	 */
	public boolean isSecurityKeyRequired() {
		return securitySuite != null
				&& !securitySuite.equals(getBundleText("security.none"));
	}

	/**
	 * Always throws, so the property can be read but never set.
	 */
	public void setSecurityKeyRequired() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Label of the close button: "done" once a save has succeeded in this view, otherwise
	 * "cancel".
	 */
	public String getCancelActionText() {
		return getBundleText(hasSavedPage ? "done" : "cancel");
	}

	public UIInput getSsidComponent() {
		return ssidComponent;
	}

	public void setSsidComponent(UIInput ssidComponent) {
		this.ssidComponent = ssidComponent;
	}

	public UISelectOne getSecurityComponent() {
		return securityComponent;
	}

	public void setSecurityComponent(UISelectOne securityComponent) {
		this.securityComponent = securityComponent;
	}

	public UIInput getSecurityKeyComponent() {
		return securityKeyComponent;
	}

	public void setSecurityKeyComponent(UIInput securityKeyComponent) {
		this.securityKeyComponent = securityKeyComponent;
	}

	public UIInput getMaskedSecurityKeyComponent() {
		return maskedSecurityKeyComponent;
	}

	public void setMaskedSecurityKeyComponent(UIInput maskedSecurityKeyComponent) {
		this.maskedSecurityKeyComponent = maskedSecurityKeyComponent;
	}

	public UISelectBoolean getHideCharsComponent() {
		return hideCharsComponent;
	}

	public void setHideCharsComponent(UISelectBoolean hideCharsComponent) {
		this.hideCharsComponent = hideCharsComponent;
	}

	/**
	 * Always throws, like setSecurityKeyRequired.
	 */
	public void setCancelActionText() {
		throw new UnsupportedOperationException();
	}

	public List<FacesMessage> getFacesMessages() {
		return facesMessages;
	}

	public void setFacesMessages(List<FacesMessage> facesMessages) {
		this.facesMessages = facesMessages;
	}

	/**
	 * Gives the key text the form should show. A null key counts as empty. An empty key with a
	 * secured suite gives "*****", and with NONE gives "". Any stored key is returned unchanged.
	 */
	private String createSecurityKey(WifiConfig xface) {
		String key = xface.getSecurityKey() == null ? "" : xface
				.getSecurityKey();
		return key.isEmpty()
				&& !xface.getSecuritySuite().equals(SecuritySuite.NONE) ? WifiConfigurationBean.MOCK_SECURITY_KEY_VALUE
				: key;
	}

	/**
	 * Accepts digits and the letters a-f and A-F in either case; an empty string returns true.
	 */
	private boolean validateHexChars(String hexString) {

		char[] hexStringChars = hexString.toCharArray();
		for (char c : hexStringChars) {
			if (!Character.isDigit(c) && (c < 'a' || c > 'f')
					&& (c < 'A' || c > 'F')) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Converts the device suite to the form's label; NONE and any other value both become the
	 * localized "none" text.
	 */
	private String toSecuritySuiteText(SecuritySuite suite) {
		String text = null;
		switch (suite) {
		case WPA2:
			text = WPA2_SUITE;
			break;
		case WPA:
			text = WPA_SUITE;
			break;
		case WEP:
			text = WEP_SUITE;
			break;
		case NONE:
			text = getBundleText("security.none");
			break;
		default:
			text = getBundleText("security.none");
		}
		return text;
	}

	/**
	 * Each message is recorded twice: under the client id "DlgConfig" for JSF rendering and in
	 * facesMessages for code that reads the bean.
	 */
	private void addErrorMessage(String message) {
		FacesContext context = FacesContext.getCurrentInstance();
		context.addMessage("DlgConfig", new FacesMessage(
				FacesMessage.SEVERITY_ERROR, message, ""));
		getFacesMessages().add(
				new FacesMessage(FacesMessage.SEVERITY_ERROR, message, ""));
	}

	private void addInfoMessage(String message) {
		FacesContext context = FacesContext.getCurrentInstance();
		context.addMessage("DlgConfig", new FacesMessage(
				FacesMessage.SEVERITY_INFO, message, ""));
		getFacesMessages().add(
				new FacesMessage(FacesMessage.SEVERITY_INFO, message, ""));
	}

	/**
	 * MessageFormat runs only when parameters are passed. For example, "entry.too.short.0" with 8
	 * fills {0} with 8, while text without parameters is returned exactly as stored in the bundle.
	 */
	private String getBundleText(String key, Object... params) {
		FacesContext ctx = FacesContext.getCurrentInstance();
		ResourceBundle bundle = ctx.getApplication().getResourceBundle(ctx,
				"configMsgs");
		if (params == null || params.length == 0) {
			return bundle.getString(key);
		}

		return MessageFormat.format(bundle.getString(key), params);
	}
}
