/*
 * Collects the app's fixed values in one place: screen ids and their stack tags, alert, API,
 * request and permission codes, key names for bundles and JSON, phone number patterns, image and
 * audio settings, and parallel arrays of menu icons, menu labels and avatar names. Each named
 * family of int codes has a numeric range of its own: screens 101 to 146, tasks 180 to 181, alerts
 * 201 to 270, contacts 301 to 312, API calls 402 to 562, activity requests 601 to 615, permissions
 * 651 to 694, and media and file codes from 700 upward. As a result, codes from different families
 * never share a value. Primitive and String fields set from literals are compile-time constants,
 * so javac copies their values into every class that reads them, and changing one means rebuilding
 * those classes as well. The arrays are built when the class is first initialized;
 * DIALOG_FRAGMENT_TAGS reads the TAG field of 26 dialog classes, and its trailing comma adds no
 * element.
 */
package com.welvevia.wrappers;

import com.welvevia.R;
import com.welvevia.dialogfragments.ChooseAvatarDialogFragment;
import com.welvevia.dialogfragments.ChooseGalleryDialogFragment;
import com.welvevia.dialogfragments.ConfirmAppLaunchSecurityDialogFragment;
import com.welvevia.dialogfragments.ContactDetailAddGreetingDialogFragment;
import com.welvevia.dialogfragments.ContactDetailEmailDialogFragment;
import com.welvevia.dialogfragments.ContactDetailImageDialogFragment;
import com.welvevia.dialogfragments.ContactDetailPhoneDialogFragment;
import com.welvevia.dialogfragments.ContactDetailSelectEmailDialogFragment;
import com.welvevia.dialogfragments.ContactDetailSelectPhoneDialogFragment;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.MASCNumbersAssignDialogFragment;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_1;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_2;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_3;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_4;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_5;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_6;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_7;
import com.welvevia.dialogfragments.SMSAttachmentDialogFragment;
import com.welvevia.dialogfragments.SendImageDialogFragment;
import com.welvevia.dialogfragments.ShowGalleryImageDialogFragment;
import com.welvevia.dialogfragments.ShowImageDialogFragment;
import com.welvevia.dialogfragments.ShowNumberProfilesDialogFragment;
import com.welvevia.dialogfragments.ShowNumberToRetainDialogFragment;
import com.welvevia.dialogfragments.ShowRatingDialogFragment;
import com.welvevia.dialogfragments.UpdateContactSelectDialogFragment;

/**
 * Has only static members and declares no constructor, so Java supplies a public no-argument one;
 * every value is reached as Constants.NAME without creating an instance.
 */
public class Constants {

    /**
     * A literal product identifier, so any change in spelling or case makes it a different
     * identifier for whatever code matches against it.
     */
    public final static String SKU_SUBSCRIPTION_BASE_PROD                   = "masc_standard_plan_3_number_unlimited_may_2017";

    /**
     * Plain string keys for values carried with a purchase payload; the writer and the reader must
     * use the same constant, or the value is looked up under a name nobody stored.
     */
    public final static String PAYLOAD_ACCOUNT_ID                           = "payload_account_id";
    public final static String PAYLOAD_SUBSCRIPTION_TYPE                    = "payload_subscription_type";

    /**
     * Main screen ids run from 101 to 115, the footer screens take 120 to 122 and the settings
     * screens take 125 to 146, which leaves 116 to 119 and 123 to 124 unused. Each id has a
     * FRAGMENT_STACK_ string declared in the same order further down.
     */
    public final static int FRAGMENT_APP_LAUNCH_SECURITY                    = 101;
    public final static int FRAGMENT_HUB                                    = 102;
    public final static int FRAGMENT_HUB_THREAD                             = 103;
    public final static int FRAGMENT_HUB_PREVIEW_MAIL                       = 104;
    public final static int FRAGMENT_FAVORITES                              = 105;
    public final static int FRAGMENT_CONTACTS                               = 106;
    public final static int FRAGMENT_GALLERY                                = 107;
    public final static int FRAGMENT_SETTINGS                               = 108;
    public final static int FRAGMENT_HELP_SUBMENU                           = 109;
    public final static int FRAGMENT_INVITE_FRIENDS                         = 110;
    public final static int FRAGMENT_MASC_NUMBERS                           = 111;
    public final static int FRAGMENT_MASC_NUMBER_UPDATE                     = 112;
    public final static int FRAGMENT_MASC_NUMBER_ADD                        = 113;
    public final static int FRAGMENT_CONTACT_DETAILS                        = 114;
    public final static int FRAGMENT_IMPORT_CONTACTS                        = 115;

    /**
     * Settings sub-screens fill the contiguous block 125 to 146, and each add or confirm step
     * comes right after the screen it belongs to; for example, FRAGMENT_SETTING_RESET_DATA is 143
     * and its confirm step is 144.
     */
    public final static int FRAGMENT_SETTING_MY_INFORMATION                 = 125;
    public final static int FRAGMENT_SETTING_MY_INFORMATION_CONFIRMATION    = 126;
    public final static int FRAGMENT_SETTING_SECURITY_MANAGE_PASSWORD       = 127;
    public final static int FRAGMENT_SETTING_SECURITY_APP_LAUNCH            = 128;
    public final static int FRAGMENT_SETTING_AUDIO_MESSAGES                 = 129;
    public final static int FRAGMENT_SETTING_AUDIO_MESSAGES_ADD             = 130;
    public final static int FRAGMENT_SETTING_EMAIL                          = 131;
    public final static int FRAGMENT_SETTING_EMAIL_2                        = 132;
    public final static int FRAGMENT_SETTING_EMAIL_3                        = 133;
    public final static int FRAGMENT_SETTING_BLOCKED_NUMBERS                = 134;
    public final static int FRAGMENT_SETTING_BLOCKED_NUMBERS_ADD            = 135;
    public final static int FRAGMENT_SETTING_BLOCKED_EMAILS                 = 136;
    public final static int FRAGMENT_SETTING_BLOCKED_EMAILS_ADD             = 137;
    public final static int FRAGMENT_SETTING_AVAILABILITY                   = 138;
    public final static int FRAGMENT_SETTING_AVAILABILITY_ADD               = 139;
    public final static int FRAGMENT_SETTING_PAYMENT_INFORMATION            = 140;
    public final static int FRAGMENT_SETTING_STATS                          = 141;
    public final static int FRAGMENT_SETTING_NOTIFICATIONS                  = 142;
    public final static int FRAGMENT_SETTING_RESET_DATA                     = 143;
    public final static int FRAGMENT_SETTING_RESET_DATA_CONFIRM             = 144;
    public final static int FRAGMENT_SETTING_CANCEL_SERVICE                 = 145;
    public final static int FRAGMENT_SETTING_CANCEL_SERVICE_CONFIRM         = 146;

    /**
     * Footer screens sit in the gap between the main block and the settings block, so a new main
     * screen id past 115 has to avoid 120, 121 and 122.
     */
    public final static int FRAGMENT_FOOTER_NEW_MESSAGE                     = 120;
    public final static int FRAGMENT_FOOTER_DIALER                          = 121;
    public final static int FRAGMENT_FOOTER_NEW_MAIL                        = 122;

    /**
     * Tag strings paired with the FRAGMENT_ ids above, one per id and in the same order: 15 for
     * the main screens, 22 for settings and 3 for the footer. All 40 texts differ, so a lookup by
     * tag can find at most one of them.
     */
    public final static String FRAGMENT_STACK_APP_LAUNCH_SECURITY           = "FragmentStackAppLaunchSecurity";
    public final static String FRAGMENT_STACK_HUB                           = "FragmentStackHub";
    public final static String FRAGMENT_STACK_HUB_THREAD                    = "FragmentStackHubThread";
    public final static String FRAGMENT_STACK_HUB_PREVIEW_MAIL              = "FragmentStackHubPreviewMail";
    public final static String FRAGMENT_STACK_FAVORITES                     = "FragmentStackFavorites";
    public final static String FRAGMENT_STACK_CONTACTS                      = "FragmentStackContacts";
    public final static String FRAGMENT_STACK_GALLERY                       = "FragmentStackGallery";
    public final static String FRAGMENT_STACK_SETTINGS                      = "FragmentStackSettings";
    public final static String FRAGMENT_STACK_HELP_SUBMENU                  = "FragmentStackHelpSubmenu";
    public final static String FRAGMENT_STACK_INVITE_FRIENDS                = "FragmentStackInviteFriends";
    public final static String FRAGMENT_STACK_MASC_NUMBERS                  = "FragmentStackMascNumbers";
    /**
     * These two names add _NUMBER where the matching ids do not, so when pairing tags with ids,
     * follow the declaration order rather than the exact names.
     */
    public final static String FRAGMENT_STACK_MASC_NUMBER_UPDATE_NUMBER     = "FragmentStackMascNumberUpdateNumber";
    public final static String FRAGMENT_STACK_MASC_NUMBER_ADD_NUMBER        = "FragmentStackMascNumberAddNumber";
    public final static String FRAGMENT_STACK_CONTACT_DETAIL                = "FragmentStackContactDetail";
    public final static String FRAGMENT_STACK_IMPORT_CONTACTS               = "FragmentStackImportContacts";

