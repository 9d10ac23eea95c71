package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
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
import com.welvevia.fragments.ContactDetailsFragment;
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
import com.welvevia.tasks.FileDownloadTask;
import com.welvevia.tasks.api.QueryHubTask;
import com.welvevia.tasks.api.QueryThreadTask;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;

import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener,
        DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener,
        MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener, AppLaunchSecurityListener, HubListener,
        HubThreadListener, HubThreadShowImageListener, ContactsListener, ContactDetailListener,
        ContactDialogFragmentListener, GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener,
        SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener,
        FileSaveTaskListener {

    private ArrayList<Long> threadIdsSelected;
    private String vcardUrl;
    private QueryHubTask queryHubTask = null;
    private QueryThreadTask queryThreadTask = null;
    protected boolean uploadToGalleryOnly = false;
    private boolean uploadToGallerySendMMS = false;


    /**
     * selected hub is scrolled, query next page of hub items
     * @param itemCount hub count
     * @param lastVisibleItemPosition last visible item position in hub
     */
    @Override
    public void onHubQueryPage(int itemCount, int lastVisibleItemPosition) {
        MASCLog.w(this, "onHubQueryPage adapterCount:" + itemCount + "|position:" + lastVisibleItemPosition + "***");
        // A page is requested only when the last row is visible and the count is an exact multiple
        // of 30, so a short final page means the hub is exhausted. For example, 60 items with
        // position 59 requests page 3, while 45 items requests nothing.
        if (lastVisibleItemPosition == itemCount - 1 && itemCount % 30 == 0) {
            // With 30 items this gives page 2; the page > 1 check below skips the case of zero
            // items, where page would be 1.
            int page = (itemCount / 30) + 1;
            if (page > 1) {
                // With no task started yet, the status counts as FINISHED so the first page
                // request can go out.
                AsyncTask.Status status = AsyncTask.Status.FINISHED;
                if (queryHubTask != null)
                    status = queryHubTask.getStatus();

                MASCLog.w(this, "onHubQueryPage page:" + page + "|queryHubTaskStatus:" + status + "***");
                // Only one hub page query runs at a time; a scroll event during a pending or
                // running query is dropped rather than queued.
                if (status == AsyncTask.Status.FINISHED) {
                    // The flag is set before the query starts, so it is already set when the new
                    // task begins.
                    queryHubPage = true;
                    queryHubTask = queryHub(page);
                }
            }
        }
    }

    /**
     * toggle delete checkboxes on selected hub thread items
     * HubThreadListener interface
     */
    @Override
    public void onHubThreadShowDeleteCheckboxes() {
        MASCLog.w(this, "onHubThreadShowDeleteCheckboxes");
        MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication)getApplication()).getFragment();
        if (fragment instanceof HubThreadFragment) {
            HubThreadFragment hubThreadFragment = (HubThreadFragment) fragment;
            // This passes the negation of the current checkbox state, so each call flips the
            // checkboxes on or off.
            hubThreadFragment.refreshAdapter(hubThreadFragment.getHubId(),
                    761, !hubThreadFragment.showCheckboxes(), -1L,
                    hubThreadFragment.getContent());
        }
    }

    /**
     * read sms messages from hub
     * HubThreadListener interface
     * @param hubId hub id
     */
    @Override
    public void onHubThreadReadSMS(long hubId) {
        MASCLog.w(this, "onHubThreadReadSMS hubId:" + hubId + "***");
        if (((MascApplication) getApplication()).getDataService() != null) {
            if (HardwareUtility.isInternetAvailable(this)) {
                ((MascApplication) getApplication()).getDataService().readSMS(hubId);
            }
        }
    }

    /**
     * hub thread item is checked or unchecked, keeps the selected thread ids sorted
     * HubThreadListener interface
     * @param threadId selected threadId
     * @param isChecked is checked or not
     */
    @Override
    public boolean onHubThreadChecked(long threadId, boolean isChecked) {
        MASCLog.w(this, "onHubThreadChecked threadId:" + threadId + "|isChecked:" + isChecked + "***");
        try {
            if (threadIdsSelected == null)
                threadIdsSelected = new ArrayList<>();

            if (isChecked) {
                // Duplicate ids are rejected, so checking an already selected thread returns false
                // and leaves the list unchanged.
                if (!threadIdsSelected.contains(threadId)) {
                    if (threadIdsSelected.add(threadId)) {
                        // The list is re-sorted after every insert, so the selected ids stay in
                        // ascending order for the later delete and copy calls.
                        Collections.sort(threadIdsSelected, new Comparator<Long>() {
                            public int compare(Long o1, Long o2) {
                                return (int) (o1 - o2);
                            }
                        });
                        return true;
                    }
                }
            } else {
                // Boxing to Long matters: remove(long) would pick the index overload of
                // ArrayList.remove and delete by position instead of by value.
                return threadIdsSelected.remove(Long.valueOf(threadId));
            }
        } catch(ConcurrentModificationException e){
            MASCLog.print(this, e);
        } catch(Exception e) {
            MASCLog.print(this, e);
        }

        // Reached when the id was already selected, when the add failed, or after a logged
        // exception; the caller sees false in each case.
        return false;
    }

    /**
     * select item from hub thread swiped list for deletion
     * HubThreadListener interface
     * @param threadId swiped thread id
     */
    @Override
    public void onHubThreadSwiped(long threadId) {
        MASCLog.w(this, "onHubThreadSwiped threadId:" + threadId + "***");
        if (threadIdsSelected == null)
            threadIdsSelected = new ArrayList<>();

        // Swiped ids share the same selection list as checked ids, but no sort is applied here.
        if (!threadIdsSelected.contains(threadId))
            threadIdsSelected.add(threadId);
    }

    /**
     * copy item body to system clipboard from threads list
     * HubThreadListener interface
     * @return selected item count for copy
     */
    @Override
    public int onHubThreadCopyToClipboardCheckedItems() {
        MASCLog.w(this, "onHubThreadCopyToClipboardCheckedItems");
        if (threadIdsSelected == null)
            threadIdsSelected = new ArrayList<>();

        // An empty selection shows an error dialog and copies nothing. The returned count of 0
        // lets the caller tell this case apart.
        if (threadIdsSelected.size() == 0) {
            CustomModalFragment.show(this, getString(R.string.error_string), "No item selected.", -1,
                    getString(R.string.ok_string), null);
        }
        else {
            ContentManager contentManager = ((MascApplication) this.getApplication()).openContentManager();
            StringBuilder stringBuilder = new StringBuilder();
            Cursor c = null;
            // Bodies are joined with a blank line between them; threads with no matching row add
            // no text.
            for (int i = 0; i < threadIdsSelected.size(); i++) {
                long threadId = threadIdsSelected.get(i);
                c = contentManager == null ? null : contentManager.selectThread(threadId);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    String body = c.getString(c.getColumnIndex("body"));
                    // The separator depends on the loop index, not on how much text is already
                    // present, so a missing first row still leaves a leading blank line.
                    if (i > 0) {
                        stringBuilder.append('\n');
                        stringBuilder.append('\n');
                    }

                    stringBuilder.append(body);
                }

                // Each cursor is closed inside the loop, because c is reassigned on the next pass
                // and the earlier cursor could no longer be reached.
                if (c != null && !c.isClosed())
                    c.close();
            }

            // This is a second close for the last cursor; the isClosed check keeps it from closing
            // the same cursor twice.
            if (c != null && !c.isClosed())
                c.close();

            Utilities.copyTextToClipboard(this, stringBuilder.toString());
        }

        // The count includes selected ids whose rows were missing, so it may be larger than the
        // number of bodies copied.
        return threadIdsSelected.size();
    }

    /**
     * delete selected thread items in checked items
     * HubThreadListener interface
     * @param hubId hub id
     */
    @Override
    public void onHubThreadDeleteCheckedItems(long hubId) {
        MASCLog.w(this, "onHubThreadDeleteCheckedItems hubId:" + hubId + "***");
        try {
            if (threadIdsSelected == null)
                threadIdsSelected = new ArrayList<>();

            if (threadIdsSelected.size() == 0) {
                CustomModalFragment.show(this, getString(R.string.error_string), "No item selected.", -1,
                        getString(R.string.ok_string), null);
            }
            else {
                if (!HardwareUtility.isInternetAvailable(this)) {
                    CustomModalFragment.show(this, getString(R.string.error_string),
                            getString(R.string.no_internet_connection_available_string),
                            -1, getString(R.string.ok_string), null);
                }
                else {
                    // The selected ids are sent to the confirmation dialog as a JSON array string
                    // under "returnString", with the hub id under "returnLong"; the dialog result
                    // handler reads back these same keys.
                    JSONArrayWrapper array = new JSONArrayWrapper();
                    for (Long id : threadIdsSelected) {
                        array.put(id.longValue());
                    }

                    // encode json string
                    JSONObjectWrapper json = new JSONObjectWrapper();
                    json.put("returnLong", hubId);
                    json.put("returnString", array.toString());

                    // Nothing is deleted here; deletion happens only after the user confirms the
                    // dialog.
                    CustomModalFragment.show(this, getString(R.string.warning_string),
                            "Are you sure you want to delete the selected thread item(s)?", 207, getString(R.string.cancel_string), getString(R.string.delete_string),
                            json.toString());
                }
            }
        } catch(JSONException e) {
            MASCLog.print(this, e);
        } catch(Exception e) {
            MASCLog.print(this, e);
        }
    }

    /**
     * delete selected thread items in swiped items
     * HubThreadListener interface
     * @param hubId hub id
     */
    @Override
    public void onHubThreadDeleteSwipedItems(long hubId) {
        MASCLog.w(this, "onHubThreadDeleteSwipedItems hubId:" + hubId + "***");
        MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication)getApplication()).getFragment();
        try {
            if (threadIdsSelected == null)
                threadIdsSelected = new ArrayList<>();

            if (threadIdsSelected.size() == 0) {
                CustomModalFragment.show(this, getString(R.string.error_string), "No item selected.", -1,
                        getString(R.string.ok_string), null);
            }
            else {
                // With no connection, the swiped threads are updated locally and the list is
                // refreshed instead of asking for confirmation.
                if (!HardwareUtility.isInternetAvailable(this)) {
                    CustomModalFragment.show(this, getString(R.string.error_string),
                            getString(R.string.no_internet_connection_available_string),
                            -1, getString(R.string.ok_string), null);

                    ContentManager contentManager = ((MascApplication)this.getApplication()).openContentManager();
                    for (int i = 0; i < threadIdsSelected.size(); i++) {
                        contentManager.updateThread(threadIdsSelected.get(i), 742);
                    }

                    if (fragment instanceof HubThreadFragment) {
                        HubThreadFragment hubThreadFragment = (HubThreadFragment) fragment;
                        long hubIdPassed = hubThreadFragment.getHubId();
                        // The existing checkbox visibility is passed through unchanged, unlike
                        // onHubThreadShowDeleteCheckboxes, which inverts it.
                        hubThreadFragment.refreshAdapter(hubIdPassed, 761,
                                hubThreadFragment.showCheckboxes(), -1L, hubThreadFragment.getContent());
                    }
                }
                else {
                    JSONArrayWrapper array = new JSONArrayWrapper();
                    for (long id : threadIdsSelected) {
                        array.put(id);
                    }

                    JSONObjectWrapper mainJSON = new JSONObjectWrapper();
                    mainJSON.put("returnLong", hubId);
                    mainJSON.put("returnString", array.toString());

                    CustomModalFragment.show(this, getString(R.string.warning_string),
                            "Are you sure you want to delete the swiped message?",
                            208,
                            getString(R.string.cancel_string), getString(R.string.delete_string),
                            mainJSON.toString());
                }
            }
        } catch(JSONException e) {
            MASCLog.print(this, e);
        }
    }

    /**
     * query items of selected hub
     * when the list reaches its first item, the next page is queried, 15 items per page
     * HubThreadListener interface
     * @param hubId hub id
     * @param adapterCount adapter item count
     * @param lastVisibleItemPosition the selected item position in list
     */
    @Override
    public void onHubThreadQueryPage(long hubId, int adapterCount, int lastVisibleItemPosition) {
        // Unlike the hub list, paging here triggers when the first item is visible, so older items
        // load as the user scrolls toward the top.
        if (lastVisibleItemPosition == 0) {
            // Items are paged 15 at a time, so 30 loaded items give page 3. Counts below 15 give
            // page 1, which is never requested here. The count is not checked to be a multiple of
            // 15.
            int page = (adapterCount / 15) + 1;
            if (page > 1) {
                AsyncTask.Status status = AsyncTask.Status.FINISHED;
                if (queryThreadTask != null)
                    status = queryThreadTask.getStatus();

                MASCLog.w(this, "onHubThreadQueryPage hubId:" + hubId + "|adapterCount:" + adapterCount + "|position:" + lastVisibleItemPosition + "|page:" + page + "|queryThreadTaskStatus:" + status + "***");
                // Only one thread page query runs at a time; requests while one is pending or
                // running are ignored.
                if (status == AsyncTask.Status.FINISHED) {
                    queryThreadTask = queryThread(hubId, page);
                }
            }
        }
    }

    /**
     * add contact item to address book from vcard url
     * opens the vcard file, downloading it first if it is not stored yet
     * HubThreadListener interface
     * @param vcardUrl url of the vcard
     */
    @Override
    public void onHubThreadAddContactFromVcard(String vcardUrl) {
        MASCLog.w(this, "onHubThreadAddContactFromVcard url:" + vcardUrl + "***");
        this.vcardUrl = vcardUrl;
        // On Android M and later, the storage permission must be granted before the vcard is read
        // or downloaded. lastPermissionAction records this action so it can be resumed after the
        // permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionFunctions.askWriteExternalStoragePermission(this, 657)) {
                lastPermissionAction = 693;
                return;
            }
        }

        // The local file name comes from the URL, so a vcard already downloaded from the same URL
        // is opened without downloading it again.
        if (FormatUtility.isValid(vcardUrl)) {
            String vcardFilename = Functions.getFilenameFromUrl(vcardUrl, "");
            File vcardFile = new File(Utilities.getAppFolder(this, "Download"), vcardFilename);
            if (vcardFile != null && vcardFile.exists()) {
                openVcard(vcardFile);
            }
            else {
                FileDownloadTask task = new FileDownloadTask(this, null, null,
                        null, this, null, null,
                        -1L, 254, true, "Downloading vcard...");
                // The download runs on the thread pool executor, so it does not wait behind other
                // AsyncTasks on the serial executor. The target path is passed as the second
                // argument.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vcardUrl, vcardFile.getPath());
            }
        }

        // The stored URL is cleared on both the opened and the downloading paths; it stays set
        // only when the method returns early to wait for the permission.
        this.vcardUrl = null;
    }

    /**
     * refresh selected hub threads
     */
    @Override
    public void onHubThreadRefresh() {
        MASCLog.w(this, "onHubThreadRefresh");
        queryHub(true, true);
    }

    /**
     * save image file to gallery
     * @param imageFile bitmap image file to save
     */
    @Override
    public void onHubThreadShowImageSave(File imageFile) {
        MASCLog.w(this, "onHubThreadShowImageSave imageFile:" + ((imageFile != null && imageFile.exists()) ? imageFile.getPath() : "NULL") + "***");
        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string),
                    getString(R.string.no_internet_connection_available_string), -1,
                    getString(R.string.ok_string), null);
        }
        else {
            if (((MascApplication) this.getApplication()).getDataService() != null && imageFile != null && imageFile.exists()) {
                // Both upload flags are cleared so the upload result is handled as a plain save to
                // the gallery, not as a gallery-only upload or an MMS send.
                uploadToGalleryOnly = false;
                uploadToGallerySendMMS = false;
                ((MascApplication) this.getApplication()).getDataService().uploadGallery(this, true, imageFile);
            }
            else {
                CustomModalFragment.show(this, getString(R.string.error_string), "Image file is not valid.", -1,
                        getString(R.string.ok_string), null);
            }
        }
    }

    /**
     * favorite the contact entry in address book
     * ContactsListener interface
     * @param contactId contact id
     * @param favorite whether favorite or not is set
     */
    @Override
    public void onContactFavorite(long contactId, boolean favorite) {
        MASCLog.w(this, "onContactFavorite contactId:" + contactId + "|favorite:" + favorite + "***");
        try {
            long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
            JSONObjectWrapper contactObject = SharedPreferencesWrapper.getContactObject(this, accountId, contactId);
            if (contactObject == null) {
                // A null contact object is reported as a toast instead of being created here. The
                // last argument depends on whether any top activities have been started.
                ViewUtility.showToast(this, getString(R.string.an_error_has_occured_string) + " Contacts list may be updating.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
            }
            else {
                // A missing "preference" key falls back to an empty object, which keeps the
                // existing keys and only sets isFavorite.
                JSONObjectWrapper preference = contactObject.get("preference", new JSONObjectWrapper());
                JSONObjectWrapper preferenceNew;
                if (preference != null) {
                    preferenceNew = new JSONObjectWrapper(preference);
                    preferenceNew.put("isFavorite", favorite);
                }
                else {
                    // This branch supplies the full set of default preferences alongside the
                    // favorite flag.
                    preferenceNew = new JSONObjectWrapper();
                    preferenceNew.put("isFavorite", favorite);
                    preferenceNew.put("isCall", true);
                    preferenceNew.put("isText", true);
                    preferenceNew.put("isEmail", true);
                    preferenceNew.put("isOverrideDND", false);
                    preferenceNew.put("callSetting", 2);
                }

                contactObject.put("preference", preferenceNew);
                onContactDetailUpdate(contactObject, true);
            }
        } catch (JSONException e) {
            MASCLog.print(this, e);
        }
    }

    /**
     * show contact details of selected contact item
     * ContactsListener interface
     * @param contactId contact id
     */
    @Override
    public void onContactView(long contactId) {
        MASCLog.w(this, "onContactView contactId:" + contactId + "***");

        MASCBaseFragment fragment = ((MASCBaseFragment) ((MascApplication) getApplication()).getFragment());
        boolean isInternal = false;
        try {
            long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
            ContentManager contentManager = ((MascApplication) this.getApplication()).openContentManager();
            Cursor contactsCursor = (contentManager == null ? null : contentManager.selectContact(accountId, contactId));
            if (contactsCursor != null && contactsCursor.getCount() > 0) {
                contactsCursor.moveToFirst();
                String internal = contactsCursor.getString(contactsCursor.getColumnIndex("internal"));
                // Boolean.valueOf treats a null or non-"true" column value as false, so an
                // unreadable row counts as not internal.
                isInternal = Boolean.valueOf(internal);
            }

            if (contactsCursor != null && !contactsCursor.isClosed())
                contactsCursor.close();

            // Internal contacts, and calls made while the details screen is already showing, open
            // nothing.
            if (!isInternal && !(fragment instanceof ContactDetailsFragment)) {
                JSONObjectWrapper mainJSON = new JSONObjectWrapper();
                if (contactId > 0) {
                    mainJSON.put("contactStatus", String.valueOf(303));
                }
                else if (FormatUtility.isValid(phoneNumberToAdd)) {
                    // The status and the number are joined with the "@#@#@" separator inside a
                    // single string.
                    String recipient = String.valueOf(303) + "@#@#@" + phoneNumberToAdd;
                    mainJSON.put("contactStatus", recipient);
                    phoneNumberToAdd = "";
                }

                // put contactObject
                mainJSON.put("contactObject", new JSONObjectWrapper());
                openContactDetailsActivity(contactId, mainJSON.toString());
            }
        } catch (JSONException e) {
            MASCLog.print(this, e);
        }
    }

    private String phoneNumberToAdd;

    /**
     * add contact item to address book from number adapter
     * ContactsListener interface
     * @param contactId contact id
     * @param phoneNumber number to add contact
     */
    @Override
    public void onContactUpdate(long contactId, String phoneNumber) {
        MASCLog.w(this, "onContactUpdate contactId:" + contactId + "|phoneNumberToAdd:" + phoneNumber + "***");
        MASCBaseFragment fragment = ((MASCBaseFragment) ((MascApplication) getApplication()).getFragment());
        try {
            if (!(fragment instanceof ContactDetailsFragment)) {
                if (FormatUtility.isValid(phoneNumber)) {
                    // Any pending number from an earlier call is dropped, because this call passes
                    // its own number directly.
                    phoneNumberToAdd = "";
                    String recipient = String.valueOf(303) + "@#@#@" + phoneNumber;
                    JSONObjectWrapper mainJSON = new JSONObjectWrapper();
                    mainJSON.put("contactStatus", recipient);

                    // put contactObject
                    mainJSON.put("contactObject", new JSONObjectWrapper());
                    openContactDetailsActivity(contactId, mainJSON.toString());
                }
            }
        } catch (JSONException e) {
            MASCLog.print(this, e);
        }
    }

    /**
     * open the message thread for selected contact item
     * ContactsListener interface
     * @param hubId hub id
     * @param hubItemPosition hub item position, position is -1 if not assigned
     * @param recipientName recipient name to send sms
     * @param recipientNumber recipient number to send sms
     */
    @Override
    public void onContactMessage(long hubId, int hubItemPosition, String recipientName,
                                 String recipientNumber) {
        MASCLog.w(this, "onContactMessage hubId:" + hubId + "|hubItemPosition:" + hubItemPosition + "|recipientName:" + recipientName + "|recipientNumber:" + recipientNumber + "***");
        if (hubId > 0) {
            this.onHubViewThread(hubId);
        }
        else {
            // Without a hub id, a known list position opens that thread. Otherwise a new message
            // is started with the name and number joined by the separator, which also ends the
            // string.
            if (hubItemPosition != -1) {
                this.onHubViewThread(-1L, hubItemPosition);
            } else {
                this.setFragment(true, 120, -1L,
                        recipientName + "@#@#@" + recipientNumber + "@#@#@");
            }
        }
    }

    /**
     * delete contact item from address book
     * ContactsListener interface
     * @param contactObject contact object
     */
    @Override
    public void onContactDelete(JSONObjectWrapper contactObject) {
        MASCLog.w(this, "onContactDelete contactObject:" + ((contactObject != null) ? contactObject.toString() : "NULL") + "***");
        if (!HardwareUtility.isInternetAvailable(this)) {
            CustomModalFragment.show(this, getString(R.string.error_string),
                    getString(R.string.no_internet_connection_available_string), -1,
                    getString(R.string.ok_string), null);
        }
        else {
            // A null contact object shows no dialog and is ignored without notice. The contact is
            // removed only after the user confirms.
            if (contactObject != null) {
                String firstname = contactObject.get("firstname", "").trim();
                String lastname = contactObject.get("lastname", "").trim();
                CustomModalFragment.show(this, getString(R.string.warning_string),
                        "All communication related to this contact will also be deleted. Do you want to remove " + firstname + " " +
                                lastname + " from your contacts?", 204,
                        getString(R.string.cancel_string), getString(R.string.remove_string),
                        (contactObject != null) ? contactObject.toString() : null);
            }
        }
    }

    /**
     * refresh contact entries in list
     */
    @Override
    public void onContactsRefresh() {
        MASCLog.w(this, "onContactsRefresh");
        queryContacts(true, true, true);
    }

    /**
     * refresh contact details page
     */
    @Override
    public void onContactDetailRefresh() {
        MASCLog.w(this, "onContactsRefresh");
        MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication)getApplication()).getFragment();
        // A details page for an existing contact (id above 0) reloads contacts; any other fragment
        // only has its refresh indicator dismissed.
        if (fragment instanceof ContactDetailsFragment && ((ContactDetailsFragment) fragment).getContactId() > 0)
            queryContacts(false, true, true);
        else
            fragment.dismissRefreshLayout();
    }

    /**
     * open the message thread of the number, or a new message if no hub exists
     * @param recipientName recipient name to send message
     * @param recipientNumber recipient number
     */
    @Override
    public void onContactDetailSendSMS(String recipientName, String recipientNumber) {
        MASCLog.w(this, "onContactDetailSendSMS recipientName:" + recipientName + "|recipientNumber:" + recipientNumber + "***");
        if (!FormatUtility.isValid(recipientNumber)) {
            CustomModalFragment.show(this, getString(R.string.error_string),
                    "No valid phone number.", -1, getString(R.string.ok_string), null);
        }
        else {
            long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
            long hubIdFromNumber = SharedPreferencesWrapper.getHubId(this, accountId, recipientNumber);
            // A number with a known hub opens that thread, and -1 means no hub exists, so a new
            // message fragment is opened.
            if (hubIdFromNumber != -1) {
                onHubViewThread(hubIdFromNumber);
            }
            else {
                setFragment(true, 120, -1L,
                        recipientName + "@#@#@" + recipientNumber + "@#@#@");
            }
        }
    }

    /**
     * image edit option in contact details page
     * @param view view the context menu is opened for
     */
    @Override
    public void onContactDetailChangeImage(View view) {
        MASCLog.w(this, "onContactDetailChangeImage");
        // The view is registered before the menu is opened, because openContextMenu only shows a
        // menu for a registered view.
        registerForContextMenu(view);
        openContextMenu(view);
    }

    /**
     * get selected avatar image in image dialog chooser
     * @param which image index selected in array
     * @param imageUrl name of the avatar selected
     */
    @Override
    public void onContactDetailSelectedAvatar(int which, String imageUrl) {
        MASCLog.w(this, "onContactDetailSelectedAvatar position:" + which + "|avatarName:" + imageUrl + "***");
        MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
        // which indexes Constants.AVATAR_RES_ID directly, so it must be a valid index into that
        // array.
        int imageResId = Utilities.getImageResourceIdFromString(this, R.mipmap.class, Constants.AVATAR_RES_ID[which]);
        if (fragment instanceof ContactDetailsFragment) {
            ((ContactDetailsFragment) fragment).addImage(imageResId, true, true);
        }
        else if (fragment instanceof SettingMyInformation) {
            ((SettingMyInformation)fragment).addImage(imageResId, imageUrl);
        }

    }

    private int lastPermissionAction = -1;
    private boolean queryHubPage = false;

}
