/*
 * Collects the client's server contract in one static class and starts each server call as a
 * background task. The contract has three parts: endpoint URLs built from BASE_URL, JSON keys for
 * request and response bodies, and numeric codes for types and statuses. Each static entry point
 * builds a log string and returns without starting anything when
 * HardwareUtility.isInternetAvailable reports false. Otherwise it creates the matching task and
 * runs it on AsyncTask.THREAD_POOL_EXECUTOR, and the result comes back through the APIListener the
 * caller supplied. Every positional value handed to a task is a String: ids, counts and flags go
 * through String.valueOf and JSON wrappers through toString. Each task reads those values by
 * position, so argument order is part of the contract.
 */
package com.welvevia.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.Message;
import com.welvevia.tasks.api.AddAudioMessageTask;
import com.welvevia.tasks.api.AddAvailabilityTask;
import com.welvevia.tasks.api.AddBlockEmailTask;
import com.welvevia.tasks.api.AddBlockNumberTask;
import com.welvevia.tasks.api.AddContactTask;
import com.welvevia.tasks.api.AddMASCEmailTask;
import com.welvevia.tasks.api.AddNumberTask;
import com.welvevia.tasks.api.AddSubscriptionTask;
import com.welvevia.tasks.api.CallTask;
import com.welvevia.tasks.api.CancelServiceTask;
import com.welvevia.tasks.api.ChangeMASCEmailTask;
import com.welvevia.tasks.api.ChangePasswordTask;
import com.welvevia.tasks.api.CheckAvailableEmailTask;
import com.welvevia.tasks.api.CheckCreateAccountAreaTask;
import com.welvevia.tasks.api.CheckCreateAccountPhoneNumberTask;
import com.welvevia.tasks.api.CheckCreateAccountZipTask;
import com.welvevia.tasks.api.ConfirmCreateAccountPhoneNumberTask;
import com.welvevia.tasks.api.ConfirmResendCreateAccountPhoneNumberTask;
import com.welvevia.tasks.api.CreateAccountTask;
import com.welvevia.tasks.api.DeleteAudioMessageTask;
import com.welvevia.tasks.api.DeleteAvailabilityTask;
import com.welvevia.tasks.api.DeleteBlockedEmailTask;
import com.welvevia.tasks.api.DeleteBlockedNumberTask;
import com.welvevia.tasks.api.DeleteContactTask;
import com.welvevia.tasks.api.DeleteContactsTask;
import com.welvevia.tasks.api.DeleteGalleryImageTask;
import com.welvevia.tasks.api.DeleteHubTask;
import com.welvevia.tasks.api.DeleteHubThreadTask;
import com.welvevia.tasks.api.DeleteMASCEmailTask;
import com.welvevia.tasks.api.DeleteNumberTask;
import com.welvevia.tasks.api.DestroyDataTask;
import com.welvevia.tasks.api.FetchAccountAvailabilityTask;
import com.welvevia.tasks.api.FetchAdTask;
import com.welvevia.tasks.api.FetchAudioMessagesTask;
import com.welvevia.tasks.api.FetchAvailabilityTask;
import com.welvevia.tasks.api.FetchBlockedEmailsTask;
import com.welvevia.tasks.api.FetchBlockedNumbersTask;
import com.welvevia.tasks.api.FetchContentTask;
import com.welvevia.tasks.api.FetchGalleryTask;
import com.welvevia.tasks.api.FetchOperatorTask;
import com.welvevia.tasks.api.FetchStatesTask;
import com.welvevia.tasks.api.FetchStatistics;
import com.welvevia.tasks.api.FetchSubscriptionAllowableNumberCountTask;
import com.welvevia.tasks.api.FetchSubscriptionTask;
import com.welvevia.tasks.api.FetchTimezonesTask;
import com.welvevia.tasks.api.ImportContactsTask;
import com.welvevia.tasks.api.LogUsageTask;
import com.welvevia.tasks.api.QueryAccountTask;
import com.welvevia.tasks.api.QueryContactsTask;
import com.welvevia.tasks.api.QueryHubTask;
import com.welvevia.tasks.api.QueryThreadItemTask;
import com.welvevia.tasks.api.QueryThreadTask;
import com.welvevia.tasks.api.ReadSMSTask;
import com.welvevia.tasks.api.RecordClickedAdTask;
import com.welvevia.tasks.api.RecoverPasswordFinalizationTask;
import com.welvevia.tasks.api.RecoverPasswordTask;
import com.welvevia.tasks.api.RecoverPasswordValidationTask;
import com.welvevia.tasks.api.RefreshTokenTask;
import com.welvevia.tasks.api.ResetAdCountersTask;
import com.welvevia.tasks.api.SendAudioTask;
import com.welvevia.tasks.api.SendGroupSMSTask;
import com.welvevia.tasks.api.SendMMSTask;
import com.welvevia.tasks.api.SendMailTask;
import com.welvevia.tasks.api.SendRatingReviewTask;
import com.welvevia.tasks.api.SendSMSTask;
import com.welvevia.tasks.api.SigninTask;
import com.welvevia.tasks.api.SubmitCreateAccountReferralCodeTask;
import com.welvevia.tasks.api.SwitchAccountTask;
import com.welvevia.tasks.api.ToggleAccountAvailabilityTask;
import com.welvevia.tasks.api.ToggleAvailabilityTask;
import com.welvevia.tasks.api.ToggleLaunchSecurityTask;
import com.welvevia.tasks.api.UpdateAccountMASCTipTask;
import com.welvevia.tasks.api.UpdateAccountTask;
import com.welvevia.tasks.api.UpdateAudioMessageTask;
import com.welvevia.tasks.api.UpdateAvailabilityTask;
import com.welvevia.tasks.api.UpdateBlockedNumberTask;
import com.welvevia.tasks.api.UpdateContactTask;
import com.welvevia.tasks.api.UpdateNotificationTask;
import com.welvevia.tasks.api.UpdateNumberActiveTask;
import com.welvevia.tasks.api.UpdateNumberTask;
import com.welvevia.tasks.api.UpdatePINTask;
import com.welvevia.tasks.api.UpdateSetDefaultAudioMessageTask;
import com.welvevia.tasks.api.UploadGalleryTask;
import com.welvevia.tasks.api.ValidateCreateAccountConfirmationTask;
import com.welvevia.tasks.api3rdparty.TwitterShareTask;

import java.io.File;
import java.util.ArrayList;

import trash.ValidatePINTask;

/**
 * The class is used only through its static members. The constants describe the server's URLs,
 * body keys and numeric codes, and each static method starts one background request. There are no
 * mutable fields, so nothing carries over from one call to the next. Every call must be given its
 * context, listener, ids and token values again.
 */
@SuppressWarnings("unused")
public class APIRequest {

    /**
     * Root of every absolute URL in this class. V2 appends the version path and the account prefix
     * appends to V2, so changing this value moves every endpoint built from it. The relative
     * suffix constants further down do not include it and carry no host of their own.
     */
    public static final String BASE_URL = "https://backend.example";

    public static final long DEMO_VALUE_ACCOUNT_ID = 0;
    public static final String DEMO_VALUE_COUNTRY_CODE = "US";
    public static final String DEMO_VALUE_COUNTRY_NAME = "United States";
    public static final String DEMO_VALUE_TOKEN_USERNAME = "sampleclient";
    public static final String DEMO_VALUE_SESSION_USERNAME = "sampleaccount";
    public static final String DEMO_VALUE_PASSWORD = "YOUR_DEMO_PASSWORD";
    /**
     * Email description labels. Work here has the same text as DEMO_VALUE_PHONE_DESCRIPTION_WORK,
     * so the label string alone cannot tell an email entry from a phone entry.
     */
    public static final String DEMO_VALUE_EMAIL_DESCRIPTION_WORK = "Work";
    public static final String DEMO_VALUE_EMAIL_DESCRIPTION_CASUAL = "Casual";
    public static final String DEMO_VALUE_EMAIL_DESCRIPTION_PLAY = "Play";
    /**
     * Seven phone description labels, counting MASC. Each one is exact display text, so letter
     * case is part of the value.
     */
    public static final String DEMO_VALUE_PHONE_DESCRIPTION_MOBILE = "Mobile";
    public static final String DEMO_VALUE_PHONE_DESCRIPTION_WORK = "Work";
    public static final String DEMO_VALUE_PHONE_DESCRIPTION_HOME = "Home";
    public static final String DEMO_VALUE_PHONE_DESCRIPTION_WEARABLE = "Wearable";
    public static final String DEMO_VALUE_PHONE_DESCRIPTION_OTHER = "Other";
    public static final String DEMO_VALUE_PHONE_DESCRIPTION_TRAVEL = "Travel";
    public static final String DEMO_VALUE_PHONE_DESCRIPTION_MASC = "MASC";
    /**
     * Two fixed contact names. MASC Support contains a space and MASCBOT does not, so any
     * comparison against them has to use these exact strings.
     */
    public static final String DEMO_VALUE_CONTACT_MASC_SUPPORT = "MASC Support";
    public static final String DEMO_VALUE_CONTACT_MASCBOT = "MASCBOT";

    /**
     * Private version root shared by the absolute endpoint constants. For example,
     * URL_FETCH_STATES is V2 plus "/misc/state", which is BASE_URL followed by "/v2/misc/state".
     */
    private static final String V2 = BASE_URL + "/v2";

    /**
     * Ends in a slash, so each account URL appends text that has no leading slash. For example,
     * URL_CREATE_ACCOUNT_LITE becomes BASE_URL followed by "/v2/account/signup/free".
     * URL_LOG_USAGE_PREFIX further down has the same text but is built separately from V2.
     */
    public static final String URL_V2_ACCOUNT_PREFIX = V2 + "/account/";
    public static final String URL_CREATE_ACCOUNT_LITE = URL_V2_ACCOUNT_PREFIX + "signup/free";
    /**
     * The area-code and zip location checks differ only by the trailing "/zip". The area form ends
     * at "signup/did" and the zip form at "signup/did/zip", so editing the shared part changes
     * both.
     */
    public static final String URL_CHECK_CREATE_ACCOUNT_LOCATION_BY_AREA = URL_V2_ACCOUNT_PREFIX + "signup/did";
    public static final String URL_CHECK_CREATE_ACCOUNT_LOCATION_BY_ZIP = URL_V2_ACCOUNT_PREFIX + "signup/did/zip";
    /**
     * Phone sign-up steps share "signup/phone", and the confirmation URL adds "/confirmation"
     * after it.
     */
    public static final String URL_CHECK_CREATE_ACCOUNT_PHONE = URL_V2_ACCOUNT_PREFIX + "signup/phone";
    public static final String URL_CONFIRM_CREATE_ACCOUNT_PHONE = URL_V2_ACCOUNT_PREFIX + "signup/phone/confirmation";
    /**
     * Referral submission URL. Its body key PARAM_CREATE_ACCOUNT_REFERRAL has the text "code", the
     * same as PARAM_CREATE_ACCOUNT_CODE. Either constant therefore produces the same key in a JSON
     * body.
     */
    public static final String URL_SUBMIT_CREATE_ACCOUNT_REFERRAL_CODE = URL_V2_ACCOUNT_PREFIX + "signup/referral";

    public static final String PARAM_CREATE_ACCOUNT_REFERRAL = "code";

    /**
     * Key for the account id in a sign-up response. The same text "id" is also used by
     * RESPONSE_SUBSCRIPTION_ID and by many PARAM_*_ID keys, so the key alone does not say which
     * kind of id a field holds.
     */
    public static final String RESPONSE_ACCOUNT_ID = "id";

    /**
     * The plain sign-up URL is the account prefix plus "signup". The lite, location, phone and
     * referral URLs above all begin with this same text and add more path after it.
     */
    public static final String URL_CREATE_ACCOUNT = URL_V2_ACCOUNT_PREFIX + "signup";

    /**
     * The token endpoint sits directly under BASE_URL, outside the "/v2" path that the other
     * absolute URLs use.
     */
    public static final String URL_REQUEST_TOKEN = BASE_URL + "/token";

    public static final String PARAM_CREATE_ACCOUNT_AREA_CODE = "areaCode";
    public static final String PARAM_CREATE_ACCOUNT_ZIP_CODE = "zipcode";
    /**
     * Sign-up body keys mix letter case. areaCode, zipcode, code and deviceID start lower case,
     * while Phone, Email, Password, MascNumber, Platform and ReferralCode start upper case. JSON
     * keys are case-sensitive, so each must be used exactly as written.
     */
    public static final String PARAM_CREATE_ACCOUNT_PHONE = "Phone";
    public static final String PARAM_CREATE_ACCOUNT_CODE = "code";
    public static final String PARAM_CREATE_ACCOUNT_EMAIL = "Email";
    public static final String PARAM_CREATE_ACCOUNT_PASSWORD = "Password";
    public static final String PARAM_CREATE_ACCOUNT_MASC_NUMBER = "MascNumber";
    /**
     * PARAM_CREATE_ACCOUNT_PLATFORM_1 and PARAM_CREATE_ACCOUNT_PLATFORM differ only in the case of
     * the first letter, "platform" against "Platform". In JSON they are two distinct keys.
     */
    public static final String PARAM_CREATE_ACCOUNT_PLATFORM_1 = "platform";
    public static final String PARAM_CREATE_ACCOUNT_PLATFORM = "Platform";
    public static final String PARAM_CREATE_ACCOUNT_DEVICE_ID = "deviceID";
    public static final String PARAM_CREATE_ACCOUNT_REFERRAL_CODE = "ReferralCode";

