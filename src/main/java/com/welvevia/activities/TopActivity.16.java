package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PermissionFunctions;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.ContactDetailEmailDialogFragment;
import com.welvevia.dialogfragments.ContactDetailPhoneDialogFragment;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.SendImageDialogFragment;
import com.welvevia.dialogfragments.ShowGalleryImageDialogFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.HubFragment;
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
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;

@SuppressLint( "UseSparseArrays" )
public abstract class TopActivity
	extends AdActivity
	implements MASCBaseFragment.MASCBaseFragmentListener,
		TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener,
		ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener,
		AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener,
		ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener,
		SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener,
		FileDownloadTaskListener, FileSaveTaskListener
{
	/**
	 * -1 means no action is waiting on a permission result; 694 marks a gallery save held up by
	 * the write permission.
	 */
	private int lastPermissionAction = -1;

	private boolean addContact = false;
	private boolean updateContact = false;
	private boolean saveAudioGreeting = false;

	/**
	 * Holds the gallery id across a pending storage permission request; it is reset to -1 once a
	 * save attempt finishes.
	 */
	private long galleryIdToSave;

	// START ContactDetailListener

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
		if ( callSettingID == 1 ) CustomModalFragment.show( TopActivity.this, getString( R.string.warning_string ), getString( R.string.dont_screen_call_warning ), 234, getString( R.string.cancel_string ), getString( R.string.accept_string ), String.valueOf( callSettingID ) );
		else if ( fragment instanceof ContactDetailsFragment ) ( (ContactDetailsFragment)fragment ).setCallSetting( callSettingID );
	}

	@Override
	public void onContactDetailDiscardPhoneNumber( JSONObjectWrapper oldPhoneNumberObject ) { MASCLog.w( TopActivity.this, "onContactDetailDiscardPhoneNumber oldPhoneNumberObject:" + oldPhoneNumberObject + "***" ); CustomModalFragment.show( TopActivity.this, getString( R.string.warning_string ), "Remove \"" + Functions.formatCompletePhoneNumber( oldPhoneNumberObject.get( "number", "" ).trim() ) + "\"?", 209, getString( R.string.cancel_string ), getString( R.string.remove_string ), ( oldPhoneNumberObject != null ? oldPhoneNumberObject.toString() : null ) ); }

	@Override
	public void onContactDetailDiscardEmailAddress( JSONObjectWrapper oldEmailAddressObject ) { MASCLog.w( TopActivity.this, "onContactDetailDiscardEmailAddress oldEmailAddressObject:" + oldEmailAddressObject + "***" ); CustomModalFragment.show( TopActivity.this, getString( R.string.warning_string ), "Remove \"" + oldEmailAddressObject.get( "emailAddress", "" ).trim() + "\"?", 210, getString( R.string.cancel_string ), getString( R.string.remove_string ), ( oldEmailAddressObject != null ? oldEmailAddressObject.toString() : null ) ); }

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

			CustomModalFragment.show( TopActivity.this, getString( R.string.warning_string ), "Remove this gallery image?", 211, getString( R.string.cancel_string ), getString( R.string.remove_string ), imageArray.toString() );
		}
	}

	// END GalleryListener

}
