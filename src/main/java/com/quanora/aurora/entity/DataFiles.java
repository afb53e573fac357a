/*
 * Maps a data_files row for one file of a deployment: its name, type, download flag and the time
 * its data ends. The class has only getters, so it is used to list files and to tell new ones by
 * getIsDownloaded.
 */
package com.quanora.aurora.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A data file of a deployment, offered for download; {@code isDownloaded} 0 marks it new.
 */
@Entity
@Table(name = "data_files")
public class DataFiles implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "deploymentId")
	private Deployments deploymentId;

	private String dataFileName;

	private String fileType;

	/**
	 * This is a Short, not a boolean. Compare it with 0 to find new files, and handle null
	 * separately, because unboxing null throws.
	 */
	private Short isDownloaded;

	/** When the file's data ends (DataFilesFacade.findLastFiveByDeploymentOrderEnded). */
	@Temporal(TemporalType.TIMESTAMP)
	private Date endedAt;

	public DataFiles() {
	}

	public Integer getId() {
		return id;
	}

	public String getDataFileName() {
		return dataFileName;
	}

	public String getFileType() {
		return fileType;
	}

	public Short getIsDownloaded() {
		return isDownloaded;
	}
}
