/*
 * Backs a view-scoped JSF panel that shows one device's general and communications details and
 * lets admins edit them and schedule firmware upgrades. The constructor loads the admin-only
 * choice lists and then calls data2Form. data2Form reads the current deployment from the
 * deviceDetails bean and fills every display field, including HTML spans and page-script snippets
 * for the memory, battery and data-usage bars, each chosen by threshold tiers. Each form2Data
 * action reloads the deployment by id, copies the edited fields onto the device entity and saves
 * it. It then refreshes the deviceDetails bean before this bean's own data2Form, so the redisplay
 * reads saved state. The firmware results that data2Form computes (the target version, the
 * in-between list and the per-module version map) are kept in fields that the upgrade actions read
 * later, so those actions depend on an earlier data2Form in the same view.
 */
package com.quanora.hobolink.devices;

import com.quanora.aurora.entity.CommPlans;
import com.quanora.aurora.entity.Configurations;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.FirmwareVersions;
import com.quanora.aurora.entity.Modules;
import com.quanora.aurora.entity.OnsetEntityEnums.ConfigurationTypes;
import com.quanora.aurora.entity.OnsetEntityEnums.GetConfigTypes;
import com.quanora.aurora.entity.OnsetEntityEnums.ModuleCode;
import com.quanora.aurora.entity.OnsetEntityEnums.ModuleType;
import com.quanora.aurora.entity.OnsetEntityEnums.VarSimStatus;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.manager.CommPlansFacade;
import com.quanora.aurora.entity.manager.ConfigurationsFacade;
import com.quanora.aurora.entity.manager.DeploymentsFacade;
import com.quanora.aurora.entity.manager.DevicesFacade;
import com.quanora.aurora.entity.manager.FacadeFactory;
import com.quanora.aurora.entity.manager.FacadeFactory.Types;
import com.quanora.aurora.entity.manager.FirmwareVersionsFacade;
import com.quanora.aurora.entity.manager.ModulesFacade;
import com.quanora.aurora.util.deployment.DeploymentUtilities;
import com.quanora.aurora.util.deployment.DeploymentUtilities.CurrentStatus;
import com.quanora.aurora.util.device.DeviceUtilities;
import com.quanora.aurora.util.devicemodules.DeviceModuleUtilities;
import com.quanora.hobolink.NavigationTabBean;
import com.quanora.hobolink.pojos.SimplePlanPojo;
import com.sun.faces.util.Util;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.faces.application.FacesMessage;
import javax.faces.application.ResourceHandler;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.persistence.NoResultException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Registered under the name deviceInformation and kept for the life of one JSF view. Values
 * computed in data2Form therefore survive to the action methods on later postbacks of that view,
 * and the bean must be Serializable because it lives in view state.
 */
@ManagedBean(name = "deviceInformation")
@ViewScoped
public class DeviceInformationBean implements Serializable
{

   private static Logger log = Logger.getLogger(DeviceInformationBean.class);

   private String titleWithSignalStrength;

   private String signalStrengthImage;

   private String signalStrengthTooltip;

   private String serialNumber;

   private boolean onsetInternal;

   private String memory;

   private String memoryProgress;

   private String battery;

   private String batteryProgress;

   private String nickName;

   private String status;

   private String model;

   private String firmwareVersion;

   /**
    * Selected get-all-configs choice, expected to be one of configActions. data2Form sets it from
    * the device's numeric setting, and form2DataAdmin maps it back.
    */
   private String getConfig = "No";

   /**
    * Choices offered for getConfig, listed in the order of the device codes 0, 1 and 2 that
    * data2Form's switch reads.
    */
   private List<String> configActions = Arrays.asList(new String[] { "No",
         "Merge", "Replace" });

   /**
    * Communications module types for the admin picker. They are loaded only for users in the Admin
    * role and stay null otherwise.
    */
   private List<Modules> commModules;

   /**
    * Holds the selected module's getModuleValue, not its entity id. form2DataAdmin compares it
    * with the device's current comm module value to detect a change.
    */
   private Integer primaryCommModuleId;

   private String primaryCommModuleCode;

   private String iccid;

   private String imsi;

   private String imei;

   private String phoneNumber;

   /**
    * Plan number bound to the plan drop-down. form2DataCommsAdmin looks up the plan to save by
    * this value.
    */
   private String planNumber;// drop down

   /**
    * Built only for Admin users, one entry per comm plan, each with a shortened description made
    * in the constructor.
    */
   private List<SimplePlanPojo> plans;

   /**
    * True when the primary comm module's id equals the GSM3G, GSMUDP or GSMTCP module code. It
    * decides whether SIM and phone fields are read in data2Form and written in form2DataAdmin.
    */
   private boolean cell;

   private Date planStartDate;

   private Date planEndDate;

   private String planStartLabel;

   private String planEndLabel;

   /**
    * Editable comm counters: bytes transferred, last EOF position and wrap count.
    * form2DataCommsAdmin clamps negative values to zero before saving them.
    */
   private Long bytesTransferred;

   /**
    * Value of the deployment's active LAST_EOF configuration, parsed as a long, or 0 when the
    * deployment has no such configuration.
    */
   private Long lastEof;

   private Integer wrapCount;

   private VarSimStatus varSimStatus;

   private String cellUseLabel;

   private String cellUseValue;

   private String cellUseProgress;

   private boolean cellUseRendered;

   private String signalStrength;

   private boolean signalStrengthRendered;

   private String deviceInformationTooltip;

   private String planNumberTooltip;

   private String cellUsageTooltip;

   private boolean firmwareUpgradeEligible;

   /**
    * Latest upgradable firmware for a device without peripheral modules, or null when none
    * qualifies. form2DataFirmwareUpgrade writes its id to the device when the user opts in.
    */
   private FirmwareVersions firmwareUpgradeVersion;

   /**
    * Opt-in flag bound to the page. In the peripheral path, data2Form sets it from the device flag
    * and the modules' upgrade markers.
    */
   private boolean userWantsToUpgrade;

   /**
    * These three flags step the firmware-upgrade links through their display states. data2Form
    * resets them, and upgrade, showDetails and hideDetails move between the states.
    */
   private boolean firmwareUpgradeLinkVisible;

   private boolean firmwareUpgradeShowDetailsLinkVisible;

   private boolean firmwareUpgradeHideDetailsLinkVisible;

   private boolean firmwareUpgradeDetailsVisible;

   private String firmwareUpgradeConfirmMessage;

   /**
    * Versions newer than the installed one, up to and including the target. Each eligibility check
    * replaces it with a fresh list before adding to it.
    */
   private List<FirmwareVersions> inBetweenFirmwares;

   /**
    * Nested lookup from module id to hardware version string to a TreeMap of firmware number to
    * FirmwareVersions, kept in ascending firmware order. firmwareUpdateAvailablePeripheral fills
    * it, and form2DataFirmwarePeripheralUpgrade reads it.
    */
   private Map<Integer, Map> allModuleHardwareFirmwareVersions;

   private boolean adminEdit;

   /**
    * Chooses between the single-firmware upgrade path and the per-module peripheral path, both in
    * data2Form and on the page.
    */
   private boolean hasPeripheralModules;
   
   private String deviceKey;

   public DeviceInformationBean ()
   {
      // The request is needed only for the Admin role check below.
      FacesContext context = FacesContext.getCurrentInstance();
      HttpServletRequest req = (HttpServletRequest) context
            .getExternalContext().getRequest();

      // Both collections must exist before data2Form runs, because its firmware checks add to
      // them.
      inBetweenFirmwares = new ArrayList<FirmwareVersions>();
      allModuleHardwareFirmwareVersions = new HashMap<Integer, Map>();

      // Admin users get the module picker and plan list. Other users skip straight to data2Form,
      // leaving commModules and plans null.
      if (req.isUserInRole("Admin"))
      {
         ModulesFacade mf = new ModulesFacade();
         commModules = mf.findByTypeId(ModuleType.Communications.getId());
         CommPlansFacade cpf = new CommPlansFacade();
         List<CommPlans> planList;
         try
         {
            // If loading the plans fails, the constructor returns here. data2Form and both
            // tooltips are then skipped, and plans stays null.
            planList = cpf.findAll();
         }
         catch (Exception e)
         {
            log.error("Error looking up comm plans.", e);
            addErrorMessage("There was a problem loading available communications plans.");
            return;
         }

         plans = new ArrayList<SimplePlanPojo>();
         for (CommPlans plan : planList)
         {
            SimplePlanPojo planItem = new SimplePlanPojo();
            planItem.setPlanNum(plan.getPlanNum());
            // The description is the plan number, the first 10 characters of var, a slash, the
            // first 15 characters of carrier, a space and the plan type. For example, a
            // 12-character var keeps 10 characters. Shorter values stay whole, because each end
            // index is clamped to the string length.
            planItem.setDescription(plan.getPlanNum()
                  + " "
                  + plan.getVar().substring(0,
                        plan.getVar().length() > 10 ? 10 : plan.getVar()
                           .length())
                  + "/"
                  + plan.getCarrier().substring(
                        0,
                        plan.getCarrier().length() > 15 ? 15 : plan
                           .getCarrier().length()) + " " + plan.getPlanType());
            plans.add(planItem);
         }
      }

      // Fills every display field before the tooltips are set. The tooltips do not depend on
      // device data.
      data2Form();
      // Builds the JSF resource URL for the help icon in the images library: the context path, the
      // resource identifier, the file name, the faces servlet mapping, and the library parameter.
      String learnImageUrl = context.getExternalContext().getRequestContextPath() 
            + ResourceHandler.RESOURCE_IDENTIFIER 
            + "/pill-learn.png" 
            + Util.getFacesMapping(context)
            + "?ln=images";
      
      // The tooltip value is HTML wrapped in single quotes. It embeds the help icon URL inside a
      // link that opens in a new window.
      setDeviceInformationTooltip("'This panel shows general information about your <br/>"
         + "device and its communications."
         + "<span class=\"help-pill-learn\">"
         + "<a href=\"/WebHelp/Content/Monitoring%20Devices/device-info.htm\" "
         + "target=\"_blank\">"
         + "<img src=\""
         + learnImageUrl
         + "\" border=\"0\"/></a></span>'");

      setPlanNumberTooltip("'Details about your communications plan."
         + "<span class=\"help-pill-learn\">"
         + "<a href=\"/WebHelp/Content/Monitoring%20Devices/communications.htm\" "
         + "target=\"_blank\">"
         + "<img src=\""
         + learnImageUrl
         + "\" border=\"0\"/></a></span>'");
   }

