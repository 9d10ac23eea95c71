/*
 * Keeps the app's local state in one private SharedPreferences file, and fronts the database
 * behind the application's ContentManager for contacts, hub threads and the gallery. Scalars are
 * stored directly. Lists and nested objects are serialized to JSON text on write and parsed back
 * on read, and a blank string is usually read back as empty JSON. Per-account caches are saved
 * together with the account id that owns them, and their readers return null unless the caller
 * passes that same id; the clearing paths write -1 as the owner along with empty data. Most
 * methods answer a null Context with a neutral value, and every preference write ends in a
 * synchronous commit().
 */
package com.welvevia.wrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MascApplication;
import com.welvevia.database.ContentManager;
import com.welvevia.models.MASCNumber;
import com.welvevia.models.Subscription;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import twitter4j.auth.AccessToken;

/**
 * Every member is static, so no instance is ever created. The only shared state is the preference
 * file and the database behind the application's ContentManager, and both are reached through the
 * Context that each method receives.
 */
public class SharedPreferencesWrapper {

	/**
	 * Holds the last layout version passed to setPreferenceVersion. The getter's default is -1, so
	 * on an empty file any version of 0 or more triggers the first wipe.
	 */
	private static final String PREFERENCE_VERSION = "preferenceVersion";

	/**
	 * setSession writes the username as a long, like the account ids, so it must be read with
	 * getLong; reading it with getString would throw ClassCastException.
	 */
	private static final String SESSION_USERNAME = "sessionUsername";

	private static final String SESSION_TIME_ISSUED = "sessionTimeIssued";
	private static final String SESSION_ACCESS_TOKEN = "sessionAccessToken";

	/**
	 * These session keys are written together in one commit by setSession and read back one at a
	 * time by the session getters. The expiration period is stored already multiplied by 1000.
	 */
	private static final String SESSION_EXPIRATION_TIME = "sessionExpirationTime";
	private static final String SESSION_REFRESH_TOKEN = "sessionRefreshToken";
	private static final String SESSION_EXPIRATION_PERIOD = "sessionExpirationPeriod";
	private static final String SESSION_TIMESTAMP = "sessionTimestamp";
	private static final String SESSION_CLIENT_ID = "sessionClientId";
	private static final String SESSION_TOKEN_TYPE = "sessionTokenType";
	private static final String SESSION_ACCOUNT_ID = "sessionAccountId";

	/**
	 * Once this flag is true, nothing in this class writes it back to false.
	 */
	private static final String APP_LOGGED_IN_FIRST_TIME = "appLoggedInFirstTime";

	/**
	 * Both rating values are epoch milliseconds. The first one is write-once, and the next one is
	 * either moved seven days ahead or set to 1 by the methods below.
	 */
	private static final String RATING_REVIEW_FIRST_TIMESTAMP = "ratingReviewFirstTimestamp";
	private static final String RATING_REVIEW_NEXT_TIMESTAMP = "ratingReviewNextTimestamp";

	private static final String TWITTER_LOGIN = "twitterLogin";

	/**
	 * Token and secret are copied as plain strings from the twitter4j AccessToken given to
	 * setTwitterData.
	 */
	private static final String TWITTER_OAUTH_TOKEN = "twitterOauthToken";

	private static final String TWITTER_OAUTH_SECRET = "twitterOauthSecret";
	private static final String TWITTER_USERNAME = "twitterUsername";
	private static final String CREATE_ACCOUNT_REFERRAL_CODE = "referralCode";
	/**
	 * Counts reset-code tries. Its getter defaults to 0, not -1, so an empty file and a cleared
	 * counter read the same.
	 */
	private static final String RESET_CODE_ATTEMPT_COUNT = "resetCodeAttemptCount";

	/**
	 * Account id held before a full account is stored. setAccount resets it to -1 on every call
	 * that gets past the Context check.
	 */
	private static final String TEMPORARY_ACCOUNT_ID = "temporaryAccountId";
	private static final String OPERATOR_PHONE_NUMBER = "operatorPhoneNumber";

	/**
	 * Owner id for the hub rows in the database. Only setHubData writes it, and only after an
	 * insert reports success.
	 */
	private static final String HUB_ACCOUNT_ID = "hubAccountId";

	/**
	 * Filter passed to the database whenever hub and thread rows are selected. getHubArray and
	 * getHubThread re-read it on each query.
	 */
	private static final String HUB_DISPLAY_TYPE = "hubDisplayType";

	/**
	 * Owner id and JSON array for the map saved by setRedirectingUrls.
	 */
	private static final String REDIRECTING_URLS_ACCOUNT_ID = "redirectingUrlsAccountId";
	private static final String REDIRECTING_URLS = "redirectingUrls";
	/**
	 * These are field names inside each element of the redirecting-URL JSON array, not preference
	 * keys. setRedirectingUrls and getRedirectingUrls must use the same names.
	 */
	private static final String REDIRECTING_URL_KEY = "redirectingUrlKey";
	private static final String REDIRECTING_URL_VALUE = "redirectingUrlValue";
	private static final String LAST_SORT = "lastSort";
	/**
	 * Stored values are found by this exact key text. Editing it, or any other key string in this
	 * class, makes values already saved under the old text unreachable.
	 */
	private static final String ACCOUNT_ID = "acountId";
	private static final String ACCOUNT_LAST_NAME = "accountLastName";
	private static final String ACCOUNT_FIRST_NAME = "accountFirstName";
	private static final String ACCOUNT_MIDDLE_INITIAL = "accountMiddleInitial";
	private static final String ACCOUNT_GENDER = "accountGender";
	/**
	 * Despite the key name, the date of birth is saved as a trimmed plain string, and the YYYY, MM
	 * and DD getters split that string.
	 */
	private static final String ACCOUNT_DATE_OF_BIRTH_OBJECT = "accountDateOfBirthObject";
	private static final String ACCOUNT_STATUS = "accountStatus";
	private static final String ACCOUNT_TYPE = "accountType";
	private static final String ACCOUNT_PHONE_NUMBER = "accountPhoneNumber";
	private static final String ACCOUNT_AGREE_TO_TERMS = "accountAgreedToTerms";
	/**
	 * The country, credentials, MASC number, timezone, image and notification values are stored as
	 * JSON text. Their getters treat a blank string as empty JSON, except the image getter, which
	 * returns null instead.
	 */
	private static final String ACCOUNT_COUNTRY_OBJECT = "accountCountryObject";
	private static final String ACCOUNT_CREDENTIALS_OBJECT = "accountCredentialsObject";
	private static final String ACCOUNT_MASC_NUMBER_ARRAY = "accountMASCNumberArray";
	private static final String ACCOUNT_TIMEZONE_OBJECT = "accountTimezoneObject";
	private static final String ACCOUNT_ALLOW_MARKETING = "accountAllowMarketing";
	private static final String ACCOUNT_IMAGE_OBJECT = "accountImageObject";
	private static final String ACCOUNT_APP_LAUNCH_SECURITY = "accountAppLaunchSecurity";
	private static final String ACCOUNT_TIMEOUT = "accountTimeout";
	private static final String ACCOUNT_DO_NOT_DISTURB = "accountDoNotDisturb";
	/**
	 * Only the key text is written to the file; the constant's name does not need to match it.
	 */
	private static final String ACCOUNT_MASC_EMAIL_ADDRESS_ARRAY = "accountMUSEEmailAddressArray";
	private static final String ACCOUNT_ALLOW_SALES_CALL = "accountAllowSalesCall";
	private static final String ACCOUNT_SIGNUP_CODE = "accountSignupCode";
	private static final String ACCOUNT_NOTIFICATION = "accountNotification";
	private static final String ACCOUNT_INVITATION_CODE = "accountInvitationCode";
	private static final String ACCOUNT_MASC_TIP = "accountMascTip";
	private static final String ACCOUNT_LOCK = "accountLock";
	private static final String ACCOUNT_AVATAR_NAME = "avatarName";

	/**
	 * Subscriptions and the allowed-number count each carry their own owner id. A clearing call
	 * with -1 therefore hides them from every real account id.
	 */
	private static final String SUBSCRIPTION_ACCOUNT_ID = "subscriptionAccountId";
	private static final String SUBSCRIPTION_ARRAY = "subscriptionArray";

	private static final String ALLOWED_NUMBER_COUNT_ACCOUNT_ID = "allowedNumberCountAccountId";
	private static final String ALLOWED_NUMBER_COUNT = "allowedNumberCount";

	/**
	 * setAccount and setAccountPIN write the PIN trimmed, and getAccountInfoObject copies it into
	 * the account JSON under the key pin.
	 */
	private static final String ACCOUNT_PIN = "accountPIN";
	private static final String ACCOUNT_EMAIL_ADDRESS = "accountEmailAddress";

	/**
	 * These fields are copied from the last ad object given to setAd. Missing fields are stored as
	 * -1 or an empty string.
	 */
	private static final String AD_ID = "adId";
	private static final String AD_NAME = "adName";
	private static final String AD_IMAGE_URL = "adImageUrl";
	private static final String AD_BANNER_URL = "adBannerUrl";
	private static final String AD_DESTINATION_URL = "adDestinationUrl";
	private static final String AD_EXPIRY_DATE = "adExpiryDate";
	/**
	 * Display counters for the ad image and the ad banner. The image counter starts at 1 and
	 * resets to 1; the banner counter starts at 0 and has no reset method here.
	 */
	private static final String AD_IMAGE_COUNT = "adImageCount";
	private static final String AD_BANNER_COUNT = "adBannerCount";

	/**
	 * Only the owner id is kept in preferences. The contact records themselves live in the
	 * database and are written through ContentManager.
	 */
	private static final String CONTACTS_ACCOUNT_ID = "contactsAccountId";

	/**
	 * Blocked numbers, blocked emails, availability, statistics and audio messages all follow one
	 * pattern. The setter writes the owner id and the JSON text in one commit, and the getter
	 * returns null when the stored owner differs from the requested account id.
	 */
	private static final String BLOCKED_NUMBERS_ACCOUNT_ID = "blockedNumbersAccountId";
	private static final String BLOCKED_NUMBERS = "blockedNumbers";

	private static final String BLOCKED_EMAILS_ACCOUNT_ID = "blockedEmailsAccountId";
	private static final String BLOCKED_EMAILS = "blockedEmails";

	private static final String AVAILABILITY_ACCOUNT_ID = "availabilityAccountId";
	private static final String AVAILABILITY = "availability";

	private static final String STATISTICS_ACCOUNT_ID = "statisticsAccountId";
	private static final String STATISTICS = "statistics";

	private static final String AUDIO_MESSAGES_ACCOUNT_ID = "audioMessagesAccountId";
	private static final String AUDIO_MESSAGES = "audioMessages";

	/**
	 * Terms and privacy content are global, not tagged with an account id. signoutAccount,
	 * resetData and setPreferenceVersion leave them in place.
	 */
	private static final String CONTENT_TERMS = "contentTermsAndConditions";
	private static final String CONTENT_POLICY = "contentPrivacyPolicy";

	/**
	 * States and timezones are global lists. Their setters ignore a null or empty array, so the
	 * last non-empty list stays stored.
	 */
	private static final String STATES = "states";
	private static final String TIMEZONES = "timezones";


	/**
	 * This constant and the statistics constants below name fields inside the stored statistics
	 * JSON object; they are not preference keys.
	 */
	private static final String STATISTICS_START_DATE = "startDate";
	private static final String STATISTICS_END_DATE = "endDate";

	/**
	 * Each of these names a nested object in the statistics JSON that holds an inbound count and
	 * an outbound count.
	 */
	private static final String STATISTICS_SMS = "sms";
	private static final String STATISTICS_MMS = "mms";
	private static final String STATISTICS_CALL = "call";
	private static final String STATISTICS_EMAIL = "email";

	/**
	 * Field names of the two counts inside each nested statistics object.
	 */
	private static final String STATISTICS_INBOUND_SMS_MMS_CALL_EMAIL = "inbound";
	private static final String STATISTICS_OUTBOUND_SMS_MMS_CALL_EMAIL = "outbound";


	/**
	 * Resolves the single preference file that every accessor uses, or returns null for a null
	 * Context. Callers test the Context first because they dereference the result without another
	 * null check.
	 */
	private static SharedPreferences getSharedPreferencesMethod(Context context) {
		if (context != null) {
			// The preference file name is derived from the service domain
			String filenameValue = Functions.getFilenameFromDomain("https://backend.example");
			// The file name joins a fixed prefix, the domain-derived part and a fixed suffix.
			// Changing any of them points every accessor at a new, empty file and leaves the old
			// values behind.
			String filepath = "filename_" + filenameValue + "_72";
			// getSharedPreferences returns one cached instance per file name within the process,
			// so all the static methods here see each other's committed values. MODE_PRIVATE keeps
			// the file readable only by this app.
			SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(filepath, Context.MODE_PRIVATE);
			return sharedPreferences;
		}
		return null;
	}

