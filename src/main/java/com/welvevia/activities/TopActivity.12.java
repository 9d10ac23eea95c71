package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_5;
import com.welvevia.fragments.AppLaunchSecurityFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.ContactsFragment;
import com.welvevia.fragments.FooterNewMailFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HubFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.MASCEmailConfirmFragment;
import com.welvevia.fragments.MASCEmailExistingFragment;
import com.welvevia.fragments.MASCEmailFragment;
import com.welvevia.fragments.MASCNumberAddNumberFragment;
import com.welvevia.fragments.MASCNumberUpdateNumberFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.fragments.SettingAudioMessages;
import com.welvevia.fragments.SettingAvailability;
import com.welvevia.fragments.SettingBlockedEmails;
import com.welvevia.fragments.SettingBlockedNumbers;
import com.welvevia.fragments.SettingMyInformation;
import com.welvevia.fragments.SettingMyInformationConfirmation;
import com.welvevia.fragments.SettingNotifications;
import com.welvevia.fragments.SettingSecurityAppLaunch;
import com.welvevia.fragments.SettingSecurityManagePassword;
import com.welvevia.fragments.SettingStats;
import com.welvevia.listeners.AppLaunchSecurityListener;
import com.welvevia.listeners.ContactDetailListener;
import com.welvevia.listeners.ContactDialogFragmentListener;
import com.welvevia.listeners.ContactsListener;
import com.welvevia.listeners.DrawerListener;
import com.welvevia.listeners.FileDownloadTaskListener;
import com.welvevia.listeners.FooterListener;
import com.welvevia.listeners.GalleryListener;
import com.welvevia.listeners.HeaderListener;
import com.welvevia.listeners.HelpSubmenuListener;
import com.welvevia.listeners.HubListener;
import com.welvevia.listeners.HubThreadListener;
import com.welvevia.listeners.HubThreadShowImageListener;
import com.welvevia.listeners.MASCEmailListener;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.listeners.RatingListener;
import com.welvevia.listeners.SMSAttachmentsDialogListener;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.models.AudioMessageGreeting;
import com.welvevia.models.MASCNumber;
import com.welvevia.models.Message;
import com.welvevia.models.Subscription;
import com.welvevia.tasks.SetHubDataTask;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

