/*
 * Holds one account's profile, contact and settings data, filled either from a parsed JSON object
 * or from explicit values. The JSON constructor reads each scalar by key with a fallback. It
 * builds nested TimeZone, Country and Notification objects from sub-objects, using an empty
 * wrapper when the key is absent. It also turns the "museNumber" and "museEmail" arrays into
 * MASCNumber and Email lists. The image is not read from JSON; the caller passes it in. After
 * construction the class exposes getters only.
 */
package com.welvevia.models;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.models.special.Image;

import java.io.Serializable;
import java.util.ArrayList;

public class Account implements Serializable {
	private static final long serialVersionUID=-3752489759713619418L;
	private int 			id;
	private String 			lastname;
	private String 			firstname;
	private String 			middleInitial;
	private int 			gender;
	private String 			dateOfBirth;
	private String 			email;
	private String 			phoneNumber;
	private TimeZone 		timeZone;
	private boolean 		allowMarketing;
	private int 			accountStatus;
	private int 			accountType;
	private String 			pin;
	private boolean 		isAgreeToTerms;
	private Country 		country;
	/**
	 * Stays null, not empty, when the JSON array is missing or has no elements, so callers of
	 * getMuseNumber must check for null.
	 */
	private ArrayList<MASCNumber> 	museNumber;
	private Image 			image;
	private boolean 		appLaunchSecurity;
	private int 			timeOut;
	private boolean			doNotDisturb;
	private ArrayList<Email> 	museEmail;
	private boolean			allowSalesCall;
	private String			signUpCode;
	private Notification 	notification;
	
	/**
	 * With a null wrapper every field keeps its Java default (0, false or null), so getters return
	 * null strings rather than the empty strings used for missing keys.
	 */
	public Account(JSONObjectWrapper jsonObjectWrapper, Image image) {
		if (jsonObjectWrapper != null) {
			// The second argument of each get call is the fallback: id falls back to 0, while
			// gender, accountStatus, accountType and timeOut fall back to -1.
			this.id = jsonObjectWrapper.get("id", 0);
			this.lastname = jsonObjectWrapper.get("lastname", "");
			this.firstname = jsonObjectWrapper.get("firstname", "");
			this.middleInitial = jsonObjectWrapper.get("middleInitial", "");
			this.gender = jsonObjectWrapper.get("gender", -1);
			this.dateOfBirth = jsonObjectWrapper.get("dateOfBirth", "");
			this.email = jsonObjectWrapper.get("email", "");
			this.phoneNumber = jsonObjectWrapper.get("phoneNumber", "");
			// An absent sub-object is replaced by an empty wrapper, so timeZone, country and
			// notification are always constructed whenever the wrapper itself is non-null.
			JSONObjectWrapper timeZoneObject = jsonObjectWrapper.get("timeZone", new JSONObjectWrapper());
			this.timeZone = new TimeZone(timeZoneObject);
			this.allowMarketing = jsonObjectWrapper.get("allowMarketing", false);
			this.accountStatus = jsonObjectWrapper.get("accountStatus", -1);
			this.accountType = jsonObjectWrapper.get("accountType", -1);
			this.pin = jsonObjectWrapper.get("pin", "");
			this.isAgreeToTerms = jsonObjectWrapper.get("isAgreeToTerms", false);
			JSONObjectWrapper countryObject = jsonObjectWrapper.get("country", new JSONObjectWrapper());
			this.country = new Country(countryObject);
			JSONArrayWrapper jsonArrayWrapper = jsonObjectWrapper.get("museNumber", new JSONArrayWrapper());
			// The list is created only when there is at least one element, so an empty array
			// leaves museNumber null. Each element goes through MASCNumber's one-argument
			// constructor, which passes a null Context on to its logging.
			if (jsonArrayWrapper != null && jsonArrayWrapper.length() > 0) {
				ArrayList<MASCNumber> museNumberArray = new ArrayList<MASCNumber>();
				for (int i = 0; i < jsonArrayWrapper.length(); i++)
					museNumberArray.add(new MASCNumber(jsonArrayWrapper.getJSONObjectWrapper(i)));
				this.museNumber = museNumberArray;
			}
			// The image comes from the caller, not the JSON, and is the Image type from the
			// special subpackage, not com.welvevia.models.Image.
			this.image = image;
			this.appLaunchSecurity = jsonObjectWrapper.get("appLaunchSecurity", false);
			this.timeOut = jsonObjectWrapper.get("timeOut", -1);
			this.doNotDisturb = jsonObjectWrapper.get("doNotDisturb", false);
			JSONArrayWrapper jsonArrayWrapperEmail = jsonObjectWrapper.get("museEmail", new JSONArrayWrapper());
			// Same rule as the number list: an absent or empty array leaves museEmail null.
			if (jsonArrayWrapperEmail != null && jsonArrayWrapperEmail.length() > 0) {
				ArrayList<Email> museEmailArray = new ArrayList<Email>();
				for (int i = 0; i < jsonArrayWrapperEmail.length(); i++)
					museEmailArray.add(new Email(jsonArrayWrapperEmail.getJSONObjectWrapper(i)));
				this.museEmail = museEmailArray;
			}	
			this.allowSalesCall = jsonObjectWrapper.get("allowSalesCall", false);
			this.signUpCode = jsonObjectWrapper.get("signUpCode", "");
			JSONObjectWrapper notificationObject = jsonObjectWrapper.get("notification", new JSONObjectWrapper());
			this.notification = new Notification(notificationObject);
		}
	}
	