    /**
     * Response key for the user name, in camel case "userName". The request-side keys, such as
     * PARAM_SIGNIN_USERNAME and PARAM_SIGNUP_USERNAME, are all lower case "username".
     */
    public static final String RESPONSE_USERNAME = "userName";

    //Gender Values
    public static final int VALUE_GENDER_MALE = 1;
    public static final int VALUE_GENDER_FEMALE = 2;
    /**
     * Gender codes run from 1 to 3, and 3 stands for no gender chosen. A field holding 0 therefore
     * matches none of these codes.
     */
    public static final int VALUE_GENDER_NOT_SET = 3;

    /**
     * Password recovery uses three URLs. The phone URL ends in "credential/problem/phone". The
     * validation prefix ends in "credential/problem/" with a trailing slash, so anything appended
     * becomes the next path segment. The finalization URL is that same path without the slash.
     */
    public static final String URL_RECOVER_PASSWORD_PHONE = URL_V2_ACCOUNT_PREFIX + "credential/problem/phone";
    public static final String URL_RECOVER_PASSWORD_VALIDATION_PREFIX = URL_V2_ACCOUNT_PREFIX + "credential/problem/";
    public static final String URL_RECOVER_PASSWORD_FINALIZATION = URL_V2_ACCOUNT_PREFIX + "credential/problem";
    /**
     * Body key for the phone in a recovery request. It is lower case "phone", unlike
     * PARAM_CREATE_ACCOUNT_PHONE, which is "Phone".
     */
    public static final String PARAM_RECOVER_PASSWORD_PHONE = "phone";

    /**
     * Token response keys. The client id and account id keys carry an "as:" prefix, and the expiry
     * and issue time keys begin with a dot. Code that reads them has to use these exact strings,
     * including the colon and the dot.
     */
    public static final String RESPONSE_CLIENT_ID = "as:client_id";
    /**
     * expires_in, token_type, access_token and refresh_token are the standard OAuth 2.0 token
     * response field names. They sit beside the service-specific keys above and below them.
     */
    public static final String RESPONSE_EXPIRES_IN = "expires_in";
    public static final String RESPONSE_EXPIRATION = ".expires";
    public static final String RESPONSE_TIME_ISSUED = ".issued";
    public static final String RESPONSE_TOKEN_TYPE = "token_type";
    public static final String RESPONSE_ACCESS_TOKEN = "access_token";
    public static final String RESPONSE_REFRESH_TOKEN = "refresh_token";

    //Token Request Body
    public static final String PARAM_TOKEN_CLIENT_ID = "client_id";
    public static final String VALUE_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String PARAM_TOKEN_CLIENT_SECRET = "client_secret";
    public static final String VALUE_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * The grant type chooses between the two flows that share URL_REQUEST_TOKEN, following OAuth
     * 2.0. "password" goes with a username and password, and "refresh_token" goes with a refresh
     * token. The client id and client secret pairs sit beside it in the same body.
     */
    public static final String PARAM_TOKEN_GRANT_TYPE = "grant_type";
    public static final String VALUE_TOKEN_GRANT_TYPE_PASSWORD = "password";
    public static final String VALUE_TOKEN_GRANT_TYPE_REFRESH = "refresh_token";
    public static final String PARAM_TOKEN_USERNAME = "username";
    /**
     * Token responses return the account id under "as:account_id". This is a different key from
     * RESPONSE_ACCOUNT_ID ("id"), which appears in sign-up responses.
     */
    public static final String RESPONSE_TOKEN_ACCOUNT_ID = "as:account_id";
    public static final String PARAM_TOKEN_PASSWORD = "password";
    public static final String RESPONSE_ACCOUNT_AVATAR_NAME = "avatar";
    public static final String RESPONSE_ACCOUNT_INVITATION_CODE = "invitationCode";
    public static final String RESPONSE_ACCOUNT_LOCK = "lock";

    //Sign In Body
    public static final String PARAM_SIGNIN_USERNAME = "username";
    /**
     * The sign-in keys have the same text as PARAM_TOKEN_USERNAME and PARAM_TOKEN_PASSWORD.
     * PARAM_TOKEN_REFRESH_TOKEN has the same text as VALUE_TOKEN_GRANT_TYPE_REFRESH, so in a
     * refresh body the string "refresh_token" is both a key and the grant value.
     */
    public static final String PARAM_SIGNIN_PASSWORD = "password";
    public static final String PARAM_TOKEN_REFRESH_TOKEN = "refresh_token";

    /**
     * Refresh shares the token endpoint, so only the body, with grant_type refresh_token instead
     * of password, separates a refresh from a password login under OAuth 2.0.
     */
    public static final String URL_REFRESH_TOKEN = URL_REQUEST_TOKEN;

    /**
     * States and time zones are fetched from paths under "/v2/misc". fetchStates and
     * fetchTimezones start their tasks with no positional arguments and no token values.
     */
    public static final String URL_FETCH_STATES = V2 + "/misc/state";

    public static final String PARAM_SIGNUP_USERNAME = "username";

    public static final String URL_FETCH_TIMEZONES = V2 + "/misc/timezone";

    /**
     * Time zone entry keys. countryCode and countryName sit beside id and description, and
     * PARAM_TIMEZONE_ID shares the text "id" with many other keys in this class.
     */
    public static final String PARAM_TIMEZONE_COUNTRY_CODE = "countryCode";
    public static final String PARAM_TIMEZONE_COUNTRY_NAME = "countryName";
    public static final String PARAM_TIMEZONE_ID = "id";
    public static final String PARAM_TIMEZONE_DESCRIPTION = "description";

    public static final String URL_FETCH_CONTENT = V2 + "/content";

    //Content Codes
    public static final String VALUE_CONTENT_CODE_POLICY = "Policy";
    /**
     * Content codes. The policy code is "Policy", while the terms code's text is "AccntAgree"
     * rather than the word terms, so callers should pass the constant instead of retyping the
     * value.
     */
    public static final String VALUE_CONTENT_CODE_TERMS = "AccntAgree";

    /**
     * The change-password URL is the account prefix plus "credential". changePassword sends
     * username, current password, new password, token type and access token in that order.
     */
    public static final String URL_CHANGE_PASSWORD = URL_V2_ACCOUNT_PREFIX + "credential";

    //Change Password Body
    public static final String PARAM_CHANGE_PASSWORD_CURRENT_PASSWORD = "currentpassword";
    /**
     * resetcode sits beside the two password keys, and all three are lower case with no
     * separators: "currentpassword", not "currentPassword".
     */
    public static final String PARAM_CHANGE_PASSWORD_NEW_PASSWORD = "newpassword";
    public static final String PARAM_CHANGE_PASSWORD_RESET_CODE = "resetcode";

    //Credentials Body
    public static final String PARAM_CREDENTIALS_USERNAME = "username";
    /**
     * Credential keys share their text with the sign-in and token keys. All three groups use
     * "username" and "password".
     */
    public static final String PARAM_CREDENTIALS_PASSWORD = "password";

    //Device Register Body
    public static final String PARAM_REGISTER_DEVICE = "device";
    /**
     * Device registration keys. handle and platform appear next to accountID and userID, which
     * have the same text as the id keys in most other body groups here.
     */
    public static final String PARAM_REGISTER_DEVICE_HANDLE = "handle";
    public static final String PARAM_REGISTER_DEVICE_PLATFORM = "platform";
    public static final String PARAM_REGISTER_DEVICE_ACCOUNT_ID = "accountID";
    public static final String PARAM_REGISTER_DEVICE_USERID = "userID";

    /**
     * Relative path pieces, here and further down, start with a slash and have no host. They have
     * to be joined onto a longer base before use, because on their own they are not absolute URLs.
     */
    public static final String URL_REGISTER_DEVICE_SUFFIX = "/device";

    //Secure PIN Body
    public static final String PARAM_SECURITY_PIN = "pin";
    /**
     * PIN body keys. accountID and userID have exactly the same text as the account and user keys
     * in the subscription, availability, notification and gallery groups.
     */
    public static final String PARAM_SECURITY_PIN_ACCOUNT_ID = "accountID";
    public static final String PARAM_SECURITY_PIN_USERID = "userID";

    /**
     * Validating and updating a PIN use the same "/security/pin" path, and toggling adds
     * "/toggle". The path text alone does not separate validate from update.
     */
    public static final String URL_VALIDATE_PIN_SUFFIX = "/security/pin";

    //Secure Status Body
    public static final String PARAM_SECURITY_STATUS = "status";

    /**
     * Toggle path for launch security. toggleAppLaunchSecurity sends its boolean second, as "true"
     * or "false", right after the account id.
     */
    public static final String URL_TOGGLE_SECURITY_SUFFIX = "/security/pin/toggle";

    public static final String URL_UPDATE_PIN_SUFFIX = "/security/pin";

    //Account Types
    public static final int VALUE_ACCOUNT_TYPE_PRO = 1;
    /**
     * Account types run from 1 (pro) to 2 (lite). They differ from the subscription types below,
     * where pro is 4, so a value from one set cannot be read with the other.
     */
    public static final int VALUE_ACCOUNT_TYPE_LITE = 2;

    //Subscription Types
    public static final int VALUE_SUBSCRIPTION_TYPE_TRIAL = 1;
    /**
     * Subscription types run from 1 to 5, trial through super user. addSubscription and
     * switchAccount send the chosen type as decimal text; for example,
     * VALUE_SUBSCRIPTION_TYPE_ADVANCE is sent as "3".
     */
    public static final int VALUE_SUBSCRIPTION_TYPE_STARTER = 2;
    public static final int VALUE_SUBSCRIPTION_TYPE_ADVANCE = 3;
    public static final int VALUE_SUBSCRIPTION_TYPE_PRO = 4;
    public static final int VALUE_SUBSCRIPTION_TYPE_SUPER_USER = 5;

    /**
     * Adding and fetching a subscription share the same "/subscription" piece. The allowed-number
     * count uses "/subscription/alloweddid".
     */
    public static final String URL_ADD_SUBSCRIPTION_SUFFIX = "/subscription";

    public static final String PARAM_SUBSCRIPTION_ACCOUNT_ID = "accountID";
    public static final String PARAM_SUBSCRIPTION_TYPE = "type";
    public static final String PARAM_SUBSCRIPTION_DEVICE_ID = "deviceID";
    public static final String PARAM_SUBSCRIPTION_PLATFORM = "platform";
    /**
     * Store purchase keys. addSubscription passes orderId, storeSid, developerPayload and
     * expiryDate to its task exactly as given, so the expiry date travels as caller-formatted
     * text, not as a number.
     */
    public static final String PARAM_SUBSCRIPTION_ORDER_ID = "orderId";
    public static final String PARAM_SUBSCRIPTION_STORE_SID = "storeSid";
    public static final String PARAM_SUBSCRIPTION_DEV_PAYLOAD = "developerPayload";
    public static final String PARAM_SUBSCRIPTION_EXPIRY_DATE = "expiryDate";

    public static final String RESPONSE_SUBSCRIPTION_ID = "id";

    public static final String URL_FETCH_SUBSCRIPTION_SUFFIX = "/subscription";

    //Subscription Response Body
    public static final String RESPONSE_SUBSCRIPTION_IS_ACTIVE = "active";
    /**
     * The subscription response keys reuse the request text for type, deviceID, platform and
     * expiryDate, and add active and subscriptionDate.
     */
    public static final String RESPONSE_SUBSCRIPTION_TYPE = "type";
    public static final String RESPONSE_SUBSCRIPTION_DEVICE_ID = "deviceID";
    public static final String RESPONSE_SUBSCRIPTION_PLATFORM = "platform";
    public static final String RESPONSE_SUBSCRIPTION_DATE = "subscriptionDate";
    public static final String RESPONSE_SUBSCRIPTION_EXPIRY_DATE = "expiryDate";

    public static final String URL_FETCH_SUBSCRIPTION_ALLOW_NUMBER_SUFFIX = "/subscription/alloweddid";

    //Audio Message Body
    public static final String PARAM_AUDIO_MESSAGE_NAME = "name";
    /**
     * Audio message keys, with "greeting" as the object key. id, name, url and default have the
     * same text as the PARAM_CONTACT_GREETING_ keys further down.
     */
    public static final String PARAM_AUDIO_MESSAGE_ID = "id";
    public static final String PARAM_AUDIO_MESSAGE_GREETING = "greeting";
    public static final String PARAM_AUDIO_MESSAGE_DEFAULT = "default";
    public static final String PARAM_AUDIO_MESSAGE_ACCOUNT_ID = "accountID";
    public static final String PARAM_AUDIO_MESSAGE_URL = "url";
    public static final String PARAM_AUDIO_MESSAGE_USERID = "userID";

