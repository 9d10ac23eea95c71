/*
 * Serializable image with a name, details and a string of bytes, fixed at construction. Account
 * imports a different Image type from the special subpackage, not this one.
 */
package com.welvevia.models;

import java.io.Serializable;

public class Image implements Serializable {
	private static final long serialVersionUID=-4896846393761421037L;
	private String name;
	private String details;
	private String bytes;
	
	public Image(String name, String details, String bytes) {
		this.name = name;
		this.details = details;
		this.bytes = bytes;
	}

	public String getName() {
		return name;
	}

	public String getDetails() {
		return details;
	}

	public String getBytes() {
		return bytes;
	}
}