   /**
    * Turns a memory-used percentage into HTML. There are three span tiers, for 0 to 75, 76 to 87,
    * and above 87. The values -2 and -3 map to the wrapping and not-wrapping bundle texts, and
    * null or any other negative gives the unknown status text. For example, 80 fails the first
    * test, passes 76 to 87, and yields memory3Span.
    */
   private String memoryGraph (Integer percentage)
   {
      String memorySpan = null;
      if (percentage != null && percentage >= 0)
      {
         if (percentage <= 75)
         {
            memorySpan = "<span id='memory1Span' class='progress-bar'></span>";
         }
         else if (percentage >= 76 && percentage <= 87)
         {
            memorySpan = "<span id='memory3Span' class='progress-bar'></span>";
         }
         else
         {
            memorySpan = "<span id='memory4Span' class='progress-bar'></span>";
         }
      }
      else if (percentage != null && percentage == -2)
      {
         memorySpan = getBundleText("memory.wrapping");
      }
      else if (percentage != null && percentage == -3)
      {
         memorySpan = getBundleText("memory.not.wrapping");
      }
      else
      {
         memorySpan = getBundleText("status.UNKNOWN");
      }

      return memorySpan;
   }

   /**
    * Builds a page-script snippet that calls display and speedyFillProgress for the tier id
    * memory1, memory3 or memory4. These tiers match memoryGraph, so the span ids and script ids
    * must change together. Null or negative input, including -2 and -3, gives an empty string.
    */
   private String memoryProgress (Integer percentage)
   {
      String memoryProgress = null;
      FacesContext context = FacesContext.getCurrentInstance();
      ExternalContext externalContext = context.getExternalContext(); 
      // Same resource-URL pattern as the constructor, pointing at the percent bar image.
      String percentImageUrl = externalContext.getRequestContextPath()
            + ResourceHandler.RESOURCE_IDENTIFIER
            + "/percent.png"
            + Util.getFacesMapping(context)
            + "?ln=images";

      if (percentage != null && percentage >= 0)
      {
         if (percentage <= 75)
         {
            // The numeric arguments after the id repeat its tier number, and the percentage is
            // passed quoted, e.g. speedyFillProgress('memory1', '40').
            memoryProgress = "display('memory1', 0, 1, '" + percentImageUrl
                  + "'); " + "speedyFillProgress('memory1', '" + percentage
                  + "');";
         }
         else if (percentage >= 76 && percentage <= 87)
         {
            memoryProgress = "display('memory3', 0, 3, '" + percentImageUrl
                  + "'); " + "speedyFillProgress('memory3', '" + percentage
                  + "');";
         }
         else
         {
            memoryProgress = "display('memory4', 0, 4, '" + percentImageUrl
                  + "'); " + "speedyFillProgress('memory4', '" + percentage
                  + "');";
         }
      }
      else
      {
         memoryProgress = "";
      }
      return memoryProgress;
   }

   /**
    * Battery tiers run the other way from memory: 0 to 21 is battery4, 22 to 30 is battery3, and
    * any other value, including negatives and values above 30, is battery1. For example, 25 yields
    * battery3Span. Null gives the unknown status text.
    */
   private String batteryGraph (Integer percentage)
   {
      String batterySpan = null;
      if (percentage != null)
      {
         if (percentage >= 0 && percentage <= 21)
         {
            batterySpan = "<span id='battery4Span'></span>";
         }
         else if (percentage >= 22 && percentage <= 30)
         {
            batterySpan = "<span id='battery3Span'></span>";
         }
         else
         {
            batterySpan = "<span id='battery1Span'></span>";

         }
      }
      else
      {
         batterySpan = getBundleText("status.UNKNOWN");
      }
      return batterySpan;
   }

   /**
    * Script counterpart of batteryGraph with the same tiers and ids, so the two must change
    * together. Null gives an empty string, but negative values still fall into the battery1
    * branch.
    */
   private String batteryProgress (Integer percentage)
   {
      String batteryProgress = null;
      FacesContext context = FacesContext.getCurrentInstance();
      ExternalContext externalContext = context.getExternalContext(); 
      String batteryImageUrl = externalContext.getRequestContextPath()
            + ResourceHandler.RESOURCE_IDENTIFIER
            + "/battery-percent.png"
            + Util.getFacesMapping(context)
            + "?ln=images";

      if (percentage != null)
      {
         if (percentage >= 0 && percentage <= 21)
         {
            // Uses the battery image rather than the percent image used by memory and usage.
            batteryProgress = "display ('battery4', 0, 4, '" + batteryImageUrl
                  + "'); " + "speedyFillProgress('battery4', '" + percentage
                  + "');";

         }
         else if (percentage >= 22 && percentage <= 30)
         {
            batteryProgress = "display ('battery3', 0, 3, '" + batteryImageUrl
                  + "'); " + " speedyFillProgress('battery3', '" + percentage
                  + "');";
         }
         else
         {
            batteryProgress = "display ('battery1', 0, 1, '" + batteryImageUrl
                  + "'); " + " speedyFillProgress('battery1', '" + percentage
                  + "');";
         }
      }
      else
      {
         batteryProgress = "";
      }
      return batteryProgress;
   }

   /**
    * Shows the latest reading of the first active battery sensor as volts. Used instead of the
    * percentage display when the battery-voltage system property is 1.
    */
   private String batteryVoltage (Devices device)
   {
      // The -1 sentinel covers both no sensor and no reading, so both end in the awaiting text
      // below.
      Double voltage = -1.0;
      List<Sensors> sensors = device.getActiveBatterySensors();
      if (sensors.size() > 0)
      {
         // Only the first sensor in the returned list is read, so list order decides which battery
         // is shown.
         Double lastVoltage = sensors.get(0).getLastDataPoint();
         if (lastVoltage != null)
         {
            voltage = lastVoltage;
         }
      }
      String batterySpan = null;
      // Zero and negative readings are treated like a missing reading.
      if (voltage > 0)
      {
         // The pattern keeps at least one integer digit and exactly two decimals, with a literal
         // volt suffix. For example, 3.6 becomes "3.60 V" and 0.5 becomes "0.50 V".
         DecimalFormat formatter = new DecimalFormat("#0.00 V");
         batterySpan = formatter.format(voltage);
      }
      else
         batterySpan = "Awaiting reading";
      return batterySpan;
   }

   /**
    * Picks the usage span tier only from exceedPercentage: below 0, 0 to 25, 26 to 75, and above
    * 75. percentage is only checked for null here. For example, exceedPercentage 40 yields
    * usage3Span, and data2Form's default of -1 yields usage1Span.
    */
   private String dataUsageGraph (Integer percentage, Integer exceedPercentage)
   {
      String dataSpan = null;
      if (percentage != null && exceedPercentage != null)
      {
         FacesContext context = FacesContext.getCurrentInstance();
         // The navigation bean is read only to add a click handler that opens the usage panel on
         // mobile layouts.
         NavigationTabBean navigationTabBean = context
               .getApplication().evaluateExpressionGet(context,
                     "#{navigationTabBean}", NavigationTabBean.class);
         String onClick = "";
         if (navigationTabBean.isMobile())
         {
            onClick = " onclick='cellUsagePanel.show();'";
         }

         if (exceedPercentage < 0)
         {
            dataSpan = "<span id='usage1Span'"
                  + onClick
                  + " class='progress-bar'></span><span class='usage-mb-label'>of plan</span>";
         }
         else if (exceedPercentage >= 0 && exceedPercentage <= 25)
         {
            dataSpan = "<span id='usage2Span'"
                  + onClick
                  + " class='progress-bar'></span><span class='usage-mb-label'>of plan</span>";
         }
         else if (exceedPercentage >= 26 && exceedPercentage <= 75)
         {
            dataSpan = "<span id='usage3Span'"
                  + onClick
                  + " class='progress-bar'></span><span class='usage-mb-label'>of plan</span>";
         }
         else
         {
            dataSpan = "<span id='usage4Span'"
                  + onClick
                  + " class='progress-bar'></span><span class='usage-mb-label'>of plan</span>";
         }
      }
      else
      {
         dataSpan = getBundleText("status.UNKNOWN");
      }
      return dataSpan;
   }