/**
 * The annotation only silences the lint hint that suggests sparse arrays in place of maps keyed by
 * integers; it has no effect at runtime.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener, AlertDialogListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener, AppLaunchSecurityListener,
        HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener, ContactDetailListener, ContactDialogFragmentListener, GalleryListener,
        MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener,
        FileSaveTaskListener
{
    /**
     * Shown only when the account has no numbers and hidden once it has at least one. Request 434
     * toggles it, and it must be bound before that reply arrives or the toggle will throw.
     */
    private RelativeLayout actionbarNewButton;

    /**
     * Gallery ids chosen for the 557 reply. When null, that reply does no local clean-up.
     */
    private ArrayList<Long> galleryIdsSelected;

    /**
     * Hub ids whose local rows are removed when a 513 reply succeeds. The 514 handler replaces the
     * list for each hub it finds empty, so after that loop it holds at most the last such hub.
     */
    private ArrayList<Long> hubIdsToDelete;

    /**
     * Decides which message the 441 reply shows. It must be set before the request is sent,
     * because the reply only reads it.
     */
    private boolean launchSecurity;
    /**
     * Holds the phone number that replies 413, 414 and 415 read back. Replies 413 to 415 read it
     * without a null check, so it must be set before those requests go out.
     */
    private JSONObjectWrapper myInformationData;

    /**
     * Message kept so that reply 437 can send it again. It is cleared as soon as it is resent, so
     * each stored message is retried at most once.
     */
    private Message temporaryMessage;

    /**
     * Thread ids removed locally when a 514 reply succeeds. It is emptied after every successful
     * 514, so a later reply never deletes the same ids twice.
     */
    private ArrayList<Long> threadIdsSelected;

    /**
     * Set while the first refresh after creation is still running. Replies 505, 510 and 555 check
     * it so they do not open screens or navigate during that refresh. Reply 510 resets it whatever
     * its outcome.
     */
    protected boolean onPostCreate = false;

    /**
     * When true, reply 561 places a call as soon as the operator number arrives, and reply 437
     * redials temporaryCallPhoneNumber.
     */
    private boolean onCall = false;

    /**
     * Reply 505 clears this flag after a successful contacts refresh while the contacts list is on
     * screen.
     */
    private boolean openImportContactsDialog = false;

    /**
     * Reset at the start of every reply, whatever its request code, so a failed or unrelated reply
     * also unblocks sending.
     */
    private boolean isSendingSMS = false;
    /**
     * While true, a 510 reply only clears the flag and does not open the matching thread. This
     * keeps a group send from jumping into one recipient's thread.
     */
    private boolean isSendingGroupSMS = false;
    /**
     * Reply 510 clears this flag when a new thread, whose hub id is still 0, receives its hub.
     */
    private boolean isSendingMail = false;

    /**
     * Marks a paged hub query. When it is set, a 204 reply does not empty the hub list and does
     * not wipe the stored hub data, because an empty later page does not mean the hub is empty.
     * Request 510 and the 204 branch both reset it.
     */
    private boolean queryHubPage = false;

    /**
     * The do-not-disturb value that was requested. Reply 470 applies it only on success; on
     * failure the stored value is shown again instead.
     */
    private boolean pendingDoNotDisturbFlag = false;

    /**
     * Set for an upload that should only land in the gallery. Reply 555 resets it on every
     * outcome.
     */
    protected boolean uploadToGalleryOnly = false;
    /**
     * Reply 519 clears this flag after a successful send.
     */
    private boolean uploadToGallerySendMMS = false;
    /**
     * While true, a successful 505 reply treats the newest contact as the one just added. The flag
     * is cleared after that reply is handled.
     */
    private boolean addContact = false;
    /**
     * Reply 505 clears this flag on the contact detail path.
     */
    private boolean updateContact = false;
    /**
     * Reply 443 clears this flag once the audio list is stored.
     */
    private boolean saveAudioGreeting = false;

    /**
     * Set by a successful 541 reply. The next successful 502 reply, on the path that refreshes the
     * screens, clears it.
     */
    private boolean addedNewNumber = false;

    /**
     * Set by a successful 456 reply so that the 455 reply which follows can tell the fetch came
     * from an add. The 455 reply clears it.
     */
    private boolean addAvailability = false;

    /**
     * Number that gets the newest greeting from reply 443 when no detail or update screen is
     * showing. Reply 541 clears it.
     */
    private MASCNumber mascNumberToBeEdited = null;

    /**
     * Number redialled once by reply 437 while onCall is set; it is cleared right after the
     * redial.
     */
    private String temporaryCallPhoneNumber = null;

    // Handles the server response for each request code and updates the screens and stored data to match it.
    @Override
    public void onResponseProcessed(int requestCode, String responseString)
    {
        // Logs the raw reply first so it is visible even when parsing fails further down.
        MASCLog.e(this, "onResponseProcessed requestCode:" + requestCode + "|response:" + ((responseString != null)? responseString : "NULL") + "***");

        // Cleared before parsing, so that an exception in any branch still leaves sending enabled.
        isSendingSMS = false;

        try
        {
            // An empty or blank reply becomes an empty object, so all the getters below read their
            // defaults instead of throwing on null.
            JSONObjectWrapper response = new JSONObjectWrapper();
            if (FormatUtility.isValidTrim(responseString))
            {
                response = new JSONObjectWrapper(responseString.trim());
            }

            // Every part of the envelope is read up front. Each case then picks only the fields
            // its request fills in.
            int status = APIResponse.getStatusCode(response);
            String reason = APIResponse.getStatusMessage(response);
            String error = APIResponse.getError(response);
            String result = APIResponse.getResult(response);
            String resultSimple = APIResponse.getResultSimple(response);
            String resultSpecial = APIResponse.getResultSpecial(response);
            JSONObjectWrapper returnObject = APIResponse.getReturnObject(response);
            String returnString = APIResponse.getReturnString(response);
            long returnLong = APIResponse.getReturnLong(response);
            boolean returnBoolean = APIResponse.getReturnBoolean(response);

            MASCLog.w(this, "onResponseProcessed statusCode:" + status + "|reason:" + reason + "|error:" + error + "***");
            MASCLog.w(this, "onResponseProcessed result:" + result + "***");
            MASCLog.w(this, "onResponseProcessed resultSimple:" + resultSimple + "***");
            MASCLog.w(this, "onResponseProcessed resultSpecial:" + resultSpecial + "***");
            MASCLog.w(this, "onResponseProcessed returnObject:" + ((returnObject != null)? returnObject.toString() : "NULL") + "|returnString:" + returnString + "|returnLong:" + returnLong + "|returnBoolean:" + returnBoolean + "***");

            // This is the screen the application records as current. It decides which screen a
            // reply updates; the back-stack top below is only used by request 541.
            MASCBaseFragment fragmentClass = (MASCBaseFragment)((MascApplication)getApplication()).getFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = null;
            // getFragments can be null on the support library, so both the manager and the list
            // are checked before the last entry is taken.
            if (fragmentManager != null && fragmentManager.getFragments() != null)
            {
                int count = fragmentManager.getFragments().size();
                if (count > 0)
                {
                    fragment = fragmentManager.getFragments().get(count - 1);
                }
            }

            MASCLog.w(this, "onResponseProcessed fragment:" + ((fragmentClass != null)? fragmentClass.getClass().getName() : "NULL") + "|fragmentOnStack:" + ((fragment != null)? fragment.getClass().getName() : "NULL") + "***");

            // A 401 signs out whatever the request was, and it is checked before the request code
            // so that no case acts on a rejected session.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                signOut();
            }
            else if (fragmentClass instanceof HubFragment && status == HttpURLConnection.HTTP_NO_CONTENT && requestCode == 510)
            {
                MASCLog.w(this, "onResponseProcessed queryHubPage:" + queryHubPage + "***");

                // The empty state is shown only for the first page. A later page that returns
                // nothing keeps the rows already listed.
                if (!queryHubPage)
                {
                    ((HubFragment)fragmentClass).showList(false);
                }

                queryHubPage = false;
            }
            else if (resultSimple != null && resultSimple.trim().contains("limit reached"))
            {
                if (requestCode == 515)
                {
                    // The three button labels are cancel, watch video and upgrade. The last
                    // argument is passed through to the dialog callback, which uses it to tell
                    // this prompt apart from others.
                    CustomModalFragment.show
                            (
                                    this,
                                    this,
                                    getString(R.string.lite_limit_calls_reached_string),
                                    getString(R.string.lite_limit_calls_reached_message),
                                    220,
                                    getString(R.string.cancel_string),
                                    getString(R.string.watch_video_string),
                                    getString(R.string.upgrade_string),
                                    getString(R.string.lite_limit_calls_reached_string)
                            );
                }
                else if (requestCode == 516)
                {
                    // The SMS prompt passes the MMS title as its last argument. Whatever handles
                    // the dialog result therefore sees the same value for SMS and MMS.
                    CustomModalFragment.show
                            (
                                    this,
                                    this,
                                    getString(R.string.lite_limit_sms_reached_string),
                                    getString(R.string.lite_limit_sms_reached_message),
                                    220,
                                    getString(R.string.cancel_string),
                                    getString(R.string.watch_video_string),
                                    getString(R.string.upgrade_string),
                                    getString(R.string.lite_limit_mms_reached_string)
                            );

                    // Marks the pending message in the thread view as failed, because it was not
                    // sent.
                    Functions.updateThreadViewFailed(this, fragmentClass);
                }
                else if (requestCode == 519)
                {
                    CustomModalFragment.show
                            (
                                    this,
                                    this,
                                    getString(R.string.lite_limit_mms_reached_string),
                                    getString(R.string.lite_limit_mms_reached_message),
                                    220,
                                    getString(R.string.cancel_string),
                                    getString(R.string.watch_video_string),
                                    getString(R.string.upgrade_string),
                                    getString(R.string.lite_limit_mms_reached_string)
                            );

                    Functions.updateThreadViewFailed(this, fragmentClass);
                }
            }
            else
            {
                // Both values are read once for every case in the switch. The hub task below keeps
                // its own copy of the account id.
                long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
                ContentManager contentManager = ((MascApplication)getApplication()).openContentManager();

                switch (requestCode)
                {
                    // Each content item is recognised by its code. The whole array is stored in
                    // the slot for that kind, and the other stored slot is kept as it was.
                    case 406:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONArrayWrapper contentArray = new JSONArrayWrapper();
                            if (FormatUtility.isValidTrim(resultSimple))
                            {
                                contentArray = new JSONArrayWrapper(resultSimple.trim());
                            }

                            MASCLog.w(this, "Content contentsLength:" + ((contentArray != null)? contentArray.length() : "NULL") + "|contents:" + ((contentArray != null)? contentArray.toString() : "NULL") + "***");

                            for (int i = 0; i < contentArray.length(); i++)
                            {
                                JSONObjectWrapper contentObject = contentArray.getJSONObjectWrapper(i);
                                // Every match stores the full array, not just the matching item.
                                // An array with both codes therefore ends up in both slots.
                                if (contentObject.get("code", "").contentEquals("AccntAgree"))
                                {// Account agreement
                                    SharedPreferencesWrapper.setContent(this, contentArray, SharedPreferencesWrapper.getContentPrivacyPolicy(this));
                                }
                                else if (contentObject.get("code", "").contentEquals("Policy"))
                                {// Privacy policy
                                    SharedPreferencesWrapper.setContent(this, SharedPreferencesWrapper.getContentTerms(this), contentArray);
                                }
                            }
                        }

                        break;
                    case 500:
                        break;
                    case 561:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // The server sends the number wrapped in quotes. The quotes are
                            // removed before it is stored. The native contact is added only when
                            // the store succeeds.
                            if (SharedPreferencesWrapper.setOperatorPhoneNumber(this, resultSpecial.replaceAll("[\"]+", "")))
                            {
                                Functions.addMASCOperatorNativeContact(this, this);
                            }

                            if (onCall)
                            {
                                // The call uses resultSpecial as received, with its quotes kept;
                                // the stored number is the one without quotes.
                                callMASCOperator(resultSpecial);
                            }
                        }

                        break;
                    // Replies 411 and 412 only act while an add-number or update-number screen is
                    // current.
                    case 411:
                        // Available numbers by area code
                        if (fragmentClass instanceof MASCNumberAddNumberFragment || fragmentClass instanceof MASCNumberUpdateNumberFragment)
                        {
                            // The list is filled only on the add screen. On the update screen a
                            // 200 falls through to the message checks below.
                            if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result) && fragmentClass instanceof MASCNumberAddNumberFragment)
                            {
                                JSONArrayWrapper phoneNumbersArray = new JSONArrayWrapper(result.trim());
                                ((MASCNumberAddNumberFragment)fragmentClass).setList(phoneNumbersArray);
                            }
                            else if (status == HttpURLConnection.HTTP_NO_CONTENT)
                            {
                                CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.invalid_area_code_message), 230, getString(R.string.ok_string), null);
                            }
                            else if (FormatUtility.isValidTrim(result) && new JSONObjectWrapper(result.trim()) != null && new JSONObjectWrapper(result.trim()).has("message"))
                            {
                                String message = new JSONObjectWrapper(result.trim()).get("message", "");
                                CustomModalFragment.show(this, getString(R.string.invalid_area_code_string), message, 230, getString(R.string.ok_string), null);
                            }
                            else
                            {
                                CustomModalFragment.show(this, getString(R.string.invalid_area_code_string), getString(R.string.invalid_area_code_message_2), 230, getString(R.string.ok_string), null);
                            }
                        }

                        break;
                    // Reply 412 uses the same flow as 411, with zip code texts.
                    case 412:
                        // Available numbers by zip code
                        if (fragmentClass instanceof MASCNumberAddNumberFragment || fragmentClass instanceof MASCNumberUpdateNumberFragment)
                        {
                            if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result) && fragmentClass instanceof MASCNumberAddNumberFragment)
                            {
                                JSONArrayWrapper phoneNumbersArray = new JSONArrayWrapper(result.trim());
                                ((MASCNumberAddNumberFragment)fragmentClass).setList(phoneNumbersArray);
                            }
                            else if (status == HttpURLConnection.HTTP_NO_CONTENT)
                            {
                                CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.invalid_zip_code_message), 230, getString(R.string.ok_string), null);
                            }
                            else if (FormatUtility.isValidTrim(result) && new JSONObjectWrapper(result.trim()) != null && new JSONObjectWrapper(result.trim()).has("message"))
                            {
                                String message = new JSONObjectWrapper(result.trim()).get("message", "");
                                CustomModalFragment.show(this, getString(R.string.invalid_zip_code_string), message, 230, getString(R.string.ok_string), null);
                            }
                            else
                            {
                                CustomModalFragment.show(this, getString(R.string.invalid_zip_code_string), getString(R.string.invalid_zip_code_message_2), 230, getString(R.string.ok_string), null);
                            }
                        }

                        break;
                    case 413:
                        // A 404 from the number lookup means the number is not registered yet, so
                        // confirmation goes ahead. Any other status is treated as already
                        // registered.
                        if (status == HttpURLConnection.HTTP_NOT_FOUND)
                        {
                            String phoneNumber = myInformationData.get("phoneNumber", "");

                            // Confirmation is skipped with no message when the data service is not
                            // bound.
                            if (((MascApplication) getApplication()).getDataService() != null)
                            {
                                ((MascApplication) getApplication()).getDataService().confirmCreateAccountPhoneNumber(this, this, phoneNumber);
                            }
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.error_string), "Phone number is already MASCed.", -1, getString(R.string.ok_string), null);
                        }

                        break;
                    case 414:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            String phoneNumber = myInformationData.get("phoneNumber", "");
                            // On success the user moves to the confirmation-code screen for the
                            // stored number.
                            setFragment(true, 126, -1L, phoneNumber);
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), getString(R.string.invalid_phone_number_message), -1, getString(R.string.ok_string), null);
                        }

                        break;
                    case 415:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            ViewUtility.showToast(this, "Confirmation code has been resent.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);

                            String phoneNumber = myInformationData.get("phoneNumber", "");

                            // On the confirmation screen the old code is cleared. From any other
                            // screen the user is taken to it.
                            if (fragmentClass instanceof SettingMyInformationConfirmation)
                            {
                                ((SettingMyInformationConfirmation)fragmentClass).clearConfirmationCode();
                            }
                            else
                            {
                                setFragment(true, 126, -1L, phoneNumber);
                            }
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), getString(R.string.invalid_phone_number_message), -1, getString(R.string.ok_string), null);
                        }

                        break;
                    case 416:
                        // A 302 is the success status for this confirmation.
                        if (status == HttpURLConnection.HTTP_MOVED_TEMP)
                        {
                            // The two checks are exclusive, so exactly one back step runs before
                            // the next screen opens.
                            if (!(fragmentClass instanceof SettingMyInformation))
                            {
                                onCommonBackPressed();
                            }

                            if (fragmentClass instanceof SettingMyInformation)
                            {
                                onAfterValidationBackPressed();
                            }

                            setFragment(true, 125, -1L, myInformationData != null? myInformationData.toString() : null);
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.error_string), "Confirmation code is not valid.", -1, getString(R.string.ok_string), null);
                        }

                        break;
                    // This reply only acts when the status is not 200. It then submits the
                    // subscription using fields that are read from the top level of the reply.
                    case 432:
                        if (status != HttpURLConnection.HTTP_OK)
                        {
                            // Type 2 is sent when the base production subscription is active;
                            // otherwise type 1 is sent.
                            int subscriptionTypeToSubmit = 1;
                            if (((MascApplication) getApplication()).isBaseProdSubscription())
                            {
                                subscriptionTypeToSubmit = 2;
                            }

                            String orderId = response.get("KEY_ORDER_ID", "");
                            String receipt = response.get("KEY_STORE_SID", "");
                            String signature = response.get("KEY_DEVELOPER_PAYLOAD", "");
                            String expiryDate = response.get("KEY_EXPIRY_DATE", "");

                            if (((MascApplication)getApplication()).getDataService() != null)
                            {
                                ((MascApplication)getApplication()).getDataService().addSubscription
                                        (
                                                this,
                                                false,
                                                subscriptionTypeToSubmit,
                                                ((MascApplication)getApplication()).getAzureGCMRegistrationId(),
                                                2,
                                                orderId,
                                                receipt,
                                                signature,
                                                expiryDate
                                        );
                            }
                            else
                            {
                                Functions.showErrorModal(this, requestCode, reason, result);
                            }
                        }

                        break;
                    // The trial flag is cleared first so that it stays true only if a type 1
                    // subscription is found in this reply.
                    case 433:
                        ((MascApplication)getApplication()).setTrialSubscription(false);

                        // A 204 stores an empty list, so subscriptions from an earlier account or
                        // an earlier state do not linger.
                        if (status == HttpURLConnection.HTTP_NO_CONTENT)
                        {
                            SharedPreferencesWrapper.setSubscriptions(this, accountId, new JSONArrayWrapper());
                        }
                        else if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result) && SharedPreferencesWrapper.setSubscriptions(this, accountId, new JSONArrayWrapper(result.trim())))
                        {
                            JSONArrayWrapper subscriptionsArray = SharedPreferencesWrapper.getSubscriptions(this, accountId);

                            for (int i = 0; i < subscriptionsArray.length(); i++)
                            {
                                JSONObjectWrapper subscriptionObject = subscriptionsArray.getJSONObjectWrapper(i);

                                MASCLog.w(this, i + " subscriptionObject:" + ((subscriptionObject != null)? subscriptionObject.toString() : "NULL") + "***");

                                if (subscriptionObject != null)
                                {
                                    Subscription subscription = new Subscription(subscriptionObject);

                                    // Type 1 sets the trial flag and type 2 sets the base
                                    // production flag. Other types are ignored. A flag is only
                                    // ever set here, never cleared, so it stays true if any item
                                    // matches.
                                    switch (subscription.getType())
                                    {
                                        case 1:
                                            ((MascApplication) getApplication()).setTrialSubscription(true);
                                            break;
                                        case 2:
                                            ((MascApplication) getApplication()).setBaseProdSubscription(true);
                                            break;
                                        default:
                                            break;
                                    }

                                    // The drawer is refreshed after each item, so its entries
                                    // follow the flags as they are set.
                                    refreshDrawerList();

                                    String expiryDate = subscription.getExpiryDate();

                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeZone(FormatUtility.TIMEZONE_UTC);
                                    calendar.setTimeInMillis(System.currentTimeMillis());

                                    Calendar deadline = Calendar.getInstance();
                                    deadline.setTimeZone(FormatUtility.TIMEZONE_UTC);
                                    // Months are 1 to 12 in the expiry text but 0 to 11 in
                                    // Calendar, hence the minus one. The seconds may carry a
                                    // fraction and are formatted with 0 decimals, so 59.4 gives
                                    // 59.
                                    deadline.set
                                            (
                                                    Integer.valueOf(Functions.getYear(expiryDate)),
                                                    Integer.valueOf(Functions.getMonth(expiryDate)) - 1,
                                                    Integer.valueOf(Functions.getDate(expiryDate)),
                                                    Integer.valueOf(Functions.getHour(expiryDate)),
                                                    Integer.valueOf(Functions.getMinute(expiryDate)),
                                                    Integer.valueOf(FormatUtility.getFormattedNumber(Float.valueOf(Functions.getSeconds(expiryDate)), 0))
                                            );

                                    calendar.compareTo(deadline);
                                }
                            }
                        }

                        break;
                    case 434:
                        // A count that is not all digits is stored as 0. For example, "3" is
                        // stored as 3, while "-1" or "" become 0.
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial)
                                && SharedPreferencesWrapper.setAllowedNumberCount(this, accountId, resultSpecial.matches("[0-9]+")? Integer.valueOf(resultSpecial) : 0)
                                && fragmentClass instanceof MASCNumbersFragment)
                        {
                            JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
                            ((MASCNumbersFragment)fragmentClass).refreshViews();

                            // The new-number button shows only when the account has no numbers.
                            if (mascNumbers != null && mascNumbers.length() != 0)
                            {
                                actionbarNewButton.setVisibility(View.GONE);
                            }
                            else
                            {
                                actionbarNewButton.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    case 435:
                        // The result is stored as the ad only when a 200 carries a body.
                        if (status == HttpURLConnection.HTTP_OK && result != null && new JSONObjectWrapper(result.trim()) != null)
                        {
                            SharedPreferencesWrapper.setAd(this, new JSONObjectWrapper(result.trim()));
                        }

                        break;
                    case 436:
                    case 438:
                        break;
                    // Retries whatever was blocked before this reply. A pending call takes
                    // priority over a pending message.
                    case 437:
                        // Retry the pending call or message
                        if (onCall && FormatUtility.isValid(temporaryCallPhoneNumber))
                        {
                            if (HardwareUtility.isInternetAvailable(this))
                            {
                                ViewUtility.showToast(this, "Redialling... " + temporaryCallPhoneNumber, ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
                            }

                            MASCLog.w(this, "onRewardVideoAdLoaded temporaryCallPhoneNumber:" + temporaryCallPhoneNumber + "***");

                            // The redial happens even without a connection; the toast is shown
                            // only when one is available.
                            onCall(temporaryCallPhoneNumber);
                            temporaryCallPhoneNumber = null;
                        }
                        else if (temporaryMessage != null)
                        {
                            if (HardwareUtility.isInternetAvailable(this))
                            {
                                // The failed local copy is removed before the resend, so the
                                // thread does not show both the failed message and the new one. A
                                // message with no id greater than 0 has no local row.
                                long messageId = temporaryMessage.getId();
                                if (messageId > 0L)
                                {
                                    contentManager.deleteThread(messageId);
                                }

                                ViewUtility.showToast(this, "Resending message...", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
                            }

                            MASCLog.w(this, "onRewardVideoAdLoaded temporaryMessage:" + temporaryMessage.getJSONObject() + "***");

                            onSendSMS(temporaryMessage);
                            temporaryMessage = null;
                        }

                        break;
                    case 439:
                        // The new password is taken from the screen and stored only when that
                        // screen is still current. The fields are cleared only after the store
                        // succeeds.
                        if (status == HttpURLConnection.HTTP_OK && fragmentClass instanceof SettingSecurityManagePassword)
                        {
                            String newPassword = ((SettingSecurityManagePassword)fragmentClass).getNewPassword();
                            JSONObjectWrapper accountCredentials = SharedPreferencesWrapper.getAccountCredentials(this);
                            accountCredentials.put("password", newPassword);

                            if (SharedPreferencesWrapper.setAccountCredentials(this, accountCredentials))
                            {
                                ((SettingSecurityManagePassword)fragmentClass).clearPasswords();

                                CustomModalFragment.show(this, getString(R.string.success_string), "Password changed.", -1, getString(R.string.ok_string), null);
                            }
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.error_string), "Change password failed.", -1, getString(R.string.ok_string), null);

                            // On failure the password fields are cleared so the user has to enter
                            // them again.
                            if (fragmentClass instanceof SettingSecurityManagePassword)
                            {
                                ((SettingSecurityManagePassword)fragmentClass).clearPasswords();
                            }
                        }

                        break;
                    case 440:
                        if (status != HttpURLConnection.HTTP_OK)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 441:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (launchSecurity)
                            {
                                CustomModalFragment.show(this, getString(R.string.success_string), "App Launch Security enabled.", -1, getString(R.string.ok_string), null);
                            }
                            else
                            {
                                CustomModalFragment.show(this, getString(R.string.success_string), "App Launch Security disabled.", -1, getString(R.string.ok_string), null);
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            // After a failure the switch is refreshed so that it shows the stored
                            // state again, not the value the user tapped.
                            if (fragmentClass instanceof SettingSecurityAppLaunch)
                            {
                                ((SettingSecurityAppLaunch)fragmentClass).refreshSecuritySwitchButton();
                            }
                        }

                        break;
                    case 442:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof SettingSecurityAppLaunch)
                            {
                                // The stored PIN is taken from the security screen, and only when
                                // that screen is current.
                                SharedPreferencesWrapper.setAccountPIN(this, ((SettingSecurityAppLaunch)fragmentClass).getSecurityCode());
                                ((SettingSecurityAppLaunch)fragmentClass).refreshSecuritySwitchButton();

                                CustomModalFragment.show(this, getString(R.string.success_string), "Security code is successfully updated.", -1, getString(R.string.ok_string), null);
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 443:
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result))
                        {
                            JSONArrayWrapper audiosResponse = new JSONArrayWrapper(result.trim());

                            // Each item is downloaded only after the list is stored.
                            if (SharedPreferencesWrapper.setAudioMessages(this, accountId, audiosResponse))
                            {
                                if (audiosResponse != null && audiosResponse.length() > 0)
                                {
                                    for (int i = 0; i < audiosResponse.length(); i++)
                                    {
                                        Functions.downloadAudioFile(this, audiosResponse.getJSONObjectWrapper(i), this);
                                    }
                                }

                                if (fragmentClass instanceof SettingAudioMessages)
                                {
                                    ((SettingAudioMessages) fragmentClass).setList(audiosResponse);
                                }
                                else if (audiosResponse != null && audiosResponse.length() > 0)
                                {
                                    // The last item is treated as the greeting just added, and its
                                    // id is handed to whichever screen is current.
                                    JSONObjectWrapper audioMessageObject = audiosResponse.getJSONObjectWrapper(audiosResponse.length() - 1);
                                    long audioId = audioMessageObject.get("id", -1);

                                    if (fragmentClass instanceof ContactDetailsFragment)
                                    {
                                        ((ContactDetailsFragment) fragmentClass).loadAudioMessages(audioId);
                                    }
                                    else if (fragmentClass instanceof MASCNumberUpdateNumberFragment)
                                    {
                                        ((MASCNumberUpdateNumberFragment) fragmentClass).loadAudioMessages(audioId);
                                    }
                                    else if (mascNumberToBeEdited != null)
                                    {
                                        AudioMessageGreeting audioMessageGreeting = new AudioMessageGreeting(audioMessageObject);
                                        mascNumberToBeEdited.setGreeting(audioMessageGreeting);

                                        MASCProfileWizardDialogFragment_5.show(this);
                                    }
                                }

                                if (saveAudioGreeting)
                                {
                                    saveAudioGreeting = false;
                                }
                            }

                            // The temporary recording is removed after any 200 reply that has a
                            // body, even when storing the list fails.
                            File tempFile = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), "mascAudio.wav");
                            if (tempFile != null && tempFile.exists())
                            {
                                tempFile.delete();
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            if (fragmentClass instanceof SettingAudioMessages)
                            {
                                // After a failure the stored list is shown again, so the screen
                                // drops any edits that were not saved.
                                JSONArrayWrapper audioMessages = SharedPreferencesWrapper.getAudioMessages(this, accountId);
                                ((SettingAudioMessages) fragmentClass).setList(audioMessages);
                            }
                        }

                        break;
                    case 444:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // These three screens stay open; any other screen steps back before
                            // the list is reloaded.
                            if (!(fragmentClass instanceof ContactDetailsFragment)
                                    && !(fragmentClass instanceof MASCNumberUpdateNumberFragment)
                                    && !(fragmentClass instanceof MASCNumbersFragment))
                            {
                                onAfterValidationBackPressed();
                            }

                            // The reload is posted to run after the current back step has taken
                            // effect.
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchAudioMessages(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 445:
                    case 446:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            onAfterValidationBackPressed();

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchAudioMessages(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 447:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchAudioMessages(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 448:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // The text "null" stands for no blocked numbers and is stored as an
                            // empty array.
                            if (SharedPreferencesWrapper.setBlockedNumbers(this, accountId, !(resultSpecial.trim()).contentEquals("null")? new JSONArrayWrapper(resultSpecial.trim()) : new JSONArrayWrapper())
                                    && fragmentClass instanceof SettingBlockedNumbers)
                            {
                                ((SettingBlockedNumbers)fragmentClass).refreshViews();
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 449:
                    case 451:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            onAfterValidationBackPressed();

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchBlockedNumbers(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 450:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONArrayWrapper newBlockedNumberArray = new JSONArrayWrapper();
                            JSONArrayWrapper blockedNumbers = SharedPreferencesWrapper.getBlockedNumbers(this, accountId);

                            for (int i = 0; i < blockedNumbers.length(); i++)
                            {
                                JSONObjectWrapper blockedObject = blockedNumbers.getJSONObjectWrapper(i);
                                // Ids are compared as numbers. Every item except the removed id is
                                // copied into the new list.
                                if (returnObject.get("id", -1) != blockedObject.get("id", -1))
                                {
                                    newBlockedNumberArray.put(blockedObject);
                                }
                            }

                            if (SharedPreferencesWrapper.setBlockedNumbers(this, accountId, newBlockedNumberArray) && fragmentClass instanceof SettingBlockedNumbers)
                            {
                                ((SettingBlockedNumbers)fragmentClass).refreshViews();
                            }

                            // After the local removal the full list is fetched again, so the
                            // stored copy ends up matching the server.
                            fetchBlockedNumbers(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 452:
                        // Unlike reply 448, a blank result here goes to the error modal rather
                        // than being stored as empty.
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial))
                        {
                            if (SharedPreferencesWrapper.setBlockedEmails(this, accountId, !(resultSpecial.trim()).contentEquals("null")? new JSONArrayWrapper(resultSpecial.trim()) : new JSONArrayWrapper())
                                    && fragmentClass instanceof SettingBlockedEmails)
                            {
                                ((SettingBlockedEmails)fragmentClass).refreshViews();
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 453:
                        // Adding a blocked email reports 201, not 200.
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            onAfterValidationBackPressed();

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchBlockedEmails(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 454:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONArrayWrapper newBlockedEmailArray = new JSONArrayWrapper();
                            JSONArrayWrapper blockedEmails = SharedPreferencesWrapper.getBlockedEmails(this, accountId);

                            for (int i = 0; i < blockedEmails.length(); i++)
                            {
                                JSONObjectWrapper blockedObject = blockedEmails.getJSONObjectWrapper(i);
                                if (returnObject.get("id", -1) != blockedObject.get("id", -1))
                                {
                                    newBlockedEmailArray.put(blockedObject);
                                }
                            }

                            if (SharedPreferencesWrapper.setBlockedEmails(this, accountId, newBlockedEmailArray) && fragmentClass instanceof SettingBlockedEmails)
                            {
                                ((SettingBlockedEmails)fragmentClass).refreshViews();
                            }

                            fetchBlockedEmails(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 455:
                        // On any failure the stored availability is replaced with an empty array.
                        // The stored value therefore always follows the latest reply.
                        if (SharedPreferencesWrapper.setAvailabilityArray(this, accountId, status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial)? new JSONArrayWrapper(resultSpecial.trim()) : new JSONArrayWrapper()))
                        {
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            if (fragmentClass instanceof SettingAvailability)
                            {
                                ((SettingAvailability)fragmentClass).setList(availabilityArray);
                            }

                            for (int i = 0; i < availabilityArray.length(); i++)
                            {
                                JSONObjectWrapper availabilityObject = availabilityArray.getJSONObjectWrapper(i);

                                int alarmId = availabilityObject.get("id", -1);
                                String forwardDate = availabilityObject.get("startTime", "");
                                String reverseDate = availabilityObject.get("endTime", "");

                                // Schedule start and end alarms for each enabled availability
                                if (availabilityObject.get("switch", Boolean.valueOf(false)) && FormatUtility.isValid(forwardDate))
                                {
                                    // The same object is put to both alarms with a different
                                    // returnType. It is changed between the two calls, so each
                                    // call sees its own value only if setAlarm reads it right
                                    // away.
                                    availabilityObject.put("returnType", 1);
                                    Functions.setAlarm(this, forwardDate, alarmId, availabilityObject);

                                    availabilityObject.put("returnType", 2);
                                    Functions.setAlarm(this, reverseDate, alarmId * -1, availabilityObject);
                                }
                            }

                            if (addAvailability)
                            {
                                addAvailability = false;
                            }
                        }

                        break;
                    case 456:
                        // Adding an availability reports 201, not 200.
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            onAfterValidationBackPressed();

                            addAvailability = true;
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchAvailability(true, false);
                                }
                            });
                        }
                        else
                        {
                            // This branch casts without a check, so the availability screen must
                            // be the current one when this request fails.
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            ((SettingAvailability)fragmentClass).setList(availabilityArray);

                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 457:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            boolean updated = SharedPreferencesWrapper.updateAvailabilityObject(this, accountId, returnObject);

                            onAfterValidationBackPressed();
                            fetchAvailability(false, false);

                            if (updated && fragmentClass instanceof SettingAvailability)
                            {
                                JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                                ((SettingAvailability)fragmentClass).setList(availabilityArray);
                            }
                        }
                        else
                        {
                            // As on the other failure paths, this cast assumes the availability
                            // screen is current.
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            ((SettingAvailability)fragmentClass).setList(availabilityArray);

                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 458:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONObjectWrapper availabilityObject = SharedPreferencesWrapper.getAvailabilityObject(this, accountId, returnLong);

                            boolean updated = false;
                            if (availabilityObject != null)
                            {
                                // The reply carries only an id. The switch is flipped locally on a
                                // copy, so the stored object is changed only through the update
                                // call.
                                boolean switchValue = availabilityObject.get("switch", Boolean.valueOf(false));

                                JSONObjectWrapper newAvailabilityObject = new JSONObjectWrapper(availabilityObject);
                                newAvailabilityObject.put("switch", !switchValue);

                                updated = SharedPreferencesWrapper.updateAvailabilityObject(this, accountId, newAvailabilityObject);
                            }

                            fetchAvailability(false, false);

                            if (updated && fragmentClass instanceof SettingAvailability)
                            {
                                JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                                ((SettingAvailability)fragmentClass).setList(availabilityArray);
                            }
                        }
                        else
                        {
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            ((SettingAvailability)fragmentClass).setList(availabilityArray);

                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 459:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            long deletedAvailabilityId = returnObject.get("id", -1);
                            MASCLog.w(this, "deletedAvailabilityId:" + deletedAvailabilityId + "|deletedAvailabilityObject:" + returnObject + "***");

                            boolean deleted = SharedPreferencesWrapper.deleteAvailabilityObject(this, accountId, deletedAvailabilityId);

                            onAfterValidationBackPressed();
                            fetchAvailability(false, false);

                            if (deleted && fragmentClass instanceof SettingAvailability)
                            {
                                JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                                ((SettingAvailability)fragmentClass).setList(availabilityArray);
                            }
                        }
                        else
                        {
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            ((SettingAvailability)fragmentClass).setList(availabilityArray);

                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 460:
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial))
                        {
                            // Only the literal text "true" counts as true; any other value is
                            // false.
                            refreshActionBarAvailability(true, Boolean.valueOf(resultSpecial.trim()));
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 470:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            refreshActionBarAvailability(true, pendingDoNotDisturbFlag);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            // The stored value is shown again so the toggle does not keep a change
                            // the server refused.
                            refreshActionBarAvailability(false, SharedPreferencesWrapper.isAccountDoNotDisturb(this));
                        }

                        break;
                    case 471:
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result) && SharedPreferencesWrapper.setStatistics(this, accountId, new JSONObjectWrapper(result.trim())) && (fragmentClass instanceof SettingStats))
                        {
                            ((SettingStats)fragmentClass).refreshViews();
                        }

                        break;
                    case 472:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            if (fragmentClass instanceof SettingNotifications)
                            {
                                ((SettingNotifications)fragmentClass).refreshViews();
                            }
                        }

                        break;
                    case 473:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // The two back steps run only when the reset succeeds. The initial
                            // processes run again either way.
                            if (SharedPreferencesWrapper.resetData(this))
                            {
                                onAfterValidationBackPressed();
                                onAfterValidationBackPressed();
                            }

                            runInitialProcesses(true);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 474:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            signOut();
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 502:
                        // The account is parsed first. A locked account signs out before any other
                        // check.
                        if (status == HttpURLConnection.HTTP_OK && APIResponse.parseAccount(this, result))
                        {
                            JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
                            int maxDIDs = SharedPreferencesWrapper.getAllowedNumberCount(this, accountId);

                            if (SharedPreferencesWrapper.isAccountLocked(this))
                            {
                                signOut();
                            }
                            else if (SharedPreferencesWrapper.getAccountStatus(this) == 5)
                            {
                                CustomModalFragment.show
                                        (
                                                this,
                                                getString(R.string.subscription_expired_string),
                                                getString(R.string.expired_subscription_message),
                                                201,
                                                getString(R.string.ok_string),
                                                null
                                        );
                            }
                            else if (maxDIDs != -1 && mascNumbers != null && mascNumbers.length() > maxDIDs)
                            {
                                CustomModalFragment.show
                                        (
                                                this,
                                                getString(R.string.did_expired_string),
                                                getString(R.string.expired_did_message),
                                                229,
                                                getString(R.string.ok_string),
                                                null
                                        );
                            }
                            else
                            {
                                if (fragmentClass instanceof MASCNumbersFragment)
                                {
                                    ((MASCNumbersFragment)fragmentClass).refreshViews();
                                }
                                else if (fragmentClass instanceof SettingMyInformation)
                                {
                                    ((SettingMyInformation)fragmentClass).refreshViews();
                                }
                                else if (fragmentClass instanceof MASCEmailConfirmFragment)
                                {
                                    // Two back steps leave the confirmation flow before the
                                    // existing-address screen opens.
                                    onAfterValidationBackPressed();
                                    onAfterValidationBackPressed();

                                    JSONArrayWrapper emailAddresses = SharedPreferencesWrapper.getAccountMASCEmailAddresses(this);
                                    // The type test uses the screen captured before the back
                                    // steps, so it is always true inside this branch.
                                    if (emailAddresses != null && emailAddresses.length() > 0 && !(fragmentClass instanceof MASCEmailExistingFragment))
                                    {
                                        setFragment(true, 133, -1L, emailAddresses.toString());
                                    }
                                }
                                else if (fragmentClass instanceof MASCEmailExistingFragment)
                                {
                                    onAfterValidationBackPressed();
                                    setFragment(true, 131, -1L, null);
                                }
                                else if (fragmentClass instanceof SettingNotifications)
                                {
                                    ((SettingNotifications)fragmentClass).refreshViews();
                                }

                                refreshActionBarAvailability(false, SharedPreferencesWrapper.isAccountDoNotDisturb(this));

                                if (addedNewNumber)
                                {
                                    addedNewNumber = false;
                                }
                            }
                        }

                        break;
                    case 503:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof SettingMyInformation)
                            {
                                ((SettingMyInformation)fragmentClass).clearDataChanged();
                                onAfterValidationBackPressed();
                            }

                            queryAccount(false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 504:
                    case 512:
                        break;
                    case 505:
                    {
                        Cursor cursor = null;
                        // The contacts are parsed before any status check, so the stored contacts
                        // may be updated even when the status is not 200.
                        boolean parseContacts = APIResponse.parseContacts(this, returnBoolean, result);

                        if (status == HttpURLConnection.HTTP_OK && parseContacts && fragmentClass instanceof ContactsFragment)
                        {
                            ((ContactsFragment)fragmentClass).refreshAdapter(true, ((ContactsFragment)fragmentClass).getContactStatus(), SharedPreferencesWrapper.getLastSort(this), null);

                            if (openImportContactsDialog)
                            {
                                openImportContactsDialog = false;
                            }
                        }
                        else if (status == HttpURLConnection.HTTP_OK && parseContacts && !onPostCreate && (addContact || fragmentClass instanceof ContactDetailsFragment))
                        {
                            // A detail screen showing a saved contact reopens that contact. When a
                            // contact was just added, the newest row is used instead.
                            if (!addContact && ((ContactDetailsFragment)fragmentClass).getContactId() != -1L && ((ContactDetailsFragment)fragmentClass).getContactId() != 0L)
                            {
                                if (fragmentClass instanceof ContactDetailsFragment && ((ContactDetailsFragment)fragmentClass).getContactId() > 0L)
                                {
                                    long contactId = ((ContactDetailsFragment)fragmentClass).getContactId();

                                    JSONObjectWrapper contactStatusObject = new JSONObjectWrapper();
                                    contactStatusObject.put("contactStatus", String.valueOf(303));
                                    contactStatusObject.put("contactObject", new JSONObjectWrapper());
                                    openContactDetailsActivity(contactId, contactStatusObject.toString());

                                    addContact = false;
                                }
                                else if (fragmentClass instanceof ContactDetailsFragment && updateContact)
                                {
                                    updateContact = false;
                                }
                            }
                            else
                            {
                                if (contentManager != null)
                                {
                                    // The newest row, taken with moveToLast, is treated as the
                                    // contact just added.
                                    cursor = contentManager.selectAllContacts(this, accountId, 312, false, false);
                                }

                                if (cursor != null && cursor.getCount() > 0)
                                {
                                    cursor.moveToLast();

                                    long contactId = cursor.getLong(cursor.getColumnIndex("id"));

                                    MASCLog.w(this, "QueryContacts contactId:" + contactId + "|fragment:" + ((fragmentClass != null)? fragmentClass.getClass().getName() : "NULL") + "***");

                                    if (contactId > 0L)
                                    {
                                        if (fragmentClass instanceof ContactDetailsFragment)
                                        {
                                            JSONObjectWrapper contactStatusObject = new JSONObjectWrapper();
                                            contactStatusObject.put("contactStatus", String.valueOf(303));
                                            contactStatusObject.put("contactObject", new JSONObjectWrapper());
                                            openContactDetailsActivity(contactId, contactStatusObject.toString());
                                        }
                                        else if (fragmentClass instanceof HubThreadFragment)
                                        {
                                            // From a thread, the new contact is linked to the hub
                                            // on screen instead of opening a detail screen.
                                            contentManager.updateHub(((HubThreadFragment)fragmentClass).getHubId(), contactId);
                                        }
                                    }
                                }

                                if (cursor != null && !cursor.isClosed())
                                {
                                    cursor.close();
                                }

                                addContact = false;
                            }
                        }

                        // A thread screen reloads the hub on the next loop pass. Elsewhere the hub
                        // is reloaded at once, except during the first refresh after creation.
                        if (fragmentClass instanceof HubThreadFragment)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryHub(true, false);
                                }
                            });
                        }
                        else if (!onPostCreate)
                        {
                            queryHub(false, false);
                        }

                        break;
                    }
                    case 506:
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            if (fragmentClass instanceof ContactDetailsFragment)
                            {
                                ((ContactDetailsFragment)fragmentClass).updateDataChange();
                                ((ContactDetailsFragment)fragmentClass).clearDataChanged(false);
                            }

                            JSONObjectWrapper contactObject = FormatUtility.isValidTrim(result)? new JSONObjectWrapper(result.trim()) : new JSONObjectWrapper();

                            // The reply is stored before any navigation, so the reopened detail
                            // screen reads the saved contact.
                            if (contentManager.iterateContactsArray(this, accountId, contactObject, true))
                            {
                                long contactId = contactObject.get("contactID", -1);

                                if (contactId > 0L && fragmentClass instanceof ContactDetailsFragment)
                                {
                                    JSONObjectWrapper contactStatusObject = new JSONObjectWrapper();
                                    contactStatusObject.put("contactStatus", String.valueOf(303));
                                    contactStatusObject.put("contactObject", new JSONObjectWrapper());
                                    openContactDetailsActivity(contactId, contactStatusObject.toString());
                                }
                                else if (contactId > 0L && fragmentClass instanceof ContactsFragment)
                                {
                                    ((ContactsFragment)fragmentClass).refreshAdapter();
                                }

                                new Handler().post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        queryContacts(false, true, false);
                                    }
                                });
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 507:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof ContactDetailsFragment)
                            {
                                int drawable = -1;
                                // The current image is captured before the data is reset and then
                                // added back, so the reset does not blank the picture.
                                Bitmap bitmap = ((ContactDetailsFragment)fragmentClass).getImageBitmap();
                                if (bitmap == null)
                                {
                                    drawable = ((ContactDetailsFragment)fragmentClass).getImageResource();
                                }

                                ((ContactDetailsFragment)fragmentClass).updateDataChange();
                                ((ContactDetailsFragment)fragmentClass).clearDataChanged(false);

                                if (bitmap != null)
                                {
                                    ((ContactDetailsFragment)fragmentClass).addImage(bitmap, true, true, false);
                                }
                                else if (drawable > 0)
                                {
                                    ((ContactDetailsFragment)fragmentClass).addImage(drawable, true, false);
                                }
                            }

                            if (contentManager.iterateContactsArray(this, accountId, returnObject, true))
                            {
                                long contactId = returnObject.get("contactID", -1);

                                if (contactId > 0L && fragmentClass instanceof ContactDetailsFragment)
                                {
                                    JSONObjectWrapper contactStatusObject = new JSONObjectWrapper();
                                    contactStatusObject.put("contactStatus", String.valueOf(303));
                                    contactStatusObject.put("contactObject", new JSONObjectWrapper());
                                    openContactDetailsActivity(contactId, contactStatusObject.toString());
                                }
                                else if (contactId > 0L && fragmentClass instanceof ContactsFragment)
                                {
                                    ((ContactsFragment)fragmentClass).refreshAdapter();
                                }
                                else
                                {
                                    new Handler().post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The second argument is the inverse of the flag from
                                            // the reply.
                                            queryContacts(false, !returnBoolean, false);
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 508:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // The local row is removed first; the action then depends on the
                            // current screen.
                            int rowsAffected = contentManager.deleteContact(returnObject.get("contactID", -1));

                            if (fragmentClass instanceof ContactDetailsFragment)
                            {
                                onAfterValidationBackPressed();
                            }
                            else if (fragmentClass instanceof ContactsFragment)
                            {
                                ((ContactsFragment)fragmentClass).clearToggleOptionLayout();
                                ((ContactsFragment)fragmentClass).refreshAdapter();
                            }
                            else if (rowsAffected <= 1)
                            {
                                queryContacts(false, false, false);
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 509:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryContacts(true, true, false);
                                }
                            });
                        }
                        else if (status == HttpURLConnection.HTTP_BAD_REQUEST)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 510:
                        // The text "null" means no change, so the stored hub is shown as it is.
                        if (status == HttpURLConnection.HTTP_OK && (resultSimple != null && resultSimple.contentEquals("null")))
                        {
                            setHubFragmentCursor(contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this)));
                        }
                        else if (FormatUtility.isValidTrim(resultSimple))
                        {
                            // Any reply with hub data ends the fresh-login state.
                            if (((MascApplication)getApplication()).isFreshLogin())
                            {
                                ((MascApplication)getApplication()).setFreshLogin(false);
                            }

                            if (!resultSimple.contentEquals("null"))
                            {
                                JSONArrayWrapper displaysArray = new JSONArrayWrapper(resultSimple.trim());
                                String queryPageStr = response.get("hubQueryPage", "");
                                // A page number that is not all digits counts as page 0, the first
                                // page.
                                int queryPageNumber = queryPageStr != null && queryPageStr.trim().matches("[0-9]+")? Integer.valueOf(queryPageStr.trim()) : 0;

                                // The hub rows are stored off the main thread. The listener then
                                // reconciles whatever screen was current when the reply arrived.
                                new SetHubDataTask(this, this, new SetHubDataTask.SetHubDataTaskListener()
                                {
                                    @Override
                                    public void onSetHubDataComplete(Context context, boolean result, long accountId, int queryPage)
                                    {
                                        MASCLog.w(context, "onSetHubDataComplete success:" + result + "|queryPage:" + queryPage + "***");

                                        if (result)
                                        {
                                            Cursor displayCursor = null;
                                            Cursor hubCursor = null;

                                            if (contentManager != null)
                                            {
                                                hubCursor = contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(context));
                                            }

                                            String phoneNumberActive = ((MascApplication)context.getApplicationContext()).getFirstMessage().getDestinationNumber();
                                            MASCLog.w(context, "onSetHubDataComplete cursorCount:" + ((hubCursor != null)? hubCursor.getCount() : "NULL") + "|destinationNumber:" + phoneNumberActive + "|fragment:" + ((fragmentClass != null)? fragmentClass.getClass().getName() : "NULL") + "***");

                                            // A thread with hub id 0 is a new conversation. It
                                            // takes the first hub row once the server has assigned
                                            // a hub.
                                            if (fragmentClass instanceof HubThreadFragment && ((HubThreadFragment)fragmentClass).getHubId() == 0L)
                                            {
                                                isSendingMail = false;

                                                if (hubCursor != null && hubCursor.getCount() > 0)
                                                {
                                                    hubCursor.moveToFirst();
                                                    long newHubId = hubCursor.getLong(hubCursor.getColumnIndex("hubDisplayHubId"));
                                                    ((HubThreadFragment)fragmentClass).refreshAdapter(newHubId, 762, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                                }
                                            }

                                            // The first pending message's destination decides
                                            // which thread to open or refresh.
                                            if (FormatUtility.isValid(phoneNumberActive))
                                            {
                                                if (contentManager != null)
                                                {
                                                    displayCursor = contentManager.selectHubDisplay(accountId, phoneNumberActive);
                                                }

                                                if (displayCursor != null && displayCursor.getCount() > 0)
                                                {
                                                    displayCursor.moveToFirst();
                                                    long newHubId = displayCursor.getLong(displayCursor.getColumnIndex("hubDisplayHubId"));
                                                    long newContactId = displayCursor.getLong(displayCursor.getColumnIndex("hubDisplayContactID"));
                                                    String newPhoneNumber = displayCursor.getString(displayCursor.getColumnIndex("hubDisplayAddress"));

                                                    if (!onPostCreate && fragmentClass instanceof HubThreadFragment)
                                                    {
                                                        long hubId = ((HubThreadFragment)fragmentClass).getHubId();
                                                        MASCLog.w(context, "hubId:" + newHubId + "|hubAddress:" + newPhoneNumber + "|contactId:" + newContactId + "|fragmentHubId:" + hubId + "***");
                                                        // A thread screen is refreshed only when it already
                                                        // shows the matching hub.
                                                        if (newHubId == hubId)
                                                        {
                                                            ((HubThreadFragment)fragmentClass).refreshAdapter(newHubId, 761, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                                            ((HubThreadFragment)fragmentClass).setHeaderTitle(newPhoneNumber);
                                                        }
                                                    }
                                                    else if (!onPostCreate && fragmentClass instanceof FooterNewMessageFragment)
                                                    {
                                                        // A new message screen is left first, so the thread
                                                        // opens in its place.
                                                        onCommonBackPressed();

                                                        if (!isSendingGroupSMS)
                                                        {
                                                            onHubViewThread(newHubId);
                                                        }
                                                        isSendingGroupSMS = false;
                                                    }
                                                    else if (!onPostCreate && !(fragmentClass instanceof HubThreadFragment))
                                                    {
                                                        if (!isSendingGroupSMS)
                                                        {
                                                            onHubViewThread(newHubId);
                                                        }
                                                        isSendingGroupSMS = false;
                                                    }
                                                }

                                                if (displayCursor != null && !displayCursor.isClosed())
                                                {
                                                    displayCursor.close();
                                                }

                                                // When no hub matches the destination, the hub list
                                                // is opened, except while it is already showing or
                                                // during the first refresh after creation.
                                                if (!onPostCreate && (displayCursor == null || displayCursor.getCount() == 0) && !(fragmentClass instanceof HubFragment))
                                                {
                                                    setFragment(true, 102, -1L, null);
                                                }
                                                else if (fragmentClass instanceof HubFragment)
                                                {
                                                    // Page 0 or lower and later pages pass different
                                                    // modes to the list, so later pages can be handled
                                                    // apart from a full reload.
                                                    setHubFragmentCursor(hubCursor, queryPage <= 0 ? 761 : 763);
                                                }
                                            }
                                            else if (fragmentClass instanceof HubFragment)
                                            {
                                                setHubFragmentCursor(hubCursor, queryPage <= 0 ? 761 : 763);
                                            }
                                            else if (fragmentClass instanceof HubThreadFragment)
                                            {
                                                ((HubThreadFragment)fragmentClass).refreshViews(761);
                                            }
                                        }
                                    }
                                }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountId), String.valueOf(queryPageNumber), (displaysArray != null)? displaysArray.toString() : new JSONArrayWrapper().toString(), String.valueOf(0));
                            }
                            else if (!onPostCreate && (fragmentClass instanceof HubFragment))
                            {
                                setHubFragmentCursor(null);
                            }
                        }
                        else if (!queryHubPage && status == HttpURLConnection.HTTP_NO_CONTENT)
                        {
                            // A 204 for the first page clears the stored hub data.
                            SharedPreferencesWrapper.setHubData(this, accountId, 0, new JSONArrayWrapper(), 0, true);
                            if (fragmentClass instanceof HubFragment)
                            {
                                ((HubFragment)fragmentClass).showList(false);

                                ViewUtility.showToast(this, "No hub data.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
                            }
                        }

                        // Both flags reset on every 510 reply, so the next hub query starts with
                        // neither set.
                        queryHubPage = false;
                        onPostCreate = false;

                        break;
                    case 511:
                        if (status == HttpURLConnection.HTTP_NO_CONTENT)
                        {
                            ViewUtility.showToast(this, "Thread loaded.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
                        }
                        else if (FormatUtility.isValidTrim(resultSimple))
                        {
                            JSONArrayWrapper threadsArray = new JSONArrayWrapper(resultSimple.trim());
                            if (threadsArray != null && threadsArray.length() > 0)
                            {
                                long hubId = -1L;
                                Cursor cursor = null;

                                // Only threads missing locally are inserted. The hub of the last
                                // inserted thread is the one refreshed on screen.
                                for (int i = 0; i < threadsArray.length(); i++)
                                {
                                    JSONObjectWrapper threadObject = threadsArray.getJSONObjectWrapper(i);
                                    long id = threadObject.get("id", -1);
                                    Cursor threadCursor = contentManager == null ? null : contentManager.selectThread(id);

                                    // Store threads that are not saved locally yet
                                    if (threadCursor == null || threadCursor.getCount() == 0)
                                    {
                                        long threadHubId = threadObject.get("hubID", -1);
                                        String sid = threadObject.get("sid", "");
                                        String destinationNumber = threadObject.get("to", "");
                                        String contactNumber = threadObject.get("from", "");
                                        String content = threadObject.get("subject", "");
                                        String body = threadObject.get("body", "");
                                        int threadType = threadObject.get("type", -1);
                                        int threadDirection = threadObject.get("direction", -1);
                                        int threadStatus = threadObject.get("status", -1);
                                        JSONArrayWrapper mediaObjectsArray = threadObject.get("medias", new JSONArrayWrapper());
                                        String dateEntry = threadObject.get("entryDate", "");
                                        int contactID = threadObject.get("profileID", -1);
                                        String mascNumberProfileName = threadObject.get("profileName", "");

                                        contentManager.insertThread(this, id, threadHubId, sid, destinationNumber, contactNumber, content, body, threadType, threadDirection, threadStatus, mediaObjectsArray, dateEntry, contactID, mascNumberProfileName, null, 742, false);
                                        hubId = threadHubId;
                                    }

                                    // Only the last cursor is closed, because each new cursor
                                    // replaces the one before.
                                    cursor = threadCursor;
                                }

                                if (cursor != null && !cursor.isClosed())
                                {
                                    cursor.close();
                                }

                                if (hubId > 0L && fragmentClass instanceof HubThreadFragment)
                                {
                                    ((HubThreadFragment)fragmentClass).refreshAdapter(hubId, 763, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                }
                            }
                        }

                        break;
                    case 513:
                        if (status == HttpURLConnection.HTTP_INTERNAL_ERROR)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }
                        else if (status == HttpURLConnection.HTTP_OK)
                        {
                            int rowsAffected = 0;

                            // The local rows are deleted only after the server confirms; the list
                            // is then emptied.
                            for (long hubIdRemoved : hubIdsToDelete)
                            {
                                rowsAffected += contentManager == null ? null : contentManager.deleteHub(hubIdRemoved);
                                MASCLog.w(this, "Delete hubId:" + hubIdRemoved + "|rowsAffected:" + rowsAffected + "***");
                            }

                            if (hubIdsToDelete.size() > 0 && rowsAffected > 0 && fragmentClass instanceof HubFragment)
                            {
                                ((HubFragment)fragmentClass).clearToggleOptionLayout();

                                setHubFragmentCursor(contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this)));
                            }

                            hubIdsToDelete.clear();
                        }

                        break;
                    case 514:
                    {
                        if (status != HttpURLConnection.HTTP_OK)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                            break;
                        }

                        // A null selection is treated as empty, so the loop below runs no times.
                        if (threadIdsSelected == null)
                        {
                            threadIdsSelected = new ArrayList<Long>();
                        }

                        int rowsAffected = 0;
                        for (long threadId : threadIdsSelected)
                        {
                            rowsAffected += contentManager == null ? null : contentManager.deleteThread(threadId);
                            MASCLog.w(this, "Delete threadId:" + threadId + "|rowsAffected:" + rowsAffected + "***");
                        }

                        Cursor hubCursor = contentManager == null ? null : contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this));

                        // Delete hubs left without any thread
                        if (hubCursor != null && hubCursor.getCount() > 0)
                        {
                            Cursor displayCursor = null;
                            for (int i = 0; i < hubCursor.getCount(); i++)
                            {
                                hubCursor.moveToPosition(i);
                                long hubId = hubCursor.getLong(hubCursor.getColumnIndex("hubDisplayHubId"));
                                displayCursor = contentManager == null ? null : contentManager.selectHubDisplay(accountId, hubId);

                                if (displayCursor != null && displayCursor.getCount() == 0)
                                {
                                    contentManager.deleteHub(hubId);

                                    JSONArrayWrapper hubIds = new JSONArrayWrapper();
                                    hubIds.put(hubId);

                                    if (((MascApplication)getApplication()).getDataService() != null)
                                    {
                                        ((MascApplication)getApplication()).getDataService().deleteHub(hubIds);
                                    }

                                    hubIdsToDelete = new ArrayList<Long>();
                                    hubIdsToDelete.add(hubId);
                                }
                            }

                            if (displayCursor != null && !displayCursor.isClosed())
                            {
                                displayCursor.close();
                            }
                        }

                        Cursor cursor = null;
                        // A hub list reloads its cursor. A thread that still has rows refreshes,
                        // and a thread with none steps back.
                        if (threadIdsSelected.size() > 0 && rowsAffected > 0 && fragmentClass instanceof HubFragment)
                        {
                            setHubFragmentCursor(contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this)));
                            cursor = hubCursor;
                        }
                        else if (threadIdsSelected.size() > 0 && rowsAffected > 0 && fragmentClass instanceof HubThreadFragment)
                        {
                            long hubId = ((HubThreadFragment)fragmentClass).getHubId();
                            if (contentManager != null)
                            {
                                cursor = contentManager.selectHubDisplay(accountId, hubId);
                            }

                            if (cursor != null && cursor.getCount() > 0)
                            {
                                ((HubThreadFragment)fragmentClass).refreshAdapter(hubId, 761, false, -1L, ((HubThreadFragment)fragmentClass).getContent());
                            }
                            else
                            {
                                onCommonBackPressed();
                            }
                        }
                        else
                        {
                            cursor = hubCursor;
                        }

                        threadIdsSelected.clear();

                        if (cursor != null && !cursor.isClosed())
                        {
                            cursor.close();
                        }

                        break;
                    }
                    case 515:
                    {
                        String phoneNumber = SharedPreferencesWrapper.getOperatorPhoneNumber(this);
                        // When the operator number is not stored yet it is fetched first; reply
                        // 561 then places the call.
                        if (status == HttpURLConnection.HTTP_OK && !FormatUtility.isValid(phoneNumber))
                        {
                            fetchOperator(true);
                        }
                        else if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValid(phoneNumber))
                        {
                            callMASCOperator(phoneNumber);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    }
                    case 516:
                        // The send button is enabled again before the status check, so it comes
                        // back on both success and failure.
                        if (fragmentClass instanceof FooterNewMessageFragment)
                        {
                            ((FooterNewMessageFragment)fragmentClass).enableSendButton(true);
                        }
                        else if (fragmentClass instanceof HubThreadFragment)
                        {
                            ((HubThreadFragment)fragmentClass).enableSendButton(true);
                        }

                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // A new thread with hub id 0 queries the hub so that it can learn its
                            // hub id.
                            if (fragmentClass instanceof HubThreadFragment && ((HubThreadFragment)fragmentClass).getHubId() == 0L)
                            {
                                queryHub(false, false);
                            }

                            Message message = new Message(returnObject, 1);
                            if (FormatUtility.isValidTrim(result))
                            {
                                long hubId = Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONObjectWrapper(result.trim()));
                                MASCLog.w(this, "updateThreadViewSuccess hubId:" + hubId + "***");

                                if (hubId > 0L && fragmentClass instanceof HubThreadFragment)
                                {
                                    ((HubThreadFragment)fragmentClass).clearAudioFile();
                                    ((HubThreadFragment)fragmentClass).enableSendButton(true);
                                    ((HubThreadFragment)fragmentClass).refreshAdapter(((HubThreadFragment)fragmentClass).getHubId(), 762, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                }
                            }

                            fetchStatistics(false, false);

                            ((MascApplication)getApplication()).removeMessage(message);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            Functions.updateThreadViewFailed(this, fragmentClass);
                        }

                        break;
                    case 517:
                        if (fragmentClass instanceof FooterNewMessageFragment)
                        {
                            ((FooterNewMessageFragment)fragmentClass).enableSendButton(true);
                        }
                        else if (fragmentClass instanceof HubThreadFragment)
                        {
                            ((HubThreadFragment)fragmentClass).enableSendButton(true);
                        }

                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            Message message = new Message(returnObject, 1);
                            if (FormatUtility.isValidTrim(result))
                            {
                                JSONArrayWrapper hubIds = Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONArrayWrapper(result.trim()));
                                MASCLog.w(this, "updateThreadViewSuccess hubIdsArray:" + hubIds + "***");

                                // When any hub was returned, the compose screen is left, unless
                                // the hub list is the only entry on the stack.
                                if (hubIds.length() > 0)
                                {
                                    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                                    MASCLog.w(this, "onBackPressed backStackEntryCount:" + backStackEntryCount + "***");

                                    if (backStackEntryCount > 1 || !(fragmentClass instanceof HubFragment))
                                    {
                                        onAfterValidationBackPressed();
                                    }
                                }

                                // The count passed is the number of hubs returned, or 0 when none
                                // were returned.
                                contentManager.deleteThread(this, accountId, 2, 1, hubIds != null ? hubIds.length() : 0);
                            }

                            ((MascApplication)getApplication()).removeAllMessages();

                            queryHub(false, false);
                            fetchStatistics(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 518:
                        // The returned id must be all digits, and at least one row must be marked
                        // read, before any screen refreshes.
                        if (status == HttpURLConnection.HTTP_OK && returnString != null && returnString.trim().matches("[0-9]+")
                                && contentManager.updateReadThreadItems(Long.valueOf(returnString.trim())) > 0)
                        {
                            if (fragmentClass instanceof HubFragment)
                            {
                                setHubFragmentCursor(contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this)));
                            }
                            else if (fragmentClass instanceof HubThreadFragment)
                            {
                                ((HubThreadFragment)fragmentClass).refreshAdapter();
                            }
                        }

                        break;
                    case 519:
                        if (fragmentClass instanceof FooterNewMessageFragment)
                        {
                            ((FooterNewMessageFragment)fragmentClass).enableSendButton(true);
                        }
                        else if (fragmentClass instanceof HubThreadFragment)
                        {
                            ((HubThreadFragment)fragmentClass).enableSendButton(true);
                        }

                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            Message message = new Message(returnObject, 1);
                            if (FormatUtility.isValidTrim(result))
                            {
                                long hubId = Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONObjectWrapper(result.trim()));
                                MASCLog.w(this, "updateThreadViewSuccess hubId:" + hubId + "|returnedMessage:" + message.getJSONObject() + "***");

                                if (hubId > 0L && fragmentClass instanceof HubThreadFragment)
                                {
                                    ((HubThreadFragment)fragmentClass).clearAudioFile();
                                    ((HubThreadFragment)fragmentClass).enableSendButton(true);
                                    ((HubThreadFragment)fragmentClass).refreshAdapter(((HubThreadFragment)fragmentClass).getHubId(), 762, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                }
                            }

                            queryHub(false, false);
                            fetchStatistics(false, false);
                            fetchGallery(false, false);

                            ((MascApplication)getApplication()).removeMessage(message);

                            if (uploadToGallerySendMMS)
                            {
                                uploadToGallerySendMMS = false;
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            Functions.updateThreadViewFailed(this, fragmentClass);
                        }

                        break;
                    case 520:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof HubThreadFragment)
                            {
                                ((HubThreadFragment)fragmentClass).clearAudioFile();
                            }
                            else if (fragmentClass instanceof FooterNewMessageFragment)
                            {
                                ((FooterNewMessageFragment)fragmentClass).clearAudioFile();
                            }
                            else
                            {
                                // With neither compose screen open, the recording in the cache
                                // folder is removed directly.
                                File tempFile = new File(getCacheDir(), "mascAudio.wav");
                                if (tempFile != null && tempFile.exists())
                                {
                                    tempFile.delete();
                                }
                            }

                            Message message = new Message(returnObject, 1);
                            if (FormatUtility.isValidTrim(result))
                            {
                                MASCLog.w(this, "updateThreadViewSuccess hubId:" + Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONObjectWrapper(result.trim())) + "***");
                            }

                            queryHub(false, false);

                            fetchStatistics(false, false);

                            ((MascApplication)getApplication()).removeMessage(message);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 521:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (FormatUtility.isValidTrim(result))
                            {
                                // This reply builds the message with type 3, where the other sends
                                // use type 1.
                                Message message = new Message(returnObject, 3);
                                long hubId = Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONObjectWrapper(result.trim()));
                                MASCLog.w(this, "updateThreadViewSuccess hubId:" + hubId + "***");

                                if (hubId > 0L)
                                {
                                    onHubViewThread(hubId);
                                }

                                ((MascApplication)getApplication()).removeMessage(message);
                            }

                            queryHub(false, false);
                            fetchStatistics(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 541:
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            MASCLog.w(this, "API_NUMBER_ADD result:" + ((result != null)? result : "NULL") + "***");

                            // The back-stack top is checked as well, because the add screen may be
                            // on top while a different screen is recorded as current.
                            if (fragmentClass instanceof MASCNumberAddNumberFragment || fragment instanceof MASCNumberAddNumberFragment)
                            {
                                onAfterValidationBackPressed();
                            }

                            // The number being edited is cleared and the new-number flag is set
                            // before the account is queried again.
                            mascNumberToBeEdited = null;
                            addedNewNumber = true;
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 542:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            MASCLog.w(this, "API_NUMBER_UPDATE_ACTIVE result:" + ((result != null)? result : "NULL") + "***");

                            if (fragmentClass instanceof MASCNumberUpdateNumberFragment)
                            {
                                ((MASCNumberUpdateNumberFragment)fragmentClass).clearDataChanged();
                                onAfterValidationBackPressed();
                            }

                            queryAccount(false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 543:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            MASCLog.w(this, "API_NUMBER_UPDATE result:" + ((result != null)? result : "NULL") + "***");

                            if (fragmentClass instanceof MASCNumberUpdateNumberFragment)
                            {
                                ((MASCNumberUpdateNumberFragment)fragmentClass).clearDataChanged();
                                onAfterValidationBackPressed();
                            }

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                    queryHub(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 544:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONArrayWrapper newMASCNumbers = new JSONArrayWrapper();
                            JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
                            MASCNumber deletedNumber = new MASCNumber(this, returnObject);

                            // Every number except the one removed is kept; numbers are matched by
                            // id.
                            for (int i = 0; i < mascNumbers.length(); i++)
                            {
                                JSONObjectWrapper mascNumberObject = mascNumbers.getJSONObjectWrapper(i);
                                MASCNumber mascNumber = new MASCNumber(this, mascNumberObject);
                                if (deletedNumber.getId() != mascNumber.getId())
                                {
                                    newMASCNumbers.put(mascNumberObject);
                                }
                            }

                            if (SharedPreferencesWrapper.setAccountMASCNumbers(this, newMASCNumbers) && fragmentClass instanceof MASCNumbersFragment)
                            {
                                ((MASCNumbersFragment)fragmentClass).refreshViews();
                            }

                            // The account, contacts and hub are all reloaded, because removing a
                            // number can affect each of them.
                            queryAccount(false);
                            queryContacts(false, false, false);
                            queryHub(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 551:
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 552:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // Two back steps always run. A third runs when the screen that was
                            // current is not the existing-address screen.
                            onAfterValidationBackPressed();
                            onAfterValidationBackPressed();

                            if (fragmentClass instanceof MASCEmailExistingFragment)
                            {
                                JSONArrayWrapper emailAddresses = SharedPreferencesWrapper.getAccountMASCEmailAddresses(this);
                                ((MASCEmailExistingFragment)fragmentClass).refreshViews(emailAddresses);
                            }
                            else
                            {
                                onAfterValidationBackPressed();
                            }

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 553:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 554:
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial))
                        {
                            JSONArrayWrapper emailAddresses = new JSONArrayWrapper(resultSpecial.trim());
                            MASCLog.w(this, "AvailableEmailAddresses:" + ((emailAddresses != null)? emailAddresses.toString() : "NULL") + "|fragment:" + ((fragmentClass != null)? fragmentClass.getClass().getName() : "NULL") + "***");

                            if (fragmentClass instanceof MASCEmailFragment)
                            {
                                setFragment(true, 132, -1L, emailAddresses.toString());
                            }
                        }
                        else
                        {
                            // Any failure, including an empty result, shows the same message.
                            CustomModalFragment.show(this, "", "No available email address for that username.", 246, getString(R.string.ok_string), null);
                        }

                        break;
                    case 555:
                        // A 400 empties the stored gallery.
                        if (status == HttpURLConnection.HTTP_BAD_REQUEST)
                        {
                            SharedPreferencesWrapper.setGallery(this, accountId, new JSONArrayWrapper());
                        }
                        else if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result))
                        {
                            if (SharedPreferencesWrapper.setGallery(this, accountId, new JSONArrayWrapper(result.trim())))
                            {
                                Cursor galleryCursor = SharedPreferencesWrapper.getGallery(this, accountId);
                                if (galleryCursor != null && galleryCursor.getCount() > 0)
                                {
                                    // The first row is taken as the item just uploaded.
                                    galleryCursor.moveToFirst();
                                    long galleryId = galleryCursor.getLong(galleryCursor.getColumnIndex("galleryId"));

                                    if (fragmentClass instanceof SettingMyInformation)
                                    {
                                        JSONObjectWrapper galleryItemObject = SharedPreferencesWrapper.getGalleryItemObject(this, accountId, galleryId);
                                        ((SettingMyInformation)fragmentClass).addImage(galleryItemObject);
                                        // On the profile screen the item becomes the account
                                        // image, and the account is then updated on the server.
                                        SharedPreferencesWrapper.setAccountImage(this, new JSONObjectWrapper(galleryItemObject));

                                        JSONObjectWrapper accountInfoObject = SharedPreferencesWrapper.getAccountInfoObject(this);
                                        MASCLog.w(this, "accountInfoObject:" + accountInfoObject + "***");

                                        if (((MascApplication)getApplication()).getDataService() != null)
                                        {
                                            ((MascApplication)getApplication()).getDataService().updateAccount(this, true, accountInfoObject.toString(), null, null);
                                        }
                                    }
                                    else if (!onPostCreate && uploadToGalleryOnly && fragmentClass instanceof FooterNewMailFragment)
                                    {
                                        ((FooterNewMailFragment)fragmentClass).setAttachment(galleryId);
                                    }
                                }

                                if (fragmentClass instanceof GalleryFragment)
                                {
                                    // The refresh is posted to run after this reply finishes.
                                    new Handler().post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ((GalleryFragment)fragmentClass).refreshGallery(galleryCursor);
                                        }
                                    });
                                }
                            }
                        }
                        else if (status != HttpURLConnection.HTTP_OK)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        // Reset on every outcome, so the next upload starts clear.
                        uploadToGalleryOnly = false;

                        break;
                    case 556:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof AppLaunchSecurityFragment)
                            {
                                setPreviousFragment(true);
                            }

                            if (FormatUtility.isValidTrim(result))
                            {
                                JSONObjectWrapper galleryItem = new JSONObjectWrapper(result.trim());
                                long galleryId = galleryItem.get("id", -1);
                                String name = galleryItem.get("name", "");
                                String url = galleryItem.get("url", "");
                                String thumbnail = galleryItem.get("thumbnail", "");

                                Cursor galleryCursor = contentManager == null ? null : contentManager.selectGallery(accountId, galleryId);

                                long localGalleryId = -1L;
                                // Download and store the item when it is not saved locally yet
                                if (galleryCursor == null || galleryCursor.getCount() == 0)
                                {
                                    File file = null;
                                    if (FormatUtility.isValidTrim(returnString))
                                    {
                                        file = new File(returnString);
                                    }

                                    // The file is null when the reply gives no path.
                                    Functions.downloadImage(this, fragmentClass, this, null, null, null, galleryId, thumbnail, file, 1080, true, -1);

                                    localGalleryId = contentManager == null ? -1L : contentManager.insertGallery(this, accountId, galleryId, name, url, thumbnail, file, 742);
                                }

                                MASCLog.w(this, "localGalleryId:" + localGalleryId + "|galleryItem:" + ((galleryItem != null)? galleryItem.toString() : "NULL") + "***");

                                if (galleryCursor != null && !galleryCursor.isClosed())
                                {
                                    galleryCursor.close();
                                }

                                if (localGalleryId > 0L && fragmentClass instanceof GalleryFragment)
                                {
                                    new Handler().post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ((GalleryFragment)fragmentClass).refreshGallery();
                                        }
                                    });
                                }
                            }

                            // A full fetch runs afterwards either way, so the stored gallery
                            // matches the server.
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchGallery(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case 557:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (galleryIdsSelected != null)
                            {
                                Cursor cursor = null;
                                // For each selected item, both the full image and the thumbnail
                                // are deleted from the downloads folder. The row is then marked,
                                // not deleted.
                                for (int index = 0; index < galleryIdsSelected.size(); index++)
                                {
                                    long galleryId = galleryIdsSelected.get(index);

                                    cursor = contentManager == null? null : contentManager.selectGallery(accountId, galleryId);
                                    if (cursor != null && cursor.getCount() > 0)
                                    {
                                        cursor.moveToFirst();
                                        String url = cursor.getString(cursor.getColumnIndex("galleryUrl"));
                                        String thumbnailUrl = cursor.getString(cursor.getColumnIndex("galleryThumbnailUrl"));

                                        // The file name is taken from the URL, with .jpg used when
                                        // the URL has no extension.
                                        String filename = Functions.getFilenameFromUrl(url, ".jpg");
                                        String filenameThumbnail = Functions.getFilenameFromUrl(thumbnailUrl, ".jpg");
                                        File file = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), filename);
                                        if (file.exists())
                                        {
                                            file.delete();
                                        }

                                        File imageFileThumbnail = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), filenameThumbnail);
                                        if (imageFileThumbnail.exists())
                                        {
                                            imageFileThumbnail.delete();
                                        }
                                    }

                                    contentManager.updateGallery(accountId, galleryId, 741);
                                }

                                if (cursor != null && !cursor.isClosed())
                                {
                                    cursor.close();
                                }

                                if (fragmentClass instanceof GalleryFragment)
                                {
                                    ((GalleryFragment) fragmentClass).refreshGallery();
                                }
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    default:
                        break;
                }
            }
        }
        catch (JSONException e)
        {
            MASCLog.print(this, e);
        }
        catch (Exception e)
        {
            MASCLog.print(this, e);
        }
    }
}
