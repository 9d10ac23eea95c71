package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.welvevia.dialogfragments.ConfirmAppLaunchSecurityDialogFragment;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.MASCEmailExistingFragment;
import com.welvevia.fragments.MASCEmailFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.fragments.SettingAudioMessages;
import com.welvevia.fragments.SettingBlockedEmails;
import com.welvevia.fragments.SettingBlockedNumbers;
import com.welvevia.fragments.SettingMyInformation;
import com.welvevia.fragments.SettingNotifications;
import com.welvevia.fragments.SettingResetData;
import com.welvevia.fragments.SettingSecurityAppLaunch;
import com.welvevia.fragments.SettingSecurityManagePassword;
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
import com.welvevia.models.Message;
import com.welvevia.models.Recipient;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, 
	DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener, MASCDataService.MASCDataServiceListener, 
	HeaderListener, FooterListener, AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener,
	ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener,
	RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener, FileSaveTaskListener {

	private boolean launchSecurity;
	private JSONObjectWrapper myInformationData;
	private boolean uploadToGallerySendMMS = false;
	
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
		else if (FormatUtility.isValid(emailAddress) && !emailAddress.matches("[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}"))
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
					235, getString(R.string.ok_string), null);
		else if (!FormatUtility.isValid(confirmPassword))
			CustomModalFragment.show(this, getString(R.string.invalid_password_string), "Please enter your new password again.", 
					235, getString(R.string.ok_string), null);
		else if (newPassword.length() < getResources().getInteger(R.integer.password_minimum))
			CustomModalFragment.show(this, getString(R.string.invalid_password_string), getString(R.string.minimum_characters_message), 
					235, getString(R.string.ok_string), null);
		else if (!newPassword.contentEquals(confirmPassword))
			CustomModalFragment.show(this, getString(R.string.invalid_password_string), "Passwords don't match.", 
					235, getString(R.string.ok_string), null);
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
}
