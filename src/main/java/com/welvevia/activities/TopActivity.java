package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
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
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.Timer;
import com.crashlytics.android.Crashlytics;
import com.welvevia.AzureHandler;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.MASCNumberUpdateNumberFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.fragments.SettingAudioMessages;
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
import com.welvevia.models.MASCNumber;
import com.welvevia.models.Message;
import com.welvevia.tasks.api.QueryHubTask;
import com.welvevia.tasks.api.QueryThreadTask;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener,
		AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener, ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener, FileSaveTaskListener {

	private enum AnimationState {
		SHOW_STARTED, SHOW_ENDED, HIDE_STARTED, HIDE_ENDED, 
	}

	private RelativeLayout actionbarDrawerButton;
	private RelativeLayout actionbarEllipsisButton;
	private RelativeLayout actionbarNewButton;
	private RelativeLayout actionbarPreviousButton;
	private TextView actionbarTitle;
	private LinearLayout actionbarTitleButton;
	private ImageView actionbarTitleImage;
	protected DrawerLayout drawerLayout;
	protected ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private ArrayList<Long> galleryIdsSelected;
	private ArrayList<Long> hubIdsToDelete;
	private File imageFile;
	private boolean launchSecurity;
	private RelativeLayout mainProgressBar;
	private JSONObjectWrapper myInformationData;
	private String phoneNumberToCall;
	private ArrayList<Long> selectedNativeContactIds;
	private Animation slideHide;
	private Animation slideShow;
	private Timer smsTimer;
	/**
	 * The timer is protected so subclasses can control it. smsTimer is private to this class.
	 */
	protected Timer timer;
	/**
	 * A value of -1 means no request is pending. Each of these holds the argument to replay once
	 * permission is granted.
	 */
	private int lastCameraRequestCode = -1;
	private int lastPermissionAction = -1;
	private int lastPhoneImagesRequestCode = -1;
	private int lastDeviceFilesRequestCode = -1;
	protected boolean onPostCreate = false;
	private boolean onCall = false;
	private boolean intentAttachmentFromDevice = false;
	private boolean intentAttachmentForMail = false;
	private boolean intentHelpOptions = false;
	private boolean intentCropImage = false;
	private boolean intentGalleryFromCamera = false;
	private boolean intentGalleryFromDevice = false;
	private boolean openImportContactsDialog = false;
	private boolean isSendingSMS = false;
	private boolean isSendingGroupSMS = false;
	private boolean isSendingMail = false;
	private boolean queryHubPage = false;
	private boolean pendingDoNotDisturbFlag = false;
	protected boolean uploadToGalleryOnly = false;
	private boolean uploadToGallerySendMMS = false;
	private boolean addContact = false;
	private boolean updateContact = false;
	private boolean saveAudioGreeting = false;
	private boolean addedNewNumber = false;
	private boolean addAvailability = false;
	protected boolean confirmExit = true;
	private JSONObjectWrapper attachment = null;
	private MASCNumber mascNumberToBeEdited = null;
	private String temporaryCallPhoneNumber = null;
	private Date photoDate = null;
	private Uri photoUri = null;
	private Uri photoUri2 = null;
	private int rotateXDegrees = 0;
	private QueryHubTask queryHubTask = null;
	private QueryThreadTask queryThreadTask = null;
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
	private long galleryIdToSave;
	private String phoneNumberToAdd;
	private Message temporaryMessage;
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
}
