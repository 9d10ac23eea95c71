/*
 * Wraps device services behind static calls: a connectivity check, one-shot asset sounds,
 * vibration, and lookups and writes in the device's contacts. The contact writers build lists of
 * ContentProviderOperation and pass them to applyBatch, which sends them to the contacts provider
 * in one call. Like the sound player, applyBatch passes any failure to PrintException and returns
 * nothing, so callers can't tell whether a write took effect. searchNativeContact instead returns
 * a code that tells "no match" apart from "the search could not run".
 */
package com.belrifen.dev.utilities;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.belrifen.dev.wrappers.PrintException;

import java.util.ArrayList;

public class HardwareUtility {

    /**
     * @return true when the active network is connected
     */
    public static boolean isInternetAvailable(final Context context) {
        if(context == null) {
            return false;
        }
        // A missing service and no active network both count as offline.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Plays a sound file from the assets once.
     */
    public static void playSoundAsset(final Context context, final String assetName) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            final AssetFileDescriptor descriptor = context.getAssets().openFd(assetName);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer player) {
                    // Each call creates its own player and releases it when playback ends, so
                    // overlapping sounds share no state.
                    player.release();
                }
            });
            // prepare() blocks the calling thread until the player is ready; any failure from
            // openFd through start releases the player at once.
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch(final Exception exception) {
            mediaPlayer.release();
            PrintException.print(context, exception);
        }
    }

    public static void vibrate(final Context context, final int milliseconds) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // VibrationEffect exists from API 26 on; older devices use the millisecond overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Looks the phone number up in the device's contacts.
     *
     * @return the raw contact id of the first match, -1 when there is none, 0 when the search could not run
     */
    public static int searchNativeContact(final Context context, final String phoneNumber) {
        // A null context or a blank number counts as a search that could not run.
        if(context == null || !FormatUtility.isValidTrim(phoneNumber)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // Uri.encode keeps characters such as + and # in the number from being read as URI
            // syntax.
            final Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber.trim()));
            cursor = context.getContentResolver().query(uri, new String[]{Phone.RAW_CONTACT_ID}, null, null, null);
            if(cursor == null) {
                return 0;
            }
            // Only the first row counts when several raw contacts share the number.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
        catch(final Exception exception) {
            PrintException.print(context, exception);
            return 0;
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts a device contact with the name, a mobile number, a work e-mail address and the avatar (each left
     * out when empty).
     */
    public static void addNativeContact(final Context context, final String firstName, final String lastName, final String phoneNumber, final String email, final Bitmap avatar) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // A null account type and name make a local contact on the device, tied to no account.
        operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, firstName)
                .withValue(StructuredName.FAMILY_NAME, lastName)
                .build());
        if(FormatUtility.isValidTrim(phoneNumber)) {
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, phoneNumber)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                    .build());
        }
        if(FormatUtility.isValidTrim(email)) {
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email)
                    .withValue(Email.TYPE, Email.TYPE_WORK)
                    .build());
        }
        if(avatar != null) {
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, Utilities.getByteArrayFromBitmap(avatar))
                    .build());
        }
        // Nothing is returned, so the caller does not learn the new contact's id.
        applyBatch(context, operations);
    }

    /**
     * Replaces the name, number, e-mail address and avatar of the device contact with the given raw contact id.
     */
    public static void editNativeContact(final Context context, final int nativeContactId, final String firstName, final String lastName, final String phoneNumber, final String email, final Bitmap avatar) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Each update matches the contact's data row of one MIME type; a row that does not exist
        // matches nothing, so a contact with no e-mail gets none added.
        final String selection = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        final String id = String.valueOf(nativeContactId);
        operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(selection, new String[]{id, StructuredName.CONTENT_ITEM_TYPE})
                .withValue(StructuredName.GIVEN_NAME, firstName)
                .withValue(StructuredName.FAMILY_NAME, lastName)
                .build());
        // The number and the e-mail are written even when null or blank, unlike in
        // addNativeContact; a null avatar leaves the stored photo as it is.
        operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(selection, new String[]{id, Phone.CONTENT_ITEM_TYPE})
                .withValue(Phone.NUMBER, phoneNumber)
                .build());
        operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(selection, new String[]{id, Email.CONTENT_ITEM_TYPE})
                .withValue(Email.ADDRESS, email)
                .build());
        if(avatar != null) {
            operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                    .withSelection(selection, new String[]{id, Photo.CONTENT_ITEM_TYPE})
                    .withValue(Photo.PHOTO, Utilities.getByteArrayFromBitmap(avatar))
                    .build());
        }
        applyBatch(context, operations);
    }

    private static void applyBatch(final Context context, final ArrayList<ContentProviderOperation> operations) {
        try {
            // Every operation goes in one batch; RemoteException, OperationApplicationException
            // and any other failure are caught here.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        }
        catch(final Exception exception) {
            PrintException.print(context, exception);
        }
    }
}
