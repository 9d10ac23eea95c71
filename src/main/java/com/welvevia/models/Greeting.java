/*
 * Serializable greeting that carries an id, name, url, a default flag, two string forms of its
 * audio and a filename. AddGreetingRequest wraps one together with user and account IDs.
 */
package com.welvevia.models;

import java.io.Serializable;

public class Greeting implements Serializable {

	private static final long serialVersionUID = 4314973530295147403L;
	private int id;
	private String name;
	private String url;
	private boolean Default;
	private String audioBytes;
	private String base64AudioString;
	private String filename;
	
	/**
	 * The isDefault argument is stored in the field Default, which getDefault returns; every value
	 * is kept as given.
	 */
	public Greeting(int id, String name, String url, boolean isDefault, String audioBytes, String base64AudioString, String filename) {
		this.id = id;
		this.name = name;
		this.url = url;
		Default = isDefault;
		this.audioBytes = audioBytes;
		this.base64AudioString = base64AudioString;
		this.filename = filename;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean getDefault() {
		return Default;
	}

	public String getAudioBytes() {
		return audioBytes;
	}

	public String getBase64AudioString() {
		return base64AudioString;
	}
	
	public String getFilename() {
		return filename;
	}
}