   /**
    * Script counterpart of dataUsageGraph with the same exceed tiers and ids. The fill amount is
    * percentage, not exceedPercentage.
    */
   private String dataUsageProgress (Integer percentage, Integer exceedPercentage)
   {
      String dataProgress = null;
      FacesContext context = FacesContext.getCurrentInstance();
      ExternalContext externalContext = context.getExternalContext(); 
      String percentImageUrl = externalContext.getRequestContextPath()
            + ResourceHandler.RESOURCE_IDENTIFIER
            + "/percent.png"
            + Util.getFacesMapping(context)
            + "?ln=images";

      if (percentage != null && exceedPercentage != null)
      {
         if (exceedPercentage < 0)
         {
            dataProgress = "display ('usage1', 0, 1, '" + percentImageUrl
                  + "'); " + "speedyFillProgress('usage1', '" + percentage
                  + "');";
         }
         else if (exceedPercentage >= 0 && exceedPercentage <= 25)
         {
            dataProgress = "display ('usage2', 0, 2, '" + percentImageUrl
                  + "'); " + "speedyFillProgress('usage2', '" + percentage
                  + "');";
         }
         else if (exceedPercentage >= 26 && exceedPercentage <= 75)
         {
            dataProgress = "display ('usage3', 0, 3, '" + percentImageUrl
                  + "'); " + "speedyFillProgress('usage3', '" + percentage
                  + "');";
         }
         else
         {
            dataProgress = "display ('usage4', 0, 4, '" + percentImageUrl
                  + "'); " + "speedyFillProgress('usage4', '" + percentage
                  + "');";
         }
      }
      else
      {
         dataProgress = "";
      }
      return dataProgress;
   }

   /**
    * Localises the deployment's status text when it matches a known CurrentStatus, using the key
    * "status." plus the enum name. Unmatched text is shown as stored. Deployments in error are
    * wrapped in an error-styled span.
    */
   private String determineStatus (Deployments deployment)
   {
      String statusSpan = null;
      String statusText = deployment.getCurrentStatus();
      // findText returning null means the raw status text is kept rather than looked up in the
      // bundle.
      CurrentStatus statusElem = CurrentStatus.findText(statusText);
      if (statusElem != null)
      {
         statusText = this.getBundleText("status." + statusElem.toString());
      }
      if (DeploymentUtilities.isError(deployment))
      {
         statusSpan = "<span class=\"error\">" + statusText + "</span>";
      }
      else
      {
         statusSpan = statusText;
      }
      return statusSpan;
   }

   /**
    * Finds the newest firmware a device without peripheral modules can move to, and returns null
    * when no upgrade applies. As a side effect it refills inBetweenFirmwares and sets
    * firmwareUpgradeConfirmMessage when an upgrade applies.
    */
   private FirmwareVersions firmwareUpdateAvailable (Devices device)
   {
      FacadeFactory factory = FacadeFactory.getInstance();
      FirmwareVersionsFacade fvf = (FirmwareVersionsFacade) factory
            .createFacade(Types.FirmwareVersions);
      FirmwareVersions currentVersion = null;
      FirmwareVersions availableVersion = null;
      FirmwareVersions latestFirmware = null;
      // Cleared first, so repeated calls never pile up entries from earlier checks.
      setInBetweenFirmwares(new ArrayList<FirmwareVersions>());
      // A Wi-Fi module reporting strength -1 blocks the upgrade below. A device without Wi-Fi has
      // a null strength, which does not block it.
      DeviceModules wifiModule = DeviceModuleUtilities.wifiModule(device);
      Integer wifiSignalStrength = null;
      if (wifiModule != null)
      {
         wifiSignalStrength = wifiModule.getSignalStrength();
      }
      // Every "v" is stripped before parsing, so "v1.20" becomes 1.2. A non-numeric remainder
      // makes the Double constructor throw NumberFormatException.
      String deviceFirmware = device.getFirmwareVersion();
      deviceFirmware = deviceFirmware.replace("v", "");
      Double deviceFirmwareDouble = new Double(deviceFirmware);

      // Versions are looked up for the device's product and the module of the first comm module,
      // so the device needs at least one comm module.
      List<DeviceModules> commModules = DeviceModuleUtilities
            .commModules(device);
      List<FirmwareVersions> allFirmwareVersions = fvf.findAllByProductModule(
            device.getProductId().getId(), commModules.get(0).getModuleId()
                  .getId());
      // Both picks take the last match in list order. currentVersion is the last entry numbered at
      // or below the device's firmware, and latestFirmware is the last entry flagged latest that
      // has a firmware file path.
      for (FirmwareVersions allFirmwareVersion : allFirmwareVersions)
      {
         if (new Double(allFirmwareVersion.getFirmwareVersion()) <= deviceFirmwareDouble)
         {
            currentVersion = allFirmwareVersion;
         }
         if (allFirmwareVersion.isLatestVersion()
               && allFirmwareVersion.getPathToFirmwareFile() != null)
         {
            latestFirmware = allFirmwareVersion;
         }
      }
      // An upgrade applies only when a latest file exists, Wi-Fi strength is not -1, the comm
      // plan's supports-firmware-upgrade flag is 1, and the latest number is strictly above the
      // installed one. For example, device 1.2 with latest 1.5 qualifies, but device 1.5 with
      // latest 1.5 does not.
      if (latestFirmware != null
            && (wifiSignalStrength == null
                  || (wifiSignalStrength != null && wifiSignalStrength != -1))
            && device.getCommPlanId().getSupportsFirmwareUpgrade() == 1
            && new Double(latestFirmware.getFirmwareVersion()) > deviceFirmwareDouble)
      {
         // Collects every version in the range (installed, latest]. For example, device 1.2 with
         // versions 1.0, 1.2, 1.3 and 1.5 gives 1.3 and 1.5.
         for (FirmwareVersions allFirmwareVersion : allFirmwareVersions)
         {
            if (new Double(allFirmwareVersion.getFirmwareVersion()) > deviceFirmwareDouble
                  && new Double(allFirmwareVersion.getFirmwareVersion()) <= new Double(
                        latestFirmware.getFirmwareVersion()))
            {
               getInBetweenFirmwares().add(allFirmwareVersion);
            }
         }
         // Sorted with the shared firmware comparator so the details list shows in a stable order,
         // whatever order the facade returned.
         Collections.sort(getInBetweenFirmwares(),
               DeviceUtilities.firmwareVersionCmp);
         // The two-connection wording is chosen from the installed version's entry, not the
         // target's. Without a matching currentVersion, the single-connection message is used.
         if (currentVersion != null && currentVersion.isRequiresDoubleUpgrade())
         {
            firmwareUpgradeConfirmMessage = "Firmware upgrade will occur over the next two connections. "
                  + "The logger will reconnect and relaunch after a successful firmware upgrade. Are you sure you want to upgrade the firmware?";
         }
         else
         {
            firmwareUpgradeConfirmMessage = "Firmware upgrade will occur on the next connection. "
                  + "The logger will reconnect and relaunch after a successful firmware upgrade. Are you sure you want to upgrade the firmware?";
         }
         availableVersion = latestFirmware;
      }
      return availableVersion;
   }

