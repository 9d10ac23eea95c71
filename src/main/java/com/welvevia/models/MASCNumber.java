/*
 * Represents one number record with status flags, dates, label, greeting, call setting and display
 * color, and converts it to and from JSON. The JSON constructor and getJSONObjectWrapper use the
 * same keys, with "museNumber" holding number and "sid" holding SID. Colors are kept as hex digits
 * without "#": valid short values are left-padded with zeros to six digits, and getColorInt turns
 * them into an Android color int. Unlike the other models here, this class has setters, so its
 * instances are mutable.
 */
package com.welvevia.models;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class MASCNumber {
	/**
	 * String.matches needs the whole string to match, so only 3 to 6 hex digits with no "#" or
	 * other characters pass. For example, "ff8800" passes and "#ff8800" does not.
	 */
	public static final String REG_EX_COLOR_HEX="[0-9a-fA-F]{3,6}";
	
	private long id;
	private int profileId;
	private String number;
	private int areaCode;
	private int didStatus;
	private boolean isReserved;
	private String expiration;
	private String holdDate;
	private String SID;
	private boolean active;
	private boolean keep;
	private String label;
	private AudioMessageGreeting greeting;
	private int callSetting;
	private String color;

	/**
	 * These defaults (-1 ids, empty strings, callSetting 2) match the JSON constructor's
	 * fallbacks, but greeting stays null.
	 */
	public MASCNumber() {
		this.id = -1;
		this.profileId = -1;
		this.number = "";
		this.areaCode = -1;
		this.didStatus = -1;
		this.isReserved = false;
		this.expiration = "";
		this.holdDate = "";
		this.SID = "";
		this.active = false;
		this.keep = false;
		this.label = "";
		this.greeting = null;
		this.callSetting = 2;
		this.color = "";
	}
	
	public MASCNumber(long id, int profileId, String number, int areaCode, int didStatus, boolean isReserved, String expiration, String holdDate, String SID, boolean active, boolean keep, String label, AudioMessageGreeting greeting, int callSetting, String color) {
		this.id = id;
		this.profileId = profileId;
		this.number = number;
		this.areaCode = areaCode;
		this.didStatus = didStatus;
		this.isReserved = isReserved;
		this.expiration = expiration;
		this.holdDate = holdDate;
		this.SID = SID;
		this.active = active;
		this.keep = keep;
		this.label = label;
		this.greeting = greeting;
		this.callSetting = callSetting;
		// The raw color is stored first, so invalid input is kept as given; only valid hex is then
		// replaced with its padded form.
		this.color=color;
		if (FormatUtility.isValid(color) && color.matches(REG_EX_COLOR_HEX)) {
			// Left-pads with zeros rather than expanding shorthand: "f00" becomes "000f00", not
			// "ff0000".
			while(color.length()<6) {
				color="0"+color;
			}
			this.color=color;
		}
	}

	public MASCNumber(JSONObjectWrapper jsonObjectWrapper) {
		this(null,jsonObjectWrapper);
	}
	
	/**
	 * The raw JSON is logged before the null check. A null wrapper returns early and leaves Java
	 * defaults (0, null, false), not the values set by the no-argument constructor.
	 */
	public MASCNumber(Context context,JSONObjectWrapper jsonObjectWrapper) {
		MASCLog.w(context,"MASCNumber jsonObjectWrapper:"+(jsonObjectWrapper!=null?jsonObjectWrapper.toString():"NULL")+"***");
		if (jsonObjectWrapper==null) return;
		try {
			this.id = jsonObjectWrapper.get("id", -1);
			this.profileId = jsonObjectWrapper.get("profileID", -1);
			this.number = jsonObjectWrapper.get("museNumber", "");
			this.areaCode = jsonObjectWrapper.get("areaCode", -1);
			this.didStatus = jsonObjectWrapper.get("didStatus", -1);
			this.isReserved = jsonObjectWrapper.get("isReserved", false);
			this.expiration = jsonObjectWrapper.get("expiration", "");
			this.holdDate = jsonObjectWrapper.get("holdDate", "");
			this.SID = jsonObjectWrapper.get("sid", "");
			this.active = jsonObjectWrapper.get("active", false);
			this.keep = jsonObjectWrapper.get("keep", false);
			this.label = jsonObjectWrapper.get("label", "");
			// After a successful parse, greeting is always non-null: a missing key yields an empty
			// wrapper, and AudioMessageGreeting then uses its -1 and empty-string fallbacks.
			JSONObjectWrapper audioMessageObject = jsonObjectWrapper.get("greeting", new JSONObjectWrapper());
			this.greeting = new AudioMessageGreeting(audioMessageObject);
			this.callSetting = jsonObjectWrapper.get("callSetting", 2);
			this.color = jsonObjectWrapper.get("color", "");
			if (FormatUtility.isValid(color) && color.matches(REG_EX_COLOR_HEX)) {
				// This constructor has no parameter or local named color, so the padding writes
				// straight to the field.
				while(color.length()<6) {
					color="0"+color;
				}
			}
		} catch (Exception e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
		}
	}
	
	public JSONObjectWrapper getJSONObjectWrapper(Context context) {
		try {
			JSONObjectWrapper object = new JSONObjectWrapper();
			object.put("id", this.id);
			object.put("profileID", this.profileId);
			object.put("museNumber", this.number);
			object.put("areaCode", this.areaCode);
			object.put("didStatus", this.didStatus);
			object.put("isReserved", this.isReserved);
			object.put("expiration", this.expiration);
			object.put("holdDate", this.holdDate);
			object.put("sid", this.SID);
			object.put("active", this.active);
			object.put("keep", this.keep);
			object.put("label", this.label);
			// A null greeting is written as a default AudioMessageGreeting (id -1, empty strings,
			// false), so the "greeting" key is always present.
			AudioMessageGreeting g = this.greeting != null ? this.greeting : new AudioMessageGreeting(null);
			object.put("greeting", g.getAudioMessageObject(context));
			object.put("callSetting", this.callSetting);
			object.put("color", this.color);
			return object;
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
		} catch (Exception e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, Environment.DIRECTORY_DOWNLOADS));
		}
		// Reached only after an exception has been logged, so callers must handle a null result.
		return null;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public int getProfileId() {
		return profileId;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public void setAreaCode(int areaCode) {
		this.areaCode = areaCode;
	}

	public int getAreaCode() {
		return areaCode;
	}

	public void setDidStatus(int didStatus) {
		this.didStatus = didStatus;
	}

	public int getDidStatus() {
		return didStatus;
	}

	public void setIsReserved(boolean is) {
		this.isReserved = is;
	}

	public boolean isReserved() {
		return isReserved;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setHoldDate(String holdDate) {
		this.holdDate = holdDate;
	}

	public String getHoldDate() {
		return holdDate;
	}

	public void setSID(String SID) {
		this.SID = SID;
	}

	public String getSID() {
		return SID;
	}

	public void setIsActive(boolean is) {
		this.active = is;
	}

	public boolean isActive() {
		return active;
	}

	public void setIsKeep(boolean is) {
		this.keep = is;
	}

	public boolean isKeep() {
		return keep;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setGreeting(AudioMessageGreeting greeting) {
		this.greeting = greeting;
	}

	public AudioMessageGreeting getGreeting() {
		return greeting;
	}

	public void setCallSetting(int callSetting) {
		this.callSetting = callSetting;
	}

	public int getCallSetting() {
		return callSetting;
	}

	/**
	 * Stores the value as given, without validation or padding; getColorInt applies the padding
	 * when it reads the color.
	 */
	public void setColor(String color) {
		this.color=color;
	}

	public String getColor() {
		return color;
	}

	public int getColorInt() {
		return getColorInt(color);
	}
	
	/**
	 * Pads valid hex to six digits and parses "#rrggbb", which Color.parseColor returns with full
	 * alpha. For example, "f00" becomes "#000f00", which is 0xFF000F00. Invalid or non-hex input
	 * returns 0, the same int as fully transparent black.
	 */
	public static int getColorInt(String colorString) {
		if (FormatUtility.isValid(colorString) && colorString.matches(REG_EX_COLOR_HEX)) {
			while(colorString.length()<6) {
				colorString="0"+colorString;
			}
			return Color.parseColor("#"+colorString);
		}
		return 0;
	}
}
