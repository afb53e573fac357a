/*
 * Maps a data_query row: a named query owned by one user, which DataQueryDWDevice rows point to.
 * DataQueryDeviceFacade reads the owner through the field path "dataQueryId.userId.id", by
 * reflection in JSON mode, so renaming the userId field breaks that filter.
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

import com.quanora.aurora.entity.Users;

/**
 * A user's saved data query (data set) of the data-delivery service.
 */
@Entity
@Table(name = "data_query")
public class DataQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/** The owner (DataQueryDeviceFacade.findLastFiveByDeviceKey). */
	@ManyToOne
	@JoinColumn(name = "userId")
	private Users userId;

	/**
	 * There is no setter, so the name comes only from the stored row.
	 */
	private String queryName;

	public DataQuery() {
	}

	public Integer getId() {
		return id;
	}

	public String getQueryName() {
		return queryName;
	}
}
