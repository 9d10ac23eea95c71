/*
 * Reads fields from server JSON responses and stores parsed session, account and contact data. The
 * static getters read envelope fields such as statusCode, result and returnObject from a
 * JSONObjectWrapper. When the wrapper is not valid they return -1, "", false or a new empty
 * wrapper; otherwise they pass that same value to get as the fallback. The parse methods take raw
 * JSON text, build a wrapper, extract values and hand them to SharedPreferencesWrapper. A
 * JSONException is written to a log file through MASCLog and the method returns false. The
 * remaining constants are shared key names for content, e-mail address, country, state, hub,
 * thread and gallery objects.
 */
package com.welvevia.wrappers;

import android.content.Context;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MascApplication;

import org.json.JSONException;

public class APIResponse {
	public static final String GLOBAL_PARAM_MESSAGE = "message";

	/**
	 * Several groups reuse the same key text, such as "id", "name" and "description", under
	 * separate constant names, so changing one constant leaves the others untouched.
	 */
	public static final String CONTENT_ID = "id";
	public static final String CONTENT_CODE = "code";
	public static final String CONTENT_DESCRIPTION = "description";
	public static final String CONTENT_MESSAGE = "message";

	public static final String MASC_EMAIL_ADDRESSES_ID = "id";
	public static final String MASC_EMAIL_ADDRESSES_DESCRIPTION = "description";
	public static final String MASC_EMAIL_ADDRESSES_NAME = "emailAddress";

	public static final String COUNTRIES_ID = "id";
	public static final String COUNTRIES_CODE = "code";
	public static final String COUNTRIES_NAME = "name";

	public static final String STATE_ABBREV = "abbreviation";
	public static final String STATE_NAME = "name";

	public static final String HUB_ID = "id";
	public static final String HUB_CONTACT_ID = "contactID";
	public static final String HUB_ADDRESS = "communicationAddress";
	public static final String HUB_NEW_THREAD_COUNT = "newThread";
	public static final String HUB_MEDIA_NAME = "name";
	public static final String HUB_MEDIA_DURATION = "duration";
	public static final String HUB_MEDIA_URL = "url";

	public static final String HUB_THREAD_ARRAY = "thread";
	public static final String HUB_THREAD_MEDIA_ARRAY = "medias";

	public static final String HUB_THREAD_ID = "id";
	public static final String HUB_THREAD_DIRECTION = "direction";
	public static final String HUB_THREAD_FROM = "from";
	public static final String HUB_THREAD_TO = "to";
	public static final String HUB_THREAD_SUBJECT = "subject";
	public static final String HUB_THREAD_BODY = "body";
	public static final String HUB_THREAD_TYPE = "type";
	public static final String HUB_THREAD_STATUS = "status";
	public static final String HUB_THREAD_ENTRYDATE = "entryDate";
	public static final String HUB_THREAD_SID = "sid";
	public static final String HUB_THREAD_HUB_ID = "hubID";
	public static final String HUB_THREAD_PROFILE_ID = "profileID";
	public static final String HUB_THREAD_PROFILE_NAME = "profileName";

	public static final String GALLERY_ID = "id";
	public static final String GALLERY_NAME = "name";
	public static final String GALLERY_URL = "url";
	public static final String GALLERY_THUMBNAIL_URL = "thumbnail";
	public static final String GALLERY_DETAILS = "details";
	public static final String GALLERY_IMAGE = "image";

	public static int getStatusCode(JSONObjectWrapper jsonObjectWrapper) {
		// -1 stands for "no usable status code", either because the wrapper is invalid or because
		// get fell back to its default.
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("statusCode", -1) : -1;
	}

	public static String getStatusMessage(JSONObjectWrapper jsonObjectWrapper) {
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("statusMessage", "").trim() : "";
	}

	public static String getResult(JSONObjectWrapper jsonObjectWrapper) {
		// The regex [\\] matches a single backslash, so every backslash is removed after trimming.
		// For example, a result of {\"id\":5} becomes {"id":5} and can then be parsed as JSON.
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("result", "").trim().replaceAll("[\\\\]", "") : "";
	}

	public static String getResultSimple(JSONObjectWrapper jsonObjectWrapper) {
		// Same as getResult but keeps backslashes, for results whose escapes must survive.
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("result", "").trim() : "";
	}