    public final static String FRAGMENT_STACK_SETTING_MY_INFORMATION                = "FragmentStackSettingMyInformation";
    /**
     * Settings tags start with FragmentStackSetting, which is the same prefix shape as the main
     * tags with Setting inserted, so a new settings tag can follow that pattern without clashing
     * with a main one.
     */
    public final static String FRAGMENT_STACK_SETTING_MY_INFORMATION_CONFIRMATION   = "FragmentStackSettingMyInformationConfirmation";
    public final static String FRAGMENT_STACK_SETTING_SECURITY_MANAGE_PASSWORD      = "FragmentStackSettingSecurityManagePassword";
    public final static String FRAGMENT_STACK_SETTING_SECURITY_APP_LAUNCH           = "FragmentStackSettingSecurityAppLaunch";
    public final static String FRAGMENT_STACK_SETTING_AUDIO_MESSAGES                = "FragmentStackSettingAudioMessages";
    public final static String FRAGMENT_STACK_SETTING_AUDIO_MESSAGES_ADD            = "FragmentStackSettingAudioMessagesAdd";
    public final static String FRAGMENT_STACK_SETTING_EMAIL                         = "FragmentStackSettingEmail";
    public final static String FRAGMENT_STACK_SETTING_EMAIL_2                       = "FragmentStackSettingEmail2";
    public final static String FRAGMENT_STACK_SETTING_EMAIL_3                       = "FragmentStackSettingEmail3";
    public final static String FRAGMENT_STACK_SETTING_BLOCKED_NUMBERS               = "FragmentStackSettingBlockedNumbers";
    /**
     * The blocked-list add tags end in _ADD_UPDATE, while the matching ids end only in _ADD; they
     * still pair one to one by position.
     */
    public final static String FRAGMENT_STACK_SETTING_BLOCKED_NUMBERS_ADD_UPDATE    = "FragmentStackSettingBlockedNumbersAddUpdate";
    public final static String FRAGMENT_STACK_SETTING_BLOCKED_EMAILS                = "FragmentStackSettingBlockedEmails";
    public final static String FRAGMENT_STACK_SETTING_BLOCKED_EMAILS_ADD_UPDATE     = "FragmentStackSettingBlockedEmailsAddUpdate";
    public final static String FRAGMENT_STACK_SETTING_AVAILABILITY                  = "FragmentStackSettingAvailability";
    public final static String FRAGMENT_STACK_SETTING_AVAILABILITY_ADD              = "FragmentStackSettingAvailabilityAdd";
    /**
     * The text shortens Information to Info, so the constant name and its value are not spelled
     * alike; search by the constant, not by the text.
     */
    public final static String FRAGMENT_STACK_SETTING_PAYMENT_INFORMATION           = "FragmentStackSettingPaymentInfo";
    public final static String FRAGMENT_STACK_SETTING_STATS                         = "FragmentStackSettingStats";
    public final static String FRAGMENT_STACK_SETTING_NOTIFICATIONS                 = "FragmentStackSettingNotifications";
    public final static String FRAGMENT_STACK_SETTING_RESET_DATA                    = "FragmentStackSettingResetData";
    public final static String FRAGMENT_STACK_SETTING_RESET_DATA_CONFIRM            = "FragmentStackSettingResetDataConfirm";
    public final static String FRAGMENT_STACK_SETTING_CANCEL_SERVICE                = "FragmentStackSettingCancelService";
    public final static String FRAGMENT_STACK_SETTING_CANCEL_SERVICE_CONFIRM        = "FragmentStackSettingCancelServiceConfirm";

    public final static String FRAGMENT_STACK_FOOTER_NEW_MESSAGE            = "FragmentStackFooterNewMessage";
    public final static String FRAGMENT_STACK_FOOTER_DIALER                 = "FragmentStackFooterDialer";
    public final static String FRAGMENT_STACK_FOOTER_NEW_MAIL               = "FragmentStackFooterNewMail";

    /**
     * Keys for saved screen state holding the camera picture URI, the photo URI and a rotation in
     * degrees; the same key must be used to save and to restore, or the restored value comes back
     * missing.
     */
    public final static String STATE_CAMERA_PIC_URI                         = "cameraPictureUriState";
    public final static String STATE_PHOTO_URI                              = "photoUriState";
    public final static String STATE_ROTATE_X_DEGREES                       = "rotateXDegreesState";

    /**
     * A state key like the three above, but its text has no State suffix, so it can't be derived
     * from the naming pattern of those keys.
     */
    public final static String DATE_CAMERA_INTENT_STARTED_STATE             = "dateCameraIntentStarted";

    /* CONTACT REQUEST CODES */
    public final static int CONTACT_STATUS_CREATE                   = 301;
    /**
     * Contact status codes run from 301 to 306 and lead straight into the filter levels at 307 to
     * 309 and the sort criteria at 310 to 312. All twelve contact values are distinct, so a new
     * status can't reuse 307 or any value above it.
     */
    public final static int CONTACT_STATUS_FAVORITE                 = 302;
    public final static int CONTACT_STATUS_NORMAL                   = 303;
    public final static int CONTACT_STATUS_SEARCH                   = 304;
    public final static int CONTACT_STATUS_UPDATE_EXISTING          = 305;
    public final static int CONTACT_STATUS_CANCEL                   = 306;

    /**
     * CONTACT FILTER LEVELS
     */
    public final static int CONTACT_NEW_TODAY                       = 307;
    /**
     * Filter levels by how new a contact is, widening from today to this week to this month; their
     * values follow the status codes with no gap.
     */
    public final static int CONTACT_NEW_THIS_WEEK                   = 308;
    public final static int CONTACT_NEW_THIS_MONTH                  = 309;
    /**
     * CONTACT SORTING CRITERIA
     */
    public final static int CONTACT_SORT_FIRST_LAST_NICK            = 310;
    /**
     * The last and entry-date sort codes close the contact block at 311 and 312, one step apart
     * from the first sort code at 310.
     */
    public final static int CONTACT_SORT_LAST_FIRST_NICK            = 311;
    public final static int CONTACT_SORT_ENTRY_DATE                 = 312;

    /**
     * JSON field names for sending a contact object together with its CONTACT_STATUS_ code; the
     * writer and the reader must use the same key text.
     */
    public final static String JSON_CONTACT_OBJECT                  = "contactObject";
    public final static String JSON_CONTACT_STATUS                  = "contactStatus";

    /**
     * Stands apart at 351, outside the 301 to 312 contact block, so it can't be mistaken for a
     * contact status.
     */
    public final static int TYPE_AUDIO_FILE_DOWNLOAD                = 351;

    /* FOOTER REQUEST CODES */
    public final static int FOOTER_OPEN_CAMERA                      = 710;
    /**
     * Footer attachment codes are 710 to 712. The contact picture codes at 715 to 716 and the
     * gallery codes from 720 follow, leaving 713 to 714 and 717 to 719 free.
     */
    public final static int FOOTER_PHONE_IMAGES                     = 711;
    public final static int FOOTER_DOCUMENTS                        = 712;

    /* CONTACT PICTURE REQUEST CODES */
    public final static int CONTACT_OPEN_CAMERA                     = 715;
    /**
     * Camera and phone-image sources for a contact picture are one apart, like the footer pair 710
     * and 711, so both sources can be handled the same way in each group.
     */
    public final static int CONTACT_PHONE_IMAGES                    = 716;

    /* MEDIA PLAYER CONSTANTS */
    public final static int MEDIA_PLAYER_INITIAL                    = 700;
    /**
     * Player states: 700 is the starting state, 701 to 703 cover playback and 704 to 705 cover
     * recording. Each activity has its own stopped state, so a finished playback can be told apart
     * from a finished recording.
     */
    public final static int MEDIA_PLAYER_PLAYING                    = 701;
    public final static int MEDIA_PLAYER_PAUSED                     = 702;
    public final static int MEDIA_PLAYER_PLAYING_STOPPED            = 703;
    public final static int MEDIA_PLAYER_RECORDING                  = 704;
    public final static int MEDIA_PLAYER_RECORDING_STOPPED          = 705;

