/*
 * Prepares the real-time plots panel for one device deployment, read from the deviceDetails bean.
 * For devices with peripheral modules, data2Form builds three placeholders per charted sensor, one
 * each for the day, week and month periods: an HTML fragment, a JavaScript data variable holding
 * only start and end rows, and a paint function that calls chartInit. For other devices it builds
 * ordered lists of plot image servlet URLs instead. compileChartData later fills the data variable
 * for one sensor and period, either from a cached text file or by querying aggregated observations
 * over JDBC and rendering them as CSV-like rows inside a JavaScript string, which it then writes
 * back to the cache on a background thread. The dayPlots, weekPlots and monthPlots lists are
 * shared state: data2Form must fill them before compileChartData can find and update the matching
 * pojo.
 */
package com.quanora.hobolink.devices;

import com.quanora.aurora.entity.AlarmConditionTypes;
import com.quanora.aurora.entity.AlarmConditions;
import com.quanora.aurora.entity.ConditionValueModifiers;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.Observation;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.util.alarmconditions.AlarmConditionsUtilities;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.aurora.util.deviceSensor.DeviceSensorUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.aurora.util.sensor.SensorUtilities;
import com.quanora.aurora.util.user.UserPrefUtilities;
import com.quanora.aurora.util.user.UserUtilities;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.config.SensorConfigurationBean;
import com.quanora.hobolink.data.SosDbHelper;
import com.quanora.hobolink.pojos.SimpleDeviceSensorPojo;
import com.quanora.hobolink.pojos.SimpleRealTimePlotsPojo;
import com.quanora.hobolink.util.PropertiesHelper;
import com.sun.faces.util.Util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.faces.application.FacesMessage;
import javax.faces.application.ResourceHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Managed bean for the Real Time Plots panel.
 *
 */

@ManagedBean(name = "realTimePlots")
@ViewScoped
public class RealTimePlotsBean implements Serializable {

	//fields
	private Integer deviceSensorId;
	/**
	 * Filled only on the data2Form path for devices without peripheral modules; on the peripheral
	 * path these lists stay empty.
	 */
	private List<String> dayUrls;
	private List<String> weekUrls;
	private List<String> monthUrls;
	/**
	 * HTML wrapped in single quotes, so the page can drop it straight into a JavaScript string
	 * literal.
	 */
	private String plotsTooltip;
	/**
	 * Set only on the peripheral path; the resolutions they state match the 60, 600 and 1800
	 * second buckets that getEtls groups by.
	 */
	private String dayAggregationTooltip;
	private String weekAggregationTooltip;
	private String monthAggregationTooltip;
	/**
	 * Stays null unless the non-peripheral path finds a connected deployment, one awaiting its
	 * first call, or no graphable sensors.
	 */
	private String plotsEmptyMessage;
	/**
	 * Records which of the two data2Form paths ran; hasPeripheralGraphs is true only when that
	 * path found at least one sensor to chart.
	 */
	private boolean hasPeripheralModules;
	private boolean hasPeripheralGraphs;
	/**
	 * One pojo per charted sensor in display order; compileChartData finds an entry by
	 * deviceSensorId and replaces its data JavaScript in place.
	 */
	private List<SimpleRealTimePlotsPojo> dayPlots;
	private List<SimpleRealTimePlotsPojo> weekPlots;
	private List<SimpleRealTimePlotsPojo> monthPlots;
	/**
	 * Built in the constructor from the context path, the URL-encoded userId request parameter and
	 * the deployment id; stays null when there is no deployment.
	 */
	private String backUrl;

	//constants
	private static final String DYGRAPHS_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static Logger log = Logger.getLogger(RealTimePlotsBean.class);

	/**
	 * data2Form runs first, so the plot and URL lists exist even when the deployment is null and
	 * the constructor returns early below.
	 */
	public RealTimePlotsBean() {
		data2Form();

		FacesContext context = FacesContext.getCurrentInstance();
		DeviceDetailsBean deviceDetailsBean = context.getApplication()
				.evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);

		// Without a deployment, backUrl and plotsTooltip are left null.
		if(deviceDetailsBean.getDeployment() == null) {
			return;
		}

		// The userId request parameter is percent-encoded before it becomes a path segment, so
		// reserved characters cannot split or alter the path.
		backUrl = context.getExternalContext().getRequestContextPath()+"/users/"+
				encodeUrlComponent(context.getExternalContext().getRequestParameterMap().get("userId"))+"/devices/"+deviceDetailsBean.getDeployment().getId();
		// The help image URL is made of the context path, the JSF resource identifier,
		// "/pill-learn.png", the Faces mapping and the ln=images library parameter. With an
		// extension mapping such as .xhtml, that gives a path of the form
		// context/javax.faces.resource/pill-learn.png.xhtml?ln=images.
		String learnImageUrl = new StringBuilder().append(context.getExternalContext().getRequestContextPath())
				.append(ResourceHandler.RESOURCE_IDENTIFIER).append("/").append("pill-learn.png").append(Util.getFacesMapping(context)).append("?ln=images").toString();

