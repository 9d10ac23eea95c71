/*
 * Extends JSONObject with getters that are picked by the type of their default and never throw.
 * Nested objects and arrays read through get are swapped for wrappers in place, so the next read
 * returns the same instance and edits to it stay in this object. The copy constructor copies the
 * top level only. The static isValid methods accept null and report false for it.
 */
package com.belrifen.dev.wrappers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSONObject with typed getters that never throw: get(key, default) returns the default when the
 * key is missing, null, or holds a value of another type (the String getter also gives a number's
 * text, and the array getter reads an array given as its JSON text). Nested objects and arrays come back as
 * wrappers, stored in place so that changes to them reach this object.
 */
public class JSONObjectWrapper extends JSONObject
{
	public JSONObjectWrapper()
	{
		super();
	}

	public JSONObjectWrapper(String json) throws JSONException
	{
		super(json);
	}

	public JSONObjectWrapper(JSONObject copy) throws JSONException
	{
		super();
		Iterator<String> keys = copy.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// The values are the same objects as in copy, so nested objects are shared, not
			// cloned.
			put(key, copy.get(key));
		}
	}

	public String get(String key, String def)
	{
		Object value = opt(key);
		// Example: 42 gives "42". A Boolean, an object or an array gives def.
		return (value instanceof String || value instanceof Number) ? value.toString() : def;
	}

	public int get(String key, int def)
	{
		Object value = opt(key);
		// intValue truncates, so 3.9 gives 3. A string such as "5" is not a Number and gives def.
		return (value instanceof Number) ? ((Number) value).intValue() : def;
	}

	public boolean get(String key, boolean def)
	{
		Object value = opt(key);
		// The string "true" is not a Boolean and gives def.
		return (value instanceof Boolean) ? (Boolean) value : def;
	}

	public JSONObjectWrapper get(String key, JSONObjectWrapper def)
	{
		Object value = opt(key);
		try {
			if (value instanceof JSONObjectWrapper)
				return (JSONObjectWrapper) value;
			if (value instanceof JSONObject) {
				JSONObjectWrapper wrapper = new JSONObjectWrapper((JSONObject) value);
				// Storing the wrapper under the key keeps later reads and edits on one instance.
				put(key, wrapper);
				return wrapper;
			}
		}
		catch (JSONException je) {
			// cannot happen for values read from a JSONObject
		}
		return def;
	}

	public JSONArrayWrapper get(String key, JSONArrayWrapper def)
	{
		// An array parsed from text is not stored back, so edits to it do not reach this object.
		Object value = opt(key);
		try {
			if (value instanceof JSONArrayWrapper)
				return (JSONArrayWrapper) value;
			if (value instanceof JSONArray) {
				JSONArrayWrapper wrapper = new JSONArrayWrapper((JSONArray) value);
				put(key, wrapper);
				return wrapper;
			}
			// an array handed on as its JSON text (a dialog's returnString) is read back as one
			if (value instanceof String && ((String) value).trim().startsWith("["))
				return new JSONArrayWrapper((String) value);
		}
		catch (JSONException je) {
			// text that is no JSON array gives the default
		}
		// Reached for a missing key, another type, or text that does not start with [ once
		// trimmed.
		return def;
	}

	/**
	 * @return true for a non-null object with at least one key
	 */
	public static boolean isValid(JSONObject jsonObject)
	{
		return jsonObject != null && jsonObject.length() > 0;
	}

	/**
	 * @return true for a string that is not null and not blank
	 */
	public static boolean isValid(String string)
	{
		// Example: "  " gives false; " a " gives true.
		return string != null && string.trim().length() > 0;
	}
}