	public static String getResultSpecial(JSONObjectWrapper jsonObjectWrapper) {
		// First removes each backslash together with the run of non-quote characters after it,
		// then removes every run of double quotes. For example, the text "a\nb" including its
		// quotes becomes "a" after the first step and a after the second.
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("result", "").trim().replaceAll("\\\\[^\"]+", "").replaceAll("[\"]+", "") : "";
	}

	public static String getError(JSONObjectWrapper jsonObjectWrapper) {
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("error", "").trim() : "";
	}

	public static JSONObjectWrapper getReturnObject(JSONObjectWrapper jsonObjectWrapper) {
		// Returns an empty wrapper instead of null, so callers can chain get calls without a null
		// check.
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("returnObject", new JSONObjectWrapper()) : new JSONObjectWrapper();
	}

	public static String getReturnString(JSONObjectWrapper jsonObjectWrapper) {
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("returnString", "") : "";
	}

	public static long getReturnLong(JSONObjectWrapper jsonObjectWrapper) {
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("returnLong", -1) : -1;
	}

	public static boolean getReturnBoolean(JSONObjectWrapper jsonObjectWrapper) {
		return JSONObjectWrapper.isValid(jsonObjectWrapper) ? jsonObjectWrapper.get("returnBoolean", false) : false;
	}

	/**
	 * Parse raw token object string content
	 * 
	 * @param context
	 *            context used for logging and for saving the session
	 * @param rawToken
	 *            raw token object string content
	 * 
	 * @return TRUE if successfully saved all the token values
	 * 
	 */
	public static boolean parseToken(Context context, String rawToken) {
		// The log records only whether the token was null; the token text itself is replaced by a
		// placeholder.
		MASCLog.w(context, "parseToken content:" + (rawToken != null ? "[hidden]" : "NULL") + "***");

		try {
			// Blank input and the literal text null are rejected before parsing, so neither
			// reaches the JSON constructor.
			if (FormatUtility.isValidTrim(rawToken) && !rawToken.contentEquals("null")) {
				rawToken = rawToken.trim();

				// Malformed text raises JSONException, which is handled by the catch below and
				// leads to a false result.
				JSONObjectWrapper object = new JSONObjectWrapper(rawToken);

				final String accessToken = object.get("access_token", "");
				final String reToken = object.get("refresh_token", "");
				final String tokenType = object.get("token_type", "");
				// Keys with a leading dot, such as ".issued" and ".expires", are literal key
				// names, not paths.
				final String issued = object.get(".issued", "");
				final long expiresIn = object.get("expires_in", -1);
				final String expires = object.get(".expires", "");
				final String clientId = object.get("as:client_id", "");
				final long accountId = object.get("as:account_id", -1);
				final long userName = object.get("userName", -1);

				// All six string fields must be non-empty for the session to be saved. expiresIn,
				// accountId and userName are not checked and may still be -1. If any string check
				// fails, nothing is stored and control falls through to return false.
				if (FormatUtility.isValid(accessToken) && FormatUtility.isValid(reToken) && FormatUtility.isValid(tokenType) && FormatUtility.isValid(issued) && FormatUtility.isValid(expires) && FormatUtility.isValid(clientId))
					return SharedPreferencesWrapper.setSession(context, accessToken, reToken, tokenType, issued, expiresIn, expires, clientId, accountId, userName);
			}
		} catch (final JSONException e) {
			// The exception goes to a log file in the app folder. The subfolder argument is
			// "Download" only when Flavor.FLAVOR is LITE, which is its current fixed value.
			MASCLog.print(context, e, Utilities.getAppFolder(context, Flavor.FLAVOR == Flavor.LITE ? "Download" : null));
		}

		// Reached for blank input, the text null, a missing required field or a parse failure.
		return false;
	}