		// the nickname ends up inside a quoted JavaScript string holding HTML
		String nickname = DeploymentUtilities.description(deviceDetailsBean.getDeployment());
		// HTML escaping comes first and ECMAScript escaping second, because the script engine
		// unescapes the literal before the browser renders the HTML. For example, A&B's becomes
		// A&amp;B's and then A&amp;B\'s, so it displays as A&B's.
		nickname = StringEscapeUtils.escapeHtml4(nickname);
		nickname = StringEscapeUtils.escapeEcmaScript(nickname);
		// The value opens and closes with a single quote, which is why the nickname needs the
		// ECMAScript escaping above.
		setPlotsTooltip("'This panel shows graphs of the data from <br/>"+nickname+
				".<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/Monitoring%20Devices/latest-plots.htm\" target=\"_blank\"><img src=\""+learnImageUrl+"\" border=\"0\"/></a></span>'");
	}

	//util methods
	private static String encodeUrlComponent(String value) {
		// URLEncoder does form encoding, which turns spaces into "+". Replacing "+" afterwards
		// gives path-style "%20". A literal plus in the input was already encoded as %2B, so only
		// spaces are affected: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc". A null input
		// returns null without encoding.
		if(value == null) {
			return null;
		}

		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Maps a lowercase measurement type to a #rrggbb string. The lookup table is rebuilt on each
	 * call, and any type not in it falls back to the "default" entry, black. The only caller
	 * lowercases the type first, so the check and the fetch below use the same key.
	 */
	private String determineHexChartColor(String measurementType) {
		Map<String, Color> colors = new HashMap<String, Color>();
		colors.put("temperature", Color.blue);
		colors.put("rh", Color.green.darker());
		colors.put("light intensity", new Color(107, 142, 35));
		colors.put("battery", new Color(176, 48, 96));
		colors.put("dew point", new Color(148, 0, 211));
		colors.put("wind speed", Color.magenta.darker());
		colors.put("gust speed", Color.magenta.darker());
		colors.put("rain", Color.black);
		colors.put("water content", Color.green.brighter());
		colors.put("solar radiation", Color.blue.darker());
		colors.put("wind direction", Color.black);
		colors.put("wetness", new Color(139, 69, 19));
		colors.put("par", Color.gray);
		colors.put("pressure", Color.red.darker());
		colors.put("gauge pressure", Color.red.darker());
		colors.put("differential pressure", Color.red.darker());
		colors.put("current", Color.orange);
		colors.put("co2", Color.darkGray);
		colors.put("counts", Color.pink);
		colors.put("voltage", Color.red);
		colors.put("power", new Color(154, 205, 50));
		colors.put("air velocity", Color.magenta.darker());
		colors.put("water column", Color.red.darker());
		colors.put("compressed air flow", Color.magenta.darker());
		colors.put("water flow", Color.green.brighter());
		colors.put("volatile organic compound", new Color(139, 69, 19));
		colors.put("default", Color.black);

		// r, b and g are declared in this order, but the format calls below pass them as red,
		// green, blue.
		int r;
		int b;
		int g;

		// Example: "temperature" maps to Color.blue, which is (0,0,255) and gives "#0000ff". "rh"
		// maps to Color.green.darker(), which scales each channel by 0.7 to (0,178,0) and gives
		// "#00b200".
		if(colors.get(measurementType.toLowerCase()) != null) {
			r = colors.get(measurementType).getRed();
			b = colors.get(measurementType).getBlue();
			g = colors.get(measurementType).getGreen();

			// %02x zero-pads each channel to two hex digits, so new Color(107,142,35) becomes
			// "#6b8e23".
			return String.format("#%02x%02x%02x", r, g, b);
		}
		else {
			// Types not in the map, such as "humidity", fall back to "#000000".
			r = colors.get("default").getRed();
			b = colors.get("default").getBlue();
			g = colors.get("default").getGreen();

			return String.format("#%02x%02x%02x", r, g, b);
		}
	}

	/**
	 * Merges a sensor's alarm conditions into one synthetic condition that the paint methods turn
	 * into chart fill limits. It keeps the highest qualifying low limit and the lowest qualifying
	 * high limit, then sets the modifier to "outside range", "below" or "above" depending on which
	 * limits it found. If nothing qualifies, the returned condition has no modifier, and callers
	 * take that to mean no fill. Example: "below 5", "outside range 2 to 30" and "above 25" merge
	 * into "outside range 5 to 25".
	 */
	private AlarmConditions determineAlarmFills(DeviceSensors deviceSensor, UserPreferences unitsPreference) {
		AlarmConditions fillAlarmCondition = new AlarmConditions();
		AlarmConditionTypes alarmConditionType = new AlarmConditionTypes();
		// Sensor level 1 marks the synthetic condition as sensor level, like the conditions it
		// summarises.
		alarmConditionType.setSensorLevel(new Short("1"));
		fillAlarmCondition.setConditionTypeId(alarmConditionType);
		fillAlarmCondition.setDeviceSensorId(deviceSensor);
		Double maxLow = null;
		Double minHigh = null;

		// The alarm conditions collection must not be null here; every caller checks that it is
		// non-empty before calling.
		for(AlarmConditions alarmCondition:deviceSensor.getAlarmConditions()) {
			// Only active conditions count. A condition whose alarm is flagged for deletion, or
			// whose condition type has sensor level 0, is skipped.
			if(alarmCondition.isActive() && !alarmCondition.getAlarmId().isToBeDeleted() && alarmCondition.getConditionTypeId().getSensorLevel() != 0) {
				if((alarmCondition.getConditionValueModifierId().getConditionValueModifier().equalsIgnoreCase("outside range") ||
						alarmCondition.getConditionValueModifierId().getConditionValueModifier().equalsIgnoreCase("below")) &&
						alarmCondition.getLowLimit() != null) {
					// Keeps the highest low limit, which a falling value reaches first. The first
					// qualifying low limit simply seeds maxLow.
					if(maxLow != null && alarmCondition.getLowLimit() > maxLow) {
						maxLow = alarmCondition.getLowLimit();
					}
					else if(maxLow == null) {
						maxLow = alarmCondition.getLowLimit();
					}
				}

				if((alarmCondition.getConditionValueModifierId().getConditionValueModifier().equalsIgnoreCase("outside range") ||
						alarmCondition.getConditionValueModifierId().getConditionValueModifier().equalsIgnoreCase("above")) &&
						alarmCondition.getHighLimit() != null) {
					// Keeps the lowest high limit, which a rising value reaches first. The first
					// qualifying high limit seeds minHigh.
					if(minHigh != null && alarmCondition.getHighLimit() < minHigh) {
						minHigh = alarmCondition.getHighLimit();
					}
					else if(minHigh == null) {
						minHigh = alarmCondition.getHighLimit();
					}
				}
			}

		}

		// Both limits give "outside range", only a low limit gives "below", and only a high limit
		// gives "above". With neither, no ConditionValueModifiers is set, so
		// getConditionValueModifierId stays unset for the callers' null check.
		if(maxLow != null && minHigh != null) {
			ConditionValueModifiers conditionValue = new ConditionValueModifiers();
			fillAlarmCondition.setLowLimit(maxLow);
			fillAlarmCondition.setHighLimit(minHigh);
			conditionValue.setConditionValueModifier("outside range");
			fillAlarmCondition.setConditionValueModifierId(conditionValue);
		}
		else if(maxLow != null) {
			ConditionValueModifiers conditionValue = new ConditionValueModifiers();
			fillAlarmCondition.setLowLimit(maxLow);
			conditionValue.setConditionValueModifier("below");
			fillAlarmCondition.setConditionValueModifierId(conditionValue);
		}
		else if(minHigh != null) {
			ConditionValueModifiers conditionValue = new ConditionValueModifiers();
			fillAlarmCondition.setHighLimit(minHigh);
			conditionValue.setConditionValueModifier("above");
			fillAlarmCondition.setConditionValueModifierId(conditionValue);
		}

		return fillAlarmCondition;
	}

	/**
	 * Builds the ordered image URLs for the day plots. A top time axis comes before the first
	 * sensor, one plot image follows per sensor, a middle time axis follows every third sensor
	 * when at least two more come after it, and a bottom time axis follows the last sensor. With
	 * five sensors the order is Top, P1, P2, P3, Middle, P4, P5, Bottom. With four sensors there
	 * is no Middle, because 4 > 4 fails at i = 3. An empty list yields no URLs.
	 */
	private List<String> getDayUrls(
			List<SimpleDeviceSensorPojo> deviceSensors,
			String deploymentId,
			String userId) {
		List<String> urls = new ArrayList<String>();
		// Every URL from one call carries the same ck value, the current time in milliseconds, so
		// each rebuild produces URLs that differ from the previous build's.
		Date currentTime = new Date();

		// i counts from 1 so the multiple-of-3 and last-item tests read directly; the list element
		// is fetched at i-1.
		for(int i = 1; i <= deviceSensors.size(); i++) {
			SimpleDeviceSensorPojo deviceSensor = deviceSensors.get(i-1);

			// Time-axis images reuse the device serial number of the sensor at that position.
			if(i == 1) {
				urls.add("/PlotImageServlet?n=HOBOlinkPlot_TopTime_Day.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=time&ck="+currentTime.getTime());
			}

			// deploymentId and userId are concatenated as given; the caller has already
			// URL-encoded userId.
			urls.add("/PlotImageServlet?n=HOBOlinkPlot_"+deviceSensor.getSensorSerialNumber()+"_Day.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=plot&ck="+currentTime.getTime());

			// i starts at 1, so only the remaining two tests matter: i must be a multiple of 3 and
			// more than one sensor must follow.
			if(i > 0 && ((i % 3) == 0) && deviceSensors.size() > i+1) {
				urls.add("/PlotImageServlet?n=HOBOlinkPlot_MiddleTime_Day.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=time&ck="+currentTime.getTime());
			}

			if(i == deviceSensors.size()) {
				urls.add("/PlotImageServlet?n=HOBOlinkPlot_BottomTime_Day.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=time&ck="+currentTime.getTime());
			}
		}

		return urls;
	}

	/**
	 * Same layout and rules as getDayUrls, using the week image names.
	 */
	private List<String> getWeekUrls(
			List<SimpleDeviceSensorPojo> deviceSensors,
			String deploymentId,
			String userId) {
		List<String> urls = new ArrayList<String>();
		Date currentTime = new Date();

		for(int i = 1; i <= deviceSensors.size(); i++) {
			SimpleDeviceSensorPojo deviceSensor = deviceSensors.get(i-1);

			if(i == 1) {
				urls.add("/PlotImageServlet?n=HOBOlinkPlot_TopTime_Week.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=time&ck="+currentTime.getTime());
			}

			urls.add("/PlotImageServlet?n=HOBOlinkPlot_"+deviceSensor.getSensorSerialNumber()+"_Week.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=plot&ck="+currentTime.getTime());

			if(i > 0 && ((i % 3) == 0) && deviceSensors.size() > i+1) {
				urls.add("/PlotImageServlet?n=HOBOlinkPlot_MiddleTime_Week.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=time&ck="+currentTime.getTime());
			}

			if(i == deviceSensors.size()) {
				urls.add("/PlotImageServlet?n=HOBOlinkPlot_BottomTime_Week.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=time&ck="+currentTime.getTime());
			}
		}

		return urls;
	}

	/**
	 * Same layout and rules as getDayUrls, using the month image names.
	 */
	private List<String> getMonthUrls(
			List<SimpleDeviceSensorPojo> deviceSensors,
			String deploymentId,
			String userId) {
		List<String> urls = new ArrayList<String>();
		Date currentTime = new Date();

		for(int i = 1; i <= deviceSensors.size(); i++) {
			SimpleDeviceSensorPojo deviceSensor = deviceSensors.get(i-1);

			if(i == 1) {
				urls.add("/PlotImageServlet?n=HOBOlinkPlot_TopTime_Month.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=time&ck="+currentTime.getTime());
			}

			urls.add("/PlotImageServlet?n=HOBOlinkPlot_"+deviceSensor.getSensorSerialNumber()+"_Month.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=plot&ck="+currentTime.getTime());

			if(i > 0 && ((i % 3) == 0) && deviceSensors.size() > i+1) {
				urls.add("/PlotImageServlet?n=HOBOlinkPlot_MiddleTime_Month.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=time&ck="+currentTime.getTime());
			}

			if(i == deviceSensors.size()) {
				urls.add("/PlotImageServlet?n=HOBOlinkPlot_BottomTime_Month.png&sn="+deviceSensor.getDeviceSerialNumber()+"&d="+deploymentId+"&u="+userId+"&t=time&ck="+currentTime.getTime());
			}
		}

		return urls;
	}

	/** Escapes a saved name for the rollups, which are HTML inside a quoted script string. */
	private static String escapeForScriptHtml(String text) {
		// The order matches the constructor's nickname handling. Given "A <b>", the HTML step
		// yields "A &lt;b&gt;" and the script step leaves that unchanged, since it has no quotes
		// or backslashes.
		return StringEscapeUtils.escapeEcmaScript(StringEscapeUtils.escapeHtml4(text));
	}

	/**
	 * Builds the day chart's HTML shell: a "Loading..." placeholder, the dayGraph<id> container,
	 * and a legend block with a header, the dayLegend<id> container and an optional std dev
	 * legend. These ids must match the ones getDayPaintJavascript passes to chartInit. The mobile
	 * flag only changes three wrapper class names.
	 */
	private String getDayXhtml(DeviceSensors deviceSensor, String conditionLabel, String displayUnitsOfMeasure) {
		FacesContext context = FacesContext.getCurrentInstance();
		NavigationTabBean navigationTabBean = context.getApplication()
				.evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);

		String dayXhtml;

		// The placeholder id graph-compiling-day-<id> includes the period, so the day, week and
		// month placeholders of one sensor stay distinct on the same page.
		if(navigationTabBean.isMobile()) {
			dayXhtml = "<div class=\"graph-legend-group-mobile\"><div id=\"graph-compiling-day-"+deviceSensor.getId()+"\" class=\"graph-compiling-mobile\">Loading...</div>";
		}
		else {
			dayXhtml = "<div class=\"graph-legend-group\"><div id=\"graph-compiling-day-"+deviceSensor.getId()+"\" class=\"graph-compiling\">Loading...</div>";
		}

		if(navigationTabBean.isMobile()) {
			dayXhtml += "<div class=\"graph-group-mobile\">";
		}
		else {
			dayXhtml += "<div class=\"graph-group\">";
		}

		// The trailing closing tag ends the graph-group wrapper opened just above.
		dayXhtml += "<div id=\"dayGraph"+deviceSensor.getId()+"\" class=\"graph\"></div></div>";

		if(navigationTabBean.isMobile()) {
			dayXhtml += "<div class=\"legend-group-mobile\">";
		}
		else {
			dayXhtml += "<div class=\"legend-group\">";
		}

		// conditionLabel and displayUnitsOfMeasure are inserted as given by data2Form, where
		// hyphens have already become non-breaking hyphen entities.
		dayXhtml += "<div class=\"legend-header\">"+conditionLabel+" "+displayUnitsOfMeasure+"</div><div id=\"dayLegend"+deviceSensor.getId()+"\" class=\"legend\"></div>";

		// The std dev legend appears only when the module exists and its StatStdDev flag is
		// exactly 1; a null flag leaves it out.
		if(deviceSensor.getDeviceModuleId() != null && deviceSensor.getDeviceModuleId().getStatStdDev() != null &&
				deviceSensor.getDeviceModuleId().getStatStdDev() == 1) {
			dayXhtml += "<div id=\"dayLegendStdDev"+deviceSensor.getId()+"\" class=\"stddev-legend\"><span class=\"error-bar\">Std Dev</span><span class=\"stddev-value-"+deviceSensor.getId()+"\"></span></div>";
		}

		// The clearing div ends the floats, and the last two closing tags end the legend group and
		// the outer graph-legend group.
		dayXhtml += "<div style=\"clear:both;\"></div></div></div>";

		return dayXhtml;
	}

	/**
	 * Same structure and rules as getDayXhtml, with week ids that getWeekPaintJavascript must
	 * match.
	 */
	private String getWeekXhtml(DeviceSensors deviceSensor, String conditionLabel, String displayUnitsOfMeasure) {
		FacesContext context = FacesContext.getCurrentInstance();
		NavigationTabBean navigationTabBean = context.getApplication()
				.evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);

		String weekXhtml;

		if(navigationTabBean.isMobile()) {
			weekXhtml = "<div class=\"graph-legend-group-mobile\"><div id=\"graph-compiling-week-"+deviceSensor.getId()+"\" class=\"graph-compiling-mobile\">Loading...</div>";
		}
		else {
			weekXhtml = "<div class=\"graph-legend-group\"><div id=\"graph-compiling-week-"+deviceSensor.getId()+"\" class=\"graph-compiling\">Loading...</div>";
		}

		if(navigationTabBean.isMobile()) {
			weekXhtml += "<div class=\"graph-group-mobile\">";
		}
		else {
			weekXhtml += "<div class=\"graph-group\">";
		}

		weekXhtml += "<div id=\"weekGraph"+deviceSensor.getId()+"\" class=\"graph\"></div></div>";

		if(navigationTabBean.isMobile()) {
			weekXhtml += "<div class=\"legend-group-mobile\">";
		}
		else {
			weekXhtml += "<div class=\"legend-group\">";
		}

		weekXhtml += "<div class=\"legend-header\">"+conditionLabel+" "+displayUnitsOfMeasure+"</div><div id=\"weekLegend"+deviceSensor.getId()+"\" class=\"legend\"></div>";

		if(deviceSensor.getDeviceModuleId() != null && deviceSensor.getDeviceModuleId().getStatStdDev() != null &&
				deviceSensor.getDeviceModuleId().getStatStdDev() == 1) {
			weekXhtml += "<div id=\"weekLegendStdDev"+deviceSensor.getId()+"\" class=\"stddev-legend\"><span class=\"error-bar\">Std Dev</span><span class=\"stddev-value-"+deviceSensor.getId()+"\"></span></div>";
		}

		weekXhtml += "<div style=\"clear:both;\"></div></div></div>";

		return weekXhtml;
	}

	/**
	 * Same structure and rules as getDayXhtml, with month ids that getMonthPaintJavascript must
	 * match.
	 */
	private String getMonthXhtml(DeviceSensors deviceSensor, String conditionLabel, String displayUnitsOfMeasure) {
		FacesContext context = FacesContext.getCurrentInstance();
		NavigationTabBean navigationTabBean = context.getApplication()
				.evaluateExpressionGet(context, "#{navigationTabBean}", NavigationTabBean.class);

		String monthXhtml;

		if(navigationTabBean.isMobile()) {
			monthXhtml = "<div class=\"graph-legend-group-mobile\"><div id=\"graph-compiling-month-"+deviceSensor.getId()+"\" class=\"graph-compiling-mobile\">Loading...</div>";
		}
		else {
			monthXhtml = "<div class=\"graph-legend-group\"><div id=\"graph-compiling-month-"+deviceSensor.getId()+"\" class=\"graph-compiling\">Loading...</div>";
		}

		if(navigationTabBean.isMobile()) {
			monthXhtml += "<div class=\"graph-group-mobile\">";
		}
		else {
			monthXhtml += "<div class=\"graph-group\">";
		}

		monthXhtml += "<div id=\"monthGraph"+deviceSensor.getId()+"\" class=\"graph\"></div></div>";

		if(navigationTabBean.isMobile()) {
			monthXhtml += "<div class=\"legend-group-mobile\">";
		}
		else {
			monthXhtml += "<div class=\"legend-group\">";
		}

		monthXhtml += "<div class=\"legend-header\">"+conditionLabel+" "+displayUnitsOfMeasure+"</div><div id=\"monthLegend"+deviceSensor.getId()+"\" class=\"legend\"></div>";

		if(deviceSensor.getDeviceModuleId() != null && deviceSensor.getDeviceModuleId().getStatStdDev() != null &&
				deviceSensor.getDeviceModuleId().getStatStdDev() == 1) {
			monthXhtml += "<div id=\"monthLegendStdDev"+deviceSensor.getId()+"\" class=\"stddev-legend\"><span class=\"error-bar\">Std Dev</span><span class=\"stddev-value-"+deviceSensor.getId()+"\"></span></div>";
		}

		monthXhtml += "<div style=\"clear:both;\"></div></div></div>";

		return monthXhtml;
	}

	/**
	 * Emits a dayGraphData<id> variable holding a CSV header and just two empty rows, one a day
	 * back and one at now, so the chart shows the full time span before compiled data arrives.
	 * Each \\n in the Java source produces a backslash-n escape inside the single-quoted
	 * JavaScript literal. graphTotals is checked before stats, so a totals sensor never gets stats
	 * columns. Both arguments are compared by unboxing, so callers pass non-null 0 or 1.
	 */
	private String getInitialDayDataJavascript(
			Integer graphTotals,
			String graphTotalsSeriesName,
			Integer stats,
			String timezone,
			Calendar now,
			SimpleDateFormat sdf,
			DeviceSensors deviceSensor) {
		// The window start is one calendar day before the current instant, in the deployment's
		// zone; sdf must already use the same zone so both rows show deployment-local times.
		Calendar dayCal = Calendar.getInstance();
		dayCal.setTimeZone(TimeZone.getTimeZone(timezone));
		dayCal.add(Calendar.DATE, -1);

		String formattedStartDate = sdf.format(dayCal.getTime());
		String formattedEndDate = sdf.format(now.getTime());
		String dayDataJavascript = "";

		// The totals layout has two series, the reading and the totals named by
		// graphTotalsSeriesName. Each row is date,NaN,NaN.
		if(graphTotals == 1) {
			dayDataJavascript = "var dayGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+","+graphTotalsSeriesName+"\\n"+formattedStartDate+",NaN,NaN\\n"+formattedEndDate+",NaN,NaN\\n';";
		}
		else if(stats == 1) {
			// In the stats layout, every series takes a value,deviation pair, starting with the
			// reading as "NaN,0". Min, Max and Avg each add a header column and a ",NaN,0" pair.
			// Std dev adds no column, because it rides in the reading's deviation slot. With Min
			// and Avg enabled, each row is "NaN,0,NaN,0,NaN,0".
			String serialNumberString = deviceSensor.getSensorId().getSerialNumber();
			String startString = "NaN,0";
			String endString = "NaN,0";

			if(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin() == 1){
				serialNumberString += ",<span class=\"dashed-line\">Min</span>";
				startString += ",NaN,0";
				endString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax() == 1){
				serialNumberString += ",<span class=\"dotted-line\">Max</span>";
				startString += ",NaN,0";
				endString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg() == 1){
				serialNumberString += ",<span class=\"dot-dash-line\">Avg</span>";
				startString += ",NaN,0";
				endString += ",NaN,0";
			}

			dayDataJavascript = "var dayGraphData"+deviceSensor.getId()+" = 'Date,"+serialNumberString+"\\n"+
					formattedStartDate+","+startString+"\\n"+formattedEndDate+","+endString+"\\n';";
		}
		else {
			// The plain layout has a single series, so a sensor with serial S1 gets "Date,S1"
			// followed by two rows of the form date,NaN.
			dayDataJavascript = "var dayGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+"\\n"+formattedStartDate+",NaN\\n"+formattedEndDate+",NaN\\n';";
		}

		// The rollup variable is always declared, empty here, because the paint function passes
		// dayRollup<id> to chartInit by name.
		dayDataJavascript += "var dayRollup"+deviceSensor.getId()+" = \"\";";

		return dayDataJavascript;
	}

	private String getInitialWeekDataJavascript(
			Integer graphTotals,
			String graphTotalsSeriesName,
			Integer stats,
			String timezone,
			Calendar now,
			SimpleDateFormat sdf,
			DeviceSensors deviceSensor) {
		Calendar weekCal = Calendar.getInstance();
		weekCal.setTimeZone(TimeZone.getTimeZone(timezone));
		// Seven calendar days back; otherwise identical to the day version.
		weekCal.add(Calendar.DATE, -7);

		String formattedStartDate = sdf.format(weekCal.getTime());
		String formattedEndDate = sdf.format(now.getTime());
		String weekDataJavascript = "";

		if(graphTotals == 1) {
			weekDataJavascript = "var weekGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+","+graphTotalsSeriesName+"\\n"+formattedStartDate+",NaN,NaN\\n"+formattedEndDate+",NaN,NaN\\n';";
		}
		else if(stats == 1) {
			String serialNumberString = deviceSensor.getSensorId().getSerialNumber();
			String startString = "NaN,0";
			String endString = "NaN,0";

			if(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin() == 1){
				serialNumberString += ",<span class=\"dashed-line\">Min</span>";
				startString += ",NaN,0";
				endString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax() == 1){
				serialNumberString += ",<span class=\"dotted-line\">Max</span>";
				startString += ",NaN,0";
				endString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg() == 1){
				serialNumberString += ",<span class=\"dot-dash-line\">Avg</span>";
				startString += ",NaN,0";
				endString += ",NaN,0";
			}

			weekDataJavascript = "var weekGraphData"+deviceSensor.getId()+" = 'Date,"+serialNumberString+"\\n"+
					formattedStartDate+","+startString+"\\n"+formattedEndDate+","+endString+"\\n';";
		}
		else {
			weekDataJavascript = "var weekGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+"\\n"+formattedStartDate+",NaN\\n"+formattedEndDate+",NaN\\n';";
		}

		weekDataJavascript += "var weekRollup"+deviceSensor.getId()+" = \"\";";

		return weekDataJavascript;
	}

	private String getInitialMonthDataJavascript(
			Integer graphTotals,
			String graphTotalsSeriesName,
			Integer stats,
			String timezone,
			Calendar now,
			SimpleDateFormat sdf,
			DeviceSensors deviceSensor) {
		Calendar monthCal = Calendar.getInstance();
		monthCal.setTimeZone(TimeZone.getTimeZone(timezone));
		// One calendar month back. When the earlier month is shorter, Calendar clamps the day, for
		// example from day 31 to day 30, so the span varies between 28 and 31 days.
		monthCal.add(Calendar.MONTH, -1);

		String formattedStartDate = sdf.format(monthCal.getTime());
		String formattedEndDate = sdf.format(now.getTime());
		String monthDataJavascript = "";

		if(graphTotals == 1) {
			monthDataJavascript = "var monthGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+","+graphTotalsSeriesName+"\\n"+formattedStartDate+",NaN,NaN\\n"+formattedEndDate+",NaN,NaN\\n';";
		}
		else if(stats == 1) {
			String serialNumberString = deviceSensor.getSensorId().getSerialNumber();
			String startString = "NaN,0";
			String endString = "NaN,0";

			if(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin() == 1){
				serialNumberString += ",<span class=\"dashed-line\">Min</span>";
				startString += ",NaN,0";
				endString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax() == 1){
				serialNumberString += ",<span class=\"dotted-line\">Max</span>";
				startString += ",NaN,0";
				endString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg() == 1){
				serialNumberString += ",<span class=\"dot-dash-line\">Avg</span>";
				startString += ",NaN,0";
				endString += ",NaN,0";
			}

			monthDataJavascript = "var monthGraphData"+deviceSensor.getId()+" = 'Date,"+serialNumberString+"\\n"+
					formattedStartDate+","+startString+"\\n"+formattedEndDate+","+endString+"\\n';";
		}
		else {
			monthDataJavascript = "var monthGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+"\\n"+formattedStartDate+",NaN\\n"+formattedEndDate+",NaN\\n';";
		}

		monthDataJavascript += "var monthRollup"+deviceSensor.getId()+" = \"\";";

		return monthDataJavascript;
	}

	/**
	 * Emits the JavaScript function paintChartDay<id>. It optionally stops deviceDetailsPoll,
	 * configures an AlarmCondition from determineAlarmFills, calls chartInit with the element ids
	 * from getDayXhtml and the dayGraphData and dayRollup variables by name, and optionally
	 * restarts polling. Those variables must be defined before the function runs.
	 */
	private String getDayPaintJavascript(
			Integer graphTotals,
			String graphTotalsSeriesName,
			Integer stats,
			String plotColor,
			DeviceSensors deviceSensor,
			UserPreferences unitsPreference,
			boolean stopPolling,
			boolean startPolling
			) {
		// A preference choice starting with "SI" selects SI; any other text selects US for the
		// precision lookup.
		String unitSystem = unitsPreference.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";
		Integer precision = SensorUtilities.findPrecision(unitSystem, deviceSensor);

		String dayJavascript = "function paintChartDay"+deviceSensor.getId()+"() {";

		// data2Form sets stopPolling for every sensor except the last and startPolling only for
		// the last, or for the single selected sensor. Polling therefore stays off while the
		// earlier charts paint and resumes after the last one.
		if(stopPolling) {
			dayJavascript += "deviceDetailsPoll.stop();";
		}

		dayJavascript += "var alarmCondition = new AlarmCondition();";
		// stddev reaches chartInit as 0 or 1. It is 1 only when stats is on and the module's
		// StatStdDev flag is 1. When stats is 1, data2Form has already checked that the module
		// exists.
		Integer stddev = 0;

		if(stats == 1 && deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev() == 1) {
			stddev = 1;
		}

		if(deviceSensor.getAlarmConditions() != null && !deviceSensor.getAlarmConditions().isEmpty()) {
			AlarmConditions fillAlarmCondition = determineAlarmFills(deviceSensor, unitsPreference);

			// A missing modifier means no alarm qualified, so the JavaScript AlarmCondition keeps
			// its defaults and no fill is drawn.
			if(fillAlarmCondition.getConditionValueModifierId() != null) {
				dayJavascript += "alarmCondition.setAlarmConditionModifier('"+fillAlarmCondition.getConditionValueModifierId().getConditionValueModifier()+"');";

				if(fillAlarmCondition.getLowLimit() != null) {
					// The limit is formatted in the user's units. Commas are then removed so that
					// "1,250.5" becomes the single numeric argument 1250.5 rather than two
					// arguments.
					String formattedValue = AlarmConditionsUtilities.conditionValueFor(fillAlarmCondition, unitsPreference, "low");
					formattedValue = formattedValue.replaceAll(",", "");
					dayJavascript += "alarmCondition.setLowLimit("+formattedValue+");";
				}

				if(fillAlarmCondition.getHighLimit() != null) {
					String formattedValue = AlarmConditionsUtilities.conditionValueFor(fillAlarmCondition, unitsPreference, "high");
					formattedValue = formattedValue.replaceAll(",", "");
					dayJavascript += "alarmCondition.setHighLimit("+formattedValue+");";
				}
			}
		}

		// The series name and colour are single-quoted literals. The data and rollup are passed as
		// bare variable names, and precision is emitted as a plain number.
		dayJavascript += "chartInit("+deviceSensor.getId()+", '"+"dayGraph"+deviceSensor.getId()+"', dayGraphData"+deviceSensor.getId()+", '"+"dayLegend"+deviceSensor.getId()+"', alarmCondition, '"+plotColor+"', "+graphTotals+", '"+graphTotalsSeriesName+"', "+stats+", "+stddev+", dayRollup"+deviceSensor.getId()+", "+precision+");";

		if(startPolling) {
			dayJavascript += "deviceDetailsPoll.start();";
		}

		dayJavascript += "}";

		return dayJavascript;
	}

	/**
	 * Same steps and rules as getDayPaintJavascript, using the week element ids and variables.
	 */
	private String getWeekPaintJavascript(
			Integer graphTotals,
			String graphTotalsSeriesName,
			Integer stats,
			String plotColor,
			DeviceSensors deviceSensor,
			UserPreferences unitsPreference,
			boolean stopPolling,
			boolean startPolling
			) {
		String unitSystem = unitsPreference.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";
		Integer precision = SensorUtilities.findPrecision(unitSystem, deviceSensor);

		String weekJavascript = "function paintChartWeek"+deviceSensor.getId()+"() {";

		if(stopPolling) {
			weekJavascript += "deviceDetailsPoll.stop();";
		}

		weekJavascript += "var alarmCondition = new AlarmCondition();";
		Integer stddev = 0;

		if(stats == 1 && deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev() == 1) {
			stddev = 1;
		}

		if(deviceSensor.getAlarmConditions() != null && !deviceSensor.getAlarmConditions().isEmpty()) {
			AlarmConditions fillAlarmCondition = determineAlarmFills(deviceSensor, unitsPreference);

			if(fillAlarmCondition.getConditionValueModifierId() != null) {
				weekJavascript += "alarmCondition.setAlarmConditionModifier('"+fillAlarmCondition.getConditionValueModifierId().getConditionValueModifier()+"');";

				if(fillAlarmCondition.getLowLimit() != null) {
					String formattedValue = AlarmConditionsUtilities.conditionValueFor(fillAlarmCondition, unitsPreference, "low");
					formattedValue = formattedValue.replaceAll(",", "");
					weekJavascript += "alarmCondition.setLowLimit("+formattedValue+");";
				}

				if(fillAlarmCondition.getHighLimit() != null) {
					String formattedValue = AlarmConditionsUtilities.conditionValueFor(fillAlarmCondition, unitsPreference, "high");
					formattedValue = formattedValue.replaceAll(",", "");
					weekJavascript += "alarmCondition.setHighLimit("+formattedValue+");";
				}
			}
		}

		weekJavascript += "chartInit("+deviceSensor.getId()+", '"+"weekGraph"+deviceSensor.getId()+"', weekGraphData"+deviceSensor.getId()+", '"+"weekLegend"+deviceSensor.getId()+"', alarmCondition, '"+plotColor+"', "+graphTotals+", '"+graphTotalsSeriesName+"', "+stats+", "+stddev+", weekRollup"+deviceSensor.getId()+", "+precision+");";

		if(startPolling) {
			weekJavascript += "deviceDetailsPoll.start();";
		}

		weekJavascript += "}";

		return weekJavascript;
	}

	/**
	 * Same steps and rules as getDayPaintJavascript, using the month element ids and variables.
	 */
	private String getMonthPaintJavascript(
			Integer graphTotals,
			String graphTotalsSeriesName,
			Integer stats,
			String plotColor,
			DeviceSensors deviceSensor,
			UserPreferences unitsPreference,
			boolean stopPolling,
			boolean startPolling
			) {
		String unitSystem = unitsPreference.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";
		Integer precision = SensorUtilities.findPrecision(unitSystem, deviceSensor);

		String monthJavascript = "function paintChartMonth"+deviceSensor.getId()+"() {";

		if(stopPolling) {
			monthJavascript += "deviceDetailsPoll.stop();";
		}

		monthJavascript += "var alarmCondition = new AlarmCondition();";
		Integer stddev = 0;

		if(stats == 1 && deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev() == 1) {
			stddev = 1;
		}

		if(deviceSensor.getAlarmConditions() != null && !deviceSensor.getAlarmConditions().isEmpty()) {
			AlarmConditions fillAlarmCondition = determineAlarmFills(deviceSensor, unitsPreference);

			if(fillAlarmCondition.getConditionValueModifierId() != null) {
				monthJavascript += "alarmCondition.setAlarmConditionModifier('"+fillAlarmCondition.getConditionValueModifierId().getConditionValueModifier()+"');";

				if(fillAlarmCondition.getLowLimit() != null) {
					String formattedValue = AlarmConditionsUtilities.conditionValueFor(fillAlarmCondition, unitsPreference, "low");
					formattedValue = formattedValue.replaceAll(",", "");
					monthJavascript += "alarmCondition.setLowLimit("+formattedValue+");";
				}

				if(fillAlarmCondition.getHighLimit() != null) {
					String formattedValue = AlarmConditionsUtilities.conditionValueFor(fillAlarmCondition, unitsPreference, "high");
					formattedValue = formattedValue.replaceAll(",", "");
					monthJavascript += "alarmCondition.setHighLimit("+formattedValue+");";
				}
			}
		}

		monthJavascript += "chartInit("+deviceSensor.getId()+", '"+"monthGraph"+deviceSensor.getId()+"', monthGraphData"+deviceSensor.getId()+", '"+"monthLegend"+deviceSensor.getId()+"', alarmCondition, '"+plotColor+"', "+graphTotals+", '"+graphTotalsSeriesName+"', "+stats+", "+stddev+", monthRollup"+deviceSensor.getId()+", "+precision+");";

		if(startPolling) {
			monthJavascript += "deviceDetailsPoll.start();";
		}

		monthJavascript += "}";

		return monthJavascript;
	}

	/**
	 * Groups observations at or after the window start into hourly buckets, keyed "dayOfYear_hour"
	 * in the calendar's zone. Each bucket's list starts with a new sum observation timestamped at
	 * the top of the hour, followed by the raw observations in input order. Example: readings at
	 * 10:05 = 1.0, 10:20 = ERROR and 10:40 = 2.5 give [sum 3.5 at 10:00, 1.0, ERROR, 2.5]. Because
	 * each bucket holds at least the sum and one reading, index 1 always exists for the caller.
	 */
	private Map<String, List<Observation>> getDayGraphTotalsEtls(List<Observation> observations, Calendar cal) {
		// LinkedHashMap keeps buckets in first-seen order; since getEtls returns rows by ascending
		// timestamp, that is chronological order.
		Map<String, List<Observation>> allEtlsMap = new LinkedHashMap<String, List<Observation>>();

		for(Observation observation:observations) {
			if(observation.getTimestamp() >= cal.getTimeInMillis()) {
				Calendar timestamp = Calendar.getInstance();
				timestamp.setTimeZone(cal.getTimeZone());
				timestamp.setTimeInMillis(observation.getTimestamp());
				// Including the day of year keeps the same hour on two different days in separate
				// buckets.
				Integer dayOfYear = timestamp.get(Calendar.DAY_OF_YEAR);
				Integer hour = timestamp.get(Calendar.HOUR_OF_DAY);

				if(allEtlsMap.containsKey(dayOfYear+"_"+hour)) {
					allEtlsMap.get(dayOfYear+"_"+hour).add(observation);
					// The sum lives at index 0 and is updated in place as later readings arrive.
					Observation sumEtl = allEtlsMap.get(dayOfYear+"_"+hour).get(0);

					// Error readings are listed but add nothing to the sum.
					if(observation.getValue() != SensorUtilities.ERROR_VALUE) {
						sumEtl.setValue(sumEtl.getValue()+observation.getValue());
					}
				}
				else {
					// Only this fresh Calendar is truncated to the hour for the sum's timestamp;
					// the raw observation keeps its own timestamp.
					timestamp.set(Calendar.MINUTE, 0);
					timestamp.set(Calendar.SECOND, 0);
					timestamp.set(Calendar.MILLISECOND, 0);
					Observation sumEtl = new Observation();
					sumEtl.setSensorId(observation.getSensorId());

					// An error as the bucket's first reading seeds the sum with 0, so later valid
					// readings still add up.
					if(observation.getValue() == SensorUtilities.ERROR_VALUE) {
						sumEtl.setValue(0D);
					}
					else {
						sumEtl.setValue(observation.getValue());
					}

					sumEtl.setTimestamp(timestamp.getTimeInMillis());
					allEtlsMap.put(dayOfYear+"_"+hour, new ArrayList<Observation>());
					allEtlsMap.get(dayOfYear+"_"+hour).add(sumEtl);
					allEtlsMap.get(dayOfYear+"_"+hour).add(observation);
				}
			}
		}

		return allEtlsMap;
	}

	/**
	 * Like the hourly grouping but per calendar day: buckets are keyed "dayOfYear_dayOfWeek" and
	 * the sum is timestamped at midnight in the calendar's zone. Readings at 08:00 = 2 and 17:00 =
	 * 3 on one day give [sum 5 at 00:00, 2, 3].
	 */
	private Map<String, List<Observation>> getWeekGraphTotalsEtls(List<Observation> observations, Calendar cal) {
		Map<String, List<Observation>> allEtlsMap = new LinkedHashMap<String, List<Observation>>();

		for(Observation observation:observations) {
			if(observation.getTimestamp() >= cal.getTimeInMillis()) {
				Calendar timestamp = Calendar.getInstance();
				timestamp.setTimeZone(cal.getTimeZone());
				timestamp.setTimeInMillis(observation.getTimestamp());
				Integer dayOfYear = timestamp.get(Calendar.DAY_OF_YEAR);
				Integer day = timestamp.get(Calendar.DAY_OF_WEEK);

				if(allEtlsMap.containsKey(dayOfYear+"_"+day)) {
					allEtlsMap.get(dayOfYear+"_"+day).add(observation);
					Observation sumEtl = allEtlsMap.get(dayOfYear+"_"+day).get(0);

					if(observation.getValue() != SensorUtilities.ERROR_VALUE) {
						sumEtl.setValue(sumEtl.getValue()+observation.getValue());
					}
				}
				else {
					// Clearing hour, minute, second and millisecond moves the sum to the start of
					// its day.
					timestamp.set(Calendar.HOUR_OF_DAY, 0);
					timestamp.set(Calendar.MINUTE, 0);
					timestamp.set(Calendar.SECOND, 0);
					timestamp.set(Calendar.MILLISECOND, 0);
					Observation sumEtl = new Observation();
					sumEtl.setSensorId(observation.getSensorId());

					if(observation.getValue() == SensorUtilities.ERROR_VALUE) {
						sumEtl.setValue(0D);
					}
					else {
						sumEtl.setValue(observation.getValue());
					}

					sumEtl.setTimestamp(timestamp.getTimeInMillis());
					allEtlsMap.put(dayOfYear+"_"+day, new ArrayList<Observation>());
					allEtlsMap.get(dayOfYear+"_"+day).add(sumEtl);
					allEtlsMap.get(dayOfYear+"_"+day).add(observation);
				}
			}
		}

		return allEtlsMap;
	}

	/**
	 * The month chart reuses the daily buckets, so monthly totals are shown per day.
	 */
	private Map<String, List<Observation>> getMonthGraphTotalsEtls(List<Observation> observations, Calendar cal) {
		return getWeekGraphTotalsEtls(observations, cal);
	}

	/**
	 * Groups observations at or after the window start by exact timestamp into a TreeMap sorted
	 * ascending. Each bucket maps a role to an observation, chosen case-sensitively by the last
	 * character of the sensor id: m is min, x is max, A is avg, S is stddev, and any other
	 * character is the reading. Example: "D:S1m" and "D:S1" at the same instant give {min,
	 * reading}. A second observation with the same role and timestamp replaces the first.
	 */
	private TreeMap<Long, Map<String, Observation>> getStatsEtls(List<Observation> observations, Calendar cal) {
		TreeMap<Long, Map<String, Observation>> statsEtlsMap = new TreeMap<Long, Map<String, Observation>>();

		for(Observation observation:observations) {
			if(observation.getTimestamp() >= cal.getTimeInMillis()) {
				if(statsEtlsMap.containsKey(observation.getTimestamp())) {
					Map<String, Observation> timeBucket = statsEtlsMap.get(observation.getTimestamp());

					if(observation.getSensorId().substring(observation.getSensorId().length() -1).equals("m")) {
						timeBucket.put("min", observation);
					}
					else if(observation.getSensorId().substring(observation.getSensorId().length() -1).equals("x")) {
						timeBucket.put("max", observation);
					}
					else if(observation.getSensorId().substring(observation.getSensorId().length() -1).equals("A")) {
						timeBucket.put("avg", observation);
					}
					else if(observation.getSensorId().substring(observation.getSensorId().length() -1).equals("S")) {
						timeBucket.put("stddev", observation);
					}
					else {
						timeBucket.put("reading", observation);
					}
				}
				else {
					// The first observation at a timestamp creates the bucket; after that, the
					// classification is the same as in the branch above.
					statsEtlsMap.put(observation.getTimestamp(), new HashMap<String, Observation>());
					Map<String, Observation> timeBucket = statsEtlsMap.get(observation.getTimestamp());

					if(observation.getSensorId().substring(observation.getSensorId().length() -1).equals("m")) {
						timeBucket.put("min", observation);
					}
					else if(observation.getSensorId().substring(observation.getSensorId().length() -1).equals("x")) {
						timeBucket.put("max", observation);
					}
					else if(observation.getSensorId().substring(observation.getSensorId().length() -1).equals("A")) {
						timeBucket.put("avg", observation);
					}
					else if(observation.getSensorId().substring(observation.getSensorId().length() -1).equals("S")) {
						timeBucket.put("stddev", observation);
					}
					else {
						timeBucket.put("reading", observation);
					}
				}
			}
		}

		return statsEtlsMap;
	}

	/**
	 * Builds and runs one aggregate query over observation_agg for the device and sensor serial
	 * pair. It buckets timestamps into 60, 600 or 1800 second slots for day, week or month; picks
	 * the SI, US or scaled value column; and limits rows to a start bound. It returns one
	 * Observation per bucket and sensor id in ascending time order. Exactly one of isSi, isUs and
	 * isScaled is expected to be true, and compileChartData sets them that way. Failures are
	 * logged and whatever was read so far is returned.
	 */
	private List<Observation> getEtls(Connection conn, DeviceSensors deviceSensor, Calendar cal, String type, boolean isSi, boolean isUs, boolean isScaled) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "select ";
		String tableName = "observation_agg";
		String sensorIdParam;
		List<Observation> etls = new ArrayList<Observation>();
		// A single enabled statistic flag on the module makes the query match every suffixed
		// series instead of the exact id.
		boolean stats = false;

		if(deviceSensor.getDeviceModuleId() != null) {
			if(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin() == 1) {
				stats = true;
			}

			if(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax() == 1) {
				stats = true;
			}

			if(deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg() == 1) {
				stats = true;
			}
			if(deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev() == 1) {
				stats = true;
			}
		}

		if(type.equalsIgnoreCase("day")) {
			// MySQL date functions snap each row to its bucket start. Example: 1,000,130,000 ms is
			// 1,000,130 s, which divided by 60 and floored is 16668; times 60 that is 1,000,080 s,
			// or 1,000,080,000 ms.
			sql += "unix_timestamp(from_unixtime(floor((timestamp / 1000) / (60)) * 60)) * 1000 as timestamp, sensor_id, ";
		}
		else if(type.equalsIgnoreCase("week")) {
			sql += "unix_timestamp(from_unixtime(floor((timestamp / 1000) / (600)) * 600)) * 1000 as timestamp, sensor_id, ";
		}
		else if(type.equalsIgnoreCase("month")) {
			sql += "unix_timestamp(from_unixtime(floor((timestamp / 1000) / (1800)) * 1800)) * 1000 as timestamp, sensor_id, ";
		}

		if(isSi) {
			// vector_avg is the circular mean, atan2 of the mean sine and mean cosine. For 350 and
			// 30 degrees it gives 10, where the plain average would give 190. The result can be
			// negative and is shifted into 0 to 360 further down.
			sql += "min(value) as min, avg(value) as avg, max(value) as max, sum(value) as sum, degrees(atan2((sum(sin(radians(value))) / count(value)), (sum(cos(radians(value))) / count(value)))) as vector_avg ";
		}
		else if(isUs) {
			sql += "min(us_value) as min, avg(us_value) as avg, max(us_value) as max, sum(us_value) as sum, degrees(atan2((sum(sin(radians(us_value))) / count(us_value)), (sum(cos(radians(us_value))) / count(us_value)))) as vector_avg ";
		}
		else if(isScaled) {
			sql += "min(scaled_value) as min, avg(scaled_value) as avg, max(scaled_value) as max, sum(scaled_value) as sum, degrees(atan2((sum(sin(radians(scaled_value))) / count(scaled_value)), (sum(cos(radians(scaled_value))) / count(scaled_value)))) as vector_avg ";
		}

		sql += "from "+tableName+" ";

		// with stats enabled the min/max/avg/stddev series share the sensor id as prefix
		if(stats) {
			// The trailing % makes the LIKE match the base id and every series built on it, so
			// "D1:S1%" matches "D1:S1", "D1:S1m", "D1:S1x" and so on. Only this id is a bound
			// parameter; the timestamps added below are numeric literals from Calendar.
			sql += "where sensor_id like ? ";
			sensorIdParam = deviceSensor.getDeviceId().getSerialNumber()+":"+deviceSensor.getSensorId().getSerialNumber()+"%";
		}
		else {
			sql += "where sensor_id = ? ";
			sensorIdParam = deviceSensor.getDeviceId().getSerialNumber()+":"+deviceSensor.getSensorId().getSerialNumber();
		}

		// For scaled data the bound is the scaling update time when scaling changed after the
		// window start. Otherwise it is the later of the window start and the sensor's start.
		// Example: with the window starting 24 h ago and scaling updated 3 h ago, only the last 3
		// h are read. This needs at least one entry in the scaled series collection.
		if(isScaled) {
			// Setting the time zone after setTime does not change the instant, so all the
			// comparisons here are on raw milliseconds.
			Calendar scalingCal = Calendar.getInstance();
			scalingCal.setTime(deviceSensor.getScaledSeriesCollection().get(0).getUpdatedAt());
			scalingCal.setTimeZone(cal.getTimeZone());

			if(cal.getTimeInMillis() > scalingCal.getTimeInMillis()) {
				Calendar startAtCal = Calendar.getInstance();
				startAtCal.setTime(deviceSensor.getStartAt());
				startAtCal.setTimeZone(cal.getTimeZone());

				if(cal.getTimeInMillis() > startAtCal.getTimeInMillis()) {
					sql += "and timestamp >= "+cal.getTimeInMillis()+" ";
				}
				else {
					sql += "and timestamp >= "+startAtCal.getTimeInMillis()+" ";
				}
			}
			else {
				sql += "and timestamp >= "+scalingCal.getTimeInMillis()+" ";
			}
		}
		else {
			// For unscaled data the bound is the later of the window start and the sensor's start,
			// so readings from before the sensor started are never charted.
			Calendar startAtCal = Calendar.getInstance();
			startAtCal.setTime(deviceSensor.getStartAt());
			startAtCal.setTimeZone(cal.getTimeZone());

			if(cal.getTimeInMillis() > startAtCal.getTimeInMillis()) {
				sql += "and timestamp >= "+cal.getTimeInMillis()+" ";
			}
			else {
				sql += "and timestamp >= "+startAtCal.getTimeInMillis()+" ";
			}
		}

		if(type.equalsIgnoreCase("day")) {
			// Grouping uses the same floor expression as the select. A binary comparison keeps ids
			// that differ only in letter case in separate groups, matching the case-sensitive
			// suffix checks below.
			sql += "group by floor((timestamp / 1000) / (60)), binary sensor_id ";
		}
		else if(type.equalsIgnoreCase("week")) {
			sql += "group by floor((timestamp / 1000) / (600)), binary sensor_id ";
		}
		else if(type.equalsIgnoreCase("month")) {
			sql += "group by floor((timestamp / 1000) / (1800)), binary sensor_id ";
		}

		// Ascending order is what the LinkedHashMap bucketing and the plain row loops rely on for
		// chronological output.
		sql += "order by timestamp asc";

		try {
			log.debug("plot query: "+sql);
			// A forward-only, read-only statement with fetch size Integer.MIN_VALUE makes the
			// MySQL driver stream rows one at a time rather than buffer the whole result.
			stmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize(Integer.MIN_VALUE);
			stmt.setString(1, sensorIdParam);
			rs = stmt.executeQuery();

			while (rs.next()) {
				Observation observation = new Observation();
				String sensorId = rs.getString("sensor_id");
				observation.setSensorId(sensorId);
				observation.setTimestamp(rs.getLong("timestamp"));
				// getDouble returns 0 for SQL NULL. All five aggregates are read, but only one
				// becomes the observation's value.
				Double min = rs.getDouble("min");
				Double avg = rs.getDouble("avg");
				Double max = rs.getDouble("max");
				Double sum = rs.getDouble("sum");
				Double vectorAvg = rs.getDouble("vector_avg");

				// A bucket whose min equals ERROR_VALUE keeps that marker as its value, and the
				// JavaScript builders later render it as NaN.
				if(min.doubleValue() == SensorUtilities.ERROR_VALUE) {
					observation.setValue(min);
				}
				else {
					// The value chosen depends on the series. Suffix m takes the min and x takes
					// the max. Otherwise, a totalizable product takes the sum, a wind direction
					// sensor takes the vector average, and anything else takes the plain average.
					// This order also applies to A and S series, which are not checked here.
					String lastChar = sensorId.substring(sensorId.length() -1);

					if(lastChar.equals("m")) {
						observation.setValue(min);
					}
					else if(lastChar.equals("x")) {
						observation.setValue(max);
					}
					else if(deviceSensor.getSensorId().getProductId().isTotalizable()){
						observation.setValue(sum);
					}
					else if(deviceSensor.getSensorId().getMeasurementTypeId() != null &&
							deviceSensor.getSensorId().getMeasurementType().equalsIgnoreCase("wind direction")) {
						// atan2 yields (-180, 180], so -20 becomes 340.
						if(vectorAvg < 0) {
							vectorAvg += 360;
						}

						observation.setValue(vectorAvg);
					}
					else {
						observation.setValue(avg);
					}
				}

				etls.add(observation);
			}

			log.debug("Agg obs query result size: "+etls.size());
		} catch(SQLException se) {
			// After an exception the partial list is returned, and the caller cannot tell it apart
			// from a short result.
			log.error("Agg obs SQL exception: "+se.getMessage(), se);
		} catch(Exception e) {
			log.error("Agg obs exception: "+e.getMessage(),e);
		}
		finally {
			// The close calls swallow every exception, including a null rs or stmt when the query
			// never ran.
			try {
				rs.close();
			} catch (Exception fe) {}
			try {
				stmt.close();
			} catch (Exception fe) {}
		}

		return etls;
	}

	/**
	 * Fills dayGraphData<id> with real rows in one of three layouts (totals, stats or plain), each
	 * opened by the header and start row that the initial version uses and closed by the same end
	 * row. In totals mode it also sums the hourly totals into the dayRollup<id> text, "<label> in
	 * Past Day: <sum> <units>". Every formatted number has its commas removed because commas
	 * separate the CSV columns; "1,250.5" becomes "1250.5".
	 */
	private String getCompiledDayDataJavascript(
			List<Observation> observations,
			Integer graphTotals,
			String graphTotalsSeriesName,
			Integer stats,
			String timezone,
			Calendar now,
			SimpleDateFormat sdf,
			DeviceSensors deviceSensor,
			String unitsSystem) {
		boolean min = false;
		boolean max = false;
		boolean avg = false;
		boolean stddev = false;

		// The window start is recomputed from the current time, one day back in the deployment
		// zone; the same calendar filters rows below.
		Calendar dayCal = Calendar.getInstance();
		dayCal.setTimeZone(TimeZone.getTimeZone(timezone));
		dayCal.add(Calendar.DATE, -1);

		String formattedStartDate = sdf.format(dayCal.getTime());
		String formattedEndDate = sdf.format(now.getTime());
		String dayDataJavascript = "";

		// Unlike the initial version, the string stays open here; rows are appended next, and the
		// end row closes the literal.
		if(graphTotals == 1) {
			dayDataJavascript = "var dayGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+","+graphTotalsSeriesName+"\\n"+formattedStartDate+",NaN,NaN\\n";
		}
		else if(stats == 1) {
			// These flags record which stat columns the header got, so the end row and
			// getStatsRowJavascript emit exactly the same pairs.
			String serialNumberString = deviceSensor.getSensorId().getSerialNumber();
			String startString = "NaN,0";

			if(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin() == 1){
				min = true;
				serialNumberString += ",<span class=\"dashed-line\">Min</span>";
				startString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax() == 1){
				max = true;
				serialNumberString += ",<span class=\"dotted-line\">Max</span>";
				startString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg() == 1){
				avg = true;
				serialNumberString += ",<span class=\"dot-dash-line\">Avg</span>";
				startString += ",NaN,0";
			}

			// Std dev adds no column and only controls whether the reading's deviation slot holds
			// a real value.
			if(deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev() == 1){
				stddev = true;
			}

			dayDataJavascript = "var dayGraphData"+deviceSensor.getId()+" = 'Date,"+serialNumberString+"\\n"+
					formattedStartDate+","+startString+"\\n";
		}
		else {
			dayDataJavascript = "var dayGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+"\\n"+formattedStartDate+",NaN\\n";
		}

		// Both precisions are computed; the format helpers use the one matching unitsSystem.
		int usPrecision = SensorUtilities.findPrecision("us", deviceSensor);
		int siPrecision = SensorUtilities.findPrecision("si", deviceSensor);
		// rollSum adds up the bucket sums for the rollup text.
		Double rollSum = 0D;

		if(graphTotals == 1) {
			Map<String, List<Observation>> allEtlsMap = getDayGraphTotalsEtls(observations, dayCal);

			// Each bucket produces a totals row and then the raw reading rows, in order.
			for(String hour:allEtlsMap.keySet()) {
				// Set when the sum's timestamp falls on the same hour and minute as the first raw
				// reading, so both share one row.
				boolean summaryMerged = false;

				for(int i = 0; i < allEtlsMap.get(hour).size(); i++) {
					Observation etl = allEtlsMap.get(hour).get(i);
					String formattedDate = sdf.format(etl.getTimestamp());

					if(i == 0) {
						// A sum truncated to the top of the hour can predate the window. For
						// example, with the window starting at 09:17, a first reading at 09:20
						// gives a sum at 09:00, which is moved to 09:17 so the row stays inside
						// the chart span.
						if(etl.getTimestamp() < dayCal.getTimeInMillis()) {
							etl.setTimestamp(dayCal.getTimeInMillis());
							formattedDate = sdf.format(etl.getTimestamp());
						}

						// Index 1 always exists, since each bucket is created with its sum and
						// first reading.
						Observation mergeEtl = allEtlsMap.get(hour).get(1);
						Calendar etlTimestamp = Calendar.getInstance();
						etlTimestamp.setTimeZone(TimeZone.getTimeZone(timezone));
						etlTimestamp.setTimeInMillis(etl.getTimestamp());
						Integer etlHour = etlTimestamp.get(Calendar.HOUR_OF_DAY);
						Integer etlMin = etlTimestamp.get(Calendar.MINUTE);
						Calendar mergeEtlTimestamp = Calendar.getInstance();
						mergeEtlTimestamp.setTimeZone(TimeZone.getTimeZone(timezone));
						mergeEtlTimestamp.setTimeInMillis(mergeEtl.getTimestamp());
						Integer mergeEtlHour = mergeEtlTimestamp.get(Calendar.HOUR_OF_DAY);
						Integer mergeEtlMin = mergeEtlTimestamp.get(Calendar.MINUTE);

						// Example: a sum at 10:00 and a first reading at 10:00 = 1.0, bucket total
						// 3.5, give the single row "10:00,1.0,3.5". A first reading at 10:05
						// instead gives "10:00,,3.5" followed by "10:05,1.0,".
						if(etlHour == mergeEtlHour && etlMin == mergeEtlMin) {
							summaryMerged = true;
						}

						// The sum is added before formatting; error readings contributed nothing
						// to it.
						rollSum += etl.getValue();
						String value = "";
						String mergedValue = "";

						// Sensors with scaling configured go through the scaled formatter, all
						// others through the unit-aware formatter. The same split appears in every
						// value below.
						if(!deviceSensor.isScalingConfigured()) {
							value = SensorUtilities.formatValueFor(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);

							if(summaryMerged) {
								// On the unscaled path an error-marked merged reading becomes NaN;
								// the scaled path passes the value to its formatter as is.
								if(mergeEtl.getValue() == SensorUtilities.ERROR_VALUE) {
									mergedValue = "NaN";
								}
								else {
									mergedValue = SensorUtilities.formatValueFor(deviceSensor, mergeEtl.getValue(), unitsSystem, usPrecision, siPrecision);
								}
							}
						}
						else {
							value = SensorUtilities.formatScaledDataPoint(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);

							if(summaryMerged) {
								mergedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, mergeEtl.getValue(), unitsSystem, usPrecision, siPrecision);
							}
						}

						if(summaryMerged) {
							value = value.replaceAll(",", "");
							mergedValue = mergedValue.replaceAll(",", "");
							dayDataJavascript += formattedDate+","+mergedValue+","+value+"\\n";
						}
						else {
							// An empty second field leaves the reading series blank on this row,
							// so only the total is drawn.
							value = value.replaceAll(",", "");
							dayDataJavascript += formattedDate+",,"+value+"\\n";
						}
					}
					else if(i == 1 && summaryMerged == true) {
						// The merged reading was already written on the totals row.
						continue;
					}
					else {
						// Raw reading rows leave the totals column empty with a trailing comma.
						if(etl.getValue() == SensorUtilities.ERROR_VALUE) {
							dayDataJavascript += formattedDate+",NaN,\\n";
						}
						else {
							String value = "";

							if(!deviceSensor.isScalingConfigured()) {
								value = SensorUtilities.formatValueFor(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);
							}
							else {
								value = SensorUtilities.formatScaledDataPoint(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);
							}

							value = value.replaceAll(",", "");
							dayDataJavascript += formattedDate+","+value+",\\n";
						}
					}
				}
			}
		}
		else if(stats == 1) {
			// In stats mode each distinct timestamp becomes one row, in ascending order, with
			// pairs from getStatsRowJavascript matching the header.
			TreeMap<Long, Map<String, Observation>> statsEtlsMap = getStatsEtls(observations, dayCal);

			for(Long key:statsEtlsMap.keySet()) {
				String formattedDate = sdf.format(key);
				Map<String, Observation> timeBucket = statsEtlsMap.get(key);
				String allValues = getStatsRowJavascript(timeBucket, deviceSensor, min, max, avg, stddev, unitsSystem, usPrecision, siPrecision);
				dayDataJavascript += formattedDate + allValues + "\\n";
			}

		}
		else {
			// Plain mode writes one row per observation inside the window, with NaN for error
			// readings.
			for(Observation observation:observations) {
				if(observation.getTimestamp() >= dayCal.getTimeInMillis()) {
					String formattedDate = sdf.format(observation.getTimestamp());

					if(observation.getValue() == SensorUtilities.ERROR_VALUE) {
						dayDataJavascript += formattedDate+",NaN\\n";
					}
					else {
						String value = "";

						if(!deviceSensor.isScalingConfigured()) {
							value = SensorUtilities.formatValueFor(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
						}
						else {
							value = SensorUtilities.formatScaledDataPoint(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
						}

						value = value.replaceAll(",", "");
						dayDataJavascript += formattedDate+","+value+"\\n";
					}
				}
			}
		}

		// The end row repeats the header's column shape at now and closes the single-quoted
		// literal.
		if(graphTotals == 1) {
			dayDataJavascript += formattedEndDate+",NaN,NaN\\n';";
		}
		else if(stats == 1) {
			// The end row gets no std dev column, matching the header.
			String endString = "NaN,0";

			if(min){
				endString += ",NaN,0";
			}

			if(max){
				endString += ",NaN,0";
			}

			if(avg){
				endString += ",NaN,0";
			}

			dayDataJavascript += formattedEndDate+","+endString+"\\n';";
		}
		else {
			dayDataJavascript += formattedEndDate+",NaN\\n';";
		}

		if(graphTotals == 1) {
			String conditionLabel = "";

			// The label is the scaling configuration's name when there is one, otherwise the
			// displayed measurement type.
			if(deviceSensor.getScalingConfig() == null) {
				conditionLabel = SensorUtilities.displayMeasurementType(deviceSensor.getSensorId());
			}
			else {
				conditionLabel = deviceSensor.getScalingConfig().getName();
			}

			// Labels are escaped for HTML inside a script string, then hyphens become non-breaking
			// hyphen entities so the rollup does not wrap at them.
			conditionLabel = escapeForScriptHtml(conditionLabel).replaceAll("-", "&#8209;");
			String displayUnitsOfMeasure = escapeForScriptHtml(SensorUtilities.unitsOfMeasureFor(unitsSystem, deviceSensor));
			String value = "";

			if(!deviceSensor.isScalingConfigured()) {
				value = SensorUtilities.formatValueFor(deviceSensor, rollSum, unitsSystem, usPrecision, siPrecision);
			}
			else {
				value = SensorUtilities.formatScaledDataPoint(deviceSensor, rollSum, unitsSystem, usPrecision, siPrecision);
			}

			value = value.replaceAll(",", "");
			// The rollup is double-quoted; escapeForScriptHtml escapes double quotes, so a label
			// cannot end the literal early.
			dayDataJavascript += "var dayRollup"+deviceSensor.getId()+" = \""+conditionLabel+" in Past Day: "+value+" "+displayUnitsOfMeasure+"\";";
		}
		else {
			// Outside totals mode the rollup is declared empty, keeping chartInit's variable
			// reference valid.
			dayDataJavascript += "var dayRollup"+deviceSensor.getId()+" = \"\";";
		}

		return dayDataJavascript;
	}

	/**
	 * Same layouts and rules as the day version, over seven days, with daily buckets from
	 * getWeekGraphTotalsEtls and a "Past Week" rollup.
	 */
	private String getCompiledWeekDataJavascript(
			List<Observation> observations,
			Integer graphTotals,
			String graphTotalsSeriesName,
			Integer stats,
			String timezone,
			Calendar now,
			SimpleDateFormat sdf,
			DeviceSensors deviceSensor,
			String unitsSystem) {
		boolean min = false;
		boolean max = false;
		boolean avg = false;
		boolean stddev = false;

		Calendar weekCal = Calendar.getInstance();
		weekCal.setTimeZone(TimeZone.getTimeZone(timezone));
		weekCal.add(Calendar.DATE, -7);

		String formattedStartDate = sdf.format(weekCal.getTime());
		String formattedEndDate = sdf.format(now.getTime());
		String weekDataJavascript = "";

		if(graphTotals == 1) {
			// The totals series is always called "Daily Totals" here, whatever the caller passed.
			graphTotalsSeriesName = "Daily Totals";
			weekDataJavascript = "var weekGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+","+graphTotalsSeriesName+"\\n"+formattedStartDate+",NaN,NaN\\n";
		}
		else if(stats == 1) {
			String serialNumberString = deviceSensor.getSensorId().getSerialNumber();
			String startString = "NaN,0";

			if(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin() == 1){
				min = true;
				serialNumberString += ",<span class=\"dashed-line\">Min</span>";
				startString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax() == 1){
				max = true;
				serialNumberString += ",<span class=\"dotted-line\">Max</span>";
				startString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg() == 1){
				avg = true;
				serialNumberString += ",<span class=\"dot-dash-line\">Avg</span>";
				startString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev() == 1){
				stddev = true;
			}

			weekDataJavascript = "var weekGraphData"+deviceSensor.getId()+" = 'Date,"+serialNumberString+"\\n"+
					formattedStartDate+","+startString+"\\n";
		}
		else {
			weekDataJavascript = "var weekGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+"\\n"+formattedStartDate+",NaN\\n";
		}

		int usPrecision = SensorUtilities.findPrecision("us", deviceSensor);
		int siPrecision = SensorUtilities.findPrecision("si", deviceSensor);
		Double rollSum = 0D;

		if(graphTotals == 1) {
			Map<String, List<Observation>> allEtlsMap = getWeekGraphTotalsEtls(observations, weekCal);

			for(String day:allEtlsMap.keySet()) {
				boolean summaryMerged = false;

				for(int i = 0; i < allEtlsMap.get(day).size(); i++) {
					Observation etl = allEtlsMap.get(day).get(i);
					String formattedDate = sdf.format(etl.getTimestamp());

					if(i == 0) {
						if(etl.getTimestamp() < weekCal.getTimeInMillis()) {
							etl.setTimestamp(weekCal.getTimeInMillis());
							formattedDate = sdf.format(etl.getTimestamp());
						}

						// Index 1 always exists because each daily bucket starts with its sum and
						// one reading.
						Observation mergeEtl = allEtlsMap.get(day).get(1);
						Calendar etlTimestamp = Calendar.getInstance();
						etlTimestamp.setTimeZone(TimeZone.getTimeZone(timezone));
						etlTimestamp.setTimeInMillis(etl.getTimestamp());
						Integer etlDay = etlTimestamp.get(Calendar.DAY_OF_WEEK);
						Integer etlHour = etlTimestamp.get(Calendar.HOUR_OF_DAY);
						Integer etlMin = etlTimestamp.get(Calendar.MINUTE);
						Calendar mergeEtlTimestamp = Calendar.getInstance();
						mergeEtlTimestamp.setTimeZone(TimeZone.getTimeZone(timezone));
						mergeEtlTimestamp.setTimeInMillis(mergeEtl.getTimestamp());
						Integer mergeEtlDay = mergeEtlTimestamp.get(Calendar.DAY_OF_WEEK);
						Integer mergeEtlHour = mergeEtlTimestamp.get(Calendar.HOUR_OF_DAY);
						Integer mergeEtlMin = mergeEtlTimestamp.get(Calendar.MINUTE);

						// A reading merges with the daily sum only when it falls on the same day
						// of week, hour and minute, which in practice means a reading exactly at
						// midnight or at the clamped window start.
						if(etlDay == mergeEtlDay && etlHour == mergeEtlHour && etlMin == mergeEtlMin) {
							summaryMerged = true;
						}

						rollSum += etl.getValue();
						String value = "";
						String mergedValue = "";

						if(!deviceSensor.isScalingConfigured()) {
							value = SensorUtilities.formatValueFor(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);

							if(summaryMerged) {
								if(mergeEtl.getValue() == SensorUtilities.ERROR_VALUE) {
									mergedValue = "NaN";
								}
								else {
									mergedValue = SensorUtilities.formatValueFor(deviceSensor, mergeEtl.getValue(), unitsSystem, usPrecision, siPrecision);
								}
							}
						}
						else {
							value = SensorUtilities.formatScaledDataPoint(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);

							if(summaryMerged) {
								mergedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, mergeEtl.getValue(), unitsSystem, usPrecision, siPrecision);
							}
						}

						if(summaryMerged) {
							value = value.replaceAll(",", "");
							mergedValue = mergedValue.replaceAll(",", "");
							weekDataJavascript += formattedDate+","+mergedValue+","+value+"\\n";
						}
						else {
							value = value.replaceAll(",", "");
							weekDataJavascript += formattedDate+",,"+value+"\\n";
						}
					}
					else if(i == 1 && summaryMerged == true) {
						continue;
					}
					else {
						if(etl.getValue() == SensorUtilities.ERROR_VALUE) {
							weekDataJavascript += formattedDate+",NaN,\\n";
						}
						else {
							String value = "";

							if(!deviceSensor.isScalingConfigured()) {
								value = SensorUtilities.formatValueFor(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);
							}
							else {
								value = SensorUtilities.formatScaledDataPoint(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);
							}

							value = value.replaceAll(",", "");
							weekDataJavascript += formattedDate+","+value+",\\n";
						}
					}
				}
			}
		}
		else if(stats == 1) {
			// Stats rows use the week window as the lower cut-off.
			TreeMap<Long, Map<String, Observation>> statsEtlsMap = getStatsEtls(observations, weekCal);

			for(Long key:statsEtlsMap.keySet()) {
				String formattedDate = sdf.format(key);
				Map<String, Observation> timeBucket = statsEtlsMap.get(key);
				String allValues = getStatsRowJavascript(timeBucket, deviceSensor, min, max, avg, stddev, unitsSystem, usPrecision, siPrecision);
				weekDataJavascript += formattedDate + allValues + "\\n";
			}
		}
		else {
			// Plain rows are filtered to the week window.
			for(Observation observation:observations) {
				if(observation.getTimestamp() >= weekCal.getTimeInMillis()) {
					String formattedDate = sdf.format(observation.getTimestamp());

					if(observation.getValue() == SensorUtilities.ERROR_VALUE) {
						weekDataJavascript += formattedDate+",NaN\\n";
					}
					else {
						String value = "";

						if(!deviceSensor.isScalingConfigured()) {
							value = SensorUtilities.formatValueFor(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
						}
						else {
							value = SensorUtilities.formatScaledDataPoint(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
						}

						value = value.replaceAll(",", "");
						weekDataJavascript += formattedDate+","+value+"\\n";
					}
				}
			}
		}

		if(graphTotals == 1) {
			weekDataJavascript += formattedEndDate+",NaN,NaN\\n';";
		}
		else if(stats == 1) {
			String endString = "NaN,0";

			if(min){
				endString += ",NaN,0";
			}

			if(max){
				endString += ",NaN,0";
			}

			if(avg){
				endString += ",NaN,0";
			}

			weekDataJavascript += formattedEndDate+","+endString+"\\n';";
		}
		else {
			weekDataJavascript += formattedEndDate+",NaN\\n';";
		}

		if(graphTotals == 1) {
			String value = "";
			String conditionLabel = "";

			if(deviceSensor.getScalingConfig() == null) {
				conditionLabel = SensorUtilities.displayMeasurementType(deviceSensor.getSensorId());
			}
			else {
				conditionLabel = deviceSensor.getScalingConfig().getName();
			}

			conditionLabel = escapeForScriptHtml(conditionLabel).replaceAll("-", "&#8209;");
			String displayUnitsOfMeasure = escapeForScriptHtml(SensorUtilities.unitsOfMeasureFor(unitsSystem, deviceSensor));

			if(!deviceSensor.isScalingConfigured()) {
				value = SensorUtilities.formatValueFor(deviceSensor, rollSum, unitsSystem, usPrecision, siPrecision);
			}
			else {
				value = SensorUtilities.formatScaledDataPoint(deviceSensor, rollSum, unitsSystem, usPrecision, siPrecision);
			}

			value = value.replaceAll(",", "");
			// Rollup text reads "<label> in Past Week: <sum> <units>".
			weekDataJavascript += "var weekRollup"+deviceSensor.getId()+" = \""+conditionLabel+" in Past Week: "+value+" "+displayUnitsOfMeasure+"\";";
		}
		else {
			weekDataJavascript += "var weekRollup"+deviceSensor.getId()+" = \"\";";
		}

		return weekDataJavascript;
	}

	/**
	 * Same layouts and rules as the day version over one calendar month. Totals use daily buckets,
	 * and the rollup reads "Past Month".
	 */
	private String getCompiledMonthDataJavascript(
			List<Observation> observations,
			Integer graphTotals,
			String graphTotalsSeriesName,
			Integer stats,
			String timezone,
			Calendar now,
			SimpleDateFormat sdf,
			DeviceSensors deviceSensor,
			String unitsSystem) {
		boolean min = false;
		boolean max = false;
		boolean avg = false;
		boolean stddev = false;

		Calendar monthCal = Calendar.getInstance();
		monthCal.setTimeZone(TimeZone.getTimeZone(timezone));
		monthCal.add(Calendar.MONTH, -1);

		String formattedStartDate = sdf.format(monthCal.getTime());
		String formattedEndDate = sdf.format(now.getTime());
		String monthDataJavascript = "";

		if(graphTotals == 1) {
			// The series header always says "Daily Totals" here; compileChartData passes "Monthly
			// Totals", and this assignment replaces it.
			graphTotalsSeriesName = "Daily Totals";
			monthDataJavascript = "var monthGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+","+graphTotalsSeriesName+"\\n"+formattedStartDate+",NaN,NaN\\n";
		}
		else if(stats == 1) {
			String serialNumberString = deviceSensor.getSensorId().getSerialNumber();
			String startString = "NaN,0";

			if(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin() == 1){
				min = true;
				serialNumberString += ",<span class=\"dashed-line\">Min</span>";
				startString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax() == 1){
				max = true;
				serialNumberString += ",<span class=\"dotted-line\">Max</span>";
				startString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg() == 1){
				avg = true;
				serialNumberString += ",<span class=\"dot-dash-line\">Avg</span>";
				startString += ",NaN,0";
			}

			if(deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev() == 1){
				stddev = true;
			}

			monthDataJavascript = "var monthGraphData"+deviceSensor.getId()+" = 'Date,"+serialNumberString+"\\n"+
					formattedStartDate+","+startString+"\\n";
		}
		else {
			monthDataJavascript = "var monthGraphData"+deviceSensor.getId()+" = 'Date,"+deviceSensor.getSensorId().getSerialNumber()+"\\n"+formattedStartDate+",NaN\\n";
		}

		int usPrecision = SensorUtilities.findPrecision("us", deviceSensor);
		int siPrecision = SensorUtilities.findPrecision("si", deviceSensor);
		Double rollSum = 0D;

		if(graphTotals == 1) {
			// getMonthGraphTotalsEtls delegates to the weekly grouping, so there is one bucket per
			// day.
			Map<String, List<Observation>> allEtlsMap = getMonthGraphTotalsEtls(observations, monthCal);

			for(String day:allEtlsMap.keySet()) {
				boolean summaryMerged = false;

				for(int i = 0; i < allEtlsMap.get(day).size(); i++) {
					Observation etl = allEtlsMap.get(day).get(i);
					String formattedDate = sdf.format(etl.getTimestamp());

					if(i == 0) {
						if(etl.getTimestamp() < monthCal.getTimeInMillis()) {
							etl.setTimestamp(monthCal.getTimeInMillis());
							formattedDate = sdf.format(etl.getTimestamp());
						}

						Observation mergeEtl = allEtlsMap.get(day).get(1);
						Calendar etlTimestamp = Calendar.getInstance();
						etlTimestamp.setTimeZone(TimeZone.getTimeZone(timezone));
						etlTimestamp.setTimeInMillis(etl.getTimestamp());
						Integer etlDay = etlTimestamp.get(Calendar.DAY_OF_WEEK);
						Integer etlHour = etlTimestamp.get(Calendar.HOUR_OF_DAY);
						Integer etlMin = etlTimestamp.get(Calendar.MINUTE);
						Calendar mergeEtlTimestamp = Calendar.getInstance();
						mergeEtlTimestamp.setTimeZone(TimeZone.getTimeZone(timezone));
						mergeEtlTimestamp.setTimeInMillis(mergeEtl.getTimestamp());
						Integer mergeEtlDay = mergeEtlTimestamp.get(Calendar.DAY_OF_WEEK);
						Integer mergeEtlHour = mergeEtlTimestamp.get(Calendar.HOUR_OF_DAY);
						Integer mergeEtlMin = mergeEtlTimestamp.get(Calendar.MINUTE);

						// Merging uses the same day, hour and minute test as the week version.
						if(etlDay == mergeEtlDay && etlHour == mergeEtlHour && etlMin == mergeEtlMin) {
							summaryMerged = true;
						}

						rollSum += etl.getValue();
						String value = "";
						String mergedValue = "";

						if(!deviceSensor.isScalingConfigured()) {
							value = SensorUtilities.formatValueFor(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);

							if(summaryMerged) {
								if(mergeEtl.getValue() == SensorUtilities.ERROR_VALUE) {
									mergedValue = "NaN";
								}
								else {
									mergedValue = SensorUtilities.formatValueFor(deviceSensor, mergeEtl.getValue(), unitsSystem, usPrecision, siPrecision);
								}
							}
						}
						else {
							value = SensorUtilities.formatScaledDataPoint(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);

							if(summaryMerged) {
								mergedValue = SensorUtilities.formatScaledDataPoint(deviceSensor, mergeEtl.getValue(), unitsSystem, usPrecision, siPrecision);
							}
						}

						if(summaryMerged) {
							value = value.replaceAll(",", "");
							mergedValue = mergedValue.replaceAll(",", "");
							monthDataJavascript += formattedDate+","+mergedValue+","+value+"\\n";
						}
						else {
							value = value.replaceAll(",", "");
							monthDataJavascript += formattedDate+",,"+value+"\\n";
						}
					}
					else if(i == 1 && summaryMerged == true) {
						continue;
					}
					else {
						if(etl.getValue() == SensorUtilities.ERROR_VALUE) {
							monthDataJavascript += formattedDate+",NaN,\\n";
						}
						else {
							String value = "";

							if(!deviceSensor.isScalingConfigured()) {
								value = SensorUtilities.formatValueFor(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);
							}
							else {
								value = SensorUtilities.formatScaledDataPoint(deviceSensor, etl.getValue(), unitsSystem, usPrecision, siPrecision);
							}

							value = value.replaceAll(",", "");
							monthDataJavascript += formattedDate+","+value+",\\n";
						}
					}
				}
			}
		}
		else if(stats == 1) {
			TreeMap<Long, Map<String, Observation>> statsEtlsMap = getStatsEtls(observations, monthCal);

			for(Long key:statsEtlsMap.keySet()) {
				String formattedDate = sdf.format(key);
				Map<String, Observation> timeBucket = statsEtlsMap.get(key);
				String allValues = getStatsRowJavascript(timeBucket, deviceSensor, min, max, avg, stddev, unitsSystem, usPrecision, siPrecision);
				monthDataJavascript += formattedDate + allValues + "\\n";
			}
		}
		else {
			// getEtls already bounds rows to the window start or later, so this loop writes every
			// row without a further filter.
			for(Observation observation:observations) {
				String formattedDate = sdf.format(observation.getTimestamp());

				if(observation.getValue() == SensorUtilities.ERROR_VALUE) {
					monthDataJavascript += formattedDate+",NaN\\n";
				}
				else {
					String value = "";

					if(!deviceSensor.isScalingConfigured()) {
						value = SensorUtilities.formatValueFor(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
					}
					else {
						value = SensorUtilities.formatScaledDataPoint(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
					}

					value = value.replaceAll(",", "");
					monthDataJavascript += formattedDate+","+value+"\\n";
				}
			}
		}

		if(graphTotals == 1) {
			monthDataJavascript += formattedEndDate+",NaN,NaN\\n';";
		}
		else if(stats == 1) {
			String endString = "NaN,0";

			if(min){
				endString += ",NaN,0";
			}

			if(max){
				endString += ",NaN,0";
			}

			if(avg){
				endString += ",NaN,0";
			}

			monthDataJavascript += formattedEndDate+","+endString+"\\n';";
		}
		else {
			monthDataJavascript += formattedEndDate+",NaN\\n';";
		}

		if(graphTotals == 1) {
			String value = "";
			String conditionLabel = "";

			if(deviceSensor.getScalingConfig() == null) {
				conditionLabel = SensorUtilities.displayMeasurementType(deviceSensor.getSensorId());
			}
			else {
				conditionLabel = deviceSensor.getScalingConfig().getName();
			}

			conditionLabel = escapeForScriptHtml(conditionLabel).replaceAll("-", "&#8209;");
			String displayUnitsOfMeasure = escapeForScriptHtml(SensorUtilities.unitsOfMeasureFor(unitsSystem, deviceSensor));

			if(!deviceSensor.isScalingConfigured()) {
				value = SensorUtilities.formatValueFor(deviceSensor, rollSum, unitsSystem, usPrecision, siPrecision);
			}
			else {
				value = SensorUtilities.formatScaledDataPoint(deviceSensor, rollSum, unitsSystem, usPrecision, siPrecision);
			}

			value = value.replaceAll(",", "");
			// Rollup text reads "<label> in Past Month: <sum> <units>".
			monthDataJavascript += "var monthRollup"+deviceSensor.getId()+" = \""+conditionLabel+" in Past Month: "+value+" "+displayUnitsOfMeasure+"\";";
		}
		else {
			monthDataJavascript += "var monthRollup"+deviceSensor.getId()+" = \"\";";
		}

		return monthDataJavascript;
	}

	/**
	 * Builds the value part of one stats row, each field preceded by a comma. The reading pair
	 * comes first, holding its value and the std dev or 0. Then one pair per enabled Min, Max and
	 * Avg column follows, each with a deviation of 0. Missing or error entries still emit "NaN,0",
	 * so the column count always matches the header. Example: reading 20.5, std dev 0.3, Min
	 * enabled but missing, Avg 20.1 gives ",20.5,0.3,NaN,0,20.1,0".
	 */
	private String getStatsRowJavascript(Map<String, Observation> timeBucket, DeviceSensors deviceSensor, boolean min, boolean max, boolean avg, boolean stddev, String unitsSystem, int usPrecision, int siPrecision) {
		String allValues = "";

		// A bucket holding only stat series, such as only a min, still gets a NaN reading pair so
		// the later columns line up.
		if(timeBucket.containsKey("reading")) {
			Observation readingObservation = timeBucket.get("reading");

			if(readingObservation.getValue() == SensorUtilities.ERROR_VALUE) {
				allValues += ",NaN,0";
			}
			else {
				Double readingValue = readingObservation.getValue();
				String readingString = null;

				if(!deviceSensor.isScalingConfigured()) {
					readingString = SensorUtilities.formatValueFor(deviceSensor, readingValue, unitsSystem, usPrecision, siPrecision);
				}
				else {
					readingString = SensorUtilities.formatScaledDataPoint(deviceSensor, readingValue, unitsSystem, usPrecision, siPrecision);
				}

				readingString = readingString.replaceAll(",", "");

				// Std dev fills the deviation slot only when the module enables it and this
				// timestamp has an S series. An error-marked std dev falls back to 0.
				if(timeBucket.containsKey("stddev") && stddev) {
					Observation stddevObservation = timeBucket.get("stddev");

					if(stddevObservation.getValue() == SensorUtilities.ERROR_VALUE) {
						allValues += ","+readingString+",0";
					}
					else {
						String stddevString = null;
						Double stddevValue = stddevObservation.getValue();

						if(!deviceSensor.isScalingConfigured()) {
							stddevString = SensorUtilities.formatValueFor(deviceSensor, stddevValue, unitsSystem, usPrecision, siPrecision);
						}
						else {
							stddevString = SensorUtilities.formatScaledDataPoint(deviceSensor, stddevValue, unitsSystem, usPrecision, siPrecision);
						}

						stddevString = stddevString.replaceAll(",", "");
						allValues += ","+readingString+","+stddevString;
					}
				}
				else {
					allValues += ","+readingString+",0";
				}
			}

		}
		else {
			allValues += ",NaN,0";
		}

		// Each stat column is written only when enabled, matching the header built by the caller.
		if(min) {
			if(timeBucket.containsKey("min")) {
				Observation observation = timeBucket.get("min");

				if(observation.getValue() == SensorUtilities.ERROR_VALUE) {
					allValues += ",NaN,0";
				}
				else {
					String value = "";

					if(!deviceSensor.isScalingConfigured()) {
						value = SensorUtilities.formatValueFor(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
					}
					else {
						value = SensorUtilities.formatScaledDataPoint(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
					}

					value = value.replaceAll(",", "");
					allValues += ","+value+",0";
				}
			}
			else {
				allValues += ",NaN,0";
			}
		}

		if(max) {
			if(timeBucket.containsKey("max")) {
				Observation observation = timeBucket.get("max");

				if(observation.getValue() == SensorUtilities.ERROR_VALUE) {
					allValues += ",NaN,0";
				}
				else {
					String value = "";

					if(!deviceSensor.isScalingConfigured()) {
						value = SensorUtilities.formatValueFor(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
					}
					else {
						value = SensorUtilities.formatScaledDataPoint(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
					}

					value = value.replaceAll(",", "");
					allValues += ","+value+",0";
				}
			}
			else {
				allValues += ",NaN,0";
			}
		}

		if(avg) {
			if(timeBucket.containsKey("avg")) {
				Observation observation = timeBucket.get("avg");

				if(observation.getValue() == SensorUtilities.ERROR_VALUE) {
					allValues += ",NaN,0";
				}
				else {
					String value = "";

					if(!deviceSensor.isScalingConfigured()) {
						value = SensorUtilities.formatValueFor(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
					}
					else {
						value = SensorUtilities.formatScaledDataPoint(deviceSensor, observation.getValue(), unitsSystem, usPrecision, siPrecision);
					}

					value = value.replaceAll(",", "");
					allValues += ","+value+",0";
				}
			}
			else {
				allValues += ",NaN,0";
			}
		}

		// The result starts with a comma, since the caller places the formatted date directly
		// before it.
		return allValues;
	}

	/**
	 * Writes the content on a new thread so the request does not wait for disk I/O. The caller
	 * continues without learning whether the write succeeded, and a failure ends only that thread
	 * through its uncaught-exception handler. FileWriter truncates any existing file, so the cache
	 * always holds the latest compile.
	 */
	private void writeJavascriptToFile(final File file, final String content) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if(!file.exists()) {
						file.createNewFile();
					}

					// The file is written with the platform default charset, and
					// readJavascriptFromFile reads it back the same way.
					FileWriter fw = new FileWriter(file.getAbsoluteFile());
					BufferedWriter bw = new BufferedWriter(fw);
					bw.write(content);
					bw.close();
				} catch (IOException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		}).start();
	}

	/**
	 * Reads the whole file, appending the platform line separator after each line. Compiled data
	 * normally holds only escaped \n sequences, so it comes back as one line plus a trailing
	 * separator. An IOException is rethrown unchecked and surfaces through compileChartData.
	 */
	private String readJavascriptFromFile(File file) {
		String text = "";

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();

			while (line != null) {
				sb.append(line);
				sb.append(System.lineSeparator());
				line = br.readLine();
			}

			text = sb.toString();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}

		return text;
	}

	//public methods
    /**
     * Obtain deployment and sensors and from these, determine the graph data and appropriate
     * plot urls.
     */
	public void data2Form() {
		// All six lists are recreated on each call, so calling again does not append duplicates,
		// and an early return leaves them empty rather than null.
		dayUrls = new ArrayList<String>();
		weekUrls = new ArrayList<String>();
		monthUrls = new ArrayList<String>();
		dayPlots = new ArrayList<SimpleRealTimePlotsPojo>();
		weekPlots = new ArrayList<SimpleRealTimePlotsPojo>();
		monthPlots = new ArrayList<SimpleRealTimePlotsPojo>();
		boolean srwModule = false;

    	// The deployment comes from the deviceDetails bean in the same request.
    	FacesContext context = FacesContext.getCurrentInstance();
    	DeviceDetailsBean deviceDetailsBean = context.getApplication()
    			.evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);

    	// The optional deviceSensorId request parameter narrows the panel to one sensor. A
    	// non-numeric value makes parseInt throw NumberFormatException.
    	if(context.getExternalContext().getRequestParameterMap().get("deviceSensorId") != null) {
    		deviceSensorId = Integer.parseInt((context.getExternalContext().getRequestParameterMap().get("deviceSensorId")));
    	}

    	if(deviceDetailsBean.getDeployment() == null) {
    		return;
    	}

    	Devices device = deviceDetailsBean.getDeployment().getDeviceId();

    	if(!DeviceModuleUtilities.hasPeripheral(device)) {
    		setHasPeripheralModules(false);
    	}
    	else {
    		setHasPeripheralModules(true);
    	}

    	// The peripheral path builds live chart pojos; the else branch builds image URLs.
    	if(hasPeripheralModules) {
        	SensorConfigurationBean sensorConfigBean = context.getApplication()
        			.evaluateExpressionGet(context, "#{sensorConfig}", SensorConfigurationBean.class);

        	// The formatter and now share the deployment's zone, so chart timestamps show
        	// deployment-local time.
        	SimpleDateFormat sdf = new SimpleDateFormat(DYGRAPHS_DATE_FORMAT);
        	Calendar now = Calendar.getInstance();
        	now.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
        	sdf.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));

        	List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
        	List<DeviceModules> peripheralDeviceModules = new ArrayList<DeviceModules>();
        	List<DeviceSensors> deviceSensors = new ArrayList<DeviceSensors>();
        	String learnImageUrl = new StringBuilder().append(context.getExternalContext().getRequestContextPath())
				.append(ResourceHandler.RESOURCE_IDENTIFIER).append("/").append("pill-learn.png").append(Util.getFacesMapping(context)).append("?ln=images").toString();
        	setDayAggregationTooltip("Past day of data is graphed at a resolution <br/>of 1 minute.  Data logged more frequently <br/>is aggregated."+
        			"<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/Monitoring%20Devices/latest-plots.htm\" target=\"_blank\"><img src=\""+learnImageUrl+"\" border=\"0\"/></a></span>");
        	setWeekAggregationTooltip("Past week of data is graphed at a resolution <br/>of 10 minutes.  Data logged more frequently <br/>is aggregated."+
        			"<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/Monitoring%20Devices/latest-plots.htm\" target=\"_blank\"><img src=\""+learnImageUrl+"\" border=\"0\"/></a></span>");
        	setMonthAggregationTooltip("Past month of data is graphed at a resolution <br/>of 30 minutes.  Data logged more frequently <br/>is aggregated."+
        			"<span class=\"help-pill-learn\"><a href=\"/WebHelp/Content/Monitoring%20Devices/latest-plots.htm\" target=\"_blank\"><img src=\""+learnImageUrl+"\" border=\"0\"/></a></span>");

        	// Modules are kept when their type text is "peripheral", compared case-insensitively.
        	for(DeviceModules deviceModule:deviceModules) {
        		if(deviceModule.getModuleId().getModuleTypes().getModuleType().equalsIgnoreCase("peripheral")) {
        			peripheralDeviceModules.add(deviceModule);
        		}
        	}

        	// The first module's slot number picks the sort: a positive slot sorts by slot number,
        	// anything else by the uid comparator. get(0) needs at least one module typed
        	// peripheral.
        	if(peripheralDeviceModules.get(0).getSlotNumber() > 0) {
        		Collections.sort(peripheralDeviceModules, DeviceModuleUtilities.slotNumberCmp);
        	}
        	else {
        		Collections.sort(peripheralDeviceModules, DeviceModuleUtilities.uidCmp);
        	}

        	for(DeviceModules deviceModule:peripheralDeviceModules) {
        		if(DeviceModuleUtilities.isSrw(deviceModule)){
        			srwModule = true;
        		}
            	// Each module's sensors are filtered, renumbered by the sensor config bean, sorted
            	// by sequence number and appended, so the charts follow module order and then
            	// sensor order.
            	List<DeviceSensors> evalDeviceModuleSensors = deviceModule.getActiveDeviceSensorsCollection();
            	List<DeviceSensors> deviceModuleSensors = new ArrayList<DeviceSensors>();

            	for(DeviceSensors deviceSensor:evalDeviceModuleSensors) {
            		// Analog modules skip channels that report no attached sensor.
            		if(DeviceModuleUtilities.isAnalog(deviceModule) && SensorUtilities.isNoSensorAttachedAnalogSensor(deviceSensor)) {
                		continue;
                	}

            		// Sensors with graphing disabled (enableGraph 0) get no chart.
            		if(deviceSensor.getEnableGraph() == 0) {
            			continue;
            		}

            		deviceModuleSensors.add(deviceSensor);
        		}

            	sensorConfigBean.updateOrderingNumbers(deviceModuleSensors);
            	Collections.sort(deviceModuleSensors, DeviceSensorUtilities.sequenceNumberCmp);
            	deviceSensors.addAll(deviceModuleSensors);
            }

        	// The first sensor with the battery product code is appended after the peripheral
        	// sensors when its graph is enabled. The loop stops at that first match either way.
        	List<DeviceSensors> allDeviceSensors = new ArrayList<DeviceSensors>(device.getActiveDeviceSensorsCollection());

        	for(DeviceSensors allDeviceSensor:allDeviceSensors) {
        		if(allDeviceSensor.getSensorId().getProductId().getProductCode().equalsIgnoreCase("RX3000 Battery")) {
        			if(allDeviceSensor.getEnableGraph() != 0) {
        				deviceSensors.add(allDeviceSensor);
        			}

        			break;
        		}
        	}

        	// An empty list means the panel has peripheral modules but nothing to chart.
        	if(deviceSensors.isEmpty()) {
				setHasPeripheralGraphs(false);
			}
			else {
				setHasPeripheralGraphs(true);
			}

        	UserPreferences unitsPreference = UserPrefUtilities.getUnitPreferenceForUser(deviceDetailsBean.getDeployment().getUserId());
        	boolean stopPolling = false;
        	boolean startPolling = false;

        	// Charts are built in list order. With a selected sensor, every other sensor is
        	// skipped.
        	for(int i = 0; i < deviceSensors.size(); i++) {
        		DeviceSensors deviceSensor = deviceSensors.get(i);

        		if(deviceSensorId != null) {
        			if(deviceSensorId.intValue() != deviceSensor.getId().intValue()) {
        				continue;
        			}
        		}

        		// With three sensors and none selected, sensors 1 and 2 stop polling and sensor 3
        		// restarts it. A single selected sensor only starts polling.
        		if(deviceSensorId == null && i < (deviceSensors.size() - 1)) {
        			stopPolling = true;
        			startPolling = false;
        		}
        		else {
        			stopPolling = false;
        			startPolling = true;
        		}

        		String conditionLabel = DeviceSensorUtilities.conditionLabel(deviceSensor);
        		// Hyphens become non-breaking hyphen entities so the legend header does not wrap
        		// at them.
        		conditionLabel = conditionLabel.replaceAll("-", "&#8209;");
        		UserPreferences unitPref = UserPrefUtilities.getUnitPreferenceForUser(deviceDetailsBean.getDeployment().getUserId());
        		String unitSystem = unitPref.getPreferenceChoiceId().getPreferenceChoice().startsWith("SI") ? "SI" : "US";
        		String displayUnitsOfMeasure = SensorUtilities.unitsOfMeasureFor(unitSystem, deviceSensor);
        		int stats = 0;
        		int graphTotals = 0;
        		String graphTotalsSeriesName = "";
        		// Lowercasing here matches the lowercase keys in determineHexChartColor.
        		String measurementType = SensorUtilities.displayMeasurementType(deviceSensor.getSensorId()).toLowerCase();
        		String plotColor = determineHexChartColor(measurementType);

        		// Totals need both a totalizable product and the sensor's own totals option.
        		if(deviceSensor.getSensorId().getProductId().isTotalizable() && deviceSensor.isEnablingGraphTotals()) {
        			graphTotals = 1;
        		}

        		// Any one of the module's four statistic flags set to 1 switches on stats mode.
        		if(deviceSensor.getDeviceModuleId() != null &&
        				((deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg() == 1) ||
        				(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax() == 1) ||
        				(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin() == 1) ||
        				(deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev() == 1))) {
        			stats = 1;
        		}

        		// The day chart totals per hour; the name switches to "Daily Totals" below for the
        		// week and month charts.
        		if(graphTotals == 1) {
        			graphTotalsSeriesName = "Hourly Totals";
        		}

        		// Each pojo pairs a sensor id with its HTML shell, its initial data variable and
        		// its paint function, and compileChartData later replaces only the data.
        		SimpleRealTimePlotsPojo simpleDayPlot = new SimpleRealTimePlotsPojo();
        		simpleDayPlot.setDeviceSensorId(deviceSensor.getId());
        		simpleDayPlot.setChartXhtml(getDayXhtml(deviceSensor, conditionLabel, displayUnitsOfMeasure));
        		simpleDayPlot.setDataJavascript(getInitialDayDataJavascript(graphTotals, graphTotalsSeriesName, stats, deviceDetailsBean.getDeployment().getTimeZone(), now, sdf, deviceSensor));
        		simpleDayPlot.setPaintJavascript(getDayPaintJavascript(graphTotals, graphTotalsSeriesName, stats, plotColor, deviceSensor, unitsPreference, stopPolling, startPolling));
        		dayPlots.add(simpleDayPlot);

        		if(graphTotals == 1) {
        			graphTotalsSeriesName = "Daily Totals";
        		}

        		SimpleRealTimePlotsPojo simpleWeekPlot = new SimpleRealTimePlotsPojo();
        		simpleWeekPlot.setDeviceSensorId(deviceSensor.getId());
        		simpleWeekPlot.setChartXhtml(getWeekXhtml(deviceSensor, conditionLabel, displayUnitsOfMeasure));
        		simpleWeekPlot.setDataJavascript(getInitialWeekDataJavascript(graphTotals, graphTotalsSeriesName, stats, deviceDetailsBean.getDeployment().getTimeZone(), now, sdf, deviceSensor));
        		simpleWeekPlot.setPaintJavascript(getWeekPaintJavascript(graphTotals, graphTotalsSeriesName, stats, plotColor, deviceSensor, unitsPreference, stopPolling, startPolling));
        		weekPlots.add(simpleWeekPlot);

        		if(graphTotals == 1) {
        			graphTotalsSeriesName = "Daily Totals";
        		}

        		SimpleRealTimePlotsPojo simpleMonthPlot = new SimpleRealTimePlotsPojo();
        		simpleMonthPlot.setDeviceSensorId(deviceSensor.getId());
        		simpleMonthPlot.setChartXhtml(getMonthXhtml(deviceSensor, conditionLabel, displayUnitsOfMeasure));
        		simpleMonthPlot.setDataJavascript(getInitialMonthDataJavascript(graphTotals, graphTotalsSeriesName, stats, deviceDetailsBean.getDeployment().getTimeZone(), now, sdf, deviceSensor));
        		simpleMonthPlot.setPaintJavascript(getMonthPaintJavascript(graphTotals, graphTotalsSeriesName, stats, plotColor, deviceSensor, unitsPreference, stopPolling, startPolling));
        		monthPlots.add(simpleMonthPlot);
        	}
    	}
    	else {
    		SensorConfigurationBean sensorConfigBean = context.getApplication()
        			.evaluateExpressionGet(context, "#{sensorConfig}", SensorConfigurationBean.class);

    		// While the device is connected, or before its first readout, the method returns with
    		// a message and the URL lists stay empty.
    		if(DeploymentUtilities.isCurrentlyConnected(deviceDetailsBean.getDeployment())) {
    			plotsEmptyMessage = "Graphs are currently being rendered and will be available shortly.";
    			return;
        	}

        	if(DeploymentUtilities.isAwaitingFirstCall(deviceDetailsBean.getDeployment())) {
        		plotsEmptyMessage = "Graphs will be available after this device is read out.";
        		return;
        	}

        	// Relay channels and sensors with graphing disabled are left out. When a sensor is
        	// selected, only it is kept.
        	List<SimpleDeviceSensorPojo> deviceSensors = new ArrayList<SimpleDeviceSensorPojo>(sensorConfigBean.getSimpleDeviceSensors());
        	Date currentTime = new Date();
        	List<SimpleDeviceSensorPojo> deviceSensorsNoRelay = new ArrayList<SimpleDeviceSensorPojo>();

        	for(SimpleDeviceSensorPojo deviceSensor:deviceSensors) {
        		if(!deviceSensor.isRelay() && deviceSensor.isEnableGraph()) {
        			if(deviceSensorId != null) {
        				if(deviceSensorId.intValue() == deviceSensor.getId().intValue()) {
        					deviceSensorsNoRelay.add(deviceSensor);
        				}
        			}
        			else {
        				deviceSensorsNoRelay.add(deviceSensor);
        			}
        		}
    		}

        	// Building the URLs still runs on an empty list and simply yields empty lists.
        	if(deviceSensorsNoRelay.isEmpty()) {
        		plotsEmptyMessage = "There are no graphs to display.";
        	}

        	// The deployment id and encoded userId feed all three URL builders in the same way.
        	dayUrls = getDayUrls(deviceSensorsNoRelay, deviceDetailsBean.getDeployment().getId().toString(), encodeUrlComponent(context.getExternalContext().getRequestParameterMap().get("userId")));
        	weekUrls = getWeekUrls(deviceSensorsNoRelay, deviceDetailsBean.getDeployment().getId().toString(), encodeUrlComponent(context.getExternalContext().getRequestParameterMap().get("userId")));
        	monthUrls = getMonthUrls(deviceSensorsNoRelay, deviceDetailsBean.getDeployment().getId().toString(), encodeUrlComponent(context.getExternalContext().getRequestParameterMap().get("userId")));
    	}
    }

	/**
	 * Compiles chart data for one sensor and period, where type is "day", "week" or "month",
	 * compared case-insensitively. It finds the sensor, works out the totals and stats flags and
	 * the unit mode, and checks the cache file at file.repository/app.mode/charts/<id>/<type>.txt.
	 * If the file is missing or older than any dependency it rebuilds through getEtls and the
	 * matching compiler, otherwise it reads the file. The result replaces the data JavaScript of
	 * the matching pojo from data2Form. Finally, the first message queued on the sensorConfig bean
	 * is moved into the page.
	 */
	public void compileChartData(Integer deviceSensorId, String type) {
		log.debug("in compileChartData...");
		SimpleDateFormat sdf = new SimpleDateFormat(DYGRAPHS_DATE_FORMAT);
		boolean isSi = false;
		boolean isUs = false;
		boolean isScaled = false;

		FacesContext context = FacesContext.getCurrentInstance();
		DeviceDetailsBean deviceDetailsBean = context.getApplication()
				.evaluateExpressionGet(context, "#{deviceDetails}", DeviceDetailsBean.class);
		Devices device = deviceDetailsBean.getDeployment().getDeviceId();
		List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
		List<DeviceSensors> deviceSensors = new ArrayList<DeviceSensors>();

		// The candidates are every active sensor of every active module, not only peripheral ones,
		// plus the battery sensor below.
		for(DeviceModules deviceModule:deviceModules) {
			for(DeviceSensors deviceSensor:deviceModule.getActiveDeviceSensorsCollection()) {
				deviceSensors.add(deviceSensor);
			}
		}

		List<DeviceSensors> allDeviceSensors = new ArrayList<DeviceSensors>(device.getActiveDeviceSensorsCollection());

    	// Here the battery sensor is matched by the product name "battery", and it is added
    	// whether or not graphing is enabled.
    	for(DeviceSensors allDeviceSensor:allDeviceSensors) {
    		if(allDeviceSensor.getSensorId().getProductId().getProduct().equalsIgnoreCase("battery")) {
    			deviceSensors.add(allDeviceSensor);

    			break;
    		}
    	}

		DeviceSensors deviceSensor = null;

		// The requested id must be among the candidates; the lookup keeps the first match.
		for(DeviceSensors evalDeviceSensor:deviceSensors) {
			if(evalDeviceSensor.getId().intValue() == deviceSensorId.intValue()) {
				deviceSensor = evalDeviceSensor;

				break;
			}
		}

		int graphTotals = 0;
		String graphTotalsSeriesName = "";

		if(deviceSensor.getSensorId().getProductId().isTotalizable() && deviceSensor.isEnablingGraphTotals()) {
			graphTotals = 1;
		}

		int stats = 0;

		if(deviceSensor.getDeviceModuleId() != null &&
				((deviceSensor.getDeviceModuleId().getStatAvg() != null && deviceSensor.getDeviceModuleId().getStatAvg() == 1) ||
				(deviceSensor.getDeviceModuleId().getStatMax() != null && deviceSensor.getDeviceModuleId().getStatMax() == 1) ||
				(deviceSensor.getDeviceModuleId().getStatMin() != null && deviceSensor.getDeviceModuleId().getStatMin() == 1) ||
				(deviceSensor.getDeviceModuleId().getStatStdDev() != null && deviceSensor.getDeviceModuleId().getStatStdDev() == 1))) {
			stats = 1;
		}

		// unitsSystem becomes "SI" for SI choices and otherwise keeps the preference text; later,
		// only an "si" match selects SI columns, and everything else reads US columns.
		UserPreferences unitsPreference = UserUtilities.unitsPreference(deviceDetailsBean.getDeployment().getUserId());
		String unitsSystem = unitsPreference.getPreferenceChoiceId().getPreferenceChoice();

		if(unitsSystem.startsWith("SI")) {
			unitsSystem = "SI";
		}

		// now and sdf use the deployment zone, as in data2Form, so compiled rows line up with the
		// initial rows.
		Calendar now = Calendar.getInstance();
		now.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
		sdf.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));

		// The return value is not kept; app.mode and file.repository are read from the system
		// properties right after.
		PropertiesHelper.getInstance("/pl.properties");
		Properties properties = System.getProperties();
		String appMode = properties.getProperty("app.mode");
		String fileRepository = properties.getProperty("file.repository");
		// mkdirs creates the per-sensor cache directory when missing; its result is ignored.
		File fileDir = new File(fileRepository+"/"+appMode+"/charts"+"/"+deviceSensor.getId());
		fileDir.mkdirs();
		Connection conn = null;

		try {
			// The connection is opened even when the cache is used, and the finally block closes
			// it.
			conn = SosDbHelper.getDbConnection();

			if(type.equalsIgnoreCase("day")) {
				boolean create = false;
				SimpleRealTimePlotsPojo pojo = null;

				// The day pojo was created by data2Form for this sensor id; its data JavaScript is
				// replaced below.
				for(SimpleRealTimePlotsPojo evalPojo:dayPlots) {
					if(evalPojo.getDeviceSensorId().intValue() == deviceSensorId.intValue()) {
						pojo = evalPojo;

						break;
					}
				}

				File dayFile = new File(fileRepository+"/"+appMode+"/charts"+"/"+deviceSensor.getId()+"/day.txt");

				// the cached chart data is rebuilt when anything it depends on changed after it was written
				if(dayFile.exists()) {
					// A file last modified at or before an update is rebuilt, so a file written in
					// the same millisecond as a change, such as both at t = 1000, is also rebuilt.
					// The first deployment of the device, the first scaled series, the sensor, the
					// units preference and the module are each checked in turn.
					if(dayFile.lastModified() <= deviceSensor.getDeviceId().getDeploymentsCollection().get(0).getUpdatedAt().getTime()) {
						create = true;
					}

					if(deviceSensor.getScaledSeriesCollection() != null && !deviceSensor.getScaledSeriesCollection().isEmpty() &&
							dayFile.lastModified() <= deviceSensor.getScaledSeriesCollection().get(0).getUpdatedAt().getTime()) {
						create = true;
					}

					if(deviceSensor.getUpdatedAt() != null && dayFile.lastModified() <= deviceSensor.getUpdatedAt().getTime()) {
						create = true;
					}

					if(unitsPreference.getUpdatedAt() != null && dayFile.lastModified() <= unitsPreference.getUpdatedAt().getTime()) {
						create = true;
					}

					if(deviceSensor.getDeviceModuleId() != null && deviceSensor.getDeviceModuleId().getUpdateDate() != null &&
							dayFile.lastModified() <= deviceSensor.getDeviceModuleId().getUpdateDate().getTime()) {
						create = true;
					}
				}
				else {
					create = true;
				}

				// Scaling takes priority over the unit system, so exactly one flag ends up true.
				if(create) {
					Calendar dayCal = Calendar.getInstance();
					dayCal.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
					dayCal.add(Calendar.DATE, -1);

					if(deviceSensor.isScalingConfigured()) {
						isScaled = true;
						isSi = false;
						isUs = false;
					}
					else {
						isScaled = false;

						if(unitsSystem.equalsIgnoreCase("si")) {
							isSi = true;
							isUs = false;
						}
						else {
							isSi = false;
							isUs = true;
						}
					}

					// The day calendar is one day back in the deployment zone, matching the window
					// the compiler uses.
					List<Observation> observations = getEtls(conn, deviceSensor, dayCal, "day", isSi, isUs, isScaled);

					if(graphTotals == 1) {
						graphTotalsSeriesName = "Hourly Totals";
					}

					pojo.setDataJavascript(getCompiledDayDataJavascript(observations, graphTotals, graphTotalsSeriesName, stats, deviceDetailsBean.getDeployment().getTimeZone(), now, sdf, deviceSensor, unitsSystem));
					// The pojo already holds the fresh data, so the response does not depend on
					// the background write finishing.
					writeJavascriptToFile(dayFile, pojo.getDataJavascript());
				}
				else {
					// A fresh cache file holds exactly what an earlier compile produced, including
					// the rollup variable.
					pojo.setDataJavascript(readJavascriptFromFile(dayFile));
				}
			}
			else if(type.equalsIgnoreCase("week")) {
				// Same cache rules and flow as the day branch, with a seven-day window and the
				// week compiler.
				boolean create = false;
				SimpleRealTimePlotsPojo pojo = null;

				for(SimpleRealTimePlotsPojo evalPojo:weekPlots) {
					if(evalPojo.getDeviceSensorId().intValue() == deviceSensorId.intValue()) {
						pojo = evalPojo;

						break;
					}
				}

				File weekFile = new File(fileRepository+"/"+appMode+"/charts"+"/"+deviceSensor.getId()+"/week.txt");

				if(weekFile.exists()) {
					if(weekFile.lastModified() <= deviceSensor.getDeviceId().getDeploymentsCollection().get(0).getUpdatedAt().getTime()) {
						create = true;
					}

					if(deviceSensor.getScaledSeriesCollection() != null && !deviceSensor.getScaledSeriesCollection().isEmpty() &&
							weekFile.lastModified() <= deviceSensor.getScaledSeriesCollection().get(0).getUpdatedAt().getTime()) {
						create = true;
					}

					if(deviceSensor.getUpdatedAt() != null && weekFile.lastModified() <= deviceSensor.getUpdatedAt().getTime()) {
						create = true;
					}

					if(unitsPreference.getUpdatedAt() != null && weekFile.lastModified() <= unitsPreference.getUpdatedAt().getTime()) {
						create = true;
					}

					if(deviceSensor.getDeviceModuleId() != null && deviceSensor.getDeviceModuleId().getUpdateDate() != null &&
							weekFile.lastModified() <= deviceSensor.getDeviceModuleId().getUpdateDate().getTime()) {
						create = true;
					}
				}
				else {
					create = true;
				}

				if(create) {
					Calendar weekCal = Calendar.getInstance();
					weekCal.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
					weekCal.add(Calendar.DATE, -7);

					if(deviceSensor.isScalingConfigured()) {
						isScaled = true;
						isSi = false;
						isUs = false;
					}
					else {
						isScaled = false;

						if(unitsSystem.equalsIgnoreCase("si")) {
							isSi = true;
							isUs = false;
						}
						else {
							isSi = false;
							isUs = true;
						}
					}

					List<Observation> observations = getEtls(conn, deviceSensor, weekCal, "week", isSi, isUs, isScaled);

					if(graphTotals == 1) {
						graphTotalsSeriesName = "Daily Totals";
					}

					pojo.setDataJavascript(getCompiledWeekDataJavascript(observations, graphTotals, graphTotalsSeriesName, stats, deviceDetailsBean.getDeployment().getTimeZone(), now, sdf, deviceSensor, unitsSystem));
					writeJavascriptToFile(weekFile, pojo.getDataJavascript());
				}
				else {
					pojo.setDataJavascript(readJavascriptFromFile(weekFile));
				}
			}
			else if(type.equalsIgnoreCase("month")) {
				// Same cache rules and flow as the day branch, with a one-month window and the
				// month compiler.
				boolean create = false;
				SimpleRealTimePlotsPojo pojo = null;

				for(SimpleRealTimePlotsPojo evalPojo:monthPlots) {
					if(evalPojo.getDeviceSensorId().intValue() == deviceSensorId.intValue()) {
						pojo = evalPojo;

						break;
					}
				}

				File monthFile = new File(fileRepository+"/"+appMode+"/charts"+"/"+deviceSensor.getId()+"/month.txt");

				if(monthFile.exists()) {
					if(monthFile.lastModified() <= deviceSensor.getDeviceId().getDeploymentsCollection().get(0).getUpdatedAt().getTime()) {
						create = true;
					}

					if(deviceSensor.getScaledSeriesCollection() != null && !deviceSensor.getScaledSeriesCollection().isEmpty() &&
							monthFile.lastModified() <= deviceSensor.getScaledSeriesCollection().get(0).getUpdatedAt().getTime()) {
						create = true;
					}

					if(deviceSensor.getUpdatedAt() != null && monthFile.lastModified() <= deviceSensor.getUpdatedAt().getTime()) {
						create = true;
					}

					if(unitsPreference.getUpdatedAt() != null && monthFile.lastModified() <= unitsPreference.getUpdatedAt().getTime()) {
						create = true;
					}

					if(deviceSensor.getDeviceModuleId() != null && deviceSensor.getDeviceModuleId().getUpdateDate() != null &&
							monthFile.lastModified() <= deviceSensor.getDeviceModuleId().getUpdateDate().getTime()) {
						create = true;
					}
				}
				else {
					create = true;
				}

				if(create) {
					Calendar monthCal = Calendar.getInstance();
					monthCal.setTimeZone(TimeZone.getTimeZone(deviceDetailsBean.getDeployment().getTimeZone()));
					monthCal.add(Calendar.MONTH, -1);

					if(deviceSensor.isScalingConfigured()) {
						isScaled = true;
						isSi = false;
						isUs = false;
					}
					else {
						isScaled = false;

						if(unitsSystem.equalsIgnoreCase("si")) {
							isSi = true;
							isUs = false;
						}
						else {
							isSi = false;
							isUs = true;
						}
					}

					List<Observation> observations = getEtls(conn, deviceSensor, monthCal, "month", isSi, isUs, isScaled);

					if(graphTotals == 1) {
						// The month compiler replaces this name with "Daily Totals".
						graphTotalsSeriesName = "Monthly Totals";
					}

					pojo.setDataJavascript(getCompiledMonthDataJavascript(observations, graphTotals, graphTotalsSeriesName, stats, deviceDetailsBean.getDeployment().getTimeZone(), now, sdf, deviceSensor, unitsSystem));
					writeJavascriptToFile(monthFile, pojo.getDataJavascript());
				}
				else {
					pojo.setDataJavascript(readJavascriptFromFile(monthFile));
				}
			}

		} catch (Exception e) {
			// Any failure, including one opening the connection or reading the cache, is rethrown
			// unchecked. The finally block closes the connection and ignores errors there,
			// including a null connection.
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			try {conn.close();} catch (Exception fe) {}
		}

		SensorConfigurationBean sensorConfigBean = context.getApplication()
        		.evaluateExpressionGet(context, "#{sensorConfig}", SensorConfigurationBean.class);

        // Only the first queued message is moved, and the whole queue is cleared. Error and info
        // messages are re-added through the bean; other severities are dropped.
        if(sensorConfigBean.getFacesMessages().size() > 0){
			FacesMessage facesMessage = sensorConfigBean.getFacesMessages().get(0);
        	sensorConfigBean.setFacesMessages(new ArrayList<FacesMessage>());

        	if(facesMessage.getSeverity().equals(FacesMessage.SEVERITY_ERROR)) {
        		sensorConfigBean.addErrorMessage(facesMessage.getSummary());
        	}
        	else if(facesMessage.getSeverity().equals(FacesMessage.SEVERITY_INFO)) {
        		sensorConfigBean.addInfoMessage(facesMessage.getSummary());
        	}
        }
	}

    public List<String> getWeekUrls() {
		return weekUrls;
	}
	public void setWeekUrls(List<String> weekUrls) {
		this.weekUrls = weekUrls;
	}
	public List<String> getDayUrls() {
		return dayUrls;
	}
	public void setDayUrls(List<String> dayUrls) {
		this.dayUrls = dayUrls;
	}
	public List<String> getMonthUrls() {
		return monthUrls;
	}
	public void setMonthUrls(List<String> monthUrls) {
		this.monthUrls = monthUrls;
	}
	public String getPlotsTooltip() {
		return plotsTooltip;
	}
	public void setPlotsTooltip(String plotsTooltip) {
		this.plotsTooltip = plotsTooltip;
	}

	public String getPlotsEmptyMessage() {
		return plotsEmptyMessage;
	}

	public void setPlotsEmptyMessage(String plotsEmptyMessage) {
		this.plotsEmptyMessage = plotsEmptyMessage;
	}

	/**
	 * The get prefix on a boolean still exposes the property hasPeripheralModules to EL.
	 */
	public boolean getHasPeripheralModules() {
		return hasPeripheralModules;
	}

	public void setHasPeripheralModules(boolean hasPeripheralModules) {
		this.hasPeripheralModules = hasPeripheralModules;
	}

	public boolean getHasPeripheralGraphs() {
		return hasPeripheralGraphs;
	}

	public void setHasPeripheralGraphs(boolean hasPeripheralGraphs) {
		this.hasPeripheralGraphs = hasPeripheralGraphs;
	}

	public List<SimpleRealTimePlotsPojo> getDayPlots() {
		return dayPlots;
	}

	public void setDayPlots(List<SimpleRealTimePlotsPojo> dayPlots) {
		this.dayPlots = dayPlots;
	}

	public List<SimpleRealTimePlotsPojo> getWeekPlots() {
		return weekPlots;
	}

	public void setWeekPlots(List<SimpleRealTimePlotsPojo> weekPlots) {
		this.weekPlots = weekPlots;
	}

	public List<SimpleRealTimePlotsPojo> getMonthPlots() {
		return monthPlots;
	}

	public void setMonthPlots(List<SimpleRealTimePlotsPojo> monthPlots) {
		this.monthPlots = monthPlots;
	}

	public String getDayAggregationTooltip() {
		return dayAggregationTooltip;
	}

	public void setDayAggregationTooltip(String dayAggregationTooltip) {
		this.dayAggregationTooltip = dayAggregationTooltip;
	}

	public String getWeekAggregationTooltip() {
		return weekAggregationTooltip;
	}

	public void setWeekAggregationTooltip(String weekAggregationTooltip) {
		this.weekAggregationTooltip = weekAggregationTooltip;
	}

	public String getMonthAggregationTooltip() {
		return monthAggregationTooltip;
	}

	public void setMonthAggregationTooltip(String monthAggregationTooltip) {
		this.monthAggregationTooltip = monthAggregationTooltip;
	}

	/**
	 * Set from the deviceSensorId request parameter in data2Form when present; null means all
	 * sensors are charted.
	 */
	public Integer getDeviceSensorId() {
		return deviceSensorId;
	}

	public void setDeviceSensorId(Integer deviceSensorId) {
		this.deviceSensorId = deviceSensorId;
	}

	/**
	 * Null when the constructor found no deployment.
	 */
	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}
}