   /**
    * Peripheral-device eligibility check. It indexes all firmware for the product, then collects,
    * for each distinct module, hardware and firmware combination on the device, the versions
    * between the installed one and that module's latest. It returns true when that list is
    * non-empty and the upgrade is not blocked.
    */
   private boolean firmwareUpdateAvailablePeripheral (Devices device)
   {
      FacadeFactory factory = FacadeFactory.getInstance();
      FirmwareVersionsFacade fvf = (FirmwareVersionsFacade) factory
            .createFacade(Types.FirmwareVersions);
      // Unlike the single-module path, all modules of the product are loaded, so the index covers
      // every module type at once.
      List<FirmwareVersions> productFirmwareVersions = fvf.findAllByProduct(device.getProductId().getId());
      setInBetweenFirmwares(new ArrayList<FirmwareVersions>());
      
      // loop through all the product firmware versions and set up the 
      // allModuleHardwareFirmwareVersions map for later use...this is basically
      // going to hold all of the firmware versions for all of the different hardware
      // versions for each module type
      // key:   moduleId (from modules table), value:  map of hardware versions and their 
      //        firmware versions
      //        key: hardware version, value:  map of firmware version and the actual
      //                                       firmware versions object for that particular
      //                                       combination of module, hardware, and firmware
      //         key: firmware version, value: FirmwareVersions object
      for (FirmwareVersions firmwareVersion : productFirmwareVersions)
      {
         // is there already an entry for this module type?
         if (allModuleHardwareFirmwareVersions.containsKey(firmwareVersion.getModuleId()))
         {
            Map<String, Map> hardwares = allModuleHardwareFirmwareVersions.get(firmwareVersion.getModuleId());
            
            // is there already an entry for this hardware version for this module type?
            if (hardwares.containsKey(firmwareVersion.getHardwareVersion()))
            {
               Map<Double, FirmwareVersions> versions = hardwares.get(firmwareVersion.getHardwareVersion());
               // A repeated module, hardware and firmware number replaces the stored object.
               // Nothing is removed from the field map, so entries accumulate across calls within
               // the view.
               versions.put(new Double(firmwareVersion.getFirmwareVersion()), firmwareVersion);
            }
            else
            {
               // A TreeMap keeps firmware numbers ascending. determineLatestVersion relies on this
               // when it walks the values backward.
               Map<Double, FirmwareVersions> versions = new TreeMap<Double, FirmwareVersions>();
               versions.put(new Double(firmwareVersion.getFirmwareVersion()), firmwareVersion);
               hardwares.put(firmwareVersion.getHardwareVersion(), versions);
            }
         }
         else
         {
            Map<Double, FirmwareVersions> versions = new TreeMap<Double, FirmwareVersions>();
            versions.put(new Double(firmwareVersion.getFirmwareVersion()), firmwareVersion);
            
            Map<String, Map> hardwares = new HashMap<String, Map>();
            hardwares.put(firmwareVersion.getHardwareVersion(), versions);

            allModuleHardwareFirmwareVersions
                  .put(firmwareVersion.getModuleId(), hardwares);
         }
      }

      // The sort below reorders the returned list in place. It reads slot number 0 on the first
      // module, so the list must not be empty.
      List<DeviceModules> deviceModules = device
            .getActiveDeviceModulesCollection();
      
      // sort the device modules...either by module slot number or, if the first
      // module has a 0 slot number, by the module uid
      if (deviceModules.get(0).getSlotNumber() > 0)
         Collections.sort(deviceModules, DeviceModuleUtilities.slotNumberCmp);
      else
         Collections.sort(deviceModules, DeviceModuleUtilities.uidCmp);
      
      // create a quick list to hold the hardwareSelection string for 
      // each of the modules attached to a device....we don't want to 
      // calculate the full list more than once for each module
      List<String> moduleFirmwareHardwares = new ArrayList<String>();
      
      // The resolution steps below run once per module, and the rules differ by module kind.
      for (DeviceModules deviceModule : deviceModules)
      {    
         // A module's own blank hardware or firmware value counts as missing. Only comm modules
         // fall back to the device's hardware and firmware, with "v" stripped. Peripheral modules
         // without their own values are skipped.
         String hardwareVersion = null;
         Double firmwareVersion = null;

         if (deviceModule.getHardwareVersion() != null
               && deviceModule.getHardwareVersion().length() > 0)
            hardwareVersion = deviceModule.getHardwareVersion();
         
         if (deviceModule.getFirmwareVersion() != null
               && deviceModule.getFirmwareVersion().length() > 0)
            firmwareVersion = new Double(deviceModule.getFirmwareVersion());
         
         if (hardwareVersion == null && DeviceModuleUtilities.isComm(deviceModule)
               && device.getHardwareVersion() != null 
               && device.getHardwareVersion().length() > 0)
            hardwareVersion = device.getHardwareVersion();
         
         if (firmwareVersion == null && DeviceModuleUtilities.isComm(deviceModule)
               && device.getFirmwareVersion() != null 
               && device.getFirmwareVersion().length() > 0)
            firmwareVersion = new Double(device.getFirmwareVersion().replace("v", ""));
         
         // The key is module id, hardware and firmware joined by bars, e.g. "7|B|1.3". Two
         // identical modules therefore add their in-between versions only once.
         if (hardwareVersion != null && hardwareVersion.length() > 0 
               && firmwareVersion != null 
               && !moduleFirmwareHardwares.contains(deviceModule
                     .getModuleId().getId() + "|" + hardwareVersion + "|" + firmwareVersion))
         {
            // using the Map created above...we can be sure that we are then
            // getting the list of ALL of the firmware versions for this 
            // module type and hardware version...
            moduleFirmwareHardwares.add(deviceModule
                  .getModuleId().getId() + "|" + hardwareVersion + "|" + firmwareVersion);
            
            if (allModuleHardwareFirmwareVersions.containsKey(deviceModule.getModuleId().getId()))
            {
               Map<String, Map> hardwares = allModuleHardwareFirmwareVersions.get(deviceModule.getModuleId().getId());

               if (hardwares.containsKey(hardwareVersion))
               {
                  Map<Double, FirmwareVersions> versions = hardwares.get(hardwareVersion);
                  // With no entry flagged latest for this hardware, latestVersion is null and the
                  // module adds nothing.
                  FirmwareVersions latestVersion = determineLatestVersion(new LinkedList<FirmwareVersions>(versions.values()));
                  
                  if (latestVersion != null)
                  {
                     // Keys ascend, so for a module at 1.0 with versions 1.0, 1.1, 1.2 (latest)
                     // and 1.3, this adds 1.1 and 1.2. The list can mix modules and is not sorted
                     // afterwards.
                     for (Double version : versions.keySet())
                     {
                        if (version > firmwareVersion && version <= Double.parseDouble(latestVersion.getFirmwareVersion()))
                           getInBetweenFirmwares().add(versions.get(version));
                     }
                  }
               }
            }
         }
      }
      // Wi-Fi strength is read after the loop, so the in-between list is already filled even when
      // the result below is false.
      DeviceModules wifiModule = DeviceModuleUtilities.wifiModule(device);
      Integer wifiSignalStrength = null;
      if (wifiModule != null)
      {
         wifiSignalStrength = wifiModule.getSignalStrength();
      }
      // Evaluates to false when a Wi-Fi module reports strength -1 or the comm plan's
      // supports-firmware-upgrade flag is not 1. Otherwise eligibility is simply whether any
      // in-between version was found.
      if ((wifiSignalStrength != null && (wifiSignalStrength == null || (wifiSignalStrength != null && wifiSignalStrength == -1)))
            || device.getCommPlanId().getSupportsFirmwareUpgrade() != 1)
         return false;
      else
      {
         if (!getInBetweenFirmwares().isEmpty())
         {
            firmwareUpgradeConfirmMessage = "Firmware upgrade will occur on the next connection. "
                  + "If the logger is logging, it will be stopped and restarted.  "
                  + "Are you sure you want to upgrade the firmware?";
            return true;
         }
         else
         {
            return false;
         }
      }
   }

   /**
    * Error and info messages go to the DeviceDetails client id with an empty detail, so the page
    * must have a message component for that id.
    */
   private void addErrorMessage (String message)
   {
      FacesContext context = FacesContext.getCurrentInstance();
      context.addMessage("DeviceDetails", new FacesMessage(
            FacesMessage.SEVERITY_ERROR, message, ""));
   }

   private void addInfoMessage (String message)
   {
      FacesContext context = FacesContext.getCurrentInstance();
      context.addMessage("DeviceDetails", new FacesMessage(
            FacesMessage.SEVERITY_INFO, message, ""));
   }

   /**
    * Reads from the deviceMsgs bundle for the current locale. ResourceBundle.getString throws
    * MissingResourceException for an unknown key, so status keys built in determineStatus must
    * exist there.
    */
   private String getBundleText (String key)
   {
      FacesContext ctx = FacesContext.getCurrentInstance();
      ResourceBundle bundle = ctx.getApplication().getResourceBundle(ctx,
            "deviceMsgs");
      return bundle.getString(key);
   }

   /**
    * Picks the device's primary comm module and derives model, primaryCommModuleId,
    * primaryCommModuleCode and cell from it. A device without comm modules keeps the previous
    * values of the last three.
    */
   private void updatePrimaryCommModule (Devices device)
   {
      // comm module is the primary comm module in the device
      DeviceModules primaryCommModule = null;
      // model is reset from the product name on every call, so the comm suffix added below is
      // never appended twice.
      model = device.getProductId().getProduct();

      if (!DeviceModuleUtilities.commModules(device).isEmpty())
      {
         List<DeviceModules> deviceModules = DeviceModuleUtilities
               .commModules(device);
         // With several comm modules, the first one in list order whose code starts with GSM, CELL
         // or Wi-Fi wins, because both branches break. If none matches, the first module is used.
         if (deviceModules.size() > 1)
         {
            for (DeviceModules deviceModule : deviceModules)
            {
               if (deviceModule.getModuleId().getModuleCode()
                     .startsWith("GSM")
                     || deviceModule.getModuleId().getModuleCode()
                           .startsWith("CELL"))
               {
                  primaryCommModule = deviceModule;
                  break;
               }
               else if (deviceModule.getModuleId().getModuleCode()
                     .startsWith("Wi-Fi"))
               {
                  primaryCommModule = deviceModule;
                  break;
               }
            }
            if (primaryCommModule == null)
            {
               primaryCommModule = deviceModules.get(0);
            }
         }
         else
         {
            primaryCommModule = deviceModules.get(0);
         }
         primaryCommModuleId = primaryCommModule.getModuleId()
               .getModuleValue();
         primaryCommModuleCode = primaryCommModule.getModuleId()
               .getModuleCode();
         // Appends the module code, e.g. the product name followed by " - " and the code, when the
         // comm-in-model system property is 1.
         if (isCommDisplayedInModel())
         {
            model = model + " - " + primaryCommModuleCode;
         }
         // cell follows the module's entity id, while primaryCommModuleId above holds its module
         // value.
         cell = (primaryCommModule.getModuleId().getId() == ModuleCode.GSM3G
               .getId())
               || (primaryCommModule.getModuleId().getId() == ModuleCode.GSMUDP
                     .getId())
               || (primaryCommModule.getModuleId().getId() == ModuleCode.GSMTCP
                     .getId());
         log.debug("Cell comm module is: " + cell + " id: "
               + primaryCommModule.getModuleId().getId());
      }
   }

