/*
 * Serializable email entry (id, address, description) that Account builds from JSON and Contact
 * builds from explicit values.
 */
package com.welvevia.models;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

import java.io.Serializable;

public class Email implements Serializable {
	private static final long serialVersionUID=-1630436837710670456L;
	private int id;
	private String emailAddress;
	private String description;
	
	/**
	 * A null object leaves id 0 and both strings null; a non-null object with missing keys gives 0
	 * and empty strings.
	 */
	public Email(JSONObjectWrapper emailObject) {
		if (emailObject != null) {
			this.id = emailObject.get("id", 0);
			this.emailAddress = emailObject.get("emailAddress", "");
			this.description = emailObject.get("description", "");
		}
	}

	public Email(int id, String emailAddress, String description) {
		this.id = id;
		this.emailAddress = emailAddress;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getDescription() {
		return description;
	}
}
