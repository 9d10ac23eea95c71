package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.AppLaunchSecurityFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.ContactsFragment;
import com.welvevia.fragments.FooterDialerFragment;
import com.welvevia.fragments.FooterNewMailFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HelpSubmenuFragment;
import com.welvevia.fragments.HubFragment;
import com.welvevia.fragments.HubPreviewMailFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.ImportContactsFragment;
import com.welvevia.fragments.InviteFriendsFragment;
import com.welvevia.fragments.MASCEmailConfirmFragment;
import com.welvevia.fragments.MASCEmailExistingFragment;
import com.welvevia.fragments.MASCEmailFragment;
import com.welvevia.fragments.MASCNumberAddNumberFragment;
import com.welvevia.fragments.MASCNumberUpdateNumberFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.fragments.SettingAudioMessages;
import com.welvevia.fragments.SettingAudioMessagesAddUpdate;
import com.welvevia.fragments.SettingAvailability;
import com.welvevia.fragments.SettingAvailabilityAddUpdate;
import com.welvevia.fragments.SettingBlockedEmails;
import com.welvevia.fragments.SettingBlockedEmailsAdd;
import com.welvevia.fragments.SettingBlockedNumbers;
import com.welvevia.fragments.SettingBlockedNumbersAddUpdate;
import com.welvevia.fragments.SettingCancelService;
import com.welvevia.fragments.SettingCancelServiceConfirm;
import com.welvevia.fragments.SettingMyInformation;
import com.welvevia.fragments.SettingMyInformationConfirmation;
import com.welvevia.fragments.SettingNotifications;
import com.welvevia.fragments.SettingPaymentInformation;
import com.welvevia.fragments.SettingResetData;
import com.welvevia.fragments.SettingResetDataConfirm;
import com.welvevia.fragments.SettingSecurityAppLaunch;
import com.welvevia.fragments.SettingSecurityManagePassword;
import com.welvevia.fragments.SettingStats;
import com.welvevia.fragments.SettingsFragment;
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
import com.welvevia.tasks.api.QueryHubTask;
import com.welvevia.tasks.api.QueryThreadTask;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Base activity that routes every screen change through setFragment and wraps the data service
 * calls. Each one checks for a live data service and connectivity before it starts a request.
 */