   /**
    * Walks a list from its end and returns the first entry flagged latest, or null when none is
    * flagged. Callers pass TreeMap values in ascending firmware order, so this finds the
    * highest-numbered flagged version.
    */
   private FirmwareVersions determineLatestVersion (
         LinkedList versions)
   {
      FirmwareVersions latestVersion = null;
      ListIterator li = versions.listIterator(versions.size());
      while (li.hasPrevious())
      {
         FirmwareVersions iteratorVersion = (FirmwareVersions) li.previous();
         if (iteratorVersion.isLatestVersion())
         {
            latestVersion = iteratorVersion;
            break;
         }
      }
      
      return latestVersion;
   }

   
   // all the external methods
   public void data2Form ()
   {
      // Refreshes every display field from the deployment held by the deviceDetails bean. The
      // constructor calls it, and each action calls it after saving.
      log.debug("Starting data2form");
      // The plan date labels use month/day/year without leading zeros.
      SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");

      FacesContext context = FacesContext.getCurrentInstance();
      DeviceDetailsBaseBean deviceDetailsBean = context
            .getApplication().evaluateExpressionGet(context,
                  "#{deviceDetails}", DeviceDetailsBaseBean.class);
      // Without a deployment nothing is refreshed, and all fields keep their previous values.
      if (deviceDetailsBean.getDeployment() == null)
      {
         return;
      }
      Deployments deployment = deviceDetailsBean.getDeployment();
      Devices device = deployment.getDeviceId();
      
      // This flag is set first because it decides which firmware path runs below and which mapping
      // form2DataAdmin applies.
      if (!DeviceModuleUtilities.hasPeripheral(device))
         setHasPeripheralModules(false);
      else 
         setHasPeripheralModules(true);

      this.titleWithSignalStrength = "<span id=\"deviceInformationQtip\">Device Information</span>";
      
      // Signal image and tooltip are copied only when the details bean has an image, otherwise the
      // earlier values stay.
      if (deviceDetailsBean.getSignalStrengthImage() != null)
      {
         this.signalStrengthImage = deviceDetailsBean.getSignalStrengthImage();
         this.signalStrengthTooltip = deviceDetailsBean.getSignalStrengthTooltip();
      }

      this.serialNumber = device.getSerialNumber();
      
      this.deviceKey = device.getDeviceKey();
      
      this.onsetInternal = device.isInternal();

      // Memory arrives as a number and is truncated to int, with null passed through so
      // memoryGraph shows unknown.
      this.memory = this.memoryGraph(device.getCurrentMemory() != null ? device
            .getCurrentMemory().intValue() : null);
      this.memoryProgress = this.memoryProgress(device.getCurrentMemory() != null ? device
            .getCurrentMemory().intValue() : null);

      // In voltage mode batteryProgress is not recomputed and keeps its last value.
      if (isBatteryVoltageDisplayed())
      {
         this.battery = this.batteryVoltage(device);
      }
      else
      {
         this.battery = this
               .batteryGraph(device.getBatteryPercentage() != null ? device
                     .getBatteryPercentage().intValue() : null);
         this.batteryProgress = this
               .batteryProgress(device.getBatteryPercentage() != null ? device
                     .getBatteryPercentage().intValue() : null);
      }
      
      this.nickName = DeploymentUtilities.description(deployment);
      
      // Must run before the cell check further down, because cell is set here.
      this.updatePrimaryCommModule(device);
      this.status = this.determineStatus(deployment);
      // Device codes 0, 1 and 2 select No, Merge and Replace. Any other code leaves getConfig as
      // it was, which starts as No.
      switch (device.getGetAllConfigs())
      {
      case 0:
         this.getConfig = "No";
         break;
      case 1:
         this.getConfig = "Merge";
         break;
      case 2:
         this.getConfig = "Replace";
         break;
      }

      this.firmwareVersion = device.getFirmwareVersion() != null ? device
            .getFirmwareVersion() : null;
            
      if (!getHasPeripheralModules())
      {
         // Each call to firmwareUpdateAvailable rebuilds inBetweenFirmwares. The list left behind
         // is the one from the second call, whose result is stored as the version.
         this.firmwareUpgradeEligible = this.firmwareUpdateAvailable(device) != null;
         this.firmwareUpgradeVersion = this.firmwareUpdateAvailable(device);
         // A device flag of 1 means opted in. Any other value means not.
         this.userWantsToUpgrade = device.getUserWantsToUpgrade() == 1;
      }
      else
      {
         // In the peripheral path the flag becomes true if the device is opted in through a comm
         // module, or if any non-comm module is marked for upgrade.
         firmwareUpgradeEligible = firmwareUpdateAvailablePeripheral(device);
         List<DeviceModules> deviceModules = device.getActiveDeviceModulesCollection();
         for (DeviceModules deviceModule : deviceModules)
         {
            if (DeviceModuleUtilities.isComm(deviceModule))
            {
               if (device.getUserWantsToUpgrade() == 1)
                  userWantsToUpgrade = true;
            }
            else
            {
               if (deviceModule.isSetToUpgrade())
                  userWantsToUpgrade = true;
            }
         }
      }

      // The upgrade links always return to their first state on refresh.
      this.firmwareUpgradeLinkVisible = true;
      this.firmwareUpgradeShowDetailsLinkVisible = false;
      this.firmwareUpgradeHideDetailsLinkVisible = false;
      this.planNumber = device.getCommPlanId().getPlanNum();
      // Contract start and end are stored as epoch milliseconds.
      this.planStartDate = new Date(device.getStartOfContract());
      this.planEndDate = new Date(device.getEndOfContract());
      this.planStartLabel = sdf.format(planStartDate);
      // A plan duration of -1 marks an open-ended plan, which shows N/A instead of an end date.
      if (device.getCommPlanId().getDuration() == -1)
      {
         this.planEndLabel = "N/A";
      }
      else
      {
         this.planEndLabel = sdf.format(planEndDate);
      }
      // The stored BigInteger is narrowed to long for the editable field.
      this.bytesTransferred = device.getBytesTransferred().longValue();

      FacadeFactory factory = FacadeFactory.getInstance();
      ConfigurationsFacade cfgf = (ConfigurationsFacade) factory
            .createFacade(Types.Configurations);
      Configurations lastEofConfig = null;

      // Get last EOF
      this.lastEof = 0L;
      try
      {
         // NoResultException just means the deployment has no last EOF yet, so lastEof stays 0.
         lastEofConfig = cfgf.findActiveByDeployment(deployment.getId(),
               ConfigurationTypes.LAST_EOF.getId());
      }
      catch (NoResultException e)
      {
      }
      catch (NumberFormatException e)
      {
         // Any failure other than no result stops data2Form here. Wrap count, SIM fields and usage
         // then keep their previous values.
         log.error("Invalid last EOF.", e);
         addErrorMessage("There was a problem loading the device's "
               + "communications configuration.");
         return;
      }
      catch (Exception e)
      {
         log.error("Error finding last EOF.", e);
         addErrorMessage("There was a problem loading the device's "
               + "communications configuration.");
         return;
      }

      if (lastEofConfig != null)
      {
         // The configuration value is parsed with Long.parseLong, so a non-numeric value throws
         // NumberFormatException at this point.
         this.lastEof = Long.parseLong(lastEofConfig.getValue());
      }

      this.wrapCount = device.getWrapCount();

      // SIM identifiers and phone number are refreshed only for cell devices. Other devices keep
      // whatever these fields held.
      if (cell)
      {
         this.iccid = device.getIccid();
         this.imsi = device.getImsi();
         this.imei = device.getImei();
         this.varSimStatus = device.getVarSimStatus();
         this.phoneNumber = device.getCellPhoneNumber();
      }
      // The usage bar is shown only when the plan's show-tracking value is above zero. A null
      // value hides it.
      Integer showTracking = device.getCommPlanId().getShowTracking();
      String usageUnits = null;
      String periodLabel = null;
      Integer percentage = null;
      // -1 is the default for the exceed value, but the graph and progress helpers below only run
      // inside the tracking branch.
      Integer exceedPercentage = -1;
      if (showTracking != null && showTracking > 0)
      {
         percentage = DeviceUtilities.determineUsagePercentage(device);
         usageUnits = DeviceUtilities.determineUsageUnits(device);
         periodLabel = DeviceUtilities.determinePeriodLabel(device);
         Map dataUsage = DeviceUtilities.dataUsage(deployment);
         // Compares the projected transfer with the plan allowance. The result feeds both the
         // tooltip and the bar tier.
         exceedPercentage = DeviceUtilities.determineExceedPercentage(
               (Double) dataUsage.get("estimatedBytesTransferred"),
               (Double) dataUsage.get("bytesAllowed"));
         // For example, an exceed value of 20 gives a tooltip ending "by 20%". Zero or below gives
         // the not-exceeded wording.
         if (exceedPercentage > 0)
         {
            this.setCellUsageTooltip("At the current configuration intervals, "
                  + "<br/>the monthly data allotment will be exceeded "
                  + "<br/>by " + exceedPercentage + "%.");
         }
         else
         {
            this.setCellUsageTooltip("At the current configuration intervals, "
                  + "<br/>the monthly data allotment will not be exceeded.");
         }

         this.setCellUseLabel(periodLabel);
         this.setCellUseValue(dataUsageGraph(percentage, exceedPercentage));
         this.setCellUseProgress(dataUsageProgress(percentage, exceedPercentage));
         this.setCellUseRendered(true);
      }
      else
      {
         this.setCellUseRendered(false);
         this.setCellUsageTooltip("");
      }
   }

