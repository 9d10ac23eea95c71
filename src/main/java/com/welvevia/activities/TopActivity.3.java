package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.ContactsFragment;
import com.welvevia.fragments.FooterNewMailFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HubFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.MASCNumberUpdateNumberFragment;
import com.welvevia.fragments.SettingAudioMessagesAddUpdate;
import com.welvevia.fragments.SettingBlockedEmailsAdd;
import com.welvevia.fragments.SettingBlockedNumbersAddUpdate;
import com.welvevia.fragments.SettingMyInformation;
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
import com.welvevia.models.Recipient;
import com.welvevia.tasks.FilterHubTask;
import com.welvevia.tasks.QueryDatabaseTask;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Base activity that routes menu, context-menu and back-key handling to whichever MASCBaseFragment
 * the application reports as current, and leaves the screen-specific parts to the onTopActivity*
 * hooks. The lint suppression covers map types used with integer keys.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener,
        AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener,
        FooterListener, AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener,
        ContactsListener, ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener,
        SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener,
        FileDownloadTaskListener, FileSaveTaskListener {

    /**
     * While true, back presses skip every unsent-SMS and unsent-email discard prompt, so the user
     * can leave while a send is under way. Nothing in this class sets it, so it stays false unless
     * it is changed elsewhere.
     */
    private boolean isSendingSMS = false;

    protected DrawerLayout drawerLayout;
    protected ListView drawerList;

    private ActionBarDrawerToggle drawerToggle;



    /**
     * Back-key order: an open drawer is closed first. Otherwise the current fragment may show a
     * discard prompt and stop here. Only then is onTopActivityBackPressed asked whether to go back
     * normally; if it returns false, the application's base activity is finished.
     */
    @Override
    public void onBackPressed() {
        // With no Application object there is nothing to cast or ask for the current fragment, so
        // the back press is dropped.
        if (getApplication() == null)
            return;

        MascApplication application = (MascApplication) getApplication();


        // This is the fragment the application tracks, which can differ from the last entry in the
        // FragmentManager. Both are logged and both are passed to the hook.
        MASCBaseFragment fragment = (MASCBaseFragment) application.getFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragmentOnStack = null;
        // getFragments() can hold null entries, so the last entry may be null. The list is also
        // not guaranteed to follow back-stack order.
        if (fragmentManager != null && fragmentManager.getFragments() != null) {
            int size = fragmentManager.getFragments().size();
            if (size > 0) fragmentOnStack = (Fragment) fragmentManager.getFragments().get(size - 1);
        }


        MASCLog.w(this, "onBackPressed " + "fragment:" + (fragment != null ? fragment.getClass()
                .getName() : "NULL") + "|" + "fragmentOnStack:" + (fragmentOnStack != null ? fragmentOnStack.getClass().getName()
                : "NULL") + "|" + "isSendingSMS:" + isSendingSMS + "***");

        // Closing the drawer uses up the whole back press. No discard checks run and nothing is
        // popped.
        if (drawerLayout.isDrawerOpen(drawerList))
            drawerLayout.closeDrawer(drawerList);
        else {


            // A draft counts as unsaved if it has typed text or a recorded audio file that still
            // exists on disk. Either one shows the prompt, and the return stops navigation until
            // the user chooses. Every prompt here uses request code 251, so whoever handles the
            // dialog result must treat all of them the same way.
            if (!isSendingSMS && fragment instanceof HubThreadFragment) {
                HubThreadFragment fm = (HubThreadFragment) fragment;
                // contentEquals("") only tests for an empty string. Text made of whitespace still
                // counts as content, and a null getContent() would throw here.
                if (!fm.getContent().contentEquals("")) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this SMS?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getAudioFile() != null && fm.getAudioFile().exists()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this SMS?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // A new message also counts as a draft once it has recipients, even with no text or
            // audio.
            if (!isSendingSMS && fragment instanceof FooterNewMessageFragment) {
                FooterNewMessageFragment fm = (FooterNewMessageFragment) fragment;
                if (!fm.getContent().contentEquals("")) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this SMS?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getRecipients().size() > 0) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this SMS?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getAudioFile() != null && fm.getAudioFile().exists()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this SMS?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // Any one of these makes the email a draft: a non-empty To, Subject or Body, or any
            // file or gallery attachment. The fields are checked in this order and the first match
            // shows the prompt.
            if (!isSendingSMS && fragment instanceof FooterNewMailFragment) {
                FooterNewMailFragment fm = (FooterNewMailFragment) fragment;
                if (!fm.getToField().contentEquals("")) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this email?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (!fm.getSubject().contentEquals("")) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this email?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (!fm.getBody().contentEquals("")) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this email?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getFileAttachments().size() > 0) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this email?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getGalleryAttachments().size() > 0) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this email?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // The screens from here on are not gated by isSendingSMS. They prompt whenever their
            // own isDataChanged() reports an edit.
            if (fragment instanceof ContactDetailsFragment) {
                ContactDetailsFragment fm = (ContactDetailsFragment) fragment;
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes to this contact?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            if (fragment instanceof SettingMyInformation) {
                SettingMyInformation fm = ((SettingMyInformation) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes to " + getString(R.string.my_information_string) + "?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            if (fragment instanceof SettingSecurityAppLaunch) {
                SettingSecurityAppLaunch fm = ((SettingSecurityAppLaunch) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // MASC Number update number
            if (fragment instanceof MASCNumberUpdateNumberFragment) {
                MASCNumberUpdateNumberFragment fm = ((MASCNumberUpdateNumberFragment) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes to this profile?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // MASC Audio Messages
            if (fragment instanceof SettingAudioMessagesAddUpdate) {
                SettingAudioMessagesAddUpdate fm = ((SettingAudioMessagesAddUpdate) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // Blocked Numbers / Emails
            if (fragment instanceof SettingBlockedNumbersAddUpdate) {
                SettingBlockedNumbersAddUpdate fm = ((SettingBlockedNumbersAddUpdate) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }
            if (fragment instanceof SettingBlockedEmailsAdd) {
                SettingBlockedEmailsAdd fm = ((SettingBlockedEmailsAdd) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes?",
                            251, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // True means the subclass approved normal back navigation. False is taken as leaving
            // the app, and the base activity is finished rather than this one.
            if (onTopActivityBackPressed(fragment, fragmentOnStack)) {
                onAfterValidationBackPressed();
            }
            else {
                // Exit app
                if (((MascApplication) getApplication()).getMASCBaseActivity() != null) ((MascApplication) getApplication()).getMASCBaseActivity()
                        .finish();
            }

        }
    }

    /**
     * Subclasses fill the menu through onTopActivityCreateOptionsMenu, based on the current
     * fragment. That fragment may be null, and the log line allows for it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MascApplication application = (MascApplication) getApplication();
        MASCBaseFragment fragment = (MASCBaseFragment) application.getFragment();

        MASCLog.w(this, "onCreateOptionsMenu " + "fragment:" + (fragment != null ? fragment.getClass()
                .getName() : "NULL") + "***");

        onTopActivityCreateOptionsMenu(menu, fragment);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        onTopActivityPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }





    /**
     * Hides the keyboard first so it does not stay over whatever screen the item opens. The drawer
     * toggle gets the first chance at the item. Any other item also closes an open drawer before
     * it is handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ViewUtility.hideSoftKeyboard(this);

        try {

            // The session account id is read once and used by the hub filter tasks and by the
            // contact lookup below.
            long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
            MascApplication application = (MascApplication) getApplication();
            MASCBaseFragment fragment = (MASCBaseFragment) application.getFragment();

            if (drawerToggle.onOptionsItemSelected(item)) return true;
            if (drawerLayout.isDrawerOpen(drawerList)) drawerLayout.closeDrawer(drawerList);

            switch (item.getItemId()) {
                // From another screen this opens the contacts activity with the status passed as a
                // string. When contacts is already showing, the list is refreshed only if the
                // status differs, which avoids a reload for an item that is already selected.
                case R.id.menuContactAllContacts:
                    if (!(fragment instanceof ContactsFragment)) {
                        openContactsActivity(106,
                                String.valueOf(303));
                    }
                    else {
                        if (((ContactsFragment) fragment).getContactStatus() != 303)
                            ((ContactsFragment) fragment).refreshAdapter(true,
                                    303,
                                    SharedPreferencesWrapper.getLastSort(this),
                                    null);
                    }
                    break;
                case R.id.menuContactFavorites:
                    if (!(fragment instanceof ContactsFragment)) {
                        openContactsActivity(105,
                                String.valueOf(302));
                    }
                    else {
                        if (((ContactsFragment) fragment).getContactStatus() != 302)
                            ((ContactsFragment) fragment).refreshAdapter(true,
                                    302,
                                    SharedPreferencesWrapper.getLastSort(this),
                                    null);
                    }
                    break;
                // A new contact is opened as status 301 with an empty contact object inside the
                // JSON string.
                case R.id.menuContactAddContact: {
                    JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
                    jsonObjectWrapper.put("contactStatus", String.valueOf(301));
                    jsonObjectWrapper.put("contactObject", new JSONObjectWrapper());
                    openContactDetailsActivity(jsonObjectWrapper.toString());
                    break;
                }
                case R.id.menuContactImportContacts:
                    openImportContactsActivity();
                    break;
                // The date filters only act when contacts is already showing. They keep the saved
                // sort order and change only the status.
                case R.id.menuContactNewToday:
                    if (fragment instanceof ContactsFragment)
                        ((ContactsFragment) fragment).refreshAdapter(true,
                                307,
                                SharedPreferencesWrapper.getLastSort(this),
                                null);
                    break;
                case R.id.menuContactNewThisWeek:
                    if (fragment instanceof ContactsFragment)
                        ((ContactsFragment) fragment).refreshAdapter(true,
                                308,
                                SharedPreferencesWrapper.getLastSort(this),
                                null);
                    break;
                case R.id.menuContactNewThisMonth:
                    if (fragment instanceof ContactsFragment)
                        ((ContactsFragment) fragment).refreshAdapter(true,
                                309,
                                SharedPreferencesWrapper.getLastSort(this),
                                null);
                    break;

                // Sort items keep the current status and change only the sort code.
                case R.id.menuContactSortByFirstName:
                    if (fragment instanceof ContactsFragment)
                        ((ContactsFragment) fragment).refreshAdapter(true,
                                ((ContactsFragment) fragment).getContactStatus(),
                                310,
                                null);
                    break;
                case R.id.menuContactSortByLastName:
                    if (fragment instanceof ContactsFragment)
                        ((ContactsFragment) fragment).refreshAdapter(true,
                                ((ContactsFragment) fragment).getContactStatus(),
                                311,
                                null);
                    break;
                case R.id.menuContactSortByEntryDate:
                    if (fragment instanceof ContactsFragment)
                        ((ContactsFragment) fragment).refreshAdapter(true,
                                ((ContactsFragment) fragment).getContactStatus(),
                                312,
                                null);
                    break;

                // Each hub filter runs only if the item was not already checked and the new
                // display type was saved. Once saved, the menu is rebuilt so the check mark moves,
                // and the hub is queried off the main thread. The task's display-type argument is
                // read back from preferences rather than taken from the literal, so it matches
                // what was stored.
                case R.id.menuMainShowAll:
                    if (fragment instanceof HubFragment) {
                        if (!item.isChecked() && SharedPreferencesWrapper.setHubDisplayType(this, -1)) {
                            invalidateOptionsMenu();
                            new FilterHubTask(this, this, new QueryDatabaseTask.QueryDatabaseTaskListener() {
                                @Override
                                public void onQueryComplete(Cursor cursor) {
                                    // The cursor from the background query is handed to the hub
                                    // fragment when the query finishes.
                                    setHubFragmentCursor(cursor);
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{String.valueOf(accountId),
                                            String.valueOf(SharedPreferencesWrapper.getHubDisplayType(this))});
                        }
                    }
                    break;

                case R.id.menuMainShowTexts:
                    if (fragment instanceof HubFragment) {
                        if (!item.isChecked() && SharedPreferencesWrapper.setHubDisplayType(this, 1)) {
                            invalidateOptionsMenu();
                            new FilterHubTask(this, this, new QueryDatabaseTask.QueryDatabaseTaskListener() {
                                @Override
                                public void onQueryComplete(Cursor cursor) {
                                    setHubFragmentCursor(cursor);
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{String.valueOf(accountId),
                                            String.valueOf(SharedPreferencesWrapper.getHubDisplayType(this))});
                        }
                    }
                    break;

                case R.id.menuMainShowEmails:
                    if (fragment instanceof HubFragment) {
                        if (!item.isChecked() && SharedPreferencesWrapper.setHubDisplayType(this, 3)) {
                            invalidateOptionsMenu();
                            new FilterHubTask(this, this, new QueryDatabaseTask.QueryDatabaseTaskListener() {
                                @Override
                                public void onQueryComplete(Cursor cursor) {
                                    setHubFragmentCursor(cursor);
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{String.valueOf(accountId),
                                            String.valueOf(SharedPreferencesWrapper.getHubDisplayType(this))});
                        }
                    }
                    break;


                case R.id.menuMainShowCalls:
                    if (fragment instanceof HubFragment) {
                        if (!item.isChecked() && SharedPreferencesWrapper.setHubDisplayType(this, 2)) {
                            invalidateOptionsMenu();
                            new FilterHubTask(this, this, new QueryDatabaseTask.QueryDatabaseTaskListener() {
                                @Override
                                public void onQueryComplete(Cursor cursor) {
                                    setHubFragmentCursor(cursor);
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{String.valueOf(accountId),
                                            String.valueOf(SharedPreferencesWrapper.getHubDisplayType(this))});
                        }
                    }
                    break;

                // A contact id of -1 means nothing is stored yet, so there is nothing to delete.
                case R.id.menuContactDetailsDeleteContact:
                    if (fragment instanceof ContactDetailsFragment) {
                        long contactId = ((ContactDetailsFragment) fragment).getContactId();
                        if (contactId != -1) {
                            onContactDelete(SharedPreferencesWrapper.getContactObject(this, accountId, contactId));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        catch (JSONException e) {
            MASCLog.print(this, e);
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Reopening the menu in onOptionsMenuClosed makes the options menu reappear each time it is
     * dismissed.
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Reopen the options menu as soon as it closes
        openOptionsMenu();
    }


    /**
     * Builds the context menu from the id of the view that was pressed. The item ids tell the
     * shared selection handling which action was picked, and 306 is the cancel entry on every
     * menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MascApplication application = (MascApplication) getApplication();
        MASCBaseFragment fragment = (MASCBaseFragment) application.getFragment();

        int viewId = v.getId();
        if (viewId == R.id.actionbarTitleButton || viewId == R.id.hubItemImageLayout || viewId == R.id.hubItemOptionAddContactButton || viewId == R.id.hubHeaderAddContactButton) {
            MASCLog.w(this, "onCreateContextMenu case1");
            menu.add(0, 301, 0, "Add New Contact");
            menu.add(0, 305, 0, "Update Existing Contact");
            menu.add(0, 306, 0, R.string.cancel_string);
        }
        else if (viewId == R.id.footerCameraButton) {
            menu.add(0, 710, 0, R.string.take_photo_string);
            menu.add(0, 711, 0, R.string.phone_gallery_string);
            menu.add(0, 712, 0, R.string.documents_string);
            menu.add(0, 306, 0, R.string.cancel_string);
        }
        else if (viewId == R.id.contactDetailsImageButton || viewId == R.id.settingMyInformationImageButton) {
            MASCLog.w(this, "onCreateContextMenu case2");
            menu.add(0, 715, 0, R.string.take_photo_string);
            menu.add(0, 716, 0, R.string.phone_gallery_string);
            menu.add(0, 722, 0, R.string.masc_gallery_string);
            menu.add(0, 724, 0, R.string.avatar_gallery_string);
            menu.add(0, 306, 0, R.string.cancel_string);
        }
        else if (viewId == R.id.footerNewMailAttachButton || viewId == R.id.messageShowAttachmentButton || (viewId == R.id.actionbarIconNew && (fragment instanceof GalleryFragment))) {

            // Attaching to a new message needs at least one recipient. Returning before anything
            // is added leaves the menu empty, and the error dialog shows in its place.
            if ((fragment instanceof FooterNewMessageFragment)) {
                ArrayList<Recipient> recipients = ((FooterNewMessageFragment) fragment).getRecipients();
                if (recipients == null || recipients.size() == 0) {
                    CustomModalFragment.show(this, getString(R.string.error_string),
                            "Please add at least one recipient.", -1,
                            getString(R.string.ok_string), null);
                    return;
                }
            }

            MASCLog.w(this, "onCreateContextMenu case3");

            menu.add(0, 720, 0, R.string.take_photo_string);

            // Only mail and message screens offer the in-app gallery, since the gallery screen
            // would be picking from itself.
            if (viewId == R.id.footerNewMailAttachButton || viewId == R.id.messageShowAttachmentButton)
                menu.add(0, 726, 0, R.string.masc_gallery_string);

            menu.add(0, 721, 0, R.string.phone_gallery_string);

            // Documents have separate ids for mail (727) and for message or gallery (725), so the
            // handler can tell which screen made the request.
            if (viewId == R.id.footerNewMailAttachButton) {
                menu.add(0, 727, 0, R.string.documents_string);
            }
            else if (viewId == R.id.messageShowAttachmentButton || (viewId == R.id.actionbarIconNew && (fragment instanceof GalleryFragment))) {
                menu.add(0, 725, 0, R.string.documents_string);
            }
            menu.add(0, 306, 0, R.string.cancel_string);
        }

        super.onCreateContextMenu(menu, v, menuInfo);

    }

}
