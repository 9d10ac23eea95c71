/*
 * Serializable attachment with an id, a file name and a file data string; getFileBytes returns
 * that data string.
 */
package com.welvevia.models;

import java.io.Serializable;

public class MailAttachment implements Serializable {
	private static final long serialVersionUID = -1715948882024365708L;
	private long id;
	private String fileName;
	private String fileData;
	
	public MailAttachment(long id, String fileName, String fileData) {
		this.id = id;
		this.fileName = fileName;
		this.fileData = fileData;
	}

	public long getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileBytes() {
		return fileData;
	}
}