   public void form2DataAdmin ()
   {
      // Saves the admin's general-information edits: internal flag, config-fetch mode, primary
      // comm module, and for cell devices the ICCID and phone number.
      log.error("in form2DataAdmin...");

      FacesContext context = FacesContext.getCurrentInstance();
      DeviceDetailsBaseBean deviceDetailsBean = context
            .getApplication().evaluateExpressionGet(context,
                  "#{deviceDetails}", DeviceDetailsBaseBean.class);

      DeploymentsFacade dpf = new DeploymentsFacade();
      DevicesFacade df = new DevicesFacade();
      Devices device = null;

      try
      {
         // The deployment is reloaded by id so the edits apply to a fresh entity rather than to
         // the copy held by the details bean.
         Deployments deployment = dpf.findById(deviceDetailsBean
               .getDeployment().getId());
         device = deployment.getDeviceId();
      }
      catch (NoResultException nre)
      {
         log.error("The deployment id was not found.", nre);
         addErrorMessage("The device's general configuration was not found.");
         return;
      }
      catch (Exception e)
      {
         log.error("The deployment id was not found.", e);
         addErrorMessage("An error occurred while trying to load "
               + "the device's general configuration.");
         return;
      }

      device.setIsInternal(onsetInternal);
      
      // The config-fetch mode is written only for devices with peripheral modules. A value
      // matching none of the three choices leaves the device setting unchanged.
      if (this.hasPeripheralModules)
      {
         if (getConfig.equalsIgnoreCase("No"))
         {
            device.setGetAllConfigs(GetConfigTypes.DO_NOTHING.getShort());
         }
         else if (getConfig.equalsIgnoreCase("Merge"))
         {
            device.setGetAllConfigs(GetConfigTypes.MERGE_CONFIGS.getShort());
         }
         else if (getConfig.equalsIgnoreCase("Replace"))
         {
            device.setGetAllConfigs(GetConfigTypes.REPLACE_CONFIGS.getShort());
         }
      }
      // A change is detected by comparing module values. It requires primaryCommModuleId to be
      // set, which happens in updatePrimaryCommModule when the device has comm modules.
      if (device.getCommDeviceModule().getModuleId().getModuleValue().intValue() != primaryCommModuleId.intValue())
      {
         log.debug("Device comm module changed, SN: "
               + device.getSerialNumber());
         DeviceModules commModule = device.getCommDeviceModule();
         // The comm device module is pointed at a new Modules built from the chosen value, and
         // cell is then recomputed from that module so the cell block below follows the new
         // choice.
         commModule.setModuleId(new Modules(primaryCommModuleId));
         cell = ((commModule.getModuleId()
               .getId() == ModuleCode.GSM3G.getId())
               || (commModule.getModuleId()
                     .getId() == ModuleCode.GSMUDP.getId()) || (commModule
               .getModuleId().getId() == ModuleCode.GSMTCP
               .getId()));
      }
      if (cell)
      {
         // A blank ICCID or phone number is stored as null rather than as an empty string.
         if ("".equals(iccid))
         {
            iccid = null;
         }
         device.setIccid(iccid);
         if ("".equals(phoneNumber))
         {
            phoneNumber = null;
         }
         // For example, "12345" is rejected. The method returns before the save, so nothing is
         // written to the database.
         if (phoneNumber != null && phoneNumber.length() < 10)
         {
            addErrorMessage("Phone number must be at least 10 digits.");
            return;
         }
         device.setCellPhoneNumber(phoneNumber);
      }
      device.setUpdatedAt(new Date());
      device.setUpdatedBy(deviceDetailsBean.getDeployment().getUserId().getId());

      try
      {
         // The saved entity replaces the local reference, though only the refreshes below use the
         // result.
         device = df.save(device);
      }
      catch (Exception e)
      {
         log.error("Database Error: ", e);
         addErrorMessage("An error occurred while trying "
               + "to save the device information.");
         return;
      }

      // The details bean is refreshed first because this bean's data2Form reads the deployment and
      // signal image from it.
      deviceDetailsBean.data2Form();

      data2Form();

      addInfoMessage("Device information successfully saved.");
   }

   public void form2DataCommsAdmin ()
   {
      // Saves the admin's comm-plan edits: plan, contract dates, transfer counters and last EOF.
      log.error("in form2DataCommsAdmin...");
      
      SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
      
      FacesContext context = FacesContext.getCurrentInstance();
      DeviceDetailsBaseBean deviceDetailsBean = context
            .getApplication().evaluateExpressionGet(context,
                  "#{deviceDetails}", DeviceDetailsBaseBean.class);

      DeploymentsFacade dpf = new DeploymentsFacade();
      DevicesFacade df = new DevicesFacade();
      ConfigurationsFacade cfgf = new ConfigurationsFacade();
      CommPlansFacade cpf = new CommPlansFacade();
      Devices device;
      Configurations eofConfig;
      CommPlans commPlan;

      try
      {
         Deployments deployment = dpf.findById(deviceDetailsBean
               .getDeployment().getId());
         device = deployment.getDeviceId();
         // The deployment must already have an active LAST_EOF configuration. Without one,
         // NoResultException ends the method with the not-found message.
         eofConfig = cfgf.findActiveByDeployment(deployment.getId(),
               ConfigurationTypes.LAST_EOF.getId());
         // The plan is looked up by the number chosen in the drop-down.
         commPlan = cpf.findByPlanNum(this.planNumber);
      }
      catch (NoResultException nre)
      {
         log.error("The deployment id was not found.", nre);
         addErrorMessage("The device's communications configuration was not "
               + "found.");
         return;
      }
      catch (Exception e)
      {
         log.error("The deployment id was not found.", e);
         addErrorMessage("An error occurred while trying to load "
               + "the device's communications configuration.");
         return;
      }
      
      device.setCommPlanId(commPlan);
      device.setStartOfContract(planStartDate.getTime());
      
      try
      {
         // For an open-ended plan (duration -1), the entered end date is replaced by a fixed date
         // constant, and the label becomes N/A.
         if (commPlan.getDuration() == -1)
         {     
            planEndDate = sdf.parse("1/1/2038");
            planEndLabel = "N/A";
         }
      }
      catch (ParseException e)
      {
         addErrorMessage("Unable to parse plan end date.");
         return;
      }
     
      // An end equal to the start is accepted. Only an end strictly before the start is rejected,
      // and it is rejected before anything is saved.
      if (planEndDate.getTime() < planStartDate.getTime())
      {
         log.debug("Plan start: " + planStartDate.getTime() + 
               " plan end " + planEndDate.getTime());
         addErrorMessage("Plan end date must be later than start date.");
         return;
      }   
      device.setEndOfContract(planEndDate.getTime());
      // Negative inputs are stored as zero. For example, lastEof -5 is saved as "0", while 300 is
      // saved as "300".
      device.setBytesTransferred(bytesTransferred < 0 ? 
            BigInteger.valueOf(0) : BigInteger.valueOf(bytesTransferred));
      eofConfig.setValue(lastEof < 0 ? "0" : lastEof.toString());
      device.setWrapCount(wrapCount < 0 ? 0 : wrapCount);
      device.setUpdatedAt(new Date());
      device.setUpdatedBy(deviceDetailsBean.getDeployment().getUserId().getId());
      
      try
      {
         // Device and configuration are saved in two separate calls. If the second save fails, the
         // device changes are already stored.
         device = df.save(device);
         cfgf.save(eofConfig);
      }
      catch (Exception e)
      {
         log.error("Database Error: ", e);
         addErrorMessage("An error occurred while trying "
               + "to save the device communications configuration.");
         return;
      }
      
      // Same refresh order as the other actions: the details bean first, then this bean.
      deviceDetailsBean.data2Form();
      data2Form();
      
      addInfoMessage("Device communications configuration successfully saved.");
   }

   public void adminEditToggle ()
   {
      // Only refreshes both beans from stored data. It does not change adminEdit.
      log.error("in adminEditToggle...");
      FacesContext context = FacesContext.getCurrentInstance();
      DeviceDetailsBaseBean deviceDetailsBean = context
            .getApplication().evaluateExpressionGet(context,
                  "#{deviceDetails}", DeviceDetailsBaseBean.class);
      deviceDetailsBean.data2Form();
      data2Form();
   }

   public void form2DataFirmwareUpgrade ()
   {
      // Saves the single-firmware upgrade choice for a device without peripheral modules.
      FacesContext context = FacesContext.getCurrentInstance();
      DeviceDetailsBaseBean deviceDetailsBean = context
            .getApplication().evaluateExpressionGet(context,
                  "#{deviceDetails}", DeviceDetailsBaseBean.class);

      DeploymentsFacade dpf = new DeploymentsFacade();
      DevicesFacade df = new DevicesFacade();
      Devices device = null;
      try
      {
         Deployments deployment = dpf.findById(deviceDetailsBean
               .getDeployment().getId());
         device = deployment.getDeviceId();
      }
      catch (NoResultException nre)
      {
         log.error("The deployment id was not found.", nre);
         addErrorMessage("The device's general configuration was not found.");
         return;
      }
      catch (Exception e)
      {
         log.error("The deployment id was not found.", e);
         addErrorMessage("An error occurred while trying to load "
               + "the device's general configuration.");
         return;
      }

      // Writes the opt-in flag from the page onto the reloaded device.
      device.setUserWantsToUpgrade(userWantsToUpgrade ? true : false);

      // Opting in needs firmwareUpgradeVersion from data2Form to be non-null, because its id
      // becomes the target firmware.
      if (userWantsToUpgrade)
      {
         device.setChangeFwTo(firmwareUpgradeVersion.getId());
      }
      else
         device.setChangeFwTo(null);

      device.setUpdatedAt(new Date());
      device.setUpdatedBy(deviceDetailsBean.getDeployment().getUserId().getId());

      try
      {
         device = df.save(device);
      }
      catch (Exception e)
      {
         log.error("Database Error: ", e);
         addErrorMessage("An error occurred while trying "
               + "to save the device's firmware upgrade configuration.");
         return;
      }

      // The refresh recomputes eligibility, so the page shows the stored opt-in and target.
      deviceDetailsBean.data2Form();

      data2Form();

      addInfoMessage("Firmware upgrade configuration successfully saved.");
   }
   
