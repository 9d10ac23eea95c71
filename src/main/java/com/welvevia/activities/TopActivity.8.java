package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PermissionFunctions;
import com.belrifen.dev.wrappers.Timer;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.fragments.AppLaunchSecurityFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.ContactsFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HubFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.fragments.SettingAudioMessages;
import com.welvevia.fragments.SettingAvailability;
import com.welvevia.fragments.SettingBlockedEmails;
import com.welvevia.fragments.SettingBlockedNumbers;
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

@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener,
        AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener, ContactDetailListener,
        ContactDialogFragmentListener, GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener, FileSaveTaskListener {

    //region Variables
    protected boolean onPostCreate = false;
    protected Timer timer;
    private int lastPermissionAction = -1;
    private boolean intentHelpOptions = false;
    //endregion

    //region Views
    private LinearLayout actionbarTitleButton;
    private ImageView actionbarTitleImage;
    private TextView actionbarTitle;
    private RelativeLayout actionbarDrawerButton;
    private RelativeLayout actionbarEllipsisButton;
    private RelativeLayout actionbarPreviousButton;
    private RelativeLayout actionbarNewButton;
    //endregion

    protected boolean setPreviousFragment(boolean showFragment) {
        boolean success = false;
        Cursor cursorBeforeDelete = null;
        Cursor cursorAfterDelete = null;
        ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();

        if (contentManager != null) {
            cursorBeforeDelete = contentManager.selectAllBrowses();
        }

        MASCLog.w(this, "setPreviousFragment showFragment:" + showFragment + "|beforeBrowsesCursorCount:" + (cursorBeforeDelete != null ? cursorBeforeDelete.getCount() : "NULL") + "***");

        // A pop needs more than one browse row, so the bottom entry always stays. With exactly one
        // row, nothing is deleted and the method returns false.
        if (cursorBeforeDelete != null && cursorBeforeDelete.getCount() > 1) {

            // The last row of selectAllBrowses is treated as the current screen. The row before it
            // becomes the one to restore, so this depends on the query's ordering.
            cursorBeforeDelete.moveToLast();
            long rowId = cursorBeforeDelete.getLong(cursorBeforeDelete.getColumnIndex("_id"));
            int fragmentId = cursorBeforeDelete.getInt(cursorBeforeDelete.getColumnIndex("fragmentId"));

            // The top entry is deleted before the second query runs. The re-read cursor therefore
            // shows the stack after the pop, for example 3 rows before and 2 after.
            contentManager.deleteBrowse(rowId);

            if (contentManager != null) {
                cursorAfterDelete = contentManager.selectAllBrowses();
            }

            MASCLog.w(this, "setPreviousFragment rowId:" + rowId + "|fragmentId:" + fragmentId + "|afterBrowsesCursorCount:" + (cursorAfterDelete != null ? cursorAfterDelete.getCount() : "NULL") + "***");

            // The previous entry is read from the fresh cursor and not from cursorBeforeDelete.
            // That cursor was loaded before the delete and still holds the removed row.
            if (cursorAfterDelete.getCount() > 0) {
                success = true;

                if (showFragment) {
                    cursorAfterDelete.moveToLast();
                    int afterDeleteFragmentId = cursorAfterDelete.getInt(cursorAfterDelete.getColumnIndex("fragmentId"));
                    long afterDeleteItemId = cursorAfterDelete.getLong(cursorAfterDelete.getColumnIndex("itemId"));
                    String afterDeleteItemStatus = cursorAfterDelete.getString(cursorAfterDelete.getColumnIndex("itemStatus"));

                    MASCLog.w(this, "setPreviousFragment AfterDelete fragmentId:" + afterDeleteFragmentId + "|itemId:" + afterDeleteItemId + "|itemStatus:" + afterDeleteItemStatus + "***");

                    // The first argument is false, passed where the click handlers pass true, so
                    // setFragment gets a different flag when restoring a popped entry. When
                    // setFragment fails, success becomes false even though the row was already
                    // deleted.
                    success = setFragment(false, afterDeleteFragmentId, afterDeleteItemId, afterDeleteItemStatus);
                }
            } else {
                success = false;
            }
        }

        // Both cursors are closed on every path, including the early exits where one was never
        // opened.
        if (cursorBeforeDelete != null) {
            if (!cursorBeforeDelete.isClosed()) {
                cursorBeforeDelete.close();
            }
        }

        if (cursorAfterDelete != null) {
            if (!cursorAfterDelete.isClosed()) {
                cursorAfterDelete.close();
            }
        }

        MASCLog.w(this, "setPreviousFragment success:" + success + "***");

        return success;
    }

    /**
     * Calls popBackStack once for each fragment the manager currently holds. The size is read once
     * before the loop, so the count is fixed even though the back stack shrinks as pops run. Pops
     * are asynchronous, so the fragments are not yet gone when this returns.
     */
    protected void removeAllFragments() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager == null) {
            MASCLog.e(this, "removeAllFragments fragmentManager NULL");
        } else if (fragmentManager.getFragments() == null) {
            MASCLog.e(this, "removeAllFragments fragmentManager.getFragments() NULL");
        } else {
            int fragmentsListSize = fragmentManager.getFragments().size();

            MASCLog.w(this, "removeAllFragments fragmentsListSize:" + fragmentsListSize + "***");

            // Example: with 3 attached fragments, this posts 3 pops. Any extra pops past the back
            // stack depth do nothing.
            for (int i = 0; i < fragmentsListSize; i++) {
                fragmentManager.popBackStack();

                MASCLog.w(this, "removeAllFragments index " + i + "***");
            }
        }
    }

    //region Protected
    protected void openSupport() {
        Functions.openUservoice(this);
    }

    /**
     * Each help option sets intentHelpOptions before leaving the activity, marking that the user
     * went to a help page rather than leaving the app.
     */
    protected void openInviteFriends() {
        intentHelpOptions = true;

        Intent inviteFriendsIntent = new Intent(this, InviteFriendsActivity.class);
        startActivity(inviteFriendsIntent);
    }

    protected void openSubscriptionInfo() {
        intentHelpOptions = true;

        Intent aboutIntent = new Intent(this, AboutActivity.class);
        aboutIntent.putExtra(AboutActivity.ABOUT_PAGE_TITLE, getString(R.string.subscription_info_string));
        aboutIntent.putExtra(AboutActivity.ABOUT_PAGE_MESSAGE, getString(R.string.subscription_info_message));
        aboutIntent.putExtra(AboutActivity.ABOUT_USE_WEBVIEW, false);

        startActivity(aboutIntent);
    }

    protected void openPrivacyPolicy() {
        intentHelpOptions = true;

        Intent aboutIntent = new Intent(this, AboutActivity.class);
        aboutIntent.putExtra(AboutActivity.ABOUT_PAGE_TITLE, getString(R.string.privacy_policy_string));
        // Privacy policy and terms come from stored content and are shown in a WebView.
        // Subscription info uses a string resource and plain text instead.
        aboutIntent.putExtra(AboutActivity.ABOUT_PAGE_MESSAGE, SharedPreferencesWrapper.getContentPrivacyPolicyString(this));
        aboutIntent.putExtra(AboutActivity.ABOUT_USE_WEBVIEW, true);

        startActivity(aboutIntent);
    }

    protected void openTermsOfUse() {
        intentHelpOptions = true;

        Intent aboutIntent = new Intent(this, AboutActivity.class);
        aboutIntent.putExtra(AboutActivity.ABOUT_PAGE_TITLE, getString(R.string.terms_of_use_string));
        aboutIntent.putExtra(AboutActivity.ABOUT_PAGE_MESSAGE, SharedPreferencesWrapper.getContentTermsString(this));
        aboutIntent.putExtra(AboutActivity.ABOUT_USE_WEBVIEW, true);

        startActivity(aboutIntent);
    }

    protected void openAbout() {
        intentHelpOptions = true;

        Intent aboutIntent = new Intent(this, AboutActivity.class);
        startActivity(aboutIntent);
    }

    protected void addGreetingMASCNumbers() {
        MASCLog.w(this, "addGreetingMASCNumbers");

        // Runtime permissions exist only from Android M on. Older versions grant them at install,
        // so the greeting opens directly there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If record audio is not yet granted, the request is in flight and the flow stops
            // here. It resumes only through the permission result for request code 653.
            boolean recordAudioAllowed = PermissionFunctions.askRecordAudioPermission(this, 653);
            if (!recordAudioAllowed) {
                return;
            }

            boolean writeFileAllowed = PermissionFunctions.askWriteExternalStoragePermission(this, 657);
            if (!writeFileAllowed) {
                // Remembers which action to retry once the storage permission result arrives for
                // request code 657.
                lastPermissionAction = 691;
                return;
            }
        }

        // The argument -1L means no specific contact.
        onContactDetailAddGreeting(-1L);
    }
    //endregion

    //region ActionBar
    public void setActionbarTitle(String title) {
        // The title image is hidden by default and shown only for the launch-security and hub
        // screens.
        actionbarTitleImage.setVisibility(View.GONE);

        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        if (mascBaseFragment instanceof AppLaunchSecurityFragment || mascBaseFragment instanceof HubFragment) {
            actionbarTitleImage.setVisibility(View.VISIBLE);
        }

        actionbarTitle.setText(title);
    }
    //endregion

    //region Drawer
    public void signOut() {
        MASCLog.w(this,"signOut");

        // The user is sent to login and this activity finishes only if signoutAccount reports
        // success. Otherwise the user stays on this screen.
        if (SharedPreferencesWrapper.signoutAccount(this)) {

            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
    }
    //endregion

    //region Start
    public void runInitialProcesses(final boolean showProgressDialog) {

        Handler runInitialProcessesHandler = new Handler();
        runInitialProcessesHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isDoNotDisturb = SharedPreferencesWrapper.isAccountDoNotDisturb(TopActivity.this);
                    refreshActionBarAvailability(false, isDoNotDisturb);

                    long accountId = SharedPreferencesWrapper.getSessionAccountId(TopActivity.this);
                    // An accountId of -1 means there is no session, which always leads to signOut.
                    boolean isSessionActive = (accountId != -1L);
                    String refreshToken = SharedPreferencesWrapper.getSessionRefreshToken(TopActivity.this);
                    long lastTimestamp = SharedPreferencesWrapper.getSessionTimestamp(TopActivity.this);
                    long expirationPeriod = SharedPreferencesWrapper.getSessionExpirationPeriod(TopActivity.this);
                    long now = System.currentTimeMillis();

                    MASCLog.w(TopActivity.this, "runInitialProcesses isSessionActive:" + isSessionActive + "|refreshToken:" + (FormatUtility.isValid(refreshToken) ? "SET" : "EMPTY") + "|lastTimestamp:" + lastTimestamp + "|expirationPeriod:" + expirationPeriod + "|now:" + now + "***");

                    ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();
                    MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

                    // The session has expired: lastTimestamp + expirationPeriod is earlier than
                    // now. Example: 1000 + 500 < 1600. Only a token refresh is requested here, and
                    // no data loads run on this pass.
                    if (isSessionActive && lastTimestamp + expirationPeriod < now) {
                        if (((MascApplication) getApplication()).getDataService() != null) {
                            ((MascApplication) getApplication()).getDataService().refreshToken();
                        }
                    } else if (isSessionActive && lastTimestamp + expirationPeriod >= now) {
                        String notificationIntentExtra = "";

                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            if (extras.containsKey("notificationIntentExtra")) {
                                notificationIntentExtra = extras.getString("notificationIntentExtra", "");
                            }
                        }

                        // A non-empty notificationIntentExtra means the launch came from a
                        // notification. In that case only the referenced thread is fetched, and
                        // the full refresh below is skipped.
                        if (!notificationIntentExtra.contentEquals("")) {
                            JSONObjectWrapper intentExtrasObject = new JSONObjectWrapper();

                            // A blank or whitespace-only extra leaves an empty object, so all
                            // three ids fall back to -1. Malformed JSON throws JSONException,
                            // which the outer catch logs.
                            if (FormatUtility.isValidTrim(notificationIntentExtra)) {
                                intentExtrasObject = new JSONObjectWrapper(notificationIntentExtra.trim());
                            }

                            long hubId = intentExtrasObject.get("intentExtraHubId", -1);
                            long threadId = intentExtrasObject.get("intentExtraThreadId", -1);
                            long accountIdNotification = intentExtrasObject.get("intentExtraAccountId", -1);

                            Cursor threadCursor = null;

                            if (contentManager != null) {
                                threadCursor = contentManager.selectThread(threadId);

                                if (threadCursor != null) {
                                    if (threadCursor.getCount() > 0) {
                                        threadCursor.moveToFirst();

                                        String threadSid = threadCursor.getString(threadCursor.getColumnIndex("sid"));

                                        MASCLog.e(TopActivity.this, "intentExtraObject:" + intentExtrasObject + "|sid:" + threadSid + "***");

                                        if (((MascApplication) getApplication()).getDataService() != null) {
                                            // The thread is queried only when its local row has no
                                            // valid sid. If the thread id is not stored locally at
                                            // all, nothing is queried.
                                            if (!FormatUtility.isValid(threadSid)) {
                                                ((MascApplication) getApplication()).getDataService().queryThreadItem(null, true, hubId, threadId, accountIdNotification);
                                            }
                                        }
                                    }
                                }
                            }

                            if (threadCursor != null) {
                                if (!threadCursor.isClosed()) {
                                    threadCursor.close();
                                }
                            }

                        } else {
                            // The progress dialog is shown only when the caller asked for it and
                            // the hub list is empty. If the current fragment is not a HubFragment,
                            // the count counts as 0, so the dialog shows.
                            boolean hubListZeroCount = false;
                            int hubFragmentListCount = 0;
                            if (mascBaseFragment instanceof HubFragment) {
                                hubFragmentListCount = ((HubFragment) mascBaseFragment).getListCount();
                            }
                            hubListZeroCount = (hubFragmentListCount == 0);

                            Cursor contactsCursor = null;

                            if (contentManager != null) {
                                contactsCursor = contentManager.findAllContacts(Long.parseLong(String.valueOf(accountId)), true);
                            }

                            // The contacts query gets its own flag: true when there are no stored
                            // contacts or the cursor is null.
                            boolean contactListZeroCount = (contactsCursor == null || contactsCursor.getCount() == 0);

                            MASCLog.w(TopActivity.this, "runInitialProcesses onPostCreate:" + onPostCreate + "|showProgressDialog:" + showProgressDialog + "|hubListZeroCount:" + hubListZeroCount + "|hubFragmentListCount:" + hubFragmentListCount + "***");

                            // All fetches pass false as the last argument. The operator, ad and
                            // usage calls never show progress.
                            queryHub(showProgressDialog ? hubListZeroCount : false, false);
                            queryContacts(contactListZeroCount, showProgressDialog ? hubListZeroCount : false, false);
                            fetchSubscription(showProgressDialog ? hubListZeroCount : false, false);
                            fetchSubscriptionAllowedNumbers(showProgressDialog ? hubListZeroCount : false, false);
                            fetchGallery(showProgressDialog ? hubListZeroCount : false, false);
                            fetchBlockedNumbers(showProgressDialog ? hubListZeroCount : false, false);
                            fetchBlockedEmails(showProgressDialog ? hubListZeroCount : false, false);
                            fetchAvailability(showProgressDialog ? hubListZeroCount : false, false);
                            fetchStatistics(showProgressDialog ? hubListZeroCount : false, false);
                            fetchAudioMessages(showProgressDialog ? hubListZeroCount : false, false);
                            queryAccount(showProgressDialog ? hubListZeroCount : false);
                            fetchOperator(false);
                            fetchAd();
                            logUsage();

                            // The timer starts only after the fetches are issued, and only on this
                            // full-load path.
                            timer.startTimer(true);

                            if (contactsCursor != null) {
                                if (!contactsCursor.isClosed()) {
                                    contactsCursor.close();
                                }
                            }
                        }
                    } else {
                        // Any state with no active session ends in signOut.
                        signOut();
                    }
                } catch (JSONException e) {
                    MASCLog.print(TopActivity.this, e);
                }
            }
        }, 550);
    }

    /**
     * Refreshes the allowed-number subscription data and the account without showing progress.
     */
    public void refreshDIDCount() {
        MASCLog.w(this, "refreshDIDCount");

        fetchSubscriptionAllowedNumbers(false, false);

        queryAccount(false);
    }

    /**
     * Re-reads do-not-disturb from preferences so the action bar and drawer match the stored
     * state.
     */
    public void onAlarmReceived() {
        MASCLog.w(this, "onAlarmReceived");

        boolean isDoNotDisturb = SharedPreferencesWrapper.isAccountDoNotDisturb(this);

        refreshActionBarAvailability(false, isDoNotDisturb);

        refreshDrawerList();
    }
    //endregion

    public void onNewMessageClicked(View view) {
        MASCLog.w(this, "onNewMessageClicked");

        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        // Reopening fragment 120 is skipped when the new-message screen is already current.
        if (!(mascBaseFragment instanceof FooterNewMessageFragment)) {
            setFragment(true, 120, -1L, null);
        }
    }

    public void onDialerClicked(View view) {
        MASCLog.w(this, "onDialerClicked");

        openDialerActivity();
    }

    public void onFavoritesClicked(View view) {
        MASCLog.w(this, "onFavoritesClicked");

        MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        // First tap opens contacts with status 302. While already on contacts with another status,
        // the list switches to 302 in place. Tapping again while on 302 switches to fragment 102.
        if (!(mascBaseFragment instanceof ContactsFragment)) {
            openContactsActivity(105, String.valueOf(302));
        } else {
            if (mascBaseFragment instanceof ContactsFragment) {
                if (((ContactsFragment) mascBaseFragment).getContactStatus() != 302) {
                    ((ContactsFragment) mascBaseFragment).refreshAdapter(true, 302, SharedPreferencesWrapper.getLastSort(this), null);
                    return;
                }
            }

            if (mascBaseFragment instanceof ContactsFragment) {
                if (((ContactsFragment) mascBaseFragment).getContactStatus() == 302) {
                    setFragment(true, 102, -1L, null);
                }
            }
        }
    }

    public void onCameraClicked(View view) {
        MASCLog.w(this, "onCameraClicked");

        // The view is registered each time so that openContextMenu has a menu to show for it.
        registerForContextMenu(view);
        openContextMenu(view);
    }

    public void onNewEmailClicked(View view) {
        MASCLog.w(this, "onNewEmailClicked");

        openComposeMailActivity("");
    }

    //region Fragment
    @Override
    public void onCreateBaseFragment(MASCBaseFragment mascBaseFragment) {
        MASCLog.w(this, "onCreateBaseFragment mascBaseFragment:" + (mascBaseFragment != null ? mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "") : "NULL") + "***");
    }

    @Override
    public void onViewCreatedBaseFragment(MASCBaseFragment mascBaseFragment) {
        ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();
        Cursor cursorBrowse = null;

        if (contentManager != null) {
            cursorBrowse = contentManager.selectAllBrowses();
        }

        MASCLog.w(this, "onViewCreatedBaseFragment mascBaseFragment:" + (mascBaseFragment != null ? mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "") : "NULL") + "|cursorBrowseCount:" + (cursorBrowse != null ? cursorBrowse.getCount() : "NULL") + "***");

        // Any browse history shows the previous button in place of the drawer. A null cursor,
        // which happens when ContentManager is null, would throw here.
        if (cursorBrowse.getCount() > 0) {
            actionbarDrawerButton.setVisibility(View.GONE);
            actionbarPreviousButton.setVisibility(View.VISIBLE);
        }

        if (cursorBrowse != null) {
            if (!cursorBrowse.isClosed()) {
                cursorBrowse.close();
            }
        }

        SharedPreferencesWrapper.getSessionAccountId(this);

        // The ellipsis and new buttons and the title padding are reset on every fragment, so
        // settings from an earlier screen do not carry over.
        actionbarEllipsisButton.setVisibility(View.GONE);
        actionbarNewButton.setVisibility(View.GONE);
        actionbarTitleButton.setPadding(0, 0, 0, 0);

        // The launch-security screen hides all navigation, even when history exists.
        if (mascBaseFragment instanceof AppLaunchSecurityFragment) {
            actionbarDrawerButton.setVisibility(View.GONE);
            actionbarPreviousButton.setVisibility(View.GONE);
        } else if (mascBaseFragment instanceof HubFragment) {
            actionbarDrawerButton.setVisibility(View.VISIBLE);
            actionbarPreviousButton.setVisibility(View.GONE);
            // The hub always shows the drawer, regardless of history. The 225 left padding shifts
            // the title where the drawer button sits.
            actionbarTitleButton.setPadding(225, 0, 0, 0);
        } else if (mascBaseFragment instanceof ContactDetailsFragment) {
            actionbarTitleButton.setPadding(225, 0, 0, 0);
        } else if (mascBaseFragment instanceof ContactsFragment) {
            actionbarTitleButton.setPadding(225, 0, 0, 0);
        } else if (mascBaseFragment instanceof HubThreadFragment) {
            actionbarEllipsisButton.setVisibility(View.VISIBLE);
        } else if (mascBaseFragment instanceof GalleryFragment) {
            actionbarNewButton.setVisibility(View.VISIBLE);
        } else if (mascBaseFragment instanceof MASCNumbersFragment) {
            JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);

            // The new button appears only while the account has no numbers, so at most one can be
            // added from here.
            if (mascNumbers == null || mascNumbers.length() == 0) {
                actionbarNewButton.setVisibility(View.VISIBLE);
            }
        } else if (mascBaseFragment instanceof SettingAudioMessages) {
            actionbarNewButton.setVisibility(View.VISIBLE);
        } else if (mascBaseFragment instanceof SettingBlockedNumbers) {
            actionbarNewButton.setVisibility(View.VISIBLE);
        } else if (mascBaseFragment instanceof SettingBlockedEmails) {
            actionbarNewButton.setVisibility(View.VISIBLE);
        } else if (mascBaseFragment instanceof SettingAvailability) {
            actionbarNewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreatedBaseFragment(MASCBaseFragment mascBaseFragment) {
        MASCLog.w(this, "onActivityCreatedBaseFragment mascBaseFragment:" + (mascBaseFragment != null ? mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "") : "NULL") + "***");
    }

    @Override
    public void onStartBaseFragment(MASCBaseFragment mascBaseFragment) {
        MASCLog.w(this, "onStartBaseFragment mascBaseFragment:" + (mascBaseFragment != null ? mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "") : "NULL") + "***");
    }

    @Override
    public void onResumeBaseFragment(MASCBaseFragment mascBaseFragment) {
        MASCLog.w(this, "onResumeBaseFragment mascBaseFragment:" + (mascBaseFragment != null ? mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "") : "NULL") + "***");
    }
    //endregion
}