    /**
     * Gallery source codes skip 723, and the mail codes continue at 726 and 727; 723 is the only
     * free value between 720 and 727.
     */
    public final static int GALLERY_OPEN_CAMERA                     = 720;
    public final static int GALLERY_PHONE_IMAGES                    = 721;
    public final static int GALLERY_MASC_IMAGES                     = 722;
    public final static int GALLERY_AVATAR_IMAGES                   = 724;
    public final static int GALLERY_DOCUMENTS                       = 725;

    public final static int MAIL_MASC_IMAGES                        = 726;
    public final static int MAIL_DOCUMENTS                          = 727;

    /* ALERTBOX CODES */
    public final static int ALERTBOX_EXIT                           = 201;
    /**
     * Alert codes run from 201 to 270, with free values at 216 to 218, 223 to 224, 237 to 238, 248
     * to 249 and 258 to 259. A new alert should take one of these free values so that no two
     * dialogs share a code.
     */
    public final static int ALERTBOX_INFORM_CHANGE                  = 202;
    public final static int ALERTBOX_PHONE_NOT_VALID                = 203;

    public final static int ALERTBOX_DELETE_CONTACT                 = 204;
    public final static int ALERTBOX_IMPORT_ALL_CONTACTS            = 205;
    public final static int ALERTBOX_DELETE_HUB_ITEMS               = 206;
    public final static int ALERTBOX_DELETE_SELECTED_THREAD_ITEMS   = 207;
    public final static int ALERTBOX_DELETE_SWIPED_THREAD_ITEMS     = 208;

    public final static int ALERTBOX_DELETE_PHONE_NUMBER            = 209;
    public final static int ALERTBOX_DELETE_EMAIL                   = 210;
    public final static int ALERTBOX_DELETE_GALLERY_IMAGE           = 211;
    public final static int ALERTBOX_DELETE_MASC_NUMBER             = 212;
    public final static int ALERTBOX_CONFIRM_PIN                    = 213;
    public final static int ALERTBOX_RATE_US                        = 214;
    public final static int ALERTBOX_RATE_US_AGAIN                  = 215;

    public final static int ALERTBOX_OBTAIN_NEW_NUMBER_FOR_LITE     = 219;
    public final static int ALERTBOX_UPGRADE_TO_PREMIUM             = 220;
    public final static int ALERTBOX_DOWNGRADE_TO_LITE              = 221;
    public final static int ALERTBOX_UPGRADE_DOWNGRADE_OKAY         = 222;

    /**
     * Declared out of numeric order: 227 comes before 225 and 226. Read the values, not the line
     * order, to see which slots are taken; 225 to 229 are all in use.
     */
    public final static int ALERTBOX_BASE_SUBSCRIPTION_PURCHASED    = 227;
    public final static int ALERTBOX_PURCHASE_BASE_SUBSCRIPTION     = 225;
    public final static int ALERTBOX_PURCHASE_BASE_SUBSCRIPTION_LENIENT     = 226;
    public final static int ALERTBOX_PURCHASE_NUMBER                = 228;
    public final static int ALERTBOX_PURCHASE_OR_REMOVE_NUMBER      = 229;

    public final static int ALERTBOX_ADD_NUMBER                     = 230;
    public final static int ALERTBOX_CONFIRM_NUMBER                 = 231;
    /**
     * Adding a number and confirming it have separate codes, and confirming from the profile
     * wizard has a third, so each place that confirms a number gets its own result.
     */
    public final static int ALERTBOX_CONFIRM_NUMBER_PROFILE_WIZARD  = 232;

    /**
     * Choosing the don't-screen-call option has one code for the profile page and one for the
     * contact detail page, so the answer can be routed back to the screen that asked.
     */
    public final static int ALERTBOX_SELECT_DONT_SCREEN_CALL_PROFILE_PAGE = 233;
    public final static int ALERTBOX_SELECT_DONT_SCREEN_CALL_CONTACT_DETAIL_PAGE = 234;

    public final static int ALERTBOX_MANAGE_PASSWORD_INVALID_INPUT  = 235;
    public final static int ALERTBOX_APP_LAUNCH_INVALID_INPUT       = 236;
    public final static int ALERTBOX_DELETE_AUDIO_MESSAGE           = 239;
    public final static int ALERTBOX_DELETE_MASC_EMAIL              = 240;
    public final static int ALERTBOX_INVALID_MASC_EMAIL             = 241;
    public final static int ALERTBOX_DELETE_BLOCKED_NUMBER          = 242;
    public final static int ALERTBOX_ADD_BLOCKED_NUMBER_FAILED      = 243;
    public final static int ALERTBOX_DELETE_BLOCKED_EMAIL           = 244;
    public final static int ALERTBOX_ADD_BLOCKED_EMAIL_FAILED       = 245;
    public final static int ALERTBOX_ADD_MASC_EMAIL_FAILED          = 246;
    public final static int ALERTBOX_RESET_DATA_INVALID_INPUT       = 247;
    /**
     * Generic failure alerts sit at 250 and 255, apart from the feature-specific failures such as
     * 243 and 246 for blocked numbers and email.
     */
    public final static int ALERTBOX_ERROR_OCCURED                  = 250;
    public final static int ALERTBOX_BACKPRESS                      = 251;
    public final static int ALERTBOX_DOWNLOAD_ATTACHMENT            = 252;
    public final static int ALERTBOX_DOWNLOAD_GALLERY_IMAGE         = 253;
    public final static int ALERTBOX_ADD_VCARD                      = 254;
    public final static int ALERTBOX_FAILED_API_REQUEST             = 255;
    public final static int ALERTBOX_LOGIN_INVALID_INPUT            = 256;
    public final static int ALERTBOX_LOGIN_FAILED                   = 257;

    /**
     * Account creation alerts fill 260 to 266, and the password recovery alerts follow at 267 to
     * 270 with no gap, so the next free alert value after this block is 271.
     */
    public final static int ALERTBOX_CREATE_ACCOUNT_INVALID_USERNAME_PASSWORD   = 260;
    public final static int ALERTBOX_CREATE_ACCOUNT_INVALID_PHONE               = 261;
    public final static int ALERTBOX_CREATE_ACCOUNT_CONFIRM_PHONE               = 262;
    public final static int ALERTBOX_CREATE_ACCOUNT_CONFIRM_MAX_ATTEMPT_REACHED = 263;
    public final static int ALERTBOX_CREATE_ACCOUNT_CONFIRM_MASC_NUMBER         = 264;
    public final static int ALERTBOX_CREATE_ACCOUNT_INVALID_AREA_ZIP_CODE       = 265;
    public final static int ALERTBOX_CREATE_ACCOUNT_INVALID_REFERRAL_CODE       = 266;

    public final static int ALERTBOX_RECOVERY_INVALID_USERNAME                  = 267;
    public final static int ALERTBOX_RECOVERY_INVALID_CODE                      = 268;
    public final static int ALERTBOX_RECOVERY_FINALIZATION_ERROR                = 269;
    public final static int ALERTBOX_RECOVERY_FINALIZATION_BLANK_PASSWORD       = 270;

    /**
     * Task codes 180 and 181 lie between the highest screen id, 146, and the lowest alert code,
     * 201.
     */
    public final static int TASK_SET_HUB_DATA                       = 180;
    public final static int TASK_FILTER_HUB                         = 181;

    public final static int HUB_REFRESH_RATE_MSEC                   = 15000;    // 15 seconds
    /**
     * A third of the hub refresh interval, since 15000 / 5000 = 3.
     */
    public final static int BUTTONS_REFRESH_RATE_MSEC               = 5000;     // 5 seconds

    /**
     * Platform codes start at 1 rather than 0, so an int left at its default of 0 matches none of
     * them.
     */
    public final static int PLATFORM_IOS                        = 1;
    public final static int PLATFORM_ANDROID                    = 2;
    public final static int PLATFORM_WEB                        = 3;

    /**
     * API request codes fall in 402 to 474, 500 to 521, 541 to 544, 551 to 557 and 561 to 562, and
     * every value is distinct. Codes for one feature are grouped, for example audio messages at
     * 443 to 447 and availability at 455 to 459.
     */
    public final static int API_REFRESH_TOKEN                   = 402;
    public final static int API_FETCH_STATES                    = 404;
    public final static int API_FETCH_TIMEZONES                 = 405;
    public final static int API_FETCH_CONTENT                   = 406;

