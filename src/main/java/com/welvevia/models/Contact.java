/*
 * Describes one contact: names, company, dates, call/text/email preferences, lists of emails and
 * phones, an image and optionally an audio greeting. The JSON constructor first prepares the image
 * from a Bitmap through Functions.processImageForUpload. It then reads the remaining values into
 * locals, builds Preference, Phone and Email objects from nested JSON, and assigns all fields at
 * the end. The greeting is parsed only when the caller says the JSON carries one. Apart from
 * construction the class exposes getters only.
 */
package com.welvevia.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.wrappers.Functions;

import java.io.Serializable;
import java.util.ArrayList;

public class Contact implements Serializable {
	private static final long serialVersionUID=-813932626011054625L;
	private int contactID;
	private int profileID;
	private Preference preference;
	private String lastname;
	private String firstname;
	private String company;
	private String nickName;
	private String dateOfBirth;
	private ArrayList<Email> email;
	private ArrayList<Phone> phone;
	private ContactImage image;
	private String entryDate;
	private AudioMessageGreeting greeting;
	
	/**
	 * Stores each argument as given with no defaults, so the greeting and the lists may be null.
	 */
	public Contact(int contactID, int profileID, Preference preference, String lastname, String firstname, String company, String nickName, String dateOfBirth, ArrayList<Email> email, ArrayList<Phone> phone, ContactImage image, String entryDate, AudioMessageGreeting greeting) {
		this.contactID = contactID;
		this.profileID = profileID;
		this.preference = preference;
		this.lastname = lastname;
		this.firstname = firstname;
		this.company = company;
		this.nickName = nickName;
		this.dateOfBirth = dateOfBirth;
		this.email = email;
		this.phone = phone;
		this.image = image;
		this.entryDate = entryDate;
		this.greeting = greeting;
	}

	/**
	 * The image step runs before the JSON check. A null or empty wrapper therefore still yields an
	 * image, while every other field keeps its Java default (0 or null) instead of the -1 IDs that
	 * a non-empty wrapper without those keys produces.
	 */
	public Contact(Context context, JSONObjectWrapper jsonObjectWrapper, Bitmap origImage, boolean downsizeAllImages, boolean includesGreeting) {
		this.image = Functions.processImageForUpload(context, origImage, downsizeAllImages);
		if (jsonObjectWrapper != null && jsonObjectWrapper.length() > 0) {
			int contactID = jsonObjectWrapper.get("contactID", -1);
			int profileID = jsonObjectWrapper.get("profileID", -1);
			// A missing preference object becomes an empty wrapper, so all flags fall back to
			// false and callSetting falls back to 2.
			JSONObjectWrapper preferenceObject = jsonObjectWrapper.get("preference", new JSONObjectWrapper());
			String lastname = jsonObjectWrapper.get("lastname", "");
			String firstname = jsonObjectWrapper.get("firstname", "");
			String company = jsonObjectWrapper.get("company", "");
			String nickName = jsonObjectWrapper.get("nickName", "");
			String dateOfBirth = jsonObjectWrapper.get("dateOfBirth", "");
			JSONArrayWrapper phoneArray = jsonObjectWrapper.get("phone", new JSONArrayWrapper());
			JSONArrayWrapper emailArray = jsonObjectWrapper.get("email", new JSONArrayWrapper());
			String entryDate = jsonObjectWrapper.get("entryDate", "");
			
			boolean isCall = preferenceObject.get("isCall", false);
			boolean isText = preferenceObject.get("isText", false);
			boolean isEmail = preferenceObject.get("isEmail", false);
			boolean isFavorite = preferenceObject.get("isFavorite", false);
			boolean isOverrideDND = preferenceObject.get("isOverrideDND", false);
			int callSetting = preferenceObject.get("callSetting", 2);
			Preference preference = new Preference(isCall, isText, isEmail, isFavorite, isOverrideDND, callSetting);

			// Unlike in Account, these lists are always created here, so a contact parsed from
			// non-empty JSON has empty lists rather than null when it has no phones or emails.
			ArrayList<Phone> phoneArrayList = new ArrayList<Phone>();
			for (int i = 0; i < phoneArray.length(); i++) {
				JSONObjectWrapper phoneObject = phoneArray.getJSONObjectWrapper(i);
				String number = phoneObject.get("number", "");
				String description = phoneObject.get("description", "");
				String country = phoneObject.get("country", "");
				String countryCode = phoneObject.get("countryCode", "");
				// The "default" key of each phone entry becomes its default flag; missing keys
				// give empty strings and false.
				boolean isPhoneDefault = phoneObject.get("default", false);
				phoneArrayList.add(new Phone(number, description, country, countryCode, isPhoneDefault));
			}
			
			ArrayList<Email> emailArrayList = new ArrayList<Email>();
			for (int i = 0; i < emailArray.length(); i++) {
				JSONObjectWrapper emailObject = emailArray.getJSONObjectWrapper(i);
				// Email entries are read key by key here rather than through Email's JSON
				// constructor, with the same fallbacks: id 0 and empty strings.
				int emailId = emailObject.get("id", 0);
				String emailAddress = emailObject.get("emailAddress", "");
				String emailDescription = emailObject.get("description", "");
				emailArrayList.add(new Email(emailId, emailAddress, emailDescription));
			}	
			// With includesGreeting true a greeting object is always created, even if the key is
			// absent. Its id then falls back to 0, whereas AudioMessageGreeting's own JSON
			// constructor uses -1. With false, greeting is null.
			if (includesGreeting) {
				JSONObjectWrapper audioGreetingObject = jsonObjectWrapper.get("greeting", new JSONObjectWrapper());
				int greetingID = audioGreetingObject.get("id", 0);
				String greetingName = audioGreetingObject.get("name", "");
				String greetingUrl = audioGreetingObject.get("url", "");
				boolean isDefault = audioGreetingObject.get("default", false);
				this.greeting = new AudioMessageGreeting(greetingID, greetingName, greetingUrl, isDefault);
			}
			else this.greeting = null;
			this.contactID = contactID;
			this.profileID = profileID;
			this.preference = preference;
			this.lastname = lastname;
			this.firstname = firstname;
			this.company = company;
			this.nickName = nickName;
			this.dateOfBirth = dateOfBirth;
			this.email = emailArrayList;
			this.phone = phoneArrayList;
			this.entryDate = entryDate;
		}
	}

	public int getContactID() {
		return contactID;
	}

	public int getProfileID() {
		return profileID;
	}

	public Preference getPreference() {
		return preference;
	}

	public String getLastName() {
		return lastname;
	}

	public String getFirstName() {
		return firstname;
	}

	public String getCompany() {
		return company;
	}

	public String getNickName() {
		return nickName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public ArrayList<Email> getEmail() {
		return email;
	}

	public ArrayList<Phone> getPhone() {
		return phone;
	}

	public ContactImage getImage() {
		return image;
	}

	public String getEntryDate() {
		return entryDate;
	}

	public AudioMessageGreeting getGreeting() {
		return greeting;
	}
}
