-- Run by EntityManagerHelper each time the program builds its EntityManagerFactory, after Hibernate
-- has created or updated the tables from the entities. Every statement may run again: tables are
-- created only if missing and rows are inserted with fixed ids, skipped when present.
-- A statement ends with a line ending in ';'.

-- The graphs' aggregated readings, read with plain SQL only (RealTimePlotsBean through SosDbHelper).
-- timestamp: epoch milliseconds; sensor_id: '<device serial>:<sensor serial>' plus an optional
-- statistics suffix; value: SI reading, us_value: US units reading, scaled_value: scaled reading.
CREATE TABLE IF NOT EXISTS observation_agg (
	`timestamp` BIGINT NOT NULL,
	sensor_id VARCHAR(100) NOT NULL,
	value DOUBLE,
	us_value DOUBLE,
	scaled_value DOUBLE,
	KEY observation_agg_sensor_time (sensor_id, `timestamp`)
);

-- Device status types (StatusTypesFacade.findLoggingStatusType / findStoppedStatusType).
INSERT IGNORE INTO status_types (id, description) VALUES
	(1, 'logging'),
	(2, 'stopped');

-- User preferences: the devices view (list or summary) and the unit system (SI or US).
INSERT IGNORE INTO preferences (id, preference) VALUES
	(1, 'DevicesView'),
	(2, 'Units');

INSERT IGNORE INTO preference_choices (id, preferenceId, preferenceChoice) VALUES
	(1, 1, 'list'),
	(2, 1, 'summary'),
	(3, 2, 'SI'),
	(4, 2, 'US');

-- Deployment interval types, recognised by name (DeploymentIntervalsUtilities).
INSERT IGNORE INTO interval_types (id, intervalType) VALUES
	(1, 'logging'),
	(2, 'sampling'),
	(3, 'connection');

-- Module types and the communication modules, by the ids of OnsetEntityEnums.ModuleType and
-- OnsetEntityEnums.ModuleCode.
INSERT IGNORE INTO module_types (id, moduleType) VALUES
	(1, 'communications'),
	(2, 'peripheral');

INSERT IGNORE INTO modules (id, moduleCode, moduleValue, moduleTypes) VALUES
	(1, 'GSM3G', 1, 1),
	(2, 'GSMUDP', 2, 1),
	(3, 'GSMTCP', 3, 1);

-- The analog channel's "No sensor attached" product (ProductsFacade.findAnalogSensorProducts), a
-- voltage input with its default SI measure.
INSERT IGNORE INTO measurement_types (id, measurementType) VALUES
	(1, 'Voltage');

INSERT IGNORE INTO units_of_measure (id, unitOfMeasure) VALUES
	(1, 'V');

INSERT IGNORE INTO products (id, productCode, product, maxOutput, vIMode, totalizable) VALUES
	(1, 'ext-analog', 'External analog input', 2.5, 0, 0);

INSERT IGNORE INTO product_measures (id, productId, measurementTypeId, unitOfMeasureId, si, defaultValue, isActive) VALUES
	(1, 1, 1, 1, 1, 1, 1);

-- Summary widget types, recognised by description (SummaryBean).
INSERT IGNORE INTO widget_types (id, description) VALUES
	(1, 'device'),
	(2, 'graph');
