package com.quanora.dw.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A device as the data warehouse knows it, under the id of the platform's device, with its
 * warehouse key.
 */
@Entity
@Table(name = "dw_device")
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String deviceKey;

	/** Set on the warehouse row in use (DeviceFacade.findActiveById). */
	private boolean isActive;

	public Device() {
	}

	public Integer getId() {
		return id;
	}

	public String getDeviceKey() {
		return deviceKey;
	}
}