	// # PREFERENCE VERSION
	public static boolean setPreferenceVersion(Context context, int preferenceVersion) {
		// Only a strictly higher version proceeds. With 3 stored, passing 3 or 2 returns false and
		// changes nothing, while passing 4 wipes the cached data and stores 4. A null Context
		// returns false before the stored version is read.
		if (context == null || preferenceVersion <= getPreferenceVersion(context)) {
			return false;
		}

		// The database is cleared before the new version is committed, and the version is
		// committed even if the preference resets below fail. In that case the method returns
		// false, and a repeat call with the same version is refused by the check above.
		MASCLog.w(context, "setPreferenceVersion preferenceVersion:" + preferenceVersion + "***");

		((MascApplication)(context.getApplicationContext())).openContentManager().deleteAllData();
		boolean isSet = getSharedPreferencesMethod(context).edit().putInt(PREFERENCE_VERSION, preferenceVersion).commit();
		// The resets use the same placeholder values as signoutAccount and resetData, and they
		// write -1 as the owner id. The && chain stops at the first setter that returns false.
		// Session tokens, Twitter data, ads, content, states, timezones and the rating timestamps,
		// among others, are not touched here.
		boolean isCleared = setAccount(context,
				-1,
				"",
				"",
				"",
				3,
				"",
				3,
				-1,
				"",
				"",
				"",
				false,
				new JSONObjectWrapper(),
				new JSONObjectWrapper(),
				new JSONArrayWrapper(),
				new JSONObjectWrapper(),
				false,
				new JSONObjectWrapper(),
				false,
				-1,
				false,
				new JSONArrayWrapper(),
				false,
				"",
				new JSONObjectWrapper(),
				"",
				false,
				false,
				"")
				&& setContacts(context, -1, false, new JSONArrayWrapper())
				&& setHubData(context, -1, 0, new JSONArrayWrapper(), -1, false)
				&& setGallery(context, -1, new JSONArrayWrapper())
				&& setBlockedNumbers(context, -1, new JSONArrayWrapper())
				&& setBlockedEmails(context, -1, new JSONArrayWrapper())
				&& setAvailabilityArray(context, -1, new JSONArrayWrapper())
				&& setStatistics(context, -1, new JSONObjectWrapper())
				&& setAudioMessages(context, -1, new JSONArrayWrapper())
				&& setSubscriptions(context, -1, new JSONArrayWrapper())
				&& setAllowedNumberCount(context, -1, -1);
		// True only when the version write and every reset in the chain succeeded.
		return isSet && isCleared;
	}
	/**
	 * Returns -1 when no version has been stored, so the first setPreferenceVersion call with 0 or
	 * more gets past the version check and runs the wipe.
	 */
	public static int getPreferenceVersion(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getInt(PREFERENCE_VERSION, -1);
	}
	// # PREFERENCE VERSION