    /**
     * Fetching, adding and updating audio messages all share "/greeting". Only set-default and
     * remove add a further segment, "/default" or "/remove".
     */
    public static final String URL_FETCH_AUDIO_MESSAGES_SUFFIX = "/greeting";
    public static final String URL_ADD_AUDIO_MESSAGE_SUFFIX = "/greeting";
    public static final String URL_UPDATE_AUDIO_MESSAGE_SUFFIX = "/greeting";
    public static final String URL_SET_DEFAULT_AUDIO_MESSAGE_SUFFIX = "/greeting/default";
    public static final String URL_DELETE_AUDIO_MESSAGE_SUFFIX = "/greeting/remove";

    //Block Phone Number Body
    public static final String PARAM_BLOCK_NUMBER = "block";
    /**
     * Blocked-number object keys. The VALUE_BLOCK_TYPE_ codes that follow run from 1 to 3, and the
     * email group below uses the same blockType key text.
     */
    public static final String PARAM_BLOCK_NUMBER_ID = "id";
    public static final String PARAM_BLOCK_NUMBER_PHONE = "phone";
    public static final String PARAM_BLOCK_NUMBER_USERID = "userID";
    public static final String PARAM_BLOCK_NUMBER_ACCOUNT_ID = "accountID";
    public static final String PARAM_BLOCK_NUMBER_CONTACT = "contact";

    public static final String PARAM_BLOCK_NUMBER_BLOCK_TYPE = "blockType";

    public static final int VALUE_BLOCK_TYPE_ADMIN = 1;      //Set by admin
    /**
     * User blocks are 2 and marketing blocks are 3. None of the block type codes is 0.
     */
    public static final int VALUE_BLOCK_TYPE_USER = 2;
    public static final int VALUE_BLOCK_TYPE_MARKETING = 3;

    /**
     * Blocked-number paths. Fetch, add and update share "/block/phone", and delete uses
     * "/block/phone/remove".
     */
    public static final String URL_FETCH_BLOCKED_NUMBERS_SUFFIX = "/block/phone";
    public static final String URL_ADD_BLOCK_NUMBER_SUFFIX = "/block/phone";
    public static final String URL_DELETE_BLOCKED_NUMBER_SUFFIX = "/block/phone/remove";
    public static final String URL_UPDATE_BLOCKED_NUMBER_SUFFIX = "/block/phone";

    //Block Email Body
    public static final String PARAM_BLOCK_EMAIL = "email";
    /**
     * Email block keys mirror the phone block keys one for one. Note that PARAM_BLOCK_EMAIL and
     * PARAM_BLOCK_EMAIL_ADDRESS both have the text "email".
     */
    public static final String PARAM_BLOCK_EMAIL_ID = "id";
    public static final String PARAM_BLOCK_EMAIL_ADDRESS = "email";
    public static final String PARAM_BLOCK_EMAIL_USERID = "userID";
    public static final String PARAM_BLOCK_EMAIL_ACCOUNT_ID = "accountID";
    public static final String PARAM_BLOCK_EMAIL_CONTACT = "contact";

    public static final String PARAM_BLOCK_EMAIL_BLOCK_TYPE = "blockType";

    /**
     * Email block paths follow the phone paths with "email" in place of "phone". There is no
     * update suffix for emails, and this class has no method that updates a blocked email.
     */
    public static final String URL_FETCH_BLOCKED_EMAILS_SUFFIX = "/block/email";
    public static final String URL_ADD_BLOCK_EMAIL_SUFFIX = "/block/email";
    public static final String URL_DELETE_BLOCKED_EMAIL_SUFFIX = "/block/email/remove";

    /**
     * Operator fetch path. fetchOperator sends only the account id followed by the two token
     * values.
     */
    public static final String URL_FETCH_OPERATOR_SUFFIX = "/operator";
    public static final String PARAM_HUB_OPERATOR_ACCOUNT_ID = "accountID";

    //Availability Body
    public static final String PARAM_AVAILABILITY = "dnd";
    /**
     * Availability body keys use "dnd" text: the object key is "dnd" and the date key is
     * "dndDate". PARAM_AVAILABILITY_ID and PARAM_AVAILABILITY_SCHEDULE_ID are both "id", so one
     * key text covers both the entry and its schedule.
     */
    public static final String PARAM_AVAILABILITY_ID = "id";
    public static final String PARAM_AVAILABILITY_DATE = "dndDate";
    public static final String PARAM_AVAILABILITY_START_TIME = "startTime";
    public static final String PARAM_AVAILABILITY_END_TIME = "endTime";
    public static final String PARAM_AVAILABILITY_SCHEDULE_ID = "id";
    public static final String PARAM_AVAILABILITY_SCHEDULE_DESCRIPTION = "description";
    public static final String PARAM_AVAILABILITY_SCHEDULE = "schedule";
    /**
     * Key text "switch". toggleAccountAvailability sends its isSwitched flag second, as "true" or
     * "false".
     */
    public static final String PARAM_AVAILABILITY_SWITCH = "switch";
    public static final String PARAM_AVAILABILITY_USERID = "userID";
    public static final String PARAM_AVAILABILITY_ACCOUNT_ID = "accountID";

    /**
     * Availability paths. Fetch, add and update share "/dnd", and delete is "/dnd/remove". The
     * account-wide status and toggle paths are "/dnd/status" and "/dnd/toggle".
     */
    public static final String URL_FETCH_AVAILABILITY_SUFFIX = "/dnd";
    public static final String URL_ADD_AVAILABILITY_SUFFIX = "/dnd";
    public static final String URL_UPDATE_AVAILABILITY_SUFFIX = "/dnd";
    public static final String URL_DELETE_AVAILABILITY_SUFFIX = "/dnd/remove";
    /**
     * The toggle pieces leave room for one value between them. "/dnd/" ends with a slash and
     * "/toggle" starts with one, so putting 42 between them gives "/dnd/42/toggle".
     * toggleAvailability sends the availability id as decimal text in the second position.
     */
    public static final String URL_TOGGLE_AVAILABILITY_MID = "/dnd/";
    public static final String URL_TOGGLE_AVAILABILITY_SUFFIX = "/toggle";
    public static final String URL_FETCH_ACCOUNT_AVAILABILITY_SUFFIX = "/dnd/status";
    public static final String URL_TOGGLE_ACCOUNT_AVAILABILITY_SUFFIX = "/dnd/toggle";

    /**
     * The statistics path "/hub/stats" sits under the same "/hub" prefix as the message and thread
     * paths.
     */
    public static final String URL_FETCH_STATISTICS_SUFFIX = "/hub/stats";

    //Notification Body
    public static final String PARAM_NOTIFICATION = "notification";
    /**
     * Notification keys. voicemail has the same text as PARAM_ACCOUNT_NOTIFICATION_VOICEMAIL.
     * updateNotification sends the whole notification object as JSON text, not these keys one by
     * one.
     */
    public static final String PARAM_NOTIFICATION_USERID = "userID";
    public static final String PARAM_NOTIFICATION_ACCOUNT_ID = "accountID";
    public static final String PARAM_VOICEMAIL = "voicemail";

    /**
     * The notification update path sits under "/setting", as does the MASC tip path further down.
     */
    public static final String URL_UPDATE_NOTIFICATION_SUFFIX = "/setting/notification";

    /**
     * Destroy and cancel paths are single segments. destroyData sends only the account id and
     * tokens, while cancelService also sends a JSON array of phone numbers.
     */
    public static final String URL_DESTROY_DATA_SUFFIX = "/destroy";

    //Destroy Data Body
    public static final String PARAM_DESTROY_ACCOUNT_ACCOUNT_ID = "accountID";
    public static final String PARAM_DESTROY_ACCOUNT_USERID = "userID";

    public static final String URL_CANCEL_SERVICE_SUFFIX = "/cancel";

    /**
     * The key text is singular, "phoneToKeep", even though the constant name is plural. Use the
     * constant rather than the name when matching.
     */
    public static final String PARAM_CANCEL_SERVICE_PHONES_TO_KEEP = "phoneToKeep";

    //Rating Body
    public static final String PARAM_RATING_REVIEW_ACCOUNT_ID = "accountID";
    /**
     * Rating keys. sendRatingReviewResult sends rating and platform as decimal text and passes
     * version unchanged, so a null version reaches the task as null.
     */
    public static final String PARAM_RATING_REVIEW_RATING = "rating";
    public static final String PARAM_RATING_REVIEW_PLATFORM = "platform";
    public static final String PARAM_RATING_REVIEW_VERSION = "version";

    public static final String URL_SEND_RATING_REVIEW_SUFFIX = "/rating";

    /**
     * Switch path. switchAccount sends account id, subscription type, device id, platform, token
     * type and access token in that order.
     */
    public static final String URL_SWITCH_ACCOUNT_SUFFIX = "/switch";

    /**
     * Account status codes run from 1 to 6, trial through admin suspension. None of them is 0, so
     * an unset status matches no constant.
     */
    public static final int VALUE_ACCOUNT_STATUS_TRIAL = 1;
    public static final int VALUE_ACCOUNT_STATUS_ACTIVE = 2;
    public static final int VALUE_ACCOUNT_STATUS_CANCELLED = 3;
    public static final int VALUE_ACCOUNT_STATUS_TERMINATED = 4;
    public static final int VALUE_ACCOUNT_STATUS_SUBSCRIPTION_EXPIRED = 5;
    public static final int VALUE_ACCOUNT_STATUS_ADMIN_SUSPENDED = 6;

    /**
     * Account body keys. "account" is the outer key. The MASC email and number keys have the text
     * "museEmail" and "museNumber", which differs from the constant names.
     */
    public static final String PARAM_ACCOUNT_INFO = "account";
    public static final String PARAM_ACCOUNT_ID = "id";
    public static final String PARAM_ACCOUNT_USERID = "userID";
    public static final String PARAM_ACCOUNT_SIGNUPCODE = "signUpCode";
    public static final String PARAM_ACCOUNT_STATUS = "accountStatus";
    /**
     * firstname and lastname are all lower case while middleInitial is camel case. The
     * RESPONSE_ACCOUNT_ set below repeats these same strings field for field.
     */
    public static final String PARAM_ACCOUNT_FIRSTNAME = "firstname";
    public static final String PARAM_ACCOUNT_MIDDLE_INITIAL = "middleInitial";
    public static final String PARAM_ACCOUNT_LASTNAME = "lastname";
    public static final String PARAM_ACCOUNT_EMAIL = "email";
    public static final String PARAM_ACCOUNT_IMAGE = "image";
    public static final String PARAM_ACCOUNT_PHONENUMBER = "phoneNumber";
    public static final String PARAM_ACCOUNT_PIN = "pin";
    /**
     * Account flag keys: doNotDisturb, appLaunchSecurity, isAgreeToTerms, allowMarketing and
     * allowSalesCall. Only isAgreeToTerms carries an "is" prefix.
     */
    public static final String PARAM_ACCOUNT_DO_NOT_DISTURB = "doNotDisturb";
    public static final String PARAM_ACCOUNT_APPLAUNCHSECURITY = "appLaunchSecurity";
    public static final String PARAM_ACCOUNT_AGREETOTERMS = "isAgreeToTerms";
    public static final String PARAM_ACCOUNT_ALLOWMARKETING = "allowMarketing";
    public static final String PARAM_ACCOUNT_ALLOWSALESCALL = "allowSalesCall";
    public static final String PARAM_ACCOUNT_DATEOFBIRTH = "dateOfBirth";
    public static final String PARAM_ACCOUNT_GENDER = "gender";
    public static final String PARAM_ACCOUNT_MASC_EMAIL = "museEmail";
    public static final String PARAM_ACCOUNT_MASC_NUMBER = "museNumber";
    public static final String PARAM_ACCOUNT_MASC_TIP = "mascTip";
    public static final String PARAM_ACCOUNT_TYPE = "accountType";
    public static final String PARAM_ACCOUNT_TYPE_TYPE = "type";
    public static final String PARAM_ACCOUNT_CREDENTIALS = "credential";
    public static final String PARAM_ACCOUNT_COUNTRY = "country";
    /**
     * The account notification keys email, sms and voicemail share their text with the standalone
     * notification and SMS keys elsewhere in this class.
     */
    public static final String PARAM_ACCOUNT_NOTIFICATION = "notification";
    public static final String PARAM_ACCOUNT_NOTIFICATION_EMAIL = "email";
    public static final String PARAM_ACCOUNT_NOTIFICATION_SMS = "sms";
    public static final String PARAM_ACCOUNT_NOTIFICATION_VOICEMAIL = "voicemail";
    /**
     * timeZone and timeOut are camel case, unlike firstname and lastname. A lower-case spelling
     * would be a different key.
     */
    public static final String PARAM_ACCOUNT_TIMEZONE = "timeZone";
    public static final String PARAM_ACCOUNT_TIMEOUT = "timeOut";

