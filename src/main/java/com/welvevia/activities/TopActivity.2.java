package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.tasks.FileSaveFromUriTask;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.belrifen.dev.wrappers.Timer;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.FooterNewMailFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.fragments.SettingAudioMessages;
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
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Base for the app's top-level screens. It routes activity results to the current fragment, tracks
 * how many of these activities are started, and decides on each resume whether the launch security
 * lock screen has to be shown.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener,
        AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener, MASCDataService.MASCDataServiceListener,
        HeaderListener, FooterListener, AppLaunchSecurityListener, HubListener, HubThreadListener,
        HubThreadShowImageListener, ContactsListener, ContactDetailListener, ContactDialogFragmentListener,
        GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener,
        RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener, FileSaveTaskListener {
    /**
     * The last request codes used to start the camera, phone images and device files pickers. They
     * stay -1 until one is launched, and they decide whether a later result also reopens the
     * gallery.
     */
    private int lastCameraRequestCode = -1;
    private int lastPhoneImagesRequestCode = -1;
    private int lastDeviceFilesRequestCode = -1;

    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    protected Timer timer;

    private Timer smsTimer;

    protected boolean onPostCreate = false;

    // flags that skip the launch security lock screen on the next resume
    private boolean onCall = false;

    /**
     * Each intent* flag below is set just before or while an outside activity returns. It keeps
     * the following onResume from showing the lock screen, and onResume clears it again, so it
     * covers only one resume.
     */
    private boolean intentAttachmentFromDevice = false;

    private boolean intentAttachmentForMail = false;

    // when user launches the help options
    private boolean intentHelpOptions = false;

    private boolean intentCropImage = false;

    private boolean intentGalleryFromCamera = false;

    private boolean intentGalleryFromDevice = false;

    protected boolean uploadToGalleryOnly = false;

    /**
     * Filled from the id array returned by request 658 just before importContacts(true) runs.
     */
    private ArrayList<Long> selectedNativeContactIds;

    /*
     * camera and phone gallery
     */
    private Date photoDate = null;

    /**
     * photoUri, photoUri2, photoDate and rotateXDegrees survive process death through
     * onSaveInstanceState and onRestoreInstanceState, because the camera app can outlive this
     * activity.
     */
    private Uri photoUri = null;

    private Uri photoUri2 = null;

    private int rotateXDegrees = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentReceived) {
        // The billing helper gets every result first. Its return value is only logged, so a result
        // it handled still reaches the switch below.
        MASCLog.w(this, "onActivityResult inAppBillingHelperNotNull:" + (inAppBillingHelper != null) + "***");

        // With no billing helper no result is dispatched at all, not even the subclass hook or
        // super.
        if (inAppBillingHelper == null)
            return;

        boolean inAppBillingHelperActivityResult = inAppBillingHelper.handleActivityResult(requestCode, resultCode, intentReceived);

        MASCLog.w(this, "onActivityResult inAppBillingHelperActivityResult:" + inAppBillingHelperActivityResult + "***");

        // Subclasses can claim a result by returning false from this hook. Then neither super nor
        // the dispatch below runs.
        if (onTopActivityActivityResult(requestCode, resultCode, intentReceived)) {
            super.onActivityResult(requestCode, resultCode, intentReceived);

            try {
                Bundle bundle;
                // Results go to the fragment the application last recorded, which onResume keeps
                // current. Each case checks its type, so a result that arrives while another
                // screen is showing is dropped or handled another way.
                MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

                MASCLog.w(this, "onActivityResult requestCode:" + requestCode + "|resultCode:" + resultCode + "|RESULT_OK:" + RESULT_OK + "|RESULT_CANCELED:" + RESULT_CANCELED + "|fragment:"
                        + (fragment != null ? fragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "") : "NULL") + "***");

                // Only 614 and 615 are also handled on a non-OK result. The Hub thread can still
                // be opened, and the rating timestamp is cleared either way.
                if (resultCode == RESULT_OK) {
                    switch (requestCode) {
                        // attachment chosen for a new mail
                        case 606: {
                            bundle = intentReceived.getExtras();
                            if (bundle != null) {
                                // A bundle without "intentChosenFile" gives new File(null), which
                                // throws NullPointerException. Only JSONException is caught below.
                                File file = new File(bundle.getString("intentChosenFile"));

                                if (fragment instanceof FooterNewMailFragment)
                                    ((FooterNewMailFragment) fragment).setAttachment(file);
                            }
                            break;
                        }

                        // camera images
                        case 607:
                        case 608:
                        case 609:
                            // Set before processing so that the resume which follows the camera
                            // does not lock the screen.
                            intentGalleryFromCamera = true;
                            processCameraImage(intentReceived);
                            break;

                        // file chosen from the device
                        case 610: {
                            intentAttachmentFromDevice = true;

                            // 712 marks a device file pick started from the gallery, so the
                            // gallery is reopened before the file is handled.
                            if (lastDeviceFilesRequestCode == 712)
                                openGalleryActivity();

                            bundle = intentReceived.getExtras();
                            if (bundle != null) {
                                File file = new File(bundle.getString("intentChosenFile"));

                                // Contact and profile screens need a cropped picture. Other
                                // screens send the file straight to the gallery upload choices.
                                if (fragment instanceof ContactDetailsFragment || fragment instanceof SettingMyInformation)
                                    cropImage(null, file, true);
                                else
                                    galleryUploadChoices(file);
                            }
                            break;
                        }

                        // cropped image
                        case 611: {
                            // Set before the null check, so a failed crop also skips the lock
                            // screen on the next resume.
                            intentCropImage = true;

                            String imagePath = intentReceived.getStringExtra("image-path");
                            if (imagePath == null) {
                                ViewUtility.showToast(this, "Crop image failed.", true);
                                // This returns instead of breaking, which also skips everything
                                // after the switch. Nothing follows it now.
                                return;
                            }

                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                            // Contact and profile screens take the cropped bitmap and stop here. A
                            // null bitmap falls through to the gallery path below.
                            if (bitmap != null && fragment instanceof ContactDetailsFragment) {
                                ((ContactDetailsFragment) fragment).addImage(bitmap, false, true, true);
                                break;
                            }

                            if (bitmap != null && fragment instanceof SettingMyInformation) {
                                ((SettingMyInformation) fragment).addImage(bitmap);
                                break;
                            }

                            // Only one of the pending pick codes is consumed and reset to -1, so
                            // the gallery is reopened once per pick.
                            if (lastPhoneImagesRequestCode == 711) {
                                lastPhoneImagesRequestCode = -1;
                                openGalleryActivity();
                            } else if (lastCameraRequestCode == 608) {
                                lastCameraRequestCode = -1;
                                openGalleryActivity();
                            }

                            galleryUploadChoices(new File(imagePath));
                            break;
                        }

                        // photo chosen from the phone gallery
                        case 612: {
                            intentGalleryFromDevice = true;

                            Uri data = intentReceived.getData();
                            if (data == null) {
                                ViewUtility.showToast(this, "Invalid photo.", true);
                                break;
                            }

                            MASCLog.w(this, "Selected photo:" + data.getPath() + "***");

                            if (fragment instanceof GalleryFragment || fragment instanceof FooterNewMailFragment
                                    || fragment instanceof HubThreadFragment || fragment instanceof FooterNewMessageFragment) {
                                // The picked URI is resolved through the content resolver to get
                                // its display name, which decides the cache file extension.
                                Cursor cursor = getContentResolver().query(data, null, null, null, null);
                                cursor.moveToFirst();
                                String sourceFilename = cursor.getString(cursor.getColumnIndex("_display_name"));
                                cursor.close();

                                File jpegFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpeg");
                                // GIFs keep a .gif extension so they are not treated as JPEG. The
                                // check is case-sensitive for only the two spellings ".gif" and
                                // ".GIF". Both names come from the current millisecond, for
                                // example 1700000000000.jpeg.
                                File temporaryFile = sourceFilename.contains(".gif") || sourceFilename.contains(".GIF")
                                        ? new File(getCacheDir(), System.currentTimeMillis() + ".gif") : jpegFile;

                                MASCLog.w(this, "sourceFilename:" + (sourceFilename == null ? "NULL" : sourceFilename)
                                        + "|temporaryFile:" + (temporaryFile != null ? temporaryFile.getName() : "NULL") + "***");

                                // The copy runs off the main thread. Its completion comes back
                                // through FileSaveTaskListener with request code 752.
                                new FileSaveFromUriTask(this, this, null, -1L, 752, false, null, data)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[]{temporaryFile});
                            } else if (fragment instanceof ContactDetailsFragment || fragment instanceof SettingMyInformation) {
                                // The boolean tells cropImage whether the caller is a contact or
                                // profile screen.
                                cropImage(data, null, true);
                            } else {
                                cropImage(data, null, false);
                            }
                            break;
                        }

                        // Hub
                        case 614: {
                            bundle = intentReceived.getExtras();
                            if (bundle != null) {
                                // -1 defaults mean "absent". A hub thread opens only for a
                                // positive id, but the ad click is recorded even when the id is
                                // -1.
                                long adId = bundle.getLong("intentLong", -1);
                                int hubId = bundle.getInt("intentInt", -1);

                                MASCLog.w(this, "onActivityResult hubId:" + hubId + "|adId:" + adId + "***");

                                if (hubId > 0) {
                                    openHubThreadActivity(hubId, -1, false);
                                }

                                recordClickedAd(adId);
                            }
                            break;
                        }

                        case 615:
                            // clear the next rating/review timestamp
                            SharedPreferencesWrapper.clearNextRatingReviewTimestamp(this);
                            break;

                        // native contacts chosen for import
                        case 658: {
                            bundle = intentReceived.getExtras();
                            if (bundle != null && bundle.getBoolean("intentImportContactStatus", false)) {
                                // Importing all contacts first asks for confirmation in modal 205.
                                // The import itself then starts from that dialog's answer, not
                                // here.
                                if (bundle.getBoolean("intentImportContactSelectAll", false)) {
                                    CustomModalFragment.show(this, getString(R.string.warning_string),
                                            "This may take a longer time to fetch and submit to server all the native contact details. Continue importing all contacts?",
                                            205, getString(R.string.cancel_string), getString(R.string.import_all_string), null);
                                } else {
                                    String selectedContacts = bundle.getString("intentImportContactSelectedContacts", "");
                                    JSONArrayWrapper contactIds;
                                    // An invalid or empty selection gives an empty id list, so the
                                    // import still runs with no contacts chosen.
                                    if (JSONArrayWrapper.isValid(selectedContacts))
                                        contactIds = new JSONArrayWrapper(selectedContacts);
                                    else
                                        contactIds = new JSONArrayWrapper();

                                    selectedNativeContactIds = new ArrayList<>();
                                    for (int ctr = 0; ctr < contactIds.length(); ctr++)
                                        selectedNativeContactIds.add(contactIds.getLong(ctr));

                                    importContacts(true);
                                }
                            }
                            break;
                        }

                        default:
                            break;
                    }
                } else {
                    switch (requestCode) {
                        // Hub
                        case 614: {
                            bundle = intentReceived.getExtras();
                            if (bundle != null) {
                                int hubId = bundle.getInt("intentInt", -1);

                                MASCLog.w(this, "onActivityResult hubId:" + hubId + "***");

                                if (hubId > 0) {
                                    openHubThreadActivity(hubId, -1, false);
                                }
                            }
                            break;
                        }

                        case 615:
                            // clear the next rating/review timestamp
                            SharedPreferencesWrapper.clearNextRatingReviewTimestamp(this);
                            break;

                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                MASCLog.print(this, e);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onTopActivityStart();

        // Clears the pending notification with id 99 whenever any top activity comes to the front.
        NotificationMessage.cancel(this, 99);

        ((MascApplication) getApplication()).incrementTopActivitiesStarted();

        // Redirect URLs are kept per session account and loaded into the application on start.
        // onStop writes them back for the same account.
        HashMap<String, String> redirectingUrls = SharedPreferencesWrapper.getRedirectingUrls(this, SharedPreferencesWrapper.getSessionAccountId(this));
        ((MascApplication) getApplication()).setRedirectingUrls(redirectingUrls);

        // The data service reports to whichever top activity started last. The count was
        // incremented just above.
        if (((MascApplication) getApplication()).getDataService() != null)
            ((MascApplication) getApplication()).getDataService().setMASCDataServiceListener(this,
                    ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onTopActivityRestoreInstanceState(savedInstanceState);

        // Each key is read only if it was saved. The date pattern must match the one used in
        // onSaveInstanceState or parsing fails.
        if (savedInstanceState.containsKey("dateCameraIntentStarted"))
            photoDate = FormatUtility.getFormattedDate(this, FormatUtility.TIMEZONE_UTC,
                    savedInstanceState.getString("dateCameraIntentStarted"), "yyyy-MM-dd HH:mm:ss.SSSZ");

        if (savedInstanceState.containsKey("cameraPictureUriState"))
            photoUri2 = Uri.parse(savedInstanceState.getString("cameraPictureUriState"));

        if (savedInstanceState.containsKey("photoUriState"))
            photoUri = Uri.parse(savedInstanceState.getString("photoUriState"));

        rotateXDegrees = savedInstanceState.getInt("rotateXDegreesState");
    }

    /*
     * called after onStart and onRestoreInstanceState, before onResume
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onTopActivityPostCreate();

        // sync the toggle state after onRestoreInstanceState has occured
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fragment list is walked from the newest entry back to the first non-null one, and
        // any MASCBaseFragment found becomes the application's current fragment. The local
        // fragment then holds the last entry examined, not necessarily the recorded one.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = ((MascApplication) getApplication()).getFragment();

        MASCLog.w(this, "onResume fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "***");

        if (fragmentManager == null)
            MASCLog.e(this, "onResume fragmentManager NULL");
        else if (fragmentManager.getFragments() == null)
            MASCLog.e(this, "onResume fragmentManager.getFragments() NULL");
        else {
            int fragmentsListSize = fragmentManager.getFragments().size();
            MASCLog.e(this, "onResume fragmentsListSize:" + fragmentsListSize + "***");
            if (fragmentsListSize > 0) {
                int ctr = fragmentsListSize - 1;

                do {
                    fragment = (Fragment) fragmentManager.getFragments().get(ctr);

                    if (ctr >= 0) {
                        MASCLog.w(this, "onResume fragmentOnStack index " + ctr + ":"
                                + (fragment != null ? fragment.getClass().getName() : "NULL") + "***");

                        if (fragment != null && fragment instanceof MASCBaseFragment)
                            ((MascApplication) getApplication()).setFragment(fragment);
                    }

                    ctr--;
                    MASCLog.w(this, "onResume index " + ctr + "***");
                } while (fragment == null && ctr >= 0);
            }
        }

        // The hook receives the recorded fragment, which may still be the earlier one if the walk
        // found no MASCBaseFragment.
        onTopActivityResume((MASCBaseFragment) ((MascApplication) getApplication()).getFragment());

        boolean isAccountLaunchSecurity = SharedPreferencesWrapper.isAccountLaunchSecurity(this);
        int topActivitiesStarted = ((MascApplication) getApplication()).getTopActivitiesStarted();

        MASCLog.w(this, "isAccountLaunchSecurity:" + isAccountLaunchSecurity
                + "|topActivitiesStarted:" + topActivitiesStarted
                + "|intentHelpOptions:" + intentHelpOptions
                + "|intentGalleryFromCamera:" + intentGalleryFromCamera
                + "|intentGalleryFromDevice:" + intentGalleryFromDevice
                + "|intentAttachmentFromDevice:" + intentAttachmentFromDevice
                + "|intentAttachmentForMail:" + intentAttachmentForMail
                + "|intentCropImage:" + intentCropImage
                + "|uploadToGallery:" + uploadToGalleryOnly
                + "|onCall:" + onCall
                + "***");

        // The audio messages screen refreshes instead of locking. The fetch is posted so it runs
        // after onResume returns.
        if (fragment != null && fragment instanceof SettingAudioMessages) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fetchAudioMessages(true, false);
                }
            });
        }// otherwise show the lock screen
        else if (isAccountLaunchSecurity && topActivitiesStarted <= 1 && !intentHelpOptions && !intentGalleryFromCamera && !intentGalleryFromDevice && !intentAttachmentFromDevice && !intentAttachmentForMail
                && !intentCropImage && !uploadToGalleryOnly && !onCall) {
            // lock the slide menu
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerList);
            setFragment(true, 101, -1, null);
        }

        // The flags are cleared after the check above so each one skips the lock only once.
        // uploadToGalleryOnly is not cleared here.
        if (intentHelpOptions)
            intentHelpOptions = false;

        if (intentGalleryFromCamera)
            intentGalleryFromCamera = false;

        if (intentGalleryFromDevice)
            intentGalleryFromDevice = false;

        if (intentAttachmentFromDevice)
            intentAttachmentFromDevice = false;

        if (intentAttachmentForMail)
            intentAttachmentForMail = false;

        if (intentCropImage)
            intentCropImage = false;

        // Returning from a call refreshes the hub and statistics once, posted after onResume.
        if (onCall) {
            onCall = false;

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    queryHub(true, false);
                    fetchStatistics(true, false);
                }
            });
        }

        if (fragment instanceof MASCNumbersFragment) {
            MASCNumbersFragment mascNumbersFragment = (MASCNumbersFragment) fragment;
            // A number purchase requested by the fragment while this activity was away is carried
            // out now. The request is cleared so it runs once.
            if (mascNumbersFragment.isPurchaseNewDID()) {
                purchaseNumber();
                mascNumbersFragment.purchaseNewDID(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

        MASCLog.w(this, "onPause fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "***");

        // Dialogs and refresh spinners are closed on pause so none are left showing or are
        // restored over the lock screen.
        if (fragment != null)
            fragment.dismissRefreshLayout();

        FragmentManager manager = getSupportFragmentManager();

        if (manager != null) {
            for (int ctr = 0; ctr < Constants.DIALOG_FRAGMENT_TAGS.length; ctr++) {
                DialogFragment dialogFragment = (DialogFragment) manager.findFragmentByTag(Constants.DIALOG_FRAGMENT_TAGS[ctr]);

                if (dialogFragment != null)
                    dialogFragment.dismiss();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The subclass hook may return a different bundle. Values are added to that one, and super
        // is called last so its state is saved with them.
        outState = onTopActivitySaveInstanceState(outState);

        if (photoDate != null)
            outState.putString("dateCameraIntentStarted",
                    FormatUtility.getFormattedDate(photoDate, FormatUtility.TIMEZONE_UTC, "yyyy-MM-dd HH:mm:ss.SSSZ"));

        if (photoUri2 != null)
            outState.putString("cameraPictureUriState", photoUri2.toString());

        if (photoUri != null)
            outState.putString("photoUriState", photoUri.toString());

        outState.putInt("rotateXDegreesState", rotateXDegrees);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The started count falls here and rises in onStart. The lock screen test in onResume
        // depends on the two staying balanced.
        onTopActivityStop();

        ((MascApplication) getApplication()).decrementTopActivitiesStarted();

        HashMap<String, String> redirectingUrls = ((MascApplication) getApplication()).getRedirectingUrls();
        SharedPreferencesWrapper.setRedirectingUrls(this, SharedPreferencesWrapper.getSessionAccountId(this), redirectingUrls);

        // The timers stop on every stop. Both are used here without a null check, so they must be
        // created before the activity first stops.
        timer.stopTimer();
        smsTimer.stopTimer();
    }

    @Override
    protected void onDestroy() {
        // The subclass cleans up before the application's reference to the top activity is
        // cleared.
        onTopActivityDestroy();

        ((MascApplication) getApplication()).setTopActivity(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle must follow configuration changes, or its indicator gets out of step
        // with the drawer.
        drawerToggle.onConfigurationChanged(newConfig);
    }
}
