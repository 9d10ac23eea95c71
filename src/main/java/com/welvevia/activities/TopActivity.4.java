package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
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
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PermissionFunctions;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.adapters.DrawerListAdapter;
import com.welvevia.dialogfragments.ChooseAvatarDialogFragment;
import com.welvevia.dialogfragments.ChooseGalleryDialogFragment;
import com.welvevia.dialogfragments.ContactDetailImageDialogFragment;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.UpdateContactSelectDialogFragment;
import com.welvevia.fragments.AppLaunchSecurityFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.ContactsFragment;
import com.welvevia.fragments.FooterDialerFragment;
import com.welvevia.fragments.FooterNewMailFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HubPreviewMailFragment;
import com.welvevia.fragments.HubThreadFragment;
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
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Base activity for the app's screens. It handles the context menus, the navigation between
 * activities and the back-press rules, and it answers many listener callbacks. The current
 * fragment always comes from MascApplication.getFragment(), not from this activity's own fragment
 * manager.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener,
															ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener, AppLaunchSecurityListener, HubListener, HubThreadListener, 
															HubThreadShowImageListener, ContactsListener, ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener,
															SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener, FileSaveTaskListener{	
	protected ListView drawerList;
	private ArrayList<Long> selectedNativeContactIds;
	private boolean openImportContactsDialog = false;
	private String phoneNumberToAdd, phoneNumberToCall;
	protected boolean confirmExit = true;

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
}