	/**
	 * Parse raw account object string content
	 * 
	 * @param context
	 *            context used for logging and for saving the account
	 * @param rawAccount
	 *            raw account object string content
	 * 
	 * @return TRUE if successfully saved all the account values
	 * 
	 */
	public static boolean parseAccount(Context context, String rawAccount) {
		MASCLog.w(context, "parseAccount content:" + (rawAccount != null ? "[hidden]" : "NULL") + "***");

		try {
			if (FormatUtility.isValidTrim(rawAccount) && !rawAccount.contentEquals("null")) {
				rawAccount = rawAccount.trim();

				JSONObjectWrapper object = new JSONObjectWrapper(rawAccount);

				// Unlike parseToken, no field is required here: any parsable object is passed to
				// setAccount. Missing scalars take defaults such as id -1, gender 3, accountStatus
				// -1 and accountType 1, and missing nested objects or arrays become empty
				// wrappers.
				final long id = object.get("id", -1);
				final String lastname = object.get("lastname", "");
				final String firstname = object.get("firstname", "");
				final String middleInitial = object.get("middleInitial", "");
				final int gender = object.get("gender", 3);
				// Before saving, every occurrence of "null" is removed from this value, so a
				// literal null text becomes an empty string.
				final String dateOfBirth = object.get("dateOfBirth", "");
				final int accountStatus = object.get("accountStatus", -1);
				final int accountType = object.get("accountType", 1);
				final String email = object.get("email", "");
				final String pin = object.get("pin", "");
				final String phoneNumber = object.get("phoneNumber", "");
				final boolean isAgreeToTerms = object.get("isAgreeToTerms", false);
				final JSONObjectWrapper country = object.get("country", new JSONObjectWrapper());

				final JSONObjectWrapper credential = object.get("credential", new JSONObjectWrapper());
				final JSONArrayWrapper museNumber = object.get("museNumber", new JSONArrayWrapper());
				final JSONObjectWrapper timeZone = object.get("timeZone", new JSONObjectWrapper());
				final boolean allowMarketing = object.get("allowMarketing", false);
				final JSONObjectWrapper image = object.get("image", new JSONObjectWrapper());
				final boolean appLaunchSecurity = object.get("appLaunchSecurity", false);
				// The JSON key is "timeOut", but the value is passed on as the timeOutSetting
				// argument.
				final int timeOutSetting = object.get("timeOut", -1);
				final boolean doNotDisturb = object.get("doNotDisturb", false);
				final JSONArrayWrapper museEmail = object.get("museEmail", new JSONArrayWrapper());
				final boolean allowSalesCall = object.get("allowSalesCall", false);
				final String signUpCode = object.get("signUpCode", "");
				final JSONObjectWrapper notification = object.get("notification", new JSONObjectWrapper());
				final String invitationCode = object.get("invitationCode", "");
				final boolean mascTip = object.get("mascTip", false);
				final boolean lock = object.get("lock", false);
				final String avatar = object.get("avatar", "");

				return SharedPreferencesWrapper.setAccount(context, id, lastname, firstname, middleInitial, gender, dateOfBirth.replaceAll("null", ""), accountStatus, accountType, email, pin, phoneNumber, isAgreeToTerms, country, credential, museNumber, timeZone, allowMarketing, image, appLaunchSecurity, timeOutSetting, doNotDisturb, museEmail, allowSalesCall, signUpCode, notification, invitationCode, mascTip, lock, avatar);
			}
		} catch (final JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, Flavor.FLAVOR == Flavor.LITE ? "Download" : null));
		}

		return false;
	}

	/**
	 * Parse raw contacts array string content; an invalid array clears the stored contacts
	 * 
	 * @param context
	 *            context used for logging and for saving the contacts
	 * @param updateNumbersEmailAddresses
	 *            whether numbers and e-mail addresses are updated as well
	 * @param rawContacts
	 *            raw contacts array string content
	 * 
	 * @return TRUE if successfully saved the contacts
	 * 
	 */
	public static boolean parseContacts(Context context, boolean updateNumbersEmailAddresses, String rawContacts) {
		MASCLog.w(context, "parseContacts updateNumbersEmailAddresses:" + updateNumbersEmailAddresses + "|content:" + (rawContacts != null ? "[hidden]" : "NULL") + "***");

		try {
			// Contacts are saved under the account id held in the stored session, so that session
			// value decides whose contacts are written or cleared.
			final long accountId = SharedPreferencesWrapper.getSessionAccountId(context);

			// Validity is judged on the raw string. Only valid text is trimmed and parsed, and its
			// save result is returned.
			if (JSONArrayWrapper.isValid(rawContacts))
				return SharedPreferencesWrapper.setContacts(context, accountId, updateNumbersEmailAddresses, new JSONArrayWrapper(rawContacts.trim()));
			else {
				// An invalid or blank array clears the stored contacts. It saves an empty array
				// with the update flag forced to false, then deletes every contact from the
				// content manager. The save result is ignored here.
				SharedPreferencesWrapper.setContacts(context, accountId, false, new JSONArrayWrapper());
				((MascApplication) context.getApplicationContext()).openContentManager().deleteAllContacts();
			}
		} catch (final JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, Flavor.FLAVOR == Flavor.LITE ? "Download" : null));
		}

		// False is returned both after clearing and after a JSONException.
		return false;
	}
}
