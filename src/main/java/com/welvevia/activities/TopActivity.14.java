package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PermissionFunctions;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.SMSAttachmentDialogFragment;
import com.welvevia.fragments.AppLaunchSecurityFragment;
import com.welvevia.fragments.FooterNewMailFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.SettingMyInformation;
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
import com.welvevia.tasks.FileDownloadTask;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements
        MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener,
        AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener,
        ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener,
        FooterListener, AppLaunchSecurityListener, HubListener,
        HubThreadListener, HubThreadShowImageListener, ContactsListener,
        ContactDetailListener, ContactDialogFragmentListener, GalleryListener,
        MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener,
        RatingListener, HelpSubmenuListener, MASCEmailListener,
        FileDownloadTaskListener, FileSaveTaskListener {
    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private int lastPermissionAction = -1;
    private boolean isSendingSMS = false;
    private boolean isSendingGroupSMS = false;
    private boolean isSendingMail = false;
    private boolean uploadToGallerySendMMS = false;
    private File imageFile;
    private JSONObjectWrapper attachment = null;
    private String phoneNumberToAdd;
    private ArrayList<Long> hubIdsToDelete;

    @Override
    public void onSendMail(Message mainFragmentMessage,
                           ArrayList<File> cachedFilesArrayList,
                           ArrayList<Long> selectedImagesArrayList,
                           boolean supportEmail) {
        // These two comma-separated lists are built only for the log line below. Files are listed
        // by name and gallery images by id.
        StringBuilder stringBuilderFileAttachments = new StringBuilder(), stringBuilderGalleryAttachments = new StringBuilder();
        if (cachedFilesArrayList != null && cachedFilesArrayList.size() > 0) {
            for (int count = 0, size = cachedFilesArrayList.size(); count < size; count++) {
                if (count > 0)
                    stringBuilderFileAttachments.append(",");
                stringBuilderFileAttachments.append(cachedFilesArrayList.get(count).getName());
            }
        }
        if (selectedImagesArrayList != null && selectedImagesArrayList.size() > 0) {
            for (int count = 0, size = selectedImagesArrayList.size(); count < size; count++) {
                if (count > 0)
                    stringBuilderGalleryAttachments.append(",");
                stringBuilderGalleryAttachments.append(selectedImagesArrayList
                        .get(count));
            }
        }
        MASCLog.w(TopActivity.this, "onSendMail message:"
                + (mainFragmentMessage != null ? mainFragmentMessage
                .getJSONObject() : "NULL")
                + "|stringBuilderFileAttachments:"
                + stringBuilderFileAttachments.toString()
                + "|stringBuilderGalleryAttachments:"
                + stringBuilderGalleryAttachments.toString()
                + "|supportEmail:" + supportEmail + "***");
        ViewUtility.hideSoftKeyboard(TopActivity.this);
        String from = null, to = null, subject = null, body = null;
        if (mainFragmentMessage != null) {
            from = mainFragmentMessage.getMailFrom();
            to = mainFragmentMessage.getMailTo();
            subject = mainFragmentMessage.getMailSubject();
            body = mainFragmentMessage.getMailBody();
        }
        // The support path skips both checks on the sender address. The destination, subject, body
        // and connection checks still apply to every mail, in this order, and only the first
        // failing one is shown.
        if (supportEmail == false
                && FormatUtility.isValid(from) == false) {
            CustomModalFragment.show(
                    TopActivity.this,
                    getString(R.string.error_string),
                    getString(R.string.masc_email_not_yet_set_up_warning),
                    -1, getString(R.string.ok_string), null);
        } else if (supportEmail == false
                && from.matches("[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}") == false) {
            CustomModalFragment
                    .show(TopActivity.this,
                            getString(R.string.invalid_email_address_string),
                            "MASC email address is not valid.",
                            -1, getString(R.string.ok_string), null);
        } else if (FormatUtility.isValid(to) == false) {
            CustomModalFragment
                    .show(TopActivity.this,
                            getString(R.string.error_string),
                            "No specified email address.",
                            -1, getString(R.string.ok_string), null);
        } else if (to.matches("[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}") == false) {
            CustomModalFragment.show(TopActivity.this,
                    getString(R.string.invalid_email_address_string),
                    "Destination email address is not valid.",
                    -1, getString(R.string.ok_string),
                    null);
        } else if (FormatUtility.isValid(subject) == false) {
            CustomModalFragment.show(TopActivity.this,
                    getString(R.string.error_string),
                    "Please enter a subject.", -1,
                    getString(R.string.ok_string), null);
        } else if (FormatUtility.isValid(body) == false) {
            CustomModalFragment.show(TopActivity.this,
                    getString(R.string.error_string),
                    "Please enter your email message.", -1,
                    getString(R.string.ok_string), null);
        } else if (HardwareUtility
                .isInternetAvailable(TopActivity.this) == false) {
            CustomModalFragment.show(TopActivity.this,
                    getString(R.string.error_string),
                    getString(R.string.no_internet_connection_available_string), -1,
                    getString(R.string.ok_string), null);
        } else {
            // Update sent message in Hub
            final long sessionAccountId = SharedPreferencesWrapper
                    .getSessionAccountId(TopActivity.this);
            // The first returned id is the Hub entry and the second is the thread's local id.
            // Either one stays -1 when the array is null or too short, and -1 is then stored on
            // the message and passed on to onHubViewThread.
            Long[] hubIds = Functions.updateSentHubData(TopActivity.this,
                    sessionAccountId, mainFragmentMessage, null);
            long insertedHubId = -1, threadLocalId = -1;
            if (hubIds != null && hubIds.length > 0)
                insertedHubId = hubIds[0].longValue();
            if (hubIds != null && hubIds.length > 1)
                threadLocalId = hubIds[1].longValue();
            // mainFragmentMessage cannot be null here, because the validation above needs a
            // non-empty "from" or "to", and both are read from this message.
            mainFragmentMessage.setLocalId(threadLocalId);
            MASCLog.w(TopActivity.this, "onSendMail insertedHubId:"
                    + insertedHubId + "|threadLocalId:" + threadLocalId
                    + "|message:"
                    + (mainFragmentMessage != null ? mainFragmentMessage
                    .getJSONObject() : "NULL") + "***");
            Message sentMailMessage = ((MascApplication) getApplication())
                    .addMessage(mainFragmentMessage);
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication())
                    .getFragment();
            MASCLog.w(TopActivity.this, "onSendMail fragment:"
                    + (fragment != null ? fragment.getClass().getName()
                    : "NULL") + "***");
            // Navigation happens before the send is handed to the data service. A new-mail screen
            // is closed first so the thread view opens in its place. An open thread screen is left
            // as it is.
            if (!(fragment instanceof HubThreadFragment)) {
                if (fragment instanceof FooterNewMailFragment)
                    onAfterValidationBackPressed();
                onHubViewThread(insertedHubId);
            }
            // The sending flags are set only when the message was stored and a data service
            // exists. Otherwise nothing is sent and the flags keep their earlier values.
            if (sentMailMessage != null && ((MascApplication) getApplication()).getDataService() != null) {
                isSendingSMS = true;
                isSendingMail = true;
                ((MascApplication) getApplication()).getDataService().sendMail(TopActivity.this, sentMailMessage, cachedFilesArrayList, selectedImagesArrayList);
            }
        }
    }

    @Override
    public void onChooseGalleryImage(View view) {
        MASCLog.w(TopActivity.this, "onChooseGalleryImage");
        // The context menu has to be registered on this view before it can be opened.
        registerForContextMenu(view);
        openContextMenu(view);
    }

    @Override
    public void onCommonBackPressed() {
        MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication())
                .getFragment();
        MASCLog.w(TopActivity.this, "onCommonBackPressed fragment:"
                + (fragment != null ? fragment.getClass().getName() : "NULL")
                + "***");
        // Audio recorded in a compose or thread screen is cleared before navigating back.
        if (fragment instanceof FooterNewMessageFragment)
            ((FooterNewMessageFragment) fragment).clearAudioFile();
        else if (fragment instanceof HubThreadFragment)
            ((HubThreadFragment) fragment).clearAudioFile();
        onBackPressed();
    }

    @Override
    public void onSendGroupSMS(Message message, JSONArrayWrapper phoneNumbersArray) {
        MASCLog.w(TopActivity.this, "onSendGroupSMS message:"
                + (message != null ? message.getJSONObject() : "NULL")
                + "|phoneNumbersArray:"
                + (phoneNumbersArray != null ? phoneNumbersArray : "NULL")
                + "***");
        ViewUtility.hideSoftKeyboard(TopActivity.this);
        try {
            if (message != null) {
                MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication())
                        .getFragment();
                String messageToSend = message.getMessage();
                JSONArrayWrapper mediaArray = message.getMedia();
                File chosenImageFile = message.getFile();
                if (FormatUtility.isValid(messageToSend) == false) {
                    CustomModalFragment.show(TopActivity.this,
                            getString(R.string.error_string),
                            "Please enter your message.", -1,
                            getString(R.string.ok_string), null);
                } else if (HardwareUtility
                        .isInternetAvailable(TopActivity.this) == false) {
                    CustomModalFragment.show(TopActivity.this,
                            getString(R.string.error_string),
                            getString(R.string.no_internet_connection_available_string), -1,
                            getString(R.string.ok_string), null);
                } else if (uploadToGallerySendMMS || (mediaArray != null && mediaArray.length() > 0) || !message.getMessage().trim().contentEquals("")) {
                    if (fragment instanceof FooterNewMessageFragment) {
                        ((FooterNewMessageFragment) fragment).enableSendButton(false);
                    }
                    MASCLog.w(TopActivity.this,
                            "uploadToGallerySendMMS:"
                                    + uploadToGallerySendMMS + "***");
                    // For a message that already carries media and has no pending gallery upload,
                    // the attachment is taken to be a cached copy named after the first media URL.
                    // A ".jpg" ending is the default when the URL gives no file name.
                    if (!uploadToGallerySendMMS
                            && mediaArray != null
                            && mediaArray.length() > 0) {
                        String filename = Functions.getFilenameFromUrl(
                                mediaArray.getJSONObjectWrapper(0).get("url",
                                        ""), ".jpg");
                        imageFile = new File(getCacheDir(), filename);
                        chosenImageFile = new File(imageFile.getPath());
                        // imageFile is cleared straight away, so the check below only sees a file
                        // that was captured before this call.
                        imageFile = null;
                    }
                    // This step runs only when a gallery upload is pending or the message carries
                    // media. It takes over the file captured earlier in imageFile and clears the
                    // field so the next send starts without it.
                    if (imageFile != null
                            && (uploadToGallerySendMMS
                            || (mediaArray != null && mediaArray
                            .length() > 0))) {
                        chosenImageFile = new File(imageFile.getPath());
                        imageFile = null;
                    }
                    Message sentMessage = new Message(message);
                    if (sentMessage != null) {
                        Message sentGroupMessage = sentMessage;
                        final long sessionAccountId = SharedPreferencesWrapper
                                .getSessionAccountId(TopActivity.this);
                        // Each recipient gets its own copy of the message, its own Hub entry and
                        // its own local thread id. Only the message returned by the last
                        // addMessage call goes on to sendGroupSMS. An empty phone number array
                        // stores nothing, and the message passed on is then the unmodified copy.
                        for (int count = 0, size = phoneNumbersArray.length(); count < size; count++) {
                            String phoneNumber = phoneNumbersArray
                                    .getString(count);
                            Message messageIndex = new Message(sentMessage);
                            messageIndex.setDestinationNumber(phoneNumber);
                            messageIndex.setFile(chosenImageFile);
                            // Update sent message in Hub
                            Long[] hubIds = Functions.updateSentHubData(
                                    TopActivity.this, sessionAccountId,
                                    messageIndex, null);
                            long insertedHubId = -1, threadLocalId = -1;
                            if (hubIds != null && hubIds.length > 0)
                                insertedHubId = hubIds[0].longValue();
                            if (hubIds != null && hubIds.length > 1)
                                threadLocalId = hubIds[1].longValue();
                            messageIndex.setLocalId(threadLocalId);
                            MASCLog.w(TopActivity.this, "insertedHubId:"
                                    + insertedHubId + "|threadLocalId:"
                                    + threadLocalId + "|messageIndex:"
                                    + messageIndex.getJSONObject() + "***");
                            sentGroupMessage = ((MascApplication) getApplication())
                                    .addMessage(messageIndex);
                        }
                        if (fragment instanceof FooterNewMessageFragment) {
                            ((FooterNewMessageFragment) fragment).clearRecipients();
                            ((FooterNewMessageFragment) fragment).clearMessage();
                            ((FooterNewMessageFragment) fragment).clearAudioFile();
                            ((FooterNewMessageFragment) fragment).enableSendButton(true);
                            onAfterValidationBackPressed();
                        }
                        uploadToGallerySendMMS = false;
                        isSendingSMS = true;
                        isSendingGroupSMS = true;
                        if (((MascApplication) getApplication()).getDataService() != null) {
                            ((MascApplication) getApplication()).getDataService().sendGroupSMS(TopActivity.this, sentGroupMessage, phoneNumbersArray);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            MASCLog.print(TopActivity.this, e);
        }
    }

    @Override
    public void onShowMyInformation() {
        MASCLog.w(TopActivity.this, "onShowMyInformation");
        MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication())
                .getFragment();
        // Opening the screen again while it is already showing is skipped.
        if (!(fragment instanceof SettingMyInformation))
            setFragment(true, 125, -1, null);
    }

    @Override
    public void onShowAttachment(View view) {
        MASCLog.w(TopActivity.this, "onShowAttachment");
        MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
        if (fragment instanceof FooterNewMessageFragment) {
            FooterNewMessageFragment newMessageFragment = (FooterNewMessageFragment) fragment;
            // While the emoji panel is open, the first tap closes it. The attachment dialog opens
            // only on the next tap, with the keyboard hidden.
            if (!newMessageFragment.isEmojiconsShown()) {
                ViewUtility.hideSoftKeyboard(TopActivity.this);
                SMSAttachmentDialogFragment.show(TopActivity.this, view);
            } else
                newMessageFragment.hideEmojicons();
        } else if (fragment instanceof HubThreadFragment) {
            HubThreadFragment hubThreadFragment = (HubThreadFragment) fragment;
            if (!hubThreadFragment.isEmojiconsShown()) {
                ViewUtility.hideSoftKeyboard(TopActivity.this);
                SMSAttachmentDialogFragment.show(TopActivity.this, view);
            } else
                hubThreadFragment.hideEmojicons();
        }
    }

    @Override
    public void onShowMailPreview(long localId) {
        MASCLog.w(TopActivity.this, "onShowMailPreview threadId:" + localId
                + "***");
        openHubPreviewMailActivity(localId);
    }

    @Override
    public void onComposeMailPreview(long localId) {
        MASCLog.w(TopActivity.this, "onComposeMailPreview threadId:" + localId
                + "***");
        MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication())
                .getFragment();
        ContentManager contentManager = ((MascApplication) getApplication())
                .openContentManager();
        Cursor contentCursor = null, contentCursor2 = null;
        if (contentManager != null)
            contentCursor = contentManager.selectThread(localId);
        // Nothing is composed when the thread is missing or a new-mail screen is already showing.
        // The thread cursor is still closed below in both cases.
        if (contentCursor != null && contentCursor.getCount() > 0
                && !(fragment instanceof FooterNewMailFragment)) {
            contentCursor.moveToFirst();
            int direction = contentCursor.getInt(contentCursor
                    .getColumnIndex("direction"));
            String from = contentCursor.getString(contentCursor
                    .getColumnIndex("fromColumn"));
            String to = contentCursor.getString(contentCursor
                    .getColumnIndex("toColumn"));
            String subject = "RE: "
                    + contentCursor.getString(contentCursor
                    .getColumnIndex("subject"));
            // Reply to the other party of the thread
            if (direction == 2)
                from = to;
            boolean isSupport = false;
            long sessionAccountId = SharedPreferencesWrapper
                    .getSessionAccountId(TopActivity.this);
            if (contentManager != null)
                contentCursor2 = contentManager.searchContactEmail(
                        TopActivity.this, sessionAccountId, from,
                        310, false);
            if (contentCursor2 != null && contentCursor2.getCount() > 0) {
                contentCursor2.moveToFirst();
                String first = contentCursor2.getString(contentCursor2
                        .getColumnIndex("firstName"));
                String last = contentCursor2.getString(contentCursor2
                        .getColumnIndex("lastName"));
                String nick = contentCursor2.getString(contentCursor2
                        .getColumnIndex("nickname"));
                // The "internal" column holds a text value parsed as a boolean, so anything other
                // than "true" (ignoring case) counts as external. Support mode needs an internal
                // contact whose first name, last name or nickname is exactly "MASC Support".
                boolean isInternalContact = Boolean.valueOf(contentCursor2
                        .getString(contentCursor2
                                .getColumnIndex("internal")))
                        .booleanValue();
                if (isInternalContact && (last
                        .contentEquals("MASC Support")
                        || first.contentEquals("MASC Support")
                        || nick.contentEquals("MASC Support")))
                    isSupport = true;
            }
            if (contentCursor2 != null && !contentCursor2.isClosed())
                contentCursor2.close();
            openComposeMailActivity(from, subject, -1, isSupport);
        }
        if (contentCursor != null && !contentCursor.isClosed())
            contentCursor.close();
    }

    @Override
    public void onMailAttachmentClicked(JSONObjectWrapper mailAttachment) {
        MASCLog.w(TopActivity.this, "onMailAttachmentClicked attachment:"
                + (mailAttachment != null ? mailAttachment.toString() : "NULL") + "***");
        // The attachment is kept in a field so it is still available if the permission path
        // returns early. It is cleared once the attachment has been handled.
        attachment = mailAttachment;
        // On Android M and later, storage permission is requested first. If it is not yet granted,
        // the pending action is recorded so the attachment can be handled after the permission
        // result, and this call stops here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionFunctions.askWriteExternalStoragePermission(
                    TopActivity.this,
                    657)) {
                lastPermissionAction = 692;
                return;
            }
        }
        if (attachment != null) {
            String url = attachment.get("url", "");
            if (FormatUtility.isValid(url)) {
                String filename = Functions.getFilenameFromUrl(url, "");
                File file = new File(Utilities.getAppFolder(TopActivity.this,
                        "Download"), filename);
                // A file that was downloaded before is opened straight from the app's Download
                // folder. Otherwise it is fetched on the thread pool executor into that same path.
                if (file != null && file.exists()) {
                    openDownloadedFile(file);
                } else {
                    new FileDownloadTask(TopActivity.this, null, null, null,
                            TopActivity.this, null, null, -1,
                            252,
                            true, "Downloading attachment...").executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, url, file.getPath());
                }
            } else {
                CustomModalFragment
                        .show(TopActivity.this,
                                getString(R.string.error_string),
                                "File cannot be downloaded. Url of attachment is not available.",
                                -1, getString(R.string.ok_string), null);
            }
        }
        attachment = null;
    }

    @Override
    public void onMailAttachImage(View view) {
        MASCLog.w(TopActivity.this, "onMailAttachImage");
        registerForContextMenu(view);
        openContextMenu(view);
    }

    @Override
    public void onSecurityCodeEntered(String securityCode) {
        final MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication())
                .getFragment();
        MASCLog.w(TopActivity.this, "onSecurityCodeEntered fragment:"
                + (fragment != null ? fragment.getClass().getName() : "NULL")
                + "***");
        // A matching PIN unlocks the drawer and leaves the security screen. A wrong entry is
        // reported only once four characters are in, so shorter input is silently ignored while
        // the user is still typing.
        if (securityCode.contentEquals(SharedPreferencesWrapper
                .getAccountPIN(TopActivity.this))) {
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_UNLOCKED, drawerList);
            if (fragment instanceof AppLaunchSecurityFragment)
                setPreviousFragment(true);
        } else {
            if (securityCode.length() == 4) {
                if (fragment instanceof AppLaunchSecurityFragment) {
                    ViewUtility
                            .showToast(
                                    TopActivity.this,
                                    "Invalid PIN.",
                                    ((MascApplication) getApplication())
                                            .getTopActivitiesStarted() > 0);
                    // The PIN field is cleared after a 250 ms delay instead of at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((AppLaunchSecurityFragment) fragment).clear();
                        }
                    }, 250);
                }
            }
        }
    }

    @Override
    public void onHubAddToContacts(View view, String phoneNumber) {
        MASCLog.w(TopActivity.this, "onHubAddToContacts phoneNumber:"
                + phoneNumber + "***");
        try {
            // The number is kept in a field so the context menu choice made later can still reach
            // it.
            phoneNumberToAdd = phoneNumber;
            ContentManager contentManager = ((MascApplication) getApplication())
                    .openContentManager();
            Cursor contentCursor = null;
            if (contentManager != null) {
                long sessionAccountId = SharedPreferencesWrapper
                        .getSessionAccountId(TopActivity.this);
                contentCursor = contentManager.findAllContacts(
                        sessionAccountId, false);
            }
            // Any existing contact leads to the context menu, where the user picks how to add the
            // number. With no contacts, the contact details screen opens directly with a status
            // string joined to the number by "@#@#@" and an empty contact object.
            if (contentCursor != null && contentCursor.getCount() > 0) {
                registerForContextMenu(view);
                openContextMenu(view);
            } else {
                String contactStatus = String
                        .valueOf(301)
                        + "@#@#@" + phoneNumber;
                JSONObjectWrapper jsonTrigger = new JSONObjectWrapper();
                jsonTrigger.put("contactStatus", contactStatus);
                JSONObjectWrapper contactObject = new JSONObjectWrapper();
                jsonTrigger.put("contactObject", contactObject);
                openContactDetailsActivity(jsonTrigger.toString());
            }
            if (contentCursor != null && !contentCursor.isClosed())
                contentCursor.close();
        } catch (JSONException e) {
            MASCLog.print(TopActivity.this, e);
        }
    }

    @Override
    public void onHubViewThread(long localId) {
        // -1 means no starting found position.
        onHubViewThread(localId, -1);
    }

    @Override
    public void onHubViewThread(long localId, int startFoundIndex) {
        MASCLog.w(TopActivity.this, "onHubViewThread hubId:" + localId
                + "|position:" + startFoundIndex + "***");
        openHubThreadActivity(localId, startFoundIndex);
    }

    @Override
    public void onHubDelete(long localId) {
        MASCLog.w(TopActivity.this, "onHubDelete hubId:" + localId + "***");
        // Deletion needs a connection. Without one, only an error is shown and no confirmation
        // dialog appears.
        if (HardwareUtility.isInternetAvailable(TopActivity.this) == false) {
            CustomModalFragment.show(TopActivity.this,
                    getString(R.string.error_string),
                    getString(R.string.no_internet_connection_available_string), -1,
                    getString(R.string.ok_string), null);
        } else {
            // The id is sent to the confirmation dialog as a JSON array and is also kept in
            // hubIdsToDelete for when the user confirms. The list is replaced on every call, so
            // only the latest thread is pending deletion.
            JSONArrayWrapper dataIds = new JSONArrayWrapper();
            dataIds.put(localId);
            CustomModalFragment.show(TopActivity.this,
                    getString(R.string.warning_string),
                    "Are you sure you want to delete this thread?",
                    206,
                    getString(R.string.cancel_string),
                    getString(R.string.delete_string), dataIds.toString());
            hubIdsToDelete = new ArrayList<Long>();
            hubIdsToDelete.add(localId);
        }
    }

    @Override
    public void onHubRefresh() {
        MASCLog.w(TopActivity.this, "onHubRefresh");
        queryHub(true, true);
    }
}