    public final static int API_CHECK_CREATE_ACCOUNT_AREA       = 411;
    public final static int API_CHECK_CREATE_ACCOUNT_ZIP        = 412;
    public final static int API_CHECK_CREATE_ACCOUNT_PHONE      = 413;
    public final static int API_CONFIRM_CREATE_ACCOUNT_PHONE    = 414;
    public final static int API_CONFIRM_AGAIN_SIGNUP_PHONE      = 415;
    public final static int API_VALIDATE_CREATE_ACCOUNT_CONFIRMATION    = 416;
    public final static int API_SUBMIT_CREATE_ACCOUNT_REFERRAL_CODE     = 417;
    public final static int API_CREATE_ACCOUNT                  = 418;
    public final static int API_PASSWORD_RECOVERY_VALIDATION    = 419;
    public final static int API_PASSWORD_RECOVERY_FINALIZATION  = 420;
    public final static int API_RECOVER_PASSWORD                = 421;

    public final static int API_SIGN_IN                         = 431;
    public final static int API_ADD_SUBSCRIPTION                = 432;
    public final static int API_FETCH_SUBSCRIPTION              = 433;
    public final static int API_FETCH_SUBSCRIPTION_ALLOW_NUMBER = 434;
    public final static int API_FETCH_AD                        = 435;
    public final static int API_RECORD_CLICKED_AD               = 436;
    public final static int API_RESET_AD_COUNTERS               = 437;
    public final static int API_LOG_USAGE                       = 438;
    public final static int API_CHANGE_PASSWORD                 = 439;
    public final static int API_VALIDATE_PIN                    = 440;

    public final static int API_TOGGLE_APP_LAUNCH_SECURITY      = 441;
    public final static int API_UPDATE_PIN                      = 442;

    public final static int API_FETCH_AUDIO_MESSAGES            = 443;
    public final static int API_ADD_AUDIO_MESSAGE               = 444;
    public final static int API_UPDATE_AUDIO_MESSAGE            = 445;
    public final static int API_SET_DEFAULT_AUDIO_MESSAGE       = 446;
    public final static int API_DELETE_AUDIO_MESSAGE            = 447;

    public final static int API_FETCH_BLOCKED_NUMBERS           = 448;
    public final static int API_ADD_BLOCKED_NUMBER              = 449;
    /**
     * Update is 451 while delete is 450, so the block 448 to 451 is fully used even though the
     * lines are not in numeric order.
     */
    public final static int API_UPDATE_BLOCKED_NUMBER           = 451;
    public final static int API_DELETE_BLOCKED_NUMBER           = 450;

    public final static int API_FETCH_BLOCKED_EMAILS            = 452;
    public final static int API_ADD_BLOCKED_EMAIL               = 453;
    public final static int API_DELETE_BLOCKED_EMAIL            = 454;

    public final static int API_FETCH_AVAILABILITY              = 455;
    public final static int API_ADD_AVAILABILITY                = 456;
    public final static int API_UPDATE_AVAILABILITY             = 457;
    public final static int API_TOGGLE_AVAILABILITY             = 458;
    public final static int API_DELETE_AVAILABILITY             = 459;

    /**
     * Account availability takes 460 and its toggle 470, so 461 to 469 remain free in this
     * stretch.
     */
    public final static int API_FETCH_ACCOUNT_AVAILABILITY      = 460;

    public final static int API_TOGGLE_ACCOUNT_AVAILABILITY     = 470;
    public final static int API_FETCH_STATISTICS                = 471;
    public final static int API_UPDATE_NOTIFICATION             = 472;

    public final static int API_DESTROY_DATA                    = 473;
    public final static int API_CANCEL_SERVICE                  = 474;

    /**
     * The API email codes 551 to 554 share a range with the gallery codes that follow; a new email
     * call would need 558 or above, or a value outside this range.
     */
    public final static int API_MASC_EMAIL_ADD                  = 551;
    public final static int API_MASC_EMAIL_CHANGE               = 552;
    public final static int API_MASC_EMAIL_DELETE               = 553;
    public final static int API_CHECK_AVAILABLE_EMAIL           = 554;

    /**
     * Upload is 556 and fetch is 555, again not in line order; 551 to 557 are all taken.
     */
    public final static int API_UPLOAD_GALLERY                  = 556;
    public final static int API_FETCH_GALLERY                   = 555;
    public final static int API_DELETE_GALLERY                  = 557;

    public final static int API_TWITTER_SHARE                   = 562;

    /**
     * This block restarts at 500, below the 551 to 562 codes earlier in the file, and runs to 521
     * with no gap.
     */
    public final static int API_RATING_REVIEW                   = 500;
    public final static int API_SWITCH_ACCOUNT                  = 501;
    public final static int API_QUERY_ACCOUNT                   = 502;
    public final static int API_UPDATE_ACCOUNT                  = 503;
    public final static int API_UPDATE_ACCOUNT_MASC_TIP         = 504;
    public final static int API_QUERY_CONTACTS                  = 505;
    public final static int API_ADD_CONTACT                     = 506;
    public final static int API_UPDATE_CONTACT                  = 507;
    public final static int API_DELETE_CONTACT                  = 508;
    public final static int API_IMPORT_CONTACTS                 = 509;
    public final static int API_QUERY_HUB_DATA                  = 510;
    public final static int API_QUERY_HUB_THREAD                = 511;
    public final static int API_QUERY_HUB_THREAD_ITEM           = 512;
    public final static int API_HUB_DELETE                      = 513;
    public final static int API_HUB_THREAD_DELETE               = 514;
    public final static int API_HUB_CALL                        = 515;
    public final static int API_HUB_SMS                         = 516;
    public final static int API_HUB_SMS_GROUP                   = 517;
    public final static int API_HUB_SMS_READ                    = 518;
    public final static int API_HUB_MMS_IMAGE                   = 519;
    public final static int API_HUB_MMS_AUDIO                   = 520;
    public final static int API_HUB_EMAIL                       = 521;

    /**
     * Number management codes fill 541 to 544, in the free space between 521 and 551.
     */
    public final static int API_NUMBER_ADD                      = 541;
    public final static int API_NUMBER_UPDATE_ACTIVE            = 542;
    public final static int API_NUMBER_UPDATE                   = 543;
    public final static int API_NUMBER_DELETE                   = 544;

    public final static int API_FETCH_OPERATOR                  = 561;

    /**
     * Generic extra keys named by value type, one each for boolean, int and long, alongside the
     * task-specific INTENT_ keys that follow.
     */
    public static final String INTENT_BOOLEAN = "intentBoolean";
    public static final String INTENT_INT = "intentInt";
    public static final String INTENT_LONG = "intentLong";
    public final static String INTENT_USERNAME = "intentUsername";
    public final static String INTENT_PASSWORD = "intentPassword";
    public final static String INTENT_CHOSEN_FILE = "intentChosenFile";
    public final static String INTENT_IMPORT_CONTACT_STATUS = "intentImportContactStatus";
    public final static String INTENT_IMPORT_CONTACT_SELECTED_CONTACTS = "intentImportContactSelectedContacts";
    public final static String INTENT_IMPORT_CONTACT_SELECT_ALL = "intentImportContactSelectAll";

    /**
     * Generic argument keys by type; their text differs from that of the INTENT_ keys, so both
     * sets can share one key-value container without overwriting each other.
     */
    public static final String PARAM_INT = "paramInt";
    public static final String PARAM_LONG = "paramLong";
    public static final String PARAM_STRING = "paramString";

    public static final String INTENT_RECOVERY_STATUS                   = "intentRecoveryStatus";
    public static final String INTENT_RECOVERY_IS_VIA_SMS               = "intentRecoveryUsername";
    public static final String INTENT_RECOVERY_USERNAME                 = "intentRecoveryIsViaSms";
    /**
     * The validated and finalized flags mark the later recovery stages, which line up with
     * REQUEST_CODE_PASSWORD_RECOVERY_VALIDATION and REQUEST_CODE_PASSWORD_RECOVERY_FINALIZATION
     * below.
     */
    public static final String INTENT_RECOVERY_IS_VALIDATED             = "intentRecoveryIsValidated";
    public static final String INTENT_RECOVERY_IS_FINALIZED             = "intentRecoveryIsFinalized";
    public static final String INTENT_RECOVERY_RESET_CODE               = "intentRecoveryResetCode";
    public static final String INTENT_RECOVERY_PASSWORD                 = "intentRecoveryPassword";

