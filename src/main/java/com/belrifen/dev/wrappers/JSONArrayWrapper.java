/*
 * Extends JSONArray with wrapping of object elements on demand and checks that accept null. The
 * copy constructor puts each element of another array into a new one at the top level only.
 * getJSONObjectWrapper swaps a plain JSONObject element for its wrapper in place, so later reads
 * return the same wrapper and edits to it stay in this array.
 */
package com.belrifen.dev.wrappers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONArray whose object elements come back as JSONObjectWrapper.
 */
public class JSONArrayWrapper extends JSONArray
{
	public JSONArrayWrapper()
	{
		super();
	}

	/** A blank text (as the app stores for "no media") reads as an empty array. */
	public JSONArrayWrapper(String json) throws JSONException
	{
		// Text that is not blank and is no JSON array still throws JSONException.
		super(json == null || json.trim().isEmpty() ? "[]" : json);
	}

	JSONArrayWrapper(JSONArray copy) throws JSONException
	{
		super();
		// put stores the same element objects, so a nested object changed through either array
		// shows in both.
		for (int i = 0; i < copy.length(); i++)
			put(copy.get(i));
	}

	/**
	 * @return the element at index as a wrapper (stored in place), or an empty wrapper when the
	 * element is missing or not an object
	 */
	public JSONObjectWrapper getJSONObjectWrapper(int index)
	{
		Object value = opt(index);
		try {
			if (value instanceof JSONObjectWrapper)
				return (JSONObjectWrapper) value;
			if (value instanceof JSONObject) {
				JSONObjectWrapper wrapper = new JSONObjectWrapper((JSONObject) value);
				put(index, wrapper);
				return wrapper;
			}
		}
		catch (JSONException je) {
			// cannot happen for values read from a JSONObject
		}
		// A new empty wrapper on every call, never stored, so writes to it do not reach the array.
		return new JSONObjectWrapper();
	}

	/**
	 * @return true for a non-null array with at least one element
	 */
	public static boolean isValid(JSONArray jsonArray)
	{
		return jsonArray != null && jsonArray.length() > 0;
	}

	/**
	 * @return true when the string parses as a JSON array
	 */
	public static boolean isValid(String string)
	{
		if (string == null)
			return false;
		try {
			// A blank string does not parse, so it is not valid here, even though the String
			// constructor accepts it.
			new JSONArray(string.trim());
			return true;
		}
		catch (JSONException je) {
			return false;
		}
	}
}
