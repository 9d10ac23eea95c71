/*
 * Each public method names one permission and goes through askPermission, which requests one
 * permission at a time. A false result means a request is pending, not that it was denied. The
 * caller then waits for onRequestPermissionsResult with the same request code, so the codes should
 * differ between uses that need telling apart.
 */
package com.belrifen.dev.wrappers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions. Each ask…Permission returns true when the permission is already granted (or
 * the device is below API 23); otherwise it requests it and returns false, and the answer arrives
 * in the activity's onRequestPermissionsResult with requestCode.
 */
public class PermissionFunctions
{
	public static boolean askCallPermission(Activity activity, int requestCode)
	{
		return askPermission(activity, Manifest.permission.CALL_PHONE, requestCode);
	}

	public static boolean askCameraPermission(Activity activity, int requestCode)
	{
		return askPermission(activity, Manifest.permission.CAMERA, requestCode);
	}

	public static boolean askReadContactsPermission(Activity activity, int requestCode)
	{
		return askPermission(activity, Manifest.permission.READ_CONTACTS, requestCode);
	}

	public static boolean askReadSmsPermission(Activity activity, int requestCode)
	{
		return askPermission(activity, Manifest.permission.READ_SMS, requestCode);
	}

	public static boolean askRecordAudioPermission(Activity activity, int requestCode)
	{
		return askPermission(activity, Manifest.permission.RECORD_AUDIO, requestCode);
	}

	public static boolean askWriteContactsPermission(Activity activity, int requestCode)
	{
		return askPermission(activity, Manifest.permission.WRITE_CONTACTS, requestCode);
	}

	public static boolean askWriteExternalStoragePermission(Activity activity, int requestCode)
	{
		// From API 33 the system no longer grants this permission (writes need none there).
		if (Build.VERSION.SDK_INT >= 33)
			return true;
		return askPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
	}

	private static boolean askPermission(Activity activity, String permission, int requestCode)
	{
		// Below API 23 permissions are granted at install, so no check is made.
		if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		// The request holds one permission, so the callback's results have one entry.
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		return false;
	}
}
