/*
 * Serializable holder for a contact image's name plus two string forms of the image, set once in
 * the constructor and read through getters.
 */
package com.welvevia.models;

import java.io.Serializable;

public class ContactImage implements Serializable {
	private static final long serialVersionUID = 2519794261060945292L;
	private String name;
	private String image;
	private String encodedimage;
	
	public ContactImage(String name, String image, String encodedimage) {
		this.name = name;
		this.image = image;
		this.encodedimage = encodedimage;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getEncodedImage() {
		return encodedimage;
	}
}