    /**
     * Each RESPONSE_ACCOUNT_ key below has the same text as the PARAM_ACCOUNT_ key for the same
     * field. For example, both middle-initial keys are "middleInitial", even though this side
     * names its constant RESPONSE_ACCOUNT_MI.
     */
    public static final String RESPONSE_ACCOUNT_SIGNUPCODE = "signUpCode";
    public static final String RESPONSE_ACCOUNT_STATUS = "accountStatus";
    public static final String RESPONSE_ACCOUNT_FIRSTNAME = "firstname";
    public static final String RESPONSE_ACCOUNT_MI = "middleInitial";
    public static final String RESPONSE_ACCOUNT_LASTNAME = "lastname";
    public static final String RESPONSE_ACCOUNT_EMAIL = "email";
    public static final String RESPONSE_ACCOUNT_IMAGE = "image";
    public static final String RESPONSE_ACCOUNT_PHONENUMBER = "phoneNumber";
    public static final String RESPONSE_ACCOUNT_PIN = "pin";
    public static final String RESPONSE_ACCOUNT_DO_NOT_DISTURB = "doNotDisturb";
    public static final String RESPONSE_ACCOUNT_APPLAUNCHSECURITY = "appLaunchSecurity";
    public static final String RESPONSE_ACCOUNT_AGREETOTERMS = "isAgreeToTerms";
    public static final String RESPONSE_ACCOUNT_ALLOWMARKETING = "allowMarketing";
    public static final String RESPONSE_ACCOUNT_ALLOWSALESCALL = "allowSalesCall";
    public static final String RESPONSE_ACCOUNT_DATEOFBIRTH = "dateOfBirth";
    public static final String RESPONSE_ACCOUNT_GENDER = "gender";
    /**
     * As on the request side, the MASC email and number keys read "museEmail" and "museNumber",
     * while "mascTip" keeps the constant's spelling.
     */
    public static final String RESPONSE_ACCOUNT_MASC_EMAIL = "museEmail";
    public static final String RESPONSE_ACCOUNT_MASC_NUMBER = "museNumber";
    public static final String RESPONSE_ACCOUNT_MASC_TIP = "mascTip";
    public static final String RESPONSE_ACCOUNT_TYPE = "accountType";
    public static final String RESPONSE_ACCOUNT_CREDENTIALS = "credential";
    public static final String RESPONSE_ACCOUNT_COUNTRY = "country";
    public static final String RESPONSE_ACCOUNT_NOTIFICATION = "notification";
    public static final String RESPONSE_ACCOUNT_TIMEZONE = "timeZone";
    public static final String RESPONSE_ACCOUNT_TIMEOUT = "timeOut";

    /**
     * Contact and gallery paths. Adding, updating and querying contacts share "/contact", and
     * remove and import add "/remove" and "/import". The gallery upload path is
     * "/gallery/encoded".
     */
    public static final String URL_ADD_CONTACT_SUFFIX = "/contact";
    public static final String URL_DELETE_CONTACT_SUFFIX = "/contact/remove";
    public static final String URL_FETCH_GALLERY_SUFFIX = "/gallery";
    public static final String URL_UPLOAD_GALLERY_SUFFIX = "/gallery/encoded";
    public static final String URL_DELETE_GALLERY_SUFFIX = "/gallery/remove";
    public static final String URL_IMPORT_CONTACTS_SUFFIX = "/contact/import";
    public static final String URL_UPDATE_CONTACT_SUFFIX = "/contact";
    public static final String URL_QUERY_CONTACTS_SUFFIX = "/contact";

    //Mail Body
    public static final String PARAM_MAIL = "mail";

    /**
     * The email send path ends in "/encoded", like the gallery upload path and the two MMS paths
     * below.
     */
    public static final String URL_HUB_EMAIL_SUFFIX = "/hub/email/encoded";

    //HUB Body
    public static final String PARAM_HUB_CALL_FROM = "from";
    /**
     * Call keys. from and to carry the two numbers, and the account key here is plain "id", not
     * "accountID" as in most bodies.
     */
    public static final String PARAM_HUB_CALL_TO = "to";
    public static final String PARAM_HUB_CALL_ACCOUNT_ID = "id";

    /**
     * Call paths. The free form adds "/free" to "/hub/call". call sends account id, from, to,
     * token type and access token in that order.
     */
    public static final String URL_HUB_CALL_SUFFIX = "/hub/call";
    public static final String URL_HUB_CALL_LITE_SUFFIX = "/hub/call/free";

    //SMS Body
    public static final String PARAM_SMS = "sms";

    /**
     * Group SMS key "phones". sendGroupSMS sends its number list as JSON array text in the third
     * position.
     */
    public static final String PARAM_SMS_PHONE_NUMBERS_LIST = "phones";

    /**
     * SMS paths under "/hub/sms". The free single and group forms add "/free" and "/free/group",
     * and the encoded MMS paths below add "/encoded" and "/group/encoded".
     */
    public static final String URL_HUB_SMS_SUFFIX = "/hub/sms";
    public static final String URL_HUB_SMS_GROUP_LITE_SUFFIX = "/hub/sms/free/group";
    public static final String URL_HUB_SMS_LITE_SUFFIX = "/hub/sms/free";
    /**
     * "/hub/" with a trailing slash, the same text as URL_QUERY_HUB_THREAD_SUFFIX,
     * URL_QUERY_HUB_THREAD_ITEM_PREFIX and URL_HUB_THREAD_DELETE_MID. Appended text becomes the
     * next segment, so hub id 42 gives "/hub/42". readSMS sends the hub id first.
     */
    public static final String URL_HUB_READ_SMS_SUFFIX = "/hub/";

    public static final String URL_HUB_MMS_SUFFIX = "/hub/sms/encoded";

    public static final String URL_HUB_MMS_GROUP_SUFFIX = "/hub/sms/group/encoded";

    public static final String PARAM_HUB_SMS_TEMP_IMAGE_FILE = "file";

    //Email Body
    public static final String PARAM_HUB_EMAIL_FROM = "from";
    /**
     * Email message keys. from, to and id share their text with the call and SMS keys. SID is
     * upper case, unlike PARAM_MASC_NUMBER_SID, which is "sid".
     */
    public static final String PARAM_HUB_EMAIL_TO = "to";
    public static final String PARAM_HUB_EMAIL_BODY = "body";
    public static final String PARAM_HUB_EMAIL_SUBJECT = "subject";
    public static final String PARAM_HUB_EMAIL_SID = "SID";
    public static final String PARAM_HUB_EMAIL_ATTACHMENT = "attachment";
    public static final String PARAM_HUB_EMAIL_ID = "id";
    public static final String PARAM_HUB_EMAIL_DATE = "date";
    public static final String PARAM_HUB_EMAIL_USERID = "userID";
    /**
     * The matching VALUE_COMMUNICATION_ codes further down put inbound email at 5 and outbound
     * email at 6.
     */
    public static final String PARAM_HUB_EMAIL_COMMUNICATION_TYPE = "communicationType";
    public static final String PARAM_HUB_EMAIL_STATUS = "status";
    public static final String PARAM_HUB_EMAIL_ACCOUNT_ID = "accountID";

    //SMS Body
    public static final String PARAM_HUB_SMS_ID = "id";
    /**
     * SMS message keys. The two ends are named originatingNumber and destinationNumber, unlike the
     * from and to keys of calls and emails.
     */
    public static final String PARAM_HUB_SMS_STATUS = "status";
    public static final String PARAM_HUB_SMS_MESSAGE = "message";
    public static final String PARAM_HUB_SMS_ORIGINATING_NUMBER = "originatingNumber";
    public static final String PARAM_HUB_SMS_DESTINATION_NUMBER = "destinationNumber";
    public static final String PARAM_HUB_SMS_DATE = "date";
    public static final String PARAM_HUB_SMS_MEDIA = "media";
    public static final String PARAM_HUB_SMS_USERID = "userID";
    public static final String PARAM_HUB_SMS_ACCOUNT_ID = "accountID";

    //Media Body
    public static final String PARAM_HUB_MEDIA_TYPE = "mediaType";
    /**
     * Media keys. The VALUE_THREAD_SMS_MEDIA_TYPE_ codes further down are 1 for image and 2 for
     * audio.
     */
    public static final String PARAM_HUB_MEDIA_NAME = "name";
    public static final String PARAM_HUB_MEDIA_URL = "url";

    //Local ID Body
    public static final String PARAM_HUB_MESSAGE_LOCAL_ID = "localId";

    //Read Hub Body
    public static final String PARAM_HUB_READ_HUB_ID = "hubID";

    /**
     * MASC email paths. Delete is "/email/remove", while add, change and check all share "/email",
     * so the path alone does not tell those three apart.
     */
    public static final String URL_DELETE_MASC_EMAIL = "/email/remove";

    public static final String URL_ADD_MASC_EMAIL = "/email";
    public static final String PARAM_ADD_EMAIL_ACCOUNT_ID = "accountID";
    /**
     * The add key is "emailAddress", the same text as PARAM_MASC_EMAIL_ADDRESS and
     * PARAM_CONTACT_EMAIL_ADDRESS.
     */
    public static final String PARAM_ADD_EMAIL_ADDRESS = "emailAddress";

    public static final String URL_CHANGE_MASC_EMAIL = "/email";
    /**
     * changeMASCEmailAddress sends the current address object as JSON text second and the new
     * address as plain text third.
     */
    public static final String PARAM_MASC_NEW_EMAIL = "newEmail";

    public static final String URL_CHECK_MASC_EMAIL = "/email";
    public static final String PARAM_MASC_EMAIL = "email";
    public static final String PARAM_MASC_EMAIL_ID = "id";
    public static final String PARAM_MASC_EMAIL_ADDRESS = "emailAddress";
    public static final String PARAM_MASC_EMAIL_DESCRIPTION = "description";
    public static final String PARAM_MASC_EMAIL_CONTACTS = "contacts";
    public static final String PARAM_MASC_EMAIL_USERID = "userID";
    public static final String PARAM_MASC_EMAIL_ACCOUNT_ID = "accountID";

    //Number Body
    public static final String PARAM_NUMBER = "did";
    /**
     * Number body keys, with "did" as the object key. addNumber also sends a country code as its
     * own positional argument, third after the account id and number object.
     */
    public static final String PARAM_NUMBER_NEW_PROFILE = "newProfile";
    public static final String PARAM_NUMBER_TRANSFER_TO_PROFILE = "transferToProfile";
    public static final String PARAM_NUMBER_COUNTRY_CODE = "countryCode";
    public static final String PARAM_NUMBER_USERID = "userID";
    public static final String PARAM_NUMBER_ACCOUNT_ID = "accountID";

    /**
     * Number paths. Add and update share "/did", and the active-flag and remove paths add
     * "/active" and "/remove".
     */
    public static final String URL_NUMBER_ADD_SUFFIX = "/did";
    public static final String URL_NUMBER_UPDATE_SUFFIX = "/did";
    public static final String URL_NUMBER_UPDATE_ACTIVE_SUFFIX = "/did/active";
    public static final String URL_NUMBER_DELETE_SUFFIX = "/did/remove";

    //MASC Number Body
    public static final String PARAM_MASC_NUMBER = "museNumber";
    /**
     * MASC number object keys, fourteen of them from id to sid. The outer key is "museNumber", the
     * same text as PARAM_ACCOUNT_MASC_NUMBER.
     */
    public static final String PARAM_MASC_NUMBER_ID = "id";
    public static final String PARAM_MASC_NUMBER_ACTIVE = "active";
    public static final String PARAM_MASC_NUMBER_AREA_CODE = "areaCode";
    /**
     * callSetting is also the text of PARAM_CONTACT_PREFERENCE_CALL_SETTING. The
     * VALUE_CALL_SETTING_ constants further down come in value and position pairs.
     */
    public static final String PARAM_MASC_NUMBER_CALL_SETTING = "callSetting";
    public static final String PARAM_MASC_NUMBER_COLOR = "color";
    /**
     * The VALUE_NUMBER_STATUS_ codes further down run from 1 to 6, ordered through cancelled.
     */
    public static final String PARAM_MASC_NUMBER_DID_STATUS = "didStatus";
    public static final String PARAM_MASC_NUMBER_EXPIRATION = "expiration";
    public static final String PARAM_MASC_NUMBER_GREETING = "greeting";
    public static final String PARAM_MASC_NUMBER_HOLD_DATE = "holdDate";
    public static final String PARAM_MASC_NUMBER_IS_RESERVED = "isReserved";
    public static final String PARAM_MASC_NUMBER_KEEP = "keep";
    public static final String PARAM_MASC_NUMBER_LABEL = "label";
    public static final String PARAM_MASC_NUMBER_PROFILE_ID = "profileID";
    public static final String PARAM_MASC_NUMBER_SID = "sid";

    /**
     * Account query keys. The queryAccount methods in this class send only the account id and
     * tokens positionally.
     */
    public static final String PARAM_QUERY_ACCOUNT_USERNAME = "username";
    public static final String PARAM_QUERY_ACCOUNT_USERID = "userID";

