/*
 * Holds what a view needs to show and configure one device sensor as a leaf of the device sensor
 * tree: labels, styles, readings, relay, battery, analog and scaling fields, mostly as plain
 * properties. Apart from toString, the computed values all come from alarmConditions and the relay
 * fields. getAlarmImage reduces the alarm conditions to one image name, and getAlarmTooltip maps
 * that name back to a sentence. getLatestConditionImage and getLatestConditionTooltip pick either
 * the relay pair or those alarm results. setScalingActive is the one setter with a side effect:
 * turning scaling off clears four scaling validity flags.
 */
package com.quanora.hobolink.pojos;

import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.Alarms;
import com.quanora.aurora.entity.OnsetEntityEnums;
import com.quanora.aurora.entity.ScaledSeries;

import java.util.List;

import javax.faces.model.SelectItem;

/**
 * SimpleDeviceSensorPojo holds the display and configuration state of a single device sensor,
 * used as a leaf node of the device sensor tree.
 * 
 */
public class SimpleDeviceSensorPojo
{
	private static final long serialVersionUID = 1L;
	
	// image names for the alarm state of the device sensor
    public static final String ALARMSDISABLED = "alarms-disabled.png";
    /**
     * getAlarmImage returns this when the first tripped condition's value modifier is ABOVE. The
     * BELOW image follows the same rule, and the range image covers any other non-null modifier.
     */
    public static final String ALARMSTRIPPEDABOVE = "alarms-tripped-above.png";
    public static final String ALARMSTRIPPEDBELOW = "alarms-tripped-below.png";
    public static final String ALARMSTRIPPEDRANGE = "alarms-tripped-range.png";
    /**
     * Returned when the tripped condition that stopped the scan has no value modifier at all.
     */
    public static final String ALARMSTRIPPED = "alarms-tripped.png"; // this is for default trip state
    /**
     * Pending outranks active: getAlarmImage picks this when no condition tripped and at least one
     * active alarm is neither written to the device nor marked for deletion.
     */
    public static final String ALARMSPENDING = "alarms-pending.png";
    public static final String ALARMSACTIVE = "alarms-active.png";
	
	/**
	 * Compared case-sensitively against relayState. Any other value, not only "Open", gives the
	 * open image and the RELAY_OPEN tooltip.
	 */
	public static final String RELAY_CLOSED = "Closed";
	public static final String RELAY_OPEN = "Open";
	
	private Integer id;
	
	
	private Integer uid;
	private String label;
	private String labelStyle;
	private String latestConditionLabel;
	private String productCode;
	private String sensorSerialNumber;
	private String deviceSerialNumber;
	private String displayMeasurementType;
	private String displayUnitsOfMeasurement;
	private String defaultUnitsOfMeasurement;
	
	private String latestReading;
	
	/**
	 * Starts true, so a new node is shown collapsed until setCollapsed(false) is called.
	 */
	private boolean collapsed = true;
	private Integer sequenceNumber;
	private boolean derived;
	
	
	private Integer channelNumber;
	private String loggingStatusImage;
	private boolean enableGraph;
	
	private Integer configTreeRowIndex;
	
	
	private boolean obus = false;
	
	private boolean totalizable;
	
	private boolean enableGraphTotals;
	
	private boolean analog = false;
	private List<SelectItem> analogSensorProducts;
	private Integer analogSensorProduct;
	private String analogSensorProductStyle;
	private boolean noSensorAttachedAnalog = false;
	private boolean logging;
	
	private String maxOutput;
	private String maxOutputType;
	private boolean maxOutputRendered = false;
	
	private String latestStatsTooltip;
	private String latestStatsTooltipStyle;
	private boolean hasStats = false; // no stats yet
	private String latestConditionLabelStyle;
	private String latestConditionReadingStyle;
	private String latestConditionUnitsStyle;

	// tells the view that the product family is SRW
	private boolean srw = false;
	
	// tells the view that this is a battery sensor
	private boolean battery = false;
	private String batterySpan;
	private String batteryProgress;

