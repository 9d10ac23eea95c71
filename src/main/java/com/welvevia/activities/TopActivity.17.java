package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import com.belrifen.dev.colorpicker.listeners.OnColorPickerListener;
import com.belrifen.dev.colorpicker.views.ColorPickerDialog;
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
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_2;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_3;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_4;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_5;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_6;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_7;
import com.welvevia.dialogfragments.SendImageDialogFragment;
import com.welvevia.fragments.FooterDialerFragment;
import com.welvevia.fragments.FooterNewMailFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.HubFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.MASCNumberUpdateNumberFragment;
import com.welvevia.fragments.MASCNumbersFragment;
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
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;
import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener,
							TimerListener, DrawerListener, AlertDialogListener,
							View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener,
						  MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener,
						  AppLaunchSecurityListener, HubListener, HubThreadListener,
						  HubThreadShowImageListener, ContactsListener, ContactDetailListener,
						  ContactDialogFragmentListener, GalleryListener, MASCNumbersListener,
						  SMSAttachmentsDialogListener, SettingsListener, RatingListener, 
						  HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener,
						  FileSaveTaskListener {
	
	/**
	 * Holds the number being built by the add-number wizard, or null when no wizard is running.
	 * onMASCNumbersAddNumberStoreNew and onMASCNumbersAddNumberStoreProfile set it, and
	 * onMASCNumbersAddNumberCancel clears it. The color picker reads it to choose between going
	 * back to the wizard and updating the edit fragment. The voicemail, screen-calls and confirm
	 * handlers use it without a null check, so a store step must run before any of them.
	 */
	private MASCNumber mascNumberToBeEdited = null;
	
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
					233, 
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
					212, 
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
  public void onMASCNumbersItemAssignToNewProfile(JSONObjectWrapper skinnyData, MASCNumber newMascNumber) {
    MASCLog.w(this, "onMASCNumbersItemAssignToNewProfile newMascNumber:" + (newMascNumber != null ? newMascNumber.getJSONObjectWrapper(this) : "NULL") + "***");
    try {
    	if(((MascApplication)this.getApplication()).getDataService() != null) {
    		// The delete payload gains transfer flags, so the same deleteNumber call moves the
    		// communications to the new profile instead of deleting them. When the data service is
    		// null, nothing is sent.
    		skinnyData.put("transferToProfile", true);
    		skinnyData.put("newProfile", newMascNumber.getProfileId());    		
    		((MascApplication)this.getApplication()).getDataService().deleteNumber(this, skinnyData);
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
			String fields = "US";
			((MascApplication)this.getApplication()).getDataService().addNumber(this, mascNumber, fields);	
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
}
