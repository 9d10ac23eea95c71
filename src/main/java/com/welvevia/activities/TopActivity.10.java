package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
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
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.MASCEmailFragment;
import com.welvevia.fragments.MASCNumberAddNumberFragment;
import com.welvevia.fragments.MASCNumberUpdateNumberFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.fragments.SettingBlockedEmailsAdd;
import com.welvevia.fragments.SettingBlockedNumbersAddUpdate;
import com.welvevia.fragments.SettingResetData;
import com.welvevia.fragments.SettingSecurityAppLaunch;
import com.welvevia.fragments.SettingSecurityManagePassword;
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
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Abstract base for the app's activities: it answers every dialog and fragment callback here, so
 * each confirmation result is handled in one place.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements
        MASCBaseFragment.MASCBaseFragmentListener,
        TimerListener,
        DrawerListener,
        AlertDialogListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        MASCDataService.MASCDataServiceListener,
        HeaderListener,
        FooterListener,
        ProgressBarListener,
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
	/**
	 * Starts at -1 and is only read when a camera confirmation comes back, so the camera opens
	 * with whichever request code was recorded last.
	 */
	private int		lastCameraRequestCode				= -1;

	private ArrayList<Long> galleryIdsSelected;

    private boolean				launchSecurity;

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
				case 201:
					signOut();
					break;
				case 219:
					recycleDidByShowingRewardedVideoAd();
					break;
				case 220:
					Utilities.openGooglePlayAppLink(this, 615, getString(R.string.masc_package_name));
					break;
				// DELETE CONTACT
				case 204:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteContact(this, new JSONObjectWrapper((String) object));
					break;
				// IMPORT CONTACTS FROM PHONE
				case 205:
					importContacts(false);
					break;
				// DELETE HUB / HUB THREAD / HUB THREADS
				case 206: // DELETE HUB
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
				case 207:	// DELETE HUB THREAD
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
				case 208:	// DELETE HUB THREADS
					JSONObjectWrapper object1 = new JSONObjectWrapper((String) object);
					long sessionHubId1 = object1.get("returnLong", -1);
					JSONArrayWrapper selectedHubThreads = object1.get("returnString", new JSONArrayWrapper());
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteHubThread(selectedHubThreads, sessionHubId1);
					break;
				// DISCARD EMAIL / PHONE
				case 209:	// DISCARD PHONE
					if ( baseFragment != null && baseFragment instanceof ContactDetailsFragment )
						((ContactDetailsFragment) baseFragment).discardPhone(new JSONObjectWrapper((String) object));	
					break;
				case 210:	// DISCARD EMAIL
					if ( baseFragment != null && baseFragment instanceof ContactDetailsFragment )
						((ContactDetailsFragment) baseFragment).discardEmail(new JSONObjectWrapper((String) object));
					break;
				// DELETE IMAGES
				case 211:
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
				case 212:
					if ( ((MascApplication) getApplication()).getDataService() != null ){
						JSONObjectWrapper deleteNumberObject = new JSONObjectWrapper((String) object);
						// Deleting a number from here never moves its data to another profile.
						deleteNumberObject.put("transferToProfile", false);
						deleteNumberObject.put("newProfile", 0);
						((MascApplication) getApplication()).getDataService().deleteNumber(this, deleteNumberObject);
					}
					break;
				// APP LAUNCH SECURITY
				case 213:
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
				case 214: // RATE US PRESS UPON RATING
					if ( HardwareUtility.isInternetAvailable(this) )
						Utilities.openGooglePlayAppLink(this, 615, Utilities.getApplicationPackageName(this));
					else
						CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), 215, getString(R.string.ok_string), null);
					break;
				case 215: // PRE-RATE US MODAL
					// Confirming this modal sends request code 214, which opens the store listing.
					CustomModalFragment.show(this, getString(R.string.rate_at_app_store_string), getString(R.string.rate_at_app_store_message), 214, getString(R.string.later_string), getString(R.string.rate_us_string), null);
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
				case 230:
					if ( baseFragment instanceof MASCNumberAddNumberFragment ){
						((MASCNumberAddNumberFragment) baseFragment).clearList();
						((MASCNumberAddNumberFragment) baseFragment).clearFocusInputView();
						ViewUtility.showSoftKeyboard(this); // show keyboard
					}
					break;
				case 231:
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
				case 233:
					if ( baseFragment instanceof MASCNumberUpdateNumberFragment )
						((MASCNumberUpdateNumberFragment) baseFragment).setCallSetting(Integer.valueOf((String) object));
					break;
				case 234:
					if ( baseFragment instanceof ContactDetailsFragment )
						((ContactDetailsFragment) baseFragment).setCallSetting(Integer.valueOf((String) object));
					break;
				// SettingSecurityManagePassword
				case 235:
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
				case 236:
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
				case 239:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteAudioMessage(this, new JSONObjectWrapper((String) object));
					break;
				// DELETE EMAIL ADDRESS
				case 240:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteMASCEmailAddress(this, new JSONObjectWrapper((String) object));
					break;
				case 241:
					if ( baseFragment instanceof MASCEmailFragment ){
						((MASCEmailFragment) baseFragment).clearFocusInputView();
					}
					break;
				// UNBLOCK NUMBER
				case 242:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteBlockedNumber(this, new JSONObjectWrapper((String) object));
					break;
					
				case 243:
					if ( baseFragment instanceof SettingBlockedNumbersAddUpdate )
						((SettingBlockedNumbersAddUpdate) baseFragment).clearFocusInputView();
					break;
					
				case 244:
					if ( ((MascApplication) getApplication()).getDataService() != null )
						((MascApplication) getApplication()).getDataService().deleteBlockedEmail(this, new JSONObjectWrapper((String) object));
					break;
				case 245:
					if ( baseFragment instanceof SettingBlockedEmailsAdd )
						((SettingBlockedEmailsAdd) baseFragment).clearFocusInputView();
					break;
				case 246:
					if ( baseFragment instanceof MASCEmailFragment )
						((MASCEmailFragment) baseFragment).clearFocusInputView();
					break;
				case 247:
					if ( baseFragment instanceof SettingResetData ){
						((SettingResetData) baseFragment).clearViews();
					}
					break;
				// BACK PRESSED
				case 251:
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
}
