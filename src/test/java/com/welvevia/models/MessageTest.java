/*
 * Runs two round trips, one for each message type. Each sets the fields, writes the Message to
 * JSON text, reads a new Message from that text and compares it field by field. The mail test also
 * fixes what a Message built from null JSON gives.
 */
package com.welvevia.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A message goes to the send tasks as the text of getJSONObject() and comes back from it with the
 * same type: what the send screens put in, and what onSendSMS/onSendMail add, must survive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageTest {

	@Test
	public void smsSurvivesTheTripThroughTheSendTask() throws Exception {
		// Built as FooterNewMessageFragment.sendSMS builds it.
		JSONObjectWrapper media = new JSONObjectWrapper();
		media.put("url", "https://media.example/1.jpg");
		media.put("mediaType", 1);
		media.put("name", "1.jpg");
		JSONArrayWrapper medias = new JSONArrayWrapper();
		medias.put(media);
		JSONObjectWrapper sms = new JSONObjectWrapper();
		sms.put("id", 0);
		sms.put("originatingNumber", "+15551230001");
		sms.put("destinationNumber", "+15551239999");
		sms.put("message", "hello");
		sms.put("status", 2);
		sms.put("date", "05/10/2017");
		sms.put("media", medias);

		// As onSendSMS sends it: a copy with the local row and the file.
		Message sent = new Message(new Message(sms, 1));
		sent.setLocalId(42);
		sent.setFile(new File("/cache/1.jpg"));

		// Parsing from the toString() text, not reusing the object, shows that the values survive
		// as plain JSON.
		Message back = new Message(new JSONObjectWrapper(sent.getJSONObject().toString()), 1);

		// The local id and the file set after copying must come back, so getJSONObject has to
		// write them as well.
		assertEquals(42, back.getLocalId());
		assertEquals(0, back.getId());
		assertEquals("+15551230001", back.getOriginatingNumber());
		assertEquals("+15551239999", back.getDestinationNumber());
		assertEquals("hello", back.getMessage());
		assertEquals(2, back.getStatus());
		assertEquals("05/10/2017", back.getDate());
		assertEquals("https://media.example/1.jpg", back.getMedia().getJSONObjectWrapper(0).get("url", ""));
		// The File is compared with equals, so only its path needs to survive.
		assertEquals(new File("/cache/1.jpg"), back.getFile());
	}

	@Test
	public void mailSurvivesTheTripThroughTheSendTaskAndNullGivesAnEmptyMail() throws Exception {
		// Built as FooterNewMailFragment.getMailObject builds it.
		JSONObjectWrapper mail = new JSONObjectWrapper();
		mail.put("from", "me@mail.example");
		mail.put("to", "you@mail.example");
		mail.put("subject", "Hi");
		mail.put("body", "Text");
		// Built with type 3 and read back with type 3; getMessageType must report that type.
		Message sent = new Message(mail, 3);
		sent.setLocalId(7);

		Message back = new Message(new JSONObjectWrapper(sent.getJSONObject().toString()), 3);

		assertEquals(3, back.getMessageType());
		assertEquals(7, back.getLocalId());
		assertEquals("me@mail.example", back.getMailFrom());
		assertEquals("you@mail.example", back.getMailTo());
		assertEquals("Hi", back.getMailSubject());
		assertEquals("Text", back.getMailBody());

		// With null JSON the mail fields come back null and the local id is -1.
		Message empty = new Message(null, 3);
		assertNull(empty.getMailFrom());
		assertEquals(-1, empty.getLocalId());
	}
}
