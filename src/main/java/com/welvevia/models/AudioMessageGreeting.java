/*
 * Holds an audio greeting's id, name, url and default flag, built from arguments or from JSON. It
 * writes itself back to JSON under the same keys it reads ("id", "name", "url", "default").
 */
package com.welvevia.models;

import android.content.Context;
import android.os.Environment;

import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class AudioMessageGreeting {
	private int id;
	private String name;
	private String url;
	private boolean Default;
	
	public AudioMessageGreeting(int id, String name, String url, boolean Default) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.Default = Default;
	}
	
	/**
	 * A null wrapper gives the same values as an empty one: id -1, empty strings and false.
	 */
	public AudioMessageGreeting(JSONObjectWrapper jsonObjectWrapper) {
		if (jsonObjectWrapper != null) {
			this.id = jsonObjectWrapper.get("id", -1);
			this.name = jsonObjectWrapper.get("name", "");
			this.url = jsonObjectWrapper.get("url", "");
			this.Default = jsonObjectWrapper.get("default", false);
		}
		else {
			this.id = -1;
			this.name = "";
			this.url = "";
			this.Default = false;
		}
	}
	
	/**
	 * On a JSONException the error is logged by MASCLog to the app's downloads folder and null is
	 * returned instead of a partial object.
	 */
	public JSONObjectWrapper getAudioMessageObject(Context context) {
		try {
			JSONObjectWrapper object = new JSONObjectWrapper();
			object.put("id", this.id);
			object.put("name", this.name);
			object.put("url", this.url);
			object.put("default", this.Default);
			return object;
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
			return null;
		}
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
}
