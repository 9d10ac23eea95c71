package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.MASCEmailFragment;
import com.welvevia.fragments.SettingAudioMessages;
import com.welvevia.fragments.SettingCancelServiceConfirm;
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
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;

/**
 * Shared base for screens that route all fragment, dialog and download callbacks through the
 * current fragment held by the application object. Subclasses supply the lifecycle hooks declared
 * below.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener,
        DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener,
        MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener, AppLaunchSecurityListener, HubListener,
        HubThreadListener, HubThreadShowImageListener, ContactsListener,
        ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener,
        SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener,
        FileDownloadTaskListener, FileSaveTaskListener {

    /**
     * Subclasses return true when they have handled the result themselves.
     */
    protected abstract boolean onTopActivityActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Receives both the fragment being left and the one to be shown, so a subclass can veto or
     * redirect the transition by its return value.
     */
    protected abstract boolean onTopActivityBackPressed(Fragment currentFragment, Fragment nextFragment);

    protected abstract void onTopActivityPostCreate();

    protected abstract void onTopActivityCreate(Fragment systemFragment);

    protected abstract void onTopActivityCreateOptionsMenu(Menu menu, MASCBaseFragment fragment);

    protected abstract void onTopActivityDestroy();

    protected abstract void onTopActivityPrepareOptionsMenu(Menu menu);

    protected abstract void onTopActivityResume(MASCBaseFragment fragment);

    /**
     * The returned bundle is what gets saved, so a subclass must return outState or a bundle built
     * from it.
     */
    protected abstract Bundle onTopActivitySaveInstanceState(Bundle outState);

    protected abstract void onTopActivityRestoreInstanceState(Bundle savedInstanceState);

    protected abstract void onTopActivityStart();

    protected abstract void onTopActivityStop();

    private String emailUsername;
    /**
     * -1 means no phone-image request is waiting for a follow-up action.
     */
    private int lastPhoneImagesRequestCode = -1;

    @Override
    public void onSettingsCancelServiceConfirm() {
        MASCLog.w(this, "onSettingsCancelServiceConfirm");

        MascApplication cosyApplication = (MascApplication) getApplication();
        MASCBaseFragment baseFragment = (MASCBaseFragment) cosyApplication.getFragment();
        // Skips the transition when the confirm screen is already showing, so repeated taps do not
        // stack duplicate fragments.
        if (!(baseFragment instanceof SettingCancelServiceConfirm)) {
            setFragment(true, 146, -1, null);
        }
    }

    @Override
    public void onSettingsCancelService(JSONArrayWrapper phoneNumberIds) {
        MASCLog.w(this, "onSettingsCancelService phoneNumberIds:" + (phoneNumberIds != null ? phoneNumberIds : "NULL") + "***");

        // The connection check comes first so that no request is queued while offline, and the
        // user sees the reason.
        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            MascApplication cosyApplication = (MascApplication) getApplication();
            if (cosyApplication.getDataService() != null) {
                cosyApplication.getDataService().cancelService(this, phoneNumberIds);
            }
        }
    }

    @Override
    public void sendRateResult(int rating) {
        MASCLog.w(this, "sendRateResult rating:" + rating + "***");

        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            MascApplication application = (MascApplication) getApplication();
            if (application.getDataService() != null) {
                application.getDataService().sendRatingReviewResult(this, rating, 2, Utilities.getApplicationVersionName(this));
                // Only ratings of 4 or 5 lead to the store prompt. Lower ratings instead clear the
                // next review timestamp. Neither branch runs when the data service is null, even
                // though the connection check passed.
                if (rating >= 4) {
                    CustomModalFragment.show(this, getString(R.string.rate_at_app_store_string), getString(R.string.rate_at_app_store_message), 214, getString(R.string.later_string), getString(R.string.rate_us_string), null);
                } else {
                    SharedPreferencesWrapper.clearNextRatingReviewTimestamp(this);
                }
            }
        }
    }

    @Override
    public void onHelpSubmenuClicked(int position) {
        MASCLog.w(this, "onHelpSubmenuClicked position:" + position + "***");

        MascApplication cosyApplication = (MascApplication) getApplication();
        MASCBaseFragment baseFragment = (MASCBaseFragment) cosyApplication.getFragment();
        // Positions outside 0 to 5 are ignored without any feedback.
        switch (position) {
            case 0: {
                openSupport();
                break;
            }
            case 1: {
                // Same guard as above: the stats screen is pushed only when it is not already the
                // current fragment.
                if (!(baseFragment instanceof SettingStats)) {
                    setFragment(true, 141, -1, null);
                }
                break;
            }
            case 2: { // Invite friends
                openInviteFriends();
                break;
            }
            case 3: {
                openPrivacyPolicy();
                break;
            }
            case 4: {
                openTermsOfUse();
                break;
            }
            case 5: {
                openAbout();
                break;
            }
        }
    }

    //
    // MASCEmailListener implementations
    //

    @Override
    public void onMASCEmailCheckAvailability(String emailUsername) {
        MASCLog.w(this, "onMASCEmailCheckAvailability emailUsername:" + emailUsername + "***");

        // The username is stored before validation, so it holds the last value entered even when
        // the format check fails.
        this.emailUsername = emailUsername;
        // The pattern admits only letters, digits, dots, underscores and plus signs, so a full
        // address such as "name@host" is rejected and the user is asked for the username part
        // alone. A null username skips the check and goes straight to the availability request.
        if (emailUsername != null && !emailUsername.matches("[A-Za-z0-9._+]+")) {
            CustomModalFragment.show(this, getString(R.string.invalid_email_username_format), "Input should be just username.", 241, getString(R.string.ok_string), null);
        } else {
            MascApplication cosyApplication = (MascApplication) getApplication();
            if (cosyApplication.getDataService() != null) {
                cosyApplication.getDataService().checkAvailableEmailAddress(this, emailUsername);
            }
        }
    }

    @Override
    public void onMASCEmailConfirmChange() {
        MASCLog.w(this, "onMASCEmailConfirmChange");

        // Confirming a change simply returns to the previous screen through the shared back
        // handling.
        onCommonBackPressed();
    }

    @Override
    public void onMASCEmailConfirm(JSONObjectWrapper oldMascEmailAddressObject, JSONObjectWrapper newMascEmailAddressObject) {
        MASCLog.w(this, "onMASCEmailConfirm oldMascEmailAddressObject:" + (oldMascEmailAddressObject != null ? oldMascEmailAddressObject : "NULL") + "|newMascEmailAddressObject:" + (newMascEmailAddressObject != null ? newMascEmailAddressObject : "NULL") + "***");

        if (newMascEmailAddressObject != null) {
            // An object without "emailAddress" yields an empty string, which is still sent on.
            String emailAddress = newMascEmailAddressObject.get("emailAddress", "");

            if (!HardwareUtility.isInternetAvailable(this)) {
                CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
            } else {
                MascApplication cosyApplication = (MascApplication) getApplication();
                // An existing old address means the server record is changed in place; without
                // one, the new address is added. Neither call happens when the data service is
                // missing.
                if (cosyApplication.getDataService() != null && oldMascEmailAddressObject != null) {
                    cosyApplication.getDataService().changeMASCEmailAddress(this, oldMascEmailAddressObject, emailAddress);
                } else if (cosyApplication.getDataService() != null) {
                    cosyApplication.getDataService().addMASCEmailAddress(this, emailAddress);
                }
            }
        }
    }

    @Override
    public void onMASCEmailExistingItemChangeEmail(JSONObjectWrapper mascEmailAddressObject) {
        MASCLog.w(this, "onMASCEmailExistingItemChangeEmail mascEmailAddressObject:" + mascEmailAddressObject + "***");

        MascApplication cosyApplication = (MascApplication) getApplication();
        MASCBaseFragment baseFragment = (MASCBaseFragment) cosyApplication.getFragment();
        if (!(baseFragment instanceof MASCEmailFragment)) {
            // The chosen address is kept in the emailUsername field as well as passed to the new
            // fragment, so later email callbacks see the same value.
            emailUsername = mascEmailAddressObject.get("emailAddress", "");
            setFragment(true, 131, -1, emailUsername);
        }
    }

    @Override
    public void onMASCEmailExistingItemRemoveEmail(JSONObjectWrapper mascEmailAddressObject) {
        MASCLog.w(this, "onMASCEmailExistingItemRemoveEmail mascEmailAddressObject:" + mascEmailAddressObject + "***");

        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
        } else {
            // The address object travels as its string form in the dialog tag, so the confirm
            // handler for this request code must parse it back. It may be null.
            CustomModalFragment.show(this, getString(R.string.warning_string), "Do you wish to remove your MASC email address?", 240, getString(R.string.cancel_string), getString(R.string.remove_string), (mascEmailAddressObject != null) ? mascEmailAddressObject.toString() : null);
        }
    }

    //
    // FileDownloadTaskListener implementations
    //

    @Override
    public void onFileDownloadCompleted(Context context, ImageView thumbnailImageView, View containerView, View[] childViews, ProgressBarListener progressBarListener, long controlId, int type, String cacheFileName, File targetFile, boolean success) {
        MascApplication cosyApplication = (MascApplication) getApplication();
        MASCBaseFragment baseFragment = (MASCBaseFragment) cosyApplication.getFragment();
        MASCLog.w(this, "onFileDownloadCompleted controlId:" + controlId + "|type:" + type + "|success:" + success + "|file:" + (targetFile != null && targetFile.exists() ? targetFile.getName() : "DNE") + "|fragment:" + (baseFragment != null ? baseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "") : "NULL") + "***");

        // Types not listed here finish without any message to the user.
        switch (type) {
            case 253: {
                if (!success) {
                    CustomModalFragment.show(this, getString(R.string.error_string), "Gallery image download failed or was cancelled.", -1, getString(R.string.ok_string), null);
                } else {
                    CustomModalFragment.show(this, getString(R.string.success_string), "Gallery image downloaded to device Download folder.", -1, getString(R.string.ok_string), null);
                }
                break;
            }
            case 254: {
                if (!success) {
                    CustomModalFragment.show(this, getString(R.string.error_string), "Vcard download failed or was cancelled.", -1, getString(R.string.ok_string), null);
                } else {
                    // The file is opened only on success; a failed or cancelled download shows an
                    // error instead.
                    openVcard(targetFile);
                }
                break;
            }
            case 351: {
                // Only the audio-messages screen reacts to this type, and only while it is the
                // current fragment. If the user has moved on, the completed download is dropped
                // without notice.
                if (success && baseFragment instanceof SettingAudioMessages) {
                    ((SettingAudioMessages) baseFragment).onRefresh();
                }
                break;
            }
            case 252: {
                if (!success) {
                    CustomModalFragment.show(this, getString(R.string.error_string), "Mail attachment download failed or was cancelled.", -1, getString(R.string.ok_string), null);
                } else {
                    openDownloadedFile(targetFile);
                }
                break;
            }
        }
    }

    //
    // FileSaveTaskListener implementations
    //

    @Override
    public void onFileSaveCompleted(Context context, long controlId, int type, File targetFile, boolean success) {
        MASCLog.w(this, "onFileSaveCompleted controlId:" + controlId + "|type:" + type + "|success:" + success + "|file:" + targetFile.getName() + "***");

        // A failed save produces no message and leaves any pending request code unchanged.
        if (success) {
            switch (type) {
                case 751: {
                    // The two save types differ only in the boolean passed to cropImage.
                    cropImage(null, targetFile, true);
                    break;
                }
                case 752: {
                    cropImage(null, targetFile, false);
                    // Opening the gallery after a save is tied to one earlier request, and
                    // resetting the code to -1 first means a later save of the same type does not
                    // open it again.
                    if (lastPhoneImagesRequestCode == 711) {
                        lastPhoneImagesRequestCode = -1;
                        openGalleryActivity();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onAlertboxMultiChoiceClick(int requestCode, int which, boolean isChecked, Object tag) {}

    private enum AnimationState {
        SHOW_STARTED, SHOW_ENDED, HIDE_STARTED, HIDE_ENDED
    }
}