	// relay fields
	private boolean relay = false;
	private String relayState;
	
	// alarm fields
	private List<AlarmConditions> alarmConditions;
	/**
	 * Stored on its own: getAlarmImage works out the pending state from alarmConditions and never
	 * reads this flag.
	 */
	private boolean alarmPending = false;
	private Integer hasAlarm;
	private String alarmUrl;

	// scaling fields
	private boolean scalingActive;
	private Integer scalingDirty;
	private ScaledSeries scalingConfig;
	
    /**
     * These four flags start true. setScalingActive(false) resets them to true but leaves the four
     * range flags further down untouched.
     */
    private boolean scalingNameValid = true;
    private boolean scalingMultiplierValid = true;
    private boolean scalingUnitValid = true;
    private boolean scalingOffsetValid = true;
    
	/**
	 * Range endpoints are kept as strings. Nothing in this class parses or checks them; their
	 * validity lives in the separate flags below.
	 */
	private String scalingRealLow;
	private String scalingRealHigh;
	private String scalingScaledLow;
	private String scalingScaledHigh;
	
    /**
     * Like the other validity flags these start true, but only their own setters change them, so a
     * false value survives turning scaling off.
     */
    private boolean scalingRealLowValid = true;
    private boolean scalingRealHighValid = true;
    private boolean scalingScaledLowValid = true;
    private boolean scalingScaledHighValid = true;
	
	// styles for analog scaling fields
	private String scalingAnalogUnitsStyle;
	private String scalingAnalogRealLowStyle;
	private String scalingAnalogScaledLowStyle;
	private String scalingAnalogRealHighStyle;
	private String scalingAnalogScaledHighStyle;
	private String scalingAnalogSeriesNameStyle;

	public Integer getId()
	{
		return id;
	}
	public void setId( Integer id )
	{
		this.id = id;
	}
	
	
	
	public String getLatestConditionLabel()
	{
	    return latestConditionLabel;
	}
	
	public void setLatestConditionLabel( String latestConditionLabel )
	{
	    this.latestConditionLabel = latestConditionLabel;
	}
	
	public String getLabel()
	{
		return label;
	}
	public void setLabel( String label )
	{
		this.label = label;
	}

	public String getProductCode()
	{
		return productCode;
	}
	public void setProductCode( String productCode )
	{
		this.productCode = productCode;
	}
	
	public String getSensorSerialNumber()
	{
		return sensorSerialNumber;
	}
	public void setSensorSerialNumber( String sensorSerialNumber )
	{
		this.sensorSerialNumber = sensorSerialNumber;
	}
	
	public String getDeviceSerialNumber()
	{
		return deviceSerialNumber;
	}
	public void setDeviceSerialNumber( String deviceSerialNumber )
	{
		this.deviceSerialNumber = deviceSerialNumber;
	}
	
	public void setEnableGraphTotals(boolean enableGraphTotals)
	{
		this.enableGraphTotals = enableGraphTotals;
	}
	
	public boolean isEnableGraphTotals()
	{
		return enableGraphTotals;
	}
	
	
	/**
	 * Turning scaling off forces the name, multiplier, offset and unit flags back to true; turning
	 * it on changes no flag. For example, with scalingNameValid false, setScalingActive(false)
	 * leaves it true, while a false scalingRealLowValid stays false.
	 */
	public void setScalingActive( boolean scalingActive )
	{
		this.scalingActive = scalingActive;
		
		if ( !scalingActive ){
			// reset the scaling validation to true (clear invalid state)
			this.setScalingMultiplierValid(true);
        	this.setScalingNameValid(true);
        	this.setScalingOffsetValid(true);
        	this.setScalingUnitValid(true);
		}
	}
	
	public boolean isScalingActive()
	{
		return scalingActive;
	}
	
	public void setScalingDirty( Integer scalingDirty )
	{
		this.scalingDirty = scalingDirty;
	}
	
	public Integer getScalingDirty()
	{
		return scalingDirty;
	}
	
