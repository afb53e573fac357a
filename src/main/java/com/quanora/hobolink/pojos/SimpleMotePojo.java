package com.quanora.hobolink.pojos;

import com.quanora.aurora.entity.MoteDeviceSensors;
import com.quanora.aurora.entity.Motes;
import com.quanora.aurora.util.deviceSensor.DeviceSensorUtilities;

import java.io.Serializable;

public class SimpleMotePojo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Motes mote;
	private String nickname;
	private String deviceSensorsNickname;
	private String signalStrengthImage;
	private String signalStrengthTooltip;
	private String batterySpan;
	private String batteryProgress;
	
	// mote map xml
	private String nodeXml;

	public String getNodeXml()
	{
		return nodeXml;
	}
	public void setNodeXml(String nodeXml)
	{
		this.nodeXml = nodeXml;
	}
	public Motes getMote()
	{
		return mote;
	}
	public void setMote(Motes mote)
	{
		this.mote = mote;
	}

	
	/**
	 * Builds the HTML label for this mote on the mote map: the description, or the serial number
	 * if the description is empty, then one line per sensor except the mote battery. Returns null
	 * when no mote is set.
	 */
	@Override
	public String toString()
	{
		if ( mote != null )
		{
			String moteLabel = "<span class=\"map-mote-nickname\">";
			
			// add the mote label
			if ( mote.getDescription() != null && mote.getDescription().length() > 0 )
		    	moteLabel = moteLabel + escapeHtml( mote.getDescription() ) + "<br/>";
		    else
		    	moteLabel = moteLabel + mote.getSerialNumber() + "<br/>";
			
			// add a label for each sensor on the mote
			for ( MoteDeviceSensors moteDeviceSensor : mote.getMoteDeviceSensorsCollection() )
		    {
				// don't render battery info
		        if ( !moteDeviceSensor.getDeviceSensorId().getSensorId().getProductId().getProductCode().equalsIgnoreCase("RX3000 MOTE BATTERY") )
		        {
		            // Drops the label's last character, as SimpleDeviceSensorPojo.toString does;
		            // the label must be non-empty.
		            moteLabel += "&nbsp;&nbsp;" + DeviceSensorUtilities.conditionLabel( moteDeviceSensor.getDeviceSensorId() ).substring( 0, DeviceSensorUtilities.conditionLabel( moteDeviceSensor.getDeviceSensorId() ).length() - 1 ) + "<br/>";
		        }
		    }
			
			moteLabel += "</span>";

			return moteLabel;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Encodes one character at a time, so existing entities get re-escaped. For example, "A&B <1>"
	 * becomes "A&amp;B &lt;1&gt;". text must be non-null.
	 */
	private static String escapeHtml( String text )
	{
		StringBuilder escaped = new StringBuilder( text.length() );
		for ( char c : text.toCharArray() )
		{
			switch ( c )
			{
				case '&': escaped.append( "&amp;" ); break;
				case '<': escaped.append( "&lt;" ); break;
				case '>': escaped.append( "&gt;" ); break;
				case '"': escaped.append( "&quot;" ); break;
				case '\'': escaped.append( "&#39;" ); break;
				default: escaped.append( c );
			}
		}
		return escaped.toString();
	}
	public String getSignalStrengthImage()
	{
		return signalStrengthImage;
	}
	public void setSignalStrengthImage(String signalStrengthImage)
	{
		this.signalStrengthImage = signalStrengthImage;
	}
	public String getSignalStrengthTooltip()
	{
		return signalStrengthTooltip;
	}
	public void setSignalStrengthTooltip(String signalStrengthTooltip)
	{
		this.signalStrengthTooltip = signalStrengthTooltip;
	}
	public String getBatterySpan()
	{
		return batterySpan;
	}
	public void setBatterySpan(String batterySpan)
	{
		this.batterySpan = batterySpan;
	}
	public String getBatteryProgress()
	{
		return batteryProgress;
	}
	public void setBatteryProgress(String batteryProgress)
	{
		this.batteryProgress = batteryProgress;
	}
	public String getNickname()
	{
		return nickname;
	}
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
	public String getDeviceSensorsNickname()
	{
		return deviceSensorsNickname;
	}
	public void setDeviceSensorsNickname(String deviceSensorsNickname)
	{
		this.deviceSensorsNickname = deviceSensorsNickname;
	}
}
