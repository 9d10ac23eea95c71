package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.colorpicker.listeners.OnColorPickerListener;
import com.belrifen.dev.colorpicker.views.ColorPickerDialog;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.tasks.FileSaveFromBitmapTask;
import com.belrifen.dev.tasks.FileSaveFromUriTask;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.belrifen.dev.wrappers.PermissionFunctions;
import com.belrifen.dev.wrappers.Timer;

import com.crashlytics.android.Crashlytics;

import com.welvevia.AzureHandler;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.adapters.DrawerListAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.ChooseAvatarDialogFragment;
import com.welvevia.dialogfragments.ChooseGalleryDialogFragment;
import com.welvevia.dialogfragments.ConfirmAppLaunchSecurityDialogFragment;
import com.welvevia.dialogfragments.ContactDetailAddGreetingDialogFragment;
import com.welvevia.dialogfragments.ContactDetailEmailDialogFragment;
import com.welvevia.dialogfragments.ContactDetailImageDialogFragment;
import com.welvevia.dialogfragments.ContactDetailPhoneDialogFragment;
import com.welvevia.dialogfragments.ContactDetailSelectEmailDialogFragment;
import com.welvevia.dialogfragments.ContactDetailSelectPhoneDialogFragment;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.MASCNumbersAssignDialogFragment;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_1;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_2;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_3;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_4;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_5;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_6;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_7;
import com.welvevia.dialogfragments.SMSAttachmentDialogFragment;
import com.welvevia.dialogfragments.SendImageDialogFragment;
import com.welvevia.dialogfragments.ShowGalleryImageDialogFragment;
import com.welvevia.dialogfragments.ShowImageDialogFragment;
import com.welvevia.dialogfragments.UpdateContactSelectDialogFragment;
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
import com.welvevia.models.AudioMessageGreeting;
import com.welvevia.models.MASCNumber;
import com.welvevia.models.Message;
import com.welvevia.models.Recipient;
import com.welvevia.models.Subscription;
import com.welvevia.tasks.FileDownloadTask;
import com.welvevia.tasks.FilterHubTask;
import com.welvevia.tasks.QueryDatabaseTask;
import com.welvevia.tasks.SetHubDataTask;
import com.welvevia.tasks.api.QueryHubTask;
import com.welvevia.tasks.api.QueryThreadTask;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import eu.janmuller.android.simplecropimage.CropImageActivity;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import trash.AndroidCustomFieldScribe;