	public ScaledSeries getScalingConfig()
	{
		return scalingConfig;
	}
	
	public void setScalingConfig( ScaledSeries scaledSeries )
	{
		this.scalingConfig = scaledSeries;
	}

	public String getDisplayMeasurementType()
	{
		return displayMeasurementType;
	}
	public void setDisplayMeasurementType( String displayMeasurementType )
	{
		this.displayMeasurementType = displayMeasurementType;
	}
	
	public void setDisplayUnitsOfMeasurement( String displayUnitsOfMeasurement )
	{
		this.displayUnitsOfMeasurement = displayUnitsOfMeasurement;
	}
	
	public String getDisplayUnitsOfMeasurement()
	{
		return displayUnitsOfMeasurement;
	}
	
	public void setLatestReading( String latestReading )
	{
		this.latestReading = latestReading;
	}
	
	public String getLatestReading()
	{
		return latestReading;
	}
	
	
	/**
	 * Keeps the caller's list reference as given. Image and tooltip are recomputed from it on
	 * every read, so later changes to the list show up at once, and null means the disabled image.
	 */
	public void setAlarmConditions( List<AlarmConditions> alarmConditions )
	{
	    this.alarmConditions = alarmConditions;
	}
	
	public List<AlarmConditions> getAlarmConditions()
	{
	    return this.alarmConditions;
	}
	
	/**
	 * For relay sensors relayState must be non-null, because equals is called on it. "Closed"
	 * gives the closed image and any other value the open one; non-relay sensors fall through to
	 * the alarm image.
	 */
	public String getLatestConditionImage()
	{
		if ( relay )
		{
		    if ( relayState.equals( RELAY_CLOSED ))
		        return "relay-closed.png";
		    else
		        return "relay-open.png";
		}
		else
		    return getAlarmImage();
	}
	
	/**
	 * Follows the same relay test as getLatestConditionImage, returning the constant that names
	 * the state. Non-relay sensors get the sentence from getAlarmTooltip.
	 */
	public String getLatestConditionTooltip()
	{
		if ( relay )
		{
			if ( relayState.equals( RELAY_CLOSED ))
			    return RELAY_CLOSED;
			else
			    return RELAY_OPEN;
		}
		else
		    return getAlarmTooltip();
	}
	