    /**
     * Activity request codes run from 601 to 615 and are all distinct. 601 to 605 cover billing,
     * recovery and account creation, 606 to 612 cover files, camera, cropping and image picking,
     * and 613 to 615 cover web views and rating.
     */
    public final static int REQUEST_IN_APP_BILLING                  = 601;
    public final static int REQUEST_CODE_PASSWORD_RECOVERY          = 602;
    public final static int REQUEST_CODE_PASSWORD_RECOVERY_VALIDATION       = 603;
    public final static int REQUEST_CODE_PASSWORD_RECOVERY_FINALIZATION     = 604;
    public final static int REQUEST_CODE_CREATE_ACCOUNT             = 605;
    public final static int REQUEST_ATTACH_FILE                     = 606;
    public final static int REQUEST_CAMERA_GALLERY                  = 607;
    public final static int REQUEST_CAMERA_BUTTON                   = 608;
    public final static int REQUEST_CAMERA_CONTACT                  = 609;
    public final static int REQUEST_FILE_GALLERY                    = 610;
    public final static int REQUEST_CROP_IMAGE                      = 611;
    public final static int REQUEST_PHONE_IMAGES                    = 612;

    public final static int REQUEST_WEBVIEW_TWITTER_INVITE          = 613;
    public final static int REQUEST_WEBVIEW_COMMON                  = 614;
    public final static int REQUEST_RATING_REVIEW                   = 615;

    /**
     * Save-file modes 751 and 752 lie far above the 601 to 615 request codes, so one can't be
     * confused with the other.
     */
    public final static int SAVE_FILE_CROP_IMAGE                    = 751;
    public final static int SAVE_FILE_GALLERY_UPLOAD                = 752;

    /**
     * Field names for a generic result: the object, string, type, boolean and long results each
     * have their own key. The error key's text is errorString, which does not follow the return
     * prefix the others use.
     */
    public static final String JSON_RETURN_OBJECT                   = "returnObject";
    public static final String JSON_RETURN_STRING                   = "returnString";
    public static final String JSON_RETURN_TYPE                     = "returnType";
    public static final String JSON_RETURN_BOOLEAN                  = "returnBoolean";
    public static final String JSON_RETURN_LONG                     = "returnLong";
    public static final String JSON_RETURN_ERROR                    = "errorString";
    public static final String JSON_OBJECT_STRING                   = "objectString";
    public static final String JSON_IMAGE_FILES_ONLY                = "imageFilesOnly";
    public static final String JSON_ID                              = "id";
    public static final String JSON_POSITION                        = "position";

    /**
     * Keys for the parts of a formatted phone number: the area code, the complete number and the
     * phone number.
     */
    public static final String JSON_FORMAT_AREA_CODE                = "formatAreaCode";
    public static final String JSON_FORMAT_COMPLETE_NUMBER          = "formatCompleteNumber";
    public static final String JSON_FORMAT_PHONE                    = "formatPhoneNumber";

    /**
     * Extras that point a notification at a thread, a hub item and an account; despite the JSON_
     * prefix, their text begins with intentExtra.
     */
    public static final String JSON_NOTIFICATION_INTENT_EXTRA_THREAD_ID     = "intentExtraThreadId";
    public static final String JSON_NOTIFICATION_INTENT_EXTRA_HUB_ID        = "intentExtraHubId";
    public static final String JSON_NOTIFICATION_INTENT_EXTRA_ACCOUNT_ID    = "intentExtraAccountId";

    /**
     * The class holds digits, a space, '+', ')' and the range from '(' to '.', and a full match
     * needs 10 to 16 such characters. For example, "(555) 123-4567" is 14 characters and matches,
     * and "+1 555.123.4567" at 15 characters also fits.
     */
    public final static String REG_EX_MASC_NUMBER_FORMATTED         = "[ +0-9)(-.]{10,16}";
    /**
     * Once Java unescapes the string, the pattern is \+1[0-9]+: a literal plus sign, the digit 1,
     * then one or more digits. For example, +15551234567 matches, while 5551234567 and a bare +1
     * do not.
     */
    public final static String REG_EX_MASC_NUMBER_WITH_COUNTRY_CODE = "\\+1[0-9]+";
    /**
     * Matches a single hyphen, dot, parenthesis or space; a hyphen placed first in a class is
     * literal. Replacing every match with an empty string turns "(555) 123-4567" into
     * "5551234567".
     */
    public final static String REG_EX_MASC_NUMBER_FORMAT_REPLACEMENT   = "[-.() ]";

    /**
     * Ten digits, exactly what remains of "(555) 123-4567" once the formatting characters above
     * are stripped; the formatted pattern allows up to 16 characters including punctuation.
     */
    public final static int VALID_PHONE_LENGTH_MIN                  = 10;
    public final static int SENT_THREAD_ITEM_TIME_OFFSET            = 3000; // 3 seconds

    /**
     * Page sizes by name: general lists take 10 items, thread pages 15 and hub pages 30.
     */
    public final static int PAGE_LIST_COUNT                         = 10;
    public final static int THREAD_PAGINATION_COUNT                 = 15;
    public final static int HUB_PAGINATION_COUNT                    = 30;

    public final static long NEW_MANUAL_HUB_ID                      = 0;
    public final static int NOTIFICATION_ID                         = 99;

    // PREDELETE
    public final static int PREDELETE_TRUE                          = 741;
    /**
     * The pre-delete state is held as two int codes, 741 and 742, rather than as a boolean, and
     * neither value equals 0 or 1.
     */
    public final static int PREDELETE_FALSE                         = 742;

    // SCROLL FOR RECYCLER VIEW
    public final static int SCROLL_NONE                             = 761;
    /**
     * Scroll requests by name: 761 leaves the list where it is, 762 goes to the end and 763
     * scrolls once a query has finished.
     */
    public final static int SCROLL_TO_BOTTOM                        = 762;
    public final static int SCROLL_AFTER_QUERY                      = 763;

    /**
     * The default value is 2 while the default position is 0, so a setting's value and its place
     * in a list are separate numbers and one can't stand in for the other.
     */
    public final static int CALL_SETTING_DEFAULT_VALUE              = 2;
    public final static int CALL_SETTING_DEFAULT_POSITION           = 0;

    // SERVER NO RESPONSE TIMERS, IN MILLISECONDS
    public final static int CONNECTION_PERIOD                       = 40000;  // 40 sec
    /**
     * Ten seconds shorter than CONNECTION_PERIOD. TIMER_COMMON and TIMER_SMS below are timer ids,
     * not durations, so they must not be used as millisecond counts.
     */
    public final static int HUB_SMS_TIMEOUT                         = 30000;  // 30 sec
    public final static int TIMER_COMMON                            = 771;
    public final static int TIMER_SMS                               = 772;

    // PERMISSION REQUESTS
    public final static int REQUEST_PERMISSION_CALL                 = 651;
    /**
     * Permission request codes run from 651 to 658, and the post-grant actions have their own
     * range from 680 to 694, so a request code never equals an action code.
     */
    public final static int REQUEST_PERMISSION_CAMERA               = 652;
    public final static int REQUEST_PERMISSION_RECORD_AUDIO         = 653;
    public final static int REQUEST_PERMISSION_READ_CONTACTS        = 654;
    public final static int REQUEST_PERMISSION_READ_SMS             = 655;
    public final static int REQUEST_PERMISSION_WRITE_CONTACTS       = 656;
    public final static int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 657;
    public final static int REQUEST_IMPORT_CONTACTS                 = 658;

    // ACTIONS TRIGGERED AFTER PERMISSION IS GRANTED
    public final static int PERMISSION_ACTION_CALL                  = 680;
    public final static int PERMISSION_ACTION_CAMERA                = 681;
    public final static int PERMISSION_ACTION_RECORD_AUDIO          = 682;
    public final static int PERMISSION_ACTION_READ_CONTACTS         = 683;
    public final static int PERMISSION_ACTION_WRITE_CONTACTS        = 684;
    public final static int PERMISSION_ACTION_WRITE_EXTERNAL_STORAGE = 685;
    public final static int PERMISSION_ACTION_OPEN_IMAGES           = 686;
    public final static int PERMISSION_ACTION_OPEN_DEVICE_FILES     = 687;

