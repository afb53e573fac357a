package com.quanora.hobolink.pojos;

import java.io.Serializable;

/**
 * Primarily used to serve as a container for a single simple "network"
 * connection entry as returned by the backend. This POJO can be used to
 * generate user interface objects.
 * 
 */
public class SimpleConnectionPojo implements Serializable {

	/**
	 * Serial verison id for this class.
	 */
	private static final long serialVersionUID = 1l;

	/**
	 * Apart from id, every field is preformatted text. Sorting by connectionAt therefore orders
	 * characters, not times.
	 */
	private Integer id;
	private String connectionAt;
	private String connectionText;
	/**
	 * Independent of connectionText. Setting one never updates the other.
	 */
	private String abbrConnectionText;
	private String connectionType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getConnectionText() {
		return connectionText;
	}

	public void setConnectionText(String connectionText) {
		this.connectionText = connectionText;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getConnectionAt() {
		return connectionAt;
	}

	public void setConnectionAt(String connectionAt) {
		this.connectionAt = connectionAt;
	}

	public String getAbbrConnectionText() {
		return abbrConnectionText;
	}

	public void setAbbrConnectionText(String abbrConnectionText) {
		this.abbrConnectionText = abbrConnectionText;
	}

}