	/**
	 * Reduces alarmConditions to one image by the ranking tripped, then pending, then active, then
	 * disabled. A null or empty list, or one where every condition is skipped, gives the disabled
	 * image. Example: one alarm active, written and not tripped, plus one alarm active but not yet
	 * written, sets both hasActive and hasPending, and pending wins.
	 */
	public String getAlarmImage()
	{
	    String alarmAppearance;
	    
		if ( alarmConditions == null )
		{
			alarmAppearance = ALARMSDISABLED;
		}
		else
		{
			// isActive, writtenToDevice and toBeDeleted are overwritten on each pass. Only the
			// has* flags and conditionalValue carry state from one condition to the next.
			boolean hasTripped = false;
			boolean isActive = false;
			boolean writtenToDevice = false;
			boolean toBeDeleted = false;
			OnsetEntityEnums.ConditionValueModifier conditionalValue = null;

			boolean hasPending = false;
			boolean hasActive = false;
			boolean hasDisabled = false;

			for ( AlarmConditions alarmCondition : alarmConditions )
			{
			    // skip conditions whose condition type has sensor level 0
                if ( alarmCondition.getConditionTypeId().getSensorLevel() == 0 )
                    continue;

				// Each condition that is not skipped must have a non-null condition type and
				// alarm, since both are dereferenced. The alarm's tripped, active, written and
				// deleted flags decide which branch applies.
				Alarms alarm = alarmCondition.getAlarmId();
				
				
				boolean tripped = alarm.isTripped();
				isActive = alarm.isActive();
				writtenToDevice = alarm.isWrittenToDevice();
				toBeDeleted = alarm.isToBeDeleted();
				
				// we have to come up with the right alarm image for the sensor
				if ( isActive && tripped && writtenToDevice && !toBeDeleted ){
					// The loop stops at the first qualifying tripped condition, so only that
					// condition's modifier is used. Stopping early cannot change which image is
					// chosen, because a trip outranks every other state.
					hasTripped = true;
					// get conditional value.  then break out of the loop.  (trip trumps all)
				    if ( alarmCondition.getConditionValueModifierId() != null )
				        conditionalValue = alarmCondition.getConditionValueModifierId().getModifier();
				    break;
				} else if ( isActive && !writtenToDevice && !toBeDeleted ){
				    // An active alarm that is not yet written counts as pending whether or not it
				    // reports tripped, because the tripped branch above needs the alarm to be
				    // written.
				    hasPending = true;
				} else if ( isActive && !tripped && writtenToDevice && !toBeDeleted ) {
				    // Reached only for active, written, undeleted alarms that are not tripped. An
				    // active alarm marked toBeDeleted matches none of the four branches and adds
				    // nothing.
				    hasActive = true;
				} else if ( !isActive ){
				    // Any inactive alarm lands here whatever its other flags. The disabled result
				    // itself comes from the final else, once nothing ranked higher has been seen.
				    hasDisabled = true;
				}
			}

			// ABOVE and BELOW map to their own images, any other non-null modifier maps to the
			// range image, and a missing modifier maps to the generic tripped image.
			if (hasTripped)
			{
				if ( conditionalValue != null )
				{
				    if ( conditionalValue == OnsetEntityEnums.ConditionValueModifier.ABOVE )
				        alarmAppearance = ALARMSTRIPPEDABOVE;
				    else if ( conditionalValue == OnsetEntityEnums.ConditionValueModifier.BELOW )
				        alarmAppearance = ALARMSTRIPPEDBELOW;
				    else
				        alarmAppearance = ALARMSTRIPPEDRANGE;
				}
				else
				    alarmAppearance = ALARMSTRIPPED;
			}
			else if (hasPending)
			    alarmAppearance = ALARMSPENDING;
			else if (hasActive)
			    alarmAppearance = ALARMSACTIVE;
			else
				alarmAppearance = ALARMSDISABLED;
		}
		

		return alarmAppearance;	
	}
	
	/**
	 * Calls getAlarmImage again and turns the name into a sentence. All four tripped images share
	 * one sentence because of the final else.
	 */
	public String getAlarmTooltip()
	{
	    String alarmImage = getAlarmImage();
	    
	    // For the disabled image the list is scanned again, this time without skipping sensor
	    // level 0 conditions. Any inactive alarm gives the inactive sentence; otherwise, including
	    // a null or empty list, the sentence is that no alarm is configured. Example: a single
	    // active alarm marked toBeDeleted gives the disabled image and, being active, the
	    // not-configured sentence.
	    if ( alarmImage.equals( SimpleDeviceSensorPojo.ALARMSDISABLED ))
	    {
	        if ( alarmConditions != null )
	        {
	            for ( AlarmConditions alarmCondition : alarmConditions )
	            {
	                if ( !alarmCondition.getAlarmId().isActive() )
	                {
	                    return "All alarm(s) for this sensor are inactive";
	                }
	            }
	            return "This sensor has no alarm(s) configured";
	        }
            return "This sensor has no alarm(s) configured";
	    }
	    else if ( alarmImage.equals( ALARMSACTIVE ))
	    {
	        return "This sensor has active alarm(s)";
	    }
	    else if ( alarmImage.equals( ALARMSPENDING ))
	    {
	        return "This sensor has alarm change(s) pending";
	    }
	    else // any version of trip
	    {
	        return "This sensor has tripped alarm(s)";     
	    }
	}
	
	public void setAlarmPending( boolean alarmPending )
	{
	    this.alarmPending = alarmPending;
	}
	
	/**
	 * Boolean read through a get prefix instead of is, as getCollapsed and getHasStats also are.
	 */
	public boolean getAlarmPending()
	{
	    return alarmPending;
	}