    public final static int PERMISSION_ACTION_ADD_GREETING_SETTING_AUDIO = 689;
    /**
     * Three greeting actions differ only in the screen that asked: the audio settings, the contact
     * details or the number profiles.
     */
    public final static int PERMISSION_ACTION_ADD_GREETING_CONTACT_DETAILS = 690;
    public final static int PERMISSION_ACTION_ADD_GREETING_MASC_NUMBERS = 691;
    public final static int PERMISSION_ACTION_MAIL_ATTACHMENT       = 692;
    public final static int PERMISSION_ACTION_ADD_CONTACT_FROM_VCARD = 693;
    public final static int PERMISSION_ACTION_SAVE_GALLERY_IMAGE    = 694;
    /**
     * Takes 688, the one value left between 687 and 689, so the whole range from 680 to 694 is now
     * in use.
     */
    public final static int PERMISSION_ACTION_OPEN_MAIL_DOCUMENTS   = 688;

    /**
     * A bare folder name with no path separators; the code that uses it has to supply the parent
     * location.
     */
    public final static String DEFAULT_DOWNLOAD_FOLDER = "Download";

    public final static String JSON_HUB_QUERY_PAGE                  = "hubQueryPage";

    public final static int KEYBOARD_HEIGHT_TRESHOLD                = 420;

    // IMAGE CONSTANTS
    public final static String FILENAME_IMAGE                       = "mascImage.jpeg";
    /**
     * Prefix text for cropped image file names, kept apart from FILENAME_IMAGE so a cropped copy
     * gets a different name from the source file.
     */
    public final static String FILENAME_IMAGE_CROP_PREFIX           = "cropped_";

    public final static int IMAGE_OUTPUT_QUALITY                    = 75;
    /**
     * Scale values fall from super fine to small, 1080, 360, 192 and 60; the largest is three
     * times the fine value.
     */
    public final static int IMAGE_SCALE_VALUE_SUPER_FINE            = 1080;
    public final static int IMAGE_SCALE_VALUE_FINE                  = 360;
    public final static int IMAGE_SCALE_VALUE_MEDIUM                = 192;
    public final static int IMAGE_SCALE_VALUE_SMALL                 = 60;

    /**
     * A double, so multiplying an int by it gives a double that needs an explicit cast back to
     * int; for example, 1080 * 0.7 is 756.0.
     */
    public final static double IMAGE_OUTPUT_FACTOR                  = 0.7;

    /**
     * A decimal two million, not 2 MiB, which would be 2,097,152 bytes.
     */
    public final static int IMAGE_SIZE_THRESHOLD                    = 2000000; // Based on bytes
    /**
     * Nine tenths of the size threshold, which comes to 1,800,000 bytes.
     */
    public final static double IMAGE_SIZE_THRESHOLD_FACTOR          = 0.9;
    /**
     * A compile-time boolean constant; javac leaves out the body of an if whose test is constantly
     * false, so a branch that runs only when this flag is false is dropped at build time.
     */
    public final static boolean DOWNSIZE_ALL_IMAGES                 = true;

    // AUDIO CONSTANTS
    public final static String FILENAME_AUDIO_GREETING              = "mascAudio.wav";
    /**
     * The temporary greeting name differs from the final one only by its temp prefix, and both use
     * the .wav extension.
     */
    public final static String FILENAME_TEMP_AUDIO_GREETING         = "tempMascAudio.wav";

    /**
     * Drawer icons matched to DRAWER_LIST position by position, ten entries each; adding or
     * reordering an item means changing both arrays at the same index.
     */
    public static final int[] DRAWER_ICONS = new int[]{
            R.string.fa_clock,
            R.string.fa_hub,
            R.string.fa_favorites_on,
            R.string.fa_contacts,
            R.string.fa_gallery,
            R.string.fa_mobile_phone,
            R.string.fa_settings,
            R.string.fa_life_ring,
            R.string.fa_contacts_plus,
            R.string.fa_sign_out};

    /**
     * The same ten icons as DRAWER_ICONS plus a subscribe icon at index 10, paired with
     * DRAWER_LIST_WITH_SUBSCRIBE.
     */
    public static final int[] DRAWER_ICONS_WITH_SUBSCRIBE = new int[]{
            R.string.fa_clock,
            R.string.fa_hub,
            R.string.fa_favorites_on,
            R.string.fa_contacts,
            R.string.fa_gallery,
            R.string.fa_mobile_phone,
            R.string.fa_settings,
            R.string.fa_life_ring,
            R.string.fa_contacts_plus,
            R.string.fa_sign_out,
            R.string.fa_subscribe};

    /**
     * The same ten icons plus an upgrade icon at index 10, paired with DRAWER_LIST_WITH_UPGRADE.
     */
    public static final int[] DRAWER_ICONS_WITH_UPGRADE = new int[]{
            R.string.fa_clock,
            R.string.fa_hub,
            R.string.fa_favorites_on,
            R.string.fa_contacts,
            R.string.fa_gallery,
            R.string.fa_mobile_phone,
            R.string.fa_settings,
            R.string.fa_life_ring,
            R.string.fa_contacts_plus,
            R.string.fa_sign_out,
            R.string.fa_wrench_upgrade};

    /**
     * Drawer labels in the same order as DRAWER_ICONS; for example, index 0 pairs the clock icon
     * with the do-not-disturb label, and index 9 pairs sign-out with sign-out.
     */
    public static final int[] DRAWER_LIST = new int[]{
            R.string.do_not_disturb_string,
            R.string.masc_hub_string,
            R.string.favorites_string,
            R.string.contacts_string,
            R.string.gallery_string,
            R.string.number_profiles_string,
            R.string.settings_string,
            R.string.help_string,
            R.string.invite_friends_string,
            R.string.sign_out_string   };

    /**
     * Eleven labels matching DRAWER_ICONS_WITH_SUBSCRIBE, with the subscribe label at index 10.
     */
    public static final int[] DRAWER_LIST_WITH_SUBSCRIBE = new int[]{
            R.string.do_not_disturb_string,
            R.string.masc_hub_string,
            R.string.favorites_string,
            R.string.contacts_string,
            R.string.gallery_string,
            R.string.number_profiles_string,
            R.string.settings_string,
            R.string.help_string,
            R.string.invite_friends_string,
            R.string.sign_out_string,
            R.string.subscribe_string};

    /**
     * Eleven labels matching DRAWER_ICONS_WITH_UPGRADE, with the upgrade label at index 10.
     */
    public static final int[] DRAWER_LIST_WITH_UPGRADE = new int[]{
            R.string.do_not_disturb_string,
            R.string.masc_hub_string,
            R.string.favorites_string,
            R.string.contacts_string,
            R.string.gallery_string,
            R.string.number_profiles_string,
            R.string.settings_string,
            R.string.help_string,
            R.string.invite_friends_string,
            R.string.sign_out_string,
            R.string.upgrade_string};

    /**
     * Settings icons, eleven in all, matched by index to SETTINGS_LIST; the mobile-phone icon at
     * index 8 pairs with number profiles, the same icon the drawer uses for that item.
     */
    public static final int[] SETTINGS_ICONS = new int[]{
            R.string.fa_person,
            R.string.fa_key,
            R.string.fa_lock,
            R.string.fa_volume_up,
            R.string.fa_new_mail,
            R.string.fa_block,
            R.string.fa_ban,
            R.string.fa_bar_chart,
            R.string.fa_mobile_phone,
            R.string.fa_bell,
            R.string.fa_trash};

    /**
     * Eleven settings labels in the same order as SETTINGS_ICONS, running from my information at
     * index 0 to reset data at index 10.
     */
    public static final int[] SETTINGS_LIST = new int[]{
            R.string.my_information_string,
            R.string.manage_password_string,
            R.string.app_launch_security_string,
            R.string.audio_message_greetings_string,
            R.string.masc_email_string,
            R.string.blocked_numbers_string,
            R.string.blocked_emails_string,
            R.string.usage_statistics_string,
            R.string.number_profiles_string,
            R.string.notifications_string,
            R.string.reset_data_string   };

    /**
     * Seven help icons, paired by index with HELP_SUBMENU_LIST.
     */
    public static final int[] HELP_SUBMENU_ICONS = new int[]{
            R.string.fa_address_card,
            R.string.fa_question_circle,
            R.string.fa_hourglass_2,
            R.string.fa_contacts_plus,
            R.string.fa_lock,
            R.string.fa_edit_alias,
            R.string.fa_android};

    /**
     * The seven help icons plus a subscribe icon at index 7, paired with
     * HELP_SUBMENU_LIST_WITH_SUBSCRIBE.
     */
    public static final int[] HELP_SUBMENU_ICONS_WITH_SUBSCRIBE = new int[]{
            R.string.fa_address_card,
            R.string.fa_question_circle,
            R.string.fa_hourglass_2,
            R.string.fa_contacts_plus,
            R.string.fa_lock,
            R.string.fa_edit_alias,
            R.string.fa_android,
            R.string.fa_subscribe};