/**
 * Base for the app's top-level screens. It routes activity results to the current fragment, tracks
 * how many of these activities are started, and decides on each resume whether the launch security
 * lock screen has to be shown.
 * <p>
 * Shared base for screens that route all fragment, dialog and download callbacks through the
 * current fragment held by the application object. Subclasses supply the lifecycle hooks declared
 * below.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener,
		AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener, ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener, FileSaveTaskListener {

	private enum AnimationState {
		SHOW_STARTED, SHOW_ENDED, HIDE_STARTED, HIDE_ENDED, 
	}

	private RelativeLayout actionbarDrawerButton;
	private RelativeLayout actionbarEllipsisButton;
	/**
	 * Shown only when the account has no numbers and hidden once it has at least one. Request 434
	 * toggles it, and it must be bound before that reply arrives or the toggle will throw.
	 */
	private RelativeLayout actionbarNewButton;
	private RelativeLayout actionbarPreviousButton;
	private TextView actionbarTitle;
	private LinearLayout actionbarTitleButton;
	private ImageView actionbarTitleImage;
	/**
	 * Assigned in onCreate; onAvailabilityToggle dereferences both without a null check, so they
	 * must be set before that callback can fire.
	 */
	protected DrawerLayout drawerLayout;
	protected ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Gallery ids chosen for the 557 reply. When null, that reply does no local clean-up.
	 */
	private ArrayList<Long> galleryIdsSelected;
	// Rebuilt empty each time the hub screen (102) is opened, so a selection never carries over
	// from an earlier visit.
	/**
	 * Hub ids whose local rows are removed when a 513 reply succeeds. The 514 handler replaces the
	 * list for each hub it finds empty, so after that loop it holds at most the last such hub.
	 */
	private ArrayList<Long> hubIdsToDelete;
	private File imageFile;
	/**
	 * Decides which message the 441 reply shows. It must be set before the request is sent,
	 * because the reply only reads it.
	 */
	private boolean launchSecurity;
	private RelativeLayout mainProgressBar;
	/**
	 * Holds the phone number that replies 413, 414 and 415 read back. Replies 413 to 415 read it
	 * without a null check, so it must be set before those requests go out.
	 */
	private JSONObjectWrapper myInformationData;
	private String phoneNumberToCall;
	/**
	 * Filled from the id array returned by request 658 just before importContacts(true) runs.
	 */
	private ArrayList<Long> selectedNativeContactIds;
	private Animation slideHide;
	private Animation slideShow;
	private Timer smsTimer;
	/**
	 * The timer is protected so subclasses can control it. smsTimer is private to this class.
	 */
	protected Timer timer;
	/**
	 * The last request codes used to start the camera, phone images and device files pickers. They
	 * stay -1 until one is launched, and they decide whether a later result also reopens the
	 * gallery.
	 */
	/**
	 * Each of these stays -1 until its flow is first started.
	 */
	/**
	 * A value of -1 means no request is pending. Each of these holds the argument to replay once
	 * permission is granted.
	 */
	private int lastCameraRequestCode = -1;
	/**
	 * Holds which flow stopped at the storage-permission prompt: 681 camera, 686 phone images, 687
	 * device files, 688 mail documents, 689 greeting setting, 690 contact greeting, 691 number
	 * greeting, 692 mail attachment, 693 contact from a vCard, 694 gallery save.
	 */
	/**
	 * -1 means no action is waiting on a permission result; 694 marks a gallery save held up by
	 * the write permission.
	 */
	private int lastPermissionAction = -1;
	/**
	 * -1 means no phone-image request is waiting for a follow-up action.
	 */
	private int lastPhoneImagesRequestCode = -1;
	private int lastDeviceFilesRequestCode = -1;
	/**
	 * Set while the first refresh after creation is still running. Replies 505, 510 and 555 check
	 * it so they do not open screens or navigate during that refresh. Reply 510 resets it whatever
	 * its outcome.
	 */
	protected boolean onPostCreate = false;
	// flags that skip the launch security lock screen on the next resume
	/**
	 * When true, reply 561 places a call as soon as the operator number arrives, and reply 437
	 * redials temporaryCallPhoneNumber.
	 */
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
	/**
	 * Reply 505 clears this flag after a successful contacts refresh while the contacts list is on
	 * screen.
	 */
	private boolean openImportContactsDialog = false;
	/**
	 * While true, back presses skip every unsent-SMS and unsent-email discard prompt, so the user
	 * can leave while a send is under way.
	 */
	/**
	 * Reset at the start of every reply, whatever its request code, so a failed or unrelated reply
	 * also unblocks sending.
	 */
	private boolean isSendingSMS = false;
	/**
	 * While true, a 510 reply only clears the flag and does not open the matching thread. This
	 * keeps a group send from jumping into one recipient's thread.
	 */
	private boolean isSendingGroupSMS = false;
	/**
	 * Reply 510 clears this flag when a new thread, whose hub id is still 0, receives its hub.
	 */
	private boolean isSendingMail = false;
	/**
	 * Marks a paged hub query. When it is set, a 204 reply does not empty the hub list and does
	 * not wipe the stored hub data, because an empty later page does not mean the hub is empty.
	 * Request 510 and the 204 branch both reset it.
	 */
	private boolean queryHubPage = false;
	/**
	 * Holds the requested availability while the data-service call is pending; it is set before
	 * the call so the value is in place even if the reply comes back quickly.
	 */
	/**
	 * The do-not-disturb value that was requested. Reply 470 applies it only on success; on
	 * failure the stored value is shown again instead.
	 */
	private boolean pendingDoNotDisturbFlag = false;
	/**
	 * Set for an upload that should only land in the gallery. Reply 555 resets it on every
	 * outcome.
	 */
	protected boolean uploadToGalleryOnly = false;
	/**
	 * Reply 519 clears this flag after a successful send.
	 */
	private boolean uploadToGallerySendMMS = false;
	/**
	 * While true, a successful 505 reply treats the newest contact as the one just added. The flag
	 * is cleared after that reply is handled.
	 */
	private boolean addContact = false;
	/**
	 * Reply 505 clears this flag on the contact detail path.
	 */
	private boolean updateContact = false;
	/**
	 * Reply 443 clears this flag once the audio list is stored.
	 */
	private boolean saveAudioGreeting = false;
	/**
	 * Set by a successful 541 reply. The next successful 502 reply, on the path that refreshes the
	 * screens, clears it.
	 */
	private boolean addedNewNumber = false;
	/**
	 * Set by a successful 456 reply so that the 455 reply which follows can tell the fetch came
	 * from an add. The 455 reply clears it.
	 */
	private boolean addAvailability = false;
	protected boolean confirmExit = true;
	private JSONObjectWrapper attachment = null;
	/**
	 * Number that gets the newest greeting from reply 443 when no detail or update screen is
	 * showing. Reply 541 clears it.
	 */
	/**
	 * Holds the number being built by the add-number wizard, or null when no wizard is running.
	 * onMASCNumbersAddNumberStoreNew and onMASCNumbersAddNumberStoreProfile set it, and
	 * onMASCNumbersAddNumberCancel clears it. The color picker reads it to choose between going
	 * back to the wizard and updating the edit fragment. The voicemail, screen-calls and confirm
	 * handlers use it without a null check, so a store step must run before any of them.
	 */
	private MASCNumber mascNumberToBeEdited = null;
	/**
	 * Number redialled once by reply 437 while onCall is set; it is cleared right after the
	 * redial.
	 */
	private String temporaryCallPhoneNumber = null;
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
	private QueryHubTask queryHubTask = null;
	private QueryThreadTask queryThreadTask = null;
	/**
	 * The bar starts hidden, so the first animated show can start at once.
	 */
	/**
	 * The initial state is HIDE_ENDED, which matches the progress bar being hidden at startup.
	 */
	private AnimationState animationState = AnimationState.HIDE_ENDED;
	
	/*** Reward Video ***/
	@Override
	protected void onRewardVideoAdLoaded() {
		MASCLog.w(this, "onRewardVideoAdLoaded");
		// The data service may not be running yet, so each call through it is guarded. When it is
		// null the call is skipped without retrying.
		if (((MascApplication) getApplication()).getDataService() != null)
			((MascApplication) getApplication()).getDataService().resetAdCounters(this, true);
	}

	@Override
	protected void continueWithoutRewardVideoAd() {
		MASCLog.w(this, "continueWithoutRewardVideoAd");
		// Continuing without a reward video takes the same path as a loaded one, so the ad
		// counters are reset either way.
		onRewardVideoAdLoaded();
	}

	@Override
	protected void onRecycleDIDRewardVideoAdLoaded() {
		MASCLog.w(this, "onRecycleDIDRewardVideoAdLoaded");
		Fragment fragment = ((MascApplication) getApplication()).getFragment();
		// The DID purchase only proceeds if the numbers screen is the current fragment. On any
		// other screen the reward is not acted on.
		if (fragment instanceof MASCNumbersFragment) {
			((MASCNumbersFragment) fragment).purchaseNewDID(true);
		}
	}
	/*** End Reward Video ***/
	
	/*** Ad Start ***/
	private long addGreetingContactId;
	private String emailUsername;
	/**
	 * Holds the gallery id across a pending storage permission request; it is reset to -1 once a
	 * save attempt finishes.
	 */
	private long galleryIdToSave;
	private String phoneNumberToAdd;
	/**
	 * Message kept so that reply 437 can send it again. It is cleared as soon as it is resent, so
	 * each stored message is retried at most once.
	 */
	private Message temporaryMessage;
	// Rebuilt empty each time a thread screen (103) is opened, so selected ids from another thread
	// are dropped.
	/**
	 * Thread ids removed locally when a 514 reply succeeds. It is emptied after every successful
	 * 514, so a later reply never deletes the same ids twice.
	 */
	private ArrayList<Long> threadIdsSelected;
	private String vcardUrl;

	@Override
	protected void onAdPurchaseSuccessful(String orderID, String storeSKU, String developerPayload, String expiryDate) {
		MASCLog.w(this, "onAdPurchaseSuccessful orderId:" + ((orderID != null) ? orderID : "NULL") + "|storeSid:" + ((storeSKU != null) ? storeSKU : "NULL") + "|developerPayload:" + ((developerPayload != null) ? developerPayload : "NULL") + "|expiryDate:" + ((expiryDate != null) ? expiryDate : "NULL") + "***");

		// Show dialog
		CustomModalFragment.show(this, getString(R.string.success_string), getString(R.string.purchase_thank_you_message), 227, getString(R.string.ok_string), null);

		// Call Service to Add Subscription
		if (((MascApplication) getApplication()).getDataService() != null)
			((MascApplication) getApplication()).getDataService().addSubscription(this, false, 2, ((MascApplication) getApplication()).getAzureGCMRegistrationId(), 2, orderID, storeSKU, developerPayload, expiryDate);
	}

	@Override
	protected void onAdSendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	protected void onAdDataServiceStarted() {
		// Register Listener
		if (((MascApplication) getApplication()).getDataService() != null)
			((MascApplication) getApplication()).getDataService().setMASCDataServiceListener(this, ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
		// This runs after the listener is registered, so results from the initial processes reach
		// this activity.
		runInitialProcesses(false);
	}

	@Override
	protected void continueWithoutAd(long hubId, int position) {
		MASCLog.w(this, "continueWithoutAd hubId:" + hubId + "|position:" + position + "***");
		Intent intent = new Intent(this, HubThreadActivity.class);
		intent.putExtra("paramLong", hubId);
		intent.putExtra("paramInt", position);
		startActivity(intent);
	}

	@Override
	protected void onNetworkAdLoaded(long hubId, int position) {
		MASCLog.w(this, "onNetworkAdLoaded hubId:" + hubId + "|position:" + position + "***");
		// A loaded network ad opens the hub thread immediately, the same as having no ad.
		continueWithoutAd(hubId, position);
	}

	@Override
	protected boolean onMASCAdShown(long hubId, int position) {
		// The ad id and image URL are read from shared preferences and are not passed in by the
		// caller.
		long adId = SharedPreferencesWrapper.getAdId(this);
		String adImageUrl = SharedPreferencesWrapper.getAdImageUrl(this);
		MASCLog.w(this, "onMASCAdShown adId:" + adId + "|adImageUrl:" + adImageUrl + "***");

		// Check whether url is valid
		if (FormatUtility.isValid(adImageUrl)) {
			// Launch Web View Activity
			Intent intent = new Intent(this, WebViewCommonActivity.class);
			intent.putExtra(WebViewCommonActivity.EXTRA_URL, adImageUrl);
			intent.putExtra(WebViewCommonActivity.EXTRA_HAS_TITLE_BAR, false);
			intent.putExtra(WebViewCommonActivity.EXTRA_LONG, adId);
			// This narrows hubId to int, so any id above Integer.MAX_VALUE is truncated.
			intent.putExtra(WebViewCommonActivity.EXTRA_INT, (int) hubId);
			// Request code 614 identifies the result coming back from this web view.
			startActivityForResult(intent, 614);
			return true;
		} else {
			// Continue without Ad
			continueWithoutAd(hubId, position);
			// The return value reports whether the ad screen was launched. When the URL is invalid
			// it returns false after already continuing to the thread.
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize Fabric
		Fabric.with(this, new Crashlytics());

		// Reference View
		View mainView = View.inflate(this, R.layout.main, null);
		drawerLayout = (DrawerLayout) mainView.findViewById(R.id.mainDrawerLayout);
		drawerList = (ListView) mainView.findViewById(R.id.mainDrawerList);
		mainProgressBar = (RelativeLayout) mainView.findViewById(R.id.mainProgressBar);

		// Set Content View
		setContentView(mainView);

		// Get Fragment Top of Stack
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = null;
		if ((fragmentManager != null) && (fragmentManager.getFragments() != null)) {
			// The last fragment in the manager's list is taken as the one on top. The null checks
			// cover an empty or absent list, in which case the implementation receives null.
			int size = fragmentManager.getFragments().size();
			if (size > 0)
				fragment = fragmentManager.getFragments().get(size - 1);
		}

		// Call Implementation
		onTopActivityCreate(fragment);

		// Set The Drawer Shadow
		drawerLayout.setDrawerShadow(R.mipmap.drawer_shadow, GravityCompat.END);

		// Set Drawer Item Listener
		drawerList.setOnItemClickListener(this);

		// Refresh Menu List
		refreshDrawerList();

		// Enable Drawer
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerList);

		// Set The Action Bar
		final ActionBar actionBar = getActionBar();
		// Without an action bar none of the actionbar* fields are assigned. Any later use of them
		// must allow for null.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);

			// Reference Action Bar Layout
			View actionBarView = View.inflate(this, R.layout.actionbar, null);
			actionbarDrawerButton = (RelativeLayout) actionBarView.findViewById(R.id.actionbarIconDrawer);
			actionbarPreviousButton = (RelativeLayout) actionBarView.findViewById(R.id.actionbarIconPrevious);
			actionbarEllipsisButton = (RelativeLayout) actionBarView.findViewById(R.id.actionbarIconEllipsis);
			actionbarNewButton = (RelativeLayout) actionBarView.findViewById(R.id.actionbarIconNew);
			actionbarTitleButton = (LinearLayout) actionBarView.findViewById(R.id.actionbarTitleButton);
			actionbarTitleImage = (ImageView) actionBarView.findViewById(R.id.actionbarTitleImage);
			actionbarTitle = (TextView) actionBarView.findViewById(R.id.actionbarTitle);

			// Set Custom View To Action Bar
			actionBar.setCustomView(actionBarView);

			// Set The Listeners
			actionbarTitleButton.setOnClickListener(this);
			actionbarDrawerButton.setOnClickListener(this);
			actionbarPreviousButton.setOnClickListener(this);
			actionbarEllipsisButton.setOnClickListener(this);
			actionbarNewButton.setOnClickListener(this);

			// Initialize Action Bar Availability
			refreshActionBarAvailability(false, SharedPreferencesWrapper.isAccountDoNotDisturb(this));
		}

		// Drawer Toggle
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_drawer, R.string.masc_app_name, R.string.masc_app_name) {
			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View view) {
				MASCLog.w(view.getContext(), "onDrawerClosed");
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				MASCLog.w(drawerView.getContext(), "onDrawerOpened");
				// The drawer list is rebuilt on every open, not only at creation, so its items
				// reflect state that changed while it was closed.
				if (drawerView == drawerList) {
					// Refresh Menu List
					refreshDrawerList();
				}
			}
		};

		// Set The Drawer Toggle
		drawerLayout.setDrawerListener(drawerToggle);

		// Create Timer
		timer = new Timer(771, 15000, this);
		smsTimer = new Timer(772, 30000, this);

		// Initialize UserVoice SDK
		Functions.initializeUservoice(this);

		// Start TestFairy SDK
		Functions.beginTestFairy(this);

		// Set App Loggedin Status
		SharedPreferencesWrapper.setAppLoggedInFirstTime(this);

		// Set Top Activity in MASC Application
		((MascApplication) getApplication()).setTopActivity(this);

		// Set User Information in Crashlytics
		logCrashlyticsUserInformation();

		// Show
		slideShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		slideShow.setDuration(200);
		slideShow.setInterpolator(new AccelerateDecelerateInterpolator());
		slideShow.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				MASCLog.w(TopActivity.this, "slideShow onAnimationEnd");
				animationState = AnimationState.SHOW_ENDED;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				MASCLog.w(TopActivity.this, "slideShow onAnimationStart");
				// The progress bar becomes visible when the show animation starts, but it is only
				// set to GONE when the hide animation ends. This keeps it visible throughout both
				// animations. animationState records the phase so callers can tell a running
				// animation from a finished one.
				animationState = AnimationState.SHOW_STARTED;
				mainProgressBar.setVisibility(View.VISIBLE);
			}
		});

		// Hide
		slideHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		slideHide.setDuration(200);
		slideHide.setInterpolator(new AccelerateDecelerateInterpolator());
		slideHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				MASCLog.w(TopActivity.this, "slideHide onAnimationEnd");
				animationState = AnimationState.HIDE_ENDED;
				mainProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				MASCLog.w(TopActivity.this, "slideHide onAnimationStart");
				animationState = AnimationState.HIDE_STARTED;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Dispatches permission results by request code. Only 651, 652, 653, 654, 656 and 657 are
		// handled here, and every other code goes to the superclass. Each handled branch treats an
		// empty grantResults array the same as a denial, so a cancelled request never runs the
		// pending action.
		MASCLog.w(
				this,
				"onRequestPermissionsResult requestCode:" + requestCode + "|permissionsCount:" + ((permissions != null) ? permissions.length : "NULL") + "|grantResultsCount:" + ((grantResults != null) ? grantResults.length : "NULL")
						+ "***");

		// This cast throws ClassCastException if the application's current fragment is not a
		// MASCBaseFragment. A null fragment passes the cast, and the instanceof checks in case 653
		// then simply fail.
		MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();

		switch (requestCode) {
		case 651:
			// Notify the user if the permission is denied or the request was cancelled
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callMASCOperator(phoneNumberToCall);
			} else {
				ViewUtility.showToast(this, "Call access is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
			}
			break;
		case 652:
			// Notify the user if the permission is denied or the request was cancelled
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// This reopens the camera with the request code saved before the permission
				// prompt. lastCameraRequestCode is -1 if openCamera was never asked for.
				openCamera(lastCameraRequestCode);
			} else {
				ViewUtility.showToast(this, "Camera access is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
			}
			break;
		case 653:
			// Notify the user if the permission is denied or the request was cancelled
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The greeting flow to resume is picked from the fragment currently shown. When
				// none of the three fragment types matches, a non-null mascNumberToBeEdited still
				// routes to the MASC numbers greeting. If that is null too, the grant is ignored.
				if (fragment instanceof SettingAudioMessages)
					addGreetingSettingAudioMessage();
				else if (fragment instanceof ContactDetailsFragment)
					addGreetingContactDetail(addGreetingContactId);
				else if (fragment instanceof MASCNumberUpdateNumberFragment)
					addGreetingMASCNumbers();
				else if (mascNumberToBeEdited != null)
					addGreetingMASCNumbers();
			} else {
				ViewUtility.showToast(this, "Audio Recording access is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
			}
			break;
		case 654:
			// Notify the user if the permission is denied or the request was cancelled
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Resume Import Contacts or Edit MASC Operator
				if (openImportContactsDialog)
					openImportContactsActivity();
				else
					AzureHandler.editMascOperatorNativeContact(this);
			} else {
				// Read Permission is denied
				ViewUtility.showToast(this, "Contacts access is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
			}
			break;
		case 656:
			// Notify the user if the permission is denied or the request was cancelled
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Resume Edit MASC Operator
				AzureHandler.editMascOperatorNativeContact(this);
			} else {
				// Write Permission is denied
				ViewUtility.showToast(this, "Write contacts access is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
			}
			break;
		case 657:
			// Notify the user if the permission is denied or the request was cancelled
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Code 657 covers several actions that share one permission request, so the action
				// to resume is chosen by lastPermissionAction. That field must be set before the
				// permission is requested. If it still holds -1 or any code not listed here,
				// nothing runs and no toast is shown.
				switch (lastPermissionAction) {
				case 681:
					openCamera(lastCameraRequestCode);
					break;
				case 686:
					openPhoneImages(lastPhoneImagesRequestCode);
					break;
				case 687:
					openDeviceFiles(lastDeviceFilesRequestCode);
					break;
				case 688:
					openMailDocuments();
					break;
				case 689:
					addGreetingSettingAudioMessage();
					break;
				case 690:
					// This reuses the contact id stored when the greeting was first requested. If
					// no request stored one, the field's default of 0 is passed.
					addGreetingContactDetail(addGreetingContactId);
					break;
				case 691:
					addGreetingMASCNumbers();
					break;
				case 692:
					onMailAttachmentClicked(attachment);
					break;
				case 693:
					onHubThreadAddContactFromVcard(vcardUrl);
					break;
				case 694:
					onGallerySave(galleryIdToSave);
					break;
				}
			} else {
				// On denial, this switch maps the same action codes to a message. 687 and 688
				// share a text, and so do 689, 690 and 691. An unlisted action stays silent.
				switch (lastPermissionAction) {
				case 681:
					ViewUtility.showToast(this, "Saving of photo to device is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				case 686:
					ViewUtility.showToast(this, "Phone Gallery access is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				case 687:
					ViewUtility.showToast(this, "Fetching of files from device is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				case 688:
					ViewUtility.showToast(this, "Fetching of files from device is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				case 689:
					ViewUtility.showToast(this, "Saving of audio files to device is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				case 690:
					ViewUtility.showToast(this, "Saving of audio files to device is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				case 691:
					ViewUtility.showToast(this, "Saving of audio files to device is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				case 692:
					ViewUtility.showToast(this, "Downloading of mail attachments to device is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				case 693:
					ViewUtility.showToast(this, "Downloading of vCards to device is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				case 694:
					ViewUtility.showToast(this, "Saving of gallery images to device is denied.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
					break;
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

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
                                            Constants.ALERTBOX_IMPORT_ALL_CONTACTS, getString(R.string.cancel_string), getString(R.string.import_all_string), null);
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
                            bundle = intentReceived != null ? intentReceived.getExtras() : null;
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
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getAudioFile() != null && fm.getAudioFile().exists()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this SMS?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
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
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getRecipients().size() > 0) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this SMS?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getAudioFile() != null && fm.getAudioFile().exists()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this SMS?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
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
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (!fm.getSubject().contentEquals("")) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this email?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (!fm.getBody().contentEquals("")) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this email?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getFileAttachments().size() > 0) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this email?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
                else if (fm.getGalleryAttachments().size() > 0) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard this email?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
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
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            if (fragment instanceof SettingMyInformation) {
                SettingMyInformation fm = ((SettingMyInformation) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes to " + getString(R.string.my_information_string) + "?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            if (fragment instanceof SettingSecurityAppLaunch) {
                SettingSecurityAppLaunch fm = ((SettingSecurityAppLaunch) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // MASC Number update number
            if (fragment instanceof MASCNumberUpdateNumberFragment) {
                MASCNumberUpdateNumberFragment fm = ((MASCNumberUpdateNumberFragment) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes to this profile?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // MASC Audio Messages
            if (fragment instanceof SettingAudioMessagesAddUpdate) {
                SettingAudioMessagesAddUpdate fm = ((SettingAudioMessagesAddUpdate) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }

            // Blocked Numbers / Emails
            if (fragment instanceof SettingBlockedNumbersAddUpdate) {
                SettingBlockedNumbersAddUpdate fm = ((SettingBlockedNumbersAddUpdate) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
                            null);
                    return;
                }
            }
            if (fragment instanceof SettingBlockedEmailsAdd) {
                SettingBlockedEmailsAdd fm = ((SettingBlockedEmailsAdd) fragment);
                if (fm.isDataChanged()) {
                    CustomModalFragment.show(this, "Confirm Discard", "Are you sure you want to discard the changes?",
                            Constants.ALERTBOX_BACKPRESS, getString(R.string.cancel_string), getString(R.string.discard_string),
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


	@Override
    public boolean onContextItemSelected(MenuItem item) {
		MASCLog.w(this, "onContextItemSelected item:" + item.getTitle() + "***");

		try{
			// The current fragment is read before the switch because case 301 needs it. Any
			// JSONException is logged and then handled by the super call.
			MASCBaseFragment fragmentBase = (MASCBaseFragment)((MascApplication)this.getApplication()).getFragment();
	
			switch(item.getItemId()){
			// Camera selections pass their own code (607, 608 or 609), not the menu id. Image and
			// file selections pass the menu id itself.
			case 720:
				openCamera(607);
				return true;
			case 721:
				openPhoneImages(721);
				return true;
			// Cases that end with break fall through to super.onContextItemSelected for the return
			// value. Cases that return true consume the event here.
			case 710:
				openCamera(608);
				break;
			case 715:
				openCamera(609);
				break;
			case 711:
				openPhoneImages(711);
				break;
			case 716:
				openPhoneImages(716);
				break;
			case 712:
				openDeviceFiles(712);
				break;
			case 725:
				openDeviceFiles(725);
				return true;
			case 722:
				ContactDetailImageDialogFragment.show(this);
				return true;
			case 724:
				ChooseAvatarDialogFragment.show(this);
				return true;
			case 726:
				Cursor cursorGallery = SharedPreferencesWrapper.getGallery(this, SharedPreferencesWrapper.getSessionAccountId(this));
				if(cursorGallery != null && cursorGallery.getCount() > 0)
					ChooseGalleryDialogFragment.show(this, "");
				else
					CustomModalFragment.show(this, getString(R.string.error_string), "No available image in the gallery.", -1, getString(R.string.ok_string), null);
				// The cursor is closed whether or not the gallery dialog was shown.
				if(cursorGallery != null)
					cursorGallery.close();
				return true;
			case 727:
				openMailDocuments();
				return true;
			case 305:
				UpdateContactSelectDialogFragment.show(this, phoneNumberToAdd);
				return true;
			case 301:
				if(!(fragmentBase instanceof ContactDetailsFragment)){
					// This builds the contactStatus string as the code 301, then "@#@#@", then the
					// number. For example, number 5551234 gives "301@#@#@5551234".
					String contactStatus = String.valueOf(301);
					String str2 = "@#@#@" + phoneNumberToAdd;
					contactStatus += str2;
					JSONObjectWrapper jsonObjContactDetails = new JSONObjectWrapper();
					jsonObjContactDetails.put("contactStatus", contactStatus);
					jsonObjContactDetails.put("contactObject", new JSONObjectWrapper());
					openContactDetailsActivity(jsonObjContactDetails.toString());
				}
				// The number is cleared after each use, so a later 301 selection does not reuse an
				// old number.
				phoneNumberToAdd = "";
				return true;
			case 306:
				return true;
			}
		}catch(JSONException jsone){MASCLog.print(this, jsone);}
	
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onContextMenuClosed(Menu menu){
		super.onContextMenuClosed(menu);
	}
	
	@SuppressWarnings("unused")
	private void openHubThreadActivity(long entityId, int operationId){
		openHubThreadActivity(entityId, operationId, true);
	}
	
	private void openHubThreadActivity(long entityId, int operationId, boolean validateFragments){
		boolean isActivityHubThreadActivity = ((MascApplication)TopActivity.this.getApplication()).getTopActivity() instanceof HubThreadActivity;
		MASCLog.w(this, "openHubThreadActivity hubId:" + entityId + "|position:" + operationId + "|isHubThreadActivity:" + isActivityHubThreadActivity + "***");	
		
		
		if(isActivityHubThreadActivity){
			MASCBaseFragment fragmentBase;
			boolean isStackManageable;
			// Step back until the hub thread fragment is on top
			do{
				fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
				if(!(fragmentBase instanceof HubThreadFragment)){
					if(setPreviousFragment(true))
						fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
				}
				isStackManageable = fragmentBase instanceof HubThreadFragment;
			}while(!isStackManageable);	
			
			if(isStackManageable && entityId > 0){
				((HubThreadFragment)fragmentBase).refreshAdapter(entityId, 762, false, -1, "");
			}
		}else{
			MASCBaseFragment fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
			MASCLog.w(this, "openHubThreadActivity fragment:" + (fragmentBase != null ? fragmentBase.getClass().getName() : "NULL") + "***"); 
			if(fragmentBase instanceof HubThreadFragment)
				setPreviousFragment(true);
			
			// When validateFragments is true, HubThreadActivity is not started here. The ids go to
			// showInterstitialAd instead. When it is false, the activity starts at once with
			// paramLong and paramInt.
			if(validateFragments)
				showInterstitialAd(entityId, operationId);
			else{
				Intent intent = new Intent(this, HubThreadActivity.class);
				intent.putExtra("paramLong", entityId);
				intent.putExtra("paramInt", operationId);
				startActivity(intent);
			}
		}
	}
	
	private void openContactsActivity(int screen, String contactStatus){
		MASCLog.w(this, "openContactsActivity screen:" + screen + "|contactStatus:" + contactStatus + "***");
		Intent intent = new Intent(this, ContactsActivity.class);
		intent.putExtra("paramInt", screen);
		intent.putExtra("paramString", contactStatus);
		startActivity(intent);
	}
	
	private void openContactDetailsActivity(String dataString){
		openContactDetailsActivity(-1, dataString);
	}
	
	private void openGalleryActivity(){
		MASCBaseFragment fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
		MASCLog.w(this, "openGalleryActivity fragment:" + (fragmentBase != null ? fragmentBase.getClass().getName() : "NULL") + "***"); 
		if(!(fragmentBase instanceof GalleryFragment)){
			Intent intent = new Intent(this, GalleryActivity.class);
			startActivity(intent);
		}
	}
	
	private void openContactDetailsActivity(long id, String dataString){
		MASCBaseFragment fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
		MASCLog.w(this, "openContactDetailsActivity contactId:" + id + "|dataString:" + (dataString != null ? dataString : "NULL") + "|fragment:" + (fragmentBase != null ? fragmentBase.getClass().getName() : "NULL") + "***"); 
		// If contact details are already on screen, they are updated in place instead of opening a
		// new activity.
		if(fragmentBase instanceof ContactDetailsFragment){
			try{
				long existingContactId = ((ContactDetailsFragment)fragmentBase).getContactId();
				
				JSONObjectWrapper jsonObjContactDetails = new JSONObjectWrapper();
				// Empty or blank data leaves an empty object, so contactStatus defaults to "".
				if(FormatUtility.isValidTrim(dataString))
					jsonObjContactDetails = new JSONObjectWrapper(dataString.trim());
				String contactDetails = jsonObjContactDetails.get("contactStatus", "");
				
				MASCLog.w(this, "openContactDetailsActivity existingContactId:" + existingContactId + "|contactDetails:" + contactDetails + "***");				
				// If no contact is loaded yet (id <= 0), the fragment takes the new id and object
				// and re-initializes. Otherwise only the status string changes and the
				// changed-data flag is cleared.
				if(existingContactId <= 0){
					JSONObjectWrapper contactObject = jsonObjContactDetails.get("contactObject", new JSONObjectWrapper());
					((ContactDetailsFragment)fragmentBase).setContactId(id);
					((ContactDetailsFragment)fragmentBase).setContactDetails(contactDetails);
					((ContactDetailsFragment)fragmentBase).setContactObject(contactObject);
					((ContactDetailsFragment)fragmentBase).initialize(true);
				}
				else{
					((ContactDetailsFragment)fragmentBase).setContactDetails(contactDetails);
					((ContactDetailsFragment)fragmentBase).clearDataChanged(true);
				}
			}catch(JSONException jsone){MASCLog.print(this, jsone);}			
		}
		else{
			Intent intent = new Intent(this, ContactDetailsActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("objectString", dataString);
			startActivity(intent);
		}
	}
	
	private void openImportContactsActivity(){
		MASCLog.w(this, "openImportContactsActivity");
		openImportContactsDialog = true;
		// The flag is set before the permission request. On API 23 and later the method returns
		// early while permission is pending, so the flag is what lets the import flow resume.
		if (Build.VERSION.SDK_INT >= 23){
			if(!PermissionFunctions.askReadContactsPermission(this, 654))
				return;
		}
		// The selection list is reset each time the import screen opens. Result code 658
		// identifies that screen's result.
		selectedNativeContactIds = new ArrayList<Long>();
		Intent intent = new Intent(this, ImportContactsActivity.class);
		startActivityForResult(intent, 658);
	}

	private void openHubPreviewMailActivity(long id){
		MASCBaseFragment fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
		MASCLog.w(this, "openHubPreviewMailActivity threadId:" + id + "|fragment:" + (fragmentBase != null ? fragmentBase.getClass().getName() : "NULL") + "***"); 
		if(!(fragmentBase instanceof HubPreviewMailFragment)){
			Intent intent = new Intent(this, HubPreviewMailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}
	
	private void openComposeMailActivity(String dataString){
		MASCBaseFragment fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
		boolean supportEmail = false;
		MASCLog.w(this, "openComposeMailActivity data:" + (dataString != null ? dataString : "NULL") + "|fragment:" + (fragmentBase != null ? fragmentBase.getClass().getName() : "NULL") + "***"); 
		if(!(fragmentBase instanceof FooterNewMailFragment)){
			if(FormatUtility.isValidTrim(dataString)){
				String [] dataArray = dataString.split("@#@#@");
				supportEmail = dataArray != null && dataArray.length > 3 ? Boolean.valueOf(dataString.split("@#@#@")[3]) : Boolean.valueOf(false);
			}
			
			ArrayList<String> fromArray = SharedPreferencesWrapper.getAccountMASCEmailAddressesList(this); 
			MASCLog.w(this, "openComposeMailActivity fromArrayCount:" + (fromArray != null ? fromArray.size() : "NULL") + "|supportEmail:" + supportEmail + "***");
			// If this is not a support mail and the account has no sender addresses, fragment 131
			// is shown instead of the compose screen.
			if(!supportEmail && (fromArray == null || fromArray.size() == 0))
				setFragment(true, 131, -1, null);
			else{
				Intent intent = new Intent(this, ComposeMailActivity.class);
				intent.putExtra("objectString", dataString);
				startActivity(intent);
			}
		}
	}
	
	private void openComposeMailActivity(String email, String subject, long galleryId, boolean supportEmail){
		MASCBaseFragment fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
		MASCLog.w(this, "openComposeMailActivity emailAddress:" + email + "|subject:" + subject + "|galleryId:" + galleryId + "|supportEmail:" + supportEmail + "|fragment:" + (fragmentBase != null ? fragmentBase.getClass().getName() : "NULL") + "***");
		if(supportEmail)
			Utilities.composeEmail(this, email, "Submitting Report to MASC Support", " ", "Email to MASC Support");
		else
			openComposeMailActivity(email + "@#@#@" + (!FormatUtility.isValid(subject) ? " " : subject) + "@#@#@" + galleryId + "@#@#@" + String.valueOf(supportEmail));
	}
	
	private void openDialerActivity(){
		MASCBaseFragment fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
		MASCLog.w(this, "openDialerActivity fragment:" + (fragmentBase != null ? fragmentBase.getClass().getName() : "NULL") + "***"); 
		if(!(fragmentBase instanceof FooterDialerFragment)){
			Intent intent = new Intent(this, DialerActivity.class);
			startActivity(intent);
		}
	}
	
	private void refreshDrawerList(){
		MASCLog.w(this, "refreshDrawerList");
		// The first call installs the base drawer lists. Later calls switch the existing adapter
		// to the upgrade lists and refresh it.
		if(drawerList.getAdapter() != null){
			int[] drawerStrings = Constants.DRAWER_LIST_WITH_UPGRADE;
			int[] drawerIcons = Constants.DRAWER_ICONS_WITH_UPGRADE;
			DrawerListAdapter userListAdapter = (DrawerListAdapter)drawerList.getAdapter();
			userListAdapter.setDrawerResStrings(drawerStrings);
			userListAdapter.setDrawerResIcons(drawerIcons);
			userListAdapter.notifyDataSetChanged();			
		}else
			drawerList.setAdapter(new DrawerListAdapter(this, this, Constants.DRAWER_LIST, Constants.DRAWER_ICONS));
	}
	
	private void refreshActionBarAvailability(boolean saveFlag, boolean doNotDisturb){
		MASCLog.w(this, "refreshActionBarAvailability saveFlag:" + saveFlag + "|doNotDisturb:" + doNotDisturb + "***");
		// When saveFlag is false, only the action bar color changes and the stored preference is
		// left as it is.
		if(saveFlag)
			SharedPreferencesWrapper.setAccountDoNotDisturb(this, doNotDisturb);
		// This assumes an action bar is present; getActionBar returns null for themes without one.
		ActionBar actionBar = getActionBar();
		if(doNotDisturb)
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.button_red)));
		else
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
	}
	
	@SuppressLint("NewApi")
	private void onAfterValidationBackPressed(){
		MASCBaseFragment fragmentBase = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
		Fragment fragmentResolve = null;
	    
	    FragmentManager fragManager = getSupportFragmentManager();
	    int fragmentsListSize = -1;
	    int backStackEntryCount = -1;
	    if(fragManager != null){
	    	backStackEntryCount = fragManager.getBackStackEntryCount(); 
	    	if(fragManager.getFragments() != null){
	    		fragmentsListSize = fragManager.getFragments().size();
	    		if(fragmentsListSize > 0)
	    			fragmentResolve = fragManager.getFragments().get(fragmentsListSize - 1);
	    	}
	    }

	    MASCLog.w(this, "onAfterValidationBackPressed confirmExit:" + confirmExit + "|backStackEntryCount:" + backStackEntryCount + "|fragmentsListSize:" + fragmentsListSize + "|fragment:" + (fragmentBase != null ? fragmentBase.getClass().getName() : "NULL") + "|fragmentOnStack:" + (fragmentResolve != null ? fragmentResolve.getClass().getName() : "NULL") + "***");
	    
	    // The sign-out prompt is checked against both the app-tracked fragment and the last
	    // fragment in the manager. This covers the security screen when either one shows it.
	    if((fragmentBase instanceof AppLaunchSecurityFragment) || (fragmentResolve instanceof AppLaunchSecurityFragment)){
			if(confirmExit){
				String title = TopActivity.this.getString(R.string.sign_out_string);
				String body = TopActivity.this.getString(R.string.do_you_wish_to_sign_out_string);
				String exitString = TopActivity.this.getString(R.string.exit_string);
				String logoutString = TopActivity.this.getString(R.string.sign_out_string);
				String cancelString = TopActivity.this.getString(R.string.cancel_string);
				ViewUtility.showAlertbox(this, title, body, 201, logoutString, exitString, cancelString, this, null).show();
			}
			else
				finish();
			return;
		}
		
	    // For these screens, stepping back without an argument of true ends the activity when
	    // setPreviousFragment reports success.
	    if(fragmentBase instanceof HubThreadFragment || fragmentBase instanceof ContactsFragment ||
	    		fragmentBase instanceof ContactDetailsFragment || fragmentBase instanceof GalleryFragment){
	    	if(setPreviousFragment(false))
	    		finish();
	    }
	    else if(!setPreviousFragment(true)){
	    	// The sign-out or exit prompt appears only when at most one back stack entry is left.
	    	// Otherwise, or when confirmExit is false, the activity finishes.
	    	if(confirmExit && backStackEntryCount <= 1){
				String title = TopActivity.this.getString(R.string.sign_out_string);
				String body = TopActivity.this.getString(R.string.do_you_wish_to_sign_out_string);
				String exitString = TopActivity.this.getString(R.string.exit_string);
				String logoutString = TopActivity.this.getString(R.string.sign_out_string);
				String cancelString = TopActivity.this.getString(R.string.cancel_string);
				ViewUtility.showAlertbox(this, title, body, 201, logoutString, exitString, cancelString, this, null).show();
			}
			else
				finish();
		}
	}

	private void importContacts(boolean importSelected){
		MASCLog.w(this, "importContacts importSelected:" + importSelected + "***");
		
		if(!HardwareUtility.isInternetAvailable(this))
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);	
		else if(importSelected && selectedNativeContactIds.size() == 0)
			ViewUtility.showToast(this, "No contact selected.", ((MascApplication)getApplication()).getTopActivitiesStarted() > 0);
		else{
			// Nothing is imported while the data service is not bound.
			if(((MascApplication)this.getApplication()).getDataService() != null){
				if(importSelected && selectedNativeContactIds.size() > 0 || !importSelected){
					MASCDataService dataService = ((MascApplication)this.getApplication()).getDataService();		
					dataService.importContacts(this, selectedNativeContactIds, importSelected);
				}
			}
		}
	}
	
	private void callMASCOperator(String phoneNumber){
		MASCLog.w(this, "callMASCOperator phoneNumber:" + phoneNumber + "***");
		if(FormatUtility.isValid(phoneNumber)){
			// Without CALL permission the number is kept in phoneNumberToCall, so the call can be
			// placed after the permission result for code 651.
			if (Build.VERSION.SDK_INT >= 23 && !PermissionFunctions.askCallPermission(this, 651)){
				phoneNumberToCall = phoneNumber;
				return;
			}
			// ACTION_CALL dials directly, without the dialer confirming, so it needs the
			// CALL_PHONE permission.
			Uri number = Uri.parse("tel:" + phoneNumber);
		    Intent callIntent = new Intent(Intent.ACTION_CALL, number);
		    startActivity(callIntent);
		}
	}

	private void openCamera(int requestCode)
	{
		this.lastCameraRequestCode = requestCode;
		MASCLog.w(this, "openCamera requestCode:" + requestCode + "***");

		// Runtime permissions exist only from API 23. Older devices go straight on.
		if (Build.VERSION.SDK_INT >= 23)
		{
			// A missing camera permission returns without setting lastPermissionAction. Only the
			// storage prompt records the flow that was interrupted.
			if (!PermissionFunctions.askCameraPermission(this, 652))
			{
				return;
			}

			if (!PermissionFunctions.askWriteExternalStoragePermission(this, 657))
			{
				this.lastPermissionAction = 681;
				return;
			}
		}

		// The capture path uses the app folder on external storage, so nothing is launched unless
		// that storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			final File imageFile = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), "mascImage.jpeg");
			try
			{
				// Marks when the capture started. processCameraImage accepts only MediaStore rows
				// taken after this moment.
				photoDate = new Date();

				boolean predefinedCameraUriBasedFromDevice = Functions.determineSetPredefinedCameraUriBasedFromDevice(this);

				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// When true, an empty MediaStore row is inserted and passed as EXTRA_OUTPUT.
				// photoUri2 keeps it as a fallback source. When false, photoUri2 keeps whatever
				// value it had before.
				if (predefinedCameraUriBasedFromDevice)
				{
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
					photoUri2 = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri2);
				}

				MASCLog.w(this, "openCamera predefinedCameraUriBasedFromDevice:" + predefinedCameraUriBasedFromDevice + "|photoUri2:" + (photoUri2 != null ? photoUri2.toString() : "NULL") + "***");

				// Set just before launch, and only after both permissions passed and storage was
				// found mounted.
				intentGalleryFromCamera = true;
				startActivityForResult(cameraIntent, lastCameraRequestCode);
			}
			catch (ActivityNotFoundException e)
			{
				MASCLog.print(this, e);
			}
		}
		else
		{
			CustomModalFragment.show(this, getString(R.string.error_string), "External storage is required. Your SD card is most likely not mounted.", -1, getString(R.string.ok_string), null);
		}
	}

	private void openPhoneImages(int requestCode)
	{
		this.lastPhoneImagesRequestCode = requestCode;
		MASCLog.w(this, "openPhoneImages requestCode:" + requestCode + "***");

		Intent pickPhotoIntent;

		// Set before the permission check, so it is already true when the method returns early at
		// the storage prompt.
		intentGalleryFromDevice = true;

		if (Build.VERSION.SDK_INT >= 23)
		{
			if (!PermissionFunctions.askWriteExternalStoragePermission(this, 657))
			{
				this.lastPermissionAction = 686;
				return;
			}
		}

		pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The launch always uses 612. The caller's code is kept only in
		// lastPhoneImagesRequestCode.
		startActivityForResult(pickPhotoIntent, 612);
	}

	private void openDeviceFiles(int requestCode)
	{
		this.lastDeviceFilesRequestCode = requestCode;
		MASCLog.w(this, "openDeviceFiles requestCode:" + requestCode + "***");

		// Set before the permission check, so it stays true even when the prompt interrupts the
		// flow.
		intentAttachmentFromDevice = true;
		if (Build.VERSION.SDK_INT >= 23)
		{
			if (!PermissionFunctions.askWriteExternalStoragePermission(this, 657))
			{
				this.lastPermissionAction = 687;
				return;
			}
		}

		final Intent fileIntent = new Intent(this, FileManagerActivity.class);
		fileIntent.putExtra("imageFilesOnly", true);
		// The file manager is limited to images here. openMailDocuments opens it with
		// imageFilesOnly false and result code 606.
		startActivityForResult(fileIntent, 610);
	}

	private void openMailDocuments()
	{
		MASCLog.w(this, "openMailDocuments");

		final Intent fileIntent;

		intentAttachmentForMail = true;
		if (Build.VERSION.SDK_INT >= 23)
		{
			if (!PermissionFunctions.askWriteExternalStoragePermission(this, 657))
			{
				this.lastPermissionAction = 688;
				return;
			}
		}

		fileIntent = new Intent(this, FileManagerActivity.class);
		fileIntent.putExtra("imageFilesOnly", false);
		startActivityForResult(fileIntent, 606);
	}

	private void addGreetingSettingAudioMessage()
	{
		MASCLog.w(this, "addGreetingSettingAudioMessage");

		if (Build.VERSION.SDK_INT >= 23)
		{
			if (!PermissionFunctions.askRecordAudioPermission(this, 653))
			{
				return;
			}

			if (!PermissionFunctions.askWriteExternalStoragePermission(this, 657))
			{
				this.lastPermissionAction = 689;
				return;
			}
		}

		setFragment(true, 130, -1L, "");
	}

	private void addGreetingContactDetail(final long contactId)
	{
		MASCLog.w(this, "addGreetingContactDetail contactId:" + contactId + "***");

		// Stored before the permission checks so the contact id is still available if the flow
		// stops at a prompt.
		this.addGreetingContactId = contactId;

		if (Build.VERSION.SDK_INT >= 23)
		{
			if (!PermissionFunctions.askRecordAudioPermission(this, 653))
			{
				return;
			}

			if (!PermissionFunctions.askWriteExternalStoragePermission(this, 657))
			{
				this.lastPermissionAction = 690;
				return;
			}
		}

		(new Handler()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted to the main looper, so the dialog is shown on a later turn rather than
				// inside the caller. The flag is false only for the thread and new-message
				// fragments.
				final MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) TopActivity.this.getApplication()).getFragment();
				if (fragment instanceof HubThreadFragment || fragment instanceof FooterNewMessageFragment)
				{
					ContactDetailAddGreetingDialogFragment.show(TopActivity.this, contactId, false);
				}
				else
				{
					ContactDetailAddGreetingDialogFragment.show(TopActivity.this, contactId, true);
				}
			}
		});
	}

	/**
	 * A content URI is first copied to cropped_mascImage.jpeg, and cropping starts only if that
	 * copy succeeds. A URI takes priority over the file. With neither a URI nor an existing file,
	 * nothing happens.
	 */
	private void cropImage(final Uri photoUri, final File imageFile, final boolean cropMode)
	{
		MASCLog.w(this, "cropImage cropMode:" + cropMode + "|uri:" + (photoUri != null ? photoUri.getPath() : "NULL") + "|file:" + (imageFile != null && imageFile.exists() ? imageFile.getPath() : "NULL") + "***");

		if (photoUri != null)
		{
			final File outputFileStream = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), "cropped_mascImage.jpeg");
			Utilities.copyUriFile(this, photoUri, outputFileStream, new ProgressListener()
			{
				@Override
				public void onProgress(final float progress, final float totalProgress)
				{

				}

				@Override
				public void onComplete(final Context context, final boolean success)
				{
					MASCLog.w(context, "onComplete success:" + success + "***");

					if (success)
					{
						crop(outputFileStream.getPath(), cropMode);
					}
				}
			}, true);
		}
		else if (imageFile != null && imageFile.exists())
		{
			crop(imageFile.getPath(), cropMode);
		}
	}

	private void crop(final String path, final boolean cropMode)
	{
		intentCropImage = true;

		final Intent cropIntent = new Intent(this, CropImageActivity.class);
		cropIntent.putExtra("image-path", path);
		cropIntent.putExtra("scale", true);
		// Together with aspectY this asks the cropper for a 1:1 box.
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("crop-mode", cropMode);
		startActivityForResult(cropIntent, 611);
	}

	/**
	 * Converts an EXIF orientation constant to the degrees passed to rotateBitmap. Any value not
	 * listed gives 0.
	 */
	private int rotateImage(final int imageOrientation)
	{
		MASCLog.w(this, "rotateImage imageOrientation:" + imageOrientation + "***");

		switch (imageOrientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
			{
				return 90;
			}
			case ExifInterface.ORIENTATION_ROTATE_180:
			{
				return 180;
			}
			case ExifInterface.ORIENTATION_ROTATE_270:
			{
				return 270;
			}
		}

		return 0;
	}

	/**
	 * Resolves the captured photo in this order: the newest MediaStore row taken after photoDate,
	 * then the result intent's data, then photoUri2. A second recent row after photoDate becomes
	 * photoUri3 so that copy can be removed too. All chosen sources are deleted after the bitmap
	 * is read.
	 */
	private void processCameraImage(final Intent data)
	{
		final MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
		MASCLog.w(this, "processCameraImage fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "***");

		Cursor contentResolverCursor = null;
		Uri photoUri3 = null;

		try
		{
			// Sorting by _ID DESC puts the most recently inserted image in the first row.
			contentResolverCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_TAKEN}, null, null, MediaStore.Images.ImageColumns._ID + " DESC");
			MASCLog.w(this, "processCameraImage contentResolverCursorCount:" + (contentResolverCursor != null ? contentResolverCursor.getCount() : "NULL") + "***");

			contentResolverCursor.moveToFirst();

			if (!contentResolverCursor.isAfterLast())
			{
				final String data1 = contentResolverCursor.getString(contentResolverCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				final Date dateValue = new Date(contentResolverCursor.getLong(contentResolverCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));

				photoUri = Uri.fromFile(new File(data1));

				if (photoUri != null && dateValue != null && dateValue.after(photoDate))
				{
					// MediaStore orientation is used only when the newest row is newer than the
					// capture start. Otherwise the URI is cleared and later fallbacks decide.
					rotateXDegrees = contentResolverCursor.getInt(contentResolverCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
				}
				else
				{
					photoUri = null;
				}

				if (contentResolverCursor.moveToNext())
				{
					if (!contentResolverCursor.isAfterLast())
					{
						final String data2 = contentResolverCursor.getString(contentResolverCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
						final Date dateValue2 = new Date(contentResolverCursor.getLong(contentResolverCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));
						if (dateValue2 != null && dateValue2.after(photoDate))
						{
							photoUri3 = Uri.fromFile(new File(data2));
						}
					}
				}
			}

			if (photoUri == null && data != null)
			{
				photoUri = data.getData();
			}

			// The copy to mascImage.jpeg runs with a callback. rotateXDegrees is updated from the
			// file's EXIF only once that copy completes.
			if (photoUri == null && photoUri2 != null)
			{
				photoUri = photoUri2;
				final File imageFile = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), "mascImage.jpeg");
				Utilities.copyUriFile(this, photoUri2, imageFile, new ProgressListener()
				{
					@Override
					public void onProgress(final float progress, final float totalProgress)
					{

					}

					@Override
					public void onComplete(final Context context, final boolean success)
					{
						MASCLog.w(context, "onComplete success:" + success + "***");

						if (success)
						{
							final int imageOrientation = Utilities.getImageOrientation(context, imageFile);
							rotateXDegrees = rotateImage(imageOrientation);
							MASCLog.w(context, "processCameraImage imageOrientation:" + imageOrientation + "|rotateXDegrees:" + rotateXDegrees + "|imageFile:" + (imageFile != null && imageFile.exists() ? imageFile.getPath() : "DNE") + "***");
						}
					}
				}, true);
			}

			if (photoUri != null)
			{
				// A zero-length file at the chosen URI means the camera wrote elsewhere. The URI
				// is swapped with photoUri2, so the empty one is still deleted later.
				if (new File(photoUri.getPath()).length() <= 0 && photoUri2 != null)
				{
					final Uri temp = photoUri;
					photoUri = photoUri2;
					photoUri2 = temp;

					final File imageFile = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), "mascImage.jpeg");
					Utilities.copyUriFile(this, photoUri, imageFile, new ProgressListener()
					{
						@Override
						public void onProgress(final float progress, final float totalProgress)
						{

						}

						@Override
						public void onComplete(final Context context, final boolean success)
						{
							MASCLog.w(context, "onComplete success:" + success + "***");

							if (success)
							{
								final int imageOrientation = Utilities.getImageOrientation(context, imageFile);
								rotateXDegrees = rotateImage(imageOrientation);
								MASCLog.w(context, "processCameraImage imageOrientation:" + imageOrientation + "|rotateXDegrees:" + rotateXDegrees + "|imageFile:" + (imageFile != null && imageFile.exists() ? imageFile.getPath() : "DNE") + "***");
							}
						}
					}, true);
				}
			}

			// Both URIs are converted to file URIs before comparing and reading, so the equality
			// checks below compare the same form.
			photoUri = Functions.getFileUriFromContentUri(this, photoUri);
			photoUri2 = Functions.getFileUriFromContentUri(this, photoUri2);
			if (photoUri3 != null)
			{
				// photoUri3 is dropped when it matches either main URI, so the same image is not
				// deleted twice.
				photoUri3 = photoUri3.equals(photoUri) || photoUri3.equals(photoUri2) ? null : Functions.getFileUriFromContentUri(this, photoUri3);
			}

			if (photoUri != null)
			{
				final File cachePathFile;
				Bitmap uriBitmap = Functions.readBitmap(this, photoUri);

				if (uriBitmap != null)
				{
					// Rotation is applied before the 0.7 resize. A null from either step skips
					// saving, but the source images are still deleted below.
					uriBitmap = Utilities.rotateBitmap(uriBitmap, rotateXDegrees);
					if (uriBitmap != null)
					{
						uriBitmap = Utilities.bitmapResizeByFactor(uriBitmap, .7);
						// The millisecond timestamp gives each capture its own cache file name.
						cachePathFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");

						final FileSaveFromBitmapTask fileSaveTask;

						// The task id selects the result path: 751 for contact and profile
						// screens, and 752 for every other screen. The image is saved at quality
						// 75.
						if (fragment instanceof ContactDetailsFragment || fragment instanceof SettingMyInformation)
						{
							fileSaveTask = new FileSaveFromBitmapTask(this, this, -1L, 751, true, "Obtaining photo from phone camera...", uriBitmap, 75);
						}
						else if (fragment instanceof HubThreadFragment || fragment instanceof FooterNewMessageFragment)
						{
							fileSaveTask = new FileSaveFromBitmapTask(this, this, -1L, 752, true, "Obtaining photo from phone camera...", uriBitmap, 75);
						}
						else
						{
							fileSaveTask = new FileSaveFromBitmapTask(this, this, -1L, 752, true, "Obtaining photo from phone camera...", uriBitmap, 75);
						}

						fileSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[]{cachePathFile});
					}
				}

				// Deletion happens after the save task starts. The bitmap is already decoded in
				// memory, so the task does not read these files.
				if (photoUri != null)
				{
					Functions.deleteImageWithUriIfExists(this, photoUri);
				}
				if (photoUri2 != null && !photoUri2.equals(photoUri))
				{
					Functions.deleteImageWithUriIfExists(this, photoUri2);
				}
				if (photoUri3 != null)
				{
					Functions.deleteImageWithUriIfExists(this, photoUri3);
				}
			}
			else
			{
				MASCLog.e(this, "Could not find a photoUri.");
			}

			MASCLog.w(this, "processCameraImage rotateXDegrees:" + rotateXDegrees + "|photoUri:" + (photoUri != null ? photoUri.toString() : "NULL") + "|photoUri2:" + (photoUri2 != null ? photoUri2.toString() : "NULL") + "|photoUri3:" + (photoUri3 != null ? photoUri3.toString() : "NULL") + "***");
		}
		finally
		{
			// Closes the cursor on every path, including when a query result is null or a column
			// lookup throws.
			if (contentResolverCursor != null && !contentResolverCursor.isClosed())
			{
				contentResolverCursor.close();
			}
		}
	}

	private void galleryUploadChoices(final File imageFile)
	{
		final MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
		MASCLog.w(this, "galleryUploadChoices imageFile:" + (imageFile != null && imageFile.exists() ? imageFile.getAbsolutePath() : "NULL or does not exist") + "|fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "***");

		// Thread and new-message screens show a send dialog and mark uploadToGallerySendMMS. Any
		// other screen uploads straight to the gallery, and only when a data service exists.
		if (fragment instanceof HubThreadFragment)
		{
			this.imageFile = imageFile;
			uploadToGallerySendMMS = true;
			final HubThreadFragment hubThreadFragment = (HubThreadFragment) fragment;
			final String content = hubThreadFragment.getContent();
			final JSONObjectWrapper smsObject = hubThreadFragment.getSmsObject("");
			SendImageDialogFragment.show(this, smsObject != null ? smsObject.get("destinationNumber", "") : "", content, imageFile);
		}
		else if (fragment instanceof FooterNewMessageFragment)
		{
			this.imageFile = imageFile;
			uploadToGallerySendMMS = true;
			final FooterNewMessageFragment footerNewMessageFragment = (FooterNewMessageFragment) fragment;
			final String content = footerNewMessageFragment.getContent();
			final ArrayList<Recipient> recipients = footerNewMessageFragment.getRecipients();
			if (recipients != null && recipients.size() > 0)
			{
				// Only the first recipient's number fills the dialog. With no recipients, an empty
				// number is passed.
				SendImageDialogFragment.show(this, recipients.get(0).getNumber(), content, imageFile);
			}
			else
			{
				SendImageDialogFragment.show(this, "", content, imageFile);
			}
		}
		else
		{
			if (((MascApplication) getApplication()).getDataService() != null)
			{
				uploadToGalleryOnly = true;
				((MascApplication) getApplication()).getDataService().uploadGallery(this, true, imageFile);
			}
		}
	}

	/**
	 * Returns true only when the number is non-blank, well-formed, the device is online, and the
	 * number is not already in the session account's blocked list. Each failure shows its own
	 * modal.
	 */
	private boolean checkValidBlockedNumber(final JSONObjectWrapper blockNumberObject)
	{
		MASCLog.w(this, "checkValidBlockedNumber blockNumberObject:" + blockNumberObject + "***");

		final String phoneNumber = blockNumberObject.get("phone", "");
		Boolean addNumberBoolean = true;

		if (!FormatUtility.isValid(phoneNumber))
		{
			CustomModalFragment.show(this, getString(R.string.error_string), "Input number is blank.", Constants.ALERTBOX_ADD_BLOCKED_NUMBER_FAILED, getString(R.string.ok_string), null);
			return false;
		}

		// Accepts 10 to 16 characters. "(-." is a range from '(' to '.', so besides space and
		// digits it also allows ( ) * + , - and the dot. For example, "(555) 010-1234" has 14
		// characters and passes.
		if (!phoneNumber.matches("[ +0-9)(-.]{10,16}"))
		{
			CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), "Invalid number format.", Constants.ALERTBOX_ADD_BLOCKED_NUMBER_FAILED, getString(R.string.ok_string), null);
			return false;
		}

		if (!HardwareUtility.isInternetAvailable(this))
		{
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
			return false;
		}

		// The blocked list is read for the current session account only.
		final JSONArrayWrapper numbers = SharedPreferencesWrapper.getBlockedNumbers(this, SharedPreferencesWrapper.getSessionAccountId(this));
		if (numbers != null)
		{
			for (int i = 0; i < numbers.length(); i++)
			{
				String dialedNumber = numbers.getJSONObjectWrapper(i).get("phone", "");

				// Compare against the last 10 digits of each stored blocked number
				if (phoneNumber.contains(dialedNumber.substring(dialedNumber.length() - 10)))
				{
					addNumberBoolean = false;
					break;
				}
			}
		}

		if (!addNumberBoolean)
		{
			CustomModalFragment.show(this, getString(R.string.error_string), "Phone number is already added.", Constants.ALERTBOX_ADD_BLOCKED_NUMBER_FAILED, getString(R.string.ok_string), null);
			return false;
		}

		return true;
	}


  /**
   * Nothing happens for a null, missing or zero-length file, so an empty download opens no viewer.
   */
  private void openDownloadedFile(File file) {
    if (file != null && file.exists() && file.length() > 0) {
      try {
        String filename = file.getName();
        String filePath = file.getPath();

        MASCLog.w(this, "openDownloadedFile filename:" + filename + "|filePath:" + filePath + "***");

        // Extensions match only in all lower or all upper case. "photo.Jpg" matches no branch and
        // goes to openRandomFile.
        if (filename.endsWith(".pdf") || filename.endsWith(".PDF")) {
          Utilities.openPDFFile(this, file);
        } else if (filename.endsWith(".txt") || filename.endsWith(".TXT")) {
          Utilities.openTextFile(this, file);
        } else if (filename.endsWith(".jpg") || filename.endsWith(".JPG") || filename.endsWith(".jpeg") || filename.endsWith(".JPEG") || filename.endsWith(".bmp") || filename.endsWith(".BMP") || filename.endsWith(".png") || filename.endsWith(".PNG") || filename.endsWith(".gif") || filename.endsWith(".GIF")) {
          // Images open in the app's own dialog with an empty title. The other known types go to
          // the Utilities helpers.
          ShowImageDialogFragment.show(this, "", file, true);
        } else if (filename.endsWith(".htm") || filename.endsWith(".HTM") || filename.endsWith(".html") || filename.endsWith(".HTML")) {
          Utilities.openHtmlFile(this, file);
        } else {
          Utilities.openRandomFile(this, file);
        }
      } catch (Exception ex) {
        MASCLog.print(this, ex);
      }
    }
  }

  /**
   * Only the first card in the file is read. Any later cards in a multi-card file are ignored.
   */
  private void openVcard(File file) {
    if (file != null && file.exists() && file.length() > 0) {
      try {
        String filename = file.getName();
        String filePath = file.getPath();

        MASCLog.w(this, "openVcard filename:" + filename + "|filePath:" + filePath + "***");

        VCardReader vReader = new VCardReader(file);
        // The custom scribe is registered before readAll so custom fields are parsed along with
        // the standard properties.
        vReader.registerScribe(new AndroidCustomFieldScribe());

        List<VCard> vCards = vReader.readAll();

        // A file that holds no cards opens nothing.
        if (vCards.size() > 0) {
          VCard vCard = vCards.get(0);

          StructuredName structuredName = vCard.getStructuredName();

          JSONArrayWrapper jArrayPhoneNumbers = new JSONArrayWrapper();
          JSONArrayWrapper jArrayEmailAddresses = new JSONArrayWrapper();

          // Every imported number is tagged with this fixed country, whatever the card says.
          String country = "United States";
          String countryCode = "US";

          List<Telephone> telephones = vCard.getTelephoneNumbers();

          // The position of each number decides its description
          for (int a = 0; a < telephones.size(); a++) {
            Telephone telephone = telephones.get(a);
            String phoneNumberType = "";

            switch (a) {
              case 0:
                phoneNumberType = "Home";
                break;
              case 1:
                phoneNumberType = "Work";
                break;
              case 2:
                phoneNumberType = "Mobile";
                break;
              case 3:
                phoneNumberType = "Travel";
                break;
              case 4:
                phoneNumberType = "Wearable";
                break;
              case 5:
                phoneNumberType = "MASC";
                break;
              default:
                phoneNumberType = "Other";
                break;
            }

            JSONObjectWrapper joPhoneNumber = new JSONObjectWrapper();

            joPhoneNumber.put("number", telephone.getText());
            joPhoneNumber.put("description", phoneNumberType);
            joPhoneNumber.put("country", country);
            joPhoneNumber.put("countryCode", countryCode);
            // No imported number is marked as the default.
            joPhoneNumber.put("default", false);

            jArrayPhoneNumbers.put(joPhoneNumber);
          }

          List<Email> emails = vCard.getEmails();

          // Emails are also labelled by position: the first is "Work", the second "Play" and all
          // the rest "Casual".
          for (int a = 0; a < emails.size(); a++) {
            Email email = emails.get(a);
            String emailAddressType = "";

            switch (a) {
              case 0:
                emailAddressType = "Work";
                break;
              case 1:
                emailAddressType = "Play";
                break;
              default:
                emailAddressType = "Casual";
                break;
            }

            JSONObjectWrapper joEmailAddress = new JSONObjectWrapper();

            // An id of 0 is sent with every imported address, so each one carries the same id.
            joEmailAddress.put("id", 0);
            joEmailAddress.put("emailAddress", email.getValue());
            joEmailAddress.put("description", emailAddressType);

            jArrayEmailAddresses.put(joEmailAddress);
          }

          JSONObjectWrapper joContact = new JSONObjectWrapper();

          // Names come from the structured name (N) property. The formatted name (FN) is not used.
          joContact.put("lastname", structuredName.getFamily());
          joContact.put("firstname", structuredName.getGiven());
          joContact.put("phone", jArrayPhoneNumbers);
          joContact.put("email", jArrayEmailAddresses);

          JSONObjectWrapper joContactDetails = new JSONObjectWrapper();
          // The status code is sent as a string, not a number.
          joContactDetails.put("contactStatus", String.valueOf(301));
          joContactDetails.put("contactObject", joContact);

          // The contact details screen receives the whole contact as one JSON string.
          openContactDetailsActivity(joContactDetails.toString());
        }
      } catch (FileNotFoundException ex) {
        MASCLog.print(this, ex);
      } catch (IOException ex) {
        MASCLog.print(this, ex);
      } catch (Exception ex) {
        MASCLog.print(this, ex);
      }
    }
  }

  private void purchaseNumber() {
    long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
    int allowedNumberCount = SharedPreferencesWrapper.getAllowedNumberCount(this, accountId);

    MASCLog.w(this, "purchaseNumber allowedNumberCount:" + allowedNumberCount + "***");

    // With no allowance at all (0 or less), the method shows nothing and returns.
    if (allowedNumberCount < 1) {
      return;
    }

    JSONArrayWrapper jArrayMASCNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
    boolean isTrialSubscription = ((MascApplication) getApplication()).isTrialSubscription();
    boolean isBaseProdSubscription = ((MascApplication) getApplication()).isBaseProdSubscription();

    MASCLog.w(this, "purchaseNumber mascNumbersCount:" + ((jArrayMASCNumbers != null) ? jArrayMASCNumbers.length() : "NULL") + "|isTrialSubscription:" + isTrialSubscription + "|isBaseProdSubscription:" + isBaseProdSubscription + "***");

    // There is room when one more number still fits. For example, with 2 numbers and an allowance
    // of 3, 2 + 1 <= 3 opens the wizard. With 3 numbers, 3 + 1 > 3 leads to one of the dialogs
    // below.
    if (jArrayMASCNumbers != null && jArrayMASCNumbers.length() + 1 <= allowedNumberCount) {
      MASCProfileWizardDialogFragment_1.show(this);
    } else if (!isBaseProdSubscription && jArrayMASCNumbers != null && jArrayMASCNumbers.length() + 1 > allowedNumberCount) {
      CustomModalFragment.show(this, this.getString(R.string.warning_string), "Your account is in trial mode and limited to " + allowedNumberCount + " phone numbers. Upgrade your account today to receive a total of 3 Phone Numbers.", 226, this.getString(R.string.cancel_string), this.getString(R.string.purchase_string), null);
    } else if (jArrayMASCNumbers != null && jArrayMASCNumbers.length() + 1 > allowedNumberCount) {
      CustomModalFragment.show(this, this, this.getString(R.string.warning_string), "Basic MASC subscription provides 3 phone numbers. Do you want to purchase an additional phone number?", 228, this.getString(R.string.no_string), this.getString(R.string.yes_string), null);
    }
  }

  private boolean isMainProgressBarShown() {
    // The bar counts as shown as soon as it is VISIBLE, even while its hide animation is still
    // running.
    return mainProgressBar.getVisibility() == View.VISIBLE;
  }

  private void showMainProgressBar() {
    showMainProgressBar(true);
  }

  private void showMainProgressBar(boolean animate) {
    MASCLog.w(this, "showMainProgressBar animate:" + animate + "***");

    // Visibility is set before the animation so the slide-in is drawn.
    mainProgressBar.setVisibility(View.VISIBLE);

    // Without animation the state jumps straight to SHOW_ENDED, which lets a later animated hide
    // run.
    if (!animate) {
      animationState = AnimationState.SHOW_ENDED;
    } else {
      // The slide-in starts only from HIDE_ENDED. Calling this again while the bar is shown or
      // animating only sets it VISIBLE.
      if (animationState == AnimationState.HIDE_ENDED) {
        mainProgressBar.startAnimation(slideShow);
      }
    }
  }

  private void hideMainProgressBar() {
    hideMainProgressBar(true);
  }

  private void hideMainProgressBar(boolean animate) {
    MASCLog.w(this, "hideMainProgressBar animate:" + animate + "***");

    // Without animation the bar goes GONE at once and the state resets, so the next animated show
    // can start.
    if (!animate) {
      animationState = AnimationState.HIDE_ENDED;

      mainProgressBar.setVisibility(View.GONE);
    } else {
      // The slide-out starts only from SHOW_ENDED. In any other state the call does nothing, and
      // the bar stays as it is.
      if (animationState == AnimationState.SHOW_ENDED) {
        // The bar is kept VISIBLE for the animation. This method never sets GONE on this path.
        mainProgressBar.setVisibility(View.VISIBLE);
        mainProgressBar.startAnimation(slideHide);
      }
    }
  }

  private void setHubFragmentCursor(final Cursor cursor) {
    // With no scroll value given, 761 is passed as adapterScroll.
    setHubFragmentCursor(cursor, 761);
  }

  private void setHubFragmentCursor(final Cursor cursor, final int adapterScroll) {
    // The refresh applies only when the fragment held by the application is the hub. For any other
    // fragment the cursor is not applied.
    MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) this.getApplication()).getFragment();

    if (fragment instanceof HubFragment) {
      // The refresh is posted rather than called directly, so it runs on a later pass of this
      // thread's message loop, after the current work is done.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          ((HubFragment) fragment).refreshAdapter(cursor, adapterScroll);
        }
      });
    }
  }

  private void logCrashlyticsUserInformation() {
    long sessionAccountId = SharedPreferencesWrapper.getSessionAccountId(this);
    long temporaryAccountId = SharedPreferencesWrapper.getTemporaryAccountId(this);
    // An account id of -1 means there is no session, so the temporary account id is used instead.
    long finalAccountId = (sessionAccountId != -1) ? sessionAccountId : temporaryAccountId;

    String accountEmailAddress = SharedPreferencesWrapper.getAccountEmailAddress(this);
    String accountUsername = SharedPreferencesWrapper.getAccountCredentialsUsername(this);

    int versionCode = Utilities.getApplicationVersionCode(this);
    String versionName = Utilities.getApplicationVersionName(this);

    MASCLog.w(this, "logCrashlyticsUserInformation finalAccountId:" + finalAccountId + "|accountEmailAddress:" + accountEmailAddress + "|accountUsername:" + accountUsername + "|versionCode:" + versionCode + "|versionName:" + versionName + "***");

    // A user identifier is set only for a positive id. Email and name are set either way.
    if (finalAccountId > 0) {
      Crashlytics.setUserIdentifier(String.valueOf(finalAccountId));
    }

    Crashlytics.setUserEmail(accountEmailAddress);
    // The name joins username, version code and version name. For example, user "abc" on code 42,
    // name "1.2" gives "abc|42(1.2)".
    Crashlytics.setUserName(accountUsername + "|" + versionCode + "(" + versionName + ")");
  }

  private void fetchTerms(boolean showProgressDialog) {
    MASCLog.w(this, "fetchTerms showProgressDialog:" + showProgressDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    // Terms load only when the service exists and the network is up. Otherwise a requested
    // progress bar is hidden again so it does not stay up.
    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchContent(null, "AccntAgree");
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  private void fetchPolicy(boolean showProgressDialog) {
    MASCLog.w(this, "fetchPolicy showProgressDialog:" + showProgressDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchContent(null, "Policy");
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchSubscription(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchSubscription showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    // The fetch methods below check in this order. Offline with the dialog requested, the bar is
    // hidden and the error is shown. With a network and a service, the request is made. In every
    // other case the bar is hidden only if one was requested.
    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchSubscription(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchSubscriptionAllowedNumbers(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchSubscriptionAllowedNumbers showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchSubscriptionAllowedNumbers(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchAd() {
    MASCLog.w(this, "fetchAd");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchAd(null, false);
    }
  }

  protected void recordClickedAd(long adId) {
    MASCLog.w(this, "recordClickedAd adId:" + adId + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    // Unlike the fetch methods, being offline always shows the error dialog here.
    if (!HardwareUtility.isInternetAvailable(this)) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (adId > 0 && dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.recordClickedAd(adId, null, false);
    } else {
      this.onHideProgressBar("");
    }
  }

  /**
   * Usage is logged silently. When it is skipped there is no dialog and no change to the progress
   * bar.
   */
  protected void logUsage() {
    MASCLog.w(this, "logUsage");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.logUsage(this);
    }
  }

  protected void fetchAudioMessages(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchAudioMessages showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchAudioMessages(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchBlockedNumbers(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchBlockedNumbers showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchBlockedNumbers(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchBlockedEmails(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchBlockedEmails showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchBlockedEmails(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchAvailability(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchAvailability showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchAvailability(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchAccountAvaibility(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchAccountAvaibility showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchAccountAvailability(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchStatistics(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchStatistics showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchStatistics(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void queryAccount(boolean showProgressDialog) {
    MASCLog.w(this, "queryAccount showProgressDialog:" + showProgressDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    // When no request is made, a requested progress bar is hidden again. No offline dialog is
    // shown here.
    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.queryAccount(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }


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

	/**
	 * @let Handle base fragment pause events
	 */
	@Override
	public void onPauseBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			// replaceAll treats the package name as a regex, so each dot matches any character;
			// with package "com.welvevia", "com.welvevia.fragments.HubThreadFragment" logs as
			// "fragments.HubThreadFragment".
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onPauseBaseFragment mascBaseFragment:" + className + "***");
	}

	/**
	 * @let Handle base fragment stop events
	 */
	@Override
	public void onStopBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onStopBaseFragment mascBaseFragment:" + className + "***");
	}

	/**
	 * @let Handle base fragment destroy view events
	 */
	@Override
	public void onDestroyViewBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onDestroyViewBaseFragment mascBaseFragment:" + className + "***");

		// Hide the main progress bar
		hideMainProgressBar();
	}

	/**
	 * @let Handle base fragment destroy events
	 */
	@Override
	public void onDestroyBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onDestroyBaseFragment mascBaseFragment:" + className + "***");

		// Hide the menubar popup
		if (mascBaseFragment instanceof HubThreadFragment) {

			// Hide the menubar
			((HubThreadFragment) mascBaseFragment).hideMenubar();
		}
	}

	/**
	 * @let Handle base fragment detach events
	 */
	@Override
	public void onDetachBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onDetachBaseFragment mascBaseFragment:" + className + "***");
	}

	/**
	 * @let Handle timers
	 * @param int timerId
	 * @param int period
	 * @param long elapsedSeconds
	 * @return void
	 */
	@Override
	public void onTimeOut(final int timerId, final int period, final long elapsedSeconds) {
		// Looked up once per tick; it may be null or of any type, so it is only used after an
		// instanceof check.
		MASCBaseFragment currentMascBaseFragment = (MASCBaseFragment) ((MascApplication) TopActivity.this.getApplication()).getFragment();

		switch (timerId) {

			case 771:
				// Polling is skipped unless at least one top activity is started, so no hub
				// queries run while all are in the background.
				boolean mainActivityStarted = (((MascApplication) getApplication()).getTopActivitiesStarted() > 0);

				// Get the notification preference
				JSONObjectWrapper notification = SharedPreferencesWrapper.getAccountNotification(this);

				// Each flag defaults to false when missing, so an empty notification preference
				// still enables polling.
				boolean notificationSms = notification.get("sms", false);
				boolean notificationEmail = notification.get("email", false);
				boolean notificationVoicemail = notification.get("voicemail", false);

				MASCLog.i(TopActivity.this, "onTimeOut period:" + period + "|elapsedSeconds:" + elapsedSeconds + "|mainActivityStarted:" + mainActivityStarted + "|notificationSms:" + notificationSms + "|notificationEmail:" + notificationEmail + "|notificationVoicemail:" + notificationVoicemail + "***");

				// Query the hub every 15 seconds if no notifications have been selected
				if (mainActivityStarted && (elapsedSeconds % 15) == 0 && !notificationSms && !notificationEmail && !notificationVoicemail) {
					queryHub(false, false);
				}
				break;

			// Update outbound thread items
			case 772:
				long accountId = SharedPreferencesWrapper.getSessionAccountId(this);

				// Open the content manager
				ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();

				// Update outbound threads item records
				Integer updateMissedOutboundThreadItemsRowsAffected = (contentManager == null ? null : contentManager.updateMissedOutboundThreadItems(accountId));
				MASCLog.i(TopActivity.this, "onTimeOut period:" + period + "|updateMissedOutboundThreadItemsRowsAffected:" + updateMissedOutboundThreadItemsRowsAffected + "***");

				// Refresh the fragment
				if (currentMascBaseFragment instanceof HubThreadFragment) {

					// Refresh the outbound thread
					((HubThreadFragment) currentMascBaseFragment).refreshAdapter();
				}
				break;
		}
	}

	/**
	 * @let Internet is unavailable
	 */
	@Override
	public void onInternetUnavailable() {
		MASCLog.w(this, "onInternetUnavailable");

		String okString = getString(R.string.ok_string);
		CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, okString, null);
	}

	/**
	 * @let Handle availability toggle event
	 * @return void
	 */
	@Override
	public void onAvailabilityToggle(boolean isChecked) {
		MASCLog.w(this, "onAvailabilityToggle isChecked:" + isChecked);

		// Close the drawer
		if (drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawer(drawerList);
		}

		// Check if global DND is enabled
		if (((MascApplication) getApplication()).getGlobalDNDEnabled() && !isChecked) {
			CustomModalFragment.show(this, getString(R.string.warning_string), "You are currently in a defined Non-Availability window. To disable DND, please disable the individual Availability entry.", -1, getString(R.string.ok_string), null);

			refreshDrawerList();
		}

		// Check for internet connectivity
		else if (!HardwareUtility.isInternetAvailable(this)) {
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
		} else {

			// Store next availability state
			pendingDoNotDisturbFlag = isChecked;

			// Refresh the action bar
			refreshActionBarAvailability(false, isChecked);

			// Verify the data service is valid
			if (((MascApplication) getApplication()).getDataService() != null) {

				// Call for the update to availability
				((MascApplication) getApplication()).getDataService().toggleAccountAvailability(this, false, isChecked);
			}
		}
	}

	/**
	 * @let Handle alertbox negative button clicks
	 * @param int requestCode
	 * @param Object returnObject
	 * @return void
	 */
	@Override
	public void onAlertboxNegativeButtonClick(int requestCode, Object returnObject) {
		// returnObject is logged as "NULL" when absent so the line is still written.
		MASCLog.w(this, "onAlertboxNegativeButtonClick:" + requestCode + "|returnObject:" + (returnObject != null ? returnObject : "NULL") + "***");

		// A JSONException stops the whole switch; updates already made inside a loop stay applied.
		try {

			// Get the current fragment
			MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) TopActivity.this.getApplication()).getFragment();

			// Initialize
			long accountId = SharedPreferencesWrapper.getSessionAccountId(this);

			// Open the content manager
			ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();

			// Handle the requestCode
			switch (requestCode) {

				// Reset the status of the selected hubs
				case Constants.ALERTBOX_DELETE_HUB_ITEMS:
					// For 206, returnObject must be a String holding a JSON array of hub ids; a
					// non-String value throws ClassCastException, which is not caught here.
					JSONArrayWrapper hubIdsArray = new JSONArrayWrapper((String) returnObject);
					for (int i = 0; i < hubIdsArray.length(); i++) {
						contentManager.updateHub(hubIdsArray.getLong(i), 742);
					}

					// The hub list is reloaded with the saved display type so the status changes
					// above show right away.
					Cursor cursor = contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this));
					setHubFragmentCursor(cursor);
					break;

				// Reset the status of the selected threads
				case Constants.ALERTBOX_DELETE_SELECTED_THREAD_ITEMS:
				case Constants.ALERTBOX_DELETE_SWIPED_THREAD_ITEMS:
					// For 207 and 208, returnObject is a JSON object; a missing "returnString"
					// gives an empty array, so nothing is updated but the thread list is still
					// refreshed.
					JSONObjectWrapper alertboxJsonObject = new JSONObjectWrapper((String) returnObject);
					JSONArrayWrapper threadIdsArray = alertboxJsonObject.get("returnString", new JSONArrayWrapper());

					for (int i = 0; i < threadIdsArray.length(); i++) {
						contentManager.updateThread(threadIdsArray.getLong(i), 742);
					}

					// Refresh the thread list
					if (mascBaseFragment instanceof HubThreadFragment) {
						long hubIdLong = ((HubThreadFragment) mascBaseFragment).getHubId();
						((HubThreadFragment) mascBaseFragment).refreshAdapter(hubIdLong, 761, ((HubThreadFragment) mascBaseFragment).showCheckboxes(), -1, ((HubThreadFragment) mascBaseFragment).getContent());
					}
					break;

				case Constants.ALERTBOX_CONFIRM_PIN:

					// Refresh the security switch button
					if (mascBaseFragment instanceof SettingSecurityAppLaunch) {
						((SettingSecurityAppLaunch) mascBaseFragment).refreshSecuritySwitchButton();
					}
					break;

				// Set the next rating review timestamp
				case Constants.ALERTBOX_RATE_US:
					SharedPreferencesWrapper.setNextRatingReviewTimestamp(TopActivity.this);
					break;

				// Go back from the numbers screen
				case 219:
					// Back is only triggered if the numbers screen is still current, so a dialog
					// outliving its fragment does not pop another screen.
					if (mascBaseFragment instanceof MASCNumbersFragment) {
						onCommonBackPressed();
					}
					break;

				case 220:

					// Check if a temporary message exists
					if (temporaryMessage != null) {
						long temporaryLocalRowId = temporaryMessage.getLocalId();

						// Delete the previous temporary row
						int temporaryLocalRowRowsAffected = 0;
						// Ids of 0 or less mean the message has no local row, so there is nothing
						// to delete and zero rows are logged.
						if (temporaryLocalRowId > 0) {
							temporaryLocalRowRowsAffected = contentManager.deleteLocalThread(temporaryLocalRowId);
						}

						// The message is logged before the reference is cleared, since it is set
						// to null right after.
						MASCLog.w(this, "onRewardVideoAdLoaded rowsAffected:" + temporaryLocalRowRowsAffected + "|temporaryMessage:"  + temporaryMessage.getJSONObject() + "***");

						// Clear the temporary message
						temporaryMessage = null;

						// Clear the message and attachment
						if (mascBaseFragment instanceof FooterNewMessageFragment) {

							// Clear all of the contacts
							((FooterNewMessageFragment) mascBaseFragment).clearRecipients();

							// Clear the text message and attachment
							((FooterNewMessageFragment) mascBaseFragment).clearMessage();
							((FooterNewMessageFragment) mascBaseFragment).clearAudioFile();

							// Enable the send button
							((FooterNewMessageFragment) mascBaseFragment).enableSendButton(true);
						} else if (mascBaseFragment instanceof HubThreadFragment) {

							// Clear the text message and attachment
							((HubThreadFragment) mascBaseFragment).clearMessage();
							((HubThreadFragment) mascBaseFragment).clearAudioFile();

							// Enable the send button
							((HubThreadFragment) mascBaseFragment).enableSendButton(true);

							// Refresh the thread
							((HubThreadFragment) mascBaseFragment).refreshAdapter(((HubThreadFragment) mascBaseFragment).getHubId(), 762, ((HubThreadFragment) mascBaseFragment).showCheckboxes(), -1, ((HubThreadFragment) mascBaseFragment).getContent());
						}
					}
					break;

				// Sign out
				case 225:
					signOut();
					break;

				// Refresh the call setting option
				case Constants.ALERTBOX_SELECT_DONT_SCREEN_CALL_PROFILE_PAGE:
					if (mascBaseFragment instanceof MASCNumberUpdateNumberFragment) {
						((MASCNumberUpdateNumberFragment) mascBaseFragment).refreshCallSetting();
					}
					break;

				// Refresh the contact detail screen
				case Constants.ALERTBOX_SELECT_DONT_SCREEN_CALL_CONTACT_DETAIL_PAGE:
					if (mascBaseFragment instanceof ContactDetailsFragment) {
						((ContactDetailsFragment) mascBaseFragment).refreshCallSetting();
					}
					break;
			}
		} catch (JSONException exception) {
			MASCLog.print(this, exception);
		}
	}

	/**
	 * @let Handle Alertbox neutral button clicks
	 * @param int requestCode
	 * @param Object returnObject
	 * @return void
	 */
	@Override
	public void onAlertboxNeutralButtonClick(int requestCode, Object returnObject) {
		MASCLog.w(this, "onAlertboxNeutralButtonClick:" + requestCode + "|returnObject:" + (returnObject != null ? returnObject : "NULL") + "***");

		try {

			// Handle the requestCode
			switch (requestCode) {

				// Close the activity
				case Constants.ALERTBOX_EXIT:
					finish();
					break;

				// Show the number assign dialog
				case Constants.ALERTBOX_DELETE_MASC_NUMBER:
					// For 212, returnObject must be a JSON object string; parse failures are
					// logged and no dialog is shown.
					MASCNumbersAssignDialogFragment.show(this, new JSONObjectWrapper((String) returnObject));
					break;

				// Show advertisement
				case 220:
					showRewardedVideoAd();
					break;
			}
		} catch (JSONException exception) {
			MASCLog.print(this, exception);
		}
	}

	@Override
	public void onAlertboxPositiveButtonClick(int requestCode, Object object){
		MASCLog.w(this, "onAlertboxPositiveButtonClick:" + requestCode + "|returnObject:" + (object!=null ? object : "NULL") + "***");
		
		// The fragment the application records as current, which can differ from the last entry in
		// the fragment manager's list.
		MASCBaseFragment baseFragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// topmost fragment on the back stack
		android.support.v4.app.Fragment fragment = null;
		// The manager's fragment list can be null or empty; either way fragment stays null and the
		// back-press handler must cope with that.
		if ( fragmentManager != null && fragmentManager.getFragments() != null ) {
			int fragmentSize = fragmentManager.getFragments().size();
			if ( fragmentSize > 0 ) {
				// The last entry in the list is taken as the topmost fragment. Entries for removed
				// fragments may still appear in the list.
				fragment = (android.support.v4.app.Fragment) fragmentManager.getFragments().get(fragmentSize - 1);
			}
		}
		try {
			long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
			ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();
		
			// Each request code is the one passed to the dialog that produced this click, so a new
			// dialog needs a matching case here or the click does nothing.
			switch ( requestCode ) {
				// SIGN OUT
				case Constants.ALERTBOX_EXIT:
					signOut();
					break;
				case 219:
					recycleDidByShowingRewardedVideoAd();
					break;
				case 220:
					Utilities.openGooglePlayAppLink(this, 615, getString(R.string.masc_package_name));
					break;
				// DELETE CONTACT
				case Constants.ALERTBOX_DELETE_CONTACT:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteContact(this, new JSONObjectWrapper((String) object));
					break;
				// IMPORT CONTACTS FROM PHONE
				case Constants.ALERTBOX_IMPORT_ALL_CONTACTS:
					importContacts(false);
					break;
				// DELETE HUB / HUB THREAD / HUB THREADS
				case Constants.ALERTBOX_DELETE_HUB_ITEMS: // DELETE HUB
					// The hubs are marked locally with status 741 and the list is requeried before
					// the data service is told. The screen therefore updates even when there is no
					// data service.
					JSONArrayWrapper deleteIdsArray = new JSONArrayWrapper((String) object);
					for ( int i = 0; i < deleteIdsArray.length(); i++ )
						contentManager.updateHub(deleteIdsArray.getLong(i), 741);
					setHubFragmentCursor(contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this)));
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteHub(new JSONArrayWrapper((String) object));
					break;
				case Constants.ALERTBOX_DELETE_SELECTED_THREAD_ITEMS:	// DELETE HUB THREAD
					JSONObjectWrapper deleteObject = new JSONObjectWrapper((String) object);
					// The payload holds the thread id under "returnLong" and the ids to delete
					// under "returnString". The defaults of -1 and an empty array mean a bad
					// payload deletes nothing locally.
					long threadId = deleteObject.get("returnLong", -1);
					JSONArrayWrapper array = deleteObject.get("returnString", new JSONArrayWrapper());
					for ( int i = 0; i < array.length(); i++ )
						contentManager.updateThread(array.getLong(i), 741);
					if ( baseFragment instanceof HubThreadFragment ){
						long hubId = ((HubThreadFragment) baseFragment).getHubId();
						((HubThreadFragment) baseFragment).refreshAdapter(hubId, 761, ((HubThreadFragment) baseFragment).showCheckboxes(), -1L, ((HubThreadFragment) baseFragment).getContent());
					}
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteHubThread(array, threadId);
					break;
				// Unlike 207, this case does not mark anything in the local database first, so the
				// list only changes once the data service reports back.
				case Constants.ALERTBOX_DELETE_SWIPED_THREAD_ITEMS:	// DELETE HUB THREADS
					JSONObjectWrapper object1 = new JSONObjectWrapper((String) object);
					long sessionHubId1 = object1.get("returnLong", -1);
					JSONArrayWrapper selectedHubThreads = object1.get("returnString", new JSONArrayWrapper());
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteHubThread(selectedHubThreads, sessionHubId1);
					break;
				// DISCARD EMAIL / PHONE
				case Constants.ALERTBOX_DELETE_PHONE_NUMBER:	// DISCARD PHONE
					if ( baseFragment != null && baseFragment instanceof ContactDetailsFragment )
						((ContactDetailsFragment) baseFragment).discardPhone(new JSONObjectWrapper((String) object));	
					break;
				case Constants.ALERTBOX_DELETE_EMAIL:	// DISCARD EMAIL
					if ( baseFragment != null && baseFragment instanceof ContactDetailsFragment )
						((ContactDetailsFragment) baseFragment).discardEmail(new JSONObjectWrapper((String) object));
					break;
				// DELETE IMAGES
				case Constants.ALERTBOX_DELETE_GALLERY_IMAGE:
					JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper((String) object);
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteGalleryImage(jsonArrayWrapper);
					// The field is replaced on each delete, so it only holds the ids from the most
					// recent image deletion. An entry with no "id" is added as -1.
					galleryIdsSelected = new ArrayList<Long>();
					for ( int i = 0; i < jsonArrayWrapper.length(); i++){
						JSONObjectWrapper galleryObject = jsonArrayWrapper.getJSONObjectWrapper(i);
						long galleryId = galleryObject.get("id", -1);
						galleryIdsSelected.add(galleryId);
						contentManager.updateGallery(accountId, galleryId, 741);
					}
					if ( baseFragment instanceof GalleryFragment )
						((GalleryFragment) baseFragment).refreshGallery();		
					break;
				// DELETE NUMBER
				case Constants.ALERTBOX_DELETE_MASC_NUMBER:
					if ( ((MascApplication) getApplication()).getDataService() != null ){
						JSONObjectWrapper deleteNumberObject = new JSONObjectWrapper((String) object);
						// Deleting a number from here never moves its data to another profile.
						deleteNumberObject.put("transferToProfile", false);
						deleteNumberObject.put("newProfile", 0);
						((MascApplication) getApplication()).getDataService().deleteNumber(this, deleteNumberObject);
					}
					break;
				// APP LAUNCH SECURITY
				case Constants.ALERTBOX_CONFIRM_PIN:
					// Enabling launch security requires a connection because the server is updated
					// along with the local preference.
					if ( HardwareUtility.isInternetAvailable(this) )
					{ // Enable APP LAUNCH SECURITY
						if ( baseFragment instanceof SettingSecurityAppLaunch ){
							// The preference is saved before the server call, so it stays on even
							// when no data service is available.
							launchSecurity = true;
							SharedPreferencesWrapper.setAccountAppLaunchSecurity(this, launchSecurity);
							((SettingSecurityAppLaunch) baseFragment).refreshSecuritySwitchButton();
							if ( ((MascApplication) getApplication()).getDataService() != null )
								((MascApplication) getApplication()).getDataService().updateAppLaunchSecurity(this, launchSecurity);
						}
					}
					else { // INTERNET CONNECTION UNAVAILABLE
						CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
						// After the error dialog the switch is redrawn, so it goes back to the
						// saved setting instead of the position the user tapped.
						if ( baseFragment instanceof SettingSecurityAppLaunch ){ // REFRESH SWITCH BUTTON
							((SettingSecurityAppLaunch) baseFragment).refreshSecuritySwitchButton();
						}
					}
					break;
				case Constants.ALERTBOX_RATE_US: // RATE US PRESS UPON RATING
					if ( HardwareUtility.isInternetAvailable(this) )
						Utilities.openGooglePlayAppLink(this, 615, Utilities.getApplicationPackageName(this));
					else
						CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), Constants.ALERTBOX_RATE_US_AGAIN, getString(R.string.ok_string), null);
					break;
				case Constants.ALERTBOX_RATE_US_AGAIN: // PRE-RATE US MODAL
					// Confirming this modal sends request code 214, which opens the store listing.
					CustomModalFragment.show(this, getString(R.string.rate_at_app_store_string), getString(R.string.rate_at_app_store_message), Constants.ALERTBOX_RATE_US, getString(R.string.later_string), getString(R.string.rate_us_string), null);
					break;
				// PURCHASE ADD NUMBER
				case 225:
				// Codes 225 and 226 both lead to the same billing modal.
				case 226:
					showAppBillingPurchaseModal();
					break;
				case 227:
					purchaseNumber();
					break;
				// PURCHASE ADDITIONAL NUMBER
				case 228:
					Intent intent = new Intent(this, WebViewCommonActivity.class);
					// The result comes back to onActivityResult with request code 614.
					intent.putExtra(WebViewCommonActivity.EXTRA_URL, "http://purchase-dev.example/");
					intent.putExtra(WebViewCommonActivity.EXTRA_PAGE_TITLE, "Purchase Additional Number");
					startActivityForResult(intent,614);
					break;
				case 229:
					// Opening the numbers screen is skipped when it is already showing, so it is
					// not added a second time.
					if ( !(baseFragment instanceof MASCNumbersFragment) )
						setFragment(true, 111, -1L, null);	
					break;
				case Constants.ALERTBOX_ADD_NUMBER:
					if ( baseFragment instanceof MASCNumberAddNumberFragment ){
						((MASCNumberAddNumberFragment) baseFragment).clearList();
						((MASCNumberAddNumberFragment) baseFragment).clearFocusInputView();
						ViewUtility.showSoftKeyboard(this); // show keyboard
					}
					break;
				case Constants.ALERTBOX_CONFIRM_NUMBER:
					String phoneNumber = (String) object;
					// An invalid number only shows the prompt and nothing is sent. The "US" region
					// is fixed for every number added here.
					if ( FormatUtility.isValid(phoneNumber) ){
						if ( HardwareUtility.isInternetAvailable(this) ){
						  if ( ((MascApplication) getApplication()).getDataService() != null ){
							// FORMAT A JSON OBJECT WITH PHONE NUMBER
							JSONObjectWrapper phoneNumberObject = Functions.createProfileNumber(this, phoneNumber).getJSONObjectWrapper(this);
							((MascApplication) getApplication()).getDataService().addNumber(this, phoneNumberObject, "US");
						  }
						} else {
							CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
						}
					} else
						CustomModalFragment.show(this, getString(R.string.error_string), "Please enter a phone number.", -1, getString(R.string.ok_string), null);
					break;
				case Constants.ALERTBOX_SELECT_DONT_SCREEN_CALL_PROFILE_PAGE:
					if ( baseFragment instanceof MASCNumberUpdateNumberFragment )
						((MASCNumberUpdateNumberFragment) baseFragment).setCallSetting(Integer.valueOf((String) object));
					break;
				case Constants.ALERTBOX_SELECT_DONT_SCREEN_CALL_CONTACT_DETAIL_PAGE:
					if ( baseFragment instanceof ContactDetailsFragment )
						((ContactDetailsFragment) baseFragment).setCallSetting(Integer.valueOf((String) object));
					break;
				// SettingSecurityManagePassword
				case Constants.ALERTBOX_MANAGE_PASSWORD_INVALID_INPUT:
					// Each failed check moves focus to the field at fault, and a mismatch also
					// clears both fields. When every check passes, nothing happens in this method.
					if ( baseFragment instanceof SettingSecurityManagePassword ){
						String newPassword = ((SettingSecurityManagePassword) baseFragment).getNewPassword();
						String confirmPassword = ((SettingSecurityManagePassword) baseFragment).getConfirmPassword();
						
						if ( !FormatUtility.isValid(newPassword) ){ // check input for the new password
							((SettingSecurityManagePassword) baseFragment).focusOnNewPasswordView();
						}
						else if ( !FormatUtility.isValid(confirmPassword) ){ // check input for confirming password
							((SettingSecurityManagePassword) baseFragment).focusOnConfirmPasswordView();
						}
						else if ( newPassword.length() < getResources().getInteger(R.integer.password_minimum) ){ // password shorter than the minimum length
							((SettingSecurityManagePassword) baseFragment).focusOnNewPasswordView();
						}
						else if ( !newPassword.contentEquals(confirmPassword) ){ // check if passwords match
							((SettingSecurityManagePassword) baseFragment).clearPasswords();
							((SettingSecurityManagePassword) baseFragment).focusOnNewPasswordView();
						}
					}
					break;
				// SettingSecurityAppLaunch
				case Constants.ALERTBOX_APP_LAUNCH_INVALID_INPUT:
					if ( baseFragment instanceof SettingSecurityAppLaunch ){
						String securityCode = ((SettingSecurityAppLaunch) baseFragment).getSecurityCode();
						String confirmSecurityCode = ((SettingSecurityAppLaunch) baseFragment).getConfirmSecurityCode();
						
						if ( !FormatUtility.isValid(securityCode) ){ // check input for the app launch security code
							((SettingSecurityAppLaunch) baseFragment).focusOnSecurityCodeView();
						}
						else if ( !FormatUtility.isValid(confirmSecurityCode) ){ // check input for confirming app launch security code
							((SettingSecurityAppLaunch) baseFragment).focusOnConfirmSecurityCodeView();
						}
						else if ( !securityCode.contentEquals(confirmSecurityCode) ){ // check if security codes match
							((SettingSecurityAppLaunch) baseFragment).clearSecurityCodes();
							((SettingSecurityAppLaunch) baseFragment).focusOnSecurityCodeView();
						}
						else if ( !HardwareUtility.isInternetAvailable(this) ){
							((SettingSecurityAppLaunch) baseFragment).focusOnSecurityCodeView();
						}
					}
					break;
				// DELETE AUDIO MESSAGE
				case Constants.ALERTBOX_DELETE_AUDIO_MESSAGE:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteAudioMessage(this, new JSONObjectWrapper((String) object));
					break;
				// DELETE EMAIL ADDRESS
				case Constants.ALERTBOX_DELETE_MASC_EMAIL:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteMASCEmailAddress(this, new JSONObjectWrapper((String) object));
					break;
				case Constants.ALERTBOX_INVALID_MASC_EMAIL:
					if ( baseFragment instanceof MASCEmailFragment ){
						((MASCEmailFragment) baseFragment).clearFocusInputView();
					}
					break;
				// UNBLOCK NUMBER
				case Constants.ALERTBOX_DELETE_BLOCKED_NUMBER:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteBlockedNumber(this, new JSONObjectWrapper((String) object));
					break;
					
				case Constants.ALERTBOX_ADD_BLOCKED_NUMBER_FAILED:
					if ( baseFragment instanceof SettingBlockedNumbersAddUpdate )
						((SettingBlockedNumbersAddUpdate) baseFragment).clearFocusInputView();
					break;
					
				case Constants.ALERTBOX_DELETE_BLOCKED_EMAIL:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteBlockedEmail(this, new JSONObjectWrapper((String) object));
					break;
				case Constants.ALERTBOX_ADD_BLOCKED_EMAIL_FAILED:
					if ( baseFragment instanceof SettingBlockedEmailsAdd )
						((SettingBlockedEmailsAdd) baseFragment).clearFocusInputView();
					break;
				case Constants.ALERTBOX_ADD_MASC_EMAIL_FAILED:
					if ( baseFragment instanceof MASCEmailFragment )
						((MASCEmailFragment) baseFragment).clearFocusInputView();
					break;
				case Constants.ALERTBOX_RESET_DATA_INVALID_INPUT:
					if ( baseFragment instanceof SettingResetData ){
						((SettingResetData) baseFragment).clearViews();
					}
					break;
				// BACK PRESSED
				case Constants.ALERTBOX_BACKPRESS:
					// The back step continues only when the handler accepts both the recorded
					// fragment and the topmost one, which may be null.
					if ( onTopActivityBackPressed(baseFragment, fragment) )
						onAfterValidationBackPressed();
					break;
				// LAUNCH CAMERA
				case 652:
				case 657:
					openCamera(lastCameraRequestCode);
					break;
				default:
					break;
			}
			
		} catch (JSONException e) {
			MASCLog.print(this, e);
		}
  }

	@Override
	public void onClick(final View view) {
		// The keyboard is hidden first for every click, even ones that then only close the drawer.
		ViewUtility.hideSoftKeyboard(this);

		try {
			final MascApplication application 	= (MascApplication) getApplication();
			final MASCBaseFragment	fragment 		= (MASCBaseFragment) application.getFragment();

			// A tap anywhere while the drawer is open only closes the drawer. The button's own
			// action does not run, so one tap never does both.
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				final int id = view.getId();
				MASCLog.w(this, "onClick id:" + id + "***");

				switch (id)
				{
				case R.id.actionbarIconDrawer:
					// This branch is reached only when the drawer is closed, so in practice this
					// button always opens it.
					if (drawerLayout.isDrawerOpen(drawerList)) {
						drawerLayout.closeDrawer(drawerList);
					} else {
						drawerLayout.openDrawer(drawerList);
					}
					break;
						
				case R.id.actionbarTitleButton:
					if (fragment instanceof HubThreadFragment) {
						final long hubID 					= ((HubThreadFragment)fragment).getHubId();
						final ContentManager contentManager = application.openContentManager();
						Cursor cursor;
						
						if (contentManager == null) {
							cursor = null;
						} else {
							cursor = contentManager.selectHub(hubID);
						}

						// A hub with no matching row, or no open content manager, leaves the title
						// button doing nothing.
						if ((cursor != null) && (cursor.getCount() > 0)) {
							cursor.moveToFirst();
							
							final long contactID 			= cursor.getLong(cursor.getColumnIndex("contactID"));
							final String communicationAddr 	= cursor.getString(cursor.getColumnIndex("communicationAddress"));
							
							// A positive contactID means the hub belongs to a saved contact, which
							// is opened with an empty contact object. Otherwise the address is
							// offered for adding, except for the two built-in sender names.
							if (contactID > 0) {
								final JSONObjectWrapper jsonParams = new JSONObjectWrapper();
								jsonParams.put("contactStatus", String.valueOf(303));
								jsonParams.put("contactObject", new JSONObjectWrapper());

								openContactDetailsActivity(contactID, jsonParams.toString());
							} else if (!((communicationAddr.trim().contentEquals("MASCBOT")) || (communicationAddr.trim().contentEquals("MASC Support")))) {
								onHubAddToContacts(view, communicationAddr);	// Add to Contacts.
							}
						}

						// The cursor is closed on every path through this case, including when it
						// was empty.
						if ((cursor != null) && (!cursor.isClosed())) {
							cursor.close();
						}
					}
					break;

				case R.id.actionbarIconNew:
					if (fragment instanceof GalleryFragment) {
						registerForContextMenu(view);
						openContextMenu(view);
					} else if (fragment instanceof MASCNumbersFragment) {
						final JSONArrayWrapper jsonArr = SharedPreferencesWrapper.getAccountMASCNumbers(TopActivity.this);
						
						// With no stored numbers, the user is asked before a purchase flow starts.
						// Purchasing happens directly only when at least one number already
						// exists.
						if ((jsonArr == null) || (jsonArr.length() == 0)) {
							CustomModalFragment.show(TopActivity.this, "", "Your existing phone number associated with your account was recycled. Do you wish to obtain a new number?", 219, getString(R.string.cancel_string), "Add new number", null);
						} else {
							purchaseNumber();
						}
					} else if (fragment instanceof SettingAudioMessages) {
						addGreetingSettingAudioMessage();
					} else if (fragment instanceof SettingBlockedNumbers) {
						setFragment(true, 135, -1, null);
					} else if (fragment instanceof SettingBlockedEmails) {
						setFragment(true, 137, -1, null);
					} else if (fragment instanceof SettingAvailability) {
						setFragment(true, 139, -1, null);
					}
					break;

				case R.id.actionbarIconEllipsis:
					// Toggles the hub thread menubar. Any other fragment ignores the ellipsis
					// icon.
					if ((fragment instanceof HubThreadFragment) && (!((HubThreadFragment)fragment).isMenubarShown())) {
						((HubThreadFragment)fragment).showMenubar();
					} else if ((fragment instanceof HubThreadFragment) && (((HubThreadFragment)fragment).isMenubarShown())) {
						((HubThreadFragment)fragment).hideMenubar();
					}
					break;

				case R.id.actionbarIconPrevious:
					onCommonBackPressed();
					break;
				}
			}
		} catch (final JSONException je) {
			MASCLog.print(this, je);
		}
	}

	// ======================
	// OnItemClickListener
	// ======================
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		MASCLog.w(this, "onItemClick position:" + position + "|id:" + id + "***");

		drawerLayout.closeDrawer(drawerList);

		// The selected item is handled once the drawer has finished closing.
		drawerLayout.setDrawerListener(
				(new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_drawer, R.string.masc_app_name,
						R.string.masc_app_name) {
					@Override
					public void onDrawerClosed(final View drawerView) {
						MASCLog.w(drawerView.getContext(), "onDrawerClosed");

						final MascApplication application 	= (MascApplication) getApplication();
						final MASCBaseFragment	newFragment 	= (MASCBaseFragment) application.getFragment();

						// Runs only after the drawer has finished closing, so the new screen is
						// not swapped in while the drawer is still animating. Selections are
						// ignored while the app-launch security screen is showing, so the drawer
						// cannot be used to get past it.
						if ((parent == drawerList) && (!(newFragment instanceof AppLaunchSecurityFragment))) {
							// Drawer rows are matched by position, so reordering the drawer list
							// items changes what each row opens.
							switch (position)
							{
							case 1:
								if (!(newFragment instanceof HubFragment)) {
									setFragment(true, 102, -1, null);
								}
								break;
							case 2:
								// When contacts are already showing, the same fragment is
								// refreshed with the other status instead of starting a new
								// activity.
								if (newFragment instanceof ContactsFragment) {
									final ContactsFragment contactsFragment = (ContactsFragment)newFragment;
									
									// The contacts list is refreshed only when it shows a
									// different status, so tapping the current list again does not
									// reload it.
									if (contactsFragment.getContactStatus() != 302) {
										contactsFragment.refreshAdapter(true, 302, SharedPreferencesWrapper.getLastSort(TopActivity.this), null);
									}
								} else {
									openContactsActivity(105, String.valueOf(302));
								}
								break;
							case 3:
								if (newFragment instanceof ContactsFragment) {
									final ContactsFragment contactsFragment = (ContactsFragment)newFragment;
									
									if (contactsFragment.getContactStatus() != 303) {
										contactsFragment.refreshAdapter(true, 303, SharedPreferencesWrapper.getLastSort(TopActivity.this), null);
									}
								} else {
									openContactsActivity(106, String.valueOf(303));
								}
								break;
							case 4:
								openGalleryActivity();
								break;
							case 5:
								if (!(newFragment instanceof MASCNumbersFragment)) {
									setFragment(true, 111, -1, null);
								}
								break;
							case 6:
								if (!(newFragment instanceof SettingsFragment)) {
									setFragment(true, 108, -1, null);
								}
								break;
							case 7:
								if (!(newFragment instanceof HelpSubmenuFragment)) {
									setFragment(true, 109, -1, null);
								}
								break;
							case 8:
								openInviteFriends();
								break;
							case 9:
								ViewUtility.showAlertbox(TopActivity.this, getString(R.string.sign_out_string), getString(R.string.do_you_wish_to_sign_out_string), 201,
										getString(R.string.sign_out_string), getString(R.string.exit_string), getString(R.string.cancel_string), TopActivity.this, null).show();
								break;
							case 10:
								Utilities.openGooglePlayAppLink(TopActivity.this, 615, getString(R.string.masc_package_name));
								break;
							}
						}
					}

					@Override
					public void onDrawerOpened(final View drawerView) {
						MASCLog.w(drawerView.getContext(), "onDrawerOpened");
						// Once the drawer opens again, the shared drawerToggle is put back as the
						// listener. This one-shot listener then handles only the single closing
						// that follows a drawer item tap.
						drawerLayout.setDrawerListener(drawerToggle);
					}
				})
		);
	}

	// ==========================
	// ProgressBarListener
	// ==========================
	@Override
	public void onShowProgressBar(final String tag) {
		MASCLog.e(this, "onShowProgressBar id:" + tag + "***");
		
		// Make sure the swiperefresh layout progressbar is dismissed.
		final MascApplication application 	= (MascApplication) getApplication();
		final MASCBaseFragment	newFragment 	= (MASCBaseFragment) application.getFragment();
		if (newFragment != null) {
			// Only one progress indicator is shown at a time: the pull-to-refresh spinner is
			// cleared before the main progress bar appears.
			newFragment.dismissRefreshLayout();
		}

		showMainProgressBar();
	}

	@Override
	public void onHideProgressBar(final String tag) {
		MASCLog.w(this, "onHideProgressBar id:" + tag + "***");
		
		// Make sure the swiperefresh layout progressbar is dismissed.
		final MascApplication application 	= (MascApplication) getApplication();
		final MASCBaseFragment	newFragment 	= (MASCBaseFragment) application.getFragment();
		
		// This check runs before the refresh layout is dismissed, so the thread list picks up new
		// items after the main progress bar goes away.
		if ((newFragment != null) && (newFragment instanceof HubThreadFragment)) {
			HubThreadFragment frag = (HubThreadFragment) newFragment;
			
			if (frag.getListAdapter() != null) {
				// Check if the last visible item is at the bottom of the Hub list.
				final int lastVisiblePostn 	= frag.getLastVisiblePosition();
				final int listSize 			= frag.getListAdapter().getCount();
				
				// Refresh only when the last visible row is within one row of the adapter count.
				// For example, with 20 items and the last visible position at 19, the difference
				// is 1 and the list refreshes. At position 15 the user has scrolled up, so the
				// list is left alone and does not jump.
				if (Math.abs(listSize - lastVisiblePostn) < 2) {
					frag.refreshAdapter(762, false);
				}
			}
		}
		
		if (newFragment != null) {
			newFragment.dismissRefreshLayout();
		}

		hideMainProgressBar();
	}
	
	// =============================
	// MASCDataServiceListener
	// =============================
	@Override
	public void onRefreshTokenFailed() {
		MASCLog.w(this, "onRefreshTokenFailed");
		// A failed token refresh cannot be recovered from here, so the session is ended.
		signOut();
	}

	@Override
	public void onResponseError(final String url, final String errorMessage) {
		MASCLog.w(this, "onResponseError error:" + ((url != null) ? url : "NULL") + "|reason:" +
				((errorMessage != null) ? errorMessage : "NULL") + "***");

		// Blank or null messages are logged but produce no toast.
		if (FormatUtility.isValidTrim(errorMessage)) {
			final MascApplication application = (MascApplication) getApplication();
			// The last argument is true only while at least one top activity is started.
			ViewUtility.showToast(this, errorMessage, (application.getTopActivitiesStarted() > 0));
		}
	}

    // Handles the server response for each request code and updates the screens and stored data to match it.
    @Override
    public void onResponseProcessed(int requestCode, String responseString)
    {
        // Logs the raw reply first so it is visible even when parsing fails further down.
        MASCLog.e(this, "onResponseProcessed requestCode:" + requestCode + "|response:" + ((responseString != null)? responseString : "NULL") + "***");

        // Cleared before parsing, so that an exception in any branch still leaves sending enabled.
        isSendingSMS = false;

        try
        {
            // An empty or blank reply becomes an empty object, so all the getters below read their
            // defaults instead of throwing on null.
            JSONObjectWrapper response = new JSONObjectWrapper();
            if (FormatUtility.isValidTrim(responseString))
            {
                response = new JSONObjectWrapper(responseString.trim());
            }

            // Every part of the envelope is read up front. Each case then picks only the fields
            // its request fills in.
            int status = APIResponse.getStatusCode(response);
            String reason = APIResponse.getStatusMessage(response);
            String error = APIResponse.getError(response);
            String result = APIResponse.getResult(response);
            String resultSimple = APIResponse.getResultSimple(response);
            String resultSpecial = APIResponse.getResultSpecial(response);
            JSONObjectWrapper returnObject = APIResponse.getReturnObject(response);
            String returnString = APIResponse.getReturnString(response);
            long returnLong = APIResponse.getReturnLong(response);
            boolean returnBoolean = APIResponse.getReturnBoolean(response);

            MASCLog.w(this, "onResponseProcessed statusCode:" + status + "|reason:" + reason + "|error:" + error + "***");
            MASCLog.w(this, "onResponseProcessed result:" + result + "***");
            MASCLog.w(this, "onResponseProcessed resultSimple:" + resultSimple + "***");
            MASCLog.w(this, "onResponseProcessed resultSpecial:" + resultSpecial + "***");
            MASCLog.w(this, "onResponseProcessed returnObject:" + ((returnObject != null)? returnObject.toString() : "NULL") + "|returnString:" + returnString + "|returnLong:" + returnLong + "|returnBoolean:" + returnBoolean + "***");

            // This is the screen the application records as current. It decides which screen a
            // reply updates; the back-stack top below is only used by request 541.
            MASCBaseFragment fragmentClass = (MASCBaseFragment)((MascApplication)getApplication()).getFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = null;
            // getFragments can be null on the support library, so both the manager and the list
            // are checked before the last entry is taken.
            if (fragmentManager != null && fragmentManager.getFragments() != null)
            {
                int count = fragmentManager.getFragments().size();
                if (count > 0)
                {
                    fragment = fragmentManager.getFragments().get(count - 1);
                }
            }

            MASCLog.w(this, "onResponseProcessed fragment:" + ((fragmentClass != null)? fragmentClass.getClass().getName() : "NULL") + "|fragmentOnStack:" + ((fragment != null)? fragment.getClass().getName() : "NULL") + "***");

            // A 401 signs out whatever the request was, and it is checked before the request code
            // so that no case acts on a rejected session.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                signOut();
            }
            else if (fragmentClass instanceof HubFragment && status == HttpURLConnection.HTTP_NO_CONTENT && requestCode == Constants.API_QUERY_HUB_DATA)
            {
                MASCLog.w(this, "onResponseProcessed queryHubPage:" + queryHubPage + "***");

                // The empty state is shown only for the first page. A later page that returns
                // nothing keeps the rows already listed.
                if (!queryHubPage)
                {
                    ((HubFragment)fragmentClass).showList(false);
                }

                queryHubPage = false;
            }
            else if (resultSimple != null && resultSimple.trim().contains("limit reached"))
            {
                if (requestCode == Constants.API_HUB_CALL)
                {
                    // The three button labels are cancel, watch video and upgrade. The last
                    // argument is passed through to the dialog callback, which uses it to tell
                    // this prompt apart from others.
                    CustomModalFragment.show
                            (
                                    this,
                                    this,
                                    getString(R.string.lite_limit_calls_reached_string),
                                    getString(R.string.lite_limit_calls_reached_message),
                                    220,
                                    getString(R.string.cancel_string),
                                    getString(R.string.watch_video_string),
                                    getString(R.string.upgrade_string),
                                    getString(R.string.lite_limit_calls_reached_string)
                            );
                }
                else if (requestCode == Constants.API_HUB_SMS)
                {
                    // The SMS prompt passes the MMS title as its last argument. Whatever handles
                    // the dialog result therefore sees the same value for SMS and MMS.
                    CustomModalFragment.show
                            (
                                    this,
                                    this,
                                    getString(R.string.lite_limit_sms_reached_string),
                                    getString(R.string.lite_limit_sms_reached_message),
                                    220,
                                    getString(R.string.cancel_string),
                                    getString(R.string.watch_video_string),
                                    getString(R.string.upgrade_string),
                                    getString(R.string.lite_limit_mms_reached_string)
                            );

                    // Marks the pending message in the thread view as failed, because it was not
                    // sent.
                    Functions.updateThreadViewFailed(this, fragmentClass);
                }
                else if (requestCode == Constants.API_HUB_MMS_IMAGE)
                {
                    CustomModalFragment.show
                            (
                                    this,
                                    this,
                                    getString(R.string.lite_limit_mms_reached_string),
                                    getString(R.string.lite_limit_mms_reached_message),
                                    220,
                                    getString(R.string.cancel_string),
                                    getString(R.string.watch_video_string),
                                    getString(R.string.upgrade_string),
                                    getString(R.string.lite_limit_mms_reached_string)
                            );

                    Functions.updateThreadViewFailed(this, fragmentClass);
                }
            }
            else
            {
                // Both values are read once for every case in the switch. The hub task below keeps
                // its own copy of the account id.
                long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
                ContentManager contentManager = ((MascApplication)getApplication()).openContentManager();

                switch (requestCode)
                {
                    // Each content item is recognised by its code. The whole array is stored in
                    // the slot for that kind, and the other stored slot is kept as it was.
                    case Constants.API_FETCH_CONTENT:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONArrayWrapper contentArray = new JSONArrayWrapper();
                            if (FormatUtility.isValidTrim(resultSimple))
                            {
                                contentArray = new JSONArrayWrapper(resultSimple.trim());
                            }

                            MASCLog.w(this, "Content contentsLength:" + ((contentArray != null)? contentArray.length() : "NULL") + "|contents:" + ((contentArray != null)? contentArray.toString() : "NULL") + "***");

                            for (int i = 0; i < contentArray.length(); i++)
                            {
                                JSONObjectWrapper contentObject = contentArray.getJSONObjectWrapper(i);
                                // Every match stores the full array, not just the matching item.
                                // An array with both codes therefore ends up in both slots.
                                if (contentObject.get("code", "").contentEquals("AccntAgree"))
                                {// Account agreement
                                    SharedPreferencesWrapper.setContent(this, contentArray, SharedPreferencesWrapper.getContentPrivacyPolicy(this));
                                }
                                else if (contentObject.get("code", "").contentEquals("Policy"))
                                {// Privacy policy
                                    SharedPreferencesWrapper.setContent(this, SharedPreferencesWrapper.getContentTerms(this), contentArray);
                                }
                            }
                        }

                        break;
                    case Constants.API_RATING_REVIEW:
                        break;
                    case Constants.API_FETCH_OPERATOR:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // The server sends the number wrapped in quotes. The quotes are
                            // removed before it is stored. The native contact is added only when
                            // the store succeeds.
                            if (SharedPreferencesWrapper.setOperatorPhoneNumber(this, resultSpecial.replaceAll("[\"]+", "")))
                            {
                                Functions.addMASCOperatorNativeContact(this, this);
                            }

                            if (onCall)
                            {
                                // The call uses resultSpecial as received, with its quotes kept;
                                // the stored number is the one without quotes.
                                callMASCOperator(resultSpecial);
                            }
                        }

                        break;
                    // Replies 411 and 412 only act while an add-number or update-number screen is
                    // current.
                    case Constants.API_CHECK_CREATE_ACCOUNT_AREA:
                        // Available numbers by area code
                        if (fragmentClass instanceof MASCNumberAddNumberFragment || fragmentClass instanceof MASCNumberUpdateNumberFragment)
                        {
                            // The list is filled only on the add screen. On the update screen a
                            // 200 falls through to the message checks below.
                            if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result) && fragmentClass instanceof MASCNumberAddNumberFragment)
                            {
                                JSONArrayWrapper phoneNumbersArray = new JSONArrayWrapper(result.trim());
                                ((MASCNumberAddNumberFragment)fragmentClass).setList(phoneNumbersArray);
                            }
                            else if (status == HttpURLConnection.HTTP_NO_CONTENT)
                            {
                                CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.invalid_area_code_message), Constants.ALERTBOX_ADD_NUMBER, getString(R.string.ok_string), null);
                            }
                            else if (FormatUtility.isValidTrim(result) && new JSONObjectWrapper(result.trim()) != null && new JSONObjectWrapper(result.trim()).has("message"))
                            {
                                String message = new JSONObjectWrapper(result.trim()).get("message", "");
                                CustomModalFragment.show(this, getString(R.string.invalid_area_code_string), message, Constants.ALERTBOX_ADD_NUMBER, getString(R.string.ok_string), null);
                            }
                            else
                            {
                                CustomModalFragment.show(this, getString(R.string.invalid_area_code_string), getString(R.string.invalid_area_code_message_2), Constants.ALERTBOX_ADD_NUMBER, getString(R.string.ok_string), null);
                            }
                        }

                        break;
                    // Reply 412 uses the same flow as 411, with zip code texts.
                    case Constants.API_CHECK_CREATE_ACCOUNT_ZIP:
                        // Available numbers by zip code
                        if (fragmentClass instanceof MASCNumberAddNumberFragment || fragmentClass instanceof MASCNumberUpdateNumberFragment)
                        {
                            if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result) && fragmentClass instanceof MASCNumberAddNumberFragment)
                            {
                                JSONArrayWrapper phoneNumbersArray = new JSONArrayWrapper(result.trim());
                                ((MASCNumberAddNumberFragment)fragmentClass).setList(phoneNumbersArray);
                            }
                            else if (status == HttpURLConnection.HTTP_NO_CONTENT)
                            {
                                CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.invalid_zip_code_message), Constants.ALERTBOX_ADD_NUMBER, getString(R.string.ok_string), null);
                            }
                            else if (FormatUtility.isValidTrim(result) && new JSONObjectWrapper(result.trim()) != null && new JSONObjectWrapper(result.trim()).has("message"))
                            {
                                String message = new JSONObjectWrapper(result.trim()).get("message", "");
                                CustomModalFragment.show(this, getString(R.string.invalid_zip_code_string), message, Constants.ALERTBOX_ADD_NUMBER, getString(R.string.ok_string), null);
                            }
                            else
                            {
                                CustomModalFragment.show(this, getString(R.string.invalid_zip_code_string), getString(R.string.invalid_zip_code_message_2), Constants.ALERTBOX_ADD_NUMBER, getString(R.string.ok_string), null);
                            }
                        }

                        break;
                    case Constants.API_CHECK_CREATE_ACCOUNT_PHONE:
                        // A 404 from the number lookup means the number is not registered yet, so
                        // confirmation goes ahead. Any other status is treated as already
                        // registered.
                        if (status == HttpURLConnection.HTTP_NOT_FOUND)
                        {
                            String phoneNumber = myInformationData.get("phoneNumber", "");

                            // Confirmation is skipped with no message when the data service is not
                            // bound.
                            if (((MascApplication) getApplication()).getDataService() != null)
                            {
                                ((MascApplication) getApplication()).getDataService().confirmCreateAccountPhoneNumber(this, this, phoneNumber);
                            }
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.error_string), "Phone number is already MASCed.", -1, getString(R.string.ok_string), null);
                        }

                        break;
                    case Constants.API_CONFIRM_CREATE_ACCOUNT_PHONE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            String phoneNumber = myInformationData.get("phoneNumber", "");
                            // On success the user moves to the confirmation-code screen for the
                            // stored number.
                            setFragment(true, 126, -1L, phoneNumber);
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), getString(R.string.invalid_phone_number_message), -1, getString(R.string.ok_string), null);
                        }

                        break;
                    case Constants.API_CONFIRM_AGAIN_SIGNUP_PHONE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            ViewUtility.showToast(this, "Confirmation code has been resent.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);

                            String phoneNumber = myInformationData.get("phoneNumber", "");

                            // On the confirmation screen the old code is cleared. From any other
                            // screen the user is taken to it.
                            if (fragmentClass instanceof SettingMyInformationConfirmation)
                            {
                                ((SettingMyInformationConfirmation)fragmentClass).clearConfirmationCode();
                            }
                            else
                            {
                                setFragment(true, 126, -1L, phoneNumber);
                            }
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), getString(R.string.invalid_phone_number_message), -1, getString(R.string.ok_string), null);
                        }

                        break;
                    case Constants.API_VALIDATE_CREATE_ACCOUNT_CONFIRMATION:
                        // A 302 is the success status for this confirmation.
                        if (status == HttpURLConnection.HTTP_MOVED_TEMP)
                        {
                            // The two checks are exclusive, so exactly one back step runs before
                            // the next screen opens.
                            if (!(fragmentClass instanceof SettingMyInformation))
                            {
                                onCommonBackPressed();
                            }

                            if (fragmentClass instanceof SettingMyInformation)
                            {
                                onAfterValidationBackPressed();
                            }

                            setFragment(true, 125, -1L, myInformationData != null? myInformationData.toString() : null);
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.error_string), "Confirmation code is not valid.", -1, getString(R.string.ok_string), null);
                        }

                        break;
                    // This reply only acts when the status is not 200. It then submits the
                    // subscription using fields that are read from the top level of the reply.
                    case 432:
                        if (status != HttpURLConnection.HTTP_OK)
                        {
                            // Type 2 is sent when the base production subscription is active;
                            // otherwise type 1 is sent.
                            int subscriptionTypeToSubmit = 1;
                            if (((MascApplication) getApplication()).isBaseProdSubscription())
                            {
                                subscriptionTypeToSubmit = 2;
                            }

                            String orderId = response.get("KEY_ORDER_ID", "");
                            String receipt = response.get("KEY_STORE_SID", "");
                            String signature = response.get("KEY_DEVELOPER_PAYLOAD", "");
                            String expiryDate = response.get("KEY_EXPIRY_DATE", "");

                            if (((MascApplication)getApplication()).getDataService() != null)
                            {
                                ((MascApplication)getApplication()).getDataService().addSubscription
                                        (
                                                this,
                                                false,
                                                subscriptionTypeToSubmit,
                                                ((MascApplication)getApplication()).getAzureGCMRegistrationId(),
                                                2,
                                                orderId,
                                                receipt,
                                                signature,
                                                expiryDate
                                        );
                            }
                            else
                            {
                                Functions.showErrorModal(this, requestCode, reason, result);
                            }
                        }

                        break;
                    // The trial flag is cleared first so that it stays true only if a type 1
                    // subscription is found in this reply.
                    case 433:
                        ((MascApplication)getApplication()).setTrialSubscription(false);

                        // A 204 stores an empty list, so subscriptions from an earlier account or
                        // an earlier state do not linger.
                        if (status == HttpURLConnection.HTTP_NO_CONTENT)
                        {
                            SharedPreferencesWrapper.setSubscriptions(this, accountId, new JSONArrayWrapper());
                        }
                        else if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result) && SharedPreferencesWrapper.setSubscriptions(this, accountId, new JSONArrayWrapper(result.trim())))
                        {
                            JSONArrayWrapper subscriptionsArray = SharedPreferencesWrapper.getSubscriptions(this, accountId);

                            for (int i = 0; i < subscriptionsArray.length(); i++)
                            {
                                JSONObjectWrapper subscriptionObject = subscriptionsArray.getJSONObjectWrapper(i);

                                MASCLog.w(this, i + " subscriptionObject:" + ((subscriptionObject != null)? subscriptionObject.toString() : "NULL") + "***");

                                if (subscriptionObject != null)
                                {
                                    Subscription subscription = new Subscription(subscriptionObject);

                                    // Type 1 sets the trial flag and type 2 sets the base
                                    // production flag. Other types are ignored. A flag is only
                                    // ever set here, never cleared, so it stays true if any item
                                    // matches.
                                    switch (subscription.getType())
                                    {
                                        case 1:
                                            ((MascApplication) getApplication()).setTrialSubscription(true);
                                            break;
                                        case 2:
                                            ((MascApplication) getApplication()).setBaseProdSubscription(true);
                                            break;
                                        default:
                                            break;
                                    }

                                    // The drawer is refreshed after each item, so its entries
                                    // follow the flags as they are set.
                                    refreshDrawerList();

                                    String expiryDate = subscription.getExpiryDate();

                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeZone(FormatUtility.TIMEZONE_UTC);
                                    calendar.setTimeInMillis(System.currentTimeMillis());

                                    Calendar deadline = Calendar.getInstance();
                                    deadline.setTimeZone(FormatUtility.TIMEZONE_UTC);
                                    // Months are 1 to 12 in the expiry text but 0 to 11 in
                                    // Calendar, hence the minus one. The seconds may carry a
                                    // fraction and are formatted with 0 decimals, so 59.4 gives
                                    // 59.
                                    deadline.set
                                            (
                                                    Integer.valueOf(Functions.getYear(expiryDate)),
                                                    Integer.valueOf(Functions.getMonth(expiryDate)) - 1,
                                                    Integer.valueOf(Functions.getDate(expiryDate)),
                                                    Integer.valueOf(Functions.getHour(expiryDate)),
                                                    Integer.valueOf(Functions.getMinute(expiryDate)),
                                                    Integer.valueOf(FormatUtility.getFormattedNumber(Float.valueOf(Functions.getSeconds(expiryDate)), 0))
                                            );

                                    calendar.compareTo(deadline);
                                }
                            }
                        }

                        break;
                    case 434:
                        // A count that is not all digits is stored as 0. For example, "3" is
                        // stored as 3, while "-1" or "" become 0.
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial)
                                && SharedPreferencesWrapper.setAllowedNumberCount(this, accountId, resultSpecial.matches("[0-9]+")? Integer.valueOf(resultSpecial) : 0)
                                && fragmentClass instanceof MASCNumbersFragment)
                        {
                            JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
                            ((MASCNumbersFragment)fragmentClass).refreshViews();

                            // The new-number button shows only when the account has no numbers.
                            if (mascNumbers != null && mascNumbers.length() != 0)
                            {
                                actionbarNewButton.setVisibility(View.GONE);
                            }
                            else
                            {
                                actionbarNewButton.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    case Constants.API_FETCH_AD:
                        // The result is stored as the ad only when a 200 carries a body.
                        if (status == HttpURLConnection.HTTP_OK && result != null && new JSONObjectWrapper(result.trim()) != null)
                        {
                            SharedPreferencesWrapper.setAd(this, new JSONObjectWrapper(result.trim()));
                        }

                        break;
                    case Constants.API_RECORD_CLICKED_AD:
                    case Constants.API_LOG_USAGE:
                        break;
                    // Retries whatever was blocked before this reply. A pending call takes
                    // priority over a pending message.
                    case 437:
                        // Retry the pending call or message
                        if (onCall && FormatUtility.isValid(temporaryCallPhoneNumber))
                        {
                            if (HardwareUtility.isInternetAvailable(this))
                            {
                                ViewUtility.showToast(this, "Redialling... " + temporaryCallPhoneNumber, ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
                            }

                            MASCLog.w(this, "onRewardVideoAdLoaded temporaryCallPhoneNumber:" + temporaryCallPhoneNumber + "***");

                            // The redial happens even without a connection; the toast is shown
                            // only when one is available.
                            onCall(temporaryCallPhoneNumber);
                            temporaryCallPhoneNumber = null;
                        }
                        else if (temporaryMessage != null)
                        {
                            if (HardwareUtility.isInternetAvailable(this))
                            {
                                // The failed local copy is removed before the resend, so the
                                // thread does not show both the failed message and the new one. A
                                // message with no id greater than 0 has no local row.
                                long messageId = temporaryMessage.getId();
                                if (messageId > 0L)
                                {
                                    contentManager.deleteThread(messageId);
                                }

                                ViewUtility.showToast(this, "Resending message...", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
                            }

                            MASCLog.w(this, "onRewardVideoAdLoaded temporaryMessage:" + temporaryMessage.getJSONObject() + "***");

                            onSendSMS(temporaryMessage);
                            temporaryMessage = null;
                        }

                        break;
                    case Constants.API_CHANGE_PASSWORD:
                        // The new password is taken from the screen and stored only when that
                        // screen is still current. The fields are cleared only after the store
                        // succeeds.
                        if (status == HttpURLConnection.HTTP_OK && fragmentClass instanceof SettingSecurityManagePassword)
                        {
                            String newPassword = ((SettingSecurityManagePassword)fragmentClass).getNewPassword();
                            JSONObjectWrapper accountCredentials = SharedPreferencesWrapper.getAccountCredentials(this);
                            accountCredentials.put("password", newPassword);

                            if (SharedPreferencesWrapper.setAccountCredentials(this, accountCredentials))
                            {
                                ((SettingSecurityManagePassword)fragmentClass).clearPasswords();

                                CustomModalFragment.show(this, getString(R.string.success_string), "Password changed.", -1, getString(R.string.ok_string), null);
                            }
                        }
                        else
                        {
                            CustomModalFragment.show(this, getString(R.string.error_string), "Change password failed.", -1, getString(R.string.ok_string), null);

                            // On failure the password fields are cleared so the user has to enter
                            // them again.
                            if (fragmentClass instanceof SettingSecurityManagePassword)
                            {
                                ((SettingSecurityManagePassword)fragmentClass).clearPasswords();
                            }
                        }

                        break;
                    case Constants.API_VALIDATE_PIN:
                        if (status != HttpURLConnection.HTTP_OK)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_TOGGLE_APP_LAUNCH_SECURITY:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (launchSecurity)
                            {
                                CustomModalFragment.show(this, getString(R.string.success_string), "App Launch Security enabled.", -1, getString(R.string.ok_string), null);
                            }
                            else
                            {
                                CustomModalFragment.show(this, getString(R.string.success_string), "App Launch Security disabled.", -1, getString(R.string.ok_string), null);
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            // After a failure the switch is refreshed so that it shows the stored
                            // state again, not the value the user tapped.
                            if (fragmentClass instanceof SettingSecurityAppLaunch)
                            {
                                ((SettingSecurityAppLaunch)fragmentClass).refreshSecuritySwitchButton();
                            }
                        }

                        break;
                    case Constants.API_UPDATE_PIN:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof SettingSecurityAppLaunch)
                            {
                                // The stored PIN is taken from the security screen, and only when
                                // that screen is current.
                                SharedPreferencesWrapper.setAccountPIN(this, ((SettingSecurityAppLaunch)fragmentClass).getSecurityCode());
                                ((SettingSecurityAppLaunch)fragmentClass).refreshSecuritySwitchButton();

                                CustomModalFragment.show(this, getString(R.string.success_string), "Security code is successfully updated.", -1, getString(R.string.ok_string), null);
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_FETCH_AUDIO_MESSAGES:
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result))
                        {
                            JSONArrayWrapper audiosResponse = new JSONArrayWrapper(result.trim());

                            // Each item is downloaded only after the list is stored.
                            if (SharedPreferencesWrapper.setAudioMessages(this, accountId, audiosResponse))
                            {
                                if (audiosResponse != null && audiosResponse.length() > 0)
                                {
                                    for (int i = 0; i < audiosResponse.length(); i++)
                                    {
                                        Functions.downloadAudioFile(this, audiosResponse.getJSONObjectWrapper(i), this);
                                    }
                                }

                                if (fragmentClass instanceof SettingAudioMessages)
                                {
                                    ((SettingAudioMessages) fragmentClass).setList(audiosResponse);
                                }
                                else if (audiosResponse != null && audiosResponse.length() > 0)
                                {
                                    // The last item is treated as the greeting just added, and its
                                    // id is handed to whichever screen is current.
                                    JSONObjectWrapper audioMessageObject = audiosResponse.getJSONObjectWrapper(audiosResponse.length() - 1);
                                    long audioId = audioMessageObject.get("id", -1);

                                    if (fragmentClass instanceof ContactDetailsFragment)
                                    {
                                        ((ContactDetailsFragment) fragmentClass).loadAudioMessages(audioId);
                                    }
                                    else if (fragmentClass instanceof MASCNumberUpdateNumberFragment)
                                    {
                                        ((MASCNumberUpdateNumberFragment) fragmentClass).loadAudioMessages(audioId);
                                    }
                                    else if (mascNumberToBeEdited != null)
                                    {
                                        AudioMessageGreeting audioMessageGreeting = new AudioMessageGreeting(audioMessageObject);
                                        mascNumberToBeEdited.setGreeting(audioMessageGreeting);

                                        MASCProfileWizardDialogFragment_5.show(this);
                                    }
                                }

                                if (saveAudioGreeting)
                                {
                                    saveAudioGreeting = false;
                                }
                            }

                            // The temporary recording is removed after any 200 reply that has a
                            // body, even when storing the list fails.
                            File tempFile = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), "mascAudio.wav");
                            if (tempFile != null && tempFile.exists())
                            {
                                tempFile.delete();
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            if (fragmentClass instanceof SettingAudioMessages)
                            {
                                // After a failure the stored list is shown again, so the screen
                                // drops any edits that were not saved.
                                JSONArrayWrapper audioMessages = SharedPreferencesWrapper.getAudioMessages(this, accountId);
                                ((SettingAudioMessages) fragmentClass).setList(audioMessages);
                            }
                        }

                        break;
                    case Constants.API_ADD_AUDIO_MESSAGE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // These three screens stay open; any other screen steps back before
                            // the list is reloaded.
                            if (!(fragmentClass instanceof ContactDetailsFragment)
                                    && !(fragmentClass instanceof MASCNumberUpdateNumberFragment)
                                    && !(fragmentClass instanceof MASCNumbersFragment))
                            {
                                onAfterValidationBackPressed();
                            }

                            // The reload is posted to run after the current back step has taken
                            // effect.
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchAudioMessages(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_UPDATE_AUDIO_MESSAGE:
                    case Constants.API_SET_DEFAULT_AUDIO_MESSAGE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            onAfterValidationBackPressed();

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchAudioMessages(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_DELETE_AUDIO_MESSAGE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchAudioMessages(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_FETCH_BLOCKED_NUMBERS:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // The text "null" stands for no blocked numbers and is stored as an
                            // empty array.
                            if (SharedPreferencesWrapper.setBlockedNumbers(this, accountId, !(resultSpecial.trim()).contentEquals("null")? new JSONArrayWrapper(resultSpecial.trim()) : new JSONArrayWrapper())
                                    && fragmentClass instanceof SettingBlockedNumbers)
                            {
                                ((SettingBlockedNumbers)fragmentClass).refreshViews();
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_ADD_BLOCKED_NUMBER:
                    case Constants.API_UPDATE_BLOCKED_NUMBER:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            onAfterValidationBackPressed();

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchBlockedNumbers(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_DELETE_BLOCKED_NUMBER:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONArrayWrapper newBlockedNumberArray = new JSONArrayWrapper();
                            JSONArrayWrapper blockedNumbers = SharedPreferencesWrapper.getBlockedNumbers(this, accountId);

                            for (int i = 0; i < blockedNumbers.length(); i++)
                            {
                                JSONObjectWrapper blockedObject = blockedNumbers.getJSONObjectWrapper(i);
                                // Ids are compared as numbers. Every item except the removed id is
                                // copied into the new list.
                                if (returnObject.get("id", -1) != blockedObject.get("id", -1))
                                {
                                    newBlockedNumberArray.put(blockedObject);
                                }
                            }

                            if (SharedPreferencesWrapper.setBlockedNumbers(this, accountId, newBlockedNumberArray) && fragmentClass instanceof SettingBlockedNumbers)
                            {
                                ((SettingBlockedNumbers)fragmentClass).refreshViews();
                            }

                            // After the local removal the full list is fetched again, so the
                            // stored copy ends up matching the server.
                            fetchBlockedNumbers(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_FETCH_BLOCKED_EMAILS:
                        // Unlike reply 448, a blank result here goes to the error modal rather
                        // than being stored as empty.
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial))
                        {
                            if (SharedPreferencesWrapper.setBlockedEmails(this, accountId, !(resultSpecial.trim()).contentEquals("null")? new JSONArrayWrapper(resultSpecial.trim()) : new JSONArrayWrapper())
                                    && fragmentClass instanceof SettingBlockedEmails)
                            {
                                ((SettingBlockedEmails)fragmentClass).refreshViews();
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_ADD_BLOCKED_EMAIL:
                        // Adding a blocked email reports 201, not 200.
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            onAfterValidationBackPressed();

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchBlockedEmails(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_DELETE_BLOCKED_EMAIL:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONArrayWrapper newBlockedEmailArray = new JSONArrayWrapper();
                            JSONArrayWrapper blockedEmails = SharedPreferencesWrapper.getBlockedEmails(this, accountId);

                            for (int i = 0; i < blockedEmails.length(); i++)
                            {
                                JSONObjectWrapper blockedObject = blockedEmails.getJSONObjectWrapper(i);
                                if (returnObject.get("id", -1) != blockedObject.get("id", -1))
                                {
                                    newBlockedEmailArray.put(blockedObject);
                                }
                            }

                            if (SharedPreferencesWrapper.setBlockedEmails(this, accountId, newBlockedEmailArray) && fragmentClass instanceof SettingBlockedEmails)
                            {
                                ((SettingBlockedEmails)fragmentClass).refreshViews();
                            }

                            fetchBlockedEmails(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_FETCH_AVAILABILITY:
                        // On any failure the stored availability is replaced with an empty array.
                        // The stored value therefore always follows the latest reply.
                        if (SharedPreferencesWrapper.setAvailabilityArray(this, accountId, status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial)? new JSONArrayWrapper(resultSpecial.trim()) : new JSONArrayWrapper()))
                        {
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            if (fragmentClass instanceof SettingAvailability)
                            {
                                ((SettingAvailability)fragmentClass).setList(availabilityArray);
                            }

                            for (int i = 0; i < availabilityArray.length(); i++)
                            {
                                JSONObjectWrapper availabilityObject = availabilityArray.getJSONObjectWrapper(i);

                                int alarmId = availabilityObject.get("id", -1);
                                String forwardDate = availabilityObject.get("startTime", "");
                                String reverseDate = availabilityObject.get("endTime", "");

                                // Schedule start and end alarms for each enabled availability
                                if (availabilityObject.get("switch", Boolean.valueOf(false)) && FormatUtility.isValid(forwardDate))
                                {
                                    // The same object is put to both alarms with a different
                                    // returnType. It is changed between the two calls, so each
                                    // call sees its own value only if setAlarm reads it right
                                    // away.
                                    availabilityObject.put("returnType", 1);
                                    Functions.setAlarm(this, forwardDate, alarmId, availabilityObject);

                                    availabilityObject.put("returnType", 2);
                                    Functions.setAlarm(this, reverseDate, alarmId * -1, availabilityObject);
                                }
                            }

                            if (addAvailability)
                            {
                                addAvailability = false;
                            }
                        }

                        break;
                    case Constants.API_ADD_AVAILABILITY:
                        // Adding an availability reports 201, not 200.
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            onAfterValidationBackPressed();

                            addAvailability = true;
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchAvailability(true, false);
                                }
                            });
                        }
                        else
                        {
                            // This branch casts without a check, so the availability screen must
                            // be the current one when this request fails.
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            ((SettingAvailability)fragmentClass).setList(availabilityArray);

                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_UPDATE_AVAILABILITY:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            boolean updated = SharedPreferencesWrapper.updateAvailabilityObject(this, accountId, returnObject);

                            onAfterValidationBackPressed();
                            fetchAvailability(false, false);

                            if (updated && fragmentClass instanceof SettingAvailability)
                            {
                                JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                                ((SettingAvailability)fragmentClass).setList(availabilityArray);
                            }
                        }
                        else
                        {
                            // As on the other failure paths, this cast assumes the availability
                            // screen is current.
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            ((SettingAvailability)fragmentClass).setList(availabilityArray);

                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_TOGGLE_AVAILABILITY:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONObjectWrapper availabilityObject = SharedPreferencesWrapper.getAvailabilityObject(this, accountId, returnLong);

                            boolean updated = false;
                            if (availabilityObject != null)
                            {
                                // The reply carries only an id. The switch is flipped locally on a
                                // copy, so the stored object is changed only through the update
                                // call.
                                boolean switchValue = availabilityObject.get("switch", Boolean.valueOf(false));

                                JSONObjectWrapper newAvailabilityObject = new JSONObjectWrapper(availabilityObject);
                                newAvailabilityObject.put("switch", !switchValue);

                                updated = SharedPreferencesWrapper.updateAvailabilityObject(this, accountId, newAvailabilityObject);
                            }

                            fetchAvailability(false, false);

                            if (updated && fragmentClass instanceof SettingAvailability)
                            {
                                JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                                ((SettingAvailability)fragmentClass).setList(availabilityArray);
                            }
                        }
                        else
                        {
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            ((SettingAvailability)fragmentClass).setList(availabilityArray);

                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_DELETE_AVAILABILITY:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            long deletedAvailabilityId = returnObject.get("id", -1);
                            MASCLog.w(this, "deletedAvailabilityId:" + deletedAvailabilityId + "|deletedAvailabilityObject:" + returnObject + "***");

                            boolean deleted = SharedPreferencesWrapper.deleteAvailabilityObject(this, accountId, deletedAvailabilityId);

                            onAfterValidationBackPressed();
                            fetchAvailability(false, false);

                            if (deleted && fragmentClass instanceof SettingAvailability)
                            {
                                JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                                ((SettingAvailability)fragmentClass).setList(availabilityArray);
                            }
                        }
                        else
                        {
                            JSONArrayWrapper availabilityArray = SharedPreferencesWrapper.getAvailabilityArray(this, SharedPreferencesWrapper.getSessionAccountId(this));
                            ((SettingAvailability)fragmentClass).setList(availabilityArray);

                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_FETCH_ACCOUNT_AVAILABILITY:
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial))
                        {
                            // Only the literal text "true" counts as true; any other value is
                            // false.
                            refreshActionBarAvailability(true, Boolean.valueOf(resultSpecial.trim()));
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_TOGGLE_ACCOUNT_AVAILABILITY:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            refreshActionBarAvailability(true, pendingDoNotDisturbFlag);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            // The stored value is shown again so the toggle does not keep a change
                            // the server refused.
                            refreshActionBarAvailability(false, SharedPreferencesWrapper.isAccountDoNotDisturb(this));
                        }

                        break;
                    case Constants.API_FETCH_STATISTICS:
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result) && SharedPreferencesWrapper.setStatistics(this, accountId, new JSONObjectWrapper(result.trim())) && (fragmentClass instanceof SettingStats))
                        {
                            ((SettingStats)fragmentClass).refreshViews();
                        }

                        break;
                    case Constants.API_UPDATE_NOTIFICATION:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            if (fragmentClass instanceof SettingNotifications)
                            {
                                ((SettingNotifications)fragmentClass).refreshViews();
                            }
                        }

                        break;
                    case Constants.API_DESTROY_DATA:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // The two back steps run only when the reset succeeds. The initial
                            // processes run again either way.
                            if (SharedPreferencesWrapper.resetData(this))
                            {
                                onAfterValidationBackPressed();
                                onAfterValidationBackPressed();
                            }

                            runInitialProcesses(true);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_CANCEL_SERVICE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            signOut();
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_QUERY_ACCOUNT:
                        // The account is parsed first. A locked account signs out before any other
                        // check.
                        if (status == HttpURLConnection.HTTP_OK && APIResponse.parseAccount(this, result))
                        {
                            JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
                            int maxDIDs = SharedPreferencesWrapper.getAllowedNumberCount(this, accountId);

                            if (SharedPreferencesWrapper.isAccountLocked(this))
                            {
                                signOut();
                            }
                            else if (SharedPreferencesWrapper.getAccountStatus(this) == 5)
                            {
                                CustomModalFragment.show
                                        (
                                                this,
                                                getString(R.string.subscription_expired_string),
                                                getString(R.string.expired_subscription_message),
                                                201,
                                                getString(R.string.ok_string),
                                                null
                                        );
                            }
                            else if (maxDIDs != -1 && mascNumbers != null && mascNumbers.length() > maxDIDs)
                            {
                                CustomModalFragment.show
                                        (
                                                this,
                                                getString(R.string.did_expired_string),
                                                getString(R.string.expired_did_message),
                                                229,
                                                getString(R.string.ok_string),
                                                null
                                        );
                            }
                            else
                            {
                                if (fragmentClass instanceof MASCNumbersFragment)
                                {
                                    ((MASCNumbersFragment)fragmentClass).refreshViews();
                                }
                                else if (fragmentClass instanceof SettingMyInformation)
                                {
                                    ((SettingMyInformation)fragmentClass).refreshViews();
                                }
                                else if (fragmentClass instanceof MASCEmailConfirmFragment)
                                {
                                    // Two back steps leave the confirmation flow before the
                                    // existing-address screen opens.
                                    onAfterValidationBackPressed();
                                    onAfterValidationBackPressed();

                                    JSONArrayWrapper emailAddresses = SharedPreferencesWrapper.getAccountMASCEmailAddresses(this);
                                    // The type test uses the screen captured before the back
                                    // steps, so it is always true inside this branch.
                                    if (emailAddresses != null && emailAddresses.length() > 0 && !(fragmentClass instanceof MASCEmailExistingFragment))
                                    {
                                        setFragment(true, 133, -1L, emailAddresses.toString());
                                    }
                                }
                                else if (fragmentClass instanceof MASCEmailExistingFragment)
                                {
                                    onAfterValidationBackPressed();
                                    setFragment(true, 131, -1L, null);
                                }
                                else if (fragmentClass instanceof SettingNotifications)
                                {
                                    ((SettingNotifications)fragmentClass).refreshViews();
                                }

                                refreshActionBarAvailability(false, SharedPreferencesWrapper.isAccountDoNotDisturb(this));

                                if (addedNewNumber)
                                {
                                    addedNewNumber = false;
                                }
                            }
                        }

                        break;
                    case Constants.API_UPDATE_ACCOUNT:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof SettingMyInformation)
                            {
                                ((SettingMyInformation)fragmentClass).clearDataChanged();
                                onAfterValidationBackPressed();
                            }

                            queryAccount(false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_UPDATE_ACCOUNT_MASC_TIP:
                    case Constants.API_QUERY_HUB_THREAD_ITEM:
                        break;
                    case Constants.API_QUERY_CONTACTS:
                    {
                        Cursor cursor = null;
                        // The contacts are parsed before any status check, so the stored contacts
                        // may be updated even when the status is not 200.
                        boolean parseContacts = APIResponse.parseContacts(this, returnBoolean, result);

                        if (status == HttpURLConnection.HTTP_OK && parseContacts && fragmentClass instanceof ContactsFragment)
                        {
                            ((ContactsFragment)fragmentClass).refreshAdapter(true, ((ContactsFragment)fragmentClass).getContactStatus(), SharedPreferencesWrapper.getLastSort(this), null);

                            if (openImportContactsDialog)
                            {
                                openImportContactsDialog = false;
                            }
                        }
                        else if (status == HttpURLConnection.HTTP_OK && parseContacts && !onPostCreate && (addContact || fragmentClass instanceof ContactDetailsFragment))
                        {
                            // A detail screen showing a saved contact reopens that contact. When a
                            // contact was just added, the newest row is used instead.
                            if (!addContact && ((ContactDetailsFragment)fragmentClass).getContactId() != -1L && ((ContactDetailsFragment)fragmentClass).getContactId() != 0L)
                            {
                                if (fragmentClass instanceof ContactDetailsFragment && ((ContactDetailsFragment)fragmentClass).getContactId() > 0L)
                                {
                                    long contactId = ((ContactDetailsFragment)fragmentClass).getContactId();

                                    JSONObjectWrapper contactStatusObject = new JSONObjectWrapper();
                                    contactStatusObject.put("contactStatus", String.valueOf(303));
                                    contactStatusObject.put("contactObject", new JSONObjectWrapper());
                                    openContactDetailsActivity(contactId, contactStatusObject.toString());

                                    addContact = false;
                                }
                                else if (fragmentClass instanceof ContactDetailsFragment && updateContact)
                                {
                                    updateContact = false;
                                }
                            }
                            else
                            {
                                if (contentManager != null)
                                {
                                    // The newest row, taken with moveToLast, is treated as the
                                    // contact just added.
                                    cursor = contentManager.selectAllContacts(this, accountId, 312, false, false);
                                }

                                if (cursor != null && cursor.getCount() > 0)
                                {
                                    cursor.moveToLast();

                                    long contactId = cursor.getLong(cursor.getColumnIndex("id"));

                                    MASCLog.w(this, "QueryContacts contactId:" + contactId + "|fragment:" + ((fragmentClass != null)? fragmentClass.getClass().getName() : "NULL") + "***");

                                    if (contactId > 0L)
                                    {
                                        if (fragmentClass instanceof ContactDetailsFragment)
                                        {
                                            JSONObjectWrapper contactStatusObject = new JSONObjectWrapper();
                                            contactStatusObject.put("contactStatus", String.valueOf(303));
                                            contactStatusObject.put("contactObject", new JSONObjectWrapper());
                                            openContactDetailsActivity(contactId, contactStatusObject.toString());
                                        }
                                        else if (fragmentClass instanceof HubThreadFragment)
                                        {
                                            // From a thread, the new contact is linked to the hub
                                            // on screen instead of opening a detail screen.
                                            contentManager.updateHub(((HubThreadFragment)fragmentClass).getHubId(), contactId);
                                        }
                                    }
                                }

                                if (cursor != null && !cursor.isClosed())
                                {
                                    cursor.close();
                                }

                                addContact = false;
                            }
                        }

                        // A thread screen reloads the hub on the next loop pass. Elsewhere the hub
                        // is reloaded at once, except during the first refresh after creation.
                        if (fragmentClass instanceof HubThreadFragment)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryHub(true, false);
                                }
                            });
                        }
                        else if (!onPostCreate)
                        {
                            queryHub(false, false);
                        }

                        break;
                    }
                    case Constants.API_ADD_CONTACT:
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            if (fragmentClass instanceof ContactDetailsFragment)
                            {
                                ((ContactDetailsFragment)fragmentClass).updateDataChange();
                                ((ContactDetailsFragment)fragmentClass).clearDataChanged(false);
                            }

                            JSONObjectWrapper contactObject = FormatUtility.isValidTrim(result)? new JSONObjectWrapper(result.trim()) : new JSONObjectWrapper();

                            // The reply is stored before any navigation, so the reopened detail
                            // screen reads the saved contact.
                            if (contentManager.iterateContactsArray(this, accountId, contactObject, true))
                            {
                                long contactId = contactObject.get("contactID", -1);

                                if (contactId > 0L && fragmentClass instanceof ContactDetailsFragment)
                                {
                                    JSONObjectWrapper contactStatusObject = new JSONObjectWrapper();
                                    contactStatusObject.put("contactStatus", String.valueOf(303));
                                    contactStatusObject.put("contactObject", new JSONObjectWrapper());
                                    openContactDetailsActivity(contactId, contactStatusObject.toString());
                                }
                                else if (contactId > 0L && fragmentClass instanceof ContactsFragment)
                                {
                                    ((ContactsFragment)fragmentClass).refreshAdapter();
                                }

                                new Handler().post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        queryContacts(false, true, false);
                                    }
                                });
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_UPDATE_CONTACT:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof ContactDetailsFragment)
                            {
                                int drawable = -1;
                                // The current image is captured before the data is reset and then
                                // added back, so the reset does not blank the picture.
                                Bitmap bitmap = ((ContactDetailsFragment)fragmentClass).getImageBitmap();
                                if (bitmap == null)
                                {
                                    drawable = ((ContactDetailsFragment)fragmentClass).getImageResource();
                                }

                                ((ContactDetailsFragment)fragmentClass).updateDataChange();
                                ((ContactDetailsFragment)fragmentClass).clearDataChanged(false);

                                if (bitmap != null)
                                {
                                    ((ContactDetailsFragment)fragmentClass).addImage(bitmap, true, true, false);
                                }
                                else if (drawable > 0)
                                {
                                    ((ContactDetailsFragment)fragmentClass).addImage(drawable, true, false);
                                }
                            }

                            if (contentManager.iterateContactsArray(this, accountId, returnObject, true))
                            {
                                long contactId = returnObject.get("contactID", -1);

                                if (contactId > 0L && fragmentClass instanceof ContactDetailsFragment)
                                {
                                    JSONObjectWrapper contactStatusObject = new JSONObjectWrapper();
                                    contactStatusObject.put("contactStatus", String.valueOf(303));
                                    contactStatusObject.put("contactObject", new JSONObjectWrapper());
                                    openContactDetailsActivity(contactId, contactStatusObject.toString());
                                }
                                else if (contactId > 0L && fragmentClass instanceof ContactsFragment)
                                {
                                    ((ContactsFragment)fragmentClass).refreshAdapter();
                                }
                                else
                                {
                                    new Handler().post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The second argument is the inverse of the flag from
                                            // the reply.
                                            queryContacts(false, !returnBoolean, false);
                                        }
                                    });
                                }
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_DELETE_CONTACT:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // The local row is removed first; the action then depends on the
                            // current screen.
                            int rowsAffected = contentManager.deleteContact(returnObject.get("contactID", -1));

                            if (fragmentClass instanceof ContactDetailsFragment)
                            {
                                onAfterValidationBackPressed();
                            }
                            else if (fragmentClass instanceof ContactsFragment)
                            {
                                ((ContactsFragment)fragmentClass).clearToggleOptionLayout();
                                ((ContactsFragment)fragmentClass).refreshAdapter();
                            }
                            else if (rowsAffected <= 1)
                            {
                                queryContacts(false, false, false);
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_IMPORT_CONTACTS:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryContacts(true, true, false);
                                }
                            });
                        }
                        else if (status == HttpURLConnection.HTTP_BAD_REQUEST)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_QUERY_HUB_DATA:
                        // The text "null" means no change, so the stored hub is shown as it is.
                        if (status == HttpURLConnection.HTTP_OK && (resultSimple != null && resultSimple.contentEquals("null")))
                        {
                            setHubFragmentCursor(contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this)));
                        }
                        else if (FormatUtility.isValidTrim(resultSimple))
                        {
                            // Any reply with hub data ends the fresh-login state.
                            if (((MascApplication)getApplication()).isFreshLogin())
                            {
                                ((MascApplication)getApplication()).setFreshLogin(false);
                            }

                            if (!resultSimple.contentEquals("null"))
                            {
                                JSONArrayWrapper displaysArray = new JSONArrayWrapper(resultSimple.trim());
                                String queryPageStr = response.get("hubQueryPage", "");
                                // A page number that is not all digits counts as page 0, the first
                                // page.
                                int queryPageNumber = queryPageStr != null && queryPageStr.trim().matches("[0-9]+")? Integer.valueOf(queryPageStr.trim()) : 0;

                                // The hub rows are stored off the main thread. The listener then
                                // reconciles whatever screen was current when the reply arrived.
                                new SetHubDataTask(this, this, new SetHubDataTask.SetHubDataTaskListener()
                                {
                                    @Override
                                    public void onSetHubDataComplete(Context context, boolean result, long accountId, int queryPage)
                                    {
                                        MASCLog.w(context, "onSetHubDataComplete success:" + result + "|queryPage:" + queryPage + "***");

                                        if (result)
                                        {
                                            Cursor displayCursor = null;
                                            Cursor hubCursor = null;

                                            if (contentManager != null)
                                            {
                                                hubCursor = contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(context));
                                            }

                                            String phoneNumberActive = ((MascApplication)context.getApplicationContext()).getFirstMessage().getDestinationNumber();
                                            MASCLog.w(context, "onSetHubDataComplete cursorCount:" + ((hubCursor != null)? hubCursor.getCount() : "NULL") + "|destinationNumber:" + phoneNumberActive + "|fragment:" + ((fragmentClass != null)? fragmentClass.getClass().getName() : "NULL") + "***");

                                            // A thread with hub id 0 is a new conversation. It
                                            // takes the first hub row once the server has assigned
                                            // a hub.
                                            if (fragmentClass instanceof HubThreadFragment && ((HubThreadFragment)fragmentClass).getHubId() == 0L)
                                            {
                                                isSendingMail = false;

                                                if (hubCursor != null && hubCursor.getCount() > 0)
                                                {
                                                    hubCursor.moveToFirst();
                                                    long newHubId = hubCursor.getLong(hubCursor.getColumnIndex("hubDisplayHubId"));
                                                    ((HubThreadFragment)fragmentClass).refreshAdapter(newHubId, 762, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                                }
                                            }

                                            // The first pending message's destination decides
                                            // which thread to open or refresh.
                                            if (FormatUtility.isValid(phoneNumberActive))
                                            {
                                                if (contentManager != null)
                                                {
                                                    displayCursor = contentManager.selectHubDisplay(accountId, phoneNumberActive);
                                                }

                                                if (displayCursor != null && displayCursor.getCount() > 0)
                                                {
                                                    displayCursor.moveToFirst();
                                                    long newHubId = displayCursor.getLong(displayCursor.getColumnIndex("hubDisplayHubId"));
                                                    long newContactId = displayCursor.getLong(displayCursor.getColumnIndex("hubDisplayContactID"));
                                                    String newPhoneNumber = displayCursor.getString(displayCursor.getColumnIndex("hubDisplayAddress"));

                                                    if (!onPostCreate && fragmentClass instanceof HubThreadFragment)
                                                    {
                                                        long hubId = ((HubThreadFragment)fragmentClass).getHubId();
                                                        MASCLog.w(context, "hubId:" + newHubId + "|hubAddress:" + newPhoneNumber + "|contactId:" + newContactId + "|fragmentHubId:" + hubId + "***");
                                                        // A thread screen is refreshed only when it already
                                                        // shows the matching hub.
                                                        if (newHubId == hubId)
                                                        {
                                                            ((HubThreadFragment)fragmentClass).refreshAdapter(newHubId, 761, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                                            ((HubThreadFragment)fragmentClass).setHeaderTitle(newPhoneNumber);
                                                        }
                                                    }
                                                    else if (!onPostCreate && fragmentClass instanceof FooterNewMessageFragment)
                                                    {
                                                        // A new message screen is left first, so the thread
                                                        // opens in its place.
                                                        onCommonBackPressed();

                                                        if (!isSendingGroupSMS)
                                                        {
                                                            onHubViewThread(newHubId);
                                                        }
                                                        isSendingGroupSMS = false;
                                                    }
                                                    else if (!onPostCreate && !(fragmentClass instanceof HubThreadFragment))
                                                    {
                                                        if (!isSendingGroupSMS)
                                                        {
                                                            onHubViewThread(newHubId);
                                                        }
                                                        isSendingGroupSMS = false;
                                                    }
                                                }

                                                if (displayCursor != null && !displayCursor.isClosed())
                                                {
                                                    displayCursor.close();
                                                }

                                                // When no hub matches the destination, the hub list
                                                // is opened, except while it is already showing or
                                                // during the first refresh after creation.
                                                if (!onPostCreate && (displayCursor == null || displayCursor.getCount() == 0) && !(fragmentClass instanceof HubFragment))
                                                {
                                                    setFragment(true, 102, -1L, null);
                                                }
                                                else if (fragmentClass instanceof HubFragment)
                                                {
                                                    // Page 0 or lower and later pages pass different
                                                    // modes to the list, so later pages can be handled
                                                    // apart from a full reload.
                                                    setHubFragmentCursor(hubCursor, queryPage <= 0 ? 761 : 763);
                                                }
                                            }
                                            else if (fragmentClass instanceof HubFragment)
                                            {
                                                setHubFragmentCursor(hubCursor, queryPage <= 0 ? 761 : 763);
                                            }
                                            else if (fragmentClass instanceof HubThreadFragment)
                                            {
                                                ((HubThreadFragment)fragmentClass).refreshViews(761);
                                            }
                                        }
                                    }
                                }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(accountId), String.valueOf(queryPageNumber), (displaysArray != null)? displaysArray.toString() : new JSONArrayWrapper().toString(), String.valueOf(0));
                            }
                            else if (!onPostCreate && (fragmentClass instanceof HubFragment))
                            {
                                setHubFragmentCursor(null);
                            }
                        }
                        else if (!queryHubPage && status == HttpURLConnection.HTTP_NO_CONTENT)
                        {
                            // A 204 for the first page clears the stored hub data.
                            SharedPreferencesWrapper.setHubData(this, accountId, 0, new JSONArrayWrapper(), 0, true);
                            if (fragmentClass instanceof HubFragment)
                            {
                                ((HubFragment)fragmentClass).showList(false);

                                ViewUtility.showToast(this, "No hub data.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
                            }
                        }

                        // Both flags reset on every 510 reply, so the next hub query starts with
                        // neither set.
                        queryHubPage = false;
                        onPostCreate = false;

                        break;
                    case Constants.API_QUERY_HUB_THREAD:
                        if (status == HttpURLConnection.HTTP_NO_CONTENT)
                        {
                            ViewUtility.showToast(this, "Thread loaded.", ((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
                        }
                        else if (FormatUtility.isValidTrim(resultSimple))
                        {
                            JSONArrayWrapper threadsArray = new JSONArrayWrapper(resultSimple.trim());
                            if (threadsArray != null && threadsArray.length() > 0)
                            {
                                long hubId = -1L;
                                Cursor cursor = null;

                                // Only threads missing locally are inserted. The hub of the last
                                // inserted thread is the one refreshed on screen.
                                for (int i = 0; i < threadsArray.length(); i++)
                                {
                                    JSONObjectWrapper threadObject = threadsArray.getJSONObjectWrapper(i);
                                    long id = threadObject.get("id", -1);
                                    Cursor threadCursor = contentManager == null ? null : contentManager.selectThread(id);

                                    // Store threads that are not saved locally yet
                                    if (threadCursor == null || threadCursor.getCount() == 0)
                                    {
                                        long threadHubId = threadObject.get("hubID", -1);
                                        String sid = threadObject.get("sid", "");
                                        String destinationNumber = threadObject.get("to", "");
                                        String contactNumber = threadObject.get("from", "");
                                        String content = threadObject.get("subject", "");
                                        String body = threadObject.get("body", "");
                                        int threadType = threadObject.get("type", -1);
                                        int threadDirection = threadObject.get("direction", -1);
                                        int threadStatus = threadObject.get("status", -1);
                                        JSONArrayWrapper mediaObjectsArray = threadObject.get("medias", new JSONArrayWrapper());
                                        String dateEntry = threadObject.get("entryDate", "");
                                        int contactID = threadObject.get("profileID", -1);
                                        String mascNumberProfileName = threadObject.get("profileName", "");

                                        contentManager.insertThread(this, id, threadHubId, sid, destinationNumber, contactNumber, content, body, threadType, threadDirection, threadStatus, mediaObjectsArray, dateEntry, contactID, mascNumberProfileName, null, 742, false);
                                        hubId = threadHubId;
                                    }

                                    // Only the last cursor is closed, because each new cursor
                                    // replaces the one before.
                                    cursor = threadCursor;
                                }

                                if (cursor != null && !cursor.isClosed())
                                {
                                    cursor.close();
                                }

                                if (hubId > 0L && fragmentClass instanceof HubThreadFragment)
                                {
                                    ((HubThreadFragment)fragmentClass).refreshAdapter(hubId, 763, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                }
                            }
                        }

                        break;
                    case Constants.API_HUB_DELETE:
                        if (status == HttpURLConnection.HTTP_INTERNAL_ERROR)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }
                        else if (status == HttpURLConnection.HTTP_OK)
                        {
                            int rowsAffected = 0;

                            // The local rows are deleted only after the server confirms; the list
                            // is then emptied.
                            for (long hubIdRemoved : hubIdsToDelete)
                            {
                                rowsAffected += contentManager == null ? null : contentManager.deleteHub(hubIdRemoved);
                                MASCLog.w(this, "Delete hubId:" + hubIdRemoved + "|rowsAffected:" + rowsAffected + "***");
                            }

                            if (hubIdsToDelete.size() > 0 && rowsAffected > 0 && fragmentClass instanceof HubFragment)
                            {
                                ((HubFragment)fragmentClass).clearToggleOptionLayout();

                                setHubFragmentCursor(contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this)));
                            }

                            hubIdsToDelete.clear();
                        }

                        break;
                    case Constants.API_HUB_THREAD_DELETE:
                    {
                        if (status != HttpURLConnection.HTTP_OK)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                            break;
                        }

                        // A null selection is treated as empty, so the loop below runs no times.
                        if (threadIdsSelected == null)
                        {
                            threadIdsSelected = new ArrayList<Long>();
                        }

                        int rowsAffected = 0;
                        for (long threadId : threadIdsSelected)
                        {
                            rowsAffected += contentManager == null ? null : contentManager.deleteThread(threadId);
                            MASCLog.w(this, "Delete threadId:" + threadId + "|rowsAffected:" + rowsAffected + "***");
                        }

                        Cursor hubCursor = contentManager == null ? null : contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this));

                        // Delete hubs left without any thread
                        if (hubCursor != null && hubCursor.getCount() > 0)
                        {
                            Cursor displayCursor = null;
                            for (int i = 0; i < hubCursor.getCount(); i++)
                            {
                                hubCursor.moveToPosition(i);
                                long hubId = hubCursor.getLong(hubCursor.getColumnIndex("hubDisplayHubId"));
                                displayCursor = contentManager == null ? null : contentManager.selectHubDisplay(accountId, hubId);

                                if (displayCursor != null && displayCursor.getCount() == 0)
                                {
                                    contentManager.deleteHub(hubId);

                                    JSONArrayWrapper hubIds = new JSONArrayWrapper();
                                    hubIds.put(hubId);

                                    if (((MascApplication)getApplication()).getDataService() != null)
                                    {
                                        ((MascApplication)getApplication()).getDataService().deleteHub(hubIds);
                                    }

                                    hubIdsToDelete = new ArrayList<Long>();
                                    hubIdsToDelete.add(hubId);
                                }
                            }

                            if (displayCursor != null && !displayCursor.isClosed())
                            {
                                displayCursor.close();
                            }
                        }

                        Cursor cursor = null;
                        // A hub list reloads its cursor. A thread that still has rows refreshes,
                        // and a thread with none steps back.
                        if (threadIdsSelected.size() > 0 && rowsAffected > 0 && fragmentClass instanceof HubFragment)
                        {
                            setHubFragmentCursor(contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this)));
                            cursor = hubCursor;
                        }
                        else if (threadIdsSelected.size() > 0 && rowsAffected > 0 && fragmentClass instanceof HubThreadFragment)
                        {
                            long hubId = ((HubThreadFragment)fragmentClass).getHubId();
                            if (contentManager != null)
                            {
                                cursor = contentManager.selectHubDisplay(accountId, hubId);
                            }

                            if (cursor != null && cursor.getCount() > 0)
                            {
                                ((HubThreadFragment)fragmentClass).refreshAdapter(hubId, 761, false, -1L, ((HubThreadFragment)fragmentClass).getContent());
                            }
                            else
                            {
                                onCommonBackPressed();
                            }
                        }
                        else
                        {
                            cursor = hubCursor;
                        }

                        threadIdsSelected.clear();

                        if (cursor != null && !cursor.isClosed())
                        {
                            cursor.close();
                        }

                        break;
                    }
                    case Constants.API_HUB_CALL:
                    {
                        String phoneNumber = SharedPreferencesWrapper.getOperatorPhoneNumber(this);
                        // When the operator number is not stored yet it is fetched first; reply
                        // 561 then places the call.
                        if (status == HttpURLConnection.HTTP_OK && !FormatUtility.isValid(phoneNumber))
                        {
                            fetchOperator(true);
                        }
                        else if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValid(phoneNumber))
                        {
                            callMASCOperator(phoneNumber);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    }
                    case Constants.API_HUB_SMS:
                        // The send button is enabled again before the status check, so it comes
                        // back on both success and failure.
                        if (fragmentClass instanceof FooterNewMessageFragment)
                        {
                            ((FooterNewMessageFragment)fragmentClass).enableSendButton(true);
                        }
                        else if (fragmentClass instanceof HubThreadFragment)
                        {
                            ((HubThreadFragment)fragmentClass).enableSendButton(true);
                        }

                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // A new thread with hub id 0 queries the hub so that it can learn its
                            // hub id.
                            if (fragmentClass instanceof HubThreadFragment && ((HubThreadFragment)fragmentClass).getHubId() == 0L)
                            {
                                queryHub(false, false);
                            }

                            Message message = new Message(returnObject, 1);
                            if (FormatUtility.isValidTrim(result))
                            {
                                long hubId = Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONObjectWrapper(result.trim()));
                                MASCLog.w(this, "updateThreadViewSuccess hubId:" + hubId + "***");

                                if (hubId > 0L && fragmentClass instanceof HubThreadFragment)
                                {
                                    ((HubThreadFragment)fragmentClass).clearAudioFile();
                                    ((HubThreadFragment)fragmentClass).enableSendButton(true);
                                    ((HubThreadFragment)fragmentClass).refreshAdapter(((HubThreadFragment)fragmentClass).getHubId(), 762, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                }
                            }

                            fetchStatistics(false, false);

                            ((MascApplication)getApplication()).removeMessage(message);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            Functions.updateThreadViewFailed(this, fragmentClass);
                        }

                        break;
                    case Constants.API_HUB_SMS_GROUP:
                        if (fragmentClass instanceof FooterNewMessageFragment)
                        {
                            ((FooterNewMessageFragment)fragmentClass).enableSendButton(true);
                        }
                        else if (fragmentClass instanceof HubThreadFragment)
                        {
                            ((HubThreadFragment)fragmentClass).enableSendButton(true);
                        }

                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            Message message = new Message(returnObject, 1);
                            if (FormatUtility.isValidTrim(result))
                            {
                                JSONArrayWrapper hubIds = Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONArrayWrapper(result.trim()));
                                MASCLog.w(this, "updateThreadViewSuccess hubIdsArray:" + hubIds + "***");

                                // When any hub was returned, the compose screen is left, unless
                                // the hub list is the only entry on the stack.
                                if (hubIds.length() > 0)
                                {
                                    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                                    MASCLog.w(this, "onBackPressed backStackEntryCount:" + backStackEntryCount + "***");

                                    if (backStackEntryCount > 1 || !(fragmentClass instanceof HubFragment))
                                    {
                                        onAfterValidationBackPressed();
                                    }
                                }

                                // The count passed is the number of hubs returned, or 0 when none
                                // were returned.
                                contentManager.deleteThread(this, accountId, 2, 1, hubIds != null ? hubIds.length() : 0);
                            }

                            ((MascApplication)getApplication()).removeAllMessages();

                            queryHub(false, false);
                            fetchStatistics(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_HUB_SMS_READ:
                        // The returned id must be all digits, and at least one row must be marked
                        // read, before any screen refreshes.
                        if (status == HttpURLConnection.HTTP_OK && returnString != null && returnString.trim().matches("[0-9]+")
                                && contentManager.updateReadThreadItems(Long.valueOf(returnString.trim())) > 0)
                        {
                            if (fragmentClass instanceof HubFragment)
                            {
                                setHubFragmentCursor(contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this)));
                            }
                            else if (fragmentClass instanceof HubThreadFragment)
                            {
                                ((HubThreadFragment)fragmentClass).refreshAdapter();
                            }
                        }

                        break;
                    case Constants.API_HUB_MMS_IMAGE:
                        if (fragmentClass instanceof FooterNewMessageFragment)
                        {
                            ((FooterNewMessageFragment)fragmentClass).enableSendButton(true);
                        }
                        else if (fragmentClass instanceof HubThreadFragment)
                        {
                            ((HubThreadFragment)fragmentClass).enableSendButton(true);
                        }

                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            Message message = new Message(returnObject, 1);
                            if (FormatUtility.isValidTrim(result))
                            {
                                long hubId = Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONObjectWrapper(result.trim()));
                                MASCLog.w(this, "updateThreadViewSuccess hubId:" + hubId + "|returnedMessage:" + message.getJSONObject() + "***");

                                if (hubId > 0L && fragmentClass instanceof HubThreadFragment)
                                {
                                    ((HubThreadFragment)fragmentClass).clearAudioFile();
                                    ((HubThreadFragment)fragmentClass).enableSendButton(true);
                                    ((HubThreadFragment)fragmentClass).refreshAdapter(((HubThreadFragment)fragmentClass).getHubId(), 762, ((HubThreadFragment)fragmentClass).showCheckboxes(), -1L, ((HubThreadFragment)fragmentClass).getContent());
                                }
                            }

                            queryHub(false, false);
                            fetchStatistics(false, false);
                            fetchGallery(false, false);

                            ((MascApplication)getApplication()).removeMessage(message);

                            if (uploadToGallerySendMMS)
                            {
                                uploadToGallerySendMMS = false;
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);

                            Functions.updateThreadViewFailed(this, fragmentClass);
                        }

                        break;
                    case Constants.API_HUB_MMS_AUDIO:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof HubThreadFragment)
                            {
                                ((HubThreadFragment)fragmentClass).clearAudioFile();
                            }
                            else if (fragmentClass instanceof FooterNewMessageFragment)
                            {
                                ((FooterNewMessageFragment)fragmentClass).clearAudioFile();
                            }
                            else
                            {
                                // With neither compose screen open, the recording in the cache
                                // folder is removed directly.
                                File tempFile = new File(getCacheDir(), "mascAudio.wav");
                                if (tempFile != null && tempFile.exists())
                                {
                                    tempFile.delete();
                                }
                            }

                            Message message = new Message(returnObject, 1);
                            if (FormatUtility.isValidTrim(result))
                            {
                                MASCLog.w(this, "updateThreadViewSuccess hubId:" + Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONObjectWrapper(result.trim())) + "***");
                            }

                            queryHub(false, false);

                            fetchStatistics(false, false);

                            ((MascApplication)getApplication()).removeMessage(message);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_HUB_EMAIL:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (FormatUtility.isValidTrim(result))
                            {
                                // This reply builds the message with type 3, where the other sends
                                // use type 1.
                                Message message = new Message(returnObject, 3);
                                long hubId = Functions.updateThreadViewSuccess(this, fragmentClass, message, new JSONObjectWrapper(result.trim()));
                                MASCLog.w(this, "updateThreadViewSuccess hubId:" + hubId + "***");

                                if (hubId > 0L)
                                {
                                    onHubViewThread(hubId);
                                }

                                ((MascApplication)getApplication()).removeMessage(message);
                            }

                            queryHub(false, false);
                            fetchStatistics(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_NUMBER_ADD:
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            MASCLog.w(this, "API_NUMBER_ADD result:" + ((result != null)? result : "NULL") + "***");

                            // The back-stack top is checked as well, because the add screen may be
                            // on top while a different screen is recorded as current.
                            if (fragmentClass instanceof MASCNumberAddNumberFragment || fragment instanceof MASCNumberAddNumberFragment)
                            {
                                onAfterValidationBackPressed();
                            }

                            // The number being edited is cleared and the new-number flag is set
                            // before the account is queried again.
                            mascNumberToBeEdited = null;
                            addedNewNumber = true;
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_NUMBER_UPDATE_ACTIVE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            MASCLog.w(this, "API_NUMBER_UPDATE_ACTIVE result:" + ((result != null)? result : "NULL") + "***");

                            if (fragmentClass instanceof MASCNumberUpdateNumberFragment)
                            {
                                ((MASCNumberUpdateNumberFragment)fragmentClass).clearDataChanged();
                                onAfterValidationBackPressed();
                            }

                            queryAccount(false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_NUMBER_UPDATE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            MASCLog.w(this, "API_NUMBER_UPDATE result:" + ((result != null)? result : "NULL") + "***");

                            if (fragmentClass instanceof MASCNumberUpdateNumberFragment)
                            {
                                ((MASCNumberUpdateNumberFragment)fragmentClass).clearDataChanged();
                                onAfterValidationBackPressed();
                            }

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                    queryHub(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_NUMBER_DELETE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            JSONArrayWrapper newMASCNumbers = new JSONArrayWrapper();
                            JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
                            MASCNumber deletedNumber = new MASCNumber(this, returnObject);

                            // Every number except the one removed is kept; numbers are matched by
                            // id.
                            for (int i = 0; i < mascNumbers.length(); i++)
                            {
                                JSONObjectWrapper mascNumberObject = mascNumbers.getJSONObjectWrapper(i);
                                MASCNumber mascNumber = new MASCNumber(this, mascNumberObject);
                                if (deletedNumber.getId() != mascNumber.getId())
                                {
                                    newMASCNumbers.put(mascNumberObject);
                                }
                            }

                            if (SharedPreferencesWrapper.setAccountMASCNumbers(this, newMASCNumbers) && fragmentClass instanceof MASCNumbersFragment)
                            {
                                ((MASCNumbersFragment)fragmentClass).refreshViews();
                            }

                            // The account, contacts and hub are all reloaded, because removing a
                            // number can affect each of them.
                            queryAccount(false);
                            queryContacts(false, false, false);
                            queryHub(false, false);
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_MASC_EMAIL_ADD:
                        if (status == HttpURLConnection.HTTP_CREATED)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_MASC_EMAIL_CHANGE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            // Two back steps always run. A third runs when the screen that was
                            // current is not the existing-address screen.
                            onAfterValidationBackPressed();
                            onAfterValidationBackPressed();

                            if (fragmentClass instanceof MASCEmailExistingFragment)
                            {
                                JSONArrayWrapper emailAddresses = SharedPreferencesWrapper.getAccountMASCEmailAddresses(this);
                                ((MASCEmailExistingFragment)fragmentClass).refreshViews(emailAddresses);
                            }
                            else
                            {
                                onAfterValidationBackPressed();
                            }

                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_MASC_EMAIL_DELETE:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    queryAccount(true);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_CHECK_AVAILABLE_EMAIL:
                        if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(resultSpecial))
                        {
                            JSONArrayWrapper emailAddresses = new JSONArrayWrapper(resultSpecial.trim());
                            MASCLog.w(this, "AvailableEmailAddresses:" + ((emailAddresses != null)? emailAddresses.toString() : "NULL") + "|fragment:" + ((fragmentClass != null)? fragmentClass.getClass().getName() : "NULL") + "***");

                            if (fragmentClass instanceof MASCEmailFragment)
                            {
                                setFragment(true, 132, -1L, emailAddresses.toString());
                            }
                        }
                        else
                        {
                            // Any failure, including an empty result, shows the same message.
                            CustomModalFragment.show(this, "", "No available email address for that username.", Constants.ALERTBOX_ADD_MASC_EMAIL_FAILED, getString(R.string.ok_string), null);
                        }

                        break;
                    case Constants.API_FETCH_GALLERY:
                        // A 400 empties the stored gallery.
                        if (status == HttpURLConnection.HTTP_BAD_REQUEST)
                        {
                            SharedPreferencesWrapper.setGallery(this, accountId, new JSONArrayWrapper());
                        }
                        else if (status == HttpURLConnection.HTTP_OK && FormatUtility.isValidTrim(result))
                        {
                            if (SharedPreferencesWrapper.setGallery(this, accountId, new JSONArrayWrapper(result.trim())))
                            {
                                Cursor galleryCursor = SharedPreferencesWrapper.getGallery(this, accountId);
                                if (galleryCursor != null && galleryCursor.getCount() > 0)
                                {
                                    // The first row is taken as the item just uploaded.
                                    galleryCursor.moveToFirst();
                                    long galleryId = galleryCursor.getLong(galleryCursor.getColumnIndex("galleryId"));

                                    if (fragmentClass instanceof SettingMyInformation)
                                    {
                                        JSONObjectWrapper galleryItemObject = SharedPreferencesWrapper.getGalleryItemObject(this, accountId, galleryId);
                                        ((SettingMyInformation)fragmentClass).addImage(galleryItemObject);
                                        // On the profile screen the item becomes the account
                                        // image, and the account is then updated on the server.
                                        SharedPreferencesWrapper.setAccountImage(this, new JSONObjectWrapper(galleryItemObject));

                                        JSONObjectWrapper accountInfoObject = SharedPreferencesWrapper.getAccountInfoObject(this);
                                        MASCLog.w(this, "accountInfoObject:" + accountInfoObject + "***");

                                        if (((MascApplication)getApplication()).getDataService() != null)
                                        {
                                            ((MascApplication)getApplication()).getDataService().updateAccount(this, true, accountInfoObject.toString(), null, null);
                                        }
                                    }
                                    else if (!onPostCreate && uploadToGalleryOnly && fragmentClass instanceof FooterNewMailFragment)
                                    {
                                        ((FooterNewMailFragment)fragmentClass).setAttachment(galleryId);
                                    }
                                }

                                if (fragmentClass instanceof GalleryFragment)
                                {
                                    // The refresh is posted to run after this reply finishes.
                                    new Handler().post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ((GalleryFragment)fragmentClass).refreshGallery(galleryCursor);
                                        }
                                    });
                                }
                            }
                        }
                        else if (status != HttpURLConnection.HTTP_OK)
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        // Reset on every outcome, so the next upload starts clear.
                        uploadToGalleryOnly = false;

                        break;
                    case Constants.API_UPLOAD_GALLERY:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (fragmentClass instanceof AppLaunchSecurityFragment)
                            {
                                setPreviousFragment(true);
                            }

                            if (FormatUtility.isValidTrim(result))
                            {
                                JSONObjectWrapper galleryItem = new JSONObjectWrapper(result.trim());
                                long galleryId = galleryItem.get("id", -1);
                                String name = galleryItem.get("name", "");
                                String url = galleryItem.get("url", "");
                                String thumbnail = galleryItem.get("thumbnail", "");

                                Cursor galleryCursor = contentManager == null ? null : contentManager.selectGallery(accountId, galleryId);

                                long localGalleryId = -1L;
                                // Download and store the item when it is not saved locally yet
                                if (galleryCursor == null || galleryCursor.getCount() == 0)
                                {
                                    File file = null;
                                    if (FormatUtility.isValidTrim(returnString))
                                    {
                                        file = new File(returnString);
                                    }

                                    // The file is null when the reply gives no path.
                                    Functions.downloadImage(this, fragmentClass, this, null, null, null, galleryId, thumbnail, file, 1080, true, -1);

                                    localGalleryId = contentManager == null ? -1L : contentManager.insertGallery(this, accountId, galleryId, name, url, thumbnail, file, 742);
                                }

                                MASCLog.w(this, "localGalleryId:" + localGalleryId + "|galleryItem:" + ((galleryItem != null)? galleryItem.toString() : "NULL") + "***");

                                if (galleryCursor != null && !galleryCursor.isClosed())
                                {
                                    galleryCursor.close();
                                }

                                if (localGalleryId > 0L && fragmentClass instanceof GalleryFragment)
                                {
                                    new Handler().post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ((GalleryFragment)fragmentClass).refreshGallery();
                                        }
                                    });
                                }
                            }

                            // A full fetch runs afterwards either way, so the stored gallery
                            // matches the server.
                            new Handler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fetchGallery(true, false);
                                }
                            });
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    case Constants.API_DELETE_GALLERY:
                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            if (galleryIdsSelected != null)
                            {
                                Cursor cursor = null;
                                // For each selected item, both the full image and the thumbnail
                                // are deleted from the downloads folder. The row is then marked,
                                // not deleted.
                                for (int index = 0; index < galleryIdsSelected.size(); index++)
                                {
                                    long galleryId = galleryIdsSelected.get(index);

                                    cursor = contentManager == null? null : contentManager.selectGallery(accountId, galleryId);
                                    if (cursor != null && cursor.getCount() > 0)
                                    {
                                        cursor.moveToFirst();
                                        String url = cursor.getString(cursor.getColumnIndex("galleryUrl"));
                                        String thumbnailUrl = cursor.getString(cursor.getColumnIndex("galleryThumbnailUrl"));

                                        // The file name is taken from the URL, with .jpg used when
                                        // the URL has no extension.
                                        String filename = Functions.getFilenameFromUrl(url, ".jpg");
                                        String filenameThumbnail = Functions.getFilenameFromUrl(thumbnailUrl, ".jpg");
                                        File file = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), filename);
                                        if (file.exists())
                                        {
                                            file.delete();
                                        }

                                        File imageFileThumbnail = new File(Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS), filenameThumbnail);
                                        if (imageFileThumbnail.exists())
                                        {
                                            imageFileThumbnail.delete();
                                        }
                                    }

                                    contentManager.updateGallery(accountId, galleryId, 741);
                                }

                                if (cursor != null && !cursor.isClosed())
                                {
                                    cursor.close();
                                }

                                if (fragmentClass instanceof GalleryFragment)
                                {
                                    ((GalleryFragment) fragmentClass).refreshGallery();
                                }
                            }
                        }
                        else
                        {
                            Functions.showErrorModal(this, requestCode, reason, result);
                        }

                        break;
                    default:
                        break;
                }
            }
        }
        catch (JSONException e)
        {
            MASCLog.print(this, e);
        }
        catch (Exception e)
        {
            MASCLog.print(this, e);
        }
    }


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
                message.setLocalId(threadLocalId);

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
                && from.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}") == false) {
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
        } else if (to.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}") == false) {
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
                    Constants.ALERTBOX_DELETE_HUB_ITEMS,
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
                            "Are you sure you want to delete the selected thread item(s)?", Constants.ALERTBOX_DELETE_SELECTED_THREAD_ITEMS, getString(R.string.cancel_string), getString(R.string.delete_string),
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
                            Constants.ALERTBOX_DELETE_SWIPED_THREAD_ITEMS,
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
                // A stored non-empty preference keeps its keys and only sets isFavorite; a missing
                // or empty one gets the full defaults below.
                JSONObjectWrapper preference = contactObject.get("preference", new JSONObjectWrapper());
                JSONObjectWrapper preferenceNew;
                if (JSONObjectWrapper.isValid(preference)) {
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
                                lastname + " from your contacts?", Constants.ALERTBOX_DELETE_CONTACT,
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

    // START ContactDetailListener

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


	@Override
	public void onContactDetailSelectedImage( long galleryId )
	{
		JSONObjectWrapper imageObject = SharedPreferencesWrapper.getGalleryItemObject( TopActivity.this, SharedPreferencesWrapper.getSessionAccountId( TopActivity.this ), galleryId );
		MASCLog.w( TopActivity.this, "onContactDetailSelectedImage galleryId:" + galleryId + "|imageObject:" + ( imageObject != null ? imageObject.toString() : "NULL" ) + "***" );

		MASCBaseFragment fragment = (MASCBaseFragment)( (MascApplication)getApplication() ).getFragment();

		if ( !HardwareUtility.isInternetAvailable( TopActivity.this ) )
		{
			CustomModalFragment.show( TopActivity.this, getString( R.string.error_string ), getString( R.string.no_internet_connection_available_string ), -1, getString( R.string.ok_string ), null );
		}
		else if ( ( ( fragment instanceof ContactDetailsFragment ) || ( fragment instanceof SettingMyInformation ) ) )
		{
			// The cached file name comes from the item's "url" with ".jpg" as the fallback
			// extension. imageObject is used without a null check here, although the log line
			// above allows it to be null.
			String imageFilename = Functions.getFilenameFromUrl( imageObject.get( "url", "" ), ".jpg" );

			// The image is cropped from a copy, so the cached original in getCacheDir() stays
			// intact whichever way the crop turns out.
			final File imageFile = new File( getCacheDir(), imageFilename );
			final File croppedImageFile = new File( getCacheDir(), "cropped_" + imageFilename );

			Utilities.copyFile( TopActivity.this, imageFile, croppedImageFile, new ProgressListener()
			{
				@Override
				public void onProgress( float progress, float maxValue ) { }

				@Override
				public void onComplete( Context context, boolean flag )
				{
					MASCLog.w( context, "onComplete success:" + flag + "***" );

					// Cropping starts only after the copy reports success; on failure the result
					// is only logged.
					if ( flag ) cropImage( null, croppedImageFile, true );
				}
			}, true );
		}
	}

	@Override
	public void onContactDetailAddPhoneNumber() { MASCLog.w( TopActivity.this, "onContactDetailAddPhoneNumber" ); ContactDetailPhoneDialogFragment.show( TopActivity.this, new JSONObjectWrapper() ); }

	@Override
	public void onContactDetailAddEmailAddress() { MASCLog.w( TopActivity.this, "onContactDetailAddEmailAddress" ); ContactDetailEmailDialogFragment.show( TopActivity.this, new JSONObjectWrapper() ); }

	@Override
	public void onContactDetailAddGreeting( long contactId ) { MASCLog.w( TopActivity.this, "onContactDetailAddGreeting contactId:" + contactId + "***" ); addGreetingContactDetail( contactId ); }

	@Override
	public void onContactDetailEditPhoneNumber( JSONObjectWrapper phoneNumberObject ) { MASCLog.w( TopActivity.this, "onContactDetailEditPhoneNumber phoneNumberObject:" + phoneNumberObject + "***" ); ContactDetailPhoneDialogFragment.show( TopActivity.this, phoneNumberObject ); }

	@Override
	public void onContactDetailEditEmailAddress( JSONObjectWrapper emailAddressObject ) { MASCLog.w( TopActivity.this, "onContactDetailEditEmailAddress emailAddressObject:" + emailAddressObject + "***" ); ContactDetailEmailDialogFragment.show( TopActivity.this, emailAddressObject ); }

	@Override
	public void onContactDetailEditGreeting( JSONObjectWrapper audioMessageObject ) { MASCLog.w( TopActivity.this, "onContactDetailEditGreeting audioMessageObject:" + audioMessageObject + "***" ); onSettingsAudioMessageEdit( audioMessageObject ); }

	@Override
	public void onContactDetailEditCallSetting( int callSettingID )
	{
		MASCLog.w( TopActivity.this, "onContactDetailEditCallSetting position:" + callSettingID + "***" );

		MASCBaseFragment fragment = (MASCBaseFragment)( (MascApplication)getApplication() ).getFragment();

		// Setting 1 is applied only after the user confirms the warning modal (request 234, with
		// the setting id passed along as its data); every other setting goes straight to the
		// contact details screen.
		if ( callSettingID == 1 ) CustomModalFragment.show( TopActivity.this, getString( R.string.warning_string ), getString( R.string.dont_screen_call_warning ), Constants.ALERTBOX_SELECT_DONT_SCREEN_CALL_CONTACT_DETAIL_PAGE, getString( R.string.cancel_string ), getString( R.string.accept_string ), String.valueOf( callSettingID ) );
		else if ( fragment instanceof ContactDetailsFragment ) ( (ContactDetailsFragment)fragment ).setCallSetting( callSettingID );
	}

	@Override
	public void onContactDetailDiscardPhoneNumber( JSONObjectWrapper oldPhoneNumberObject ) { MASCLog.w( TopActivity.this, "onContactDetailDiscardPhoneNumber oldPhoneNumberObject:" + oldPhoneNumberObject + "***" ); CustomModalFragment.show( TopActivity.this, getString( R.string.warning_string ), "Remove \"" + Functions.formatCompletePhoneNumber( oldPhoneNumberObject.get( "number", "" ).trim() ) + "\"?", Constants.ALERTBOX_DELETE_PHONE_NUMBER, getString( R.string.cancel_string ), getString( R.string.remove_string ), ( oldPhoneNumberObject != null ? oldPhoneNumberObject.toString() : null ) ); }

	@Override
	public void onContactDetailDiscardEmailAddress( JSONObjectWrapper oldEmailAddressObject ) { MASCLog.w( TopActivity.this, "onContactDetailDiscardEmailAddress oldEmailAddressObject:" + oldEmailAddressObject + "***" ); CustomModalFragment.show( TopActivity.this, getString( R.string.warning_string ), "Remove \"" + oldEmailAddressObject.get( "emailAddress", "" ).trim() + "\"?", Constants.ALERTBOX_DELETE_EMAIL, getString( R.string.cancel_string ), getString( R.string.remove_string ), ( oldEmailAddressObject != null ? oldEmailAddressObject.toString() : null ) ); }

	@Override
	public void onContactDetailDeleteGreeting( JSONObjectWrapper audioMessageObject ) { MASCLog.w( TopActivity.this, "onContactDetailDeleteGreeting audioMessageObject:" + audioMessageObject + "***" ); onSettingsAudioMessageDelete( audioMessageObject ); }

	@Override
	public void onContactDetailSaveGreeting( String messageName, final File audioFile )
	{
		MASCLog.w( TopActivity.this, "onContactDetailSaveGreeting greetingName:" + messageName + "|audioFile:" + ( audioFile != null ? audioFile.getPath() : "AUDIO_FILE_NULL" ) + "***" );

		MASCBaseFragment fragment = (MASCBaseFragment)( (MascApplication)getApplication() ).getFragment();

		if ( audioFile == null || !audioFile.exists() ) CustomModalFragment.show( TopActivity.this, getString( R.string.error_string ), "Please record an audio greeting first.", -1, getString( R.string.ok_string ), null );
		else if ( HardwareUtility.isInternetAvailable( TopActivity.this ) || ( fragment instanceof HubThreadFragment ) || ( fragment instanceof FooterNewMessageFragment ) )
		{
			if ( fragment instanceof HubThreadFragment ) ( (HubThreadFragment)fragment ).setAudioFile( audioFile );
			else if ( fragment instanceof FooterNewMessageFragment ) ( (FooterNewMessageFragment)fragment ).setAudioFile( audioFile );
			else
			{
				// The flag is raised before the upload starts, so the data service callback can
				// tell that the result belongs to a greeting save.
				saveAudioGreeting = true;
				if ( ( (MascApplication)getApplication() ).getDataService() != null ) ( (MascApplication)getApplication() ).getDataService().addAudioMessage( TopActivity.this, audioFile, messageName );
			}
		}
		else CustomModalFragment.show( TopActivity.this, getString( R.string.error_string ), getString( R.string.no_internet_connection_available_string ), -1, getString( R.string.ok_string ), null );
	}

	@Override
	public void onContactDetailSave( JSONObjectWrapper contactObject )
	{
		if ( contactObject != null )
		{
			JSONArrayWrapper phoneNumbersArray = contactObject.get( "phone", new JSONArrayWrapper() );

			boolean isValidPhoneNumbers = true;

			// Saving is blocked if any one number fails validation; an empty or missing "phone"
			// array counts as valid.
			for ( int i = 0; i < phoneNumbersArray.length(); i++ )
			{
				if ( Functions.getValidPhoneNumber( phoneNumbersArray.getJSONObjectWrapper( i ).get( "number", "" ) ) != null ) continue;

				isValidPhoneNumbers = false;

				break;
			}

			MASCLog.w( TopActivity.this, "onContactDetailSave contactObject:" + contactObject + "|isValidPhoneNumbers:" + isValidPhoneNumbers + "***" );

			MASCBaseFragment fragment = (MASCBaseFragment)( (MascApplication)getApplication() ).getFragment();

			if ( !isValidPhoneNumbers ) CustomModalFragment.show( this, getString( R.string.invalid_phone_number_string ), getString( R.string.invalid_phone_number_message ), -1, getString( R.string.ok_string ), null );
			else if ( HardwareUtility.isInternetAvailable( TopActivity.this ) )
			{
				if ( fragment instanceof ContactDetailsFragment )
				{
					ContactDetailsFragment contactDetailsFragment = (ContactDetailsFragment)fragment;

					int imageResourceId = contactDetailsFragment.getImageResource();
					Bitmap imageBitmap = contactDetailsFragment.getImageBitmap();

					// A positive resource id means a built-in placeholder image is chosen; it is
					// decoded from resources at a 1080 sample target and replaces any picked
					// bitmap.
					if ( imageResourceId > 0 ) imageBitmap = Utilities.bitmapDecodeSampled( getResources(), imageResourceId, 1080 );
					if ( imageBitmap != null ) contactDetailsFragment.addImage( imageBitmap, true, false, true );

					// The flag is raised before the request so the service callback can tell a
					// new-contact result apart from others.
					addContact = true;

					// The second argument is true only when no resource image is in use, i.e. the
					// bitmap came from the user rather than from the placeholder.
					if ( ( (MascApplication)getApplication() ).getDataService() != null ) ( (MascApplication)getApplication() ).getDataService().addContact( TopActivity.this, ( imageResourceId <= 0 ), contactObject, imageBitmap );
				}
			}
			else CustomModalFragment.show( this, getString( R.string.error_string ), getString( R.string.no_internet_connection_available_string ), -1, getString( R.string.ok_string ), null );
		}
	}

	@Override
	public void onContactDetailUpdate( JSONObjectWrapper contactObject, boolean isSilentUpdate )
	{
		if ( contactObject != null )
		{
			JSONArrayWrapper phoneNumbersArray = contactObject.get( "phone", new JSONArrayWrapper() );

			boolean isValidPhoneNumbers = true;

			for ( int i = 0; i < phoneNumbersArray.length(); i++ )
			{
				if ( Functions.getValidPhoneNumber( phoneNumbersArray.getJSONObjectWrapper( i ).get( "number", "" ) ) != null ) continue;

				isValidPhoneNumbers = false;

				break;
			}

			MASCLog.w( TopActivity.this, "onContactDetailUpdate silentUpdate:" + isSilentUpdate + "|contactObject:" + contactObject + "|isValidPhoneNumbers:" + isValidPhoneNumbers + "***" );

			MASCBaseFragment fragment = (MASCBaseFragment)( (MascApplication)getApplication() ).getFragment();

			if ( !isValidPhoneNumbers ) CustomModalFragment.show( this, getString( R.string.invalid_phone_number_string ), getString( R.string.invalid_phone_number_message ), -1, getString( R.string.ok_string ), null );
			else if ( HardwareUtility.isInternetAvailable( TopActivity.this ) )
			{
				if ( fragment instanceof ContactDetailsFragment )
				{
					ContactDetailsFragment contactDetailsFragment = (ContactDetailsFragment)fragment;

					int imageResourceId = contactDetailsFragment.getImageResource();
					Bitmap imageBitmap = contactDetailsFragment.getImageBitmap();

					if ( imageResourceId > 0 ) imageBitmap = Utilities.bitmapDecodeSampled( getResources(), imageResourceId, 1080 );
					if ( imageBitmap != null ) contactDetailsFragment.addImage( imageBitmap, true, false, true );

					// The flag is raised before the request, for the same reason as addContact
					// when a contact is created.
					updateContact = true;

					if ( ( (MascApplication)getApplication() ).getDataService() != null ) ( (MascApplication)getApplication() ).getDataService().updateContact( TopActivity.this, false, ( imageResourceId <= 0 ), contactObject, imageBitmap );
				}
				else
				{
					// Outside the details screen only the favorite flag is written locally, and
					// the hub list is requeried at once when at least one row changed, so the list
					// updates before the server replies.
					long contactId = contactObject.get( "contactID", -1 );

					if ( contactId > 0 && ( fragment instanceof HubFragment ) )
					{
						boolean isFavorite = contactObject.get( "preference", new JSONObjectWrapper() ).get( "isFavorite", false );

						ContentManager contentManager = ( (MascApplication)getApplication() ).openContentManager();

						if ( contentManager.updateContact( contactId, isFavorite ) > 0 )
						{
							// contentManager is already dereferenced in the if condition above, so
							// the null test here never changes the result.
							Cursor cursor = ( contentManager == null ? null : contentManager.selectHubDisplayByType( SharedPreferencesWrapper.getSessionAccountId( TopActivity.this ), SharedPreferencesWrapper.getHubDisplayType( TopActivity.this ) ) );

							if ( cursor != null ) setHubFragmentCursor( cursor );
						}
					}

					if ( ( (MascApplication)getApplication() ).getDataService() != null ) ( (MascApplication)getApplication() ).getDataService().updateContact( TopActivity.this, isSilentUpdate, false, contactObject, null );
				}
			}
			else CustomModalFragment.show( this, getString( R.string.error_string ), getString( R.string.no_internet_connection_available_string ), -1, getString( R.string.ok_string ), null );
		}
		else CustomModalFragment.show( TopActivity.this, getString( R.string.error_string ), "Contact object is not valid.", -1, getString( R.string.ok_string ), null );
	}

	// START ContactDialogFragmentListener

	@Override
	public void onContactDialogAddPhoneNumber( JSONObjectWrapper phoneNumberObject )
	{
		MASCLog.w( TopActivity.this, "onContactDialogAddPhoneNumber phoneNumberObject:" + phoneNumberObject + "***" );

		MASCBaseFragment fragment = (MASCBaseFragment)( (MascApplication)getApplication() ).getFragment();

		if ( fragment != null && ( fragment instanceof ContactDetailsFragment ) ) ( (ContactDetailsFragment)fragment ).addPhoneNumber( phoneNumberObject );
	}

	@Override
	public void onContactDialogAddEmailAddress( JSONObjectWrapper emailAddressObject )
	{
		MASCLog.w( TopActivity.this, "onContactDialogAddEmailAddress emailAddressObject:" + emailAddressObject + "***" );

		MASCBaseFragment fragment = (MASCBaseFragment)( (MascApplication)getApplication() ).getFragment();

		if ( fragment != null && ( fragment instanceof ContactDetailsFragment ) ) ( (ContactDetailsFragment)fragment ).addEmailAddress( emailAddressObject );
	}

	@Override
	public void onContactDialogEditPhoneNumber( JSONObjectWrapper oldPhoneNumberObject, JSONObjectWrapper newPhoneNumberObject )
	{
		MASCLog.w( TopActivity.this, "onContactDialogEditPhoneNumber oldPhoneNumberObject:" + oldPhoneNumberObject + "|newPhoneNumberObject:" + newPhoneNumberObject + "***" );

		MASCBaseFragment fragment = (MASCBaseFragment)( (MascApplication)getApplication() ).getFragment();

		if ( fragment != null && fragment instanceof ContactDetailsFragment ) ( (ContactDetailsFragment)fragment ).editPhoneNumber( oldPhoneNumberObject, newPhoneNumberObject );
	}

	@Override
	public void onContactDialogEditEmailAddress( JSONObjectWrapper oldEmailAddressObject, JSONObjectWrapper newEmailAddressObject )
	{
		MASCLog.w( TopActivity.this, "onContactDialogEditEmailAddress oldEmailAddressObject:" + oldEmailAddressObject + "|newEmailAddressObject:" + newEmailAddressObject + "***" );

		MASCBaseFragment fragment = (MASCBaseFragment)( (MascApplication)getApplication() ).getFragment();

		if ( fragment != null && fragment instanceof ContactDetailsFragment ) ( (ContactDetailsFragment)fragment ).editEmailAddress( oldEmailAddressObject, newEmailAddressObject );
	}

	// START GalleryListener

	@Override
	public void onGalleryShowImage( int position )
	{
		MASCLog.w( TopActivity.this, "onGalleryShowImage positionToLoad:" + position + "***" );

		ShowGalleryImageDialogFragment.show( TopActivity.this, position );
	}

	@Override
	public void onGalleryRefresh( )
	{
		MASCLog.w( TopActivity.this, "onGalleryRefresh" );

		MascApplication application = (MascApplication)getApplication();
		// A manual refresh ends the fresh-login state before the gallery is fetched again.
		if ( application.isFreshLogin() ) application.setFreshLogin( false );

		fetchGallery( true, true );
	}

	@Override
	public void onGalleryShare( long galleryId )
	{
		MASCLog.w( TopActivity.this, "onGalleryShare galleryId:" + galleryId + "***" );

		SendImageDialogFragment.show( TopActivity.this, "", "", galleryId );
	}

	@Override
	public void onGalleryMail( long galleryId )
	{
		MASCLog.w( TopActivity.this, "onGalleryMail galleryId:" + galleryId + "***" );

		// Single spaces are passed as the recipient and subject rather than empty strings.
		openComposeMailActivity( " ", " ", galleryId, false );
	}

	@Override
	public void onGallerySave( long galleryId )
	{
		MASCLog.w( TopActivity.this, "onGallerySave galleryId:" + galleryId + "***" );

		galleryIdToSave = galleryId;

		// The id stays stored while the permission request is pending
		if ( Build.VERSION.SDK_INT >= 23 && !PermissionFunctions.askWriteExternalStoragePermission( TopActivity.this, 657 ) )
		{
			lastPermissionAction = 694;
			return;
		}

		if ( galleryId != -1 )
		{
			long accountId = SharedPreferencesWrapper.getSessionAccountId( TopActivity.this );
			ContentManager contentManager = ( (MascApplication)getApplication() ).openContentManager();
			Cursor cursor = ( contentManager == null ? null : contentManager.selectGallery( accountId, galleryId ) );

			MASCLog.w( TopActivity.this, "onGallerySave cursorCount:" + ( cursor != null ? cursor.getCount() : "NULL" ) + "***" );

			// An empty or missing cursor means the gallery row is not in the local store, and the
			// method then ends without showing any message.
			if ( cursor != null && cursor.getCount() > 0 )
			{
				cursor.moveToFirst();

				String url = cursor.getString( cursor.getColumnIndex( "galleryUrl" ) );
				MASCLog.w( TopActivity.this, "onGallerySave url:" + ( url != null ? url : "NULL" ) + "***" );

				// A missing or invalid URL cannot be downloaded, so the user is told instead.
				if ( FormatUtility.isValid( url ) )
				{
					String extension = "";

					// The extension is empty, so the filename is taken from the URL as is; this
					// name must match the one used on the earlier download for the exists() check
					// below to detect it.
					String filename = Functions.getFilenameFromUrl( url, extension );
					File file = new File( Utilities.getAppFolder( TopActivity.this, Environment.DIRECTORY_DOWNLOADS ), filename );

					// An existing file with the same name in the app's Downloads folder is treated
					// as already saved, and no new download is started.
					if ( file != null && file.exists() ) CustomModalFragment.show( TopActivity.this, getString( R.string.success_string ), "Gallery image is already downloaded to device Download folder.", -1, getString( R.string.ok_string ), null );
					else
					{
						boolean isCancelable = true; String progressMessage = "Downloading gallery image...";
						// The download runs on the thread pool executor so it can run alongside
						// other AsyncTasks instead of waiting behind them; 253 is the id this task
						// reports back with, and the URL and target path are passed as the task
						// parameters in that order.
						new FileDownloadTask( TopActivity.this, null, null, null, this, null, null, -1L, 253, isCancelable, progressMessage ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, url, file.getPath() );
					}
				}
				else CustomModalFragment.show( TopActivity.this, getString( R.string.error_string ), "Image cannot be downloaded. Url of gallery item is not available.", -1, getString( R.string.ok_string ), null );
			}
		}

		// Clearing the stored id after a completed attempt keeps a later permission result from
		// repeating this save; -1 is also the value the branch above treats as "nothing to save".
		galleryIdToSave = -1;
	}

	@Override
	public void onGalleryRemove( long galleryId )
	{
		MASCLog.w( TopActivity.this, "onGalleryRemove galleryId:" + galleryId + "***" );

		if ( !HardwareUtility.isInternetAvailable( TopActivity.this ) ) CustomModalFragment.show( TopActivity.this, getString( R.string.error_string ), getString( R.string.no_internet_connection_available_string ), -1, getString( R.string.ok_string ), null );
		else
		{
			long accountId = SharedPreferencesWrapper.getSessionAccountId( TopActivity.this );

			JSONObjectWrapper imageObject = SharedPreferencesWrapper.getGalleryItemObject( TopActivity.this, accountId, galleryId );
			// The item is wrapped in an array and serialized as the data of modal 211, so the
			// confirm handler gets it back unchanged.
			JSONArrayWrapper imageArray = new JSONArrayWrapper(); imageArray.put( imageObject );

			CustomModalFragment.show( TopActivity.this, getString( R.string.warning_string ), "Remove this gallery image?", Constants.ALERTBOX_DELETE_GALLERY_IMAGE, getString( R.string.cancel_string ), getString( R.string.remove_string ), imageArray.toString() );
		}
	}

	
	@Override
  public void onGalleryImageSelected(String recipientNumber, long galleryId) {
		MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)this.getApplication()).getFragment();
		MASCLog.w(this, "onGalleryImageSelected recipientNumber:" + recipientNumber + "|galleryId:" + galleryId + "|fragment:" + (fragment != null ? fragment.getClass().getName() : "NULL") + "***");
		// The recipientNumber argument is used only for a new message. In a thread, the
		// destination comes from the thread's SMS object, and a mail attachment uses only the
		// gallery id.
		if(fragment instanceof HubThreadFragment) {
			HubThreadFragment hubThreadFragment = (HubThreadFragment)fragment;
			String content = hubThreadFragment.getContent();
			// Reads the SMS object with an empty key. When it is null, an empty destination number
			// is passed on.
			JSONObjectWrapper sms = hubThreadFragment.getSmsObject("");
			String destinationNumber = (sms != null ? sms.get("destinationNumber", "") : "");
			SendImageDialogFragment.show(this, destinationNumber, content, galleryId);
		}
		else if(fragment instanceof FooterNewMessageFragment) {
			FooterNewMessageFragment footerNewMessageFragment = (FooterNewMessageFragment)fragment;
			String content = footerNewMessageFragment.getContent();
			SendImageDialogFragment.show(this, recipientNumber, content, galleryId);
		}
		else if(fragment instanceof FooterNewMailFragment) {
			FooterNewMailFragment footerNewMailFragment = (FooterNewMailFragment)fragment;
			footerNewMailFragment.setAttachment(galleryId);
		}
  }	

	// END GalleryListener
	
	@Override
	public void onMASCNumbersShow() {
		MASCLog.w(this, "onMASCNumbersShow");
  	MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)this.getApplication()).getFragment();
  	// If the numbers list is already showing, nothing happens, so the same fragment is not pushed
  	// again.
  	if(fragment instanceof MASCNumbersFragment) {
  	}
  	else {
  		// 111: numbers list fragment
  		this.setFragment(true, 111, -1L, null);
  	}
	}
	
	@Override
  public void onMASCNumbersRefresh() {
		MASCLog.w(this, "onMASCNumbersRefresh");
  	// new Handler() binds to the looper of the calling thread, and post() runs the two queries
  	// only after the current callback returns. The account query is issued before the
  	// allowed-numbers fetch.
  	Handler mainHandler = new Handler();
  	mainHandler.post(new Runnable() {
  		@Override
  		public void run() {
  			TopActivity.this.queryAccount(true);
  			TopActivity.this.fetchSubscriptionAllowedNumbers(true, false);
  		}
    }); 
	}
	
	@Override
  public void onMASCNumbersSubscribeToBase() {
		MASCLog.w(this, "onMASCNumbersSubscribeToBase");
		this.showAppBillingPurchaseModal();
	}	
	
	
	@Override
  public void onMASCNumbersItemQuickSetActive(MASCNumber mascNumber, JSONArrayWrapper newMascNumberArray) {
		MASCLog.w(this, "onMASCNumbersItemQuickSetActive mascNumber:" + (mascNumber != null ? mascNumber.getJSONObjectWrapper(this) : "NULL") + "|newMascNumberArray:" + (newMascNumberArray != null ? newMascNumberArray.toString() : "NULL") + "***");
  	MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)this.getApplication()).getFragment();
  	boolean isInternetAvailable = HardwareUtility.isInternetAvailable(this);
		if(!isInternetAvailable) {
			CustomModalFragment.show(this, 
					this.getString(R.string.error_string), 
					this.getString(R.string.no_internet_connection_available_string), 
					-1, 
					this.getString(R.string.ok_string),
					null);
			// When offline, nothing is written, and the list is redrawn from the stored data that
			// was left unchanged.
			if(fragment instanceof MASCNumbersFragment) {
  			MASCNumbersFragment mascNumbersFragment = (MASCNumbersFragment)fragment;
  			mascNumbersFragment.refreshViews();
  		}
		}
		else if(mascNumber != null) {
			// The quick path stores the array the caller built exactly as given. Unlike
			// onMASCNumbersItemSetActive, it does not rebuild the array from stored data.
			SharedPreferencesWrapper.setAccountMASCNumbers(this, newMascNumberArray);
			if(((MascApplication)this.getApplication()).getDataService() != null) {
				((MascApplication)this.getApplication()).getDataService().updateNumberActive(this, false, mascNumber);
			}
			if(fragment instanceof HubFragment) {
				HubFragment hubFragment = (HubFragment)fragment;
				hubFragment.setProfileBar(mascNumber);
			}
			else if(fragment instanceof FooterDialerFragment) {
				FooterDialerFragment footerDialerFragment = (FooterDialerFragment)fragment;
				footerDialerFragment.setProfileBar();
			}
			else if(fragment instanceof FooterNewMessageFragment) {
				FooterNewMessageFragment footerNewMessageFragment = (FooterNewMessageFragment)fragment;
				footerNewMessageFragment.setProfileBar();
			}
		}
	}
	
	@Override
  public void onMASCNumbersItemSetActive(MASCNumber mascNumber) {
		MASCLog.w(this, "onMASCNumbersItemSetActive mascNumber:" + (mascNumber != null ? mascNumber.getJSONObjectWrapper(this) : "NULL") + "***");
  	MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)this.getApplication()).getFragment();
  	boolean isInternetAvailable = HardwareUtility.isInternetAvailable(this);
		if(!isInternetAvailable) {
			CustomModalFragment.show(this, 
					this.getString(R.string.error_string), 
					this.getString(R.string.no_internet_connection_available_string), 
					-1, 
					this.getString(R.string.ok_string),
					null);
			if(fragment instanceof MASCNumbersFragment) {
  			MASCNumbersFragment mascNumbersFragment = (MASCNumbersFragment)fragment;
  			mascNumbersFragment.refreshViews();
  		}
		}
		else if(!mascNumber.isActive()) {
			JSONArrayWrapper mascNumbersArray = SharedPreferencesWrapper.getAccountMASCNumbers(this);
			ArrayList<MASCNumber> mascNumbers = new ArrayList<MASCNumber>();
			for(int i=0; i<mascNumbersArray.length(); i++) {
				MASCNumber mascNumberObject = new MASCNumber(this, mascNumbersArray.getJSONObjectWrapper(i));
				mascNumbers.add(mascNumberObject);
			}
			JSONArrayWrapper newMascNumberArray = new JSONArrayWrapper();
			for(int i=0; i<mascNumbers.size(); i++) {
				MASCNumber mascNumberObject = mascNumbers.get(i);
				// Exactly the stored entry whose id equals the chosen number's id becomes active,
				// and every other entry is cleared. If no stored id matches, the rewritten list
				// has no active number.
				mascNumberObject.setIsActive(mascNumber.getId() == mascNumberObject.getId());
				newMascNumberArray.put(mascNumberObject.getJSONObjectWrapper(this));
			}
			// The list refresh and the server update happen only when the preferences write
			// reports success. A failed write leaves both the screen and the server as they were.
			if(SharedPreferencesWrapper.setAccountMASCNumbers(this, newMascNumberArray)) {
				if(fragment instanceof MASCNumbersFragment) {
					MASCNumbersFragment mascNumbersFragment = (MASCNumbersFragment)fragment;
					mascNumbersFragment.refreshViews();
				}
				if(((MascApplication)this.getApplication()).getDataService() != null) {
					((MascApplication)this.getApplication()).getDataService().updateNumberActive(this, false, mascNumber);
				}
			}
		}
	}	
	
	@Override
  public void onMASCNumbersItemCopy(MASCNumber mascNumber) {
		JSONObjectWrapper numberFormated = Functions.formatPhoneNumber(mascNumber.getNumber());
		String number = "";
		if(numberFormated != null) {
			int areaCode = numberFormated.get("formatAreaCode", -1);
			int phoneNumber = numberFormated.get("formatPhoneNumber", -1);
			// The area code and number are read as ints and joined as text, for example 212 and
			// 5551234 give "2125551234". Leading zeros in either part are lost, and a missing
			// field gives -1 in the text. If formatting returns null, an empty string is copied.
			number = String.valueOf(areaCode) + String.valueOf(phoneNumber);
		}
		MASCLog.w(this, "onMASCNumbersItemCopy mascNumber:" + number + "***");
		Utilities.copyTextToClipboard(this, number);
		String message = number + " copied to clipboard.";
		// The last argument is true only while at least one top activity counts as started.
		ViewUtility.showToast(this, message, (((MascApplication)this.getApplication()).getTopActivitiesStarted() > 0));
	}	
	
	@Override
  public void onMASCNumbersItemEdit(MASCNumber mascNumber) {
		MASCLog.w(this, "onMASCNumbersItemEdit mascNumber:" + (mascNumber != null ? mascNumber.getJSONObjectWrapper(this) : "NULL") + "***");
		MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)this.getApplication()).getFragment();
  	// If the update fragment is already showing, the tap is ignored, so an edit in progress is not
  	// replaced.
  	if(fragment instanceof MASCNumberUpdateNumberFragment) {
  	}
  	else {
  		String jsonString = mascNumber.getJSONObjectWrapper(this).toString();
  		// 112: number update fragment
  		this.setFragment(true, 112, -1L, jsonString);
  	}
	}	
	
	@Override
  public void onMASCNumbersItemAddGreeting() {
		MASCLog.w(this, "onMASCNumbersItemAddGreeting");
		this.addGreetingMASCNumbers();
	}
	
	@Override
  public void onMASCNumbersItemEditCallSetting(int callState) {
		MASCLog.w(this, "onMASCNumbersItemEditCallSetting position:" + callState + "***");
		MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)this.getApplication()).getFragment();
  	if(callState == 1) {
  		CustomModalFragment.show(this, 
					this.getString(R.string.warning_string), 
					this.getString(R.string.dont_screen_call_warning), 
					Constants.ALERTBOX_SELECT_DONT_SCREEN_CALL_PROFILE_PAGE, 
					this.getString(R.string.cancel_string),
					this.getString(R.string.accept_string),
					String.valueOf(callState));    			
    }
  	else if(fragment instanceof MASCNumberUpdateNumberFragment) {
  		MASCNumberUpdateNumberFragment mascNumberUpdateNumberFragment = (MASCNumberUpdateNumberFragment)fragment;
  		mascNumberUpdateNumberFragment.setCallSetting(callState);
    }
	}
	
	@Override
  public void onMASCNumbersItemEditColor(int originalColor) {
		MASCLog.w(this, "onMASCNumbersItemEditColor originalColor:" + originalColor + "|mascNumberToBeEdited:" + (mascNumberToBeEdited != null ? mascNumberToBeEdited.getJSONObjectWrapper(this) : "NULL") + "***");
		ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, originalColor, new OnColorPickerListener() {
			@Override
			public void onCancel(ColorPickerDialog dialog) {
				// Cancelling returns to wizard step 3 with the number unchanged. Outside the
				// wizard, cancelling does nothing.
				if(mascNumberToBeEdited != null) {
					MASCProfileWizardDialogFragment_3.show(TopActivity.this, mascNumberToBeEdited.getJSONObjectWrapper(TopActivity.this));
				}
	    }
			@Override
			public void onColorPicked(ColorPickerDialog dialog, int color) {
				MASCLog.w(TopActivity.this, "onColorPicked color:" + color + "***");
				if(mascNumberToBeEdited != null) {
					String rgbString = Functions.getRGBColor(color);
    			MASCLog.w(TopActivity.this, "onColorPicked rgbString:" + rgbString + "***");
					// The picked int color is stored on the number as an RGB string before the
					// wizard step is shown again with the updated JSON.
					mascNumberToBeEdited.setColor(rgbString);
					MASCProfileWizardDialogFragment_3.show(TopActivity.this, mascNumberToBeEdited.getJSONObjectWrapper(TopActivity.this));
				}
				else {
					MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)TopActivity.this.getApplication()).getFragment();
					if(fragment instanceof MASCNumberUpdateNumberFragment) {
						MASCNumberUpdateNumberFragment mascNumberUpdateNumberFragment = (MASCNumberUpdateNumberFragment)fragment;
						// Outside the wizard, the color goes to the update fragment only if that
						// fragment is on screen. Otherwise the pick is dropped.
						mascNumberUpdateNumberFragment.setColor(color, false);
					}
				}
      }
		});
		colorPickerDialog.show();
	}
	
	@Override
  public void onMASCNumbersItemDelete(MASCNumber mascNumber) {
		MASCLog.w(this, "onMASCNumbersItemDelete mascNumber:" + (mascNumber != null ? mascNumber.getJSONObjectWrapper(this) : "NULL") + "***");
		try {
    	boolean isInternetAvailable = HardwareUtility.isInternetAvailable(this);
    	if(!isInternetAvailable) {
    		CustomModalFragment.show(this, 
  				this.getString(R.string.error_string), 
  				this.getString(R.string.no_internet_connection_available_string), 
  				-1, 
  				this.getString(R.string.ok_string),
  				null);
    	}
    	else {
    		JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
    		// userID is always sent as 0. The account comes from the session id.
    		jsonObjectWrapper.put("userID", 0);
    		jsonObjectWrapper.put("accountID", SharedPreferencesWrapper.getSessionAccountId(this));
    		jsonObjectWrapper.put("did", mascNumber.getJSONObjectWrapper(this));
    		String message = "Do you want to delete all communications and contacts associated with " + mascNumber.getLabel() + " or assign them to another profile?";
    		CustomModalFragment.show(this, 
					this.getString(R.string.warning_string), 
					message, 
					Constants.ALERTBOX_DELETE_MASC_NUMBER, 
					this.getString(R.string.cancel_string),
					this.getString(R.string.assign_string),
					this.getString(R.string.delete_string),
					jsonObjectWrapper.toString());
    	}
    }
    catch(JSONException e) {
    	// A JSON failure while building the payload is only logged, and no modal is shown.
    	MASCLog.print(this, e);
    }
	}
	
	@Override
  public void onMASCNumbersItemAssignToNewProfile(JSONObjectWrapper deleteNumberObject, MASCNumber newMascNumber) {
    MASCLog.w(this, "onMASCNumbersItemAssignToNewProfile newMascNumber:" + (newMascNumber != null ? newMascNumber.getJSONObjectWrapper(this) : "NULL") + "***");
    try {
    	if(((MascApplication)this.getApplication()).getDataService() != null) {
    		// The delete payload gains transfer flags, so the same deleteNumber call moves the
    		// communications to the new profile instead of deleting them. When the data service is
    		// null, nothing is sent.
    		deleteNumberObject.put("transferToProfile", true);
    		deleteNumberObject.put("newProfile", newMascNumber.getProfileId());    		
    		((MascApplication)this.getApplication()).getDataService().deleteNumber(this, deleteNumberObject);
    	}
    }
    catch(JSONException e) {
    	// On a JSON failure the payload is not sent.
    	MASCLog.print(this, e);
    }
	}
	
	@Override
  public void onMASCNumbersAddNumberStoreNew(MASCNumber mascNumber) {
		MASCLog.w(this, "onMASCNumbersAddNumberStoreNew mascNumberToBeEdited:" + (mascNumber != null ? mascNumber.getJSONObjectWrapper(this) : "NULL") + "***");
		mascNumberToBeEdited = mascNumber;
		// The wizard starts at step 2 with the new number's JSON.
		MASCProfileWizardDialogFragment_2.show(this, mascNumber.getJSONObjectWrapper(this));
	}
	
	@Override
  public void onMASCNumbersAddNumberStoreProfile(MASCNumber mascNumber) {
		MASCLog.w(this, "onMASCNumbersAddNumberStoreProfile mascNumberToBeEdited:" + (mascNumber != null ? mascNumber.getJSONObjectWrapper(this) : "NULL") + "***");
		mascNumberToBeEdited = mascNumber;
		MASCProfileWizardDialogFragment_3.show(this, mascNumberToBeEdited.getJSONObjectWrapper(this));		
	}
	
	@Override
  public void onMASCNumbersAddNumberStoreColor() {
		MASCLog.w(this, "onMASCNumbersAddNumberStoreColor");
		MASCProfileWizardDialogFragment_4.show(this);	
	}
	
	@Override
  public void onMASCNumbersAddNumberCustomizeGreetingYes() {
		MASCLog.w(this, "onMASCNumbersAddNumberCustomizeGreetingYes");
		this.addGreetingMASCNumbers();
	}	
	
	@Override
  public void onMASCNumbersAddNumberCustomizeGreetingNo() {
		MASCLog.w(this, "onMASCNumbersAddNumberCustomizeGreetingNo");
		MASCProfileWizardDialogFragment_5.show(this);	
	}	
	
	@Override
  public void onMASCNumbersAddNumberSendToVoicemailYes() {
		MASCLog.w(this, "onMASCNumbersAddNumberSendToVoicemailYes");
		// Stores call setting 4 on the wizard number before the final confirm step.
		mascNumberToBeEdited.setCallSetting(4);
		MASCProfileWizardDialogFragment_7.show(this, mascNumberToBeEdited.getJSONObjectWrapper(this));
	}	
	
	@Override
  public void onMASCNumbersAddNumberSendToVoicemailNo() {
		MASCLog.w(this, "onMASCNumbersAddNumberSendToVoicemailNo");
		MASCProfileWizardDialogFragment_6.show(this);
	}	
	
	@Override
  public void onMASCNumbersAddNumberScreenCallsYes() {
		MASCLog.w(this, "onMASCNumbersAddNumberScreenCallsYes");
		// Stores call setting 2 before the confirm step, while the "No" path stores 3.
		mascNumberToBeEdited.setCallSetting(2);
		MASCProfileWizardDialogFragment_7.show(this, mascNumberToBeEdited.getJSONObjectWrapper(this));
	}	
	
	@Override
  public void onMASCNumbersAddNumberScreenCallsNo() {
		MASCLog.w(this, "onMASCNumbersAddNumberScreenCallsNo");
		mascNumberToBeEdited.setCallSetting(3);
		MASCProfileWizardDialogFragment_7.show(this, mascNumberToBeEdited.getJSONObjectWrapper(this));
	}	
	
	@Override
  public void onMASCNumbersAddNumberConfirm() {
		MASCLog.w(this, "onMASCNumbersAddNumberConfirm");
		if(((MascApplication)this.getApplication()).getDataService() != null) {
			// The number's JSON is sent with the fixed "US" fields value. Nothing is sent when the
			// data service is null.
			JSONObjectWrapper mascNumber = mascNumberToBeEdited.getJSONObjectWrapper(this);
			((MascApplication)this.getApplication()).getDataService().addNumber(this, mascNumber, "US");	
		}
	}
	
	@Override
  public void onMASCNumbersAddNumberCancel() {
		MASCLog.w(this, "onMASCNumbersAddNumberCancel");
		// Clearing the field turns the color picker back to its edit-fragment behaviour.
		mascNumberToBeEdited = null;
	}	
	
	@Override
  public void onMASCNumbersItemSaveEdited(MASCNumber editedMascNumberObject) {
		MASCLog.w(this, "onMASCNumbersItemSaveEdited editedMascNumberObject:" + (editedMascNumberObject != null ? editedMascNumberObject.getJSONObjectWrapper(this) : "NULL") + "***");
		// The label is trimmed first, so a whitespace-only name is rejected. This check runs
		// before the connectivity check, so an invalid name is reported even when offline.
		if(editedMascNumberObject.getLabel().trim().contentEquals("")) {
			CustomModalFragment.show(this, 
					this.getString(R.string.error_string), 
					this.getString(R.string.invalid_profile_name_message), 
					-1, 
					this.getString(R.string.ok_string),
					null);
		}
		else if(!HardwareUtility.isInternetAvailable(this)) {
			CustomModalFragment.show(this, 
					this.getString(R.string.error_string), 
					this.getString(R.string.no_internet_connection_available_string), 
					-1, 
					this.getString(R.string.ok_string),
					null);
		}
		else if(((MascApplication)this.getApplication()).getDataService() != null) {
			((MascApplication)this.getApplication()).getDataService().updateNumber(this, editedMascNumberObject);
		}
	}
	
	@Override
  public void onMASCNumberAreaCodeEntered(String areaCode) {
		MASCLog.w(this, "onMASCNumberAreaCodeEntered areaCode:" + areaCode + "***");
		// The input is rejected when it fails FormatUtility.isValid or is shorter than the
		// area_code_digit_limit resource. Both cases show the same message, and no request is
		// sent.
		if(!FormatUtility.isValid(areaCode) || areaCode.length() < this.getResources().getInteger(R.integer.area_code_digit_limit)) {
    	CustomModalFragment.show(this, 
					this.getString(R.string.invalid_area_code_string), 
					this.getString(R.string.invalid_area_code_message_2), 
					-1, 
					this.getString(R.string.ok_string),
					null);
    }
    else {
    	boolean isInternetAvailable = HardwareUtility.isInternetAvailable(this);
    	if(!isInternetAvailable) {
    		CustomModalFragment.show(this, 
      			this.getString(R.string.error_string), 
      			this.getString(R.string.no_internet_connection_available_string), 
      			-1, 
      			this.getString(R.string.ok_string),
      			null);
    	}
    	else if(((MascApplication)this.getApplication()).getDataService() != null) {
    		((MascApplication)this.getApplication()).getDataService().checkCreateAccountArea(this, this, areaCode);
    	}
    }
	}	
	
	@Override
  public void onMASCNumberZipCodeEntered(String zipCode) {
		MASCLog.w(this, "onMASCNumberZipCodeEntered zipCode:" + zipCode + "***");
		// The same rule as the area code check, with the zip_code_digit_limit resource as the
		// minimum length.
		if(!FormatUtility.isValid(zipCode) || zipCode.length() < this.getResources().getInteger(R.integer.zip_code_digit_limit)) {
    	CustomModalFragment.show(this, 
					this.getString(R.string.invalid_zip_code_string), 
					this.getString(R.string.invalid_zip_code_message_2), 
					-1, 
					this.getString(R.string.ok_string),
					null);
    }
    else {
    	boolean isInternetAvailable = HardwareUtility.isInternetAvailable(this);
    	if(!isInternetAvailable) {
    		CustomModalFragment.show(this, 
      			this.getString(R.string.error_string), 
      			this.getString(R.string.no_internet_connection_available_string), 
      			-1, 
      			this.getString(R.string.ok_string),
      			null);
    	}
    	else if(((MascApplication)this.getApplication()).getDataService() != null) {
    		((MascApplication)this.getApplication()).getDataService().checkCreateAccountZip(this, this, zipCode);
    	}
    }
	}	
	
	@Override
	public void onSMSChooseSmiley() {
		MASCLog.w(this, "onSMSChooseSmiley");
		MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)getApplication()).getFragment();
		// The soft keyboard is only shown when the emoji keyboard is not already open, and the
		// emoji panel only when it is not yet visible, so repeated taps do not toggle either one.
		// Other screens ignore the call.
		if (fragment instanceof FooterNewMessageFragment) {
			FooterNewMessageFragment footerNewMessageFragment = (FooterNewMessageFragment)fragment;
			if (!footerNewMessageFragment.isEmojiconsKeyboardOpen())
				ViewUtility.showSoftKeyboard(this);
			if (!footerNewMessageFragment.isEmojiconsShown())
				footerNewMessageFragment.showEmojicons();
		} else if (fragment instanceof HubThreadFragment) {
			HubThreadFragment hubThreadFragment = (HubThreadFragment)fragment;
			if (!hubThreadFragment.isEmojiconsKeyboardOpen())
				ViewUtility.showSoftKeyboard(this);
			if (!hubThreadFragment.isEmojiconsShown())
				hubThreadFragment.showEmojicons();
		}
	}
	
	@Override
	public void onSendImageCancelled() {
		MASCLog.w(this, "onSendImageCancelled");
		// Clearing this flag abandons a pending gallery upload followed by an MMS send.
		uploadToGallerySendMMS = false;
	}
	
	@Override
	public void onSendImage(String phoneNumberDestination, String textContent, long galleryId) {
		ViewUtility.hideSoftKeyboard(this);
		long sessionAccountId = SharedPreferencesWrapper.getSessionAccountId(this);
		JSONObjectWrapper galleryItemObject = SharedPreferencesWrapper.getGalleryItemObject(this, sessionAccountId, galleryId);
		MASCLog.w(this, "onSendImage phoneNumberDestination:" + phoneNumberDestination + "|textContent:" + textContent + 
				"|galleryId:" + galleryId + "|galleryItemObject:" + (galleryItemObject != null ? galleryItemObject.toString() : "NULL") + "***");
		MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)getApplication()).getFragment();
		try {
			if (fragment instanceof HubThreadFragment) {
				((HubThreadFragment)fragment).setContent(textContent);
				((HubThreadFragment)fragment).sendSMS(textContent, galleryItemObject);
			} else if (fragment instanceof FooterNewMessageFragment) {
				((FooterNewMessageFragment)fragment).setContent(textContent);
				ArrayList<Recipient> recipients = ((FooterNewMessageFragment)fragment).getRecipients();
				// More than one recipient sends a group message, and exactly one sends to that
				// number. A null or empty recipient list sends nothing, although the content was
				// already set.
				if (recipients != null && recipients.size() > 1)
					((FooterNewMessageFragment)fragment).sendGroupSMS(recipients, textContent, galleryItemObject);
				else if (recipients != null && recipients.size() > 0) {
					String toNumber = recipients.get(0).getNumber();
					((FooterNewMessageFragment)fragment).sendSMS(toNumber, textContent, galleryItemObject);
				}
			} else if (fragment instanceof GalleryFragment) {
				JSONObjectWrapper smsObject = ((GalleryFragment)fragment).getSmsObject(textContent, phoneNumberDestination);
				// Only a valid gallery item adds a media entry, with mediaType 1, its url and its
				// name. Otherwise the message from the gallery screen is sent as text only.
				if (galleryItemObject != null && JSONObjectWrapper.isValid(galleryItemObject)) {
					String url = galleryItemObject.get("url", "");
					String name = galleryItemObject.get("name", "");
					JSONObjectWrapper mediaObject = new JSONObjectWrapper();
					mediaObject.put("url", url);
					mediaObject.put("mediaType", 1);
					mediaObject.put("name", name);
					JSONArrayWrapper mediaArray = new JSONArrayWrapper();
					mediaArray.put(mediaObject);
					smsObject.put("media", mediaArray);
				}
				// A JSONException from building the media entry skips the send and is only logged.
				onSendSMS(new Message(smsObject, 1));
			}
		} catch (JSONException e) {
			MASCLog.print(this, e);
		}
	}
	
	@Override
	public void onSettingsItemClicked(int position) {
		MASCLog.w(this, "onSettingsItemClicked position:" + position + "***");
		MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)getApplication()).getFragment();
		// Each position maps to a fragment id passed to setFragment. The instanceof check avoids
		// pushing the same screen again while it is already shown. Positions outside 0 to 10 do
		// nothing.
		switch (position) {
			case 0: onShowMyInformation();
				break;
			case 1: 
				if (!(fragment instanceof SettingSecurityManagePassword))
					setFragment(true, 127, -1, null);
				break;
			case 2:
				if (!(fragment instanceof SettingSecurityAppLaunch))
					setFragment(true, 128, -1, null);
				break;
			case 3: 
				if (!(fragment instanceof SettingAudioMessages))
					setFragment(true, 129, -1, null);
				break;
			case 4: 
				JSONArrayWrapper mascEmailAddresses = SharedPreferencesWrapper.getAccountMASCEmailAddresses(this);
				// Existing addresses open their list; otherwise the new address screen is shown
				if (mascEmailAddresses != null && mascEmailAddresses.length() > 0 && !(fragment instanceof MASCEmailExistingFragment)) {
					setFragment(true, 133, -1, mascEmailAddresses.toString());
					break;
				}
				if (!(fragment instanceof MASCEmailFragment))
					setFragment(true, 131, -1, null);
				break;
			case 5: 
				if (!(fragment instanceof SettingBlockedNumbers))
					setFragment(true, 134, -1, null);
				break;
			case 6: 
				if (!(fragment instanceof SettingBlockedEmails))
					setFragment(true, 136, -1, null);
				break;
			case 7: 
				if (!(fragment instanceof SettingStats))
					setFragment(true, 141, -1, null);
				break;
			case 8: 
				if (!(fragment instanceof MASCNumbersFragment))
					setFragment(true, 111, -1, null);
				break;
			case 9: 
				if (!(fragment instanceof SettingNotifications))
					setFragment(true, 142, -1, null);
				break;
			case 10: 
				if (!(fragment instanceof SettingResetData))
					setFragment(true, 143, -1, null);
				break;
		}
	}
	
	@Override
	public void onSettingsMyInformationRefresh() {
		MASCLog.w(this, "onSettingsMyInformationRefresh");
		// Posting defers queryAccount(true) to a later pass of the current thread's message queue,
		// so it does not run inside the calling fragment's callback.
		new Handler().post(new Runnable() {
			public void run() {
				queryAccount(true);
			}
		});
	}
	
	@Override
	public void onSettingsMyInformationChangeImage(View view) {
		MASCLog.w(this, "onSettingsMyInformationChangeImage");
		onContactDetailChangeImage(view);
	}
	
	@Override
	public void onSettingsMyInformationDataStored() {
		MASCLog.w(this, "onSettingsMyInformationDataStored");
		// The stored phone data is dropped once the account data is saved, so a later confirmation
		// falls back to an empty phone number.
		myInformationData = null;
	}
	
	@Override
	public void onSettingsMyInformationSendPhoneConfirmation(JSONObjectWrapper data) {
		MASCLog.w(this, "onSettingsMyInformationSendPhoneConfirmation myInformationData:" + data + "***");
		myInformationData = data;
		String phoneNumber = data.get("phoneNumber", "");
		if (!FormatUtility.isValid(phoneNumber))
			CustomModalFragment.show(this, getString(R.string.error_string), "Empty phone number.", 
					-1, getString(R.string.ok_string), null);
		else if (!HardwareUtility.isInternetAvailable(this))
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), 
					-1, getString(R.string.ok_string), null);
		else {
			if (((MascApplication)getApplication()).getDataService() != null)
				((MascApplication)getApplication()).getDataService().checkCreateAccountPhoneNumber(this, this, phoneNumber);
		}
	}
	
	@Override
	public void onSettingsMyInformationConfirmation(String confirmationCode) {
		String logMsg = "onSettingsMyInformationConfirmation confirmationCode:" + (confirmationCode != null ? confirmationCode : "NULL") +  "***";
		MASCLog.w(this, logMsg);
		// An empty confirmation code reuses the "Empty phone number." message text.
		if (!FormatUtility.isValid(confirmationCode))
			CustomModalFragment.show(this, getString(R.string.error_string), "Empty phone number.", 
					-1, getString(R.string.ok_string), null);
		else if (!HardwareUtility.isInternetAvailable(this))
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), 
					-1, getString(R.string.ok_string), null);
		else {
			if (getApplication() != null && ((MascApplication)getApplication()).getDataService() != null) {
				// myInformationData is set by the send-confirmation step and cleared once data is
				// stored. If it is missing, an empty phone number is sent with the code.
				String phoneNumber = myInformationData != null ? myInformationData.get("phoneNumber", "") : "";
				((MascApplication)getApplication()).getDataService().validateCreateAccountConfirmation(this, this, phoneNumber, confirmationCode);
			}
		}
	}
	
	@Override
	public void onSettingsMyInformationConfirmationResend() {
		MASCLog.w(this, "onSettingsMyInformationConfirmationResend");
		if (!HardwareUtility.isInternetAvailable(this))
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), 
					-1, getString(R.string.ok_string), null);
		else {
			if (((MascApplication)getApplication()).getDataService() != null) {
				// myInformationData is used here without a null check, so a resend assumes the
				// send-confirmation step ran first and the data has not been cleared yet.
				String phoneNumber = myInformationData.get("phoneNumber", "");
				((MascApplication)getApplication()).getDataService().confirmResendCreateAccountPhoneNumber(this, this, phoneNumber);
			}
		}
	}
	
	@Override
	public void onSettingsMyInformationSave(String firstName, String middleInitial, String lastName, String emailAddress, 
			String dateOfBirth, int gender, String validPhoneNumber, JSONObjectWrapper image, JSONObjectWrapper timezone, boolean allowMarketing, 
			boolean mascTip) {
		MASCLog.w(this, "onSettingsMyInfoSave firstName:" + firstName + "|middleInitial:" + middleInitial + "|lastName:" + lastName + "|emailAddress:" + emailAddress + 
				"|dateOfBirth:" + dateOfBirth + "|gender:" + gender + "|validPhoneNumber:" + validPhoneNumber + "|validPhoneNumber:" + validPhoneNumber + 
				"|image:" + image + "|timezone:" + timezone + "|allowMarketing:" + allowMarketing + "|mascTip:" + mascTip + "***");
		MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)getApplication()).getFragment();
		if (validPhoneNumber == null)
			CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), getString(R.string.invalid_phone_number_message), 
					-1, getString(R.string.ok_string), null);
		else if (FormatUtility.isValid(emailAddress) && !emailAddress.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}"))
			CustomModalFragment.show(this, getString(R.string.invalid_email_address_string), getString(R.string.invalid_email_address_message), 
					-1, getString(R.string.ok_string), null);
		else if (!HardwareUtility.isInternetAvailable(this))
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), 
					-1, getString(R.string.ok_string), null);
		else if (fragment instanceof SettingMyInformation) {
			// The previous tip flag is read before the new values are written, so the separate
			// updateAccountMASCTip call is only sent when the flag actually changed.
			boolean currentMascTip = SharedPreferencesWrapper.isAccountMASCTip(this);
			
			SharedPreferencesWrapper.setAccountLastName(this, lastName);
			SharedPreferencesWrapper.setAccountFirstName(this, firstName);
			SharedPreferencesWrapper.setAccountMiddleInitial(this, middleInitial);
			SharedPreferencesWrapper.setAccountGender(this, gender);
			SharedPreferencesWrapper.setAccountDateOfBirth(this, dateOfBirth);
			SharedPreferencesWrapper.setAccountEmailAddress(this, emailAddress);
			SharedPreferencesWrapper.setAccountPhoneNumber(this, validPhoneNumber);
			SharedPreferencesWrapper.setAccountTimezone(this, timezone);
			SharedPreferencesWrapper.setAccountAllowMarketing(this, allowMarketing);
			SharedPreferencesWrapper.setAccountMascTip(this, mascTip);
			SharedPreferencesWrapper.setAccountAgreeToTerms(this, true);
			SharedPreferencesWrapper.setAccountSignupCode(this, "");
			
			byte[] imageByteArray = null;
			int cameraResource = ((SettingMyInformation)fragment).getImageResource();
			String cameraResourceName = ((SettingMyInformation)fragment).getAvatarName();
			Bitmap bitmap = ((SettingMyInformation)fragment).getImageBitmap();
			// The cache file name is the current time in milliseconds, so each save writes a new
			// file. A positive resource id that copies successfully takes priority over a bitmap.
			File uploadFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
			if (cameraResource > 0 && Utilities.copyImageResourceFile(this, cameraResource, uploadFile, true))
				imageByteArray = Functions.processImageDataForUpload(this, uploadFile, true);
			else if (bitmap != null) {
				imageByteArray = Utilities.getByteArrayFromBitmap(bitmap);
				// A bitmap picked by the user replaces the avatar name, so the upload always
				// carries a fixed file name in that case.
				cameraResourceName = "myInformationPhoto.jpg";
			}
			SharedPreferencesWrapper.setAccountImage(this, image);
			
			// The account object is read back after all the setters above, so the upload includes
			// the values just saved.
			JSONObjectWrapper accountObject = SharedPreferencesWrapper.getAccountInfoObject(this);
			MASCLog.w(this, "accountInfoObject:" + accountObject + "***");
			
			if (((MascApplication)getApplication()).getDataService() != null)
				((MascApplication)getApplication()).getDataService().updateAccount(this, true, accountObject.toString(), imageByteArray, cameraResourceName);
			if (currentMascTip != mascTip)
				if (((MascApplication)getApplication()).getDataService() != null)
					((MascApplication)getApplication()).getDataService().updateAccountMASCTip(this, false, mascTip);
		}
	}
	
	@Override
	public void onSettingsSecurityManagePasswordSave(String newPassword, String confirmPassword) {
		String currentPassword = SharedPreferencesWrapper.getAccountCredentialsPassword(this);
		MASCLog.w(this, "onSettingsSecurityManagePasswordSave***");
		// currentPassword comes from stored credentials, not from the form. When all three values
		// are empty, or new and confirm both equal the stored password, nothing changed and the
		// screen is simply closed.
		if (!FormatUtility.isValid(currentPassword) && !FormatUtility.isValid(newPassword) && !FormatUtility.isValid(confirmPassword))
			onCommonBackPressed();
		else if (currentPassword != null && newPassword != null && confirmPassword != null && currentPassword.contentEquals(newPassword) 
				&& newPassword.contentEquals(confirmPassword))
			onCommonBackPressed();
		else if (!FormatUtility.isValid(currentPassword))
			CustomModalFragment.show(this, getString(R.string.invalid_password_string), "Please enter your current password.", 
					-1, getString(R.string.ok_string), null);
		else if (!FormatUtility.isValid(newPassword))
			CustomModalFragment.show(this, getString(R.string.invalid_password_string), "Please enter your new password.", 
					Constants.ALERTBOX_MANAGE_PASSWORD_INVALID_INPUT, getString(R.string.ok_string), null);
		else if (!FormatUtility.isValid(confirmPassword))
			CustomModalFragment.show(this, getString(R.string.invalid_password_string), "Please enter your new password again.", 
					Constants.ALERTBOX_MANAGE_PASSWORD_INVALID_INPUT, getString(R.string.ok_string), null);
		else if (newPassword.length() < getResources().getInteger(R.integer.password_minimum))
			CustomModalFragment.show(this, getString(R.string.invalid_password_string), getString(R.string.minimum_characters_message), 
					Constants.ALERTBOX_MANAGE_PASSWORD_INVALID_INPUT, getString(R.string.ok_string), null);
		else if (!newPassword.contentEquals(confirmPassword))
			CustomModalFragment.show(this, getString(R.string.invalid_password_string), "Passwords don't match.", 
					Constants.ALERTBOX_MANAGE_PASSWORD_INVALID_INPUT, getString(R.string.ok_string), null);
		else {
			// The server call is skipped when the new password equals the stored one, though every
			// validation message above has already been passed.
			if (((MascApplication)getApplication()).getDataService() != null && !currentPassword.contentEquals(newPassword))
				((MascApplication)getApplication()).getDataService().changePassword(this, SharedPreferencesWrapper.getAccountPhoneNumber(this), 
						currentPassword, newPassword);
		}
	}
	
	@Override
	public void onSettingsSecurityEnableLaunchSecurity(boolean launchSecurity) {
		boolean currentLaunchSecurity = SharedPreferencesWrapper.isAccountLaunchSecurity(this);
		MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)getApplication()).getFragment();
		MASCLog.w(this, "onSettingsSecurityEnableLaunchSecurity launchSecurity:" + launchSecurity + "|currentLaunchSecurity:" + currentLaunchSecurity + "***");
		// Turning security on only opens a confirmation dialog; nothing is stored here. Turning it
		// off is stored at once, but only when a connection is available and the current screen is
		// SettingSecurityAppLaunch.
		if (launchSecurity && !currentLaunchSecurity && fragment instanceof SettingSecurityAppLaunch)
			ConfirmAppLaunchSecurityDialogFragment.show(this);
		else if (!HardwareUtility.isInternetAvailable(this)) {
			// Without a connection an error is shown, and the switch is redrawn from the stored
			// preference so it reverts to the saved state instead of the toggled one.
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), 
					-1, getString(R.string.ok_string), null);
			if (fragment instanceof SettingSecurityAppLaunch)
				((SettingSecurityAppLaunch)fragment).refreshSecuritySwitchButton();
		} else if (!launchSecurity && currentLaunchSecurity && fragment instanceof SettingSecurityAppLaunch) {
			SharedPreferencesWrapper.setAccountAppLaunchSecurity(this, false);
			((SettingSecurityAppLaunch)fragment).refreshSecuritySwitchButton();
			this.launchSecurity = false;
			if (((MascApplication)getApplication()).getDataService() != null)
				((MascApplication)getApplication()).getDataService().updateAppLaunchSecurity(this, false);
		}
	}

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
            CustomModalFragment.show(this, getString(R.string.error_string), "Please enter your PIN.", Constants.ALERTBOX_APP_LAUNCH_INVALID_INPUT, getString(R.string.ok_string), null);
        } else if (!FormatUtility.isValid(confirmSecurityCode)) {
            //Missing confirmation PIN
            showSecurityCodeSwitchButton = true;
            CustomModalFragment.show(this, getString(R.string.error_string), "Please enter your PIN again.", Constants.ALERTBOX_APP_LAUNCH_INVALID_INPUT, getString(R.string.ok_string), null);
        } else if (!securityCode.contentEquals(confirmSecurityCode)) {
            //PINs do not match.
            showSecurityCodeSwitchButton = true;
            CustomModalFragment.show(this, getString(R.string.error_string), "PINs do not match.", Constants.ALERTBOX_APP_LAUNCH_INVALID_INPUT, getString(R.string.ok_string), null);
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
            CustomModalFragment.show(this, getString(R.string.warning_string), "Delete " + name + " from audio messages?", Constants.ALERTBOX_DELETE_AUDIO_MESSAGE, getString(R.string.cancel_string), getString(R.string.delete_string), audioMessageObject != null ? audioMessageObject.toString() : null);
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
            CustomModalFragment.show(this, getString(R.string.warning_string), "Delete " + Functions.formatCompletePhoneNumber(phone) + " from blocked numbers?", Constants.ALERTBOX_DELETE_BLOCKED_NUMBER, getString(R.string.cancel_string), getString(R.string.delete_string), blockedNumber != null ? blockedNumber.toString() : null);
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
            CustomModalFragment.show(this, getString(R.string.warning_string), "Delete " + email + " from blocked emails?", Constants.ALERTBOX_DELETE_BLOCKED_EMAIL, getString(R.string.cancel_string), getString(R.string.delete_string), blockedEmail != null ? blockedEmail.toString() : null);
        }
    }

    @Override
    public void onSettingsBlockedEmailsSaveAddEmail(JSONObjectWrapper blockedEmailObject) {
        MASCLog.w(this, "onSettingsBlockedEmailsSaveAddEmail blockedEmailObject:" + blockedEmailObject + "***");
        String email = blockedEmailObject.get("email", "");
        boolean isExisting = false;

        if(!FormatUtility.isValid(email)) {
            //Invalid email
            CustomModalFragment.show(this, getString(R.string.error_string), "Input email is blank.", Constants.ALERTBOX_ADD_BLOCKED_EMAIL_FAILED, getString(R.string.ok_string), null);
        } else if (!email.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}")) {
            //Invalid email format
            CustomModalFragment.show(this, getString(R.string.error_string), "Invalid email format.", Constants.ALERTBOX_ADD_BLOCKED_EMAIL_FAILED, getString(R.string.ok_string), null);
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
            CustomModalFragment.show(this, getString(R.string.error_string), "Input password is blank.", Constants.ALERTBOX_RESET_DATA_INVALID_INPUT, getString(R.string.ok_string), null);
        } else if (!currentPassword.contentEquals(password)) {
            CustomModalFragment.show(this, getString(R.string.error_string), "Incorrect password.", Constants.ALERTBOX_RESET_DATA_INVALID_INPUT, getString(R.string.ok_string), null);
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


    /**
     * Subclasses return false when they have handled the result themselves, and true to let
     * TopActivity call super and dispatch the result.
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


    @Override
    public void onSettingsCancelServiceConfirm() {
        MASCLog.w(this, "onSettingsCancelServiceConfirm");

        MascApplication application = (MascApplication) getApplication();
        MASCBaseFragment baseFragment = (MASCBaseFragment) application.getFragment();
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
            MascApplication application = (MascApplication) getApplication();
            if (application.getDataService() != null) {
                application.getDataService().cancelService(this, phoneNumberIds);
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
                    CustomModalFragment.show(this, getString(R.string.rate_at_app_store_string), getString(R.string.rate_at_app_store_message), Constants.ALERTBOX_RATE_US, getString(R.string.later_string), getString(R.string.rate_us_string), null);
                } else {
                    SharedPreferencesWrapper.clearNextRatingReviewTimestamp(this);
                }
            }
        }
    }

    @Override
    public void onHelpSubmenuClicked(int position) {
        MASCLog.w(this, "onHelpSubmenuClicked position:" + position + "***");

        MascApplication application = (MascApplication) getApplication();
        MASCBaseFragment baseFragment = (MASCBaseFragment) application.getFragment();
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
            CustomModalFragment.show(this, getString(R.string.invalid_email_username_format), "Input should be just username.", Constants.ALERTBOX_INVALID_MASC_EMAIL, getString(R.string.ok_string), null);
        } else {
            MascApplication application = (MascApplication) getApplication();
            if (application.getDataService() != null) {
                application.getDataService().checkAvailableEmailAddress(this, emailUsername);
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
                MascApplication application = (MascApplication) getApplication();
                // An existing old address means the server record is changed in place; without
                // one, the new address is added. Neither call happens when the data service is
                // missing.
                if (application.getDataService() != null && oldMascEmailAddressObject != null) {
                    application.getDataService().changeMASCEmailAddress(this, oldMascEmailAddressObject, emailAddress);
                } else if (application.getDataService() != null) {
                    application.getDataService().addMASCEmailAddress(this, emailAddress);
                }
            }
        }
    }

    @Override
    public void onMASCEmailExistingItemChangeEmail(JSONObjectWrapper mascEmailAddressObject) {
        MASCLog.w(this, "onMASCEmailExistingItemChangeEmail mascEmailAddressObject:" + mascEmailAddressObject + "***");

        MascApplication application = (MascApplication) getApplication();
        MASCBaseFragment baseFragment = (MASCBaseFragment) application.getFragment();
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
            CustomModalFragment.show(this, getString(R.string.warning_string), "Do you wish to remove your MASC email address?", Constants.ALERTBOX_DELETE_MASC_EMAIL, getString(R.string.cancel_string), getString(R.string.remove_string), (mascEmailAddressObject != null) ? mascEmailAddressObject.toString() : null);
        }
    }

    //
    // FileDownloadTaskListener implementations
    //

    @Override
    public void onFileDownloadCompleted(Context context, ImageView thumbnailImageView, View containerView, View[] childViews, ProgressBarListener progressBarListener, long controlId, int type, String cacheFileName, File targetFile, boolean success) {
        MascApplication application = (MascApplication) getApplication();
        MASCBaseFragment baseFragment = (MASCBaseFragment) application.getFragment();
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

}