	// # SESSION
	public static boolean setSession(Context context,
									 String accessToken,
									 String refreshToken,
									 String tokenType,
									 String timeIssued,
									 long expirationPeriod,
									 String expirationTime,
									 String clientId,
									 long accountId,
									 long username) {
		// Overwrites all session fields in one commit and stamps the write time. Every String
		// argument is trimmed before it is stored. signoutAccount clears the session by passing
		// empty strings and -1 values.
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setSession accessToken:[hidden]|refreshToken:[hidden]|tokenType:" + tokenType + "|expirationPeriod:" + expirationPeriod + "|expirationTime:" + expirationTime + "|clientId:" + clientId + "|username:" + username + "***");
		// The period is multiplied by 1000 before storage, so 3600 becomes 3,600,000. The clearing
		// call passes -1, which is stored as -1000 rather than as the getter's default of -1.
		return getSharedPreferencesMethod(context).edit()
				.putString(SESSION_ACCESS_TOKEN, accessToken.trim())
				.putString(SESSION_REFRESH_TOKEN, refreshToken.trim())
				.putString(SESSION_TOKEN_TYPE, tokenType.trim())
				.putString(SESSION_TIME_ISSUED, timeIssued.trim())
				.putLong(SESSION_EXPIRATION_PERIOD, 1000 * expirationPeriod)
				.putString(SESSION_EXPIRATION_TIME, expirationTime.trim())
				.putString(SESSION_CLIENT_ID, clientId.trim())
				.putLong(SESSION_ACCOUNT_ID, accountId)
				.putLong(SESSION_USERNAME, username)
				.putLong(SESSION_TIMESTAMP, System.currentTimeMillis())
				.commit();
	}
	/**
	 * The session getters return an empty string or -1 both before the first setSession and after
	 * signout, so these values alone cannot tell those two states apart.
	 */
	public static String getSessionAccessToken(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(SESSION_ACCESS_TOKEN, "");
	}
	public static String getSessionRefreshToken(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(SESSION_REFRESH_TOKEN, "");
	}
	public static String getSessionTokenType(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(SESSION_TOKEN_TYPE, "");
	}
	public static String getSessionTimeIssued(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(SESSION_TIME_ISSUED, "");
	}
	/**
	 * Returns the already multiplied value, so a period written as 60 reads back as 60,000.
	 */
	public static long getSessionExpirationPeriod(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(SESSION_EXPIRATION_PERIOD, -1);
	}
	public static String getSessionExpirationTime(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(SESSION_EXPIRATION_TIME, "");
	}
	public static String getSessionClientId(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(SESSION_CLIENT_ID, "");
	}
	public static long getSessionAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(SESSION_ACCOUNT_ID, -1);
	}
	public static long getSessionUsername(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(SESSION_USERNAME, -1);
	}
	/**
	 * Wall-clock milliseconds taken when setSession committed. Callers can compare it with the
	 * current time and the stored period.
	 */
	public static long getSessionTimestamp(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(SESSION_TIMESTAMP, -1);
	}
	// # SESSION

	// # APP FIRST TIME LOG IN
	public static boolean setAppLoggedInFirstTime(Context context) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAppLoggedInFirstTime");
		// Returning true early avoids a second write when the flag is already set. The log line
		// above is still written on every call.
		if (isAppLoggedInFirstTime(context)) {
			return true;
		}
		return getSharedPreferencesMethod(context).edit().putBoolean(APP_LOGGED_IN_FIRST_TIME, true).commit();
	}
	/**
	 * Stays false until setAppLoggedInFirstTime has committed once.
	 */
	public static boolean isAppLoggedInFirstTime(Context context) {
		if (context == null) {
			return false;
		}
		return getSharedPreferencesMethod(context).getBoolean(APP_LOGGED_IN_FIRST_TIME, false);
	}
	// # APP FIRST TIME LOG IN

	// RATING REVIEW
	public static boolean setFirstRatingReviewTimestamp(Context context, long timestamp) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setFirstRatingReviewTimestamp timestamp:" + timestamp + "|formattedTimestamp:" + FormatUtility.getFormattedDate(timestamp, "yyyy-MM-dd HH:mm:ss.SSSZ") + "***");
		// Write-once: after a positive timestamp is stored, later calls keep it and report
		// success. A stored 0, or the -1 default, lets a new value be written.
		if (getFirstRatingReviewTimestamp(context) > 0) {
			return true;
		}
		return getSharedPreferencesMethod(context).edit().putLong(RATING_REVIEW_FIRST_TIMESTAMP, timestamp).commit();
	}
	public static long getFirstRatingReviewTimestamp(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(RATING_REVIEW_FIRST_TIMESTAMP, -1);
	}

	public static boolean setNextRatingReviewTimestamp(Context context) {
		if (context == null) {
			return false;
		}
		// Seven days in milliseconds is 604,800,000. That fits in an int, so the int product is
		// widened to long without overflow.
		long timestampAfter7Days = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
		MASCLog.w(context, "setNextRatingReviewTimestamp timestampAfter7Days:" + timestampAfter7Days + "|formattedTimestamp:" + FormatUtility.getFormattedDate(timestampAfter7Days, "yyyy-MM-dd HH:mm:ss.SSSZ") + "***");
		return getSharedPreferencesMethod(context).edit().putLong(RATING_REVIEW_NEXT_TIMESTAMP, timestampAfter7Days).commit();
	}
	public static boolean clearNextRatingReviewTimestamp(Context context) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "clearNextRatingReviewTimestamp");
		// Stores 1 instead of removing the key, so getNextRatingReviewTimestamp then returns 1,
		// one millisecond after the epoch, rather than the -1 default.
		return getSharedPreferencesMethod(context).edit().putLong(RATING_REVIEW_NEXT_TIMESTAMP, 1).commit();
	}
	public static long getNextRatingReviewTimestamp(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(RATING_REVIEW_NEXT_TIMESTAMP, -1);
	}
	// RATING REVIEW

	// # TWITTER
	public static boolean setTwitterData(Context context, AccessToken accessToken, String username) {
		if (context == null) {
			return false;
		}
		String accessTokenString = "";
		String accessTokenSecret = "";
		// A null token stores empty strings, yet the login flag is still set to true in the same
		// commit.
		if (accessToken != null) {
			accessTokenString = accessToken.getToken();
			accessTokenSecret = accessToken.getTokenSecret();
		}
		MASCLog.w(context, "setTwitterData accessTokenString:[hidden]|accessTokenSecret:[hidden]***");
		return getSharedPreferencesMethod(context).edit().
				putBoolean(TWITTER_LOGIN, true).
				putString(TWITTER_OAUTH_TOKEN, accessTokenString).
				putString(TWITTER_OAUTH_SECRET, accessTokenSecret).
				putString(TWITTER_USERNAME, username).
				commit();
	}
	/**
	 * True after any setTwitterData call; nothing in this class sets the flag back to false.
	 */
	public static boolean isTwitterLoggedIn(Context context) {
		if (context == null) {
			return false;
		}
		return getSharedPreferencesMethod(context).getBoolean(TWITTER_LOGIN, false);
	}
	public static String getTwitterToken(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(TWITTER_OAUTH_TOKEN, "");
	}
	public static String getTwitterSecret(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(TWITTER_OAUTH_SECRET, "");
	}
	public static String getTwitterUsername(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(TWITTER_USERNAME, "");
	}
	// # TWITTER

	// # FORGOT PASSWORD
	public static boolean incrementResetCodeAttemptCount(Context context) {
		if (context == null) {
			return false;
		}
		// Read-modify-write: a stored 2 becomes 3. On an empty file the getter yields 0, so the
		// first increment stores 1.
		int resetCodeAttemptCount = getResetCodeAttemptCount(context);
		resetCodeAttemptCount++;
		MASCLog.w(context, "incrementResetCodeAttemptCount resetCodeAttemptCount:" + resetCodeAttemptCount + "***");
		return getSharedPreferencesMethod(context).edit().putInt(RESET_CODE_ATTEMPT_COUNT, resetCodeAttemptCount).commit();
	}
	public static boolean clearResetCodeAttemptCount(Context context) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "clearResetCodeAttemptCount");
		// Resets to 0, the same value the getter returns when the key is absent.
		return getSharedPreferencesMethod(context).edit().putInt(RESET_CODE_ATTEMPT_COUNT, 0).commit();
	}
	/**
	 * -1 comes back only for a null Context. Through these methods the stored count is never
	 * negative.
	 */
	public static int getResetCodeAttemptCount(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getInt(RESET_CODE_ATTEMPT_COUNT, 0);
	}
	public static boolean setTemporaryAccountId(Context context, long accountId) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setTemporaryAccountId temporaryAccountId:" + accountId + "***");
		return getSharedPreferencesMethod(context).edit().putLong(TEMPORARY_ACCOUNT_ID, accountId).commit();
	}
	/**
	 * Writes -1 rather than removing the key. That matches the getter's default, so a cleared id
	 * and an id that was never set read the same.
	 */
	public static boolean clearTemporaryAccountId(Context context) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "clearTemporaryAccountId");
		return getSharedPreferencesMethod(context).edit().putLong(TEMPORARY_ACCOUNT_ID, -1).commit();
	}
	public static long getTemporaryAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(TEMPORARY_ACCOUNT_ID, -1);
	}
	/**
	 * Stored as given, without trimming, unlike most account strings.
	 */
	public static boolean setOperatorPhoneNumber(Context context, String operatorPhoneNumber) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setOperatorPhoneNumber operatorPhoneNumber:" + operatorPhoneNumber + "***");
		return getSharedPreferencesMethod(context).edit().putString(OPERATOR_PHONE_NUMBER, operatorPhoneNumber).commit();
	}
	public static String getOperatorPhoneNumber(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(OPERATOR_PHONE_NUMBER, "");
	}
	// # FORGOT PASSWORD

	// # REFERRAL CODE
	public static boolean setReferralCode(Context context, String referralCode) {
		// Stored untrimmed. Signout and the reset paths leave it in place.
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setReferralCode referralCode:" + referralCode + "***");
		return getSharedPreferencesMethod(context).edit().putString(CREATE_ACCOUNT_REFERRAL_CODE, referralCode).commit();
	}
	public static String getReferralCode(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(CREATE_ACCOUNT_REFERRAL_CODE, "");
	}
	// # REFERRAL CODE

	// # ACCOUNT
	public static boolean setAccount(Context context,
									 long accountId,
									 String lastName,
									 String firstName,
									 String middleInitial,
									 int gender,
									 String dateOfBirth,
									 int accountStatus,
									 int accountType,
									 String emailAddress,
									 String PIN,
									 String phoneNumber,
									 boolean agreedToTerms,
									 JSONObjectWrapper country,
									 JSONObjectWrapper credentials,
									 JSONArrayWrapper mascNumbers,
									 JSONObjectWrapper timezone,
									 boolean allowMarketing,
									 JSONObjectWrapper image,
									 boolean appLaunchSecurity,
									 int timeout,
									 boolean doNotDisturb,
									 JSONArrayWrapper mascEmailAddresses,
									 boolean allowSalesCall,
									 String signupCode,
									 JSONObjectWrapper notification,
									 String invitationCode,
									 boolean mascTip,
									 boolean lock,
									 String avatarName) {
		// Writes the account profile fields in one commit. Most String arguments are trimmed, and
		// most JSON arguments are serialized and then trimmed. signupCode, invitationCode and
		// avatarName are stored exactly as given, and a null mascEmailAddresses becomes an empty
		// string. The numbers array is normalized first so that at most one entry stays active.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setAccount id:" + accountId + "|lastName:" + lastName + "|firstName:" + firstName + "|middleInitial:" + middleInitial + "|gender:" + gender + "|dateOfBirth:" + dateOfBirth + "|accountStatus:" + accountStatus + "|accountType:" + accountType + "|emailAddress:" + emailAddress + "|PIN:[hidden]|phoneNumber:" + phoneNumber + "|agreedToTerms:" + agreedToTerms + "|country:" + country + "|credentials:[hidden]|mascNumbers:" + mascNumbers + "|timezone:" + timezone + "|allowMarketing:" + allowMarketing + "|image:" + image + "|appLaunchSecurity:" + appLaunchSecurity + "|timeout:" + timeout + "|doNotDisturb:" + doNotDisturb + "|mascEmailAddresses:" + mascEmailAddresses + "|allowSalesCall:" + allowSalesCall + "|signupCode:" + signupCode  + "|notification:" + notification + "|invitationCode:" + invitationCode + "|mascTip:" + mascTip + "|lock:" + lock + "|avatarName:" + (avatarName == null? "null" : avatarName) + "***", false, false, Utilities.getAppFolder(context, "Download"), "Account");
		// Each entry is rebuilt through MASCNumber, so every stored entry has the shape
		// MASCNumber.getJSONObjectWrapper produces. A null or empty input leaves this array empty.
		JSONArrayWrapper mascNumbersTemp = new JSONArrayWrapper();
		if (mascNumbers != null && mascNumbers.length() > 0) {
			boolean activeMASCNumberExist = false;
			for (int j = 0; j < mascNumbers.length(); j++) {
				JSONObjectWrapper mascNumberObject = mascNumbers.getJSONObjectWrapper(j);
				MASCNumber mascNumber = new MASCNumber(context, mascNumberObject);
				// Only the first active entry keeps its flag: entries marked active, active,
				// inactive are stored as active, inactive, inactive. The flag is accumulated after
				// this check, so the first active entry never clears itself.
				if (activeMASCNumberExist) {
					mascNumber.setIsActive(false);
				}
				activeMASCNumberExist |= mascNumber.isActive();
				mascNumbersTemp.put(mascNumber.getJSONObjectWrapper(context));
			}
		}
		// The temporary account id is cleared before the profile commit, even if that commit then
		// fails.
		clearTemporaryAccountId(context);
		return getSharedPreferencesMethod(context).edit().
				putLong(ACCOUNT_ID, accountId).
				putString(ACCOUNT_LAST_NAME, lastName.trim()).
				putString(ACCOUNT_FIRST_NAME, firstName.trim()).
				putString(ACCOUNT_MIDDLE_INITIAL, middleInitial.trim()).
				putInt(ACCOUNT_GENDER, gender).
				putString(ACCOUNT_DATE_OF_BIRTH_OBJECT, dateOfBirth.trim()).
				putInt(ACCOUNT_STATUS, accountStatus).
				putInt(ACCOUNT_TYPE, accountType).
				putString(ACCOUNT_EMAIL_ADDRESS, emailAddress.trim()).
				putString(ACCOUNT_PIN, PIN.trim()).
				putString(ACCOUNT_PHONE_NUMBER, phoneNumber.trim()).
				putBoolean(ACCOUNT_AGREE_TO_TERMS, agreedToTerms).
				putString(ACCOUNT_COUNTRY_OBJECT, country.toString().trim()).
				putString(ACCOUNT_MASC_NUMBER_ARRAY, mascNumbersTemp.toString().trim()).
				putString(ACCOUNT_TIMEZONE_OBJECT, timezone.toString().trim()).
				putBoolean(ACCOUNT_ALLOW_MARKETING, allowMarketing).
				putString(ACCOUNT_IMAGE_OBJECT, image.toString().trim()).
				putBoolean(ACCOUNT_APP_LAUNCH_SECURITY, appLaunchSecurity).
				putInt(ACCOUNT_TIMEOUT, timeout).
				putBoolean(ACCOUNT_DO_NOT_DISTURB, doNotDisturb).
				putString(ACCOUNT_MASC_EMAIL_ADDRESS_ARRAY, mascEmailAddresses == null ? "" : mascEmailAddresses.toString().trim()).
				putBoolean(ACCOUNT_ALLOW_SALES_CALL, allowSalesCall).
				putString(ACCOUNT_SIGNUP_CODE, signupCode).
				putString(ACCOUNT_NOTIFICATION, notification.toString().trim()).
				putString(ACCOUNT_INVITATION_CODE, invitationCode).
				putBoolean(ACCOUNT_MASC_TIP, mascTip).
				putBoolean(ACCOUNT_LOCK, lock).
				putString(ACCOUNT_AVATAR_NAME, avatarName).
				commit();
	}
	/**
	 * Signs out locally. It stops notification handling, then clears the session, the account, the
	 * subscriptions and the allowed-number count. Contacts, hub, gallery and the other cached
	 * lists are left for resetData.
	 */
	public static boolean signoutAccount(Context context) {
		if (context == null) {
			return false;
		}

		// Notification handling is stopped before any stored value is cleared, and it stays
		// stopped even if the clearing below fails.
		NotificationsManager.stopHandlingNotifications(context);

		MASCLog.w(context, "signoutAccount");
		boolean isSignOut = setSession(context, "", "", "", "", -1, "", "", -1, -1)
				&& setAccount(context,
				-1,
				"",
				"",
				"",
				3,
				"",
				3,
				-1,
				"",
				"",
				"",
				false,
				new JSONObjectWrapper(),
				new JSONObjectWrapper(),
				new JSONArrayWrapper(),
				new JSONObjectWrapper(),
				false,
				new JSONObjectWrapper(),
				false,
				-1,
				false,
				new JSONArrayWrapper(),
				false,
				"",
				new JSONObjectWrapper(),
				"",
				false,
				false,
				"")
				&& setSubscriptions(context, -1, new JSONArrayWrapper())
				&& setAllowedNumberCount(context, -1, -1);

		// The badge is reset to 0 only when every clearing step in the chain succeeded.
		if(isSignOut) {
			// Clear the Badge from Notification
			Badge.setBadge(context, 0);
		}
		return isSignOut;
	}
	/**
	 * Clears the account-tagged caches in preferences first. The database and the cached bitmaps
	 * are reset only if all of those preference writes succeeded. The account profile and the
	 * session are left as they are.
	 */
	public static boolean resetData(Context context) {
		if (context == null) {
			return false;
		}
		// Empty arrays send setContacts and setHubData down their delete-and-return-true paths.
		// The JSON-backed setters store -1 as the owner, so reads for any real account id return
		// null afterward.
		boolean isReset = setContacts(context, -1, false, new JSONArrayWrapper())
				&& setHubData(context, -1, 0, new JSONArrayWrapper(), -1, false)
				&& setGallery(context, -1, new JSONArrayWrapper())
				&& setBlockedNumbers(context, -1, new JSONArrayWrapper())
				&& setBlockedEmails(context, -1, new JSONArrayWrapper())
				&& setAvailabilityArray(context, -1, new JSONArrayWrapper())
				&& setStatistics(context, -1, new JSONObjectWrapper())
				&& setAudioMessages(context, -1, new JSONArrayWrapper())
				&& setSubscriptions(context, -1, new JSONArrayWrapper())
				&& setAllowedNumberCount(context, -1, -1);
		if (isReset) {
			((MascApplication)(context.getApplicationContext())).openContentManager().resetData();
			((MascApplication)(context.getApplicationContext())).clearCachedBitmap();
			return true;
		}
		return false;
	}
	/**
	 * Each single-field setter below changes one key in its own commit and leaves the other keys
	 * alone. The String setters trim their input, except setAccountSignupCode.
	 */
	public static boolean setAccountLastName(Context context, String lastName) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountLastName lastName:" + lastName + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_LAST_NAME, lastName.trim()).commit();
	}
	public static boolean setAccountFirstName(Context context, String firstName) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountFirstName firstName:" + firstName + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_FIRST_NAME, firstName.trim()).commit();
	}
	public static boolean setAccountMiddleInitial(Context context, String middleInitial) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountMiddleInitial middleInitial:" + middleInitial + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_MIDDLE_INITIAL, middleInitial.trim()).commit();
	}
	public static boolean setAccountGender(Context context, int gender) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountGender gender:" + gender + "***");
		return getSharedPreferencesMethod(context).edit().putInt(ACCOUNT_GENDER, gender).commit();
	}
	public static boolean setAccountDateOfBirth(Context context, String dateOfBirth) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountDateOfBirth dateOfBirth:" + dateOfBirth + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_DATE_OF_BIRTH_OBJECT, dateOfBirth.trim()).commit();
	}
	public static boolean setAccountEmailAddress(Context context, String emailAddress) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountEmailAddress emailAddress:" + emailAddress + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_EMAIL_ADDRESS, emailAddress.trim()).commit();
	}
	public static boolean setAccountPIN(Context context, String PIN) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountPIN PIN:[hidden]***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_PIN, PIN.trim()).commit();
	}
	public static boolean setAccountPhoneNumber(Context context, String phoneNumber) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountPhoneNumber phoneNumber:" + phoneNumber + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_PHONE_NUMBER, phoneNumber.trim()).commit();
	}
	public static boolean setAccountAgreeToTerms(Context context, boolean agreedToTerms) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountAgreeToTerms agreedToTerms:" + agreedToTerms + "***");
		return getSharedPreferencesMethod(context).edit().putBoolean(ACCOUNT_AGREE_TO_TERMS, agreedToTerms).commit();
	}
	/**
	 * Written as JSON text. getAccountCredentialsUsername and getAccountCredentialsPassword read
	 * the username and password fields back out of it.
	 */
	public static boolean setAccountCredentials(Context context, JSONObjectWrapper credentialsObject) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountCredentials credentials:[hidden]***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_CREDENTIALS_OBJECT, credentialsObject.toString().trim()).commit();
	}
	public static boolean setAccountAppLaunchSecurity(Context context, boolean appLaunchSecurity) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountAppLaunchSecurity appLaunchSecurity:" + appLaunchSecurity + "***");
		return getSharedPreferencesMethod(context).edit().putBoolean(ACCOUNT_APP_LAUNCH_SECURITY, appLaunchSecurity).commit();
	}
	/**
	 * A null image is stored as an empty string instead of throwing.
	 */
	public static boolean setAccountImage(Context context, JSONObjectWrapper image) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountImage image:" + (image != null ? image : "NULL") + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_IMAGE_OBJECT, image != null ? image.toString().trim() : "").commit();
	}
	public static boolean setAccountDoNotDisturb(Context context, boolean doNotDisturb) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountDoNotDisturb doNotDisturb:" + doNotDisturb + "***");
		return getSharedPreferencesMethod(context).edit().putBoolean(ACCOUNT_DO_NOT_DISTURB, doNotDisturb).commit();
	}
	/**
	 * Stores the array as given. Unlike setAccount, it does not rebuild the entries or limit them
	 * to one active number.
	 */
	public static boolean setAccountMASCNumbers(Context context, JSONArrayWrapper mascNumbersArray) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountMASCNumbers mascNumbers:" + mascNumbersArray + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_MASC_NUMBER_ARRAY, mascNumbersArray.toString().trim()).commit();
	}
	public static boolean setAccountTimezone(Context context, JSONObjectWrapper timezone) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountTimezone timezone:" + timezone + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_TIMEZONE_OBJECT, timezone.toString().trim()).commit();
	}
	public static boolean setAccountAllowMarketing(Context context, boolean allowMarketing) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountAllowMarketing allowMarketing:" + allowMarketing + "***");
		return getSharedPreferencesMethod(context).edit().putBoolean(ACCOUNT_ALLOW_MARKETING, allowMarketing).commit();
	}
	public static boolean setAccountMascTip(Context context, boolean mascTip) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountMascTip mascTip:" + mascTip + "***");
		return getSharedPreferencesMethod(context).edit().putBoolean(ACCOUNT_MASC_TIP, mascTip).commit();
	}
	public static boolean setAccountSignupCode(Context context, String signupCode) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setAccountSignupCode signupCode:" + signupCode + "***");
		return getSharedPreferencesMethod(context).edit().putString(ACCOUNT_SIGNUP_CODE, signupCode).commit();
	}
	/**
	 * Rebuilds an account JSON object from the individually stored values. The key names differ
	 * from the preference keys, for example museNumber for the MASC number array and credential
	 * for the credentials object. Returns null for a null Context or when a put throws
	 * JSONException.
	 */
	public static JSONObjectWrapper getAccountInfoObject(Context context) {
		if (context == null) {
			return null;
		}
		try {
			JSONObjectWrapper jsonAccount = new JSONObjectWrapper();
			jsonAccount.put("id", getAccountId(context));
			jsonAccount.put("lastname", getAccountLastName(context));
			jsonAccount.put("firstname", getAccountFirstName(context));
			jsonAccount.put("middleInitial", getAccountMiddleInitial(context));
			jsonAccount.put("gender", getAccountGender(context));
			jsonAccount.put("dateOfBirth", getAccountDateOfBirth(context));
			jsonAccount.put("email", getAccountEmailAddress(context));
			jsonAccount.put("phoneNumber", getAccountPhoneNumber(context));
			jsonAccount.put("timeZone", getAccountTimezone(context));
			jsonAccount.put("allowMarketing", isAccountAllowMarketing(context));
			jsonAccount.put("mascTip", isAccountMASCTip(context));
			jsonAccount.put("accountStatus", getAccountStatus(context));
			jsonAccount.put("accountType", getAccountType(context));
			jsonAccount.put("pin", getAccountPIN(context));
			jsonAccount.put("isAgreeToTerms", isAccountAgreeToTerms(context));
			jsonAccount.put("country", getAccountCountry(context)); // {"name":""; , "code":""}
			jsonAccount.put("credential", getAccountCredentials(context)); // {"username":""; , "password":""}
			jsonAccount.put("museNumber", getAccountMASCNumbers(context));
			JSONObjectWrapper accountImageObject = getAccountImage(context);
			MASCLog.w(context, "accountImageObject:" + (accountImageObject != null? accountImageObject : "NULL") + "***");
			// A missing image is put as the string null, not as a JSON null or an omitted key, so
			// readers find a string at that key.
			jsonAccount.put("image", (accountImageObject == null ? "null" : accountImageObject));
			jsonAccount.put("appLaunchSecurity", isAccountLaunchSecurity(context));
			jsonAccount.put("timeOut", getAccountTimeout(context));
			jsonAccount.put("doNotDisturb", isAccountDoNotDisturb(context));
			jsonAccount.put("museEmail", getAccountMASCEmailAddresses(context));
			jsonAccount.put("allowSalesCall", isAccountAllowSalesCall(context));
			jsonAccount.put("signUpCode", getAccountSignupCode(context));
			jsonAccount.put("notification", getAccountNotification(context));
			return jsonAccount;
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	/**
	 * Private; outside callers get the account id only through getAccountInfoObject, under the key
	 * id.
	 */
	private static long getAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(ACCOUNT_ID, -1);
	}
	public static String getAccountLastName(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_LAST_NAME, "");
	}
	public static String getAccountFirstName(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_FIRST_NAME, "");
	}
	public static String getAccountMiddleInitial(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_MIDDLE_INITIAL, "");
	}
	/**
	 * -1 means no value was stored. The clearing paths store a placeholder value instead, so after
	 * signout this returns that placeholder rather than -1.
	 */
	public static int getAccountGender(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getInt(ACCOUNT_GENDER, -1);
	}
	public static String getAccountDateOfBirth(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_DATE_OF_BIRTH_OBJECT, "");
	}
	/**
	 * These three helpers read the same stored date string and split it with the matching
	 * Functions helper.
	 */
	public static String getAccountDateOfBirthYYYY(Context context) {
		if (context == null) {
			return "";
		}
		String dateOfBirth = getAccountDateOfBirth(context);
		return Functions.getYear(dateOfBirth);
	}
	public static String getAccountDateOfBirthMM(Context context) {
		if (context == null) {
			return "";
		}
		String dateOfBirth = getAccountDateOfBirth(context);
		return Functions.getMonth(dateOfBirth);
	}
	public static String getAccountDateOfBirthDD(Context context) {
		if (context == null) {
			return "";
		}
		String dateOfBirth = getAccountDateOfBirth(context);
		return Functions.getDate(dateOfBirth);
	}
	public static int getAccountStatus(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getInt(ACCOUNT_STATUS, -1);
	}
	public static int getAccountType(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getInt(ACCOUNT_TYPE, -1);
	}
	public static String getAccountEmailAddress(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_EMAIL_ADDRESS, "");
	}
	public static String getAccountPIN(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_PIN, "");
	}
	public static String getAccountPhoneNumber(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_PHONE_NUMBER, "");
	}
	public static boolean isAccountAgreeToTerms(Context context) {
		if (context == null) {
			return false;
		}
		return getSharedPreferencesMethod(context).getBoolean(ACCOUNT_AGREE_TO_TERMS, false);
	}
	/**
	 * Parses the stored country JSON. A blank or absent value yields a new empty object, and only
	 * a parse failure yields null.
	 */
	public static JSONObjectWrapper getAccountCountry(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(ACCOUNT_COUNTRY_OBJECT, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONObjectWrapper(retrievedObject.trim());
			}
			return new JSONObjectWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	/**
	 * Reads the name field of the country object, with an empty string when the field is absent;
	 * getAccountCountryCode does the same for code.
	 */
	public static String getAccountCountryName(Context context) {
		if (context == null) {
			return "";
		}
		JSONObjectWrapper countryObject = getAccountCountry(context);
		return countryObject.get("name", "");
	}
	public static String getAccountCountryCode(Context context) {
		if (context == null) {
			return "";
		}
		JSONObjectWrapper countryObject = getAccountCountry(context);
		return countryObject.get("code", "");
	}
	/**
	 * Same parse rules as the country: blank text gives an empty object, and a parse error gives
	 * null.
	 */
	public static JSONObjectWrapper getAccountCredentials(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(ACCOUNT_CREDENTIALS_OBJECT, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONObjectWrapper(retrievedObject.trim());
			}
			return new JSONObjectWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	/**
	 * The username and password come from the stored credentials JSON, and are empty strings when
	 * those fields are missing.
	 */
	public static String getAccountCredentialsUsername(Context context) {
		if (context == null) {
			return "";
		}
		JSONObjectWrapper credentialsObject = getAccountCredentials(context);
		return credentialsObject.get("username", "");
	}
	public static String getAccountCredentialsPassword(Context context) {
		if (context == null) {
			return "";
		}
		JSONObjectWrapper credentialsObject = getAccountCredentials(context);
		return credentialsObject.get("password", "");
	}
	/**
	 * Returns the array stored by setAccount or setAccountMASCNumbers. The lookup helpers below
	 * scan it in order and return the first match, or null.
	 */
	public static JSONArrayWrapper getAccountMASCNumbers(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(ACCOUNT_MASC_NUMBER_ARRAY, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONArrayWrapper(retrievedObject.trim());
			}
			return new JSONArrayWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	/**
	 * Matches on the id field. Entries without it read as -1, so asking for id -1 returns the
	 * first entry that has no id.
	 */
	public static JSONObjectWrapper getAccountMASCNumber(Context context, long id) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper museNumbersArray = getAccountMASCNumbers(context);
		if (museNumbersArray != null && museNumbersArray.length() > 0) {
			for (int i = 0; i < museNumbersArray.length(); i++) {
				JSONObjectWrapper museNumberObject = museNumbersArray.getJSONObjectWrapper(i);
				long museNumberId = museNumberObject.get("id", -1);
				if (id == museNumberId) {
					return museNumberObject;
				}
			}
		}
		return null;
	}
	public static JSONObjectWrapper getAccountMASCNumber(Context context, String museNumber) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper museNumbersArray = getAccountMASCNumbers(context);
		if (museNumbersArray != null && museNumbersArray.length() > 0) {
			for (int i = 0; i < museNumbersArray.length(); i++) {
				JSONObjectWrapper museNumberObject = museNumbersArray.getJSONObjectWrapper(i);
				String accountMuseNumber = museNumberObject.get("museNumber", "");
				final int NUMBER_LENGTH = 10;
				// Only the last ten characters of the given number are used, and they are tested
				// with contains against the stored museNumber, so leading prefixes do not matter.
				// For 12345678901 the probe is 2345678901. A given number shorter than ten
				// characters never matches.
				if (museNumber.length() >= NUMBER_LENGTH && accountMuseNumber.contains(museNumber.substring(museNumber.length() - NUMBER_LENGTH))) {
					return museNumberObject;
				}
			}
		}
		return null;
	}
	/**
	 * Matches on profileID; an entry without that field reads as -1.
	 */
	public static JSONObjectWrapper getAccountMASCNumberByProfileId(Context context, long profileId) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper accountNumbers = getAccountMASCNumbers(context);
		if (accountNumbers != null && accountNumbers.length() > 0) {
			for (int i = 0; i < accountNumbers.length(); i++) {
				JSONObjectWrapper accountNumberObject = accountNumbers.getJSONObjectWrapper(i);
				long profileIdFromSharedPreference = accountNumberObject.get("profileID", -1);
				if (profileId == profileIdFromSharedPreference) {
					return accountNumberObject;
				}
			}
		}
		return null;
	}
	/**
	 * Exact, case-sensitive comparison of the given name with each entry's label.
	 */
	public static JSONObjectWrapper getAccountMASCNumberByProfileName(Context context, String profileName) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper accountNumbers = getAccountMASCNumbers(context);
		if (accountNumbers != null && accountNumbers.length() > 0) {
			for (int i = 0; i < accountNumbers.length(); i++) {
				JSONObjectWrapper accountNumberObject = accountNumbers.getJSONObjectWrapper(i);
				String profileNameFromSharedPreference = accountNumberObject.get("label", "");
				if (profileName.contentEquals(profileNameFromSharedPreference)) {
					return accountNumberObject;
				}
			}
		}
		return null;
	}
	public static JSONObjectWrapper getAccountMASCActiveNumber(Context context) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper accountNumbers = getAccountMASCNumbers(context);
		if (accountNumbers != null && accountNumbers.length() > 0) {
			for (int i = 0; i < accountNumbers.length(); i++) {
				JSONObjectWrapper accountNumberObject = accountNumbers.getJSONObjectWrapper(i);
				// An entry without an active field counts as active because the default here is
				// true. The first such entry is returned even if a later entry is explicitly
				// active.
				boolean isActive = accountNumberObject.get("active", true);
				if (isActive) {
					return accountNumberObject;
				}
			}
		}
		return null;
	}
	/**
	 * Returns the profileID of the first active number. It returns -1 when no number is active or
	 * that number has no profileID.
	 */
	public static long getAccountMASCActiveNumberProfileId(Context context) {
		if (context == null) {
			return -1;
		}
		JSONObjectWrapper accountNumberObject = getAccountMASCActiveNumber(context);
		if (accountNumberObject != null) {
			long profileId = accountNumberObject.get("profileID", -1);
			return profileId;
		}
		return -1;
	}
	/**
	 * Private parse of the timezone JSON. It is read through getAccountTimezoneDescription and
	 * through the timeZone entry of getAccountInfoObject.
	 */
	private static JSONObjectWrapper getAccountTimezone(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(ACCOUNT_TIMEZONE_OBJECT, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONObjectWrapper(retrievedObject.trim());
			}
			return new JSONObjectWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	/**
	 * Reads the description field of the stored timezone object.
	 */
	public static String getAccountTimezoneDescription(Context context) {
		if (context == null) {
			return "";
		}
		JSONObjectWrapper timezoneObject = getAccountTimezone(context);
		return timezoneObject.get("description", "");
	}
	public static boolean isAccountAllowMarketing(Context context) {
		if (context == null) {
			return false;
		}
		// Unlike the other flags, this one defaults to true, so an account that never stored the
		// value reads as allowing marketing. The clearing paths store false explicitly.
		return getSharedPreferencesMethod(context).getBoolean(ACCOUNT_ALLOW_MARKETING, true);
	}
	public static JSONObjectWrapper getAccountImage(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(ACCOUNT_IMAGE_OBJECT, "");
			// Uses JSONObjectWrapper.isValid instead of the blank-string check used elsewhere. It
			// returns null, not an empty object, when the stored text does not pass that check.
			if (JSONObjectWrapper.isValid(retrievedObject)) {
				return new JSONObjectWrapper(retrievedObject.trim());
			}
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	public static boolean isAccountLaunchSecurity(Context context) {
		if (context == null) {
			return false;
		}
		return getSharedPreferencesMethod(context).getBoolean(ACCOUNT_APP_LAUNCH_SECURITY, false);
	}
	/**
	 * -1 when nothing is stored; the clearing paths also store -1.
	 */
	public static int getAccountTimeout(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getInt(ACCOUNT_TIMEOUT, -1);
	}
	public static boolean isAccountDoNotDisturb(Context context) {
		if (context == null) {
			return false;
		}
		return getSharedPreferencesMethod(context).getBoolean(ACCOUNT_DO_NOT_DISTURB, false);
	}
	/**
	 * setAccount saves a null email array as an empty string, which reads back here as an empty
	 * array.
	 */
	public static JSONArrayWrapper getAccountMASCEmailAddresses(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(ACCOUNT_MASC_EMAIL_ADDRESS_ARRAY, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONArrayWrapper(retrievedObject.trim());
			}
			return new JSONArrayWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	/**
	 * Returns the entry whose id equals addressId; the int argument is widened to long for the
	 * comparison.
	 */
	public static JSONObjectWrapper getAccountMASCEmailAddress(Context context, int addressId) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper emailAddressesArray = getAccountMASCEmailAddresses(context);
		if (emailAddressesArray != null && emailAddressesArray.length() > 0) {
			for (int i = 0; i < emailAddressesArray.length(); i++) {
				JSONObjectWrapper emailAddressObject = emailAddressesArray.getJSONObjectWrapper(i);
				long addressIdFromSharedPreference = emailAddressObject.get("id", -1);
				if (addressId == addressIdFromSharedPreference) {
					return emailAddressObject;
				}
			}
		}
		return null;
	}
	/**
	 * Flattens the email array into the list of its emailAddress values through FormatUtility.
	 */
	public static ArrayList<String> getAccountMASCEmailAddressesList(Context context) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper accountEmailAddresses = getAccountMASCEmailAddresses(context);
		return FormatUtility.jsonArrayWrapperToArrayListString(accountEmailAddresses, "emailAddress");
	}
	public static boolean isAccountAllowSalesCall(Context context) {
		if (context == null) {
			return false;
		}
		return getSharedPreferencesMethod(context).getBoolean(ACCOUNT_ALLOW_SALES_CALL, false);
	}
	public static String getAccountSignupCode(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_SIGNUP_CODE, "");
	}
	/**
	 * Same blank-to-empty-object parse as the other account objects.
	 */
	public static JSONObjectWrapper getAccountNotification(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(ACCOUNT_NOTIFICATION, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONObjectWrapper(retrievedObject.trim());
			}
			return new JSONObjectWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	public static String getAccountInvitationCode(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_INVITATION_CODE, "");
	}
	public static boolean isAccountMASCTip(Context context) {
		if (context == null) {
			return false;
		}
		return getSharedPreferencesMethod(context).getBoolean(ACCOUNT_MASC_TIP, false);
	}
	/**
	 * In this class the lock flag is written only by setAccount.
	 */
	public static boolean isAccountLocked(Context context) {
		if (context == null) {
			return false;
		}
		return getSharedPreferencesMethod(context).getBoolean(ACCOUNT_LOCK, false);
	}
	/**
	 * setAccount hands avatarName to putString unchanged. putString with null removes the key, so
	 * this then returns the empty default.
	 */
	public static String getAccountAvatarName(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(ACCOUNT_AVATAR_NAME, "");
	}
	// # ACCOUNT

	// # SUBSCRIPTION
	public static boolean setSubscriptions(Context context, long temporaryAccountId, JSONArrayWrapper subscriptionArray) {
		// Replaces the subscription list and its owner id together. A null array is stored as an
		// empty string, which getSubscriptions reads as an empty array.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setSubscriptions accountId:" + temporaryAccountId + "|subscriptionArray:" + (subscriptionArray != null ? subscriptionArray : "NULL") + "***", false, false, Utilities.getAppFolder(context, "Download"), "Subscriptions");
		return getSharedPreferencesMethod(context).edit()
				.putLong(SUBSCRIPTION_ACCOUNT_ID, temporaryAccountId)
				.putString(SUBSCRIPTION_ARRAY, subscriptionArray != null? subscriptionArray.toString(): "")
				.commit();
	}
	private static long getSubscriptionAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(SUBSCRIPTION_ACCOUNT_ID, -1);
	}
	public static JSONArrayWrapper getSubscriptions(Context context, long accountId) {
		if (context == null) {
			return null;
		}
		// The owner check comes first. After signout the owner is -1, so any real account id gets
		// null, while passing -1 gets the empty array.
		if (accountId == getSubscriptionAccountId(context)) {
			try {
				String retrievedObject = getSharedPreferencesMethod(context).getString(SUBSCRIPTION_ARRAY, "");
				if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
					return new JSONArrayWrapper(retrievedObject.trim());
				}
				return new JSONArrayWrapper();
			} catch (JSONException e) {
				MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
			}
		}
		return null;
	}
	/**
	 * Wraps the entry at indexToRetrieve in a Subscription. Returns null when the owner check in
	 * getSubscriptions fails.
	 */
	public static Subscription getSubscription(Context context, long accountId, int indexToRetrieve) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper subscriptionArray = getSubscriptions(context, accountId);
		if (subscriptionArray != null) {
			JSONObjectWrapper subscriptionObject = subscriptionArray.getJSONObjectWrapper(indexToRetrieve);
			Subscription subscription = new Subscription(subscriptionObject);
			return subscription;
		}
		return null;
	}

	/**
	 * Stores the count with its own owner id, separate from the subscription owner, so the two
	 * owners can differ.
	 */
	public static boolean setAllowedNumberCount(Context context, long temporaryAccountId, int allowedNumberCount) {
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setAllowedNumberCount allowedNumberCount:" + allowedNumberCount + "***", false, false, Utilities.getAppFolder(context, "Download"), "AllowNumberCount");
		return getSharedPreferencesMethod(context).edit()
				.putLong(ALLOWED_NUMBER_COUNT_ACCOUNT_ID, temporaryAccountId)
				.putInt(ALLOWED_NUMBER_COUNT, allowedNumberCount)
				.commit();
	}
	private static long getAllowedNumberCountAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(ALLOWED_NUMBER_COUNT_ACCOUNT_ID, -1);
	}
	/**
	 * Returns -1 both for an owner mismatch and for a missing count, so -1 alone does not say
	 * which case occurred.
	 */
	public static int getAllowedNumberCount(Context context, long accountId) {
		if (context == null) {
			return -1;
		}
		if (accountId == getAllowedNumberCountAccountId(context)) {
			return getSharedPreferencesMethod(context).getInt(ALLOWED_NUMBER_COUNT, -1);
		}
		return -1;
	}

	// # SUBSCRIPTION

	// # AD
	public static boolean setAd(Context context, JSONObjectWrapper adObject) {
		// Logs first, then returns false for a null ad object without changing any stored value.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setAd adObject:" + (adObject != null ? adObject : "NULL") + "***", false, false, Utilities.getAppFolder(context, "Download"), "Ad");
		if (adObject == null) {
			return false;
		}
		// Missing fields fall back to -1 or an empty string, and those fallbacks are stored as
		// they are.
		long adId = adObject.get("id", -1);
		String adName = adObject.get("name", "");
		String adImageUrl = adObject.get("imageUrl", "");
		String adBannerUrl = adObject.get("bannerUrl", "");
		String adDestinationUrl = adObject.get("destinationUrl", "");
		String adExpiryDate = adObject.get("expiryDate", "");

		// The image download call is made before the commit, so it happens whatever the commit
		// result is.
		Functions.downloadImage(context, null, null, null, null, null, adId, adImageUrl, null, 1080, false, -1);
		return getSharedPreferencesMethod(context).edit()
				.putLong(AD_ID, adId)
				.putString(AD_NAME, adName)
				.putString(AD_IMAGE_URL, adImageUrl)
				.putString(AD_BANNER_URL, adBannerUrl)
				.putString(AD_DESTINATION_URL, adDestinationUrl)
				.putString(AD_EXPIRY_DATE, adExpiryDate)
				.commit();
	}
	/**
	 * Reads the current value, logs it, then stores one more. With nothing stored the getter gives
	 * 1, so the first call stores 2.
	 */
	public static boolean incrementInterstitialAdImageCount(Context context) {
		if (context == null) {
			return false;
		}
		int currentAdImageCount = getAdImageCount(context);
		DebugLog.w(context, Functions.getAppName(context), "incrementInterstitialAdImageCount currentAdImageCount:" + currentAdImageCount + "***", false, false, Utilities.getAppFolder(context, "Download"), "AdImageCount");
		return getSharedPreferencesMethod(context).edit()
				.putInt(AD_IMAGE_COUNT, ++currentAdImageCount)
				.commit();
	}
	/**
	 * The banner counter starts from 0, so its first increment stores 1.
	 */
	public static boolean incrementAdBannerCount(Context context) {
		if (context == null) {
			return false;
		}
		int currentAdBannerCount = getAdBannerCount(context);
		DebugLog.w(context, Functions.getAppName(context), "incrementAdBannerCount currentAdBannerCount:" + currentAdBannerCount + "***", false, false, Utilities.getAppFolder(context, "Download"), "AdBannerCount");
		return getSharedPreferencesMethod(context).edit()
				.putInt(AD_BANNER_COUNT, ++currentAdBannerCount)
				.commit();
	}
	/**
	 * Resets to 1, the same value the image counter reads as when never written.
	 */
	public static boolean resetAdImageCount(Context context) {
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "resetAdImageCount", false, false, Utilities.getAppFolder(context, "Download"), "ResetAdImageCount");
		return getSharedPreferencesMethod(context).edit()
				.putInt(AD_IMAGE_COUNT, 1)
				.commit();
	}
	public static long getAdId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(AD_ID, -1);
	}
	public static String getAdName(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(AD_NAME, "");
	}
	public static String getAdImageUrl(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(AD_IMAGE_URL, "");
	}
	public static String getAdBannerUrl(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(AD_BANNER_URL, "");
	}
	public static String getAdDestinationUrl(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(AD_DESTINATION_URL, "");
	}
	public static String getAdExpiryDate(Context context) {
		if (context == null) {
			return "";
		}
		return getSharedPreferencesMethod(context).getString(AD_EXPIRY_DATE, "");
	}
	public static int getAdImageCount(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getInt(AD_IMAGE_COUNT, 1);
	}
	public static int getAdBannerCount(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getInt(AD_BANNER_COUNT, 0);
	}
	// # AD

	// # CONTACT
	public static boolean setContacts(Context context, long temporaryAccountId, boolean updateNumbersEmailAddresses, JSONArrayWrapper contactsArray) {
		// Replaces one account's contacts in the database and records that account as the contacts
		// owner.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setContacts updateNumbersEmailAddresses:" + updateNumbersEmailAddresses + "|contacts:" + (contactsArray != null ? "[hidden]" : "NULL") + "***", false, false, Utilities.getAppFolder(context, "Download"), "Contacts");
		boolean contactsSaved = false;
		ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
		// An empty array deletes the account's contacts and returns true without updating the
		// stored owner id. A null array skips both branches and returns false.
		if (contactsArray != null && contactsArray.length() == 0) {
			contentManager.deleteAllContacts(temporaryAccountId);
			return true;
		}
		if (contactsArray != null && contactsArray.length() > 0) {
			// Existing contacts are deleted before the insert. The owner id is committed only
			// after a successful insert, and a failed insert returns false after the delete has
			// already happened.
			contentManager.deleteAllContacts(temporaryAccountId);
			contactsSaved = contentManager.insertContactsData(context, temporaryAccountId, updateNumbersEmailAddresses, contactsArray);
			if (contactsSaved) {
				return getSharedPreferencesMethod(context).edit()
						.putLong(CONTACTS_ACCOUNT_ID, temporaryAccountId)
						.commit();
			}
		}
		return false;
	}
	private static long getContactsAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(CONTACTS_ACCOUNT_ID, -1);
	}
	public static boolean updateContactObject(Context context, long temporaryAccountId, JSONObjectWrapper contactObject) {
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "updateContactObject contactObject:" + (contactObject != null ? contactObject.toString() : "NULL") + "***");
		boolean isSave = true;
		// Returns true without writing when the given account is not the contacts owner. isSave
		// starts true, and only the matching branch can change it.
		if (temporaryAccountId == getContactsAccountId(context)) {
			ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
			// Insert the Contacts
			isSave &= contentManager.iterateContactsArray(context, temporaryAccountId, contactObject, true);
		}
		return isSave;
	}
	/**
	 * Builds one contact as JSON from its contact row plus its phone and email rows. Returns null
	 * when the account is not the contacts owner, when the contact has no row, or when a stored
	 * JSON column fails to parse.
	 */
	public static JSONObjectWrapper getContactObject(Context context, long accountId, long contactId) {
		MASCLog.w(context, "getContactObject contactId:" + contactId + "***");
		if (context == null) {
			return null;
		}
		try {
			if (context.getApplicationContext() == null) {
				return null;
			}
			if (accountId == getContactsAccountId(context)) {
				// ContentManager
				ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
				// Contact displayed in the Profile
				Cursor contactCursor = contentManager != null? contentManager.selectContact(accountId, contactId) : null;
				// Open Cursor
				if (contactCursor != null && contactCursor.getCount() > 0) {
					// Only the first row is read, and contactID is filled from the argument rather
					// than from the row.
					contactCursor.moveToFirst();
					long profileID = contactCursor.getLong(contactCursor.getColumnIndex("profileID"));
					String lastName = contactCursor.getString(contactCursor.getColumnIndex("lastName"));
					String firstName = contactCursor.getString(contactCursor.getColumnIndex("firstName"));
					String middleInitial = contactCursor.getString(contactCursor.getColumnIndex("middleInitial"));
					String nickName = contactCursor.getString(contactCursor.getColumnIndex("nickname"));
					String company = contactCursor.getString(contactCursor.getColumnIndex("company"));
					String dateOfBirth = contactCursor.getString(contactCursor.getColumnIndex("dateOfBirth"));
					// The preference, image and greeting columns hold JSON text and are parsed
					// here. Malformed text ends in the catch block, and the method returns null.
					JSONObjectWrapper preferenceObject = new JSONObjectWrapper(contactCursor.getString(contactCursor.getColumnIndex("preference")));
					JSONObjectWrapper imageObject = new JSONObjectWrapper(contactCursor.getString(contactCursor.getColumnIndex("image")));
					String entryDate = contactCursor.getString(contactCursor.getColumnIndex("entryDate"));
					JSONObjectWrapper greetingObject = new JSONObjectWrapper(contactCursor.getString(contactCursor.getColumnIndex("greeting")));
					JSONObjectWrapper contactInfoObject = new JSONObjectWrapper();
					contactInfoObject.put("contactID", contactId);
					contactInfoObject.put("profileID", profileID);
					contactInfoObject.put("lastname", lastName);
					contactInfoObject.put("firstname", firstName);
					contactInfoObject.put("middleInitial", middleInitial);
					contactInfoObject.put("nickName", nickName);
					contactInfoObject.put("company", company);
					contactInfoObject.put("dateOfBirth", dateOfBirth);
					contactInfoObject.put("preference", preferenceObject);
					contactInfoObject.put("image", imageObject);
					contactInfoObject.put("entryDate", entryDate);
					contactInfoObject.put("greeting", greetingObject);
					JSONArrayWrapper phoneArray = new JSONArrayWrapper();
					// Contact Number displayed in the Profile
					Cursor profileNumberCursor = contentManager != null? contentManager.selectPhoneNumbers(contactId) : null;
					// Each phone row becomes an object with number, description, country,
					// countryCode and default fields, in cursor order.
					for (int k = 0; k < profileNumberCursor.getCount(); k++) {
						profileNumberCursor.moveToPosition(k);
						String phoneNumber = profileNumberCursor.getString(profileNumberCursor.getColumnIndex("phoneNumber"));
						String phoneDescription = profileNumberCursor.getString(profileNumberCursor.getColumnIndex("phoneDescription"));
						String country = profileNumberCursor.getString(profileNumberCursor.getColumnIndex("country"));
						String countryCode = profileNumberCursor.getString(profileNumberCursor.getColumnIndex("countryCode"));
						// isDefault is stored as text. Boolean.valueOf gives true only for true in
						// any letter case, so 1 or yes read as false.
						boolean isDefault = Boolean.valueOf(profileNumberCursor.getString(profileNumberCursor.getColumnIndex("isDefault")));
						JSONObjectWrapper contactNumberObject = new JSONObjectWrapper();
						contactNumberObject.put("number", phoneNumber);
						contactNumberObject.put("description", phoneDescription);
						contactNumberObject.put("country", country);
						contactNumberObject.put("countryCode", countryCode);
						contactNumberObject.put("default", isDefault);
						phoneArray.put(contactNumberObject);
					}
					if (profileNumberCursor != null) {
						profileNumberCursor.close();
					}
					JSONArrayWrapper emailArray = new JSONArrayWrapper();
					// Contact Email Address displayed in the Profile
					Cursor profileEmailCursor = contentManager != null? contentManager.selectEmailAddresses(contactId) : null;
					// The emailId and emailDescription columns map to the JSON keys id and
					// description.
					for (int k = 0; k < profileEmailCursor.getCount(); k++) {
						profileEmailCursor.moveToPosition(k);
						long emailId = profileEmailCursor.getLong(profileEmailCursor.getColumnIndex("emailId"));
						String emailAddress = profileEmailCursor.getString(profileEmailCursor.getColumnIndex("emailAddress"));
						String description = profileEmailCursor.getString(profileEmailCursor.getColumnIndex("emailDescription"));
						JSONObjectWrapper emailObject = new JSONObjectWrapper();
						emailObject.put("id", emailId);
						emailObject.put("emailAddress", emailAddress);
						emailObject.put("description", description);
						emailArray.put(emailObject);
					}
					if (profileEmailCursor != null) {
						profileEmailCursor.close();
					}
					contactInfoObject.put("phone", phoneArray);
					contactInfoObject.put("email", emailArray);
					// The contact cursor is closed before returning. The phone and email cursors
					// were closed after their loops.
					contactCursor.close();
					return contactInfoObject;
				}
				// Close Cursor
				if (contactCursor != null) {
					contactCursor.close();
				}
			}
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	/**
	 * Resolves a phone number or email address to a contact id and returns the same JSON as the
	 * id-based overload. Returns null when no row matches or the account is not the contacts
	 * owner.
	 */
	public static JSONObjectWrapper getContactObject(Context context, long accountId, String communicationAddress) {
		if (context == null) {
			return null;
		}
		if (context.getApplicationContext() == null) {
			return null;
		}
		if (accountId == getContactsAccountId(context)) {
			ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
			// Search by phone number first, then by email address
			Cursor profileNumberCursor = contentManager != null? contentManager.searchContactPhone(context, accountId, communicationAddress, 310, false) : null;
			// The phone cursor is closed before it is replaced by the email search.
			if (profileNumberCursor == null || profileNumberCursor.getCount() == 0) {
				if (profileNumberCursor != null) {
					profileNumberCursor.close();
				}
				profileNumberCursor = contentManager != null? contentManager.searchContactEmail(context, accountId, communicationAddress, 310, false) : null;
			}
			if (profileNumberCursor != null && profileNumberCursor.getCount() > 0) {
				profileNumberCursor.moveToFirst();
				// Only the first matching row's id is used.
				long contactId = profileNumberCursor.getLong(profileNumberCursor.getColumnIndex("id"));
				profileNumberCursor.close();
				return getContactObject(context, accountId, contactId);
			}
			// Close Cursor
			if (profileNumberCursor != null) {
				profileNumberCursor.close();
			}
		}
		return null;
	}
	// # CONTACT

	// # HUB
	public static boolean setHubData(Context context, long temporaryAccountId, int queryPage, JSONArrayWrapper hubArray, int deleteCountFromLatestThread, boolean parseThreads) {
		// Saves one page of hub data. Before anything else it deletes thread rows through two
		// deleteThread calls that pass deleteCountFromLatestThread through, and this happens even
		// when the new array is empty.
		if (context == null) {
			return false;
		}
		// A null array counts as length 0, which sends it down the delete-all path below.
		int hubLength = hubArray != null? hubArray.length() : 0;
		DebugLog.w(	context,
					Functions.getAppName(context),
					"setHubData queryPage:" + queryPage +
							"|deleteCountFromLatestThread:" + deleteCountFromLatestThread +
							"|parseThreads:" + parseThreads +
							"|hubLength:" + hubLength +
							"|hubData:" + (hubArray != null ? hubArray.toString() : "NULL") + "***",
					false,
					false,
					Utilities.getAppFolder(context, "Download"),
					"Hub");

		ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
		// Delete Missed Thread
		int deleteMissed = contentManager != null? contentManager.deleteThread(context, temporaryAccountId, 2, 4, deleteCountFromLatestThread) : 0;
		MASCLog.w(context, "setHubData Delete Missed messages:" + deleteMissed + "***");
		// Delete New Thread
		int deleteNew = contentManager != null? contentManager.deleteThread(context, temporaryAccountId, 2, 1, deleteCountFromLatestThread) : 0;
		MASCLog.w(context, "setHubData Delete New messages:" + deleteNew + "***");

		boolean isSave = false;
		// An empty page deletes all hub rows for the account and returns true. The stored hub
		// owner id is left unchanged on this path.
		if (hubLength == 0) {
			contentManager.deleteAllHub(temporaryAccountId);
			return true;
		}
		if (hubArray != null && hubLength > 0) {
			// Page 0 replaces the account's hub rows, and later pages are appended. Saving page 0
			// and then page 1 leaves the rows of both pages stored.
			if (queryPage == 0) {
				contentManager.deleteAllHub(temporaryAccountId);
			}
			// The owner id is committed only when the insert reports success.
			isSave = contentManager.insertHubData(context, temporaryAccountId, hubArray, parseThreads);
			if (isSave) {
				return getSharedPreferencesMethod(context).edit()
						.putLong(HUB_ACCOUNT_ID, temporaryAccountId)
						.commit();
			}
		}
		return false;
	}
	private static long getHubAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(HUB_ACCOUNT_ID, -1);
	}
	/**
	 * Rebuilds the inbox as JSON from the database: one object per hub row, with id, contactID,
	 * communicationAddress, newThread and a nested thread array. Returns null when the account is
	 * not the hub owner or a stored medias value fails to parse.
	 */
	public static JSONArrayWrapper getHubArray(Context context, long accountId) {
		if (context != null && accountId == getHubAccountId(context)) {
			try {
				JSONArrayWrapper hubArray = new JSONArrayWrapper();
				ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
				// Hub displayed in the Inbox
				Cursor hubCursor = contentManager != null? contentManager.selectHubDisplayByType(accountId, getHubDisplayType(context)) : null;
				Cursor threadCursor = null;
				for (int i = 0; i < hubCursor.getCount(); i++) {
					hubCursor.moveToPosition(i);
					long hubId = hubCursor.getLong(hubCursor.getColumnIndex("hubDisplayHubId"));
					long contactId = hubCursor.getLong(hubCursor.getColumnIndex("hubDisplayContactID"));
					String communicationAddress = hubCursor.getString(hubCursor.getColumnIndex("hubDisplayAddress"));
					int newThread = hubCursor.getInt(hubCursor.getColumnIndex("hubDisplayNewThreadCount"));
					JSONObjectWrapper hubObject = new JSONObjectWrapper();
					hubObject.put("id", hubId);
					hubObject.put("contactID", contactId);
					hubObject.put("communicationAddress", communicationAddress);
					hubObject.put("newThread", newThread);
					JSONArrayWrapper threadArray = new JSONArrayWrapper();
					// Thread displayed in the Inbox
					threadCursor = contentManager != null ? contentManager.selectAllThreads(hubId, getHubDisplayType(context)) : null;
					// Threads are selected per hub with the same display-type filter as the hub
					// rows, and that type is re-read from preferences on each call.
					for (int j = 0; j < threadCursor.getCount(); j++) {
						threadCursor.moveToPosition(j);
						long threadId = threadCursor.getLong(threadCursor.getColumnIndex("threadid"));
						long hubId2 = threadCursor.getLong(threadCursor.getColumnIndex("hubID"));
						String sid = threadCursor.getString(threadCursor.getColumnIndex("sid"));
						String to = threadCursor.getString(threadCursor.getColumnIndex("toColumn"));
						String from = threadCursor.getString(threadCursor.getColumnIndex("fromColumn"));
						String subject = threadCursor.getString(threadCursor.getColumnIndex("subject"));
						String body = threadCursor.getString(threadCursor.getColumnIndex("body"));
						int type = threadCursor.getInt(threadCursor.getColumnIndex("type"));
						int direction = threadCursor.getInt(threadCursor.getColumnIndex("direction"));
						int status = threadCursor.getInt(threadCursor.getColumnIndex("status"));
						// The medias column holds JSON array text and is parsed once for each
						// thread.
						JSONArrayWrapper medias = new JSONArrayWrapper(threadCursor.getString(threadCursor.getColumnIndex("medias")));
						String entryDate = threadCursor.getString(threadCursor.getColumnIndex("entryDate"));
						long profileID = threadCursor.getLong(threadCursor.getColumnIndex("profileID"));
						String profileName = threadCursor.getString(threadCursor.getColumnIndex("profileName"));
						JSONObjectWrapper threadObject = new JSONObjectWrapper();
						threadObject.put("id", threadId);
						threadObject.put("hubID", hubId2);
						threadObject.put("sid", sid);
						threadObject.put("to", to);
						threadObject.put("from", from);
						threadObject.put("subject", subject);
						threadObject.put("body", body);
						threadObject.put("type", type);
						threadObject.put("direction", direction);
						threadObject.put("status", status);
						threadObject.put("medias", medias);
						threadObject.put("entryDate", entryDate);
						threadObject.put("profileID", profileID);
						threadObject.put("profileName", profileName);
						threadArray.put(threadObject);
					}
					if (threadCursor != null) {
						threadCursor.close();
					}
					hubObject.put("thread", threadArray);
					hubArray.put(hubObject);
				}
				// Close Hub Cursor
				if (hubCursor != null) {
					hubCursor.close();
				}
				return hubArray;
			} catch (JSONException e) {
				MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
			}
		}
		return null;
	}
	/**
	 * Looks up the hub row for an address and returns its hubDisplayHubId, or -1 when there is no
	 * row. This lookup does not check the stored hub owner.
	 */
	public static long getHubId(Context context, long accountId, String communicationAddress) {
		if (context == null) {
			return -1;
		}
		ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
		// Hub displayed in the Inbox
		Cursor hubCursor = contentManager != null? contentManager.selectHubDisplay(accountId, communicationAddress) : null;
		if (hubCursor != null && hubCursor.getCount() > 0) {
			hubCursor.moveToFirst();
			long hubId = hubCursor.getLong(hubCursor.getColumnIndex("hubDisplayHubId"));
			// Close Hub Cursor
			hubCursor.close();
			return hubId;
		}
		return -1;
	}
	/**
	 * Reads contactID from the hub row for hubId, or returns -1 when no row exists.
	 */
	public static long getHubContactId(Context context, long hubId) {
		if (context == null) {
			return -1;
		}
		ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
		// Hub
		Cursor hubCursor = contentManager != null? contentManager.selectHub(hubId) : null;
		if (hubCursor != null && hubCursor.getCount() > 0) {
			hubCursor.moveToFirst();
			long contactId = hubCursor.getLong(hubCursor.getColumnIndex("contactID"));
			// Close Hub Cursor
			hubCursor.close();
			return contactId;
		}
		return -1;
	}
	/**
	 * Same lookup as getHubContactId, but returns communicationAddress, and null instead of -1
	 * when the row is missing.
	 */
	public static String getHubAddress(Context context, long hubId) {
		if (context == null) {
			return null;
		}
		ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
		// Hub
		Cursor hubCursor = contentManager != null? contentManager.selectHub(hubId) : null;
		if (hubCursor != null && hubCursor.getCount() > 0) {
			hubCursor.moveToFirst();
			String communicationAddress = hubCursor.getString(hubCursor.getColumnIndex("communicationAddress"));
			// Close Hub Cursor
			hubCursor.close();
			return communicationAddress;
		}
		return null;
	}
	/**
	 * Returns an open cursor over the hub's threads, filtered by the stored display type. The
	 * caller owns the cursor and must close it.
	 */
	public static Cursor getHubThread(Context context, long hubId) {
		if (context == null) {
			return null;
		}
		ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
		return contentManager.selectAllThreads(hubId, getHubDisplayType(context));
	}
	public static long getHubThreadItemId(Context context, long hubId, int position) {
		if (context == null) {
			return -1;
		}
		Cursor itemThread = getHubThread(context, hubId);
		// Positions are zero-based: with 5 threads, positions 0 to 4 return an id and position 5
		// returns -1.
		if (itemThread != null && itemThread.getCount() > position) {
			itemThread.moveToPosition(position);
			long threadId = itemThread.getLong(itemThread.getColumnIndex("threadid"));
			itemThread.close();
			return threadId;
		}
		return -1;
	}
	/**
	 * Changes the filter that getHubArray, getHubThread and getHubThreadItemId apply on their next
	 * query.
	 */
	public static boolean setHubDisplayType(Context context, int type) {
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setHubDisplayType type:" + type +  "***", false, false, Utilities.getAppFolder(context, "Download"), "HubDisplayType");
		return getSharedPreferencesMethod(context).edit()
				.putInt(HUB_DISPLAY_TYPE, type)
				.commit();
	}
	/**
	 * -1 until a type is set, and that value is passed to the database queries as it is.
	 */
	public static int getHubDisplayType(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getInt(HUB_DISPLAY_TYPE, -1);
	}
	// # HUB

	// # GALLERY
	public static boolean setGallery(Context context, long temporaryAccountId, JSONArrayWrapper galleryArray) {
		// Synchronizes the account's gallery rows with the given array. updateAllGallery is first
		// called for the whole account; then each item is inserted or updated depending on whether
		// selectGallery already finds its id.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setGallery gallery:" + (galleryArray != null ? galleryArray.toString() : "NULL") + "***", false, false, Utilities.getAppFolder(context, "Download"), "Gallery");
		ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
		// An array that JSONArrayWrapper.isValid rejects gets only the account-wide update, and
		// the method returns true.
		if (!JSONArrayWrapper.isValid(galleryArray)) {
			contentManager.updateAllGallery(temporaryAccountId, 741);
			return true;
		}
		if (galleryArray != null && galleryArray.length() > 0) {
			contentManager.updateAllGallery(temporaryAccountId, 741);
			Cursor galleryCursor = null;
			for (int i = 0; i < galleryArray.length(); i++) {
				JSONObjectWrapper galleryObject = galleryArray.getJSONObjectWrapper(i);
				long galleryId = galleryObject.get("id", -1);
				String name = galleryObject.get("name", "");
				String url = galleryObject.get("url", "");
				String thumbnailUrl = galleryObject.get("thumbnail", "");
				galleryCursor = contentManager != null? contentManager.selectGallery(temporaryAccountId, galleryId) : null;
				// Insert when no row exists for this account and id, update otherwise, so ids
				// already present take the update path.
				if (galleryCursor == null || galleryCursor.getCount() == 0) {
					contentManager.insertGallery(context, temporaryAccountId, galleryId, name, url, thumbnailUrl, null, 742);
				} else {
					contentManager.updateGallery(context, temporaryAccountId, galleryId, name, url, thumbnailUrl, null, 742);
				}
				if (galleryCursor != null) {
					galleryCursor.close();
				}
			}
			// Return
			return true;
		}
		return false;
	}
	/**
	 * Returns an open cursor over all gallery rows of the account, which the caller closes. No
	 * owner check is made.
	 */
	public static Cursor getGallery(Context context, long accountId) {
		if (context == null) {
			return null;
		}
		return ((MascApplication)(context.getApplicationContext())).openContentManager().selectAllGallery(accountId);
	}
	/**
	 * Maps gallery columns back to the JSON field names that setGallery reads; for example,
	 * galleryThumbnailUrl becomes thumbnail. Returns null when no row exists.
	 */
	public static JSONObjectWrapper getGalleryItemObject(Context context, long accountId, long galleryId) {
		if (context == null) {
			return null;
		}
		try {
			// ContentManager
			ContentManager contentManager = ((MascApplication)(context.getApplicationContext())).openContentManager();
			Cursor galleryCursor = contentManager != null? contentManager.selectGallery(accountId, galleryId) : null;
			// Open Cursor
			if (galleryCursor != null && galleryCursor.getCount() > 0) {
				galleryCursor.moveToFirst();
				long id = galleryCursor.getLong(galleryCursor.getColumnIndex("galleryId"));
				String name = galleryCursor.getString(galleryCursor.getColumnIndex("galleryName"));
				String url = galleryCursor.getString(galleryCursor.getColumnIndex("galleryUrl"));
				String thumbnailUrl = galleryCursor.getString(galleryCursor.getColumnIndex("galleryThumbnailUrl"));
				JSONObjectWrapper galleryObject = new JSONObjectWrapper();
				galleryObject.put("id", id);
				galleryObject.put("name", name);
				galleryObject.put("url", url);
				galleryObject.put("thumbnail", thumbnailUrl);
				galleryCursor.close();
				return galleryObject;
			}
			// Close Cursor
			if (galleryCursor != null) {
				galleryCursor.close();
			}
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	// # GALLERY

	// # BLOCKED NUMBERS
	public static boolean setBlockedNumbers(Context context, long temporaryAccountId, JSONArrayWrapper blockedNumbersArray) {
		// Owner id and array are written in one commit, with the array text trimmed.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setBlockedNumbers blockedNumbers:" + blockedNumbersArray + "***", false, false, Utilities.getAppFolder(context, "Download"), "BlockedNumbers");
		return getSharedPreferencesMethod(context).edit()
				.putLong(BLOCKED_NUMBERS_ACCOUNT_ID, temporaryAccountId)
				.putString(BLOCKED_NUMBERS, blockedNumbersArray.toString().trim())
				.commit();
	}
	private static long getBlockedNumbersAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(BLOCKED_NUMBERS_ACCOUNT_ID, -1);
	}
	/**
	 * Returns null for a null Context or a different owner, and an empty array when the stored
	 * text is blank. A parse failure also ends in null.
	 */
	public static JSONArrayWrapper getBlockedNumbers(Context context, long accountId) {
		if (context != null && accountId == getBlockedNumbersAccountId(context)) {
			try {
				String retrievedObject = getSharedPreferencesMethod(context).getString(BLOCKED_NUMBERS, "");
				if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
					return new JSONArrayWrapper(retrievedObject.trim());
				}
				// Safety feature: it returns an empty object instead of null
				return new JSONArrayWrapper();
			} catch (JSONException e) {
				MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
			}
		}
		return null;
	}
	/**
	 * Linear search by id; entries without an id read as -1.
	 */
	public static JSONObjectWrapper getBlockedNumber(Context context, long accountId, long id) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper blockedNumberArray = getBlockedNumbers(context, accountId);
		if (blockedNumberArray != null && blockedNumberArray.length() > 0) {
			for (int i = 0; i < blockedNumberArray.length(); i++) {
				JSONObjectWrapper jsonObject = blockedNumberArray.getJSONObjectWrapper(i);
				long jsonId = jsonObject.get("id", -1);
				if (id == jsonId) {
					return jsonObject;
				}
			}
		}
		return null;
	}
	// # BLOCKED NUMBERS

	// # BLOCKED EMAILS
	public static boolean setBlockedEmails(Context context, long temporaryAccountId, JSONArrayWrapper blockedEmailsArray) {
		// Same owner-and-JSON pattern as setBlockedNumbers, under separate keys.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setBlockedEmails blockedEmails:" + blockedEmailsArray + "***", false, false, Utilities.getAppFolder(context, "Download"), "BlockedEmails");
		return getSharedPreferencesMethod(context).edit()
				.putLong(BLOCKED_EMAILS_ACCOUNT_ID, temporaryAccountId)
				.putString(BLOCKED_EMAILS, blockedEmailsArray.toString().trim())
				.commit();
	}
	private static long getBlockedEmailsAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(BLOCKED_EMAILS_ACCOUNT_ID, -1);
	}
	/**
	 * Same owner check and parse rules as getBlockedNumbers.
	 */
	public static JSONArrayWrapper getBlockedEmails(Context context, long accountId) {
		if (context != null && accountId == getBlockedEmailsAccountId(context)) {
			try {
				String retrievedObject = getSharedPreferencesMethod(context).getString(BLOCKED_EMAILS, "");
				if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
					return new JSONArrayWrapper(retrievedObject.trim());
				}
				// Safety feature: it returns an empty object instead of null
				return new JSONArrayWrapper();
			} catch (JSONException e) {
				MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
			}
		}
		return null;
	}
	public static JSONObjectWrapper getBlockedEmail(Context context, long accountId, long id) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper blockedEmailArray = getBlockedEmails(context, accountId);
		if (blockedEmailArray != null && blockedEmailArray.length() > 0) {
			for (int i = 0; i < blockedEmailArray.length(); i++) {
				JSONObjectWrapper jsonObject = blockedEmailArray.getJSONObjectWrapper(i);
				long jsonId = jsonObject.get("id", -1);
				if (id == jsonId) {
					return jsonObject;
				}
			}
		}
		return null;
	}
	// # BLOCKED EMAILS

	// # AVAILABILITY
	public static boolean setAvailabilityArray(Context context, long temporaryAccountId, JSONArrayWrapper availabilityArray) {
		// Stores the availability list with its owner. updateAvailabilityObject and
		// deleteAvailabilityObject write their results back through this method.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setAvailabilityArray availabilityArray:" + availabilityArray + "***", false, false, Utilities.getAppFolder(context, "Download"), "Availability");
		return getSharedPreferencesMethod(context).edit()
				.putLong(AVAILABILITY_ACCOUNT_ID, temporaryAccountId)
				.putString(AVAILABILITY, availabilityArray.toString().trim())
				.commit();
	}
	private static long getAvailabilityAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(AVAILABILITY_ACCOUNT_ID, -1);
	}
	/**
	 * Same owner check and parse rules as the blocked-number reader.
	 */
	public static JSONArrayWrapper getAvailabilityArray(Context context, long accountId) {
		if (context != null && accountId == getAvailabilityAccountId(context)) {
			try {
				String retrievedObject = getSharedPreferencesMethod(context).getString(AVAILABILITY, "");
				if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
					return new JSONArrayWrapper(retrievedObject.trim());
				}
				// Safety feature: it returns an empty object instead of null
				return new JSONArrayWrapper();
			} catch (JSONException e) {
				MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
			}
		}
		return null;
	}
	/**
	 * Returns the first entry whose id equals the given id, or null.
	 */
	public static JSONObjectWrapper getAvailabilityObject(Context context, long accountId, long id) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper availabilityArray = getAvailabilityArray(context, accountId);
		if (availabilityArray != null && availabilityArray.length() > 0) {
			for (int i = 0; i < availabilityArray.length(); i++) {
				JSONObjectWrapper availabilityObject = availabilityArray.getJSONObjectWrapper(i);
				long idFromArray = availabilityObject.get("id", -1);
				if (id == idFromArray) {
					return availabilityObject;
				}
			}
		}
		return null;
	}
	/**
	 * Replaces every stored entry whose id equals the new object's id, and writes the array back
	 * only when at least one entry matched. With ids 1, 2, 3 and an object with id 2 the result is
	 * 1, new 2, 3; with id 9 nothing is written and false is returned.
	 */
	public static boolean updateAvailabilityObject(Context context, long accountId, JSONObjectWrapper object) {
		if (context == null) {
			return false;
		}
		boolean isSave = false;
		JSONArrayWrapper newAvailabilityArray = new JSONArrayWrapper();
		JSONArrayWrapper availabilityArray = getAvailabilityArray(context, accountId);
		if (availabilityArray != null && availabilityArray.length() > 0) {
			for (int i = 0; i < availabilityArray.length(); i++) {
				JSONObjectWrapper availabilityObject = availabilityArray.getJSONObjectWrapper(i);
				long idFromArray = availabilityObject.get("id", -1);
				long idFromObject = object.get("id", -1);
				if (idFromObject != idFromArray) {
					newAvailabilityArray.put(availabilityObject);
				} else {
					isSave = true;
					newAvailabilityArray.put(object);
				}
			}
		}
		// The rewrite passes the same accountId as the owner, so the list stays readable for that
		// account.
		if (isSave) {
			return setAvailabilityArray(context, accountId, newAvailabilityArray);
		}
		return false;
	}
	/**
	 * Removes every entry with the given id and rewrites only if one was found. Ids 1, 2, 2 with
	 * id 2 become just 1, and an unknown id returns false.
	 */
	public static boolean deleteAvailabilityObject(Context context, long accountId, long id) {
		if (context == null) {
			return false;
		}
		boolean isSave = false;
		JSONArrayWrapper newAvailabilityArray = new JSONArrayWrapper();
		JSONArrayWrapper availabilityArray = getAvailabilityArray(context, accountId);
		if (availabilityArray != null && availabilityArray.length() > 0) {
			for (int i = 0; i < availabilityArray.length(); i++) {
				JSONObjectWrapper availabilityObject = availabilityArray.getJSONObjectWrapper(i);
				long idFromArray = availabilityObject.get("id", -1);
				if (id != idFromArray) {
					newAvailabilityArray.put(availabilityObject);
				} else {
					isSave = true;
				}
			}
		}
		if (isSave) {
			return setAvailabilityArray(context, accountId, newAvailabilityArray);
		}
		return false;
	}
	// # AVAILABILITY

	// # STATS
	public static boolean setStatistics(Context context, long temporaryAccountId, JSONObjectWrapper object) {
		// A null object is stored as an empty string, which getStatisticsObject reads back as an
		// empty object.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setStatistics statisticsObject:" + (object != null ? object : "NULL") + "***", false, false, Utilities.getAppFolder(context, "Download"), "Statistics");
		return getSharedPreferencesMethod(context).edit()
				.putLong(STATISTICS_ACCOUNT_ID, temporaryAccountId)
				.putString(STATISTICS, object != null ? object.toString() : "")
				.commit();
	}
	private static long getStatisticsAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(STATISTICS_ACCOUNT_ID, -1);
	}
	/**
	 * Returns null for a null Context or another owner. Otherwise it returns the parsed object,
	 * which is empty when nothing is stored.
	 */
	public static JSONObjectWrapper getStatisticsObject(Context context, long accountId) {
		if (context != null && accountId == getStatisticsAccountId(context)) {
			try {
				String retrievedObject = getSharedPreferencesMethod(context).getString(STATISTICS, "");
				if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
					return new JSONObjectWrapper(retrievedObject.trim());
				}
				// Safety feature: it returns an empty object instead of null
				return new JSONObjectWrapper();
			} catch (JSONException e) {
				MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
			}
		}
		return null;
	}
	/**
	 * Reads the startDate field. An empty string covers a missing field, another owner and a null
	 * Context alike; getStatisticsEndDate follows the same rule for endDate.
	 */
	public static String getStatisticsStartDate(Context context, long accountId) {
		if (context == null) {
			return "";
		}
		JSONObjectWrapper statisticsObject = getStatisticsObject(context, accountId);
		if (statisticsObject != null) {
			return statisticsObject.get(STATISTICS_START_DATE, "");
		}
		return "";
	}
	public static String getStatisticsEndDate(Context context, long accountId) {
		if (context == null) {
			return "";
		}
		JSONObjectWrapper statisticsObject = getStatisticsObject(context, accountId);
		if (statisticsObject != null) {
			return statisticsObject.get(STATISTICS_END_DATE, "");
		}
		return "";
	}

	// # SMS
	public static JSONObjectWrapper getStatisticsSmsObject(Context context, long accountId) {
		// Returns the nested sms object, a new empty object when that field is missing, or null
		// when no statistics are available for this account.
		if (context == null) {
			return null;
		}
		JSONObjectWrapper statisticsObject = getStatisticsObject(context, accountId);
		if (statisticsObject != null) {
			return statisticsObject.get(STATISTICS_SMS, new JSONObjectWrapper());
		}
		return null;
	}
	/**
	 * The count is 0 for another owner or a missing field, and -1 only for a null Context. A
	 * stored inbound of 12 reads as 12, and an absent sms object reads as 0.
	 */
	public static int getStatisticsSmsInbound(Context context, long accountId) {
		if (context == null) {
			return -1;
		}
		JSONObjectWrapper statisticsSmsObject = getStatisticsSmsObject(context, accountId);
		if (statisticsSmsObject != null) {
			return statisticsSmsObject.get(STATISTICS_INBOUND_SMS_MMS_CALL_EMAIL, 0);
		}
		return 0;
	}
	public static int getStatisticsSmsOutbound(Context context, long accountId) {
		if (context == null) {
			return -1;
		}
		JSONObjectWrapper statisticsSmsObject = getStatisticsSmsObject(context, accountId);
		if (statisticsSmsObject != null) {
			return statisticsSmsObject.get(STATISTICS_OUTBOUND_SMS_MMS_CALL_EMAIL, 0);
		}
		return 0;
	}
	// # SMS

	// # MMS
	public static JSONObjectWrapper getStatisticsMmsObject(Context context, long accountId) {
		// The MMS, call and email groups mirror the SMS accessors, each with its own nested field
		// name and the same fallbacks.
		if (context == null) {
			return null;
		}
		JSONObjectWrapper statisticsObject = getStatisticsObject(context, accountId);
		if (statisticsObject != null) {
			return statisticsObject.get(STATISTICS_MMS, new JSONObjectWrapper());
		}
		return null;
	}
	public static int getStatisticsMmsInbound(Context context, long accountId) {
		if (context == null) {
			return -1;
		}
		JSONObjectWrapper statisticsMmsObject = getStatisticsMmsObject(context, accountId);
		if (statisticsMmsObject != null) {
			return statisticsMmsObject.get(STATISTICS_INBOUND_SMS_MMS_CALL_EMAIL, 0);
		}
		return 0;
	}
	public static int getStatisticsMmsOutbound(Context context, long accountId) {
		if (context == null) {
			return -1;
		}
		JSONObjectWrapper statisticsMmsObject = getStatisticsMmsObject(context, accountId);
		if (statisticsMmsObject != null) {
			return statisticsMmsObject.get(STATISTICS_OUTBOUND_SMS_MMS_CALL_EMAIL, 0);
		}
		return 0;
	}
	// # MMS

	// # CALL
	public static JSONObjectWrapper getStatisticsCallObject(Context context, long accountId) {
		if (context == null) {
			return null;
		}
		JSONObjectWrapper statisticsObject = getStatisticsObject(context, accountId);
		if (statisticsObject != null) {
			return statisticsObject.get(STATISTICS_CALL, new JSONObjectWrapper());
		}
		return null;
	}
	public static int getStatisticsCallInbound(Context context, long accountId) {
		if (context == null) {
			return -1;
		}
		JSONObjectWrapper statisticsCallObject = getStatisticsCallObject(context, accountId);
		if (statisticsCallObject != null) {
			return statisticsCallObject.get(STATISTICS_INBOUND_SMS_MMS_CALL_EMAIL, 0);
		}
		return 0;
	}
	public static int getStatisticsCallOutbound(Context context, long accountId) {
		if (context == null) {
			return -1;
		}
		JSONObjectWrapper statisticsCallObject = getStatisticsCallObject(context, accountId);
		if (statisticsCallObject != null) {
			return statisticsCallObject.get(STATISTICS_OUTBOUND_SMS_MMS_CALL_EMAIL, 0);
		}
		return 0;
	}
	// # CALL

	// # EMAIL
	public static JSONObjectWrapper getStatisticsEmailObject(Context context, long accountId) {
		if (context == null) {
			return null;
		}
		JSONObjectWrapper statisticsObject = getStatisticsObject(context, accountId);
		if (statisticsObject != null) {
			return statisticsObject.get(STATISTICS_EMAIL, new JSONObjectWrapper());
		}
		return null;
	}
	public static int getStatisticsEmailInbound(Context context, long accountId) {
		if (context == null) {
			return -1;
		}
		JSONObjectWrapper statisticsEmailObject = getStatisticsEmailObject(context, accountId);
		if (statisticsEmailObject != null) {
			return statisticsEmailObject.get(STATISTICS_INBOUND_SMS_MMS_CALL_EMAIL, 0);
		}
		return 0;
	}
	public static int getStatisticsEmailOutbound(Context context, long accountId) {
		if (context == null) {
			return -1;
		}
		JSONObjectWrapper statisticsEmailObject = getStatisticsEmailObject(context, accountId);
		if (statisticsEmailObject != null) {
			return statisticsEmailObject.get(STATISTICS_OUTBOUND_SMS_MMS_CALL_EMAIL, 0);
		}
		return 0;
	}
	// # EMAIL

	// # STATS

	// # AUDIO MESSAGES
	public static boolean setAudioMessages(Context context, long temporaryAccountId, JSONArrayWrapper audioMessagesArray) {
		// Same owner-and-JSON pattern as the other account caches.
		if (context == null) {
			return false;
		}
		DebugLog.w(context, Functions.getAppName(context), "setAudioMessages audioMessages:" + audioMessagesArray + "***", false, false, Utilities.getAppFolder(context, "Download"), "AudioGreetings");
		return getSharedPreferencesMethod(context).edit()
				.putLong(AUDIO_MESSAGES_ACCOUNT_ID, temporaryAccountId)
				.putString(AUDIO_MESSAGES, audioMessagesArray.toString().trim())
				.commit();
	}
	private static long getAudioMessagesAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(AUDIO_MESSAGES_ACCOUNT_ID, -1);
	}
	/**
	 * Returns null for another owner and an empty array when the stored text is blank.
	 */
	public static JSONArrayWrapper getAudioMessages(Context context, long accountId) {
		if ( accountId == getAudioMessagesAccountId(context)) {
			try {
				String retrievedObject = getSharedPreferencesMethod(context).getString(AUDIO_MESSAGES, "");
				if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
					return new JSONArrayWrapper(retrievedObject.trim());
				}
				// Safety feature: it returns an empty object instead of null
				return new JSONArrayWrapper();
			} catch (JSONException e) {
				MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
			}
		}
		return null;
	}
	/**
	 * Linear search by id over the owner-checked list; returns null when the id is absent.
	 */
	public static JSONObjectWrapper getAudioMessage(Context context, long accountId, long audioMessageId) {
		if (context == null) {
			return null;
		}
		JSONArrayWrapper audioMessagesArray = getAudioMessages(context, accountId);
		if (audioMessagesArray != null && audioMessagesArray.length() > 0) {
			for (int i = 0; i < audioMessagesArray.length(); i++) {
				JSONObjectWrapper audioMessageObject = audioMessagesArray.getJSONObjectWrapper(i);
				long audioMessageIdFromArray = audioMessageObject.get("id", -1);
				if (audioMessageId == audioMessageIdFromArray) {
					return audioMessageObject;
				}
			}
		}
		return null;
	}
	// # AUDIO MESSAGES

	// # CONTENT
	public static boolean setContent(Context context, JSONArrayWrapper termsAndConditionsArray, JSONArrayWrapper privacyPolicyArray) {
		// Each array is stored only when it is non-empty, so passing null or an empty array for
		// one of them keeps its previous text. The commit runs even if nothing was put.
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setContent terms:" + termsAndConditionsArray + "|privacyPolicy:" + privacyPolicyArray + "***");
		SharedPreferences.Editor editor = getSharedPreferencesMethod(context).edit();
		if (privacyPolicyArray != null && privacyPolicyArray.length() > 0) {
			editor.putString(CONTENT_POLICY, privacyPolicyArray.toString().trim());
		}
		if (termsAndConditionsArray != null && termsAndConditionsArray.length() > 0) {
			editor.putString(CONTENT_TERMS, termsAndConditionsArray.toString().trim());
		}
		return editor.commit();
	}
	public static JSONArrayWrapper getContentPrivacyPolicy(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(CONTENT_POLICY, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONArrayWrapper(retrievedObject.trim());
			}
			// Safety feature: it returns an empty object instead of null
			return new JSONArrayWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		// A parse failure here yields an empty array rather than null, unlike getStates and
		// getTimezones.
		return new JSONArrayWrapper();
	}
	/**
	 * Returns the message field of the first policy element, or an empty string when the array is
	 * empty or that field is absent. A null Context also ends in the empty string, because
	 * getContentPrivacyPolicy returns null.
	 */
	public static String getContentPrivacyPolicyString(Context context) {
		JSONArrayWrapper policyArray = getContentPrivacyPolicy(context);
		if (policyArray != null && policyArray.length() > 0) {
			JSONObjectWrapper policyObject = policyArray.getJSONObjectWrapper(0);
			if (policyObject != null && policyObject.has("message")) {
				return policyObject.get("message", "");
			}
		}
		return "";
	}
	public static JSONArrayWrapper getContentTerms(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(CONTENT_TERMS, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONArrayWrapper(retrievedObject.trim());
			}
			// Safety feature: it returns an empty object instead of null
			return new JSONArrayWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return new JSONArrayWrapper();
	}
	/**
	 * Same rule as the privacy policy: the message of the first element, or an empty string.
	 */
	public static String getContentTermsString(Context context) {
		JSONArrayWrapper termsArray = getContentTerms(context);
		if (termsArray != null && termsArray.length() > 0) {
			JSONObjectWrapper termsObject = termsArray.getJSONObjectWrapper(0);
			if (termsObject != null && termsObject.has("message")) {
				return termsObject.get("message", "");
			}
		}
		return "";
	}
	// # CONTENT

	// # STATES
	public static boolean setStates(Context context, JSONArrayWrapper statesArray) {
		// A null or empty array returns false and keeps the stored list.
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setStates states:" + statesArray + "***");
		if (statesArray != null && statesArray.length() > 0) {
			return getSharedPreferencesMethod(context).edit()
					.putString(STATES, statesArray.toString().trim())
					.commit();
		}
		return false;
	}
	/**
	 * Blank stored text gives an empty array, and a parse failure gives null.
	 */
	public static JSONArrayWrapper getStates(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(STATES, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONArrayWrapper(retrievedObject.trim());
			}
			// Safety feature: it returns an empty object instead of null
			return new JSONArrayWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	// # STATES

	// # TIMEZONES
	public static boolean setTimezones(Context context, JSONArrayWrapper timezonesArray) {
		// Same rule as setStates: only a non-empty array replaces the stored list.
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setTimezones timezones:" + timezonesArray + "***");
		if (timezonesArray != null && timezonesArray.length() > 0) {
			return getSharedPreferencesMethod(context).edit()
					.putString(TIMEZONES, timezonesArray.toString().trim())
					.commit();
		}
		return false;
	}
	public static JSONArrayWrapper getTimezones(Context context) {
		if (context == null) {
			return null;
		}
		try {
			String retrievedObject = getSharedPreferencesMethod(context).getString(TIMEZONES, "");
			if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
				return new JSONArrayWrapper(retrievedObject.trim());
			}
			// Safety feature: it returns an empty object instead of null
			return new JSONArrayWrapper();
		} catch (JSONException e) {
			MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
		}
		return null;
	}
	// # TIMEZONES

	// # REDIRECTING URL MAP
	public static boolean setRedirectingUrls(Context context, long temporaryAccountId, HashMap<String, String> redirectingUrlsMap) {
		// Converts the map into an array of key/value objects, skipping keys that
		// FormatUtility.isValid rejects, and stores it with its owner in one commit. A null or
		// empty map returns false and leaves the stored map unchanged.
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setRedirectingUrls redirectingUrlsSize:" + (redirectingUrlsMap != null ? redirectingUrlsMap.size() : "NULL") + "***");
		if (redirectingUrlsMap != null && redirectingUrlsMap.size() > 0) {
			try {
				JSONArrayWrapper redirectingUrlArray = new JSONArrayWrapper();
				// HashMap iteration order is unspecified, so the stored array's order can differ
				// between calls with equal maps.
				for(String key: redirectingUrlsMap.keySet()) {
					if (FormatUtility.isValid(key)) {
						JSONObjectWrapper redirectingUrlObject = new JSONObjectWrapper();
						redirectingUrlObject.put(SharedPreferencesWrapper.REDIRECTING_URL_KEY, key);
						redirectingUrlObject.put(SharedPreferencesWrapper.REDIRECTING_URL_VALUE, redirectingUrlsMap.get(key));
						redirectingUrlArray.put(redirectingUrlObject);
					}
				}
				return getSharedPreferencesMethod(context).edit()
						.putLong(REDIRECTING_URLS_ACCOUNT_ID, temporaryAccountId)
						.putString(REDIRECTING_URLS, redirectingUrlArray.toString())
						.commit();
			} catch (JSONException e) {
				MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
			}
		}
		return false;
	}
	private static long getRedirectingUrlsAccountId(Context context) {
		if (context == null) {
			return -1;
		}
		return getSharedPreferencesMethod(context).getLong(REDIRECTING_URLS_ACCOUNT_ID, -1);
	}
	/**
	 * Rebuilds a HashMap from the stored array. Blank text gives an empty map, and an owner
	 * mismatch or a parse failure gives null.
	 */
	public static HashMap<String, String> getRedirectingUrls(Context context, long accountId) {
		if (context != null && accountId == getRedirectingUrlsAccountId(context)) {
			try {
				HashMap<String, String> resultMap = new HashMap<>();
				String retrievedObject = getSharedPreferencesMethod(context).getString(REDIRECTING_URLS, "");
				JSONArrayWrapper redirectingUrlArray = null;
				if (retrievedObject != null && !retrievedObject.trim().contentEquals("")) {
					redirectingUrlArray = new JSONArrayWrapper(retrievedObject.trim());
				} else {
					// Safety feature: it returns an empty object instead of null
					redirectingUrlArray = new JSONArrayWrapper();
				}
				for (int i = 0; i < redirectingUrlArray.length(); i++) {
					JSONObjectWrapper redirectingUrlObject = redirectingUrlArray.getJSONObjectWrapper(i);
					if (redirectingUrlObject != null) {
						// Missing key or value fields become empty strings, and a repeated key
						// keeps the value from its last entry.
						resultMap.put(redirectingUrlObject.get(SharedPreferencesWrapper.REDIRECTING_URL_KEY, ""), redirectingUrlObject.get(SharedPreferencesWrapper.REDIRECTING_URL_VALUE, ""));
					}
				}
				return resultMap;
			} catch (JSONException e) {
				MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
			}
		}
		return null;
	}
	// # REDIRECTING URL MAP

	// # Sort
	public static boolean setLastSort(Context context, int lastSort) {
		// Stores the sort choice as given, without checking its range.
		if (context == null) {
			return false;
		}
		MASCLog.w(context, "setLastSort sort:" + lastSort + "***");
		return getSharedPreferencesMethod(context).edit()
				.putInt(LAST_SORT, lastSort)
				.commit();
	}
	public static int getLastSort(Context context) {
		if (context == null) {
			return -1;
		}
		// When nothing is stored the default is 310, not -1; -1 comes back only for a null
		// Context.
		return getSharedPreferencesMethod(context).getInt(LAST_SORT, 310);
	}
	// # Sort
}