    /**
     * The lite set drops the first entry, the address card icon, so every later item moves up one
     * index; support, for example, goes from index 1 to index 0.
     */
    public static final int[] HELP_SUBMENU_ICONS_LITE = new int[]{
            R.string.fa_question_circle,
            R.string.fa_hourglass_2,
            R.string.fa_contacts_plus,
            R.string.fa_lock,
            R.string.fa_edit_alias,
            R.string.fa_android};

    /**
     * Seven help labels matching HELP_SUBMENU_ICONS; the subscription info label at index 0 pairs
     * with the address card icon.
     */
    public static final int[] HELP_SUBMENU_LIST = new int[]{
            R.string.subscription_info_string,
            R.string.support_string,
            R.string.usage_string,
            R.string.invite_friends_string,
            R.string.privacy_policy_string,
            R.string.terms_of_use_string,
            R.string.about_string   };

    /**
     * Eight labels matching HELP_SUBMENU_ICONS_WITH_SUBSCRIBE, with the subscribe label last at
     * index 7.
     */
    public static final int[] HELP_SUBMENU_LIST_WITH_SUBSCRIBE = new int[]{
            R.string.subscription_info_string,
            R.string.support_string,
            R.string.usage_string,
            R.string.invite_friends_string,
            R.string.privacy_policy_string,
            R.string.terms_of_use_string,
            R.string.about_string,
            R.string.subscribe_string};

    /**
     * Six labels matching HELP_SUBMENU_ICONS_LITE; the subscription info label is dropped just as
     * its icon is dropped there.
     */
    public static final int[] HELP_SUBMENU_LIST_LITE = new int[]{
            R.string.support_string,
            R.string.usage_string,
            R.string.invite_friends_string,
            R.string.privacy_policy_string,
            R.string.terms_of_use_string,
            R.string.about_string   };

    /**
     * Ten day choices: index 0 is all days, 1 is custom and 2 is today, and the weekdays follow
     * from index 3. A weekday's index is 3 plus its days after Monday, so Monday is 3, Friday is 3
     * + 4 = 7 and Sunday is 9.
     */
    public static final String[] SETTING_AVAILABILITY_DAY_BLOCKS = new String[] {
        "All Days",
        "Custom",
        "Today",
        "Monday",
        "Tuesday",
        "Wednesday",
        "Thursday",
        "Friday",
        "Saturday",
        "Sunday"};

    /**
     * Three call handling labels at indexes 0 to 2, with "Screen Call" first; inserting a label in
     * the middle would shift the index of every label after it.
     */
    public static final String[] CALL_SETTING_OPTIONS = new String[] {
        "Screen Call",
        "Don't Screen Call",
        "Always Send to Voicemail"};

    /**
     * Meridiem markers in upper case, for building or reading 12-hour times.
     */
    public final static String TIME_PM = "PM";
    public final static String TIME_AM = "AM";


    /**
     * ACTIVE FRAGMENT TAGS
     *
     * UNIQUE TAGS for all FRAGMENTS and DIALOG FRAGMENTS that will be TRACKED or CALLED externally,
     * must be place inside this array below
     */
    public final static String[] DIALOG_FRAGMENT_TAGS = {
            ChooseAvatarDialogFragment.TAG,
            ChooseGalleryDialogFragment.TAG,
            ConfirmAppLaunchSecurityDialogFragment.TAG,

            ContactDetailAddGreetingDialogFragment.TAG,
            ContactDetailEmailDialogFragment.TAG,
            ContactDetailImageDialogFragment.TAG,
            ContactDetailPhoneDialogFragment.TAG,
            ContactDetailSelectEmailDialogFragment.TAG,
            ContactDetailSelectPhoneDialogFragment.TAG,

            CustomModalFragment.TAG,
            MASCNumbersAssignDialogFragment.TAG,

            MASCProfileWizardDialogFragment_1.TAG,
            MASCProfileWizardDialogFragment_2.TAG,
            MASCProfileWizardDialogFragment_3.TAG,
            MASCProfileWizardDialogFragment_4.TAG,
            MASCProfileWizardDialogFragment_5.TAG,
            MASCProfileWizardDialogFragment_6.TAG,
            MASCProfileWizardDialogFragment_7.TAG,

            SendImageDialogFragment.TAG,
            ShowGalleryImageDialogFragment.TAG,
            ShowImageDialogFragment.TAG,
            ShowNumberProfilesDialogFragment.TAG,
            ShowNumberToRetainDialogFragment.TAG,
            ShowRatingDialogFragment.TAG,
            SMSAttachmentDialogFragment.TAG,
            UpdateContactSelectDialogFragment.TAG,

    };

    /**
     * Resource names for 180 avatars: 91 female at indexes 0 to 90, then 89 male at 91 to 179.
     * AVATAR_NAME lists the display names in the same order, so index 91 is avatar_male_001 here
     * and Avatar-Male-001 there.
     */
    public static final String[] AVATAR_RES_ID = new String[] {
            "avatar_female_001",
            "avatar_female_002",
            "avatar_female_003",
            "avatar_female_004",
            "avatar_female_005",
            "avatar_female_006",
            "avatar_female_007",
            "avatar_female_008",
            "avatar_female_009",
            "avatar_female_010",
            "avatar_female_011",
            "avatar_female_012",
            "avatar_female_013",
            "avatar_female_014",
            "avatar_female_015",
            "avatar_female_016",
            "avatar_female_017",
            "avatar_female_018",
            "avatar_female_019",
            "avatar_female_020",
            "avatar_female_021",
            "avatar_female_022",
            "avatar_female_023",
            "avatar_female_024",
            "avatar_female_025",
            "avatar_female_026",
            "avatar_female_027",
            "avatar_female_028",
            "avatar_female_029",
            "avatar_female_030",
            "avatar_female_031",
            "avatar_female_032",
            "avatar_female_033",
            "avatar_female_034",
            "avatar_female_035",
            "avatar_female_036",
            "avatar_female_037",
            "avatar_female_038",
            "avatar_female_039",
            "avatar_female_040",
            "avatar_female_041",
            "avatar_female_042",
            "avatar_female_043",
            "avatar_female_044",
            "avatar_female_045",
            "avatar_female_046",
            "avatar_female_047",
            "avatar_female_048",
            "avatar_female_049",
            "avatar_female_050",
            "avatar_female_051",
            "avatar_female_052",
            "avatar_female_053",
            "avatar_female_054",
            "avatar_female_055",
            "avatar_female_056",
            "avatar_female_057",
            "avatar_female_058",
            "avatar_female_059",
            "avatar_female_060",
            "avatar_female_061",
            "avatar_female_062",
            "avatar_female_063",
            "avatar_female_064",
            "avatar_female_065",
            "avatar_female_066",
            "avatar_female_067",
            "avatar_female_068",
            "avatar_female_069",
            "avatar_female_070",
            "avatar_female_071",
            "avatar_female_072",
            "avatar_female_073",
            "avatar_female_074",
            "avatar_female_075",
            "avatar_female_076",
            "avatar_female_077",
            "avatar_female_078",
            "avatar_female_079",
            "avatar_female_080",
            "avatar_female_081",
            "avatar_female_082",
            "avatar_female_083",
            "avatar_female_084",
            "avatar_female_085",
            "avatar_female_086",
            "avatar_female_087",
            "avatar_female_088",
            "avatar_female_089",
            "avatar_female_090",
            "avatar_female_091",
            "avatar_male_001",
            "avatar_male_002",
            "avatar_male_003",
            "avatar_male_004",
            "avatar_male_005",
            "avatar_male_006",
            "avatar_male_007",
            "avatar_male_008",
            "avatar_male_009",
            "avatar_male_010",
            "avatar_male_011",
            "avatar_male_012",
            "avatar_male_013",
            "avatar_male_014",
            "avatar_male_015",
            "avatar_male_016",
            "avatar_male_017",
            "avatar_male_018",
            "avatar_male_019",
            "avatar_male_020",
            "avatar_male_021",
            "avatar_male_022",
            "avatar_male_023",
            "avatar_male_024",
            "avatar_male_025",
            "avatar_male_026",
            "avatar_male_027",
            "avatar_male_028",
            "avatar_male_029",
            "avatar_male_030",
            "avatar_male_031",
            "avatar_male_032",
            "avatar_male_033",
            "avatar_male_034",
            "avatar_male_035",
            "avatar_male_036",
            "avatar_male_037",
            "avatar_male_038",
            "avatar_male_039",
            "avatar_male_040",
            "avatar_male_041",
            "avatar_male_042",
            "avatar_male_043",
            "avatar_male_044",
            "avatar_male_045",
            "avatar_male_046",
            "avatar_male_047",
            "avatar_male_048",
            "avatar_male_049",
            "avatar_male_050",
            "avatar_male_051",
            "avatar_male_052",
            "avatar_male_053",
            "avatar_male_054",
            "avatar_male_055",
            "avatar_male_056",
            "avatar_male_057",
            "avatar_male_058",
            "avatar_male_059",
            "avatar_male_060",
            "avatar_male_061",
            "avatar_male_062",
            "avatar_male_063",
            "avatar_male_064",
            "avatar_male_065",
            "avatar_male_066",
            "avatar_male_067",
            "avatar_male_068",
            "avatar_male_069",
            "avatar_male_070",
            "avatar_male_071",
            "avatar_male_072",
            "avatar_male_073",
            "avatar_male_074",
            "avatar_male_075",
            "avatar_male_076",
            "avatar_male_077",
            "avatar_male_078",
            "avatar_male_079",
            "avatar_male_080",
            "avatar_male_081",
            "avatar_male_082",
            "avatar_male_083",
            "avatar_male_084",
            "avatar_male_085",
            "avatar_male_086",
            "avatar_male_087",
            "avatar_male_088",
            "avatar_male_089"};