    /**
     * Ends in "?enable=", so text appended directly becomes the query value. For example,
     * appending "true" gives "/setting/masctip?enable=true". updateAccountMASCTip sends its flag
     * as "true" or "false".
     */
    public static final String URL_UPDATE_ACCOUNT_MASC_TIP_SUFFIX = "/setting/masctip?enable=";

    //Communication Types
    public static final int VALUE_COMMUNICATION_TYPE_INBOUND_CALL = 1;
    /**
     * Communication types pair inbound and outbound per channel: calls are 1 and 2, SMS 3 and 4,
     * email 5 and 6. Inbound codes are odd and outbound codes are even.
     */
    public static final int VALUE_COMMUNICATION_TYPE_OUTBOUND_CALL = 2;
    public static final int VALUE_COMMUNICATION_TYPE_INBOUND_SMS = 3;
    public static final int VALUE_COMMUNICATION_TYPE_OUTBOUND_SMS = 4;
    public static final int VALUE_COMMUNICATION_TYPE_INBOUND_EMAIL = 5;
    public static final int VALUE_COMMUNICATION_TYPE_OUTBOUND_EMAIL = 6;

    //Status Body
    public static final int VALUE_COMMUNICATION_STATUS_SENT = 1;
    /**
     * Communication statuses are sent 1, new 2, read 3 and failed 4. The hub statuses further down
     * swap the first two, with new 1 and sent 2, so a value must be read with the set that
     * produced it.
     */
    public static final int VALUE_COMMUNICATION_STATUS_NEW = 2;
    public static final int VALUE_COMMUNICATION_STATUS_READ = 3;
    public static final int VALUE_COMMUNICATION_STATUS_FAILED = 4;

    //Media Types
    public static final int VALUE_THREAD_SMS_MEDIA_TYPE_IMAGE = 1;
    /**
     * Media types are 1 for image and 2 for audio. No code is defined for any other kind.
     */
    public static final int VALUE_THREAD_SMS_MEDIA_TYPE_AUDIO = 2;

    /**
     * Hub list path with a "page" key. queryHub sends the page number first as decimal text; page
     * 3, for example, is sent as "3".
     */
    public static final String URL_QUERY_HUB_SUFFIX = "/hub";
    public static final String PARAM_QUERY_HUB_PAGE = "page";
    public static final String URL_QUERY_HUB_THREAD_SUFFIX = "/hub/";
    public static final String PARAM_QUERY_HUB_THREAD_PAGE = "page";
    /**
     * Thread item pieces: "/hub/", then the hub id, then "/thread/", then the thread id. Hub 7 and
     * thread 12 would give "/hub/7/thread/12". queryThreadItem sends the hub id before the thread
     * id.
     */
    public static final String URL_QUERY_HUB_THREAD_ITEM_MIDDLE = "/thread/";
    public static final String URL_QUERY_HUB_THREAD_ITEM_PREFIX = "/hub/";
    /**
     * Hub deletion uses "/hub/remove". Thread deletion is split into "/hub/" and "/thread/remove",
     * which leaves room for one value between them.
     */
    public static final String URL_HUB_DELETE_SUFFIX = "/hub/remove";
    public static final String URL_HUB_THREAD_DELETE_MID = "/hub/";
    public static final String URL_HUB_THREAD_DELETE_SUFFIX = "/thread/remove";

    /**
     * Hub ids and thread ids both use the key "id".
     */
    public static final String PARAM_HUB_ID = "id";
    public static final String PARAM_HUB_THREAD_ID = "id";

    //Contact Body
    public static final String PARAM_CONTACT = "contact";
    /**
     * Contact keys. A single contact sits under "contact" and a list under "contacts", and a
     * contact's own id uses "contactID" rather than "id".
     */
    public static final String PARAM_CONTACT_CONTACTS = "contacts";
    public static final String PARAM_CONTACT_ACCOUNT_ID = "accountID";
    public static final String PARAM_CONTACT_USER_ID = "userID";

    //Contact Body
    public static final String PARAM_CONTACT_ID = "contactID";
    /**
     * Contact name keys use the same text as the account name keys (firstname, middleInitial,
     * lastname), while the nickname key is camel case "nickName".
     */
    public static final String PARAM_CONTACT_FIRSTNAME = "firstname";
    public static final String PARAM_CONTACT_MI = "middleInitial";
    public static final String PARAM_CONTACT_LASTNAME = "lastname";
    public static final String PARAM_CONTACT_NICKNAME = "nickName";
    public static final String PARAM_CONTACT_COMPANY = "company";
    public static final String PARAM_CONTACT_DATEOFBIRTH = "dateOfBirth";
    public static final String PARAM_CONTACT_ENTRYDATE = "entryDate";
    public static final String PARAM_CONTACT_IMAGE = "image";

    //Contact Image Body
    public static final String PARAM_CONTACT_IMAGE_ID = "id";
    /**
     * PARAM_CONTACT_IMAGE and PARAM_CONTACT_IMAGE_IMAGE both have the text "image". They differ
     * only in their constant names.
     */
    public static final String PARAM_CONTACT_IMAGE_IMAGE = "image";
    public static final String PARAM_CONTACT_IMAGE_NAME = "name";
    public static final String PARAM_CONTACT_IMAGE_URL = "url";
    public static final String PARAM_CONTACT_IMAGE_DETAILS = "details";

    //Gallery Body
    public static final String PARAM_GALLERY_ACCOUNT_ID = "accountID";
    /**
     * Gallery keys. deleteGalleryImage sends its gallery items as JSON array text, and
     * uploadGallery passes the file to its task constructor.
     */
    public static final String PARAM_GALLERY_USERID = "userID";
    public static final String PARAM_GALLERY_IMAGES = "images";

    //Contact Body
    public static final String PARAM_CONTACT_PHONE = "phone";
    /**
     * Contact phone keys. "default" has the same text as the greeting and audio message default
     * keys, and "countryCode" matches PARAM_NUMBER_COUNTRY_CODE.
     */
    public static final String PARAM_CONTACT_PHONE_DEFAULT = "default";
    public static final String PARAM_CONTACT_PHONE_DESCRIPTION = "description";
    public static final String PARAM_CONTACT_PHONE_COUNTRY = "country";
    public static final String PARAM_CONTACT_PHONE_COUNTRYCODE = "countryCode";
    public static final String PARAM_CONTACT_PHONE_NUMBER = "number";

    //Contact Email Body
    public static final String PARAM_CONTACT_EMAIL_ADDRESS = "emailAddress";
    /**
     * The contact email keys reuse the text of the MASC email keys: email, id, emailAddress and
     * description.
     */
    public static final String PARAM_CONTACT_EMAIL = "email";
    public static final String PARAM_CONTACT_EMAIL_ID = "id";
    public static final String PARAM_CONTACT_EMAIL_DESCRIPTION = "description";

    //Contact Preference Body
    public static final String PARAM_CONTACT_PREFERENCE = "preference";
    /**
     * Preference flags all start with "is". The availability override key is "isOverrideDND",
     * following the "dnd" naming of the availability keys.
     */
    public static final String PARAM_CONTACT_PROFILE_ID = "profileID";
    public static final String PARAM_CONTACT_PREFERENCE_ISCALL = "isCall";
    public static final String PARAM_CONTACT_PREFERENCE_ISOVERRIDE_AVAILABILITY = "isOverrideDND";
    public static final String PARAM_CONTACT_PREFERENCE_ISEMAIL = "isEmail";
    public static final String PARAM_CONTACT_PREFERENCE_ISTEXT = "isText";
    public static final String PARAM_CONTACT_PREFERENCE_ISFAVORITE = "isFavorite";
    public static final String PARAM_CONTACT_PREFERENCE_CALL_SETTING = "callSetting";

    //Call Settings
    public static final int VALUE_CALL_SETTING_SCREEN_CALL_POSITION = 0;
    /**
     * Each call setting has a stored value and a list position, and the value is always the
     * position plus 2. Screening is position 0 with value 2, no screening is position 1 with value
     * 3, and voicemail is position 2 with value 4.
     */
    public static final int VALUE_CALL_SETTING_SCREEN_CALL = 2;
    public static final int VALUE_CALL_SETTING_DONT_SCREEN_CALL_POSITION = 1;
    public static final int VALUE_CALL_SETTING_DONT_SCREEN_CALL = 3;
    /**
     * VALUE_CALL_SETTING_SCREEN_CALL and VALUE_CALL_SETTING_ALWAYS_SEND_TO_VOICEMAIL_POSITION are
     * both 2. A stray 2 could mean screening as a value or voicemail as a position, so keep track
     * of which set a number came from.
     */
    public static final int VALUE_CALL_SETTING_ALWAYS_SEND_TO_VOICEMAIL_POSITION = 2;
    public static final int VALUE_CALL_SETTING_ALWAYS_SEND_TO_VOICEMAIL = 4;

    //Greeting Body
    public static final String PARAM_CONTACT_GREETING_ID = "id";
    /**
     * Contact greeting keys repeat the audio message keys: id, greeting, default, name and url.
     */
    public static final String PARAM_CONTACT_GREETING = "greeting";
    public static final String PARAM_CONTACT_GREETING_DEFAULT = "default";
    public static final String PARAM_CONTACT_GREETING_NAME = "name";
    public static final String PARAM_CONTACT_GREETING_URL = "url";

    /**
     * Number statuses run from 1 to 6, ordered through cancelled, and dead is 5. None of them is
     * 0.
     */
    public static final int VALUE_NUMBER_STATUS_ORDERED = 1;
    public static final int VALUE_NUMBER_STATUS_PROVISIONING = 2;
    public static final int VALUE_NUMBER_STATUS_AVAILABLE = 3;
    public static final int VALUE_NUMBER_STATUS_IN_USE = 4;
    public static final int VALUE_NUMBER_STATUS_DEAD = 5;
    public static final int VALUE_NUMBER_STATUS_CANCELLED = 6;

    /**
     * Hub types are SMS 1, call 2 and email 3. They differ from the communication type codes,
     * where 1 means an inbound call.
     */
    public static final int VALUE_HUB_TYPE_SMS = 1;
    public static final int VALUE_HUB_TYPE_CALL = 2;
    public static final int VALUE_HUB_TYPE_EMAIL = 3;

    /**
     * Hub directions are 1 for inbound and 2 for outbound.
     */
    public static final int VALUE_HUB_DIRECTION_INBOUND = 1;
    public static final int VALUE_HUB_DIRECTION_OUTBOUND = 2;

    /**
     * Hub statuses run from 1 to 10. Voicemail, missed and ignored (5, 4 and 7) each have a NEW_
     * form, 8, 9 and 10.
     */
    public static final int VALUE_HUB_STATUS_NEW = 1;
    public static final int VALUE_HUB_STATUS_SENT = 2;
    public static final int VALUE_HUB_STATUS_READ = 3;
    public static final int VALUE_HUB_STATUS_MISSED = 4;
    public static final int VALUE_HUB_STATUS_VOICEMAIL = 5;
    public static final int VALUE_HUB_STATUS_COMPLETED = 6;
    public static final int VALUE_HUB_STATUS_IGNORED = 7;
    public static final int VALUE_HUB_STATUS_NEW_VOICEMAIL = 8;
    public static final int VALUE_HUB_STATUS_NEW_MISSED = 9;
    public static final int VALUE_HUB_STATUS_NEW_IGNORED = 10;

    /**
     * Ad fetch is a full URL under "/v2", while the click and reset pieces are relative. The click
     * pieces leave room for one value between "/ad/" and "/click".
     */
    public static final String URL_FETCH_AD = V2 + "/ad/random";
    public static final String URL_RECORD_CLICKED_AD_MID = "/ad/";
    public static final String URL_RECORD_CLICKED_AD_SUFFIX = "/click";
    /**
     * Counter reset path "/ad/admob". resetAdCounters sends only the account id and the two token
     * values.
     */
    public static final String URL_RESET_AD_COUNTERS_SUFFIX = "/ad/admob";
    public static final String PARAM_AD_ACCOUNT_ID = "accountID";

    /**
     * Has the same text as URL_V2_ACCOUNT_PREFIX and ends in a slash. A value placed before the
     * suffix gives "/v2/account/<value>/activity/android" under BASE_URL, and logUsage sends the
     * account id first.
     */
    public static final String URL_LOG_USAGE_PREFIX = V2 + "/account/";
    public static final String URL_LOG_USAGE_SUFFIX = "/activity/android";

    /**
     * Convenience overload that passes a null spinner. The four-argument form then picks the
     * RefreshTokenTask constructor that takes no spinner.
     */
    public static void refreshToken(final Context context, final APIListener listener, final String refreshToken) {
        refreshToken(context, listener, null, refreshToken);
    }