	public boolean isDerived()
	{
		return derived;
	}
	public void setDerived(boolean derived )
	{
		this.derived = derived;
	}
	
	public boolean isTotalizable()
	{
		return totalizable;
	}

	public void setTotalizable(boolean totalizable)
	{
		this.totalizable = totalizable;
	}
	
	
	public boolean isRelay() {
		return relay;
	}
	public void setRelay(boolean relay) {
		this.relay = relay;
	}
	public void setRelayState(String relayState)
	{
		this.relayState = relayState;
	}
	public String getRelayState()
	{
		return relayState;
	}
	
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}
	public boolean getCollapsed() {
		return collapsed;
	}
	
	public boolean isScalingNameValid()
	{
		return scalingNameValid;
	}
	public void setScalingNameValid(boolean scalingNameValid)
	{
		this.scalingNameValid = scalingNameValid;
	}
	public boolean isScalingMultiplierValid()
	{
		return scalingMultiplierValid;
	}
	public void setScalingMultiplierValid(boolean scalingMultiplierValid)
	{
		this.scalingMultiplierValid = scalingMultiplierValid;
	}
	public boolean isScalingUnitValid()
	{
		return scalingUnitValid;
	}
	public void setScalingUnitValid(boolean scalingUnitValid)
	{
		this.scalingUnitValid = scalingUnitValid;
	}
	public boolean isScalingOffsetValid()
	{
		return scalingOffsetValid;
	}
	public void setScalingOffsetValid(boolean scalingOffsetValid)
	{
		this.scalingOffsetValid = scalingOffsetValid;
	}
	public void setSequenceNumber(Integer sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public Integer getSequenceNumber() {
		return sequenceNumber;
	}
	public Integer getHasAlarm() {
		return hasAlarm;
	}
	public void setHasAlarm(Integer hasAlarm) {
		this.hasAlarm = hasAlarm;
	}
	public String getAlarmUrl() {
		return alarmUrl;
	}
	public void setAlarmUrl(String alarmUrl) {
		this.alarmUrl = alarmUrl;
	}
	public boolean isBattery() {
		return battery;
	}
	public void setBattery(boolean battery) {
		this.battery = battery;
	}
	public List<SelectItem> getAnalogSensorProducts()
	{
		return analogSensorProducts;
	}
	public void setAnalogSensorProducts(
			List<SelectItem> analogSensorProducts)
	{
		this.analogSensorProducts = analogSensorProducts;
	}
	public Integer getAnalogSensorProduct()
	{
		return analogSensorProduct;
	}
	public void setAnalogSensorProduct(Integer analogSensorProduct)
	{
		this.analogSensorProduct = analogSensorProduct;
	}
	public boolean isNoSensorAttachedAnalog()
	{
		return noSensorAttachedAnalog;
	}
	public void setNoSensorAttachedAnalog(boolean noSensorAttachedAnalog)
	{
		this.noSensorAttachedAnalog = noSensorAttachedAnalog;
	}
	public String getScalingAnalogUnitsStyle()
	{
		return scalingAnalogUnitsStyle;
	}
	public void setScalingAnalogUnitsStyle(String scalingAnalogUnitsStyle)
	{
		this.scalingAnalogUnitsStyle = scalingAnalogUnitsStyle;
	}
	public String getScalingAnalogRealLowStyle()
	{
		return scalingAnalogRealLowStyle;
	}
	public void setScalingAnalogRealLowStyle(String scalingAnalogRealLowStyle)
	{
		this.scalingAnalogRealLowStyle = scalingAnalogRealLowStyle;
	}
	public String getScalingAnalogScaledLowStyle()
	{
		return scalingAnalogScaledLowStyle;
	}
	public void setScalingAnalogScaledLowStyle(String scalingAnalogScaledLowStyle)
	{
		this.scalingAnalogScaledLowStyle = scalingAnalogScaledLowStyle;
	}
	public String getScalingAnalogRealHighStyle()
	{
		return scalingAnalogRealHighStyle;
	}
	public void setScalingAnalogRealHighStyle(String scalingAnalogRealHighStyle)
	{
		this.scalingAnalogRealHighStyle = scalingAnalogRealHighStyle;
	}
	public String getScalingAnalogScaledHighStyle()
	{
		return scalingAnalogScaledHighStyle;
	}
	public void setScalingAnalogScaledHighStyle(String scalingAnalogScaledHighStyle)
	{
		this.scalingAnalogScaledHighStyle = scalingAnalogScaledHighStyle;
	}
	public String getScalingAnalogSeriesNameStyle()
	{
		return scalingAnalogSeriesNameStyle;
	}
	public void setScalingAnalogSeriesNameStyle(String scalingAnalogSeriesNameStyle)
	{
		this.scalingAnalogSeriesNameStyle = scalingAnalogSeriesNameStyle;
	}
	public boolean isLogging()
	{
		return logging;
	}
	public void setLogging(boolean logging)
	{
		this.logging = logging;
	}
	public String getScalingRealLow()
	{
		return scalingRealLow;
	}
	public void setScalingRealLow(String scalingRealLow)
	{
		this.scalingRealLow = scalingRealLow;
	}
	public String getScalingRealHigh()
	{
		return scalingRealHigh;
	}
	public void setScalingRealHigh(String scalingRealHigh)
	{
		this.scalingRealHigh = scalingRealHigh;
	}
	public String getScalingScaledLow()
	{
		return scalingScaledLow;
	}
	public void setScalingScaledLow(String scalingScaledLow)
	{
		this.scalingScaledLow = scalingScaledLow;
	}
	public String getScalingScaledHigh()
	{
		return scalingScaledHigh;
	}
	public void setScalingScaledHigh(String scalingScaledHigh)
	{
		this.scalingScaledHigh = scalingScaledHigh;
	}
	public boolean isScalingRealLowValid()
	{
		return scalingRealLowValid;
	}
	public void setScalingRealLowValid(boolean scalingRealLowValid)
	{
		this.scalingRealLowValid = scalingRealLowValid;
	}
	public boolean isScalingRealHighValid()
	{
		return scalingRealHighValid;
	}
	public void setScalingRealHighValid(boolean scalingRealHighValid)
	{
		this.scalingRealHighValid = scalingRealHighValid;
	}
	public boolean isScalingScaledLowValid()
	{
		return scalingScaledLowValid;
	}
	public void setScalingScaledLowValid(boolean scalingScaledLowValid)
	{
		this.scalingScaledLowValid = scalingScaledLowValid;
	}
	public boolean isScalingScaledHighValid()
	{
		return scalingScaledHighValid;
	}
	public void setScalingScaledHighValid(boolean scalingScaledHighValid)
	{
		this.scalingScaledHighValid = scalingScaledHighValid;
	}
	public boolean isObus()
	{
		return obus;
	}
	public void setObus(boolean obus)
	{
		this.obus = obus;
	}
	public boolean isAnalog()
	{
		return analog;
	}
	public void setAnalog(boolean analog)
	{
		this.analog = analog;
	}
	public boolean isSrw()
	{
		return srw;
	}
	public void setSrw(boolean srw)
	{
		this.srw = srw;
	}
	public Integer getChannelNumber()
	{
		return channelNumber;
	}
	public void setChannelNumber(Integer channelNumber)
	{
		this.channelNumber = channelNumber;
	}
	public String getMaxOutput()
	{
		return maxOutput;
	}
	public void setMaxOutput(String maxOutput)
	{
		this.maxOutput = maxOutput;
	}
	public String getMaxOutputType()
	{
		return maxOutputType;
	}
	public void setMaxOutputType(String maxOutputType)
	{
		this.maxOutputType = maxOutputType;
	}
	public boolean isMaxOutputRendered()
	{
		return maxOutputRendered;
	}
	public void setMaxOutputRendered(boolean maxOutputRendered)
	{
		this.maxOutputRendered = maxOutputRendered;
	}
	public String getLabelStyle()
	{
		return labelStyle;
	}
	public void setLabelStyle(String labelStyle)
	{
		this.labelStyle = labelStyle;
	}
	public String getAnalogSensorProductStyle()
	{
		return analogSensorProductStyle;
	}
	public void setAnalogSensorProductStyle(String analogSensorProductStyle)
	{
		this.analogSensorProductStyle = analogSensorProductStyle;
	}
	public String getDefaultUnitsOfMeasurement()
	{
		return defaultUnitsOfMeasurement;
	}
	public void setDefaultUnitsOfMeasurement(String defaultUnitsOfMeasurement)
	{
		this.defaultUnitsOfMeasurement = defaultUnitsOfMeasurement;
	}
	public Integer getUid()
	{
		return uid;
	}
	public void setUid(Integer uid)
	{
		this.uid = uid;
	}
	public String getLoggingStatusImage()
	{
		return loggingStatusImage;
	}
	public void setLoggingStatusImage(String loggingStatusImage)
	{
		this.loggingStatusImage = loggingStatusImage;
	}
	
	public String getLatestStatsTooltip() {
		return latestStatsTooltip;
	}
	public void setLatestStatsTooltip(String latestStatsTooltip) {
		this.latestStatsTooltip = latestStatsTooltip;
	}
	
	/**
	 * hasStats starts false and changes only through setHasStats. Nothing in this class sets it
	 * from latestStatsTooltip.
	 */
	public boolean getHasStats() {
		return hasStats;
	}
	public void setHasStats(boolean hasStats) {
		this.hasStats = hasStats;
	}
	
	public String getLatestStatsTooltipStyle() {
		return latestStatsTooltipStyle;
	}
	public void setLatestStatsTooltipStyle(String latestStatsTooltipStyle) {
		this.latestStatsTooltipStyle = latestStatsTooltipStyle;
	}
	
	public boolean isEnableGraph() {
		return enableGraph;
	}
	public void setEnableGraph(boolean enableGraph) {
		this.enableGraph = enableGraph;
	}
	public String getLatestConditionLabelStyle() {
		return latestConditionLabelStyle;
	}
	public void setLatestConditionLabelStyle(String latestConditionLabelStyle) {
		this.latestConditionLabelStyle = latestConditionLabelStyle;
	}
	public String getLatestConditionReadingStyle() {
		return latestConditionReadingStyle;
	}
	public void setLatestConditionReadingStyle(String latestConditionReadingStyle) {
		this.latestConditionReadingStyle = latestConditionReadingStyle;
	}
	public String getLatestConditionUnitsStyle() {
		return latestConditionUnitsStyle;
	}
	public void setLatestConditionUnitsStyle(String latestConditionUnitsStyle) {
		this.latestConditionUnitsStyle = latestConditionUnitsStyle;
	}
	public String getBatterySpan() {
		return batterySpan;
	}
	public void setBatterySpan(String batterySpan) {
		this.batterySpan = batterySpan;
	}
	
	@Override
	public String toString()
	{
	    // latestConditionLabel must be non-null and at least one character long, or this throws.
	    // The last character is dropped and the HTML non-breaking hyphen reference becomes a plain
	    // hyphen. For example, "Wind&#8209;Speed:" gives "Wind-Speed".
	    String nodeLabel = this.latestConditionLabel.substring( 0, this.latestConditionLabel.length() - 1 );
	    nodeLabel = nodeLabel.replace( "&#8209;", "-" );
	    return nodeLabel;
	}
	public String getBatteryProgress() {
		return batteryProgress;
	}
	public void setBatteryProgress(String batteryProgress) {
		this.batteryProgress = batteryProgress;
	}
	/**
	 * Null until set; no method in this class assigns or reads it.
	 */
	public Integer getConfigTreeRowIndex()
	{
		return configTreeRowIndex;
	}
	public void setConfigTreeRowIndex(Integer configTreeRowIndex)
	{
		this.configTreeRowIndex = configTreeRowIndex;
	}
}
