package com.quanora.hobolink.pojos;

import com.quanora.aurora.entity.datadelivery.DataQuery;

import java.io.Serializable;

/**
 * A POJO containing a deployment name and a data query, if any.
 * 
 */
public class SimpleDataQueryDeploymentPojo implements Serializable {

	/**
	 * Serial version id for this class.
	 */
	private static final long serialVersionUID = 1l;

	/**
	 * The name of the deployment.
	 */
	private String name;
	
	/**
	 * The data query, if any.
	 */
	private DataQuery dataQuery;

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null when the deployment has no data query. Callers must check before use.
	 */
	public DataQuery getDataQuery() {
		return dataQuery;
	}

	public void setDataQuery(DataQuery dataQuery) {
		this.dataQuery = dataQuery;
	}

}