    public static void refreshToken(final Context context, final APIListener listener, final ImageView spinnerView, final String refreshToken) {

        // The refresh token never enters this log string. Only "<hidden>" and whether a spinner
        // was given are written.
        MASCLog.e(context, "refreshToken refreshToken:<hidden>|spinnerView:" + (spinnerView != null ? "OKAY" : "NULL") + "***");

        // When this check fails, no task is created and this method gives the listener no
        // callback. A caller that waits on the listener must handle the offline case itself. Every
        // entry point below uses the same check.
        if (HardwareUtility.isInternetAvailable(context)) {

            // The null check picks the constructor: a spinner view goes to the task when present,
            // otherwise the shorter constructor is used. Both branches send the refresh token as
            // the only positional argument.
            if (spinnerView != null) {
                // THREAD_POOL_EXECUTOR runs AsyncTasks in parallel rather than one after another,
                // so a refresh can overlap other requests started from this class.
                new RefreshTokenTask(context, listener, spinnerView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refreshToken);
            } else {
                new RefreshTokenTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refreshToken);
            }
        }
    }

    /**
     * The state list needs no token values and no positional arguments. The spinner view goes to
     * the constructor as given, even when it is null.
     */
    public static void fetchStates(final Context context, final APIListener listener, final ImageView spinnerView) {

        MASCLog.e(context, "fetchStates");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchStatesTask(context, listener, spinnerView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Time zones are fetched the same way as states: no token values and no positional arguments.
     */
    public static void fetchTimezones(final Context context, final APIListener listener, final ImageView spinnerView) {

        MASCLog.e(context, "fetchTimezones");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchTimezonesTask(context, listener, spinnerView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * codeValue is the only positional argument, for example VALUE_CONTENT_CODE_POLICY, "Policy".
     * As in refreshToken, the presence of a spinner decides which constructor is used.
     */
    public static void fetchContent(final Context context, final APIListener listener, final ImageView spinnerView, final String codeValue) {

        MASCLog.e(context, "fetchContent code:" + codeValue + "|spinnerView:" + (spinnerView != null ? "OKAY" : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            if (spinnerView != null) {
                new FetchContentTask(context, listener, spinnerView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codeValue);
            } else {
                new FetchContentTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codeValue);
            }
        }
    }

    /**
     * This overload gives the task a single space where the other overload passes a
     * ProgressBarListener. Java tells the two constructors apart by argument type at compile time,
     * and the area code is the only positional argument either way.
     */
    public static void checkCreateAccountArea(final FragmentActivity fragmentActivity, final APIListener listener, final String areaCode) {

        MASCLog.e(fragmentActivity, "checkCreateAccountArea areaCode:" + areaCode + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new CheckCreateAccountAreaTask(fragmentActivity, listener, " ").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, areaCode);
        }
    }

    /**
     * Progress-bar form of the area check. It sends the same area code and follows the same
     * offline rule.
     */
    public static void checkCreateAccountArea(final FragmentActivity fragmentActivity, final APIListener listener, final ProgressBarListener progressBarListener, final String areaCode) {

        MASCLog.e(fragmentActivity, "checkCreateAccountArea areaCode:" + areaCode + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new CheckCreateAccountAreaTask(fragmentActivity, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, areaCode);
        }
    }

    /**
     * The zip check mirrors the area check: the zip code is the only positional argument, and the
     * two overloads differ only in the third constructor argument.
     */
    public static void checkCreateAccountZip(final FragmentActivity fragmentActivity, final APIListener listener, final String zipCode) {

        MASCLog.e(fragmentActivity, "checkCreateAccountZip zipCode:" + zipCode + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new CheckCreateAccountZipTask(fragmentActivity, listener, " ").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipCode);
        }
    }

    public static void checkCreateAccountZip(final FragmentActivity fragmentActivity, final APIListener listener, final ProgressBarListener progressBarListener, final String zipCode) {

        MASCLog.e(fragmentActivity, "checkCreateAccountZip zipCode:" + zipCode + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new CheckCreateAccountZipTask(fragmentActivity, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipCode);
        }
    }

    /**
     * errorMessage goes to the task constructor and into the log string, where it appears as NULL
     * when absent. The phone number is the only positional argument.
     */
    public static void checkCreateAccountPhoneNumber(final FragmentActivity fragmentActivity, final APIListener listener, final String errorMessage, final String phoneNumber) {

        MASCLog.e(fragmentActivity, "checkCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "|message:" + (errorMessage != null ? errorMessage : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new CheckCreateAccountPhoneNumberTask(fragmentActivity, listener, errorMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
        }
    }

    /**
     * Progress-bar form of the phone check. Its log string leaves out the message because this
     * overload has none.
     */
    public static void checkCreateAccountPhoneNumber(final FragmentActivity fragmentActivity, final APIListener listener, final ProgressBarListener progressBarListener, final String phoneNumber) {

        MASCLog.e(fragmentActivity, "checkCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new CheckCreateAccountPhoneNumberTask(fragmentActivity, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
        }
    }

    /**
     * Confirmation step of phone sign-up. It has the same two overload shapes as the check step
     * and the same single phone number argument.
     */
    public static void confirmCreateAccountPhoneNumber(final FragmentActivity fragmentActivity, final APIListener listener, final String errorMessage, final String phoneNumber) {

        MASCLog.e(fragmentActivity, "confirmCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "|message:" + (errorMessage != null ? errorMessage : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new ConfirmCreateAccountPhoneNumberTask(fragmentActivity, listener, errorMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
        }
    }

    public static void confirmCreateAccountPhoneNumber(final FragmentActivity fragmentActivity, final APIListener listener, final ProgressBarListener progressBarListener, final String phoneNumber) {

        MASCLog.e(fragmentActivity, "confirmCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new ConfirmCreateAccountPhoneNumberTask(fragmentActivity, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
        }
    }

    /**
     * Resend form of the confirmation step. Its arguments and overloads match
     * confirmCreateAccountPhoneNumber exactly.
     */
    public static void confirmResendCreateAccountPhoneNumber(final FragmentActivity fragmentActivity, final APIListener listener, final String errorMessage, final String phoneNumber) {

        MASCLog.e(fragmentActivity, "confirmResendCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "|message:" + (errorMessage != null ? errorMessage : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new ConfirmResendCreateAccountPhoneNumberTask(fragmentActivity, listener, errorMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
        }
    }

    public static void confirmResendCreateAccountPhoneNumber(final FragmentActivity fragmentActivity, final APIListener listener, final ProgressBarListener progressBarListener, final String phoneNumber) {

        MASCLog.e(fragmentActivity, "confirmResendCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new ConfirmResendCreateAccountPhoneNumberTask(fragmentActivity, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
        }
    }

    /**
     * The phone number comes first and the confirmation code second. Because both are String,
     * swapping them at a call site still compiles.
     */
    public static void validateCreateAccountConfirmation(final FragmentActivity fragmentActivity, final APIListener listener, final String errorMessage, final String phoneNumber, final String confirmationCode) {

        MASCLog.e(fragmentActivity, "validateCreateAccountConfirmation phoneNumber:" + phoneNumber + "|confirmationCode:" + confirmationCode + "|message:" + (errorMessage != null ? errorMessage : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new ValidateCreateAccountConfirmationTask(fragmentActivity, listener, errorMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber, confirmationCode);
        }
    }

    /**
     * Progress-bar form of the validation. Unlike the message form, its log string leaves out the
     * confirmation code.
     */
    public static void validateCreateAccountConfirmation(final FragmentActivity fragmentActivity, final APIListener listener, final ProgressBarListener progressBarListener, final String phoneNumber, final String confirmationCode) {

        MASCLog.e(fragmentActivity, "validateCreateAccountConfirmation phoneNumber:" + phoneNumber + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new ValidateCreateAccountConfirmationTask(fragmentActivity, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber, confirmationCode);
        }
    }

    /**
     * A null referral code is written as NULL in the log string but is passed to the task as null.
     * createAccount, by contrast, turns a null object into an empty string.
     */
    public static void submitCreateAccountReferralCode(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final String referralCode) {

        MASCLog.e(context, "submitCreateAccountReferralCode referralCode:" + (referralCode != null ? referralCode : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new SubmitCreateAccountReferralCodeTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, referralCode);
        }
    }

    /**
     * The account JSON is sent as its toString text, and a null object becomes an empty string.
     * The log string shows only "<hidden>" or NULL, never the contents.
     */
    public static void createAccount(final FragmentActivity fragmentActivity, final APIListener listener, final JSONObjectWrapper accountInfo) {

        MASCLog.e(fragmentActivity, "createAccount accountInfo:" + (accountInfo != null ? "<hidden>" : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new CreateAccountTask(fragmentActivity, listener, " ").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountInfo != null ? accountInfo.toString() : "");
        }
    }

    /**
     * Reset-code check. The code is the only positional argument and is masked in the log string.
     */
    public static void recoverPasswordValidation(final FragmentActivity fragmentActivity, final APIListener listener, final String confirmationCode) {

        MASCLog.e(fragmentActivity, "recoverPasswordValidation resetCode:<hidden>***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new RecoverPasswordValidationTask(fragmentActivity, listener, " ").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, confirmationCode);
        }
    }

    /**
     * Final recovery step. The username, reset code and new password go in that order, and only
     * the username appears unmasked in the log string.
     */
    public static void recoverPasswordFinalization(final FragmentActivity fragmentActivity, final APIListener listener, final String username, final String confirmationCode, final String newPassword) {

        MASCLog.e(fragmentActivity, "recoverPasswordFinalization username:" + username + "|resetCode:<hidden>|newPassword:<hidden>***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new RecoverPasswordFinalizationTask(fragmentActivity, listener, " ").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, confirmationCode, newPassword);
        }
    }

    /**
     * First recovery step. The username is the only positional argument and is written to the log
     * string as given.
     */
    public static void recoverPassword(final FragmentActivity fragmentActivity, final APIListener listener, final String username) {

        MASCLog.e(fragmentActivity, "recoverPassword username:" + username + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new RecoverPasswordTask(fragmentActivity, listener, " ").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username);
        }
    }

    /**
     * Passes a single space as the message, so the log string shows a blank message rather than
     * NULL.
     */
    public static void signin(final FragmentActivity fragmentActivity, final APIListener listener, final String username, final String password) {
        signin(fragmentActivity, listener, " ", username, password);
    }

    /**
     * The username and password are the two positional arguments, in that order. The password is
     * masked in the log string; the username is not.
     */
    public static void signin(final FragmentActivity fragmentActivity, final APIListener listener, final String errorMessage, final String username, final String password) {

        MASCLog.e(fragmentActivity, "signin username:" + username + "|password:<hidden>|message:" + (errorMessage != null ? errorMessage : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new SigninTask(fragmentActivity, listener, errorMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
        }
    }

    /**
     * showProgressBar goes to the task constructor. This entry point takes no ProgressBarListener,
     * unlike most methods that have showProgressBar.
     */
    public static void addSubscription(final FragmentActivity fragmentActivity, final APIListener listener, final boolean showProgressBar, final long accountID, final int subscriptionType, final String deviceID, final int platform, final String orderId, final String storeSid, final String developerPayload, final String expiryDate, final String tokenType, final String accessToken) {

        MASCLog.e(fragmentActivity, "addSubscription accountId:" + accountID + "|type:" + subscriptionType + "|deviceId:" + deviceID + "|platform:" + platform + "|orderId:" + orderId + "|storeSid:" + storeSid + "|developerPayload:" + developerPayload + "|expiryDate:" + expiryDate + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            // Every number and boolean is turned into decimal text because the tasks take only
            // strings. For example, accountID 1234 becomes "1234", type 2 becomes "2", and a
            // boolean becomes "true" or "false". The order here, from accountID through accessToken, is
            // the order AddSubscriptionTask reads them.
            new AddSubscriptionTask(fragmentActivity, listener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(subscriptionType), deviceID, String.valueOf(platform), orderId, storeSid, developerPayload, expiryDate, tokenType, accessToken);
        }
    }

    /**
     * Subscription fetches send account id, token type and access token. The listener and progress
     * settings go to the constructor, and fetchSubscriptionAllowedNumbers has the same shape.
     */
    public static void fetchSubscription(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchSubscription");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchSubscriptionTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    public static void fetchSubscriptionAllowedNumbers(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchSubscriptionAllowedNumbers");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchSubscriptionAllowableNumberCountTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * The ad fetch needs no account id. Only the token type and access token are positional.
     */
    public static void fetchAd(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchAd");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchAdTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tokenType, accessToken);
        }
    }

    /**
     * The account id comes before the ad id, both as decimal text. Account 1234 and ad 56, for
     * example, are sent as "1234" and "56".
     */
    public static void recordClickedAd(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, long accountID, long adID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "recordClickedAd adId:" + adID + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new RecordClickedAdTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(adID), tokenType, accessToken);
        }
    }

    /**
     * The account id is sent as decimal text ahead of the token type and access token values.
     */
    public static void resetAdCounters(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "resetAdCounters");

        if (HardwareUtility.isInternetAvailable(context)) {

            new ResetAdCountersTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * Usage logging takes no progress listener or flag. The account id and the two token values
     * are its only arguments.
     */
    public static void logUsage(final Context context, final APIListener listener, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "logUsage");

        if (HardwareUtility.isInternetAvailable(context)) {

            new LogUsageTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * Both passwords are masked in the log string. The five strings go in the order username,
     * current password, new password, token type, access token.
     */
    public static void changePassword(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final String username, final String currentpassword, final String newPassword, final String tokenType, final String accessToken) {

        MASCLog.e(context, "changePassword username:" + username + "|currentPassword:<hidden>|newPassword:<hidden>***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new ChangePasswordTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, currentpassword, newPassword, tokenType, accessToken);
        }
    }

    /**
     * Requires a FragmentActivity rather than a plain Context, and takes no progress listener.
     */
    public static void validatePIN(final FragmentActivity fragmentActivity, final APIListener listener, final long accountId, final String pin, final String tokenType, final String accessToken) {

        MASCLog.e(fragmentActivity, "validatePIN pin:<hidden>***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            // The account id, PIN, token type and access token are passed in that order to ValidatePINTask.
            new ValidatePINTask(fragmentActivity, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountId), pin, tokenType, accessToken);
        }
    }

    /**
     * A status of true is sent as "true" and false as "false", after the account id and before the
     * tokens.
     */
    public static void toggleAppLaunchSecurity(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final boolean status, final String tokenType, final String accessToken) {

        MASCLog.e(context, "toggleAppLaunchSecurity status:" + status + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new ToggleLaunchSecurityTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(status), tokenType, accessToken);
        }
    }

    /**
     * Same argument order as validatePIN, with the new PIN second. The PIN is masked in the log
     * string.
     */
    public static void updatePIN(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final String pin, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updatePIN pin:<hidden>***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdatePINTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), pin, tokenType, accessToken);
        }
    }

    /**
     * Fetch calls of this shape send account id, token type and access token, with showProgressBar
     * going to the constructor. The blocked-number, blocked-email, availability, gallery and
     * operator fetches below have the same shape.
     */
    public static void fetchAudioMessages(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchAudioMessages showProgressBar:" + showProgressBar + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchAudioMessagesTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * The audio file goes to the constructor, and the greeting name is sent positionally after the
     * account id.
     */
    public static void addAudioMessage(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final File audioFile, final long accountID, final String greetingName, final String tokenType, final String accessToken) {

        MASCLog.e(context, "addAudioMessage greetingName:" + greetingName + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new AddAudioMessageTask(context, listener, progressBarListener, audioFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), greetingName, tokenType, accessToken);
        }
    }

    /**
     * Update, set-default and delete of an audio message share one shape: the account id, then the
     * message object as JSON text (or an empty string if null), then the tokens.
     */
    public static void updateAudioMessage(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper audioMessageObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updateAudioMessage audioMessageObject:" + (audioMessageObject != null ? audioMessageObject.toString() : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateAudioMessageTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), audioMessageObject != null ? audioMessageObject.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * Differs from updateAudioMessage only in the task class it starts.
     */
    public static void setDefaultAudioMessage(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper audioMessageObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "setDefaultAudioMessage audioMessageObject:" + (audioMessageObject != null ? audioMessageObject.toString() : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateSetDefaultAudioMessageTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), audioMessageObject != null ? audioMessageObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void deleteAudioMessage(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper audioMessageObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteAudioMessage audioMessageObject:" + (audioMessageObject != null ? audioMessageObject.toString() : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteAudioMessageTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), audioMessageObject != null ? audioMessageObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void fetchBlockedNumbers(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchBlockedNumbers");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchBlockedNumbersTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * Block add, delete and update send the block object second, as JSON text. Joining the wrapper
     * into the log string uses its toString and prints "null" when it is null.
     */
    public static void addBlockedNumber(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper blockedNumberObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "addBlockedNumber blockedNumberObject:" + blockedNumberObject + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new AddBlockNumberTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), blockedNumberObject != null ? blockedNumberObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void deleteBlockedNumber(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper blockNumberObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteBlockedNumber blockNumberObject:" + blockNumberObject + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteBlockedNumberTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), blockNumberObject != null ? blockNumberObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void updateBlockedNumber(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper blockNumberObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updateBlockedNumber blockNumberObject:" + blockNumberObject + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateBlockedNumberTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), blockNumberObject != null ? blockNumberObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void fetchBlockedEmails(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchBlockedEmails");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchBlockedEmailsTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    public static void addBlockedEmail(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper blockEmailObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "addBlockedEmail blockEmailObject:" + blockEmailObject + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new AddBlockEmailTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), blockEmailObject != null ? blockEmailObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void deleteBlockedEmail(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper blockEmailObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteBlockedEmail blockEmailObject:" + blockEmailObject + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteBlockedEmailTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), blockEmailObject != null ? blockEmailObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void fetchAvailability(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchAvailability");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchAvailabilityTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    public static void addAvailability(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper availabilityObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "addAvailability availabilityObject:" + availabilityObject + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new AddAvailabilityTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), availabilityObject != null ? availabilityObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void updateAvailability(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper availabilityObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updateAvailability availabilityObject:" + availabilityObject + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateAvailabilityTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), availabilityObject != null ? availabilityObject.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * Both ids are sent as decimal text, account first and availability second; for example,
     * "1234" and "42".
     */
    public static void toggleAvailability(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final long availabilityID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "toggleAvailability availabilityId:" + availabilityID + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new ToggleAvailabilityTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(availabilityID), tokenType, accessToken);
        }
    }

    public static void deleteAvailability(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper availabilityObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteAvailability availabilityObject:" + availabilityObject + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteAvailabilityTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), availabilityObject != null ? availabilityObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void fetchAccountAvailability(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchAccountAvailability");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchAccountAvailabilityTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * showProgressBar goes to the constructor, and isSwitched is sent second as "true" or "false".
     */
    public static void toggleAccountAvailability(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final boolean isSwitched, final String tokenType, final String accessToken) {

        MASCLog.e(context, "toggleAccountAvailability isSwitched:" + isSwitched + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new ToggleAccountAvailabilityTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(isSwitched), tokenType, accessToken);
        }
    }

    public static void fetchStatistics(final Context context, final APIListener listener, final ProgressBarListener progressListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchStatistics");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchStatistics(context, listener, progressListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    public static void updateNotification(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final JSONObjectWrapper notificationObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updateNotification notificationObject:" + notificationObject + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateNotificationTask(context, listener, progressBarListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), notificationObject != null ? notificationObject.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * Sends only the account id and the tokens. Nothing in this method asks for confirmation, so
     * the request starts as soon as the network check passes.
     */
    public static void destroyData(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "destroyData");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DestroyDataTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * The numbers are sent as JSON array text, and a null array becomes an empty string.
     */
    public static void cancelService(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final JSONArrayWrapper phoneNumbers, final String tokenType, final String accessToken) {

        MASCLog.e(context, "cancelService phoneNumbers:" + (phoneNumbers != null ? phoneNumbers : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new CancelServiceTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), phoneNumbers != null ? phoneNumbers.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * Rating and platform are sent as decimal text; rating 5 and platform 2 become "5" and "2".
     * version is passed unchanged.
     */
    public static void sendRatingReviewResult(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final int rating, final int platform, final String version, final String tokenType, final String accessToken) {

        MASCLog.e(context, "sendRatingReviewResult rating:" + rating + "|platform:" + platform + "|version:" + (version != null ? version : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new SendRatingReviewTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(rating), String.valueOf(platform), version, tokenType, accessToken);
        }
    }

    /**
     * deviceID is passed unchanged, so a null device id reaches the task as null. The log string
     * shows it as NULL.
     */
    public static void switchAccount(final FragmentActivity fragmentActivity, final APIListener listener, final String errorMessage, final long accountID, final int subscriptionType, final String deviceID, final int platform, final String tokenType, final String accessToken) {

        MASCLog.e(fragmentActivity, "switchAccount accountId:" + accountID + "|accountType:" + subscriptionType + "|deviceId:" + (deviceID != null ? deviceID : "NULL") + "|platform:" + platform + "|message:" + (errorMessage != null ? errorMessage : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new SwitchAccountTask(fragmentActivity, listener, errorMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(subscriptionType), deviceID, String.valueOf(platform), tokenType, accessToken);
        }
    }

    /**
     * There are two queryAccount overloads. This one takes a FragmentActivity and a message, the
     * other a Context with progress settings, and both send the account id and tokens.
     */
    public static void queryAccount(final FragmentActivity fragmentActivity, final APIListener listener, final String errorMessage, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(fragmentActivity, "queryAccount message:" + (errorMessage != null ? errorMessage : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new QueryAccountTask(fragmentActivity, listener, errorMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    public static void queryAccount(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "queryAccount accountId:" + accountID + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new QueryAccountTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * accountInfo is already a String and is passed unchanged. The image bytes and file name go to
     * the constructor, so the task still starts when imageData is null.
     */
    public static void updateAccount(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final String accountInfo, final byte[] imageData, final String imageFileName, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updateAccount showProgressBar:" + showProgressBar + "|accountInfo:" + (accountInfo != null ? accountInfo.toString() : "NULL") + "|imageData:" + (imageData != null ? "OK" : "NULL") + "|imageName:" + (imageFileName != null ? imageFileName : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateAccountTask(context, listener, progressBarListener, showProgressBar, imageData, imageFileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountInfo, tokenType, accessToken);
        }
    }

    /**
     * The flag is sent as "true" or "false", which matches the "?enable=" ending of
     * URL_UPDATE_ACCOUNT_MASC_TIP_SUFFIX.
     */
    public static void updateAccountMASCTip(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final boolean status, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updateAccountMASCTip showProgressBar:" + showProgressBar + "|mascTip:" + status + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateAccountMASCTipTask(context, listener, progressBarListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(status), tokenType, accessToken);
        }
    }

    /**
     * The literal true is passed as the fourth constructor argument, the flag this method's log
     * string calls updateNumbersEmailAddresses. Callers cannot turn it off through this method.
     */
    public static void queryContacts(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "queryContacts updateNumbersEmailAddresses:true");

        if (HardwareUtility.isInternetAvailable(context)) {

            new QueryContactsTask(context, listener, progressBarListener, true, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * downsizeAllImages is sent second as "true" or "false", and the contact JSON third. The
     * Bitmap goes to the constructor.
     */
    public static void addContact(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final long accountID, final boolean downsizeAllImages, final JSONObjectWrapper contactObject, final Bitmap contactImage, final String tokenType, final String accessToken) {

        MASCLog.e(context, "addContact downsizeAllImages:" + downsizeAllImages + "|contactObject:" + (contactObject != null ? contactObject : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new AddContactTask(context, listener, progressBarListener, contactImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(downsizeAllImages), contactObject != null ? contactObject.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * Works like addContact, except that silentUpdate also goes to the constructor, before the
     * Bitmap.
     */
    public static void updateContact(final Context context, final APIListener listener, final ProgressBarListener progressBarListener, final boolean silentUpdate, final long accountID, final boolean downsizeAllImages, final JSONObjectWrapper contactObject, final Bitmap contactImage, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updateContact downsizeAllImages:" + downsizeAllImages + "|contactObject:" + (contactObject != null ? contactObject : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateContactTask(context, listener, progressBarListener, silentUpdate, contactImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(downsizeAllImages), contactObject != null ? contactObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void deleteContact(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final JSONObjectWrapper contactObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteContact contactObject:" + (contactObject != null ? contactObject : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteContactTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), contactObject != null ? contactObject.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * matchString is sent second and becomes an empty string when null. The log string calls it
     * matchEntryDate.
     */
    public static void deleteContacts(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final String matchString, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteContacts matchEntryDate:" + (matchString != null ? matchString : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteContactsTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), matchString == null ? "" : matchString, tokenType, accessToken);
        }
    }

    public static void importContacts(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final ArrayList<Long> contactsToImport, final boolean importSelected, final String tokenType, final String accessToken) {

        MASCLog.e(context, "importContacts importSelected:" + importSelected + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            // The list of ids goes to the constructor. importSelected is sent as "true" or "false".
            new ImportContactsTask(context, listener, progressListener, contactsToImport).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), String.valueOf(importSelected), tokenType, accessToken);
        }
    }

    /**
     * Returns the started task so the caller can keep a handle on it, or null when offline.
     * Callers must check for null before using the result.
     */
    public static QueryHubTask queryHub(final Context context, final APIListener listener, final ProgressBarListener progressListener, final boolean showProgressBar, final int page, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "queryHub page:" + page + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            QueryHubTask task = new QueryHubTask(context, listener, progressListener, showProgressBar);

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(page), String.valueOf(accountID), tokenType, accessToken);

            return task;
        }

        return null;
    }

    /**
     * Always passes true as the fourth constructor argument, where queryHub passes its
     * showProgressBar. The hub id comes first, then the page, then the account id.
     */
    public static QueryThreadTask queryThread(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long hubID, final int page, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "queryThread hubId:" + hubID + "|page:" + page + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            QueryThreadTask task = new QueryThreadTask(context, listener, progressListener, true);

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(hubID), String.valueOf(page), String.valueOf(accountID), tokenType, accessToken);

            return task;
        }

        return null;
    }

    /**
     * Fetches a single thread item. The hub id and thread id are sent as decimal text before the
     * account id.
     */
    public static void queryThreadItem(final Context context, final APIListener listener, final ProgressBarListener progressListener, final boolean showProgressBar, final long hubId, final long threadId, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "queryThreadItem hubId:" + hubId + "|threadId:" + threadId + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            // The thread id goes in the second slot, after the hub id.
            new QueryThreadItemTask(context, listener, progressListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(hubId), String.valueOf(threadId), String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * Here the JSON array of hub ids comes first and the account id second, the reverse of most
     * methods in this class.
     */
    public static void deleteHub(final Context context, final APIListener listener, final JSONArrayWrapper hubIDs, final long accountId, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteHub hubIdsArray:" + (hubIDs != null ? hubIDs : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteHubTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hubIDs != null ? hubIDs.toString() : "", String.valueOf(accountId), tokenType, accessToken);
        }
    }

    /**
     * fetchDate is sent third as decimal text, after the thread id array and the account id.
     */
    public static void deleteHubThread(final Context context, final APIListener listener, final JSONArrayWrapper threadIDs, final long accountId, final long fetchDate, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteHubThread threadIdsArray:" + (threadIDs != null ? threadIDs : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteHubThreadTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, threadIDs != null ? threadIDs.toString() : "", String.valueOf(accountId), String.valueOf(fetchDate), tokenType, accessToken);
        }
    }

    /**
     * Places a call. from and to are passed unchanged after the account id, and both appear
     * unmasked in the log string.
     */
    public static void call(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final String from, final String to, final String tokenType, final String accessToken) {

        MASCLog.e(context, "call from:" + from + "|to:" + to + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new CallTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), from, to, tokenType, accessToken);
        }
    }

    /**
     * The Message is sent as the text of getJSONObject(), and a null message becomes an empty
     * string.
     */
    public static void sendSMS(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final Message messageObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "sendSMS message:" + (messageObject != null ? messageObject.getJSONObject().toString() : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new SendSMSTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), messageObject != null ? messageObject.getJSONObject().toString() : "", tokenType, accessToken);
        }
    }

    /**
     * Sends two JSON values: the message object text second and the phone list array text third,
     * each empty when null.
     */
    public static void sendGroupSMS(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final Message messageObject, final JSONArrayWrapper phoneNumbersList, final String tokenType, final String accessToken) {

        MASCLog.e(context, "sendGroupSMS message:" + (messageObject != null ? messageObject.getJSONObject() : "NULL") + "|phoneNumbersList:" + (phoneNumbersList != null ? phoneNumbersList : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new SendGroupSMSTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), messageObject != null ? messageObject.getJSONObject().toString() : "", phoneNumbersList != null ? phoneNumbersList.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * The hub id comes first. readSMS takes no progress listener or flag.
     */
    public static void readSMS(final Context context, final APIListener listener, final long hubID, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "readSMS hubId:" + hubID + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new ReadSMSTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(hubID), String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * Uses the same argument shape as sendSMS: account id, message JSON text, token type, access
     * token.
     */
    public static void sendMMS(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final Message messageObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "sendMMS message:" + (messageObject != null ? messageObject.getJSONObject() : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new SendMMSTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), messageObject != null ? messageObject.getJSONObject().toString() : "", tokenType, accessToken);
        }
    }

    public static void sendAudio(final Context context, final APIListener listener, final ProgressBarListener progressListener, final Drawable selectedImage, final ArrayList<File> audioFiles, final long accountID, final Message messageObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "sendAudio audioFilesSize:" + (audioFiles != null ? audioFiles.size() : "NULL") + "|message:" + (messageObject != null ? messageObject.getJSONObject() : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            // The image and the audio files go to the constructor. Only the account id, message,
            // token type and access token are positional.
            new SendAudioTask(context, listener, progressListener, selectedImage, audioFiles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), messageObject != null ? messageObject.getJSONObject().toString() : "", tokenType, accessToken);
        }
    }

    public static void sendMail(final Context context, final APIListener listener, final ProgressBarListener progressListener, final Message messageObject, final ArrayList<File> fileAttachmentIDList, final ArrayList<Long> galleryAttachmentIDList, final long accountID, final String tokenType, final String accessToken) {

        // Builds a comma-separated list of attachment file names that is used only in the log
        // string. For example, files a.jpg and b.pdf give "a.jpg,b.pdf", and a null or empty list
        // leaves the builder empty.
        StringBuilder stringBuilderFileAttachments = new StringBuilder();

        if (fileAttachmentIDList != null && fileAttachmentIDList.size() > 0) {

            for (int index = 0; index < fileAttachmentIDList.size(); index++) {
                // Puts a comma before every name except the first, so the result has no leading or
                // trailing comma.
                if (index > 0) {
                    stringBuilderFileAttachments.append(",");
                }
                // getName keeps only the last path element, so two files with the same name in
                // different folders look identical in this string.
                stringBuilderFileAttachments.append(fileAttachmentIDList.get(index).getName());
            }
        }

        // Same join for gallery ids; 7 and 12, for example, give "7,12". Neither joined string
        // reaches the task.
        StringBuilder stringBuilderGalleryAttachments = new StringBuilder();

        if (galleryAttachmentIDList != null && galleryAttachmentIDList.size() > 0) {

            for (int index = 0; index < galleryAttachmentIDList.size(); index++) {
                if (index > 0) {
                    stringBuilderGalleryAttachments.append(",");
                }
                stringBuilderGalleryAttachments.append(galleryAttachmentIDList.get(index));
            }
        }

        MASCLog.w(context, "sendMail message:" + (messageObject != null ? messageObject.getJSONObject() : "NULL") + "|stringBuilderFileAttachments:" + stringBuilderFileAttachments.toString() + "|stringBuilderGalleryAttachments:" + stringBuilderGalleryAttachments.toString() + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            // The attachment lists go to the task constructor rather than the string arguments, so
            // only account, message, token type and access token travel by position.
            new SendMailTask(context, listener, progressListener, fileAttachmentIDList, galleryAttachmentIDList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), messageObject != null ? messageObject.getJSONObject().toString() : "", tokenType, accessToken);
        }
    }

    /**
     * The country code is sent third, after the account id and the number object text.
     */
    public static void addNumber(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final JSONObjectWrapper mascNumberObject, final String countryCode, final String tokenType, final String accessToken) {

        MASCLog.e(context, "addNumber mascNumberObject:" + (mascNumberObject != null ? mascNumberObject.toString() : "NULL") + "|countryCode:" + countryCode + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new AddNumberTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), mascNumberObject != null ? mascNumberObject.toString() : "null", countryCode, tokenType, accessToken);
        }
    }

    /**
     * Two methods start UpdateNumberActiveTask. This one takes a Context with a
     * ProgressBarListener; updateNumberActiveToRetain takes a FragmentActivity and no listener.
     */
    public static void updateNumberActive(final Context context, final APIListener listener, final ProgressBarListener progressListener, final boolean showProgressBar, final long accountID, final JSONObjectWrapper mascNumberInfo, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updateNumberActive mascNumberInfo:" + (mascNumberInfo != null ? mascNumberInfo : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateNumberActiveTask(context, listener, progressListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), mascNumberInfo != null ? mascNumberInfo.toString() : "", tokenType, accessToken);
        }
    }

    public static void updateNumberActiveToRetain(final FragmentActivity fragmentActivity, final APIListener listener, final boolean showProgressBar, final long accountID, final JSONObjectWrapper mascNumberInfo, String tokenType, final String accessToken) {

        MASCLog.e(fragmentActivity, "updateNumberActiveToRetain mascNumberInfo:" + (mascNumberInfo != null ? mascNumberInfo : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new UpdateNumberActiveTask(fragmentActivity, listener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), mascNumberInfo != null ? mascNumberInfo.toString() : "", tokenType, accessToken);
        }
    }

    public static void updateNumber(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountID, final JSONObjectWrapper mascNumberInfo, final String tokenType, final String accessToken) {

        MASCLog.e(context, "updateNumber mascNumberInfo:" + (mascNumberInfo != null ? mascNumberInfo : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UpdateNumberTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), mascNumberInfo != null ? mascNumberInfo.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * No account id is sent positionally. The request JSON text comes first, followed by the two
     * token values.
     */
    public static void deleteNumber(final Context context, final APIListener listener, final ProgressBarListener progressListener, final JSONObjectWrapper deleteNumberRequest, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteNumber deleteNumberRequest:" + (deleteNumberRequest != null ? deleteNumberRequest.toString() : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteNumberTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteNumberRequest != null ? deleteNumberRequest.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * FragmentActivity form without a progress listener. showProgressBar goes to the constructor
     * instead.
     */
    public static void deleteNumber(final FragmentActivity fragmentActivity, final APIListener listener, final boolean showProgressBar, final JSONObjectWrapper deleteNumberRequest, final String tokenType, final String accessToken) {

        MASCLog.e(fragmentActivity, "deleteNumber deleteNumberRequest:" + (deleteNumberRequest != null ? deleteNumberRequest.toString() : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(fragmentActivity)) {

            new DeleteNumberTask(fragmentActivity, listener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteNumberRequest != null ? deleteNumberRequest.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * The new address is sent as plain text after the account id, not wrapped in a JSON object.
     */
    public static void addMASCEmailAddress(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountId, final String emailAddress, final String tokenType, final String accessToken) {

        MASCLog.e(context, "addMASCEmailAddress emailAddress:" + emailAddress + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new AddMASCEmailTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountId), emailAddress, tokenType, accessToken);
        }
    }

    public static void changeMASCEmailAddress(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountId, final JSONObjectWrapper mascEmailAddress, final String newEmailAddress, final String tokenType, final String accessToken) {

        MASCLog.e(context, "changeMASCEmailAddress  mascEmailAddress:" + mascEmailAddress + "|newEmailAddress:" + newEmailAddress + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new ChangeMASCEmailTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountId), mascEmailAddress != null ? mascEmailAddress.toString() : "", newEmailAddress, tokenType, accessToken);
        }
    }

    public static void deleteMASCEmailAddress(final Context context, final APIListener listener, final ProgressBarListener progressListener, final long accountId, final JSONObjectWrapper mascEmailAddress, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteMASCEmailAddress mascEmailAddress:" + mascEmailAddress + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteMASCEmailTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountId), mascEmailAddress != null ? mascEmailAddress.toString() : "", tokenType, accessToken);
        }
    }

    /**
     * The email address comes first and the account id second, the reverse of addMASCEmailAddress.
     * The log string labels the address as username.
     */
    public static void checkAvailableEmailAddress(final Context context, final APIListener listener, final ProgressBarListener progressListener, final String emailAddress, final long accountId, final String tokenType, final String accessToken) {

        MASCLog.e(context, "checkAvailableEmailAddress username:" + emailAddress + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new CheckAvailableEmailTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailAddress, String.valueOf(accountId), tokenType, accessToken);
        }
    }

    public static void fetchGallery(final Context context, final APIListener listener, final ProgressBarListener progressListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchGallery");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchGalleryTask(context, listener, progressListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * The log string shows the absolute path only when the file exists. The task is started even
     * when the file is null or missing.
     */
    public static void uploadGallery(final Context context, final APIListener listener, final ProgressBarListener progressListener, final boolean showProgressBar, final File uploadFile, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "uploadGallery file:" + (uploadFile != null && uploadFile.exists() ? uploadFile.getAbsolutePath() : "NULL or does not exist") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new UploadGalleryTask(context, listener, progressListener, showProgressBar, uploadFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * Takes no progress listener. The gallery items are sent as JSON array text, or an empty
     * string if null.
     */
    public static void deleteGalleryImage(final Context context, final APIListener listener, final long accountID, final JSONArrayWrapper galleryImageObject, final String tokenType, final String accessToken) {

        MASCLog.e(context, "deleteGalleryImage galleryItems:" + (galleryImageObject != null ? galleryImageObject.toString() : "NULL") + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new DeleteGalleryImageTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), galleryImageObject != null ? galleryImageObject.toString() : "", tokenType, accessToken);
        }
    }

    public static void fetchOperator(final Context context, final APIListener listener, final ProgressBarListener progressListener, final boolean showProgressBar, final long accountID, final String tokenType, final String accessToken) {

        MASCLog.e(context, "fetchOperator showProgressBar:" + showProgressBar + "***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new FetchOperatorTask(context, listener, progressListener, showProgressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountID), tokenType, accessToken);
        }
    }

    /**
     * Twitter sharing uses no account token. The tweet text, consumer key and consumer secret are
     * the three positional arguments, and only the secret is masked in the log string.
     */
    public static void shareTwitter(final Context context, final APIListener listener, final ProgressBarListener progressListener, final String tweet, final String consumerKey, final String consumerSecret) {

        MASCLog.e(context, "shareTwitter status:" + tweet + "|consumerKey:" + consumerKey + "|consumerSecret:<hidden>***");

        if (HardwareUtility.isInternetAvailable(context)) {

            new TwitterShareTask(context, listener, progressListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tweet, consumerKey, consumerSecret);
        }
    }
}
