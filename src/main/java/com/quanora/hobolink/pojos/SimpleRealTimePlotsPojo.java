/*
 * Carries the strings for one real-time plot, keyed by deviceSensorId: the chart markup plus
 * separate paint and data JavaScript. It is a plain holder with no logic or defaults, so each
 * field stays null until its setter runs.
 */
package com.quanora.hobolink.pojos;

public class SimpleRealTimePlotsPojo
{
    private Integer deviceSensorId;
    private String chartXhtml;
    private String paintJavascript;
    private String dataJavascript;

    public String getChartXhtml()
    {
        return chartXhtml;
    }
    public void setChartXhtml(String chartXhtml)
    {
        this.chartXhtml = chartXhtml;
    }

    public String getPaintJavascript()
    {
        return paintJavascript;
    }
    public void setPaintJavascript(String paintJavascript)
    {
        this.paintJavascript = paintJavascript;
    }
	public Integer getDeviceSensorId()
	{
		return deviceSensorId;
	}
	public void setDeviceSensorId(Integer deviceSensorId)
	{
		this.deviceSensorId = deviceSensorId;
	}
	public String getDataJavascript()
	{
		return dataJavascript;
	}
	public void setDataJavascript(String dataJavascript)
	{
		this.dataJavascript = dataJavascript;
	}


}
