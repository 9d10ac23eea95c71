/*
 * Pins down how JSONObjectWrapper and JSONArrayWrapper read parsed JSON. Each get(key, default)
 * overload is chosen by the default's type. It returns the stored value when it has a matching
 * type, and the default when the key is missing, null or of another type, so none of these cases
 * throws. The isValid checks reject empty objects and arrays, blank strings and null.
 */
package com.belrifen.dev.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The typed getters and validity checks that every parsed backend reply goes through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONObjectWrapperTest {
	/**
	 * One key per case: a string, a number, a boolean, an explicit null, a nested object, and an
	 * array mixing an object with a number.
	 */
	private static final String JSON = "{\"name\":\"Ann\",\"id\":42,\"on\":true,\"gone\":null,"
			+ "\"preference\":{\"sms\":true},\"medias\":[{\"url\":\"a.mp3\"},7]}";

	@Test
	public void typedGettersReturnTheValueOrTheDefaultWhenMissingNullOrOfAnotherType() throws Exception {
		JSONObjectWrapper object = new JSONObjectWrapper(JSON);

		assertEquals("Ann", object.get("name", ""));
		// A number under a String default comes back as its text, "42", while a boolean under a
		// String default gives the default, as the check two lines down shows.
		assertEquals("42", object.get("id", ""));
		// An explicit JSON null is treated like a missing key.
		assertEquals("", object.get("gone", ""));
		assertEquals("", object.get("on", ""));
		assertEquals("x", object.get("missing", "x"));

		assertEquals(42, object.get("id", -1));
		assertEquals(-1, object.get("name", -1));
		assertEquals(-1, object.get("missing", -1));

		assertTrue(object.get("on", false));
		assertFalse(object.get("name", false));
		// A boxed Boolean default still gets the same fallback.
		assertTrue(object.get("missing", Boolean.valueOf(true)));

		assertTrue(object.get("preference", new JSONObjectWrapper()).get("sms", false));
		// The cast selects the JSONObjectWrapper overload. A string is not an object, so the null
		// default comes back.
		assertNull(object.get("name", (JSONObjectWrapper) null));
		assertEquals(0, object.get("missing", new JSONObjectWrapper()).length());

		JSONArrayWrapper medias = object.get("medias", new JSONArrayWrapper());
		assertEquals("a.mp3", medias.getJSONObjectWrapper(0).get("url", ""));
		// Element 1 is the number 7, not an object, so an empty wrapper comes back. An index past
		// the end, such as 5, does the same instead of throwing.
		assertEquals(0, medias.getJSONObjectWrapper(1).length());
		assertEquals(0, medias.getJSONObjectWrapper(5).length());
		assertNull(object.get("name", (JSONArrayWrapper) null));
	}

	@Test
	public void validityChecks() throws Exception {
		assertFalse(JSONObjectWrapper.isValid((JSONObject) null));
		assertFalse(JSONObjectWrapper.isValid(new JSONObjectWrapper()));
		assertTrue(JSONObjectWrapper.isValid(new JSONObjectWrapper("{\"a\":1}")));
		// The string check is a non-blank check: it also passes media urls.
		assertTrue(JSONObjectWrapper.isValid("http://host/voicemail.wav"));
		assertFalse(JSONObjectWrapper.isValid(" "));
		assertFalse(JSONObjectWrapper.isValid((String) null));

		assertFalse(JSONArrayWrapper.isValid(new JSONArrayWrapper()));
		assertTrue(JSONArrayWrapper.isValid(new JSONArrayWrapper("[1]")));
		// Spaces around the text are allowed, but it must parse as an array: object text and plain
		// words are rejected.
		assertTrue(JSONArrayWrapper.isValid(" [1,2] "));
		assertFalse(JSONArrayWrapper.isValid("{\"a\":1}"));
		assertFalse(JSONArrayWrapper.isValid("abc"));
		assertFalse(JSONArrayWrapper.isValid((String) null));
	}
}
