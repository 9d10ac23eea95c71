package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.Timer;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.ContactDetailSelectEmailDialogFragment;
import com.welvevia.dialogfragments.ContactDetailSelectPhoneDialogFragment;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.HubThreadFragment;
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
import com.welvevia.models.Message;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener,
                                                                TimerListener,
                                                                DrawerListener,
                                                                AlertDialogListener,
                                                                View.OnClickListener,
                                                                AdapterView.OnItemClickListener,
																ProgressBarListener,
																MASCDataService.MASCDataServiceListener,
																HeaderListener,
                                                                FooterListener,
                                                                AppLaunchSecurityListener,
                                                                HubListener,
                                                                HubThreadListener,
                                                                HubThreadShowImageListener,
																ContactsListener,
																ContactDetailListener,
																ContactDialogFragmentListener,
                                                                GalleryListener,
                                                                MASCNumbersListener,
                                                                SMSAttachmentsDialogListener,
                                                                SettingsListener,
                                                                RatingListener,
                                                                HelpSubmenuListener,
                                                                MASCEmailListener,
                                                                FileDownloadTaskListener,
                                                                FileSaveTaskListener
{
	private boolean onCall = false;
	private boolean isSendingSMS = false;
	private boolean uploadToGallerySendMMS = false;
	private Timer smsTimer;
	private String temporaryCallPhoneNumber = null;
    private Message temporaryMessage;
    private File imageFile;


    @Override
    public void onHeaderShowNumbers() {
        MASCLog.w(this, "onHeaderShowNumbers");
        onMASCNumbersShow();
    }

    @Override
    public void onDialerCall(String fromNumber, String toNumber) {
        MASCLog.w(this, "onDialerCall profileNumber:" + fromNumber + "|to:" + toNumber + "***");
        if (HardwareUtility.isInternetAvailable(this)) {
            if (((MascApplication) getApplication()).getDataService() != null) {
                // These are set before the call starts, so later callbacks can tell a call is
                // active and know which number was dialled. They are not set when the data service
                // is missing, so nothing happens and no dialog is shown.
                onCall = true;
                temporaryCallPhoneNumber = toNumber;
                ((MascApplication) getApplication()).getDataService().call(this, fromNumber, toNumber);
            }
        }
        else {
            CustomModalFragment.show(this,
                    getString(R.string.error_string),
                    getString(R.string.no_internet_connection_available_string),
                    -1,
                    getString(R.string.ok_string),
                    null);
        }
    }

    @Override
    public void onCall(long contactId) {
        MASCLog.w(this, "onCall contactId:" + contactId + "***");
        ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();
        Cursor contactInfoCursor = contentManager == null ? null : contentManager.selectPhoneNumbers(contactId);
        // More than one stored number lets the user pick one in a dialog. Exactly one number is
        // dialled directly. No rows, or no content manager, does nothing at all.
        if (contactInfoCursor != null && contactInfoCursor.getCount() > 1) {
            //Select a number
            ContactDetailSelectPhoneDialogFragment.show(this, contactId);
        }
        else if (contactInfoCursor != null && contactInfoCursor.getCount() > 0) {
            // The caller id comes from the contact's profile number. The callee is the first and
            // only row.
            contactInfoCursor.moveToFirst();
            String fromNumber = Functions.getProfileMASCNumber(this, contactId);
            String phoneNumber = contactInfoCursor.getString(contactInfoCursor.getColumnIndex("phoneNumber"));

            if (FormatUtility.isValid(phoneNumber)) {
                // Either pattern is enough. Any run of digits and plus signs passes, as does a
                // formatted number of 10 to 16 characters. For example "+15551234567" passes the
                // first, and "(555) 123-4567" (14 characters) passes the second.
                if (phoneNumber.matches("[+0-9]+") || phoneNumber.matches("[ +0-9)(-.]{10,16}")) {
                    if (HardwareUtility.isInternetAvailable(this)) {
                        if (((MascApplication) getApplication()).getDataService() != null) {
                            onCall = true;
                            temporaryCallPhoneNumber = phoneNumber;
                            ((MascApplication) getApplication()).getDataService().call(this, fromNumber, phoneNumber);
                        }
                    }
                    else {
                        CustomModalFragment.show(this,
                                getString(R.string.error_string),
                                getString(R.string.no_internet_connection_available_string),
                                -1,
                                getString(R.string.ok_string),
                                null);
                    }
                }
                else {
                    CustomModalFragment.show(this,
                            getString(R.string.invalid_phone_number_string),
                            getString(R.string.invalid_phone_number_message),
                            -1,
                            getString(R.string.ok_string),
                            null);
                }
            }
            else {
                CustomModalFragment.show(this,
                        getString(R.string.error_string),
                        "No valid phone number.",
                        -1,
                        getString(R.string.ok_string),
                        null);
            }
        }

        // Every branch ends here, so the cursor is closed whether a dialog was shown or a call was
        // started.
        if (contactInfoCursor != null && !contactInfoCursor.isClosed()) {
            contactInfoCursor.close();
        }
    }

    @Override
    public void onCall(String phoneNumber) {
        MASCLog.w(this, "onCall phoneNumber:" + phoneNumber + "***");
        // With -1 as the contact, the profile number is looked up without tying it to a particular
        // contact.
        String fromNumber = Functions.getProfileMASCNumber(this, -1);

        if (HardwareUtility.isInternetAvailable(this)) {
            if (((MascApplication) getApplication()).getDataService() != null) {
                onCall = true;
                temporaryCallPhoneNumber = phoneNumber;
                ((MascApplication) getApplication()).getDataService().call(this, fromNumber, phoneNumber);
            }
        }
        else {
            CustomModalFragment.show(this,
                    getString(R.string.error_string),
                    getString(R.string.no_internet_connection_available_string),
                    -1,
                    getString(R.string.ok_string),
                    null);
        }
    }

    @Override
    public void onEmail(long contactId) {
        MASCLog.w(this, "onEmail contactId:" + contactId + "***");
        long sessionAccountId = SharedPreferencesWrapper.getSessionAccountId(this);
        ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();
        Cursor contactInfoCursor = contentManager == null ?
                null :
                contentManager.selectContact(sessionAccountId, contactId);
        boolean supportEmail = false;

        if (contactInfoCursor != null && contactInfoCursor.getCount() > 0) {
            contactInfoCursor.moveToFirst();
            String firstName = contactInfoCursor.getString(contactInfoCursor.getColumnIndex("firstName"));
            String lastName = contactInfoCursor.getString(contactInfoCursor.getColumnIndex("lastName"));
            String nickname = contactInfoCursor.getString(contactInfoCursor.getColumnIndex("nickname"));
            // The "internal" column is stored as text. Only the text "true" (in any letter case)
            // counts as internal.
            boolean internal = Boolean.valueOf(contactInfoCursor.getString(contactInfoCursor.getColumnIndex("internal")));

            if (internal) {
                // A contact counts as the support contact when it is internal and any of its three
                // name fields equals "MASC Support" exactly.
                if (lastName.contentEquals("MASC Support") ||
                        firstName.contentEquals("MASC Support") ||
                        nickname.contentEquals("MASC Support")) {
                    supportEmail = true;
                }
            }
        }

        if (contactInfoCursor != null && !contactInfoCursor.isClosed()) {
            contactInfoCursor.close();
        }

        // The cursor is closed before the overload opens its own cursor on the addresses.
        onEmail(contactId, supportEmail);
    }

    @Override
    public void onEmail(long contactId, boolean supportEmail) {
        MASCLog.w(this, "onEmail contactId:" + contactId + "|supportEmail:" + supportEmail + "***");
        ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();
        Cursor contactInfoCursor = contentManager == null ? null : contentManager.selectEmailAddresses(contactId);
        if (contactInfoCursor != null && contactInfoCursor.getCount() > 0) {
            contactInfoCursor.moveToFirst();
            String emailAddress = contactInfoCursor.getString(contactInfoCursor.getColumnIndex("emailAddress"));
            // The first address is read before the count check but only used when it is the sole
            // address. Several addresses bring up a picker instead.
            if (contactInfoCursor.getCount() > 1) {
                //Select an email address
                ContactDetailSelectEmailDialogFragment.show(this, contactId);
            }
            else {
                openComposeMailActivity(emailAddress, null, -1, supportEmail);
            }
        }

        if (contactInfoCursor != null && !contactInfoCursor.isClosed()) {
            contactInfoCursor.close();
        }
    }

    @Override
    public void onEmail(String emailAddress) {
        MASCLog.w(this, "onEmail emailAddress:" + emailAddress + "***");
        long sessionAccountId = SharedPreferencesWrapper.getSessionAccountId(this);
        ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();
        Cursor contactInfoCursor = contentManager == null ?
                null :
                contentManager.searchContactEmail(this,
                        sessionAccountId,
                        emailAddress,
                        310,
                        false);
        boolean supportEmail = false;

        if (contactInfoCursor != null && contactInfoCursor.getCount() > 0) {
            contactInfoCursor.moveToFirst();
            String firstName = contactInfoCursor.getString(contactInfoCursor.getColumnIndex("firstName"));
            String lastName = contactInfoCursor.getString(contactInfoCursor.getColumnIndex("lastName"));
            String nickname = contactInfoCursor.getString(contactInfoCursor.getColumnIndex("nickname"));
            boolean internal = Boolean.valueOf(contactInfoCursor.getString(contactInfoCursor.getColumnIndex("internal")));

            if (internal) {
                if (lastName.contentEquals("MASC Support") ||
                        firstName.contentEquals("MASC Support") ||
                        nickname.contentEquals("MASC Support")) {
                    supportEmail = true;
                }
            }
        }

        if (contactInfoCursor != null && !contactInfoCursor.isClosed()) {
            contactInfoCursor.close();
        }

        // Mail opens for the given address even when no contact matches it. In that case it is
        // simply not treated as the support address.
        openComposeMailActivity(emailAddress, null, -1, supportEmail);
    }

    @Override
    public void onSendSMS(final Message message) {
        MASCLog.w(this, "onSendSMS message:" + (message == null ? "NULL" : message.getJSONObject()) + "***");
        if (message != null) {
            String fromNumber = message.getOriginatingNumber();
            String toNumber = message.getDestinationNumber();
            MASCLog.w(this, "onSendSMS originatingNumber:" + (fromNumber == null ? "NULL" : fromNumber) + "|destinationNumber:" + (toNumber == null ? "NULL" : toNumber) + "***");
            JSONArrayWrapper mediaJSONTempArray = message.getMedia();
            boolean enableSending = true;

            // The checks run in order and only the first failure shows a dialog, so a missing
            // origin hides any problem with the destination.
            if (!FormatUtility.isValid(fromNumber)) {
                enableSending = false;
                CustomModalFragment.show(this,
                        getString(R.string.error_string),
                        "Your MASC number is not set up yet.",
                        -1,
                        getString(R.string.ok_string),
                        null);
            }
            else if (!FormatUtility.isValid(toNumber)) {
                enableSending = false;
                CustomModalFragment.show(this,
                        getString(R.string.error_string),
                        "No specified number.",
                        -1,
                        getString(R.string.ok_string),
                        null);
            }
            else if (!toNumber.matches("[ +0-9)(-.]{10,16}") &&
                    !toNumber.trim().contentEquals("MASCBOT") &&
		            !toNumber.trim().contentEquals("MASC Support")) {
                enableSending = false;
                CustomModalFragment.show(this,
                        getString(R.string.invalid_phone_number_string),
                        getString(R.string.invalid_phone_number_message),
                        -1,
                        getString(R.string.ok_string),
                        null);
            }
            else if (!HardwareUtility.isInternetAvailable(this)) {
                enableSending = false;
                CustomModalFragment.show(this,
                        getString(R.string.error_string),
                        getString(R.string.no_internet_connection_available_string),
                        -1,
                        getString(R.string.ok_string),
                        null);
            }
            else if (!(uploadToGallerySendMMS || (mediaJSONTempArray != null && mediaJSONTempArray.length() > 0)) &&
                    message.getMessage().trim().contentEquals("")) {
                enableSending = false;
            }

            if (enableSending) {
                // Send buttons are disabled before the local write and enabled again once the
                // fragment has been cleared, so a second tap cannot send twice.
                MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
                if (fragment instanceof FooterNewMessageFragment) {
                    ((FooterNewMessageFragment) fragment).enableSendButton(false);
                }
                else if (fragment instanceof HubThreadFragment) {
                    ((HubThreadFragment) fragment).enableSendButton(false);
                }

                File mediaFile = message.getFile();
                MASCLog.w(this, "uploadToGallerySendMMS:" + uploadToGallerySendMMS + "***");
                if (!uploadToGallerySendMMS && mediaJSONTempArray != null && mediaJSONTempArray.length() > 0) {
                    //Point to the cached copy of the first media item
                    String filename = Functions.getFilenameFromUrl(
                            mediaJSONTempArray.getJSONObjectWrapper(0).get("url", ""),
                            ".jpg"
                    );
                    // With no pending gallery upload and media already attached, the file to send
                    // is the cached copy of the first media item, named from its "url" with ".jpg"
                    // as the fallback extension. imageFile is reused only as a scratch holder and
                    // is cleared again, so the next check sees null and does not replace this
                    // choice.
                    imageFile = new File(getCacheDir(), filename);
                    mediaFile = new File(imageFile.getPath());
                    imageFile = null;
                }

                // This branch runs when an image was stored in imageFile beforehand and a gallery
                // upload is pending or media is attached. That image then wins over the file the
                // message carried, and imageFile is cleared so it is used for one send only.
                if (imageFile != null && (uploadToGallerySendMMS || (mediaJSONTempArray != null && mediaJSONTempArray.length() > 0))) {
                    mediaFile = new File(imageFile.getPath());
                    imageFile = null;
                }

                // The copy keeps the caller's message untouched. The file, local id and cached
                // instance below all belong to this copy.
                final Message tempMessage = new Message(message);
                if (tempMessage != null) {
                    tempMessage.setFile(mediaFile);
                    // The send is recorded locally before any network call, so the thread shows
                    // the message right away. Index 0 of the result is read as the hub id and
                    // index 1 as the thread-local id. A missing or short array leaves -1 in either
                    // value.
                    Long[] result = Functions.updateSentHubData(this, SharedPreferencesWrapper.getSessionAccountId(this), tempMessage, null);
                    long insertedHubId = -1;
                    long threadLocalId = -1;
                    if (result != null && result.length > 0) {
                        insertedHubId = result[0];
                    }
                    if (result != null && result.length > 1) {
                        threadLocalId = result[1];
                    }
                    tempMessage.setLocalId(threadLocalId);
                    MASCLog.w(this, "insertedHubId:" + insertedHubId + "|threadLocalId:" + threadLocalId + "|message:" + (tempMessage == null ? "NULL" : tempMessage.getJSONObject()) + "***");
                    // From here on the instance returned by the application cache is the one that
                    // is sent and kept in temporaryMessage, not tempMessage.
                    Message cacheMessage = ((MascApplication) getApplication()).addMessage(tempMessage);

                    if (fragment instanceof FooterNewMessageFragment) {
                        ((FooterNewMessageFragment) fragment).clearRecipients();
                        ((FooterNewMessageFragment) fragment).clearMessage();
                        ((FooterNewMessageFragment) fragment).clearAudioFile();
                        ((FooterNewMessageFragment) fragment).enableSendButton(true);
                    } else if (fragment instanceof HubThreadFragment) {
                        ((HubThreadFragment) fragment).clearMessage();
                        ((HubThreadFragment) fragment).clearAudioFile();
                        ((HubThreadFragment) fragment).enableSendButton(true);
                        // Only a hub id of 0 skips the refresh. The -1 left by a missing result
                        // still triggers it.
                        if (insertedHubId != 0) {
                            ((HubThreadFragment) fragment).refreshAdapter(((HubThreadFragment) fragment).getHubId(),
                                    762,
                                    ((HubThreadFragment) fragment).showCheckboxes(),
                                    -1,
                                    ((HubThreadFragment) fragment).getContent());
                        }
                    }

                    MASCLog.w(this, "onSendSMS fragment:" + (fragment == null ? "NULL" : fragment.getClass().getName()) + "***");
                    // The thread fragment already refreshed itself above, so only other screens
                    // switch to the thread view. The new-message footer is closed first, so that
                    // going back does not reopen the draft.
                    if (!(fragment instanceof HubThreadFragment)) {
                        if (fragment instanceof FooterNewMessageFragment) {
                            onAfterValidationBackPressed();
                        }
                        onHubViewThread(insertedHubId);
                    }

                    // This stays set after the send starts, so the result callbacks can find the
                    // message that was sent.
                    this.temporaryMessage = cacheMessage;
                    // The MMS path is used when a gallery upload is pending, when media is
                    // attached, or when the cached message holds a file that exists on disk. The
                    // pending-upload flag is cleared even if the data service is missing, so it
                    // never carries over to the next message.
                    if (uploadToGallerySendMMS || (mediaJSONTempArray != null && mediaJSONTempArray.length() > 0) || (cacheMessage.getFile() != null && cacheMessage.getFile().exists())) {
                        isSendingSMS = true;
                        uploadToGallerySendMMS = false;
                        if (((MascApplication) getApplication()).getDataService() != null) {
                            ((MascApplication) getApplication()).getDataService().sendMMS(this, cacheMessage);
                        }
                    }
                    else {
                        if (((MascApplication) getApplication()).getDataService() != null) {
                            // The sending flag is set here only when the service exists. On the
                            // MMS path it is set before that check.
                            isSendingSMS = true;
                            ((MascApplication) getApplication()).getDataService().sendSMS(this, cacheMessage);
                        }
                    }
                    // The timer starts after either path, even when no data service was available
                    // to send.
                    smsTimer.startTimer(false);
                }
            }
        }
    }

    @Override
    public void onSendAudio(File audioFile, final Message message) {
        // Unlike the SMS path, the destination here has to match the number pattern, and no named
        // destinations are allowed.
        MASCLog.w(this, "onSendAudio audioFile:" + audioFile.getName() + "|message:" + (message == null ? "NULL" : message.getJSONObject()) + "***");
        if (message != null) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            String toNumber = message.getDestinationNumber();
            boolean enableSending = true;

            if (!FormatUtility.isValid(toNumber)) {
                enableSending = false;
                CustomModalFragment.show(this,
                        getString(R.string.error_string),
                        "No specified number.",
                        -1,
                        getString(R.string.ok_string),
                        null);
            } else if (!toNumber.matches("[ +0-9)(-.]{10,16}")) {
                enableSending = false;
                CustomModalFragment.show(this,
                        getString(R.string.invalid_phone_number_string),
                        getString(R.string.invalid_phone_number_message),
                        -1,
                        getString(R.string.ok_string),
                        null);
            } else if (!HardwareUtility.isInternetAvailable(this)) {
                enableSending = false;
                CustomModalFragment.show(this,
                        getString(R.string.error_string),
                        getString(R.string.no_internet_connection_available_string),
                        -1,
                        getString(R.string.ok_string),
                        null);
            }

            if (enableSending) {
                if (fragment instanceof FooterNewMessageFragment) {
                    ((FooterNewMessageFragment) fragment).enableSendButton(false);
                } else if (fragment instanceof HubThreadFragment) {
                    ((HubThreadFragment) fragment).enableSendButton(false);
                }

                // The hub row is written before the audio is copied, so the thread entry exists
                // even if the copy later fails.
                Long[] result = Functions.updateSentHubData(this, SharedPreferencesWrapper.getSessionAccountId(this), message, null);
                long insertedHubId = -1;
                long threadLocalId = -1;
                if (result != null && result.length > 0) {
                    insertedHubId = result[0];
                }
                if (result != null && result.length > 1) {
                    threadLocalId = result[1];
                }

                MASCLog.w(this, "insertedHubId:" + insertedHubId + "|threadLocalId:" + threadLocalId + "***");

                if (audioFile != null && audioFile.exists()) {
                    // The recording is copied to one fixed cache file name. Each send overwrites
                    // the copy made by the previous one.
                    File destinationFile = new File(getCacheDir(), "tempMascAudio.wav");
                    // This final copy lets the callback below read the hub id.
                    final long hubInsertedId = insertedHubId;
                    Utilities.copyFile(this, audioFile, destinationFile, new ProgressListener() {
                        @Override
                        public void onComplete(final Context context, final boolean success) {
                            MASCLog.w(context, "onComplete success:" + success + "***");
                            // On a failed copy nothing is sent and the send button stays disabled.
                            if (success) {
                                if (fragment instanceof FooterNewMessageFragment) {
                                    ((FooterNewMessageFragment) fragment).clearRecipients();
                                    ((FooterNewMessageFragment) fragment).clearMessage();
                                    ((FooterNewMessageFragment) fragment).enableSendButton(true);
                                } else if (fragment instanceof HubThreadFragment) {
                                    ((HubThreadFragment) fragment).clearMessage();
                                    ((HubThreadFragment) fragment).enableSendButton(true);
                                    // Same rule as the text path: only a hub id of 0 skips the
                                    // refresh.
                                    if (hubInsertedId != 0) {
                                        ((HubThreadFragment) fragment).refreshAdapter(((HubThreadFragment) fragment).getHubId(),
                                                762,
                                                ((HubThreadFragment) fragment).showCheckboxes(),
                                                -1,
                                                ((HubThreadFragment) fragment).getContent());
                                    }
                                }

                                ArrayList<File> filePaths = new ArrayList<>();
                                filePaths.add(destinationFile);
                                // The attachment icon is passed along with the file to the audio
                                // send.
                                Drawable drawable = getResources().getDrawable(R.mipmap.ic_action_attachment);
                                if (((MascApplication) getApplication()).getDataService() != null) {
                                    ((MascApplication) getApplication()).getDataService().sendAudio(TopActivity.this,
                                            drawable,
                                            filePaths,
                                            message);
                                }
                            }
                        }

                        @Override
                        public void onProgress(float filesCopied, float totalFiles) {

                        }
                    }, true);
                }
            }
        }
    }
}