   public void form2DataFirmwarePeripheralUpgrade ()
   {
      // Saves the opt-in for devices with peripheral modules. Each module is either set to its
      // latest firmware or cleared.
      FacesContext context = FacesContext.getCurrentInstance();
      DeviceDetailsBaseBean deviceDetailsBean = context
            .getApplication().evaluateExpressionGet(context,
                  "#{deviceDetails}", DeviceDetailsBaseBean.class);
      // The header bean is also refreshed after saving, unlike in the other actions.
      DeviceDetailsHeaderBean deviceDetailsHeaderBean = context
            .getApplication().evaluateExpressionGet(context,
                  "#{deviceDetailsHeader}", DeviceDetailsHeaderBean.class);
       
      DeploymentsFacade dpf = new DeploymentsFacade();
      DevicesFacade df = new DevicesFacade();
      Deployments deployment = null;
      Devices device = null;
      try
      {
         deployment = dpf.findById(deviceDetailsBean
               .getDeployment().getId());
         device = deployment.getDeviceId();
      }
      catch (NoResultException nre)
      {
         log.error("The deployment id was not found.", nre);
         addErrorMessage("The device's general configuration was not found.");
         return;
      }
      catch (Exception e)
      {
         log.error("The deployment id was not found.", e);
         addErrorMessage("An error occurred while trying to load "
               + "the device's general configuration.");
         return;
      }

      // for each of the device's modules, lets figure out the latest version
      for (DeviceModules deviceModule : device.getActiveDeviceModulesCollection())
      {
         // The same user choice applies to every module. Opting in targets each module's own
         // latest version, and opting out clears every target.
         if (userWantsToUpgrade)
         {
            String hardwareVersion = null;
            Double firmwareVersion = null;
            
            if (deviceModule.getHardwareVersion() != null
                  && deviceModule.getHardwareVersion().length() > 0)
               hardwareVersion = deviceModule.getHardwareVersion();
            
            if (deviceModule.getFirmwareVersion() != null
                  && deviceModule.getFirmwareVersion().length() > 0)
               firmwareVersion = new Double(deviceModule.getFirmwareVersion());
            
            // Here any module, not only a comm module, falls back to the device's hardware and
            // firmware. This differs from the eligibility check, where only comm modules fall
            // back.
            if (hardwareVersion == null 
                  && device.getHardwareVersion() != null 
                  && device.getHardwareVersion().length() > 0)
               hardwareVersion = device.getHardwareVersion();
            
            if (firmwareVersion == null 
                  && device.getFirmwareVersion() != null 
                  && device.getFirmwareVersion().length() > 0)
               firmwareVersion = new Double(device.getFirmwareVersion().replace("v", ""));

            if (hardwareVersion != null && hardwareVersion.length() > 0
                  && firmwareVersion != null)
            {
               // using the Map built in firmwareUpdateAvailablePeripheral...we can be
               // sure that we are then getting the list of ALL of the firmware
               // versions for this module type and hardware version...
               if (allModuleHardwareFirmwareVersions.containsKey(deviceModule.getModuleId().getId()))
               {
                  // Reads the index built during data2Form's peripheral check. If that check has
                  // not run in this view, the index is empty and no module is changed.
                  Map<String, Map> hardwares = allModuleHardwareFirmwareVersions.get(deviceModule.getModuleId().getId());
                  
                  // this map contains key: firmware version; value: firmwareversion obj
                  if (hardwares.containsKey(hardwareVersion))
                  {
                     Map<Double, FirmwareVersions> versions = hardwares.get(hardwareVersion);
                     FirmwareVersions version = determineLatestVersion(new LinkedList<FirmwareVersions>(versions.values()));
                     // A target is set only when the flagged latest version is strictly newer. For
                     // example, a module at 1.2 with latest 1.2 is left as it is.
                     if (version != null && Double.parseDouble(version.getFirmwareVersion()) > firmwareVersion)
                     {
                        // A comm module's upgrade is recorded on the device itself. Other modules
                        // record the target on the module.
                        if (DeviceModuleUtilities.isComm(deviceModule))
                        {
                           device.setUserWantsToUpgrade(true);
                           device.setChangeFwTo(version.getId());
                           device.setUpdatedAt(new Date());
                           device.setUpdatedBy(deployment.getUserId().getId());
                        }
                        else
                        {
                           deviceModule.setChangeFwTo(version.getId());
                           deviceModule.setUserWantsToUpgrade(true);
                           deviceModule.setUpdateDate(new Date());
                           deviceModule.setUpdatedBy(deployment.getUserId());
                        }
                     }
                  }
               }
            }
         }
         else
         {
            // Opting out clears the target and flag on the device for comm modules and on each
            // other module, stamping who changed it and when.
            if (DeviceModuleUtilities.isComm(deviceModule))
            {
               device.setUserWantsToUpgrade(false);
               device.setChangeFwTo(null);
               device.setUpdatedAt(new Date());
               device.setUpdatedBy(deployment.getUserId().getId());
            }
            else
            {
               deviceModule.setChangeFwTo(null);
               deviceModule.setUserWantsToUpgrade(false);
               deviceModule.setUpdateDate(new Date());
               deviceModule.setUpdatedBy(deployment.getUserId());
            }
         }
      }

      try
      {
         // Only the device is passed to save. The module changes above are made on modules reached
         // through the device.
         device = df.save(device);
      }
      catch (Exception e)
      {
         log.error("Database Error: ", e);
         addErrorMessage("An error occurred while trying "
               + "to save the device's firmware upgrade configuration.");
         return;
      }

      // The details and header beans are refreshed before this bean, so its data2Form sees their
      // updated state.
      deviceDetailsBean.data2Form();
      deviceDetailsHeaderBean.data2Form();

      data2Form();

      addInfoMessage("Firmware upgrade configuration successfully saved.");
   }


   /**
    * First click moves from the upgrade link to the show-details link.
    */
   public void upgrade ()
   {
      this.firmwareUpgradeLinkVisible = false;
      this.firmwareUpgradeShowDetailsLinkVisible = true;
      this.firmwareUpgradeHideDetailsLinkVisible = false;
   }

   /**
    * Moves to the state where only the hide-details link is visible.
    */
   public void showDetails ()
   {
      this.firmwareUpgradeLinkVisible = false;
      this.firmwareUpgradeShowDetailsLinkVisible = false;
      this.firmwareUpgradeHideDetailsLinkVisible = true;
   }

   /**
    * Returns to the show-details state, not to the initial upgrade link. Only data2Form restores
    * that link.
    */
   public void hideDetails ()
   {
      this.firmwareUpgradeLinkVisible = false;
      this.firmwareUpgradeShowDetailsLinkVisible = true;
      this.firmwareUpgradeHideDetailsLinkVisible = false;
   }

   public String getSerialNumber ()
   {
      return serialNumber;
   }

   public void setSerialNumber (String serialNumber)
   {
      this.serialNumber = serialNumber;
   }

   public String getMemory ()
   {
      return memory;
   }

   public void setMemory (String memory)
   {
      this.memory = memory;
   }

   public String getBattery ()
   {
      return battery;
   }

   public void setBattery (String battery)
   {
      this.battery = battery;
   }

   public String getNickName ()
   {
      return nickName;
   }

   public void setNickName (String nickName)
   {
      this.nickName = nickName;
   }

   public String getStatus ()
   {
      return status;
   }

   public void setStatus (String status)
   {
      this.status = status;
   }

   public String getModel ()
   {
      return model;
   }

   public void setModel (String model)
   {
      this.model = model;
   }

   public String getFirmwareVersion ()
   {
      return firmwareVersion;
   }

   public void setFirmwareVersion (String firmwareVersion)
   {
      this.firmwareVersion = firmwareVersion;
   }

   public List<String> getConfigActions ()
   {
      return configActions;
   }

   public void setConfigActions (List<String> configActions)
   {
      this.configActions = configActions;
   }

   public String getGetConfig ()
   {
      return getConfig;
   }

   public void setGetConfig (String getConfig)
   {
      this.getConfig = getConfig;
   }

   public List<Modules> getCommModules ()
   {
      return commModules;
   }

   /**
    * This is the module value, not the module entity id. See the field comment.
    */
   public Integer getPrimaryCommModuleId ()
   {
      return primaryCommModuleId;
   }

   public void setPrimaryCommModuleId (Integer primaryCommModuleId)
   {
      this.primaryCommModuleId = primaryCommModuleId;
   }

   public String getPrimaryCommModuleCode ()
   {
      return primaryCommModuleCode;
   }

   public void setPrimaryCommModuleCode (String primaryCommModuleCode)
   {
      this.primaryCommModuleCode = primaryCommModuleCode;
   }

   public String getIccid ()
   {
      return iccid;
   }

   public void setIccid (String iccid)
   {
      this.iccid = iccid;
   }

   public String getImsi ()
   {
      return imsi;
   }

   public void setImsi (String imsi)
   {
      this.imsi = imsi;
   }

   public String getImei ()
   {
      return imei;
   }

   public void setImei (String imei)
   {
      this.imei = imei;
   }

   public boolean isOnsetInternal ()
   {
      return onsetInternal;
   }

   public void setOnsetInternal (boolean onsetInternal)
   {
      this.onsetInternal = onsetInternal;
   }

   public Long getBytesTransferred ()
   {
      return bytesTransferred;
   }

   public void setBytesTransferred (Long bytesTransferred)
   {
      this.bytesTransferred = bytesTransferred;
   }

   public Long getLastEof ()
   {
      return lastEof;
   }

   public void setLastEof (Long lastEof)
   {
      this.lastEof = lastEof;
   }