    /**
     * Display names parallel to AVATAR_RES_ID, the same 180 entries in the same order; each name
     * is the resource name with its words capitalized and joined by hyphens, so avatar_female_007
     * becomes Avatar-Female-007. Adding an avatar means inserting into both arrays at the same
     * index.
     */
    public static final String[] AVATAR_NAME = new String[] {
            "Avatar-Female-001",
            "Avatar-Female-002",
            "Avatar-Female-003",
            "Avatar-Female-004",
            "Avatar-Female-005",
            "Avatar-Female-006",
            "Avatar-Female-007",
            "Avatar-Female-008",
            "Avatar-Female-009",
            "Avatar-Female-010",
            "Avatar-Female-011",
            "Avatar-Female-012",
            "Avatar-Female-013",
            "Avatar-Female-014",
            "Avatar-Female-015",
            "Avatar-Female-016",
            "Avatar-Female-017",
            "Avatar-Female-018",
            "Avatar-Female-019",
            "Avatar-Female-020",
            "Avatar-Female-021",
            "Avatar-Female-022",
            "Avatar-Female-023",
            "Avatar-Female-024",
            "Avatar-Female-025",
            "Avatar-Female-026",
            "Avatar-Female-027",
            "Avatar-Female-028",
            "Avatar-Female-029",
            "Avatar-Female-030",
            "Avatar-Female-031",
            "Avatar-Female-032",
            "Avatar-Female-033",
            "Avatar-Female-034",
            "Avatar-Female-035",
            "Avatar-Female-036",
            "Avatar-Female-037",
            "Avatar-Female-038",
            "Avatar-Female-039",
            "Avatar-Female-040",
            "Avatar-Female-041",
            "Avatar-Female-042",
            "Avatar-Female-043",
            "Avatar-Female-044",
            "Avatar-Female-045",
            "Avatar-Female-046",
            "Avatar-Female-047",
            "Avatar-Female-048",
            "Avatar-Female-049",
            "Avatar-Female-050",
            "Avatar-Female-051",
            "Avatar-Female-052",
            "Avatar-Female-053",
            "Avatar-Female-054",
            "Avatar-Female-055",
            "Avatar-Female-056",
            "Avatar-Female-057",
            "Avatar-Female-058",
            "Avatar-Female-059",
            "Avatar-Female-060",
            "Avatar-Female-061",
            "Avatar-Female-062",
            "Avatar-Female-063",
            "Avatar-Female-064",
            "Avatar-Female-065",
            "Avatar-Female-066",
            "Avatar-Female-067",
            "Avatar-Female-068",
            "Avatar-Female-069",
            "Avatar-Female-070",
            "Avatar-Female-071",
            "Avatar-Female-072",
            "Avatar-Female-073",
            "Avatar-Female-074",
            "Avatar-Female-075",
            "Avatar-Female-076",
            "Avatar-Female-077",
            "Avatar-Female-078",
            "Avatar-Female-079",
            "Avatar-Female-080",
            "Avatar-Female-081",
            "Avatar-Female-082",
            "Avatar-Female-083",
            "Avatar-Female-084",
            "Avatar-Female-085",
            "Avatar-Female-086",
            "Avatar-Female-087",
            "Avatar-Female-088",
            "Avatar-Female-089",
            "Avatar-Female-090",
            "Avatar-Female-091",
            "Avatar-Male-001",
            "Avatar-Male-002",
            "Avatar-Male-003",
            "Avatar-Male-004",
            "Avatar-Male-005",
            "Avatar-Male-006",
            "Avatar-Male-007",
            "Avatar-Male-008",
            "Avatar-Male-009",
            "Avatar-Male-010",
            "Avatar-Male-011",
            "Avatar-Male-012",
            "Avatar-Male-013",
            "Avatar-Male-014",
            "Avatar-Male-015",
            "Avatar-Male-016",
            "Avatar-Male-017",
            "Avatar-Male-018",
            "Avatar-Male-019",
            "Avatar-Male-020",
            "Avatar-Male-021",
            "Avatar-Male-022",
            "Avatar-Male-023",
            "Avatar-Male-024",
            "Avatar-Male-025",
            "Avatar-Male-026",
            "Avatar-Male-027",
            "Avatar-Male-028",
            "Avatar-Male-029",
            "Avatar-Male-030",
            "Avatar-Male-031",
            "Avatar-Male-032",
            "Avatar-Male-033",
            "Avatar-Male-034",
            "Avatar-Male-035",
            "Avatar-Male-036",
            "Avatar-Male-037",
            "Avatar-Male-038",
            "Avatar-Male-039",
            "Avatar-Male-040",
            "Avatar-Male-041",
            "Avatar-Male-042",
            "Avatar-Male-043",
            "Avatar-Male-044",
            "Avatar-Male-045",
            "Avatar-Male-046",
            "Avatar-Male-047",
            "Avatar-Male-048",
            "Avatar-Male-049",
            "Avatar-Male-050",
            "Avatar-Male-051",
            "Avatar-Male-052",
            "Avatar-Male-053",
            "Avatar-Male-054",
            "Avatar-Male-055",
            "Avatar-Male-056",
            "Avatar-Male-057",
            "Avatar-Male-058",
            "Avatar-Male-059",
            "Avatar-Male-060",
            "Avatar-Male-061",
            "Avatar-Male-062",
            "Avatar-Male-063",
            "Avatar-Male-064",
            "Avatar-Male-065",
            "Avatar-Male-066",
            "Avatar-Male-067",
            "Avatar-Male-068",
            "Avatar-Male-069",
            "Avatar-Male-070",
            "Avatar-Male-071",
            "Avatar-Male-072",
            "Avatar-Male-073",
            "Avatar-Male-074",
            "Avatar-Male-075",
            "Avatar-Male-076",
            "Avatar-Male-077",
            "Avatar-Male-078",
            "Avatar-Male-079",
            "Avatar-Male-080",
            "Avatar-Male-081",
            "Avatar-Male-082",
            "Avatar-Male-083",
            "Avatar-Male-084",
            "Avatar-Male-085",
            "Avatar-Male-086",
            "Avatar-Male-087",
            "Avatar-Male-088",
            "Avatar-Male-089"};

    /**
     * A compile-time constant false, so code guarded by an if on this flag is left out of the
     * build until the value is changed and the readers are rebuilt.
     */
    public final static boolean USE_CUSTOM_SPINNERS = false;

    public static final int PROGRESS_BAR_ANIMATION_DURATION = 200; //msec

    // Date & time format
    public final static String DATE_FORMAT = "MM/dd/yyyy";
    /**
     * In SimpleDateFormat pattern letters, DATE_FORMAT is a two-digit month, a two-digit day and a
     * four-digit year separated by slashes. The detailed form uses a 24-hour HH, milliseconds as
     * SSS and a numeric zone offset as Z, such as -0800.
     */
    public final static String DATE_FORMAT_DETAILED = "yyyy-MM-dd HH:mm:ss.SSSZ";

    /**
     * A count of days, unlike the timer and refresh values above, which are in milliseconds.
     */
    public final static int NUMBER_OF_DAYS_TO_EXPIRE_SUBSCRIPTION = 2;
}
