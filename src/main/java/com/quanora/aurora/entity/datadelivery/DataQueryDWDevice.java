/*
 * Maps a data_query_dw_device link row between a DataQuery and a data-warehouse Device.
 * DataQueryDeviceFacade filters these rows by the device's key and the query's owner and orders
 * them by this row's own id, so the newest links come first. Its filter paths name these fields
 * directly.
 */
package com.quanora.aurora.entity.datadelivery;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.quanora.dw.entity.Device;

/**
 * Links a data query to a device of the data warehouse whose data it selects.
 */
@Entity
@Table(name = "data_query_dw_device")
public class DataQueryDWDevice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * findLastFiveByDeviceKey uses the descending order of this id to pick the five newest links,
	 * both in its JPQL and in JSON mode.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * The field name is the first step of the facade's path "dataQueryId.userId.id", so it must
	 * stay as it is for that filter to work.
	 */
	@ManyToOne
	@JoinColumn(name = "dataQueryId")
	private DataQuery dataQueryId;

	/** The data-warehouse device (DataQueryDeviceFacade.findLastFiveByDeviceKey). */
	@ManyToOne
	@JoinColumn(name = "deviceId")
	private Device deviceId;

	public DataQueryDWDevice() {
	}

	public Integer getId() {
		return id;
	}

	public DataQuery getDataQueryId() {
		return dataQueryId;
	}
}