@SuppressLint({"UseSparseArrays"})
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener,
        TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener,
        ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener,
        AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener,
        ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener,
        SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener,
        FileDownloadTaskListener, FileSaveTaskListener {

    // Rebuilt empty each time the hub screen (102) is opened, so a selection never carries over
    // from an earlier visit.
    private ArrayList<Long> hubIdsToDelete;
    // Rebuilt empty each time a thread screen (103) is opened, so selected ids from another thread
    // are dropped.
    private ArrayList<Long> threadIdsSelected;

    // Asks the data service for contacts, and only while the device is online. When offline with
    // showNoInternetDialog set, it hides the progress bar and shows an error modal. When offline
    // without the dialog, it hides the bar only if showProgressDialog was set.
    protected void queryContacts(boolean updateNumbersEmailAddresses, boolean showProgressDialog, boolean showNoInternetDialog){
        MASCLog.w(TopActivity.this, "queryContacts updateNumbersEmailAddresses:" + updateNumbersEmailAddresses + "|showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

        // The offline check comes first so the error modal wins over a silent skip. With
        // showNoInternetDialog false, control falls through to the branches below.
        if(!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog){
            TopActivity.this.onHideProgressBar("");
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else if (((MascApplication) getApplication()).getDataService() != null &&
            HardwareUtility.isInternetAvailable(this)) {
            ((MascApplication) getApplication()).getDataService().queryContacts(TopActivity.this, showProgressDialog);
        } else if (showProgressDialog) {
            // Clears a progress bar the caller may already have shown, since no request will later
            // end it.
            TopActivity.this.onHideProgressBar("");
        }
    }

    // Same offline handling as queryContacts, applied to the hub list.
    protected void queryHub(boolean showProgressDialog, boolean showNoInternetDialog) {
        MASCLog.w(TopActivity.this, "queryHub showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" +showNoInternetDialog + "***");

        // Offline with the dialog requested gives a modal and stops. Otherwise a missing service
        // or no connection skips the query.
        if(!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog){
            TopActivity.this.onHideProgressBar("");
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else if (((MascApplication) getApplication()).getDataService() != null &&
            HardwareUtility.isInternetAvailable(this)) {
            ((MascApplication) getApplication()).getDataService().queryHub(TopActivity.this, showProgressDialog);
        } else if(showProgressDialog) {
            // Only hides the bar when the caller asked for one, so an unrelated progress bar is
            // left alone.
            TopActivity.this.onHideProgressBar("");
        }
    }

    // Paged hub query that returns the started task so the caller can track or cancel it. Returns
    // null when the service is missing or the device is offline, so callers must null-check.
    protected QueryHubTask queryHub(int page) {
        MASCLog.w(TopActivity.this, "queryHub page:" + page + "***");

        if (((MascApplication) getApplication()).getDataService() != null &&
                HardwareUtility.isInternetAvailable(this)) {
            return ((MascApplication) getApplication()).getDataService().queryHub(TopActivity.this, page);
        } else {
            // Unlike the boolean overloads, this always hides the progress bar on failure,
            // whatever the caller showed.
            TopActivity.this.onHideProgressBar("");
            return null;
        }
    }

    // Paged thread query for hubId. Returns null, after hiding the progress bar, when no request
    // could be started.
    protected QueryThreadTask queryThread(long hubId, int page){
        MASCLog.w(TopActivity.this, "queryThread hubId:" + hubId + "|page:" + page + "***");

        if (((MascApplication) getApplication()).getDataService() != null &&
                HardwareUtility.isInternetAvailable(this)) {
            return ((MascApplication) getApplication()).getDataService().queryThread(TopActivity.this, hubId, page);
        } else {
            TopActivity.this.onHideProgressBar("");
            return null;
        }
    }

    // Same offline handling as queryHub, applied to the gallery.
    protected void fetchGallery(boolean showProgressDialog, boolean showNoInternetDialog) {
        MASCLog.w(TopActivity.this, "fetchGallery showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" +showNoInternetDialog + "***");

        if(!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog){
            TopActivity.this.onHideProgressBar("");
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else if (((MascApplication) getApplication()).getDataService() != null &&
            HardwareUtility.isInternetAvailable(this)) {
            ((MascApplication) getApplication()).getDataService().fetchGallery(TopActivity.this, showProgressDialog);
        } else if(showProgressDialog) {
            TopActivity.this.onHideProgressBar("");
        }
    }

    // No offline modal here. When no request can be made, it only hides the progress bar if one
    // was requested.
    protected void fetchOperator(boolean showProgressDialog){
        MASCLog.w(TopActivity.this, "fetchOperator showProgressDialog:" + showProgressDialog + "***");

        if (((MascApplication) getApplication()).getDataService() != null &&
                HardwareUtility.isInternetAvailable(this)) {
            ((MascApplication) getApplication()).getDataService().fetchOperator(TopActivity.this, showProgressDialog);
        } else if(showProgressDialog) {
            TopActivity.this.onHideProgressBar("");
        }
    }

    // Replaces the main screen fragment with the one for fragmentId and optionally records the browse step.
    protected boolean setFragment(boolean forwardBrowse, int fragmentId, long itemId, String itemStatus) {
        MASCLog.w(TopActivity.this, "setFragment forwardBrowse:" + forwardBrowse + "|fragmentId:" + fragmentId + "|itemId:" + itemId + "|itemStatus:" + itemStatus + "***");

        boolean addToBackStack = false;
        String fragmentTag = "";
        MASCBaseFragment fragment = null;
        try {
            long currentSessionAccountId = SharedPreferencesWrapper.getSessionAccountId(this);
            JSONArrayWrapper accountNumbersJSONArray = SharedPreferencesWrapper.getAccountMASCNumbers(TopActivity.this);
            int accountNumbersAllowed = SharedPreferencesWrapper.getAllowedNumberCount(TopActivity.this, currentSessionAccountId);
            // The number screens (111, 112, 113) skip this check so the user can still manage
            // numbers while over the limit. Every other screen shows the expired modal, but
            // navigation still goes ahead.
            if (fragmentId != 111 && fragmentId != 112 && fragmentId != 113) {
                // A value of -1 from preferences means unknown, and that disables the check. For
                // example, 3 stored numbers with 2 allowed shows the modal, and 2 with 2 does not.
                if (currentSessionAccountId != -1 &&
                        accountNumbersAllowed != -1 &&
                        accountNumbersJSONArray != null &&
                        accountNumbersJSONArray.length() > accountNumbersAllowed) {
                    CustomModalFragment.show(this,
                            getString(R.string.did_expired_string),
                            getString(R.string.expired_did_message),
                            229,
                            getString(R.string.ok_string), null);
                }
            }
            // Rebuilds the options menu so it matches the screen about to be shown.
            invalidateOptionsMenu();
            switch (fragmentId) {
                case 101:
                    fragmentTag = "FragmentStackAppLaunchSecurity";

                    // Nearly every case clears existing fragments before building the new one. The
                    // stack therefore holds at most the new screen, and the back-stack check below
                    // sees a fresh manager.
                    removeAllFragments();
                    fragment = AppLaunchSecurityFragment.newInstance();

                    break;
                case 102:
                    fragmentTag = "FragmentStackHub";

                    hubIdsToDelete = new ArrayList<>();
                    removeAllFragments();
                    fragment = HubFragment.newInstance();
                    break;
                case 103:
                    fragmentTag = "FragmentStackHubThread";

                    threadIdsSelected = new ArrayList<>();
                    removeAllFragments();
                    JSONObjectWrapper parametersJSONObject = new JSONObjectWrapper();
                    // itemStatus carries a JSON object with "id" and "position". Either one
                    // defaults to -1 when itemStatus is blank or the key is missing. Invalid JSON
                    // throws JSONException and aborts navigation.
                    if(FormatUtility.isValidTrim(itemStatus)){
                        parametersJSONObject = new JSONObjectWrapper(itemStatus.trim());
                    }
                    fragment = HubThreadFragment.newInstance(parametersJSONObject.get("id", -1), parametersJSONObject.get("position", -1));
                    break;
                case 104:
                    fragmentTag = "FragmentStackHubPreviewMail";

                    removeAllFragments();
                    fragment = HubPreviewMailFragment.newInstance(itemId);
                    break;
                case 105:
                    fragmentTag = "FragmentStackFavorites";

                    // fragment is always null at this point, so the refresh branch never runs and
                    // a new ContactsFragment is always made. 302 selects favorites here, and 303
                    // selects contacts below.
                    if (fragment instanceof ContactsFragment && ((ContactsFragment) fragment).getContactStatus() != 302) {
                        ((ContactsFragment) fragment).refreshAdapter(true, 302, SharedPreferencesWrapper.getLastSort(this), null);
                    } else {
                        removeAllFragments();
                        fragment = ContactsFragment.newInstance(302);
                    }
                    break;
                case 106:
                    fragmentTag = "FragmentStackContacts";

                    if (fragment instanceof ContactsFragment && ((ContactsFragment) fragment).getContactStatus() != 303) {
                        ((ContactsFragment) fragment).refreshAdapter(true, 303, SharedPreferencesWrapper.getLastSort(this), null);
                    } else {
                        removeAllFragments();
                        fragment = ContactsFragment.newInstance(303);
                    }
                    break;
                case 107:
                    fragmentTag = "FragmentStackGallery";

                    removeAllFragments();
                    fragment = GalleryFragment.newInstance();

                    break;
                case 108:
                    fragmentTag = "FragmentStackSettings";

                    removeAllFragments();
                    fragment = SettingsFragment.newInstance();

                    break;
                case 109:
                    fragmentTag = "FragmentStackHelpSubmenu";

                    removeAllFragments();
                    fragment = HelpSubmenuFragment.newInstance();

                    break;
                case 110:
                    fragmentTag = "FragmentStackInviteFriends";

                    removeAllFragments();
                    fragment = InviteFriendsFragment.newInstance();

                    break;
                case 111:
                    fragmentTag = "FragmentStackMascNumbers";

                    removeAllFragments();
                    fragment = MASCNumbersFragment.newInstance();

                    break;
                case 112:
                    fragmentTag = "FragmentStackMascNumberUpdateNumber";

                    removeAllFragments();
                    fragment = MASCNumberUpdateNumberFragment.newInstance(itemStatus);

                    break;
                case 113:
                    fragmentTag = "FragmentStackMascNumberAddNumber";

                    removeAllFragments();
                    fragment = MASCNumberAddNumberFragment.newInstance();

                    break;
                case 114:
                    fragmentTag = "FragmentStackContactDetail";

                    removeAllFragments();
                    JSONObjectWrapper contactDetailParametersJSONObject = new JSONObjectWrapper();
                    // Expects a JSON object with "contactStatus" and "contactObject". Blank input
                    // yields an empty status and an empty object.
                    if(FormatUtility.isValidTrim(itemStatus)){
                        contactDetailParametersJSONObject = new JSONObjectWrapper(itemStatus.trim());
                    }
                    fragment = ContactDetailsFragment.newInstance(itemId, contactDetailParametersJSONObject.get("contactStatus", ""), contactDetailParametersJSONObject.get("contactObject", new JSONObjectWrapper()));

                    break;
                case 115:
                    fragmentTag = "FragmentStackImportContacts";

                    removeAllFragments();
                    fragment = ImportContactsFragment.newInstance();

                    break;
                case 120:
                    fragmentTag = "FragmentStackFooterNewMessage";

                    removeAllFragments();

                    // itemStatus holds name, number and message separated by "@#@#@"
                    if (FormatUtility.isValidTrim(itemStatus)) {
                        // Fields may be missing from the end. For example, "Ann@#@#@555" gives
                        // name "Ann", number "555" and an empty message. Blank input yields all
                        // three empty.
                        String[] itemStatusData = itemStatus.split("@#@#@");
                        String recipientName = itemStatusData[0], recipientNumber = "", messageString = "";
                        if (itemStatusData.length > 1) {
                            recipientNumber = itemStatusData[1];
                            if (itemStatusData.length > 2) {
                                messageString = itemStatusData[2];
                            }
                        }
                        MASCLog.w(TopActivity.this, "itemStatusData length:" + itemStatusData.length + "|recipientName:" + recipientName + "|recipientNumber:" + recipientNumber + "|messageString:" + messageString + "***");
                        fragment = FooterNewMessageFragment.newInstance(recipientName, recipientNumber, messageString);
                    } else {
                        fragment = FooterNewMessageFragment.newInstance("", "", "");
                    }

                    break;
                case 121:
                    fragmentTag = "FragmentStackFooterDialer";

                    removeAllFragments();
                    fragment = FooterDialerFragment.newInstance();

                    break;
                case 122:
                    fragmentTag = "FragmentStackFooterNewMail";

                    removeAllFragments();

                    String fromAddress = "";
                    long accountId = -1;
                    String accountAddress = "";
                    boolean supportEmailNewMessage = false;

                    if (FormatUtility.isValidTrim(itemStatus)) {
                        // Needs all four "@#@#@"-separated fields: account address, from address,
                        // account id and a boolean flag. Fewer fields throw
                        // ArrayIndexOutOfBoundsException, and a non-numeric id throws
                        // NumberFormatException. Neither exception is caught here.
                        accountAddress = itemStatus.split("@#@#@")[0];
                        fromAddress = itemStatus.split("@#@#@")[1];
                        String accountIdString = itemStatus.split("@#@#@")[2];
                        String supportEmailString = itemStatus.split("@#@#@")[3];
                        // Boolean.valueOf treats anything other than "true" (ignoring case) as
                        // false.
                        accountId = Long.valueOf(accountIdString);
                        supportEmailNewMessage = Boolean.valueOf(supportEmailString);
                    }

                    MASCLog.w(TopActivity.this, "itemStatus:" + (itemStatus != null ? itemStatus : "NULL") + "|supportEmail:" + supportEmailNewMessage + "***");

                    fragment = FooterNewMailFragment.newInstance(accountAddress, fromAddress, accountId, supportEmailNewMessage);

                    break;
                case 125:
                    fragmentTag = "FragmentStackSettingMyInformation";

                    removeAllFragments();
                    JSONObjectWrapper myInformationObjectJSONObjectWrapper = null;
                    // A blank itemStatus passes null, so SettingMyInformation must accept a null
                    // object.
                    if(FormatUtility.isValidTrim(itemStatus)) {
                        myInformationObjectJSONObjectWrapper = new JSONObjectWrapper(itemStatus.trim());
                    }
                    fragment = SettingMyInformation.newInstance(myInformationObjectJSONObjectWrapper);

                    break;
                case 126:
                    fragmentTag = "FragmentStackSettingMyInformationConfirmation";

                    removeAllFragments();
                    fragment = SettingMyInformationConfirmation.newInstance(itemStatus);

                    break;
                case 127:
                    fragmentTag = "FragmentStackSettingSecurityManagePassword";

                    removeAllFragments();
                    fragment = SettingSecurityManagePassword.newInstance();

                    break;
                case 128:
                    fragmentTag = "FragmentStackSettingSecurityAppLaunch";

                    removeAllFragments();
                    fragment = SettingSecurityAppLaunch.newInstance();

                    break;
                case 129:
                    fragmentTag = "FragmentStackSettingAudioMessages";

                    removeAllFragments();
                    fragment = SettingAudioMessages.newInstance();

                    break;
                case 130:
                    fragmentTag = "FragmentStackSettingAudioMessagesAdd";

                    removeAllFragments();
                    fragment = SettingAudioMessagesAddUpdate.newInstance(itemStatus);

                    break;
                case 131:
                    fragmentTag = "FragmentStackSettingEmail";

                    removeAllFragments();
                    fragment = MASCEmailFragment.newInstance(itemStatus, true);

                    break;
                case 132:
                    fragmentTag = "FragmentStackSettingEmail2";

                    removeAllFragments();
                    fragment = MASCEmailConfirmFragment.newInstance(itemStatus, true);

                    break;
                case 133:
                    fragmentTag = "FragmentStackSettingEmail3";

                    removeAllFragments();
                    fragment = MASCEmailExistingFragment.newInstance(itemStatus);

                    break;
                case 134:
                    fragmentTag = "FragmentStackSettingBlockedNumbers";

                    removeAllFragments();
                    fragment = SettingBlockedNumbers.newInstance();

                    break;
                case 135:
                    fragmentTag = "FragmentStackSettingBlockedNumbersAddUpdate";

                    removeAllFragments();
                    fragment = SettingBlockedNumbersAddUpdate.newInstance(itemStatus);

                    break;
                case 136:
                    fragmentTag = "FragmentStackSettingBlockedEmails";

                    removeAllFragments();
                    fragment = SettingBlockedEmails.newInstance();

                    break;
                case 137:
                    fragmentTag = "FragmentStackSettingBlockedEmailsAddUpdate";

                    removeAllFragments();
                    fragment = SettingBlockedEmailsAdd.newInstance();

                    break;
                case 138:
                    fragmentTag = "FragmentStackSettingAvailability";

                    removeAllFragments();
                    fragment = SettingAvailability.newInstance();

                    break;
                case 139:
                    fragmentTag = "FragmentStackSettingAvailabilityAdd";

                    removeAllFragments();
                    fragment = SettingAvailabilityAddUpdate.newInstance(itemStatus);

                    break;
                case 140:
                    fragmentTag = "FragmentStackSettingPaymentInfo";

                    removeAllFragments();
                    fragment = SettingPaymentInformation.newInstance();

                    break;
                case 141:
                    fragmentTag = "FragmentStackSettingStats";

                    removeAllFragments();
                    fragment = SettingStats.newInstance();

                    break;
                case 142:
                    fragmentTag = "FragmentStackSettingNotifications";

                    removeAllFragments();
                    fragment = SettingNotifications.newInstance();

                    break;
                case 143:
                    fragmentTag = "FragmentStackSettingResetData";

                    removeAllFragments();
                    fragment = SettingResetData.newInstance();

                    break;
                case 144:
                    fragmentTag = "FragmentStackSettingResetDataConfirm";

                    removeAllFragments();
                    fragment = SettingResetDataConfirm.newInstance();

                    break;
                case 145:
                    fragmentTag = "FragmentStackSettingCancelService";

                    removeAllFragments();
                    fragment = SettingCancelService.newInstance();

                    break;
                case 146:
                    fragmentTag = "FragmentStackSettingCancelServiceConfirm";

                    removeAllFragments();
                    fragment = SettingCancelServiceConfirm.newInstance();

                    break;
                default:
                    break;
            }

            ((MascApplication) getApplication()).setFragment(fragment);
            // This block only logs the top fragment for diagnostics and changes no state.
            FragmentManager fragmentManager = getSupportFragmentManager();

            if (fragmentManager == null) {
                MASCLog.w(TopActivity.this, "setFragment fragmentManager NULL");
            } else if (fragmentManager.getFragments() == null) {
                MASCLog.w(TopActivity.this, "setFragment fragmentManager.getFragments() NULL");
            } else {
                int fragmentsListSize = fragmentManager.getFragments().size();
                MASCLog.w(TopActivity.this, "setFragment fragmentsListSize:" + fragmentsListSize + "***");
                if (fragmentsListSize > 0) {
                    Fragment fragmentOnStack = fragmentManager.getFragments().get(fragmentsListSize - 1);
                    MASCLog.w(TopActivity.this, "setFragment fragmentOnStack:" +(fragmentOnStack != null ? fragmentOnStack.getClass().getName() : "NULL") + "***");
                }
            }

            // A tag already in the manager is not pushed again, which keeps the back stack from
            // holding duplicates of one screen.
            addToBackStack = fragmentManager.findFragmentByTag(fragmentTag) == null;

            MASCLog.w(TopActivity.this, "setFragment addToBackStack:" + addToBackStack + "|fragmentTag:" + fragmentTag + "|fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "***");

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace swaps out whatever sits in mainFrameLayout. The tag set here is what
            // findFragmentByTag matches on the next call.
            fragmentTransaction.replace(R.id.mainFrameLayout, fragment, fragmentTag);
            fragmentTransaction.show(fragment);

            if (addToBackStack) {
                fragmentTransaction.addToBackStack(fragmentTag);
            }
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // commit throws IllegalStateException if the activity has saved its state. The catch
            // below turns that into a false return, with no browse record written.
            fragmentTransaction.commit();

            ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();
            // Browse history is written only for forward moves, so going back does not log the
            // step again. A null itemStatus is stored as an empty string.
            if (forwardBrowse) {
                contentManager.insertBrowse(this, fragmentId, itemId, itemStatus != null ? itemStatus : "", "");
            }

            return true;
        } catch (IllegalStateException e) {
            MASCLog.print(this, e);
        } catch (JSONException e) {
            MASCLog.print(this, e);
        }

        return false;
    }

}