   public Integer getWrapCount ()
   {
      return wrapCount;
   }

   public void setWrapCount (Integer wrapCount)
   {
      this.wrapCount = wrapCount;
   }

   public VarSimStatus getVarSimStatus ()
   {
      return varSimStatus;
   }

   public void setVarSimStatus (VarSimStatus varSimStatus)
   {
      this.varSimStatus = varSimStatus;
   }

   public String getPhoneNumber ()
   {
      return phoneNumber;
   }

   public void setPhoneNumber (String phoneNumber)
   {
      this.phoneNumber = phoneNumber;
   }

   public boolean isCell ()
   {
      return cell;
   }

   public void setCell (boolean cell)
   {
      this.cell = cell;
   }

   public String getPlanNumber ()
   {
      return planNumber;
   }

   public void setPlanNumber (String planNumber)
   {
      this.planNumber = planNumber;
   }

   public List<SimplePlanPojo> getPlans ()
   {
      return plans;
   }

   public Date getPlanStartDate ()
   {
      return planStartDate;
   }

   public void setPlanStartDate (Date planStartDate)
   {
      this.planStartDate = planStartDate;
   }

   public Date getPlanEndDate ()
   {
      return planEndDate;
   }

   public void setPlanEndDate (Date planEndDate)
   {
      this.planEndDate = planEndDate;
   }

   public String getPlanEndLabel ()
   {
      return this.planEndLabel;
   }

   public void setPlanEndLabel (String planEndLabel)
   {
      this.planEndLabel = planEndLabel;
   }

   public String getPlanStartLabel ()
   {
      return this.planStartLabel;
   }

   public void setPlanStartLabel (String planStartLabel)
   {
      this.planStartLabel = planStartLabel;
   }

   public String getSignalStrength ()
   {
      return this.signalStrength;
   }

   public void setSignalStrength (String signalStrength)
   {
      this.signalStrength = signalStrength;
   }

   public String getCellUseValue ()
   {
      return this.cellUseValue;
   }

   public void setCellUseValue (String cellUseValue)
   {
      this.cellUseValue = cellUseValue;
   }

   public boolean isCellUseRendered ()
   {
      return this.cellUseRendered;
   }

   public void setCellUseRendered (boolean cellUseRendered)
   {
      this.cellUseRendered = cellUseRendered;
   }

   public boolean isSignalStrengthRendered ()
   {
      return this.signalStrengthRendered;
   }

   public void setSignalStrengthRendered (boolean signalStrengthRendered)
   {
      this.signalStrengthRendered = signalStrengthRendered;
   }

   public String getCellUseLabel ()
   {
      return this.cellUseLabel;
   }

   public void setCellUseLabel (String cellUseLabel)
   {
      this.cellUseLabel = cellUseLabel;
   }

   public String getDeviceInformationTooltip () 
   {
      return this.deviceInformationTooltip;
   }

   public void setDeviceInformationTooltip (String deviceInformationTooltip)
   {
      this.deviceInformationTooltip = deviceInformationTooltip;
   }

   public String getPlanNumberTooltip () 
   {
      return this.planNumberTooltip;
   }

   public void setPlanNumberTooltip (String planNumberTooltip)
   {
      this.planNumberTooltip = planNumberTooltip;
   }

   public String getCellUsageTooltip () 
   {
      return this.cellUsageTooltip;
   }

   public void setCellUsageTooltip (String cellUsageTooltip)
   {
      this.cellUsageTooltip = cellUsageTooltip;
   }

   public boolean isFirmwareUpgradeEligible ()
   {
      return firmwareUpgradeEligible;
   }

   public void setFirmwareUpgradeEligible (boolean firmwareUpgradeEligible)
   {
      this.firmwareUpgradeEligible = firmwareUpgradeEligible;
   }

   public FirmwareVersions getFirmwareUpgradeVersion ()
   {
      return firmwareUpgradeVersion;
   }

   public void setFirmwareUpgradeVersion (
         FirmwareVersions firmwareUpgradeVersion)
   {
      this.firmwareUpgradeVersion = firmwareUpgradeVersion;
   }

   public boolean isFirmwareUpgradeLinkVisible ()
   {
      return firmwareUpgradeLinkVisible;
   }

   public void setFirmwareUpgradeLinkVisible (
         boolean firmwareUpgradeLinkVisible)
   {
      this.firmwareUpgradeLinkVisible = firmwareUpgradeLinkVisible;
   }

   public boolean isFirmwareUpgradeShowDetailsLinkVisible ()
   {
      return firmwareUpgradeShowDetailsLinkVisible;
   }

   public void setFirmwareUpgradeShowDetailsLinkVisible (
         boolean firmwareUpgradeShowDetailsLinkVisible)
   {
      this.firmwareUpgradeShowDetailsLinkVisible = firmwareUpgradeShowDetailsLinkVisible;
   }

   /**
    * Named with get rather than is, which JavaBeans accepts for boolean properties, so the page
    * still binds it as userWantsToUpgrade.
    */
   public boolean getUserWantsToUpgrade ()
   {
      return userWantsToUpgrade;
   }

   public void setUserWantsToUpgrade (boolean userWantsToUpgrade)
   {
      this.userWantsToUpgrade = userWantsToUpgrade;
   }

   public boolean isFirmwareUpgradeDetailsVisible ()
   {
      return firmwareUpgradeDetailsVisible;
   }

   public void setFirmwareUpgradeDetailsVisible (
         boolean firmwareUpgradeDetailsVisible)
   {
      this.firmwareUpgradeDetailsVisible = firmwareUpgradeDetailsVisible;
   }

   public List<FirmwareVersions> getInBetweenFirmwares ()
   {
      return inBetweenFirmwares;
   }

   public void setInBetweenFirmwares (
         List<FirmwareVersions> inBetweenFirmwares)
   {
      this.inBetweenFirmwares = inBetweenFirmwares;
   }

   public boolean isFirmwareUpgradeHideDetailsLinkVisible ()
   {
      return firmwareUpgradeHideDetailsLinkVisible;
   }

   public void setFirmwareUpgradeHideDetailsLinkVisible (
         boolean firmwareUpgradeHideDetailsLinkVisible)
   {
      this.firmwareUpgradeHideDetailsLinkVisible = firmwareUpgradeHideDetailsLinkVisible;
   }

   public boolean isAdminEdit ()
   {
      return adminEdit;
   }

   public void setAdminEdit (boolean adminEdit)
   {
      this.adminEdit = adminEdit;
   }

   public String getFirmwareUpgradeConfirmMessage ()
   {
      return firmwareUpgradeConfirmMessage;
   }

   public void setFirmwareUpgradeConfirmMessage (
         String firmwareUpgradeConfirmMessage)
   {
      this.firmwareUpgradeConfirmMessage = firmwareUpgradeConfirmMessage;
   }

   /**
    * Reads a JVM system property that must hold an integer. If it is unset or non-numeric,
    * Integer.parseInt throws NumberFormatException. Only the value 1 turns the feature on.
    */
   public boolean isCommPlanDatesDisplayed ()
   {
      return Integer
            .parseInt(System.getProperty("device_info.comm_plan_dates_displayed")) == 1;
   }

   /**
    * Same contract as the other flag properties. updatePrimaryCommModule reads this one on every
    * refresh.
    */
   public boolean isCommDisplayedInModel ()
   {
      return Integer
            .parseInt(System.getProperty("device_info.comm_displayed_in_model")) == 1;
   }

   /**
    * Same contract. data2Form reads it to choose the voltage display over the percentage bar.
    */
   public boolean isBatteryVoltageDisplayed ()
   {
      return Integer
            .parseInt(System.getProperty("device_info.battery_voltage_displayed")) == 1;
   }

   /**
    * Bound as the hasPeripheralModules property. The page uses it to choose between the two
    * upgrade actions.
    */
   public boolean getHasPeripheralModules()
   {
      return hasPeripheralModules;
   }

   public void setHasPeripheralModules(boolean hasPeripheralModules)
   {
      this.hasPeripheralModules = hasPeripheralModules;
   }

   /**
    * Exposes the nested module, hardware and firmware index. Its inner maps are raw-typed, so
    * callers must cast to the String-keyed and Double-keyed maps used when it was built.
    */
   public Map<Integer, Map> getAllModuleHardwareFirmwareVersions()
   {
      return allModuleHardwareFirmwareVersions;
   }

   public void setAllModuleHardwareFirmwareVersions(
         Map<Integer, Map> allModuleHardwareFirmwareVersions)
   {
      this.allModuleHardwareFirmwareVersions = allModuleHardwareFirmwareVersions;
   }

   public String getTitleWithSignalStrength()
   {
      return titleWithSignalStrength;
   }

   public void setTitleWithSignalStrength(String titleWithSignalStrength)
   {
      this.titleWithSignalStrength = titleWithSignalStrength;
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

   public String getMemoryProgress()
   {
      return memoryProgress;
   }

   public void setMemoryProgress(String memoryProgress)
   {
      this.memoryProgress = memoryProgress;
   }

   public String getBatteryProgress()
   {
      return batteryProgress;
   }

   public void setBatteryProgress(String batteryProgress)
   {
      this.batteryProgress = batteryProgress;
   }

   public String getCellUseProgress()
   {
      return cellUseProgress;
   }

   public void setCellUseProgress(String cellUseProgress)
   {
      this.cellUseProgress = cellUseProgress;
   }

   public String getDeviceKey()
   {
      return deviceKey;
   }

   public void setDeviceKey(String deviceKey)
   {
      this.deviceKey = deviceKey;
   }

}
