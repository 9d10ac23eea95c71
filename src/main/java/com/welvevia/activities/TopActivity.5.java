package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.tasks.FileSaveFromBitmapTask;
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
import com.welvevia.dialogfragments.ContactDetailAddGreetingDialogFragment;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.SendImageDialogFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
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
import com.welvevia.models.Recipient;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import eu.janmuller.android.simplecropimage.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Abstract base activity that starts the camera, gallery, file-manager, crop and
 * greeting-recording flows and keeps the state their results depend on. It also implements the
 * listener interfaces the app's fragments and tasks call back into.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener,
		TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener,
		ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener, AppLaunchSecurityListener,
		HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener, ContactDetailListener,
		ContactDialogFragmentListener, GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener,
		SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener,
		FileDownloadTaskListener, FileSaveTaskListener
{
	/**
	 * Each of these stays -1 until its flow is first started.
	 */
	private int lastCameraRequestCode = -1;
	/**
	 * Holds which flow stopped at the storage-permission prompt: 681 camera, 686 phone images, 687
	 * device files, 688 mail documents, 689 greeting setting, 690 contact greeting.
	 */
	private int lastPermissionAction = -1;
	private int lastPhoneImagesRequestCode = -1;
	private int lastDeviceFilesRequestCode = -1;

	private boolean intentAttachmentFromDevice = false;
	private boolean intentAttachmentForMail = false;
	private boolean intentCropImage = false;
	private boolean intentGalleryFromCamera = false;
	private boolean intentGalleryFromDevice = false;
	protected boolean uploadToGalleryOnly = false;
	private boolean uploadToGallerySendMMS = false;
	private Date photoDate = null;
	private Uri photoUri = null;
	private Uri photoUri2 = null;
	private int rotateXDegrees = 0;
	private long addGreetingContactId;
	private File imageFile;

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
				return 0;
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
			CustomModalFragment.show(this, getString(R.string.error_string), "Input number is blank.", 243, getString(R.string.ok_string), null);
			return false;
		}

		// Accepts 10 to 16 characters. "(-." is a range from '(' to '.', so besides space and
		// digits it also allows ( ) * + , - and the dot. For example, "(555) 010-1234" has 14
		// characters and passes.
		if (!phoneNumber.matches("[ +0-9)(-.]{10,16}"))
		{
			CustomModalFragment.show(this, getString(R.string.invalid_phone_number_string), "Invalid number format.", 243, getString(R.string.ok_string), null);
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
			CustomModalFragment.show(this, getString(R.string.error_string), "Phone number is already added.", 243, getString(R.string.ok_string), null);
			return false;
		}

		return true;
	}

}
