/*
 * Declares callbacks a settings screen uses to hand actions to its host. They cover personal
 * information editing and phone confirmation, data reset, usage stats, notifications, launch
 * security and passwords, availability schedules, audio messages and greetings, blocked numbers
 * and emails, and service cancellation. Most record-level actions pass the affected record as a
 * JSONObjectWrapper, while refresh callbacks take no arguments.
 */
package com.welvevia.listeners;

import android.view.View;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;

import java.io.File;

public interface SettingsListener {

    void onCommonBackPressed();

    void onSettingsItemClicked(int position);

    void onSettingsMyInformationConfirmation(String code);

    void onSettingsMyInformationConfirmationResend();

    void onSettingsMyInformationChangeImage(View view);

    /**
     * Takes every profile field as a separate string or int, with mail and address as
     * JSONObjectWrapper objects plus public and joined flags, so all are supplied together in one
     * call.
     */
    void onSettingsMyInformationSave(String firstname, String lastname, String phone, String email, String emailaddress2, int gender, String dateofbirth, JSONObjectWrapper mailJsonObject, JSONObjectWrapper addressJsonObject, boolean isPublic, boolean joined);

    void onSettingsMyInformationSendPhoneConfirmation(JSONObjectWrapper phoneJsonObject);

    void onSettingsMyInformationRefresh();

    void onSettingsMyInformationDataStored();

    void onSettingsResetData();

    /**
     * Takes a phone string, unlike the parameterless onSettingsResetData above.
     */
    void onSettingsResetDataConfirm(String phone);

    void onSettingsRefreshUsageStats();

    void onSettingsUpdateNotifications(JSONObjectWrapper notificationJsonObject);

    void onSettingsSecurityEnableLaunchSecurity(boolean enabled);

    /**
     * Receives the old and new values together in one call.
     */
    void onSettingsSecurityUpdateSecurityCode(String oldPassword, String newPassword);

    void onSettingsSecurityManagePasswordSave(String password, String hint);

    void onSettingsAvailabilityEdit(JSONObjectWrapper availabilityJsonObject);

    void onSettingsAvailabilitySaveAdd(JSONObjectWrapper availabilityJsonObject);

    void onSettingsAvailabilitySaveUpdate(JSONObjectWrapper availabilityJsonObject);

    void onSettingsAvailabilityRemove(JSONObjectWrapper availabilityJsonObject);

    void onSettingsAvailabilityRefresh();

    /**
     * Toggles by long id and flag, rather than passing the whole availability object as the other
     * availability callbacks do.
     */
    void onSettingsAvailabilityToggle(long availabilityId, boolean isChecked);

    void onSettingsAudioMessageEdit(JSONObjectWrapper audioMessageJsonObject);

    void onSettingsAudioMessageSaveUpdateGreeting(JSONObjectWrapper audioMessageJsonObject);

    void onSettingsAudioMessageDelete(JSONObjectWrapper audioMessageJsonObject);

    void onSettingsAudioMessageSetDefault(JSONObjectWrapper audioMessageJsonObject);

    void onSettingsAudioMessageRefresh();

    void onContactDetailSaveGreeting(String name, File file);

    void onSettingsBlockedNumbersEditNumber(JSONObjectWrapper blockedJsonObject);

    void onSettingsBlockedNumbersDeleteNumber(JSONObjectWrapper blockedJsonObject);

    void onSettingsBlockedNumbersSaveAddNumber(JSONObjectWrapper blockedJsonObject);

    void onSettingsBlockedNumbersSaveUpdateNumber(JSONObjectWrapper blockedJsonObject);

    void onSettingsBlockedNumbersRefresh();

    void onSettingsBlockedEmailsDeleteEmail(JSONObjectWrapper blockedJsonObject);

    void onSettingsBlockedEmailsSaveAddEmail(JSONObjectWrapper blockedJsonObject);

    void onSettingsBlockedEmailsRefresh();

    /**
     * Receives the assigned numbers as a JSONArrayWrapper, the only array parameter in this
     * interface.
     */
    void onSettingsCancelService(JSONArrayWrapper assignedNumbrsArray);

    void onSettingsCancelServiceConfirm();

}
