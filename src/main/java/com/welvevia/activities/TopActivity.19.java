package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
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
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.SettingAudioMessagesAddUpdate;
import com.welvevia.fragments.SettingAvailability;
import com.welvevia.fragments.SettingAvailabilityAddUpdate;
import com.welvevia.fragments.SettingBlockedNumbersAddUpdate;
import com.welvevia.fragments.SettingNotifications;
import com.welvevia.fragments.SettingResetDataConfirm;
import com.welvevia.fragments.SettingSecurityAppLaunch;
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
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

/**
 * Activity layer that handles the settings screens' callbacks. Each handler checks input and
 * connectivity, shows a modal on failure, and hands server work to the application's data service
 * when one is present; if the service is null, the request is silently skipped.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener, AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener, ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener, FileSaveTaskListener {

    @Override
    public void onSettingsSecurityUpdateSecurityCode(String securityCode, String confirmSecurityCode) {
        String currentSecurityCode = SharedPreferencesWrapper.getAccountPIN(this);
        MASCLog.w(this, "onSettingsSecurityUpdateSecurityCode");
        boolean showSecurityCodeSwitchButton = false;

        // Nothing stored and nothing typed is treated like leaving the screen, not as an error.
        if (!FormatUtility.isValid(currentSecurityCode) && !FormatUtility.isValid(securityCode) && !FormatUtility.isValid(confirmSecurityCode)) {
            //No PIN set and none entered
            onCommonBackPressed();
        } else if (currentSecurityCode != null && securityCode != null && confirmSecurityCode != null && currentSecurityCode.contentEquals(securityCode) && securityCode.contentEquals(confirmSecurityCode)) {
            //PIN unchanged
            onCommonBackPressed();
        } else if (!FormatUtility.isValid(securityCode)) {
            //Missing PIN
            showSecurityCodeSwitchButton = true;
            CustomModalFragment.show(this, getString(R.string.error_string), "Please enter your PIN.", 236, getString(R.string.ok_string), null);
        } else if (!FormatUtility.isValid(confirmSecurityCode)) {
            //Missing confirmation PIN
            showSecurityCodeSwitchButton = true;
            CustomModalFragment.show(this, getString(R.string.error_string), "Please enter your PIN again.", 236, getString(R.string.ok_string), null);
        } else if (!securityCode.contentEquals(confirmSecurityCode)) {
            //PINs do not match.
            showSecurityCodeSwitchButton = true;
            CustomModalFragment.show(this, getString(R.string.error_string), "PINs do not match.", 236, getString(R.string.ok_string), null);
        } else if (!HardwareUtility.isInternetAvailable(this)) {
            //No internet
            showSecurityCodeSwitchButton = true;
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            // The PIN is only sent when it differs from the stored one.
            if (((MascApplication) getApplication()).getDataService() != null && !securityCode.equals(currentSecurityCode)) {
                ((MascApplication) getApplication()).getDataService().updatePIN(this, securityCode);
            }
        }

        //Refresh security app launch switch button
        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        // The security switch is refreshed only when one of the error branches ran. Unchanged,
        // empty and submitted cases leave it alone.
        if (showSecurityCodeSwitchButton && mascBaseFragment instanceof SettingSecurityAppLaunch) {
            ((SettingSecurityAppLaunch) mascBaseFragment).refreshSecuritySwitchButton();
        }
    }

    @Override
    public void onSettingsAudioMessageRefresh() {
        MASCLog.w(this, "onSettingsAudioMessageRefresh");
        fetchAudioMessages(true, true);
    }

    @Override
    public void onSettingsAudioMessageSetDefault(JSONObjectWrapper audioMessageObject) {
        MASCLog.w(this, "onSettingsAudioMessageSetDefault audioMessageObject:" + audioMessageObject + "***");

        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else if (((MascApplication) getApplication()).getDataService() != null) {
            ((MascApplication) getApplication()).getDataService().setDefaultAudioMessage(this, audioMessageObject);
        }
    }

    @Override
    public void onSettingsAudioMessageEdit(JSONObjectWrapper audioMessageObject) {
        MASCLog.w(this, "onSettingsAudioMessageEdit audioMessageObject:" + audioMessageObject + "***");
        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        // This avoids pushing the editor again when it is already the current fragment. A null
        // object does not open the editor.
        if (!(mascBaseFragment instanceof SettingAudioMessagesAddUpdate) && audioMessageObject != null) {
            setFragment(true, 130, -1, audioMessageObject.toString());
        }
    }

    @Override
    public void onSettingsAudioMessageDelete(JSONObjectWrapper audioMessageObject) {
        MASCLog.w(this, "onSettingsAudioMessageDelete audioMessageObject:" + audioMessageObject + "***");

        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else if (audioMessageObject == null) {
            CustomModalFragment.show(this, getString(R.string.error_string), "Failed to obtain greeting data.", -1, getString(R.string.ok_string), null);
        } else {
            // The object's JSON text is passed to the confirmation dialog so the item to delete
            // can be recovered when the user confirms.
            String name = audioMessageObject.get("name", "");
            CustomModalFragment.show(this, getString(R.string.warning_string), "Delete " + name + " from audio messages?", 239, getString(R.string.cancel_string), getString(R.string.delete_string), audioMessageObject != null ? audioMessageObject.toString() : null);
        }
    }

    @Override
    public void onSettingsAudioMessageSaveUpdateGreeting(JSONObjectWrapper audioMessageObject) {
        MASCLog.w(this, "onSettingsAudioMessageSaveUpdateGreeting audioMessageObject:" + audioMessageObject + "***");
        // A missing "name" reads as "", so it is reported as blank.
        String name = audioMessageObject.get("name", "");

        if (!FormatUtility.isValid(name)) {
            //Invalid name
            CustomModalFragment.show(this, getString(R.string.error_string), "Greeting name is blank.", -1, getString(R.string.ok_string), null);
        } else if (!HardwareUtility.isInternetAvailable(this)) {
            //No internet
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else if (((MascApplication) getApplication()).getDataService() != null) {
            ((MascApplication) getApplication()).getDataService().updateAudioMessage(this, audioMessageObject);
        }
    }

    @Override
    public void onSettingsBlockedNumbersRefresh() {
        MASCLog.w(this, "onSettingsBlockedNumbersRefresh");
        fetchBlockedNumbers(true, true);
    }

    @Override
    public void onSettingsBlockedNumbersEditNumber(JSONObjectWrapper blockedNumber) {
        MASCLog.w(this, "onSettingsBlockedNumbersEditNumber blockedNumber:" + blockedNumber + "***");
        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        // Same guard as above: the editor fragment is not opened twice.
        if (!(mascBaseFragment instanceof SettingBlockedNumbersAddUpdate)) {
            setFragment(true, 135, -1, blockedNumber.toString());
        }
    }

    @Override
    public void onSettingsBlockedNumbersDeleteNumber(JSONObjectWrapper blockedNumber) {
        MASCLog.w(this, "onSettingsBlockedNumbersDeleteNumber blockedNumber:" + blockedNumber + "***");

        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            // The raw phone is formatted only for display in the prompt; the stored object is
            // passed unchanged.
            String phone = blockedNumber.get("phone", "");
            CustomModalFragment.show(this, getString(R.string.warning_string), "Delete " + Functions.formatCompletePhoneNumber(phone) + " from blocked numbers?", 242, getString(R.string.cancel_string), getString(R.string.delete_string), blockedNumber != null ? blockedNumber.toString() : null);
        }
    }

    @Override
    public void onSettingsBlockedNumbersSaveAddNumber(JSONObjectWrapper blockedNumberObject) {
        MASCLog.w(this, "onSettingsBlockedNumbersSaveAddNumber blockedNumberObject:" + (blockedNumberObject != null ? blockedNumberObject.toString() : "NULL") + "***");

        // checkValidBlockedNumber decides whether the add goes ahead; the request is only sent
        // when it returns true.
        if(checkValidBlockedNumber(blockedNumberObject) && ((MascApplication) getApplication()).getDataService() != null) {
                ((MascApplication) getApplication()).getDataService().addBlockedNumber(this, blockedNumberObject);
        }
    }

    @Override
    public void onSettingsBlockedNumbersSaveUpdateNumber(JSONObjectWrapper blockedNumberObject) {
        MASCLog.w(this, "onSettingsBlockedNumbersSaveUpdateNumber blockedNumberObject:" + blockedNumberObject + "***");

            if(checkValidBlockedNumber(blockedNumberObject) && ((MascApplication) getApplication()).getDataService() != null) {
                ((MascApplication) getApplication()).getDataService().updateBlockedNumber(this, blockedNumberObject);
            }
    }

    @Override
    public void onSettingsBlockedEmailsRefresh() {
        MASCLog.w(this, "onSettingsBlockedEmailsRefresh");
        fetchBlockedEmails(true, true);
    }

    @Override
    public void onSettingsBlockedEmailsDeleteEmail(JSONObjectWrapper blockedEmail) {
        MASCLog.w(this, "onSettingsBlockedEmailsDeleteEmail blockedEmail:" + blockedEmail + "***");

        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            String email = blockedEmail.get("email", "");
            CustomModalFragment.show(this, getString(R.string.warning_string), "Delete " + email + " from blocked emails?", 244, getString(R.string.cancel_string), getString(R.string.delete_string), blockedEmail != null ? blockedEmail.toString() : null);
        }
    }

    @Override
    public void onSettingsBlockedEmailsSaveAddEmail(JSONObjectWrapper blockedEmailObject) {
        MASCLog.w(this, "onSettingsBlockedEmailsSaveAddEmail blockedEmailObject:" + blockedEmailObject + "***");
        String email = blockedEmailObject.get("email", "");
        boolean isExisting = false;

        if(!FormatUtility.isValid(email)) {
            //Invalid email
            CustomModalFragment.show(this, getString(R.string.error_string), "Input email is blank.", 245, getString(R.string.ok_string), null);
        } else if (!email.matches("[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}")) {
            //Invalid email format
            CustomModalFragment.show(this, getString(R.string.error_string), "Invalid email format.", 245, getString(R.string.ok_string), null);
        } else if (!HardwareUtility.isInternetAvailable(this)) {
            //No internet
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            JSONArrayWrapper blockedEmailArray = SharedPreferencesWrapper.getBlockedEmails(this, SharedPreferencesWrapper.getSessionAccountId(this));

            // A null stored list is treated as having no existing entries.
            if(blockedEmailArray != null) {
                for(int i = 0; i < blockedEmailArray.length(); i ++) {
                    JSONObjectWrapper blockedEmailObj = blockedEmailArray.getJSONObjectWrapper(i);

                    if(email.contentEquals(blockedEmailObj.get("email", ""))) {
                        isExisting = true;
                        break;
                    }
                }
            }

            if(isExisting) {
                CustomModalFragment.show(this, getString(R.string.error_string), "Email address is already added.", -1, getString(R.string.ok_string), null);
            } else if (((MascApplication) getApplication()).getDataService() != null) {
                ((MascApplication) getApplication()).getDataService().addBlockedEmail(this, blockedEmailObject);
            }
        }
    }

    @Override
    public void onSettingsAvailabilityRefresh() {
        MASCLog.w(this, "onSettingsAvailabilityRefresh");
        fetchAvailability(true, true);
    }

    @Override
    public void onSettingsAvailabilityEdit(JSONObjectWrapper availabilityObject) {
        MASCLog.w(this, "onSettingsAvailabilityEdit availabilityObject:" + availabilityObject + "***");
        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        // Same guard for the availability editor.
        if (!(mascBaseFragment instanceof SettingAvailabilityAddUpdate)) {
            setFragment(true, 139, -1, availabilityObject.toString());
        }
    }

    @Override
    public void onSettingsAvailabilitySaveAdd(JSONObjectWrapper availabilityObject) {
        MASCLog.w(this, "onSettingsAvailabilitySaveAdd availabilityObject:" + availabilityObject + "***");

        try {
            if (!HardwareUtility.isInternetAvailable(this)) {
                CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
            } else {
                if (((MascApplication) getApplication()).getDataService() != null) {
                    ((MascApplication) getApplication()).getDataService().addAvailability(this, availabilityObject);
                }

                //Add to alarm
                if (availabilityObject != null) {
                    int id = availabilityObject.get("id", -1);
                    String startTime = availabilityObject.get("startTime", "");
                    String endTime = availabilityObject.get("endTime", "");

                    // Alarms are only scheduled when a start time exists; the end time is not
                    // checked separately.
                    if (FormatUtility.isValid(startTime)) {
                        // The same object is mutated before each setAlarm call: returnType 1 marks
                        // the start alarm and 2 the end alarm. Keep each put directly before its
                        // own call, because after both calls the object holds 2.
                        availabilityObject.put("returnType", 1);
                        Functions.setAlarm(this, startTime, id, availabilityObject);

                        availabilityObject.put("returnType", 2);
                        // The end alarm uses the negated id so it never shares an id with the
                        // start alarm of the same entry. For example, id 7 gives a start alarm 7
                        // and an end alarm -7; cancelling must use the same pair.
                        Functions.setAlarm(this, endTime, id * -1, availabilityObject);
                    }
                }
            }
        } catch (JSONException e) {
            MASCLog.print(this, e);
        }
    }

    @Override
    public void onSettingsAvailabilitySaveUpdate(JSONObjectWrapper availabilityObject) {
        MASCLog.w(this, "onSettingsAvailabilitySaveUpdate availabilityObject:" + availabilityObject + "***");
        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        try {
            if (!HardwareUtility.isInternetAvailable(this)) {
                CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);

                // With no connection the update is not sent, so the list is reloaded from the
                // stored array. This puts the "Active" switch back to its saved state.
                if (mascBaseFragment instanceof SettingAvailability) {
                    //Refresh "Active" switch button
                    JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                    ((SettingAvailability) mascBaseFragment).setList(availabilityArray);
                }
            } else {
                if (((MascApplication) getApplication()).getDataService() != null) {
                    ((MascApplication) getApplication()).getDataService().updateAvailability(this, availabilityObject);
                }

                //Update or re-add alarm
                if (availabilityObject != null) {
                    int id = availabilityObject.get("id", -1);
                    String startTime = availabilityObject.get("startTime", "");
                    String endTime = availabilityObject.get("endTime", "");

                    if (FormatUtility.isValid(startTime)) {
                        //Cancel first
                        Functions.cancelAlarm(this, id, availabilityObject);
                        // Both old alarms are cancelled before re-adding, so a changed start or
                        // end time replaces the earlier alarm instead of leaving it scheduled.
                        Functions.cancelAlarm(this, id * -1, availabilityObject);

                        //Re-add
                        availabilityObject.put("returnType", 1);
                        Functions.setAlarm(this, startTime, id, availabilityObject);

                        availabilityObject.put("returnType", 2);
                        Functions.setAlarm(this, endTime, id * -1, availabilityObject);
                    }
                }
            }
        } catch (JSONException e) {
            MASCLog.print(this, e);
        }
    }

    @Override
    public void onSettingsAvailabilityToggle(long selectedId, boolean isActive) {
        MASCLog.w(this, "onSettingsAvailabilityToggle availabilityId:" + selectedId + "|enable:" + isActive + "***");

        try {
            if (!HardwareUtility.isInternetAvailable(this)) {
                CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
            } else {
                if (((MascApplication) getApplication()).getDataService() != null) {
                    ((MascApplication) getApplication()).getDataService().toggleAvailability(this, selectedId);
                }

                //Set or cancel alarm
                JSONObjectWrapper availibityJsonObjectWrapper = SharedPreferencesWrapper.getAvailabilityObject(this, SharedPreferencesWrapper.getSessionAccountId(this), selectedId);

                // isActive is the state being switched to. True schedules the entry's start and
                // end alarms from the stored copy, and false cancels both.
                if (isActive) {
                    //Set alarm
                    int id = availibityJsonObjectWrapper.get("id", -1);
                    String startTime = availibityJsonObjectWrapper.get("startTime", "");
                    String endTime = availibityJsonObjectWrapper.get("endTime", "");

                    if (FormatUtility.isValid(startTime)) {
                        availibityJsonObjectWrapper.put("returnType", 1);
                        Functions.setAlarm(this, startTime, id, availibityJsonObjectWrapper);

                        availibityJsonObjectWrapper.put("returnType", 2);
                        Functions.setAlarm(this, endTime, id * -1, availibityJsonObjectWrapper);
                    }
                } else {
                    //Cancel alarm
                    Functions.cancelAlarm(this, (int) selectedId, availibityJsonObjectWrapper);
                    // The id is cast to int to match the int ids used when the alarms were set,
                    // with the end alarm again negated.
                    Functions.cancelAlarm(this, (int) selectedId * -1, availibityJsonObjectWrapper);
                }
            }
        } catch (JSONException e) {
            MASCLog.print(this, e);
        }

    }

    @Override
    public void onSettingsAvailabilityRemove(JSONObjectWrapper availabilityObject) {
        MASCLog.w(this, "onSettingsAvailabilityRemove availabilityObject:" + availabilityObject + "***");

        if(!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            if (((MascApplication) getApplication()).getDataService() != null) {
                ((MascApplication) getApplication()).getDataService().deleteAvailability(this, availabilityObject);
            }

            //Delete alarm
            if (availabilityObject != null) {
                // A missing id reads as -1, so the cancel calls then use -1 and 1.
                int id = availabilityObject.get("id", -1);

                Functions.cancelAlarm(this, id, availabilityObject);
                Functions.cancelAlarm(this, id * -1, availabilityObject);
            }
        }
    }

    @Override
    public void onSettingsRefreshUsageStats() {
        MASCLog.w(this, "onSettingsRefreshUsageStats");

        //Refresh usage stats
        Handler usageStatsHandler = new Handler();
        // Posting defers the fetch until the current callback has returned on this thread's
        // looper, instead of running it inline.
        usageStatsHandler.post(new Runnable() {
            @Override
            public void run() {
                fetchStatistics(true, false);
            }
        });
    }

    @Override
    public void onSettingsUpdateNotifications(JSONObjectWrapper notificationObject) {
        MASCLog.w(this, "onSettingsUpdateNotifications notificationObject:" + notificationObject + "***");
        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);

            // The switches are redrawn from saved settings because the change was not sent while
            // offline.
            if (mascBaseFragment instanceof SettingNotifications) {
                //Refresh notification switch buttons
                ((SettingNotifications) mascBaseFragment).refreshViews();
            }
        } else {
            if (((MascApplication) getApplication()).getDataService() != null) {
                ((MascApplication) getApplication()).getDataService().updateNotification(this, notificationObject);
            }
        }
    }

    @Override
    public void onSettingsResetDataConfirm(String password) {
        String currentPassword = SharedPreferencesWrapper.getAccountCredentialsPassword(this);
        MASCLog.w(this, "onSettingsResetDataConfirm");
        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        if(!FormatUtility.isValid(password)) {
            CustomModalFragment.show(this, getString(R.string.error_string), "Input password is blank.", 247, getString(R.string.ok_string), null);
        } else if (!currentPassword.contentEquals(password)) {
            CustomModalFragment.show(this, getString(R.string.error_string), "Incorrect password.", 247, getString(R.string.ok_string), null);
        } else if(!(mascBaseFragment instanceof SettingResetDataConfirm)) {
            setFragment(true, 144, -1, null);
        }
    }

    @Override
    public void onSettingsResetData() {
        MASCLog.w(this, "onSettingsResetData");

        if(!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            if (((MascApplication) getApplication()).getDataService() != null) {
                ((MascApplication) getApplication()).getDataService().destroyData(this);
            }
        }
    }

}