	/**
	 * Stores every argument as given, including list references and nulls; no defaults or checks
	 * apply.
	 */
	public Account(int id, String lastname, String firstname, String middleInitial, int gender, String dateOfBirth, String email, 
			String phoneNumber, TimeZone timeZone, boolean isAllowMarketing, int accountStatus, int accountType, String pin, boolean isAgreeToTerms,
			Country country, ArrayList<MASCNumber> museNumber, Image image, boolean appLaunchSecurity, int timeOut, boolean doNotDisturb, 
			ArrayList<Email> museEmail, boolean allowSalesCall, String signUpCode, Notification notification) {
		this.id = id;
		this.lastname = lastname;
		this.firstname = firstname;
		this.middleInitial = middleInitial;
		this.gender = gender;
		this.dateOfBirth = dateOfBirth;
		this.email = email;
		this.phoneNumber = phoneNumber;
		this.timeZone = timeZone;
		this.allowMarketing = isAllowMarketing;
		this.accountStatus = accountStatus;
		this.accountType = accountType;
		this.pin = pin;
		this.isAgreeToTerms = isAgreeToTerms;
		this.country = country;
		this.museNumber = museNumber;
		this.image = image;
		this.appLaunchSecurity = appLaunchSecurity;
		this.timeOut = timeOut;
		this.doNotDisturb = doNotDisturb;
		this.museEmail = museEmail;
		this.allowSalesCall = allowSalesCall;
		this.signUpCode = signUpCode;
		this.notification = notification;
	}

	public int getId() {
		return id;
	}

	public String getLastname() {
		return lastname;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getMiddleInitial() {
		return middleInitial;
	}

	public int getGender() {
		return gender;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public boolean allowMarketing() {
		return allowMarketing;
	}

	public int getAccountStatus() {
		return accountStatus;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getPin() {
		return pin;
	}

	public boolean isAgreeToTerms() {
		return isAgreeToTerms;
	}

	public Country getCountry() {
		return country;
	}

	/**
	 * Returns the stored list itself, so changes made through it are seen by this Account; it may
	 * be null.
	 */
	public ArrayList<MASCNumber> getMuseNumber() {
		return museNumber;
	}

	public Image getImage() {
		return image;
	}

	public boolean appLaunchSecurity() {
		return appLaunchSecurity;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public boolean doNotDisturb() {
		return doNotDisturb;
	}

	public ArrayList<Email> getMuseEmail() {
		return museEmail;
	}

	public boolean allowSalesCall() {
		return allowSalesCall;
	}

	public String getSignUpCode() {
		return signUpCode;
	}

	public Notification getNotification() {
		return notification;
	}
}
