/*
 * Holds one relay's identifiers, labels, default and current state, display strings and a few UI
 * flags. It also defines the string constants for relay state text, tooltips, qualifiers and image
 * names. Nothing in the class reads those constants or derives one field from another: the
 * current-state fields keep whatever callers store. Only toggleDefaultStatePromptRendered and
 * toString do more than get or set.
 */
package com.quanora.hobolink.pojos;

import com.quanora.aurora.entity.DeviceRelays;

public class SimpleDeviceRelayPojo {

    private static final long serialVersionUID = 1L;

    /**
     * Text constants that no method in this class reads; callers compare or display them.
     */
    public static final String RELAY_ACTIVATED = "Activated";
    public static final String RELAY_DEACTIVATED = "Deactivated";

    public static final String RELAY_OPEN = "Open";
    public static final String RELAY_CLOSED = "Closed";
    public static final String RELAY_UNKNOWN = "Unknown";

    /**
     * The plain tooltips have the same text as RELAY_CLOSED and RELAY_OPEN, so equals() on a
     * stored tooltip cannot tell which constant supplied it.
     */
    public static final String RELAY_CLOSED_TOOLTIP = "Closed";
    public static final String RELAY_CLOSED_NOT_NORMAL_TOOLTIP = "Closed (normally Open)";
    public static final String RELAY_OPEN_TOOLTIP = "Open";
    public static final String RELAY_OPEN_NOT_NORMAL_TOOLTIP = "Open (normally Closed)";

    /**
     * Same state words as RELAY_CLOSED and RELAY_OPEN but wrapped in parentheses.
     */
    public static final String RELAY_CLOSED_QUANTIFIER = "(Closed)";
    public static final String RELAY_OPEN_QUANTIFIER = "(Open)";

    /**
     * Bare file names with no folder part.
     */
    public static final String RELAY_CLOSED_IMAGE = "relay-closed.png";
    public static final String RELAY_CLOSED_NOT_NORMAL_IMAGE = "relay-closed-not-normal.png";
    public static final String RELAY_OPEN_IMAGE = "relay-open.png";
    public static final String RELAY_OPEN_NOT_NORMAL_IMAGE = "relay-open-not-normal.png";
    public static final String RELAY_UNKNOWN_IMAGE = "relay-unknown.png";

    /**
     * Boxed like uid and relayNumber, so each is null until set.
     */
    private Integer id;

    private Integer uid;

    private Integer relayNumber;

    private String label;

    private String labelStyle;

    private String title;

    // Default state
    private DeviceRelays.RelayState defaultRelayState;

    // Current state
    private Integer currentRelayState;

    private String currentRelayStateTooltip;

    private String currentRelayStateImage;

    private String currentRelayStateText;

    private String currentRelayStateQuantifier;

    /**
     * Null until a caller stores an action; nothing here acts on it.
     */
    private DeviceRelays.RelayAction forceRelayAction;

    /**
     * Starts true, so a new instance is collapsed until setCollapsed(false) is called.
     */
    private boolean collapsed = true;

    /**
     * Starts false. toggleDefaultStatePromptRendered flips it, and setDefaultStatePromptRendered
     * overwrites it.
     */
    private boolean defaultStatePromptRendered = false;

    private boolean usedInAlarmAction = false;

    // Getters & setters

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRelayNumber() {
        return relayNumber;
    }

    public void setRelayNumber(Integer relayNumber) {
        this.relayNumber = relayNumber;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DeviceRelays.RelayState getDefaultRelayState() {
        return defaultRelayState;
    }

    public void setDefaultRelayState(DeviceRelays.RelayState defaultRelayState) {
        this.defaultRelayState = defaultRelayState;
    }

    public Integer getCurrentRelayState() {
        return currentRelayState;
    }

    public void setCurrentRelayState(Integer currentRelayState) {
        this.currentRelayState = currentRelayState;
    }

    public String getCurrentRelayStateTooltip() {
        return currentRelayStateTooltip;
    }

    public void setCurrentRelayStateTooltip(String currentRelayStateTooltip) {
        this.currentRelayStateTooltip = currentRelayStateTooltip;
    }

    public String getCurrentRelayStateImage() {
        return currentRelayStateImage;
    }

    public void setCurrentRelayStateImage(String currentRelayStateImage) {
        this.currentRelayStateImage = currentRelayStateImage;
    }

    public String getCurrentRelayStateQuantifier() {
        return currentRelayStateQuantifier;
    }

    public void setCurrentRelayStateQuantifier(String currentRelayStateQuantifier) {
        this.currentRelayStateQuantifier = currentRelayStateQuantifier;
    }

    public void setCurrentRelayStateText(String currentRelayStateText) {
        this.currentRelayStateText = currentRelayStateText;
    }

    public String getCurrentRelayStateText() {
        return currentRelayStateText;
    }

    public DeviceRelays.RelayAction getForceRelayAction() {
        return forceRelayAction;
    }

    public void setForceRelayAction(DeviceRelays.RelayAction action) {
        forceRelayAction = action;
    }

    public boolean isDefaultStatePromptRendered() {
        return defaultStatePromptRendered;
    }

    public void setDefaultStatePromptRendered(boolean defaultStatePromptRendered) {
        this.defaultStatePromptRendered = defaultStatePromptRendered;
    }

    /**
     * Inverts the flag without looking at any other field, so two calls in a row restore the
     * starting value.
     */
    public void toggleDefaultStatePromptRendered() {
        this.defaultStatePromptRendered = !this.defaultStatePromptRendered;
    }

    public boolean isUsedInAlarmAction() {
        return usedInAlarmAction;
    }

    public void setUsedInAlarmAction(boolean usedInAlarmAction) {
        this.usedInAlarmAction = usedInAlarmAction;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Uses the get prefix for a primitive boolean, so the bean property is still named collapsed.
     */
    public boolean getCollapsed() {
        return this.collapsed;
    }

    public String getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    /**
     * Requires title to be non-null and at least two characters long. A null title throws
     * NullPointerException, and a one-character title gives an end index of -1, so substring
     * throws StringIndexOutOfBoundsException. For example, "Pump-A" has length 6, the end index is
     * 4, and the result is "Pump".
     */
    @Override
    public String toString() {
        // The title without its last two characters
        return title.substring(0, title.length() - 2);
    }
}
