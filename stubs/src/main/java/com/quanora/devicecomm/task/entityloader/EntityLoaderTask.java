package com.quanora.devicecomm.task.entityloader;

import com.fasterxml.jackson.databind.JsonNode;
import com.quanora.aurora.entity.Deployments;
import com.quanora.aurora.entity.DeviceModules;
import com.quanora.aurora.entity.DeviceRelays;
import com.quanora.aurora.entity.DeviceSensors;
import com.quanora.aurora.entity.Devices;
import com.quanora.aurora.entity.MeasurementTypes;
import com.quanora.aurora.entity.Modules;
import com.quanora.aurora.entity.OnsetEntityEnums;
import com.quanora.aurora.entity.PreferenceChoices;
import com.quanora.aurora.entity.Preferences;
import com.quanora.aurora.entity.ProductMeasures;
import com.quanora.aurora.entity.Products;
import com.quanora.aurora.entity.Sensors;
import com.quanora.aurora.entity.UserPreferences;
import com.quanora.aurora.entity.Users;
import com.quanora.devicecomm.DeviceContext;
import com.quanora.devicecomm.LoggerDescription;
import com.quanora.devicecomm.device.DeviceState;
import com.quanora.devicecomm.device.MemoryModel;
import com.quanora.devicecomm.entity.DeviceEntityManager;
import com.quanora.devicecomm.entity.DeviceEntityManager.Entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Stand-in for the logger communication library, which simulates loggers described by files: reads
 * the whole logger (its description file) and turns it into the aurora entities the web tier
 * reads, kept in the logger's {@link DeviceEntityManager} cache and handed to the local app's
 * JSON entity manager.
 * <p>
 * A load builds: the local user with the unit preference ({@link #initUser}), the Deployments of
 * the logger with its Devices and product, one DeviceModules (with Modules and module type) per
 * described module, one DeviceSensors with Sensors, Products, ProductMeasures, MeasurementTypes and
 * the current reading per described sensor, and one DeviceRelays per relay of a module. It also
 * caches the DeviceState (memory model) and the capability flags. Entity ids are stable for a
 * logger within the program's life, so a new load replaces the old entities in the store. The
 * description's "delays"/"loadMillis" is the time a load takes; another load of the same logger
 * meanwhile answers LOAD_BUSY.
 */
public class EntityLoaderTask {
	private static Logger log = Logger.getLogger(EntityLoaderTask.class);

	/** Outcome of {@link EntityLoaderTask#loadAll()}. */
	public enum LoadResult {
		/** Loaded; some sensors may have failed (see hasSensorLoadFailures). */
		LOAD_OK,
		/** Another load of this logger is running; try again later. */
		LOAD_BUSY,
		/** The logger could not be read. */
		LOAD_FAILED
	}

	/** Name of the user preference holding the unit system; its choices are "SI" and "US". */
	public static final String UNITS_PREFERENCE = "Units";

	private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();
	private static final Map<String, Integer> LOGGER_NUMBERS = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, Integer> SHARED_IDS = new ConcurrentHashMap<String, Integer>();
	private static final AtomicInteger NEXT_LOGGER_NUMBER = new AtomicInteger();
	private static final AtomicInteger NEXT_SHARED_ID = new AtomicInteger(10000);
	private static final int IDS_PER_LOGGER = 100000;

	private final DeviceContext ctx;
	private int sensorLoadFailures;

	// state of one load
	private int nextId;
	private Date readAt;
	private List<Object> loaded;
	private Map<String, Products> products;
	private Map<String, MeasurementTypes> measurementTypes;
	private Devices device;
	private int sensorCount;
	private boolean relayClosed;

	public EntityLoaderTask(DeviceContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * Sets up the local user, with the unit system the user prefers, in the logger's cache; the
	 * next load gives it the logger's deployment.
	 */
	public void initUser(boolean prefersUsUnits) {
		ctx.getEntityManager().putEntity(Entities.USER, buildUser(prefersUsUnits));
	}

	/**
	 * Reads the logger and replaces the cached entities.
	 */
	public LoadResult loadAll() {
		String serialNumber = ctx.getSerialNumber();
		if (!LOADING.add(serialNumber)) {
			log.info("Logger " + serialNumber + " is already loading");
			return LoadResult.LOAD_BUSY;
		}
		try {
			JsonNode description = ctx.getLogger().read();
			// the time the logger takes to answer a whole load
			Thread.sleep(description.path("delays").path("loadMillis").asLong(0));
			DeviceEntityManager em = ctx.getEntityManager();
			Users user = (Users) em.getEntity(Entities.USER);
			if (user == null) {
				user = buildUser(false);
				em.putEntity(Entities.USER, user);
			}
			Deployments deployment = build(description, user, serialNumber);
			em.putEntity(Entities.DEVICE, device);
			em.putAccessory(Entities.DEVICE, new DeviceState(MemoryModel.read(LoggerDescription.section(description, "memory"))));
			for (Entities flag : new Entities[] { Entities.DEVICE_HOST, Entities.CELL_XFACE, Entities.LOCAL_OFFLOAD }) {
				em.putAccessory(flag, description.path("capabilities").path(flag.name()).asBoolean(false));
			}
			em.setLoadedEntities(loaded);
			// last, so that a cache-only lookup never sees half a load
			em.putEntity(Entities.DEPLOYMENT, deployment);
			log.info("Loaded logger " + serialNumber + ": " + sensorCount + " sensors, " + sensorLoadFailures + " failed");
			return LoadResult.LOAD_OK;
		} catch (Exception e) {
			log.error("Cannot load logger " + serialNumber, e);
			return LoadResult.LOAD_FAILED;
		} finally {
			LOADING.remove(serialNumber);
		}
	}

	/** Whether the last load found sensors without a reading. */
	public boolean hasSensorLoadFailures() {
		return sensorLoadFailures > 0;
	}

	private Users buildUser(boolean prefersUsUnits) {
		Users user = new Users();
		EntityFields.set(user, "id", sharedId("user", "local"));
		Preferences preference = new Preferences();
		EntityFields.set(preference, "id", sharedId("preference", UNITS_PREFERENCE));
		EntityFields.set(preference, "preference", UNITS_PREFERENCE);
		String unitSystem = prefersUsUnits ? "US" : "SI";
		PreferenceChoices choice = new PreferenceChoices();
		EntityFields.set(choice, "id", sharedId("preferenceChoice", unitSystem));
		EntityFields.set(choice, "preferenceChoice", unitSystem);
		EntityFields.set(choice, "preferenceId", preference);
		EntityFields.add(preference, "preferenceChoicesCollection", choice);
		UserPreferences userPreference = new UserPreferences();
		EntityFields.set(userPreference, "id", sharedId("userPreference", UNITS_PREFERENCE));
		EntityFields.set(userPreference, "userId", user);
		EntityFields.set(userPreference, "preferenceChoiceId", choice);
		EntityFields.setActive(userPreference, true);
		EntityFields.add(user, "userPreferencesCollection", userPreference);
		EntityFields.setActive(user, true);
		return user;
	}

	private Deployments build(JsonNode d, Users user, String serialNumber) {
		int loggerNumber = LOGGER_NUMBERS.computeIfAbsent(serialNumber, sn -> NEXT_LOGGER_NUMBER.incrementAndGet());
		nextId = loggerNumber * IDS_PER_LOGGER;
		readAt = new Date();
		loaded = new ArrayList<Object>();
		products = new HashMap<String, Products>();
		measurementTypes = new HashMap<String, MeasurementTypes>();
		sensorLoadFailures = 0;
		sensorCount = 0;
		relayClosed = false;
		collectUser(user);

		device = new Devices();
		entity(device, nextId());
		EntityFields.set(device, "serialNumber", serialNumber);
		EntityFields.set(device, "deviceKey", serialNumber);
		EntityFields.set(device, "firmwareVersion", LoggerDescription.text(d, "firmwareVersion"));
		EntityFields.set(device, "hardwareVersion", LoggerDescription.text(d, "hardwareVersion"));
		EntityFields.set(device, "productId", product(d.path("product")));
		EntityFields.set(device, "isInternal", false);
		EntityFields.set(device, "batteryPercentage", number(d, "batteryPercentage"));
		EntityFields.set(device, "getAllConfigs", 0);
		EntityFields.set(device, "userWantsToUpgrade", 0);
		EntityFields.set(device, "notifyDeviceOfChange", false);
		EntityFields.set(device, "bytesTransferred", 0);
		// the logger holds no plan dates (0: none)
		EntityFields.set(device, "startOfContract", 0L);
		EntityFields.set(device, "endOfContract", 0L);
		JsonNode cellular = LoggerDescription.section(d, "network", "cellular");
		if (cellular != null) {
			EntityFields.set(device, "iccid", LoggerDescription.text(cellular, "iccid"));
			EntityFields.set(device, "imsi", LoggerDescription.text(cellular, "imsi"));
			EntityFields.set(device, "imei", LoggerDescription.text(cellular, "imei"));
			EntityFields.set(device, "cellPhoneNumber", LoggerDescription.text(cellular, "phoneNumber"));
		}
		MemoryModel memory = MemoryModel.read(LoggerDescription.section(d, "memory"));
		EntityFields.set(device, "wrapCount", memory.getWrapCount());
		if (memory.getCapacity() > 0) {
			EntityFields.set(device, "currentMemory", memory.getNextWriteAddress() * 100 / memory.getCapacity());
		}
		// a logger attached to this machine has no communications plan
		Object commPlan = EntityFields.ref(device, "commPlanId");
		if (commPlan != null) {
			entity(commPlan, sharedId("commPlan", "none"));
			EntityFields.set(commPlan, "duration", -1);
			EntityFields.set(commPlan, "showTracking", 0);
			EntityFields.set(commPlan, "supportsFirmwareUpgrade", 0);
		}
		String status = LoggerDescription.text(d, "status");
		Object statusType = EntityFields.ref(device, "statusTypeId");
		if (statusType != null) {
			entity(statusType, sharedId("statusType", String.valueOf(status)));
			EntityFields.set(statusType, "description", status);
		}

		for (JsonNode sensor : d.path("sensors")) {
			sensor(sensor, null);
		}
		int uid = 0;
		for (JsonNode module : d.path("modules")) {
			module(module, ++uid);
		}
		for (JsonNode relay : d.path("relays")) {
			relayClosed |= relay.path("closed").asBoolean(false);
		}
		EntityFields.set(device, "currentRelayState", relayClosed ? 1 : 0);

		Deployments deployment = new Deployments();
		entity(deployment, nextId());
		EntityFields.set(deployment, "deviceId", device);
		EntityFields.set(deployment, "userId", user);
		EntityFields.set(deployment, "description", LoggerDescription.text(d, "description"));
		String timeZone = LoggerDescription.text(d, "timeZone");
		EntityFields.set(deployment, "timeZone", timeZone != null ? timeZone : TimeZone.getDefault().getID());
		EntityFields.set(deployment, "currentStatus", status);
		EntityFields.add(device, "deploymentsCollection", deployment);
		return deployment;
	}

	private void module(JsonNode m, int uid) {
		DeviceModules deviceModule = new DeviceModules();
		entity(deviceModule, nextId());
		EntityFields.set(deviceModule, "deviceId", device);
		String code = LoggerDescription.text(m, "code");
		EntityFields.set(deviceModule, "moduleId", moduleOf(code, LoggerDescription.text(m, "type")));
		EntityFields.set(deviceModule, "uid", uid);
		EntityFields.set(deviceModule, "slotNumber", m.path("slot").asInt(0));
		EntityFields.set(deviceModule, "serialNumber", LoggerDescription.text(m, "serialNumber"));
		EntityFields.set(deviceModule, "signalStrength", number(m, "signalStrength"));
		EntityFields.set(deviceModule, "firmwareVersion", LoggerDescription.text(m, "firmwareVersion"));
		EntityFields.set(deviceModule, "hardwareVersion", LoggerDescription.text(m, "hardwareVersion"));
		EntityFields.set(deviceModule, "userWantsToUpgrade", 0);
		EntityFields.set(deviceModule, "notifyDeviceOfChange", false);
		EntityFields.set(deviceModule, "motesCollection", new ArrayList<Object>());
		EntityFields.add(device, "deviceModulesCollection", deviceModule);
		for (JsonNode sensor : m.path("sensors")) {
			sensor(sensor, deviceModule);
		}
		for (JsonNode r : m.path("relays")) {
			DeviceRelays relay = new DeviceRelays();
			entity(relay, nextId());
			EntityFields.set(relay, "deviceModuleId", deviceModule);
			EntityFields.set(relay, "relayNumber", r.path("number").asInt());
			EntityFields.set(relay, "label", LoggerDescription.text(r, "label"));
			boolean closed = r.path("closed").asBoolean(false);
			relayClosed |= closed;
			EntityFields.set(relay, "currentRelayState", closed ? 1 : 0);
			boolean normallyClosed = r.path("normallyClosed").asBoolean(false);
			if (!EntityFields.set(relay, "defaultRelayState", normallyClosed ? "CLOSED" : "OPEN")) {
				EntityFields.set(relay, "defaultRelayState", normallyClosed ? 1 : 0);
			}
			EntityFields.set(relay, "notifyDeviceOfChange", false);
			EntityFields.add(deviceModule, "deviceRelaysCollection", relay);
		}
	}

	/** The module kind of a code; the cellular ones take the ids of OnsetEntityEnums.ModuleCode. */
	private Modules moduleOf(String code, String type) {
		Modules module = new Modules();
		Object codeId = enumId(OnsetEntityEnums.ModuleCode.class, code);
		entity(module, codeId != null ? codeId : sharedId("module", code));
		EntityFields.set(module, "moduleCode", code);
		EntityFields.set(module, "moduleValue", EntityFields.get(module, "id"));
		Object moduleType = EntityFields.ref(module, "moduleTypes");
		if (moduleType != null) {
			Object typeId = enumId(OnsetEntityEnums.ModuleType.class, type);
			entity(moduleType, typeId != null ? typeId : sharedId("moduleType", type));
			EntityFields.set(moduleType, "moduleType", type);
		}
		return module;
	}

	private void sensor(JsonNode s, DeviceModules deviceModule) {
		sensorCount++;
		Products product = product(s.path("product"));
		String measurement = LoggerDescription.text(s, "measurement");
		MeasurementTypes measurementType = measurementType(measurement);
		productMeasure(product, measurementType, s.path("units"));

		Sensors sensor = new Sensors();
		entity(sensor, nextId());
		EntityFields.set(sensor, "productId", product);
		EntityFields.set(sensor, "measurementTypeId", measurementType);
		EntityFields.set(sensor, "serialNumber", LoggerDescription.text(s, "serialNumber"));
		EntityFields.set(sensor, "derived", false);
		EntityFields.set(sensor, "isFlexsmart", false);
		JsonNode reading = s.get("reading");
		if (reading != null && reading.isNumber()) {
			EntityFields.set(sensor, "lastDataPoint", reading.asDouble());
			EntityFields.set(sensor, "lastReadingTime", readAt);
		} else {
			sensorLoadFailures++;
			log.warn("No reading from sensor " + LoggerDescription.text(s, "serialNumber"));
		}

		DeviceSensors deviceSensor = new DeviceSensors();
		entity(deviceSensor, nextId());
		EntityFields.set(deviceSensor, "deviceId", device);
		EntityFields.set(deviceSensor, "deviceModuleId", deviceModule);
		EntityFields.set(deviceSensor, "sensorId", sensor);
		EntityFields.set(deviceSensor, "uid", sensorCount);
		EntityFields.set(deviceSensor, "channelNumber", s.path("channel").asInt(sensorCount));
		EntityFields.set(deviceSensor, "sequenceNumber", sensorCount);
		EntityFields.set(deviceSensor, "sequenceNo", sensorCount);
		EntityFields.set(deviceSensor, "sensorNotes", LoggerDescription.text(s, "label"));
		EntityFields.set(deviceSensor, "isLogging", 1);
		EntityFields.set(deviceSensor, "enableGraph", 1);
		EntityFields.set(deviceSensor, "enableGraphTotals", 0);
		EntityFields.set(deviceSensor, "notifyDeviceOfChange", false);
		EntityFields.set(deviceSensor, "startAt", readAt);
		EntityFields.set(deviceSensor, "scaledSeriesCollection", new ArrayList<Object>());
		EntityFields.set(deviceSensor, "alarmConditions", new ArrayList<Object>());
		EntityFields.add(sensor, "deviceSensorsCollection", deviceSensor);
		EntityFields.add(device, "deviceSensorsCollection", deviceSensor);
		if (deviceModule != null) {
			EntityFields.add(deviceModule, "deviceSensorsCollection", deviceSensor);
		}
	}

	/** The product of a description's {"code", "name", "totalizable"}, one per code and load. */
	private Products product(JsonNode p) {
		String code = LoggerDescription.text(p, "code");
		Products product = products.get(code);
		if (product == null) {
			product = new Products();
			entity(product, sharedId("product", code));
			EntityFields.set(product, "productCode", code);
			EntityFields.set(product, "product", LoggerDescription.text(p, "name"));
			EntityFields.set(product, "totalizable", p.path("totalizable").asBoolean(false));
			products.put(code, product);
		}
		return product;
	}

	private MeasurementTypes measurementType(String name) {
		MeasurementTypes type = measurementTypes.get(name);
		if (type == null) {
			type = new MeasurementTypes();
			entity(type, sharedId("measurementType", name));
			EntityFields.set(type, "measurementType", name);
			measurementTypes.put(name, type);
		}
		return type;
	}

	/**
	 * The product's measures of a measurement: the SI one, which is the default measure, and, if
	 * the description names a US unit, the US one.
	 */
	private void productMeasure(Products product, MeasurementTypes type, JsonNode units) {
		List<?> existing = (List<?>) EntityFields.get(product, "productMeasuresCollection");
		if (existing != null) {
			for (Object measure : existing) {
				if (EntityFields.get(measure, "measurementTypeId") == type) {
					return;
				}
			}
		}
		for (String system : new String[] { "SI", "US" }) {
			String unit = LoggerDescription.text(units, system);
			if (unit == null) {
				continue;
			}
			ProductMeasures measure = new ProductMeasures();
			entity(measure, sharedId("productMeasure", EntityFields.get(product, "id") + "/" + EntityFields.get(type, "id") + "/" + system));
			EntityFields.set(measure, "productId", product);
			EntityFields.set(measure, "measurementTypeId", type);
			EntityFields.set(measure, "si", "SI".equals(system));
			EntityFields.set(measure, "defaultValue", "SI".equals(system));
			Object unitEntity = EntityFields.ref(measure, "unitOfMeasureId");
			if (unitEntity != null) {
				entity(unitEntity, sharedId("unitOfMeasure", unit));
				EntityFields.set(unitEntity, "unitOfMeasure", unit);
			}
			EntityFields.add(product, "productMeasuresCollection", measure);
		}
	}

	/** Puts the user's entities in the load's list. */
	private void collectUser(Users user) {
		loaded.add(user);
		List<?> userPreferences = (List<?>) EntityFields.get(user, "userPreferencesCollection");
		if (userPreferences != null) {
			for (Object userPreference : userPreferences) {
				loaded.add(userPreference);
				Object choice = EntityFields.get(userPreference, "preferenceChoiceId");
				loaded.add(choice);
				loaded.add(EntityFields.get(choice, "preferenceId"));
			}
		}
	}

	/** Gives an entity its id, marks it active and puts it in the load's list. */
	private void entity(Object entity, Object id) {
		EntityFields.set(entity, "id", id);
		EntityFields.setActive(entity, true);
		loaded.add(entity);
	}

	private int nextId() {
		return ++nextId;
	}

	/** A stable id for an entity shared by loggers (a product, a module kind...). */
	private static int sharedId(String kind, String name) {
		return SHARED_IDS.computeIfAbsent(kind + ":" + name, k -> NEXT_SHARED_ID.incrementAndGet());
	}

	/** The id ({@code getId()}) of the constant of an enum named like the text, ignoring case. */
	private static Object enumId(Class<? extends Enum<?>> type, String name) {
		if (name == null) {
			return null;
		}
		for (Enum<?> constant : type.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(name)) {
				try {
					return type.getMethod("getId").invoke(constant);
				} catch (ReflectiveOperationException e) {
					return null;
				}
			}
		}
		return null;
	}

	private static Integer number(JsonNode node, String field) {
		JsonNode value = node.get(field);
		return value != null && value.isNumber() ? value.asInt() : null;
	}
}
